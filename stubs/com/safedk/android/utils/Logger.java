package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for the SafeDK logger: writes the line to the log.
 */
public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
