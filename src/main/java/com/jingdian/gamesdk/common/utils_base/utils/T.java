/*
 * Shows toasts, with showShort using the short duration. Toast.makeText needs a Looper thread,
 * normally the UI thread.
 */
package com.jingdian.gamesdk.common.utils_base.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
