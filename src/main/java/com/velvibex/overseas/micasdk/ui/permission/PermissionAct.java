/*
 * Runs the system permission prompt for the list MicaSDK passes in, then asks MicaSDK to report
 * and closes itself.
 */
package com.velvibex.overseas.micasdk.ui.permission;

import android.os.Bundle;

import com.velvibex.overseas.micasdk.base.BasicNormalActivity;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;

/**
 * A page without a layout that asks the system for permissions, so that the answer comes back to the
 * SDK rather than to the game's activity.
 */
public class PermissionAct extends BasicNormalActivity {
    public static final String KEY_PERMISSIONS = "key_permissions";
    private static final int RC_PERMISSIONS = 9002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list holds only the permissions that requestPermissions found not yet granted.
        requestPermissions(getIntent().getStringArrayExtra(KEY_PERMISSIONS), RC_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are ignored here, because answerPermissions checks each permission's
        // state itself.
        MicaSDK.getInstance().answerPermissions();
        finish();
    }
}
