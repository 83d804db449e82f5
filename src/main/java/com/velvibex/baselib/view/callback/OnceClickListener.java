/*
 * Throttles view clicks using the uptime clock.
 */
package com.velvibex.baselib.view.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * Calls onOnceClick, dropping a repeat click that comes within MIN_CLICK_INTERVAL_MILLIS of the last
 * one taken.
 */
public abstract class OnceClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL_MILLIS = 800;
    /**
     * Set one interval back, so the first click always passes even while elapsedRealtime is still
     * small.
     */
    private long lastClickMillis = -MIN_CLICK_INTERVAL_MILLIS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // If the last click was taken at 1000 ms, one at 1500 ms is dropped and one at 1800 ms is
        // taken; a dropped click doesn't move the mark.
        if (now - lastClickMillis < MIN_CLICK_INTERVAL_MILLIS) {
            return;
        }
        lastClickMillis = now;
        onOnceClick(v);
    }

    public abstract void onOnceClick(View v);
}
