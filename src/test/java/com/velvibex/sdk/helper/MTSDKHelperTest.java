/*
 * Each test gets a fresh ServerStandIn and game activity and inits the SDK with channel 12 and
 * debug logging off, then drives one MTSDKHelper job and checks both what reached the game through
 * messages or awaitMessage and what the SDK logged under LogCatU.TAG or MicaAdSDK.TAG. Sign-ins go
 * through GameSide's login page, and dialogs are answered with clickLatestDialog.
 */
package com.velvibex.sdk.helper;

import static com.velvibex.sdk.helper.GameSide.awaitMessage;
import static com.velvibex.sdk.helper.GameSide.messages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.gson.JsonParser;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.overseas.micasdk.ui.login.GoogleLoginAct;
import com.velvibex.overseas.micasdk.ui.permission.PermissionAct;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;
import com.velvibex.overseas.thirdstats.sdk.MicaAdSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.ServerStandIn;

/**
 * The jobs as the game calls them through MTSDKHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class MTSDKHelperTest {
    /**
     * Started anew for each test and stopped in tearDown.
     */
    private ServerStandIn server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        zbn.zbc(game).zbd();
        // Debug logging starts off in every test, which openLogcatShowsTheDebugLogFromThenOn
        // relies on to find the callback line missing before openLogcat.
        LogU.setOpen(false);
        // This init already sends the first OnInit payload, "{}", which
        // initAnswersParamsJsonAndFailsWithoutChannelId reads.
        MTSDKHelper.init(game, GameSide.initJson(server, "12"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The messages logged under the tag, oldest first.
     */
    private static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    /**
     * Parsing both sides first makes the check ignore key order and spacing.
     */
    private static void assertJson(String expected, String actual) {
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
    }

    /**
     * Clicks a button of the latest alert dialog; the dialog runs its listener on the main looper.
     */
    private static void clickLatestDialog(int whichButton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
        // Without idling, the listener has not run yet when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps an account signed in earlier, as the library does after a sign-in.
     */
    private void keepSignedInAccount(String userId, String email, String token) throws Exception {
        zbn.zbc(game).zbe(new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build(),
                GameSide.account(userId, email, token));
    }

    private void login(String userId, String email, String token) throws Exception {
        MTSDKHelper.login();
        GameSide.answerSignIn(GameSide.openedLoginPage(game), GameSide.account(userId, email, token));
    }

    @Test
    public void initAnswersParamsJsonAndFailsWithoutChannelId() {
        assertEquals(List.of("{}"), messages("OnInit"));

        // A JSON without GAME_CHANNEL_ID fails, and the failure reaches the game as an empty
        // payload after the earlier "{}".
        MTSDKHelper.init(game, "{\"GAME_NAME\":\"Breakout\"}");
        assertEquals(List.of("{}", ""), messages("OnInit"));
    }

    @Test
    public void loginSendsTheAccountAndKeepsItsToken() throws Exception {
        MTSDKHelper.login();
        GoogleLoginAct page = GameSide.openedLoginPage(game);
        GameSide.answerSignIn(page, GameSide.account("u1", "ann@example.com", "token-1"));

        // The OnLogin payload carries the Google id, email and id token under USER_ID, EMAIL and
        // TOKEN.
        assertJson("{\"USER_ID\":\"u1\",\"EMAIL\":\"ann@example.com\",\"TOKEN\":\"token-1\"}", messages("OnLogin").get(0));
        assertEquals("token-1", MicaSDK.getInstance().getUserToken(game));
        // The login page closes itself once the result is handled.
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginWithAValidCachedAccountShowsNoScreen() throws Exception {
        keepSignedInAccount("u1", "ann@example.com", "token-1");
        MTSDKHelper.login();
        GoogleLoginAct page = GameSide.openedLoginPage(game);

        // With a cached account the page starts no sign-in request, yet it still sends one OnLogin
        // and closes.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        assertTrue(page.isFinishing());
        assertEquals(1, messages("OnLogin").size());
    }

    @Test
    public void cancelledSignInOrAMissingClientIdClosesThePageWithoutMessage() {
        MTSDKHelper.login();
        GoogleLoginAct page = GameSide.openedLoginPage(game);
        // null makes GameSide answer RESULT_CANCELED with no data.
        GameSide.answerSignIn(page, null);

        assertTrue(page.isFinishing());
        assertTrue(messages("OnLogin").isEmpty());

        // Re-init without GOOGLE_CLIENT_ID; the page then starts no sign-in request and closes.
        MTSDKHelper.init(game, "{\"GAME_CHANNEL_ID\":\"12\"}");
        MTSDKHelper.login();
        page = GameSide.openedLoginPage(game);
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        assertTrue(page.isFinishing());
    }

    @Test
    public void logoutDropsTheTokenAndFailsWhenNobodyIsLoggedIn() throws Exception {
        // openLogcat comes first so the LOGOUT_FAIL and LOGOUT_SUCCESS lines are logged; the game
        // gets "" for both, so only the log tells failure from success.
        MTSDKHelper.openLogcat();
        // Nobody is logged in yet, so this first logout is the failing one.
        MTSDKHelper.logout();
        login("u1", "ann@example.com", "token-1");
        MTSDKHelper.logout();

        assertEquals(List.of("", ""), messages("OnLogout"));
        List<String> sdkLogs = logs(LogCatU.TAG);
        assertTrue(sdkLogs.contains("MicaSDK callback LOGOUT_FAIL {}"));
        assertTrue(sdkLogs.contains("MicaSDK callback LOGOUT_SUCCESS {}"));
        // The successful logout removes the stored token.
        assertNull(MicaSDK.getInstance().getUserToken(game));
    }

    @Test
    public void openLogcatShowsTheDebugLogFromThenOn() {
        // Before openLogcat, exitGame logs no callback line.
        MTSDKHelper.exitGame();
        assertFalse(logs(LogCatU.TAG).contains("MicaSDK callback EXIT_SELF_SHOW_DIALOG {}"));

        MTSDKHelper.openLogcat();
        MTSDKHelper.exitGame();
        assertTrue(logs(LogCatU.TAG).contains("MicaSDK callback EXIT_SELF_SHOW_DIALOG {}"));
    }

    @Test
    public void accountSwitchSignsOutAndSendsTheNewAccount() throws Exception {
        // accountSwitch starts from a cached u1 and ends with u2's account and token, sent as
        // OnAccountSwitch.
        keepSignedInAccount("u1", "ann@example.com", "token-1");
        MTSDKHelper.accountSwitch();
        GameSide.answerSignIn(GameSide.openedLoginPage(game), GameSide.account("u2", "bob@example.com", "token-2"));

        assertJson("{\"USER_ID\":\"u2\",\"EMAIL\":\"bob@example.com\",\"TOKEN\":\"token-2\"}",
                messages("OnAccountSwitch").get(0));
        assertEquals("token-2", MicaSDK.getInstance().getUserToken(game));
    }

    @Test
    public void userCenterAndCustomServicePagesUseTheChangedSdkLanguage() {
        // One language change serves both pages: the user-center URL and the CS URL both carry
        // language=fr.
        MTSDKHelper.changeSDKLanguage("fr");
        MTSDKHelper.userCenter();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FullScreenWebViewAct.class.getName(), intent.getComponent().getClassName());
        assertEquals(game.getString(R.string.mts_user_center_title), intent.getStringExtra("key_title_name"));

        FullScreenWebViewAct page = Robolectric.buildActivity(FullScreenWebViewAct.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.wv_mts_full_web_content);
        // The user-center URL also carries os=1 and the init's channel 12.
        assertEquals(server.baseUrl() + "/sdk/user_center?os=1&game_channel_id=12&language=fr",
                shadowOf(webView).getLastLoadedUrl());
        MTSDKHelper.csEnter(game);
        // With nobody logged in, the CS URL has an empty token.
        assertEquals(server.baseUrl() + "/cs?token=&game_channel_id=12&language=fr",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitDialogConfirmFinishesTheGameAndCancelOnlyCloses() {
        MTSDKHelper.exitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.mts_exist_game_notice), shadowOf(dialog).getMessage().toString());
        // Cancel dismisses the dialog and leaves the activity running; only the positive button
        // finishes it.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        MTSDKHelper.exitGame();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void payFailsWhenBillingIsUnavailableAndWithoutProductIdAtOnce() throws Exception {
        // Billing reports response 3 here, so the purchase fails with "-1" and a PAY_FAIL line;
        // the reply is awaited because it comes later.
        MTSDKHelper.pay("{\"PRODUCT_ID\":\"gems_100\"}");
        assertEquals("-1", awaitMessage("OnPayFinish"));
        assertTrue(logs(LogCatU.TAG).contains("MicaSDK pay PAY_FAIL, billing response 3 Billing service unavailable on device."));

        // Clearing lets the next checks see only the two calls below.
        ShadowLog.clear();
        MTSDKHelper.pay("gems_100");
        MTSDKHelper.pay("{\"AMOUNT\":\"1\"}");
        // A payload that is not JSON and one without PRODUCT_ID both fail at once: messages finds
        // them without waiting, and no billing line is logged.
        assertEquals(List.of("-1", "-1"), messages("OnPayFinish"));
        assertTrue(logs(LogCatU.TAG).isEmpty());
    }

    @Test
    public void trackAndStatsEventsReachTheStatsSdkWithTheirValues() {
        // The three role methods reach statsEventPreSet under fixed names, track uses its own
        // name, and each JSON object comes out as a map string.
        MTSDKHelper.trackRoleCreate("{\"role_id\":\"r1\"}");
        MTSDKHelper.trackRoleEnterGame("{\"role_id\":\"r1\"}");
        MTSDKHelper.trackRoleLevelUp("{\"level\":\"2\"}");
        MTSDKHelper.track("stage_clear", "{\"stage\":\"3\"}");
        // An empty value string gives an empty map, {}.
        MTSDKHelper.statsEventPreSet(game, "tutorial_done", "");
        MTSDKHelper.statsEventCustomSet(game, "{\"event\":\"boss\"}", "{\"hp\":\"0\"}");

        assertEquals(List.of("statsEventPreSet role_create {role_id=r1}", "statsEventPreSet role_enter_game {role_id=r1}",
                "statsEventPreSet role_level_up {level=2}", "statsEventPreSet stage_clear {stage=3}",
                "statsEventPreSet tutorial_done {}", "statsEventCustomSet {event=boss} {hp=0}"), logs(MicaAdSDK.TAG));
    }

    @Test
    public void permissionsAnswerAllSuccessOrTheOnesStillDenied() {
        MTSDKHelper.requestPermissionsNecessary();
        // Here requestPermissionsNecessary ends with OnPermissionAllSuccess carrying "{}".
        assertEquals(List.of("{}"), messages("OnPermissionAllSuccess"));

        // RECORD_AUDIO is granted beforehand, so the page asks only for CAMERA, as the next
        // assertion shows.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        MicaSDK.getInstance().requestPermissions(permissions, true);
        PermissionAct page = Robolectric.buildActivity(PermissionAct.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The denial is fed to the page directly; the reply lists granted and failed permissions
        // apart, and PERMISSION_IS_NECESSARY echoes the true passed above.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertJson("{\"PERMISSION_IS_NECESSARY\":\"true\",\"PERMISSION_SUCCESS_ARR\":[\"android.permission.RECORD_AUDIO\"],"
                + "\"PERMISSION_FAILED_ARR\":[\"android.permission.CAMERA\"]}", messages("OnPermissionPartFail").get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void appReviewRunsTheReviewFlowOrOpensCustomService() throws Exception {
        login("u1", "ann@example.com", "token-1");
        MTSDKHelper.appReview(game);
        // The positive button starts the in-app review flow, which here ends in
        // PLAY_STORE_NOT_FOUND.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Polls up to 250 × 20 ms = 5 s, idling the main looper each time so callbacks posted by
        // the review flow run.
        for (int i = 0; i < 250 && logs(LogCatU.TAG).stream().noneMatch(l -> l.contains("PLAY_STORE_NOT_FOUND")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(logs(LogCatU.TAG).stream().anyMatch(l -> l.startsWith("MicaSDK appReview: review flow failed")));

        MTSDKHelper.appReview(game);
        // The neutral button opens the CS page instead, with the logged-in token.
        clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(server.baseUrl() + "/cs?token=token-1&game_channel_id=12&language=en",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void resourceRequestsAnswerTheServerBodyOrEmptyOnFailure() throws Exception {
        // Channel 2's collection list and the URLs for the named files come from the ServerStandIn
        // and reach the game as the body.
        MTSDKHelper.getCollectRes("2");
        assertEquals("[\"ui_atlas.png\",\"level_01.json\"]", awaitMessage("OnGetCollectRes"));
        MTSDKHelper.getGameResUrls("bricks.png,bgm_title.ogg");
        assertJson("{\"bricks.png\":\"" + server.baseUrl() + "/res/bricks.png\",\"bgm_title.ogg\":\""
                + server.baseUrl() + "/res/bgm_title.ogg\"}", awaitMessage("OnGetGameResUrls"));

        // Clearing makes awaitMessage wait for the failure replies rather than return the earlier
        // bodies.
        ShadowLog.clear();
        MTSDKHelper.getCollectRes("-1");
        // A rejected request such as collection -1 answers an empty payload, and so does an empty
        // file list.
        assertEquals("", awaitMessage("OnGetCollectRes"));
        MTSDKHelper.getGameResUrls("");
        assertEquals("", awaitMessage("OnGetGameResUrls"));
    }
}
