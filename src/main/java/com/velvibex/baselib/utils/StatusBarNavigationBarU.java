/*
 * Changes how an activity's window meets the system bars and the display cutout, through window
 * flags and an insets listener on the content view.
 */
package com.velvibex.baselib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class StatusBarNavigationBarU {

    /**
     * In portrait the page is drawn behind the status and navigation bars, and the bars' insets are
     * kept as padding so that no content hides under them.
     */
    public static void setEdgeToEdgeForPortrait(Activity activity) {
        // Landscape pages are left untouched, so their bars keep the default layout.
        if (!AndroidU.isPortrait(activity)) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        View content = activity.findViewById(android.R.id.content);
        // Runs on every insets change, such as a bar showing or hiding, and returns the insets
        // unconsumed so that child views still receive them.
        content.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
        // Asks for an insets pass at once, so the padding is set before any change happens.
        content.requestApplyInsets();
    }

    /**
     * Keeps the page out of the display cutout.
     */
    public static void resetDoNotReachToDisplayCutout(Activity activity) {
        // The cutout mode only exists from Android P on; older devices are left as they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        activity.getWindow().setAttributes(params);
    }
}
