/*
 * Builds a platform alert that shows a message and closes itself after a delay.
 */
package com.velvibex.baselib.view.notify;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A message that cancels itself when its duration is over, so that a cancel listener hears of it.
 */
public class MsgDialog extends AlertDialog {
    /**
     * Two seconds unless setDurationMillis changes it; a change made after show doesn't move a
     * cancel that is already pending.
     */
    private int durationMillis = 2000;

    public MsgDialog(Context context) {
        super(context);
    }

    public MsgDialog setDurationMillis(int durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }

    public MsgDialog show(String message) {
        setMessage(message);
        show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Checks isShowing first, so a dialog that the user or code has already closed is left
            // alone.
            if (isShowing()) {
                cancel();
            }
        }, durationMillis);
        return this;
    }
}
