/*
 * Helpers that play the game and Google around the SDK: initJson points the SDK at a
 * ServerStandIn, account and answerSignIn complete the sign-in that the SDK's login page starts,
 * and messages and awaitMessage read back from the Unity log what the SDK sent the game. The usual
 * order is init, a login call, openedLoginPage, answerSignIn, then messages or awaitMessage.
 */
package com.velvibex.sdk.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;
import com.velvibex.overseas.micasdk.ui.login.GoogleLoginAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.ServerStandIn;

/**
 * The game's part, for the example and the tests: the init JSON, Google's answer to the sign-in
 * request, and the messages that the game receives.
 */
public final class GameSide {
    private GameSide() {
    }

    /**
     * Values are joined in as they are, so gameChannelId lands as a JSON string (a non-number such
     * as "abc" too), and both base URLs are the server's, under /sdk and /cs.
     */
    public static String initJson(ServerStandIn server, String gameChannelId) {
        return "{\"GAME_CHANNEL_ID\":\"" + gameChannelId + "\",\"GAME_NAME\":\"Breakout\",\"LANGUAGE_TYPE\":\"en\","
                + "\"GOOGLE_CLIENT_ID\":\"client-1.apps.googleusercontent.com\","
                + "\"SDK_ACCOUNT_BASE_URL\":\"" + server.baseUrl() + "/sdk\","
                + "\"SDK_CS_BASE_URL\":\"" + server.baseUrl() + "/cs\"}";
    }

    /**
     * A Google account as the library keeps it, valid for an hour.
     */
    public static GoogleSignInAccount account(String id, String email, String token) throws Exception {
        // expirationTime is in seconds, so a clock of 1,700,000,000,000 ms gives 1,700,000,000 +
        // 3600 = 1,700,003,600.
        return GoogleSignInAccount.zab(new JSONObject().put("id", id).put("tokenId", token).put("email", email)
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                .put("obfuscatedIdentifier", "obf-" + id).put("grantedScopes", new JSONArray()).toString());
    }

    /**
     * The login page that the SDK just opened on the game's activity, created as Android would.
     */
    public static GoogleLoginAct openedLoginPage(Activity game) {
        // The next started activity is taken off Robolectric's list, so a second call finds the
        // following start, not this one.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Robolectric lists each start among the starts for a result too.
        shadowOf(game).getNextStartedActivityForResult();
        return Robolectric.buildActivity(GoogleLoginAct.class, intent).setup().get();
    }

    /**
     * Answers the page's sign-in request as Google's screen does: the account, or a cancel when null.
     */
    public static void answerSignIn(GoogleLoginAct page, GoogleSignInAccount account) {
        // Takes the sign-in request the page started; if it started none this is null and reading
        // request.intent throws.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        if (account == null) {
            shadowOf(page).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /**
     * Payloads the game received for that method so far.
     */
    public static List<String> messages(String method) {
        // Idling the main looper first runs what work off the main thread posted, so its log lines
        // exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> payloads = new ArrayList<>();
        // A log line "MicaSDKListener.OnHaveNewMsg 1" gives the payload "1"; a line ending right
        // after the space gives "".
        String prefix = "MicaSDKListener." + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                payloads.add(item.msg.substring(prefix.length()));
            }
        }
        return payloads;
    }

    /**
     * The latest payload for that method, waiting up to 10 s for work off the main thread.
     */
    public static String awaitMessage(String method) throws InterruptedException {
        // 500 tries of 20 ms make the 10 s; the loop ends at the first payload, so a payload
        // already logged is returned at once unless the log was cleared.
        for (int i = 0; i < 500 && messages(method).isEmpty(); i++) {
            Thread.sleep(20);
        }
        List<String> payloads = messages(method);
        return payloads.isEmpty() ? null : payloads.get(payloads.size() - 1);
    }
}
