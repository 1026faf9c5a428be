/*
 * Writes debug logs through android.util.Log, under the tag JDSDK unless a tag is passed.
 */
package com.jingdian.gamesdk.common.utils_base.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "JDSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
