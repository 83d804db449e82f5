/*
 * Reads the app's resources and configuration from a Context: the current orientation, and string
 * ids looked up by name.
 */
package com.velvibex.baselib.utils;

import android.content.Context;
import android.content.res.Configuration;

public class AndroidU {

    /**
     * False in landscape, and also when the orientation is undefined.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The id of the app's string resource of that name, or 0 when there is none.
     */
    public static int getResStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
