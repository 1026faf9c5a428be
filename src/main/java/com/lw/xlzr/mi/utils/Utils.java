/*
 * A lazy singleton that works out a device id once per process and caches it. initOaid only fills
 * that cache early.
 */
package com.lw.xlzr.mi.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.jingdian.gamesdk.common.utils_base.cache.SPUtils;

import java.util.UUID;

public class Utils {
    private static Utils instance;
    private String deviceId;

    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public void initOaid(Context context) {
        getDeviceId(context);
    }

    /**
     * 设备标识：优先 ANDROID_ID，没有时生成一个并保存
     */
    public synchronized String getDeviceId(Context context) {
        // Only the first call's Context is used; later calls return the cached id. Synchronization
        // keeps two first calls from creating two different UUIDs.
        if (deviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                SPUtils sp = SPUtils.getInstance(context);
                id = sp.getString("device_id");
                // SPUtils returns "" for a missing key, so an empty value means no id was saved
                // yet.
                if (id.isEmpty()) {
                    id = UUID.randomUUID().toString();
                    sp.put("device_id", id);
                }
            }
            deviceId = id;
        }
        return deviceId;
    }
}
