/*
 * Writes error-level lines to the Android log under one fixed tag.
 */
package com.elrivel.alicloudpushplugin;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Alipush";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
