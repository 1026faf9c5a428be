/*
 * Reads the application's manifest meta-data and returns it as text.
 */
package com.jingdian.gamesdk.common.utils_base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ParameterUtils {
    /**
     * 读取 AndroidManifest 中 application 的 meta-data，缺少时返回 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest without any meta-data gives a null Bundle, which is treated like a
            // missing key.
            Object value = metaData == null ? null : metaData.get(key);
            // Numeric values come out of the Bundle as numbers; String.valueOf turns 42 into "42".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
