/*
 * An immutable role report built from the JSON the page passes to JsBridge.submitRoleInfo.
 */
package com.lw.xlzr.mi.entity;

import org.json.JSONObject;

/**
 * 页面传入的角色信息，event：1 创建角色，2 登录，3 升级，4 改名
 */
public class RoleEntity {
    private final int event;
    private final String roleID;
    private final String serverID;
    private final String serverName;
    private final String roleName;
    private final String roleLevel;

    public RoleEntity(JSONObject json) {
        // A missing or non-numeric event becomes 0, which matches none of the listed events.
        event = json.optInt("event");
        roleID = json.optString("roleID");
        serverID = json.optString("serverID");
        serverName = json.optString("serverName");
        roleName = json.optString("roleName");
        // Kept as text: optString turns a numeric 12 into "12", and a missing field into "".
        roleLevel = json.optString("roleLevel");
    }

    public int getEvent() {
        return event;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    @Override
    public String toString() {
        return "RoleEntity{event=" + event + ", roleID=" + roleID + ", serverID=" + serverID
                + ", serverName=" + serverName + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "}";
    }
}
