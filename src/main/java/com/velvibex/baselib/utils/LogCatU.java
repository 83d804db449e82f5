/*
 * Writes info, warning and error lines to logcat under one shared tag, which LogU's debug lines
 * also use.
 */
package com.velvibex.baselib.utils;

import android.util.Log;

/**
 * Logs that are always written.
 */
public class LogCatU {
    public static final String TAG = "MTS";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
