/*
 * Gates debug lines behind a process-wide flag that starts off.
 */
package com.velvibex.baselib.utils;

import android.util.Log;

/**
 * The SDK's debug log: written only once the game has called openLogcat().
 */
public class LogU {
    /**
     * volatile, so a flag set on one thread is seen when another thread logs.
     */
    private static volatile boolean isOpen = false;

    public static void setOpen(boolean open) {
        isOpen = open;
    }

    public static void d(String msg) {
        if (isOpen) {
            Log.d(LogCatU.TAG, msg);
        }
    }
}
