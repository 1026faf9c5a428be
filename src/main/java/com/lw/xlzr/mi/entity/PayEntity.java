/*
 * An immutable payment request built from the JSON object the page passes to JsBridge.pay and read
 * only through getters.
 */
package com.lw.xlzr.mi.entity;

import org.json.JSONObject;

/**
 * 页面传入的支付参数，money 单位为分
 */
public class PayEntity {
    private final String serverName;
    private final int money;
    private final String gorder;
    private final String roleName;
    private final String productDesc;
    private final String notifyUrl;
    private final String extension;

    /**
     * optString yields "" for a missing key, so no field is null. optInt yields 0 when money is
     * missing or not numeric, and it reads "600" or 600.0 as 600.
     */
    public PayEntity(JSONObject json) {
        serverName = json.optString("serverName");
        money = json.optInt("money");
        gorder = json.optString("gorder");
        roleName = json.optString("roleName");
        productDesc = json.optString("productDesc");
        notifyUrl = json.optString("notifyUrl");
        extension = json.optString("extension");
    }

    public String getServerName() {
        return serverName;
    }

    public int getMoney() {
        return money;
    }

    public String getGorder() {
        return gorder;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getExtension() {
        return extension;
    }
}
