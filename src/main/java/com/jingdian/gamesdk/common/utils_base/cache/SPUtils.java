/*
 * Stores strings in the private SharedPreferences file "jd_sdk". Each getInstance call builds a
 * new wrapper on the application context.
 */
package com.jingdian.gamesdk.common.utils_base.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences("jd_sdk", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context.getApplicationContext());
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as "", never null, so callers test isEmpty.
        return sp.getString(key, "");
    }
}
