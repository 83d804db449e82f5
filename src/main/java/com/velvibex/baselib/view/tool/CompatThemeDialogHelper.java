/*
 * Wraps AlertDialog.Builder with chained setters that pass straight through and return this, so a
 * dialog is set up in one expression and then shown by show.
 */
package com.velvibex.baselib.view.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds an alert dialog on the platform's own alert theme, whatever theme the game's activity has.
 */
public class CompatThemeDialogHelper {
    /**
     * Holds every setting until show; the theme is fixed when the builder is made.
     */
    private final AlertDialog.Builder builder;

    public CompatThemeDialogHelper(Activity activity) {
        builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public CompatThemeDialogHelper setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CompatThemeDialogHelper setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CompatThemeDialogHelper setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /**
     * Each button slot holds one listener, and setting the slot again replaces both its text and
     * its listener.
     */
    public CompatThemeDialogHelper setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public CompatThemeDialogHelper setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(text, listener);
        return this;
    }

    public CompatThemeDialogHelper setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog show() {
        // Creates and shows the dialog in one step, so this must run on the UI thread while the
        // activity is alive.
        return builder.show();
    }
}
