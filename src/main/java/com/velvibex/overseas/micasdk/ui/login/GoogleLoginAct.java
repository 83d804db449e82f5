/*
 * Runs Google sign-in through GoogleLoginV1 and hands a success to MicaSDK, which raises the event
 * chosen by the intent flag. onActivityResult forwards every result to GoogleLoginV1, because the
 * sign-in result is delivered to this activity. Either answer closes the page.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.base.BasicNormalActivity;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginV1;

/**
 * The login page: it has no layout of its own, starts Google's sign-in, hands its result to
 * GoogleLoginV1 and closes once that answers.
 */
public class GoogleLoginAct extends BasicNormalActivity {
    /**
     * true when the page was opened by an account switch rather than a login.
     */
    public static final String KEY_IS_ACCOUNT_SWITCH = "key_is_account_switch";
    /**
     * The request code this page passes to GoogleLoginV1 for the sign-in.
     */
    private static final int RC_GOOGLE_LOGIN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so a page opened without the extra acts as a plain login.
        boolean isAccountSwitch = getIntent().getBooleanExtra(KEY_IS_ACCOUNT_SWITCH, false);
        GoogleLoginV1.getInstance().startGoogleLoginV1(this,
                InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GOOGLE_CLIENT_ID),
                RC_GOOGLE_LOGIN,
                new GoogleLoginV1.OnGoogleLoginResultListenerV1() {
                    @Override
                    public void onSuccessV1(String userId, String email, String token) {
                        // The user data reaches the game before the page closes, and the flag read
                        // in onCreate chooses LOGIN_SUCCESS or ACCOUNT_SWITCH_SUCCESS.
                        MicaSDK.getInstance().onGoogleLoginSuccess(isAccountSwitch, userId, email, token);
                        finish();
                    }

                    @Override
                    public void onFailedV1() {
                        // A failed sign-in only closes the page; no event reaches the game.
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result unfiltered, with its request code.
        GoogleLoginV1.getInstance().onActivityResultWhenGoogleLoginResultV1(requestCode, resultCode, data);
    }
}
