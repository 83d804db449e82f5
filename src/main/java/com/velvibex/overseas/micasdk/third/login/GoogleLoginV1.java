/*
 * Runs Google Sign-In for an Android activity through one shared instance. startGoogleLoginV1
 * first checks the last signed-in account and, if it has an unexpired ID token, reports it to the
 * listener at once; otherwise it builds a sign-in client and opens the sign-in screen. The host
 * activity must forward its activity result to onActivityResultWhenGoogleLoginResultV1, which
 * matches the stored request code and reports success or failure to the same listener. The request
 * code, listener and client are fields shared across calls, so each new start replaces the
 * previous listener and code. logoutV1 reuses the stored client or builds one with the same
 * options to sign out.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;
import com.safedk.android.utils.Logger;

public class GoogleLoginV1 {

    /**
     * Holds the request code from the latest start; until a start runs, only a result carrying
     * -12345 would be handled.
     */
    private int requestCodeForOnActivityResult = -12345;

    /**
     * Only the listener from the most recent start is kept, and every outcome, including a failure
     * inside createGoogleClient, goes to it.
     */
    private OnGoogleLoginResultListenerV1 onGoogleLoginResultListenerV1;

    public interface OnGoogleLoginResultListenerV1 {
        void onSuccessV1(String userId, String email, String token);

        void onFailedV1();
    }

    /**
     * The holder class is initialized on the first getInstance call, so INSTANCE is built lazily
     * and the JVM's class initialization makes that creation happen once.
     */
    private static class SingleHolder {
        private final static GoogleLoginV1 INSTANCE = new GoogleLoginV1();
    }

    public static GoogleLoginV1 getInstance() {
        return SingleHolder.INSTANCE;
    }

    private GoogleSignInClient mGoogleSignInClient;

    private GoogleLoginV1() {
    }

    /**
     * !!! start google login, may be called by listener in page to the activity result.
     *
     * @param context
     * @param googleClientId
     */
    public void startGoogleLoginV1(Activity context, String googleClientId, int requestCodeForOnActivityResult, OnGoogleLoginResultListenerV1 onGoogleLoginResultListenerV1) {

        // Both fields are set before any work so the catch blocks, createGoogleClient and the
        // later result callback all report to this listener.
        this.requestCodeForOnActivityResult = requestCodeForOnActivityResult;
        this.onGoogleLoginResultListenerV1 = onGoogleLoginResultListenerV1;

        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            // The empty branch falls through to the interactive sign-in; only an account with a
            // non-null, unexpired ID token skips it.
            if (googleSignInAccount == null || // User has never signed in before, or haven't signed in with GoogleSignInOptions.Builder#requestIdToken(String).
                    googleSignInAccount.getIdToken() == null || googleSignInAccount.isExpired()) {
            } else {
                /* User signed in before, and have been signed in with GoogleSignInOptions.Builder#requestIdToken(String)(GoogleSignInOptions).*/
                if (onGoogleLoginResultListenerV1 != null) {
                    onGoogleLoginResultListenerV1.onSuccessV1(googleSignInAccount.getId(), googleSignInAccount.getEmail(), googleSignInAccount.getIdToken());
                }
                // Returning here means no client is built and no activity result will follow, so
                // the listener is called synchronously inside this method.
                return;
            }

            createGoogleClient(context, googleClientId);
            if (mGoogleSignInClient == null) {
                // createGoogleClient has already reported the failure.
                return;
            }

            Intent intent = mGoogleSignInClient.getSignInIntent();
            // The outcome arrives later, only if the host forwards its onActivityResult to
            // onActivityResultWhenGoogleLoginResultV1.
            startActivityForResult(context, intent, requestCodeForOnActivityResult);
        } catch (Exception e) {
            // Any exception in the block, including one thrown from the listener's onSuccessV1,
            // ends here and leads to onFailedV1.
            LogCatU.w("MT-Google V1 google-login-error(WARN):" + e);
            if (onGoogleLoginResultListenerV1 != null) {
                onGoogleLoginResultListenerV1.onFailedV1();
            }
        }
    }

    /**
     * 针对 GoogleLoginV1 的 ActivityResult 实现回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResultWhenGoogleLoginResultV1(int requestCode, int resultCode, Intent data) {
        try {
            // Results with any other request code are ignored with no callback, so this can be
            // called from a shared onActivityResult.
            if (requestCode == requestCodeForOnActivityResult) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task == null) {
                    Log.e("MT-Google V1", "google-login-error: task is null");
                    if (onGoogleLoginResultListenerV1 != null) {
                        onGoogleLoginResultListenerV1.onFailedV1();
                    }
                    return;
                }

                LogCatU.i("MT-Google V1 onActivityResultWhenGoogleLoginResultV1, task: " + task.isSuccessful() + " | isCanceled:" + task.isCanceled());

                try {
                    // getResult rethrows a failed sign-in as ApiException, which the inner catch
                    // turns into onFailedV1; other runtime errors reach the outer catch.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (onGoogleLoginResultListenerV1 != null) {
                        onGoogleLoginResultListenerV1.onSuccessV1(account.getId(), account.getEmail(), account.getIdToken());
                    }
                } catch (ApiException e) {
                    Log.e("MT-Google V1", "google-login-api-exception:" + e.getMessage());
                    if (onGoogleLoginResultListenerV1 != null) {
                        onGoogleLoginResultListenerV1.onFailedV1();
                    }
                }
            }
        } catch (Exception e) {
            LogCatU.w("MT-Google V1 google-login-error(WARN):" + e);
            if (onGoogleLoginResultListenerV1 != null) {
                onGoogleLoginResultListenerV1.onFailedV1();
            }
        }
    }

    public void logoutV1(Activity context, String googleClientId) {
        // Without a client ID no options can be built, so the method returns without logging or
        // signing out.
        if (StringU.isNullOrEmpty(googleClientId)) {
            return;
        }

        try {
            // A client is built here with the same options as createGoogleClient, so logout works
            // even if no login ran in this process.
            if (mGoogleSignInClient == null) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(googleClientId)
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
                LogCatU.i("MT-Google V1 Google Account GoogleLoginOut, mGoogleSignInClient is null, create it for logout call.");
            }

            // signOut completes asynchronously; the listener is bound to the activity and only
            // logs the outcome, so the log on the next statement runs before completion.
            mGoogleSignInClient.signOut().addOnCompleteListener(context, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        LogCatU.i("MT-Google V1 Google Account GoogleLoginOut, logout success.");
                    } else {
                        LogCatU.i("MT-Google V1 Google Account GoogleLoginOut, logout failed. Probably because the user isn't logged in to google");
                        // maybe User hasn't login google account, so, it's can't logout
                    }
                }
            });
            LogCatU.i("MT-Google V1 Google Account GoogleLoginOut, logout called");

        } catch (Exception e) {
            LogCatU.w("MT-Google V1 google-logout-error(WARN):" + e);
        }
    }

    public void createGoogleClient(Activity activity, String googleClientId) {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(googleClientId)
                    .build();
            // Each call replaces any earlier client in the shared field.
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        } catch (Exception e) {
            // Clearing the field lets startGoogleLoginV1 detect the failure and stop before
            // launching sign-in.
            mGoogleSignInClient = null;
            LogCatU.w("MT-Google V1 google-login-error(WARN):" + e);
            if (onGoogleLoginResultListenerV1 != null) {
                onGoogleLoginResultListenerV1.onFailedV1();
            }
        }
    }

    // Logs the call and starts the activity, skipping a null intent.
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // With a null intent nothing starts, so no activity result arrives and the listener is
        // never called.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
