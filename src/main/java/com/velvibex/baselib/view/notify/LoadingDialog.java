/*
 * Wraps the platform ProgressDialog as a blocking spinner that only code can close, by calling
 * dismiss or cancel.
 */
package com.velvibex.baselib.view.notify;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, which the user can't dismiss.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }
}
