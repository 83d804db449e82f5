/*
 * Checks that an activity is non-null and still alive before it is used.
 */
package com.velvibex.baselib.utils;

import android.app.Activity;

public class ActivityU {

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
