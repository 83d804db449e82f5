/*
 * Connects a Unity game to the Mica SDK, the customer-service library, the stats SDK and Google
 * Play Games. Static entry points take plain strings from the game, often JSON, parse them into
 * maps and pass them to those libraries. Results go back to Unity only through
 * UnityPlayer.UnitySendMessage to the C# object named by C_SHARP_CLASS_NAME. They come either from
 * the GameImplMTSCallback that init registers or from Play Games task listeners, which pack each
 * outcome into a JSON object with success and message fields. init must run first, because it
 * registers that callback and, when a customer-service base URL is given, initialises CSLib, which
 * later calls check before use.
 */
package com.velvibex.sdk.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.ArrayMap;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.AndroidU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.tool.CompatThemeDialogHelper;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.sdk.OnCSCallback;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.thirdstats.sdk.MicaAdSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Every public entry point is static, so calls from Unity reach it without creating an object; the
 * only per-instance state lives in the nested callback.
 */
public class MTSDKHelper {
    /**
     * Name of the Unity GameObject that receives every message sent from this class; if it no
     * longer matches the object in the scene, none of these callbacks reach the game.
     */
    private static final String C_SHARP_CLASS_NAME = "MicaSDKListener";
    /**
     * Request code given to startActivityForResult when opening the achievements screen, so the
     * activity's result handler can tell that screen's return apart from its other requests.
     */
    private static final int RC_PLAY_GAMES_ACHIEVEMENTS = 10001;

    /**
     * Reads initInfo as a JSON object whose keys must match MTSInitParamKey constants, starts
     * MicaSDK with a callback tied to gameActivity, then starts the game's own services from the
     * same map. A null or empty initInfo skips parsing and passes an empty map to both steps.
     */
    public static void init(Activity gameActivity, String initInfo) {
        ArrayMap<MTSInitParamKey, String> initMap = new ArrayMap<>();
        if (StringU.isNotNullOrEmpty(initInfo)) {
            initMap = InterfaceImplHelper.GSON.fromJson(
                    initInfo,
                    new TypeToken<ArrayMap<MTSInitParamKey, String>>() {
                    }.getType()
            );
        }
        // The callback holds the activity only weakly, so the SDK keeping the callback does not
        // keep a finished activity in memory.
        MicaSDK.getInstance().init(gameActivity, initMap, new GameImplMTSCallback(gameActivity));
        // 游戏自己的初始化相关
        initCustomService(gameActivity, initMap);
    }

    /**
     * Initialises the customer-service library only when SDK_CS_BASE_URL is present and non-empty.
     * Otherwise CSLib is not initialised here, and csEnter, csQueryUnreadMsg and the review
     * prompt's customer-service choice return without doing anything.
     */
    private static void initCustomService(Activity gameActivity,
                                          ArrayMap<MTSInitParamKey, String> initMap) {
        if (StringU.isNotNullOrEmpty(initMap.get(MTSInitParamKey.SDK_CS_BASE_URL))) {
            String strGameChannelId = initMap.get(MTSInitParamKey.GAME_CHANNEL_ID);
            int gameChannelId;
            // GAME_CHANNEL_ID arrives as text; a missing value or one that StringU.checkStrIsNum
            // rejects falls back to 0, so "12" gives 12 and "abc" gives 0.
            if (strGameChannelId != null && StringU.checkStrIsNum(strGameChannelId)) {
                gameChannelId = Integer.parseInt(strGameChannelId);
            } else {
                gameChannelId = 0;
            }
            CSLib.getInstance().init(initMap.get(MTSInitParamKey.SDK_CS_BASE_URL),
                    initMap.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL),
                    initMap.get(MTSInitParamKey.SDK_CS_OSS_URL),
                    gameChannelId,
                    initMap.get(MTSInitParamKey.GAME_NAME),
                    new OnCSCallback() {
                        @Override
                        public void onHaveNewMsg(boolean haveNewMsg) {
                            LogU.d("MTSCallback CSLib onHaveNewMsg:" + haveNewMsg);
                            // UnitySendMessage carries only a string, so the flag is sent as "1"
                            // for new messages and "0" for none.
                            if (haveNewMsg) {
                                UnityPlayer.UnitySendMessage(
                                        C_SHARP_CLASS_NAME,
                                        "OnHaveNewMsg",
                                        "1"
                                );
                            } else {
                                UnityPlayer.UnitySendMessage(
                                        C_SHARP_CLASS_NAME,
                                        "OnHaveNewMsg",
                                        "0"
                                );
                            }
                        }
                    });
            // The language is applied after init, from the LANGUAGE_TYPE entry of the same init
            // map.
            CSLib.getInstance().setLanguageType(gameActivity,
                    initMap.get(MTSInitParamKey.LANGUAGE_TYPE));
        }
    }

    /**
     * Passes the value straight to MicaSDK. The answer comes back later through
     * GameImplMTSCallback as OnGetCollectRes, carrying the COLLECT_RES field on success or an
     * empty string on failure.
     */
    public static void getCollectRes(String size) {
        MicaSDK.getInstance().getCollectRes(size);
    }

    /**
     * The result arrives through the callback as OnGetGameResUrls: the GAME_RES_URLS field on
     * success, or an empty string on failure.
     */
    public static void getGameResUrls(String urls) {
        MicaSDK.getInstance().getGameResUrls(urls);
    }

    /**
     * When the SDK raises LOGIN_SUCCESS, the callback forwards the full params map as JSON to
     * OnLogin; account refresh and register events go to their own Unity methods in the same way.
     */
    public static void login() {
        MicaSDK.getInstance().login();
    }

    /**
     * LOGOUT_SUCCESS and LOGOUT_FAIL both reach Unity as OnLogout with an empty string, so the
     * payload does not tell them apart.
     */
    public static void logout() {
        MicaSDK.getInstance().logout();
    }

    public static void userCenter() {
        MicaSDK.getInstance().userCenter();
    }

    /**
     * A successful switch reaches Unity as OnAccountSwitch with the params map serialised as JSON.
     */
    public static void accountSwitch() {
        MicaSDK.getInstance().accountSwitch();
    }

    /**
     * Exit is finished inside the callback. EXIT_SELF_SHOW_DIALOG shows a confirm dialog built
     * here, and EXIT_CHANNEL_HAD_DIALOG_OK finishes the activity directly.
     */
    public static void exitGame() {
        MicaSDK.getInstance().exitGame();
    }

    /**
     * Builds the payment map only when StringU.isJson accepts payInfo. A string that fails that
     * check, or whose parse throws, leaves the map empty, and MicaSDK.pay is still called with it.
     */
    public static void pay(String payInfo) {
        ArrayMap<MTSPayParamKey, String> payMap = new ArrayMap<>();
        if (StringU.isJson(payInfo)) {
            try {
                payMap = InterfaceImplHelper.GSON.fromJson(
                        payInfo,
                        new TypeToken<ArrayMap<MTSPayParamKey, String>>() {
                        }.getType()
                );
            } catch (Exception e) {
                // The parse error is only printed; payMap keeps the empty map created above
                // because the assignment never completed.
                e.printStackTrace();
            }
        }
        MicaSDK.getInstance().pay(payMap);
    }

    /**
     * Parses roleInfo as a flat JSON object of string values and records it under the fixed event
     * name role_create. No JSON check or try/catch wraps the parse, so a parse exception reaches
     * the caller.
     */
    public static void trackRoleCreate(String roleInfo) {
        ArrayMap<String, String> roleMap = InterfaceImplHelper.GSON.fromJson(
                roleInfo,
                new TypeToken<ArrayMap<String, String>>() {
                }.getType()
        );
        MicaSDK.getInstance().track("role_create", roleMap);
    }

    /**
     * Same parsing as trackRoleCreate, recorded as role_enter_game.
     */
    public static void trackRoleEnterGame(String roleInfo) {
        ArrayMap<String, String> roleMap = InterfaceImplHelper.GSON.fromJson(
                roleInfo,
                new TypeToken<ArrayMap<String, String>>() {
                }.getType()
        );
        MicaSDK.getInstance().track("role_enter_game", roleMap);
    }

    /**
     * Same parsing as trackRoleCreate, recorded as role_level_up.
     */
    public static void trackRoleLevelUp(String roleInfo) {
        ArrayMap<String, String> roleMap = InterfaceImplHelper.GSON.fromJson(
                roleInfo,
                new TypeToken<ArrayMap<String, String>>() {
                }.getType()
        );
        MicaSDK.getInstance().track("role_level_up", roleMap);
    }

    /**
     * The caller supplies the event name; eventMapInfo is parsed the same way as the role events.
     */
    public static void track(String eventName, String eventMapInfo) {
        ArrayMap<String, String> eventMap = InterfaceImplHelper.GSON.fromJson(
                eventMapInfo,
                new TypeToken<ArrayMap<String, String>>() {
                }.getType()
        );
        MicaSDK.getInstance().track(eventName, eventMap);
    }

    public static void requestPermissionsNecessary() {
        String[] necessaryPermissions = {};
        MicaSDK.getInstance().requestPermissions(necessaryPermissions, true);
    }

    public static void requestPermissionsOptional() {
        String[] optionalPermissions = {};
        MicaSDK.getInstance().requestPermissions(optionalPermissions, false);
    }

    /**
     * Does nothing until CSLib is initialised, which in this class happens only in
     * initCustomService. Otherwise it opens customer service with the current user token taken
     * from MicaSDK for this activity.
     */
    public static void csEnter(Activity gameActivity) {
        CSLib csLib = CSLib.getInstance();
        if (!csLib.isInit()) {
            return;
        }
        csLib.enter(gameActivity, MicaSDK.getInstance().getUserToken(gameActivity));
    }

    /**
     * Guarded the same way as csEnter. Unread-message notices reach Unity as OnHaveNewMsg through
     * the OnCSCallback registered in initCustomService.
     */
    public static void csQueryUnreadMsg(Activity gameActivity) {
        CSLib csLib = CSLib.getInstance();
        if (!csLib.isInit()) {
            return;
        }
        csLib.queryUnreadMsg(gameActivity, MicaSDK.getInstance().getUserToken(gameActivity));
    }

    public static void realNameAuth() {
    }

    public static void userAgreement() {
    }

    public static void openLogcat() {
        InterfaceImpl.getInstance().openLogcat();
    }

    /**
     * Shows the SDK's review prompt. On this side only the customer-service choice has an effect:
     * it opens CSLib with the user token once CSLib is initialised, while the Google review and
     * close choices do nothing here.
     */
    public static void appReview(Activity gameActivity) {
        MicaSDK.getInstance().appReview(
                new IOnAppReviewChoice() {
                    @Override
                    public void onToGoogleReviewApi() {
                    }

                    @Override
                    public void onChoiceCustomServer() {
                        CSLib csLib = CSLib.getInstance();
                        if (!csLib.isInit()) {
                            return;
                        }
                        csLib.enter(gameActivity, MicaSDK
                                .getInstance()
                                .getUserToken(gameActivity));
                    }

                    @Override
                    public void onClose() {
                    }
                }
        );
    }

    /**
     * Starts an interactive Play Games sign-in and reports to OnPlayGamesSignIn as JSON with
     * success and message. A null activity is reported at once, without contacting Play Games, so
     * the game still gets exactly one reply.
     */
    public static void playGamesSignIn(Activity gameActivity) {
        if (gameActivity == null) {
            sendPlayGamesSignInResult(false, "Activity is null");
            return;
        }
        logPlayGames("手动登录开始");
        PlayGames.getGamesSignInClient(gameActivity)
                .signIn()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        AuthenticationResult authenticationResult = task.getResult();
                        // A completed task can still hold a null or unauthenticated result; both
                        // count as not signed in and are reported with a fixed message instead of
                        // an error text.
                        boolean isAuthenticated = authenticationResult != null
                                && authenticationResult.isAuthenticated();
                        logPlayGames("手动登录成功，是否已登录 = " + isAuthenticated);
                        sendPlayGamesSignInResult(
                                isAuthenticated,
                                isAuthenticated ? "" : "Player is not authenticated"
                        );
                    } else {
                        String message = getTaskErrorMessage(task.getException());
                        logPlayGames("手动登录失败，错误 = " + message);
                        sendPlayGamesSignInResult(false, message);
                    }
                });
    }

    /**
     * Runs onSuccess once the player is signed in. It tries the isAuthenticated status query first
     * and falls back to an interactive signIn only when that query fails or reports the player as
     * signed out. Exactly one of onSuccess or onFailure runs per call, always from a task
     * listener. actionType and achievementId are used only in log lines, and in this class only
     * showAchievements calls this method.
     */
    private static void ensurePlayGamesSignedIn(Activity gameActivity,
                                                String actionType,
                                                String achievementId,
                                                Runnable onSuccess,
                                                PlayGamesAuthFailureCallback onFailure) {
        logPlayGames("确保登录开始，操作 = " + getPlayGamesLogAction(actionType)
                + "，成就ID = " + achievementId);
        PlayGames.getGamesSignInClient(gameActivity)
                .isAuthenticated()
                .addOnCompleteListener(authTask -> {
                    if (authTask.isSuccessful()) {
                        AuthenticationResult authenticationResult = authTask.getResult();
                        boolean isAuthenticated = authenticationResult != null
                                && authenticationResult.isAuthenticated();
                        logPlayGames("查询登录状态成功，操作 = " + getPlayGamesLogAction(actionType)
                                + "，是否已登录 = " + isAuthenticated);
                        // Returning here is what keeps the signIn() below from starting a second
                        // time.
                        if (isAuthenticated) {
                            onSuccess.run();
                            return;
                        }
                    } else {
                        // A failed status query is logged but not reported; control falls through
                        // to the interactive signIn, the same as an unauthenticated result.
                        logPlayGames("查询登录状态失败，操作 = " + getPlayGamesLogAction(actionType)
                                + "，错误 = " + getTaskErrorMessage(authTask.getException()));
                    }
                    logPlayGames("signIn 开始，操作 = " + getPlayGamesLogAction(actionType));
                    PlayGames.getGamesSignInClient(gameActivity)
                            .signIn()
                            .addOnCompleteListener(signInTask -> {
                                if (signInTask.isSuccessful()) {
                                    AuthenticationResult authenticationResult =
                                            signInTask.getResult();
                                    boolean isAuthenticated = authenticationResult != null
                                            && authenticationResult.isAuthenticated();
                                    logPlayGames("signIn 成功，操作 = "
                                            + getPlayGamesLogAction(actionType)
                                            + "，是否已登录 = " + isAuthenticated);
                                    // The sign-in task can succeed yet return an unauthenticated
                                    // result; that case goes to onFailure with a fixed message
                                    // instead of onSuccess.
                                    if (isAuthenticated) {
                                        onSuccess.run();
                                    } else {
                                        onFailure.onFailure("Player is not authenticated");
                                    }
                                } else {
                                    String message = getTaskErrorMessage(
                                            signInTask.getException()
                                    );
                                    logPlayGames("signIn 失败，操作 = "
                                            + getPlayGamesLogAction(actionType)
                                            + "，错误 = " + message);
                                    onFailure.onFailure(message);
                                }
                            });
                });
    }

    /**
     * Checks arguments before calling Play Games. A null activity or an empty id is reported to
     * OnPlayGamesUnlockAchievement at once with success false. It calls the achievements client
     * directly, without ensurePlayGamesSignedIn.
     */
    public static void unlockAchievement(Activity gameActivity, String achievementId) {
        if (gameActivity == null) {
            sendPlayGamesUnlockAchievementResult(achievementId, false, "Activity is null");
            return;
        }
        if (StringU.isNullOrEmpty(achievementId)) {
            sendPlayGamesUnlockAchievementResult(achievementId, false, "Achievement id is empty");
            return;
        }
        doUnlockAchievement(gameActivity, achievementId);
    }

    /**
     * The listener runs once the task completes. The message stays empty on success and holds the
     * getTaskErrorMessage text otherwise, and the id is sent back so the game can match each reply
     * to its request.
     */
    private static void doUnlockAchievement(Activity gameActivity, String achievementId) {
        logPlayGames("解锁成就开始，成就ID = " + achievementId);
        PlayGames.getAchievementsClient(gameActivity)
                .unlockImmediate(achievementId)
                .addOnCompleteListener(task -> {
                    String message = task.isSuccessful() ? "" : getTaskErrorMessage(task.getException());
                    logPlayGames("解锁成就完成，成就ID = " + achievementId
                            + "，成功 = " + task.isSuccessful()
                            + "，消息 = " + message);
                    sendPlayGamesUnlockAchievementResult(
                            achievementId,
                            task.isSuccessful(),
                            message
                    );
                });
    }

    /**
     * Rejects a null activity, an empty id or non-positive steps, such as 0 or -3. Each rejection
     * is reported to OnPlayGamesIncrementAchievement with success false and the original steps
     * sent back; the checks run in that order, so only the first failing one is reported.
     */
    public static void incrementAchievement(Activity gameActivity,
                                            String achievementId,
                                            int steps) {
        if (gameActivity == null) {
            sendPlayGamesIncrementAchievementResult(
                    achievementId,
                    steps,
                    false,
                    "Activity is null"
            );
            return;
        }
        if (StringU.isNullOrEmpty(achievementId)) {
            sendPlayGamesIncrementAchievementResult(
                    achievementId,
                    steps,
                    false,
                    "Achievement id is empty"
            );
            return;
        }
        if (steps <= 0) {
            sendPlayGamesIncrementAchievementResult(
                    achievementId,
                    steps,
                    false,
                    "Steps must be greater than 0"
            );
            return;
        }
        doIncrementAchievement(gameActivity, achievementId, steps);
    }

    /**
     * Sends back both achievementId and steps, so several increments in flight can be matched to
     * their replies. A successful call reports steps as given, for example 5, not the
     * achievement's new total.
     */
    private static void doIncrementAchievement(Activity gameActivity,
                                               String achievementId,
                                               int steps) {
        logPlayGames("增量成就开始，成就ID = " + achievementId + "，步数 = " + steps);
        PlayGames.getAchievementsClient(gameActivity)
                .incrementImmediate(achievementId, steps)
                .addOnCompleteListener(task -> {
                    String message = task.isSuccessful() ? "" : getTaskErrorMessage(task.getException());
                    logPlayGames("增量成就完成，成就ID = " + achievementId
                            + "，步数 = " + steps
                            + "，成功 = " + task.isSuccessful()
                            + "，消息 = " + message);
                    sendPlayGamesIncrementAchievementResult(
                            achievementId,
                            steps,
                            task.isSuccessful(),
                            message
                    );
                });
    }

    /**
     * A null activity is reported at once with an empty array, so the game always receives an
     * achievements array to parse.
     */
    public static void loadUnlockedAchievements(Activity gameActivity) {
        if (gameActivity == null) {
            sendPlayGamesUnlockedAchievementsResult(false, new JsonArray(), "Activity is null");
            return;
        }
        doLoadUnlockedAchievements(gameActivity);
    }

    /**
     * The true passed to load is its forceReload flag, asking for fresh data instead of a cached
     * copy. On failure an empty array is sent together with the error text.
     */
    private static void doLoadUnlockedAchievements(Activity gameActivity) {
        logPlayGames("加载已解锁成就开始");
        PlayGames.getAchievementsClient(gameActivity)
                .load(true)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        JsonArray unlockedAchievementArr = new JsonArray();
                        AnnotatedData<AchievementBuffer> annotatedData = task.getResult();
                        AchievementBuffer achievementBuffer = annotatedData == null
                                ? null
                                : annotatedData.get();
                        // A null result or a null buffer counts as success with an empty list, not
                        // as a failure.
                        if (achievementBuffer != null) {
                            // freezeAndClose copies each entry into a standalone Achievement and
                            // closes the buffer, so the loop reads plain objects and the buffer is
                            // not left open.
                            List<Achievement> achievements = DataBufferUtils.freezeAndClose(achievementBuffer);
                            for (Achievement achievement : achievements) {
                                // Only entries in STATE_UNLOCKED are kept; revealed and hidden
                                // ones are skipped. With three achievements of which one is
                                // unlocked, the array sent holds one object with achievementId and
                                // name.
                                if (achievement.getState() != Achievement.STATE_UNLOCKED) {
                                    continue;
                                }
                                JsonObject achievementObject = new JsonObject();
                                achievementObject.addProperty("achievementId", achievement.getAchievementId());
                                achievementObject.addProperty("name", achievement.getName());
                                unlockedAchievementArr.add(achievementObject);
                            }
                        }
                        logPlayGames("加载已解锁成就完成，数量 = " + unlockedAchievementArr.size());
                        sendPlayGamesUnlockedAchievementsResult(true, unlockedAchievementArr, "");
                    } else {
                        String message = getTaskErrorMessage(task.getException());
                        logPlayGames("加载已解锁成就失败，错误 = " + message);
                        sendPlayGamesUnlockedAchievementsResult(false, new JsonArray(), message);
                    }
                });
    }

    /**
     * Unlike the other achievement calls, this first makes sure the player is signed in. Failure
     * at that stage is reported to OnPlayGamesShowAchievements with success false; success goes on
     * to fetch and start the achievements screen.
     */
    public static void showAchievements(Activity gameActivity) {
        if (gameActivity == null) {
            sendPlayGamesShowAchievementsResult(false, "Activity is null");
            return;
        }
        ensurePlayGamesSignedIn(
                gameActivity,
                "show",
                "",
                () -> doShowAchievements(gameActivity),
                message -> sendPlayGamesShowAchievementsResult(false, message)
        );
    }

    /**
     * Success is reported right after startActivityForResult is issued, not when the player leaves
     * the screen. The screen's return goes to the activity's result handler under
     * RC_PLAY_GAMES_ACHIEVEMENTS, not to this class.
     */
    private static void doShowAchievements(Activity gameActivity) {
        logPlayGames("打开成就面板开始");
        PlayGames.getAchievementsClient(gameActivity)
                .getAchievementsIntent()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        logPlayGames("打开成就面板，获取 Intent 成功");
                        Intent achievementsIntent = task.getResult();
                        if (achievementsIntent != null) {
                            gameActivity.startActivityForResult(
                                    achievementsIntent,
                                    RC_PLAY_GAMES_ACHIEVEMENTS
                            );
                        }
                        sendPlayGamesShowAchievementsResult(true, "");
                    } else {
                        String message = getTaskErrorMessage(task.getException());
                        logPlayGames("打开成就面板，获取 Intent 失败，错误 = " + message);
                        sendPlayGamesShowAchievementsResult(false, message);
                    }
                });
    }

    /**
     * A null message becomes an empty string, so the game always gets both fields; a good sign-in
     * sends {"success":true,"message":""}.
     */
    private static void sendPlayGamesSignInResult(boolean success, String message) {
        JsonObject callbackObject = new JsonObject();
        callbackObject.addProperty("success", success);
        callbackObject.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(
                C_SHARP_CLASS_NAME,
                "OnPlayGamesSignIn",
                callbackObject.toString()
        );
    }

    /**
     * Same shape plus achievementId, with a null id sent as empty. A null id given to
     * unlockAchievement therefore sends {"achievementId":"","success":false,"message":"Achievement
     * id is empty"}.
     */
    private static void sendPlayGamesUnlockAchievementResult(String achievementId,
                                                             boolean success,
                                                             String message) {
        JsonObject callbackObject = new JsonObject();
        callbackObject.addProperty(
                "achievementId",
                achievementId == null ? "" : achievementId
        );
        callbackObject.addProperty("success", success);
        callbackObject.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(
                C_SHARP_CLASS_NAME,
                "OnPlayGamesUnlockAchievement",
                callbackObject.toString()
        );
    }

    /**
     * Adds steps as a number between achievementId and success. Rejecting steps 0 for id "a" sends
     * {"achievementId":"a","steps":0,"success":false,"message":"Steps must be greater than 0"}.
     */
    private static void sendPlayGamesIncrementAchievementResult(String achievementId,
                                                                int steps,
                                                                boolean success,
                                                                String message) {
        JsonObject callbackObject = new JsonObject();
        callbackObject.addProperty(
                "achievementId",
                achievementId == null ? "" : achievementId
        );
        callbackObject.addProperty("steps", steps);
        callbackObject.addProperty("success", success);
        callbackObject.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(
                C_SHARP_CLASS_NAME,
                "OnPlayGamesIncrementAchievement",
                callbackObject.toString()
        );
    }

    /**
     * Same success/message shape as sign-in. A failure here may come from the sign-in step or from
     * fetching the intent, and only the message tells which.
     */
    private static void sendPlayGamesShowAchievementsResult(boolean success, String message) {
        JsonObject callbackObject = new JsonObject();
        callbackObject.addProperty("success", success);
        callbackObject.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(
                C_SHARP_CLASS_NAME,
                "OnPlayGamesShowAchievements",
                callbackObject.toString()
        );
    }

    /**
     * Puts the array under achievements between success and message; a null array becomes an empty
     * one, so the field is always an array.
     */
    private static void sendPlayGamesUnlockedAchievementsResult(boolean success,
                                                                JsonArray achievementArr,
                                                                String message) {
        JsonObject callbackObject = new JsonObject();
        callbackObject.addProperty("success", success);
        callbackObject.add("achievements", achievementArr == null ? new JsonArray() : achievementArr);
        callbackObject.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(
                C_SHARP_CLASS_NAME,
                "OnPlayGamesUnlockedAchievements",
                callbackObject.toString()
        );
    }

    /**
     * Turns a task exception into readable text. Null gives a fixed unknown-error text, and an
     * exception other than ApiException gives its own message, or that same fallback when the
     * message is empty. For ApiException, six common status codes map to fixed texts that state
     * the code. Any other code uses the exception's message, or, when that is empty, a text naming
     * the code; status 99 with no message yields text ending in code 99.
     */
    private static String getTaskErrorMessage(Exception exception) {
        if (exception == null) {
            return "未知错误";
        }
        if (!(exception instanceof ApiException)) {
            String exceptionMessage = exception.getMessage();
            return StringU.isNotNullOrEmpty(exceptionMessage) ? exceptionMessage : "未知错误";
        }
        int statusCode = ((ApiException) exception).getStatusCode();
        switch (statusCode) {
            case CommonStatusCodes.CANCELED:
                return "用户已取消（错误码 16）";
            case CommonStatusCodes.SIGN_IN_REQUIRED:
                return "需要登录 Google Play 游戏（错误码 4）";
            case CommonStatusCodes.NETWORK_ERROR:
                return "网络连接失败（错误码 7）";
            case CommonStatusCodes.INTERNAL_ERROR:
                return "内部错误（错误码 8）";
            case CommonStatusCodes.DEVELOPER_ERROR:
                return "开发者配置错误，请检查 OAuth 客户端与 SHA-1 指纹（错误码 10）";
            case CommonStatusCodes.API_NOT_CONNECTED:
                return "API 未连接（错误码 17）";
            default:
                String exceptionMessage = exception.getMessage();
                return StringU.isNotNullOrEmpty(exceptionMessage)
                        ? exceptionMessage
                        : "Play Games 错误（错误码 " + statusCode + "）";
        }
    }

    /**
     * Maps the four known action keys to log labels. Any other key is logged as given and null as
     * empty, so a log line never shows the word null. In this class only "show" is passed in.
     */
    private static String getPlayGamesLogAction(String actionType) {
        if ("unlock".equals(actionType)) {
            return "解锁成就";
        }
        if ("increment".equals(actionType)) {
            return "增量成就";
        }
        if ("loadUnlocked".equals(actionType)) {
            return "加载已解锁成就";
        }
        if ("show".equals(actionType)) {
            return "打开成就面板";
        }
        return actionType == null ? "" : actionType;
    }

    /**
     * Every Play Games log line shares one prefix, so they can be filtered together in logcat.
     */
    private static void logPlayGames(String message) {
        LogCatU.i("MTSDKHelper -- Google Play 游戏 -- " + message);
    }

    /**
     * Parses valueInfo into a string map when it is non-empty and hands it to MicaAdSDK with the
     * event name; a null or empty valueInfo sends an empty map.
     */
    public static void statsEventPreSet(Activity gameActivity,
                                        String eventName,
                                        String valueInfo) {
        ArrayMap<String, String> eventValueMap = new ArrayMap<>();
        if (StringU.isNotNullOrEmpty(valueInfo)) {
            eventValueMap = InterfaceImplHelper.GSON.fromJson(
                    valueInfo,
                    new TypeToken<ArrayMap<String, String>>() {
                    }.getType()
            );
        }
        MicaAdSDK.getInstance().statsEventPreSet(gameActivity, eventName, eventValueMap);
    }

    /**
     * Two separate JSON strings become two maps, each falling back to an empty map when its string
     * is null or empty. A filled eventValueJson with an empty valueInfo therefore sends one filled
     * map and one empty map.
     */
    public static void statsEventCustomSet(Activity gameActivity,
                                           String eventValueJson,
                                           String valueInfo) {
        ArrayMap<String, String> eventValueMap = new ArrayMap<>();
        if (StringU.isNotNullOrEmpty(eventValueJson)) {
            eventValueMap = InterfaceImplHelper.GSON.fromJson(
                    eventValueJson,
                    new TypeToken<ArrayMap<String, String>>() {
                    }.getType()
            );
        }
        ArrayMap<String, String> valueMap = new ArrayMap<>();
        if (StringU.isNotNullOrEmpty(valueInfo)) {
            valueMap = InterfaceImplHelper.GSON.fromJson(
                    valueInfo,
                    new TypeToken<ArrayMap<String, String>>() {
                    }.getType()
            );
        }
        MicaAdSDK.getInstance().statsEventCustomSet(gameActivity, eventValueMap, valueMap);
    }

    public static void changeSDKLanguage(String language) {
        LogCatU.i("MTSDKHelper -- changeSDKLanguage = " + language);
        MicaSDK.getInstance().changeSDKLanguage(language);
    }

    /**
     * Receives the SDK events registered by init. Most become a UnitySendMessage call; the exit
     * events act on the activity directly. A payload is the whole params map as JSON, one field
     * from it, a fixed marker string or an empty string.
     */
    private static final class GameImplMTSCallback implements MTSCallback {

        /**
         * Weak, so the long-lived SDK callback does not keep the game activity from being
         * collected; the exit dialog checks it before use.
         */
        private WeakReference<Activity> wrActivity;

        public GameImplMTSCallback(Activity activity) {
            this.wrActivity = new WeakReference<>(activity);
        }

        @Override
        public void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> params) {
            // Serialised once for every event, although only some cases send it.
            String paramsJson = InterfaceImplHelper.GSON.toJson(params);
            switch (type) {
                case INIT_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnInit",
                            paramsJson);
                    break;
                // Failure sends an empty payload to the same OnInit method that gets the params
                // JSON on success. The game tells the two apart by whether the string is empty,
                // since serialising a map never yields an empty string.
                case INIT_FAIL:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnInit",
                            "");
                    break;
                case GET_COLLECT_RES_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnGetCollectRes",
                            params.get(MTSCallbackField.COLLECT_RES)
                    );
                    break;
                case GET_COLLECT_RES_FAIL:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnGetCollectRes",
                            ""
                    );
                    break;
                case GET_GAME_RES_URLS_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnGetGameResUrls",
                            params.get(MTSCallbackField.GAME_RES_URLS)
                    );
                    break;
                case GET_GAME_RES_URLS_FAIL:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnGetGameResUrls",
                            ""
                    );
                    break;
                case LOGIN_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnLogin",
                            paramsJson
                    );
                    break;
                case ACCOUNT_INFO_REFRESH:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnAccountInfoRefresh",
                            paramsJson
                    );
                    break;
                case REGISTER_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnRegister",
                            paramsJson
                    );
                    break;
                case LOGOUT_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnLogout",
                            ""
                    );
                    break;
                case LOGOUT_FAIL:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnLogout",
                            ""
                    );
                    break;
                case ACCOUNT_SWITCH_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnAccountSwitch",
                            paramsJson
                    );
                    break;
                case GUEST_BIND_PHONE_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnGuestBindPhoneSwitch",
                            paramsJson
                    );
                    break;
                // Shows a cancellable confirm dialog whose texts are string resources looked up by
                // name. Confirm dismisses the dialog and finishes the activity, while cancel only
                // dismisses it. Nothing is shown once the activity has been collected.
                case EXIT_SELF_SHOW_DIALOG:
                    if (wrActivity != null && wrActivity.get() != null) {
                        new CompatThemeDialogHelper(wrActivity.get())
                                .setTitle(wrActivity.get().getString(
                                        AndroidU.getResStringId(
                                                wrActivity.get(),
                                                "mts_notify_text_attention")))
                                .setMessage(wrActivity.get().getString(
                                        AndroidU.getResStringId(
                                                wrActivity.get(),
                                                "mts_exist_game_notice")))
                                .setCancelable(true)
                                .setPositiveButton(
                                        wrActivity.get().getString(
                                                AndroidU.getResStringId(
                                                        wrActivity.get(),
                                                        "mts_make_sure_text")),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                                wrActivity.get().finish();
                                            }
                                        }
                                ).setNegativeButton(
                                        wrActivity.get().getString(
                                                AndroidU.getResStringId(
                                                        wrActivity.get(),
                                                        "mts_cancel_text")),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                ).show();
                    }
                    break;
                // Finishes the activity directly, with no dialog of its own.
                case EXIT_CHANNEL_HAD_DIALOG_OK:
                    wrActivity.get().finish();
                    break;
                case ANTI_ADDICTION_OUT:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnAntiAddictionOut",
                            paramsJson
                    );
                    break;
                case PERMISSION_ALL_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnPermissionAllSuccess",
                            paramsJson
                    );
                    break;
                // Rebuilds the three permission fields into one JSON object keyed by the enum
                // constant names, with the two lists sent as JSON arrays instead of strings
                // holding JSON. A result looks like
                // {"PERMISSION_IS_NECESSARY":...,"PERMISSION_SUCCESS_ARR":[...],"PERMISSION_FAILED_ARR":[...]}.
                // If either list fails the JSON check, nothing is sent.
                case PERMISSION_PART_FAIL:
                    String isNecessary = params.get(MTSCallbackField.PERMISSION_IS_NECESSARY);
                    String permissionSuccess = params.get(MTSCallbackField.PERMISSION_SUCCESS_ARR);
                    String permissionFailed = params.get(MTSCallbackField.PERMISSION_FAILED_ARR);
                    if (StringU.isJson(permissionSuccess) && StringU.isJson(permissionFailed)) {
                        JsonArray successJsonArray = JsonParser.parseString(permissionSuccess)
                                .getAsJsonArray();
                        JsonArray failedJsonArray = JsonParser.parseString(permissionFailed)
                                .getAsJsonArray();
                        JsonObject callbackJsonObject = new JsonObject();
                        callbackJsonObject.addProperty(
                                MTSCallbackField.PERMISSION_IS_NECESSARY.name(),
                                isNecessary
                        );
                        callbackJsonObject.add(
                                MTSCallbackField.PERMISSION_SUCCESS_ARR.name(),
                                successJsonArray
                        );
                        callbackJsonObject.add(
                                MTSCallbackField.PERMISSION_FAILED_ARR.name(),
                                failedJsonArray
                        );
                        UnityPlayer.UnitySendMessage(
                                C_SHARP_CLASS_NAME,
                                "OnPermissionPartFail",
                                InterfaceImplHelper.GSON.toJson(callbackJsonObject)
                        );
                    }
                    break;
                // Payment results shrink to one code on OnPayFinish: "0" for success and "-1" for
                // both failure and cancel, so the game cannot tell a cancel from a failure.
                case PAY_SUCCESS:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnPayFinish",
                            "0"
                    );
                    break;
                case PAY_FAIL:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnPayFinish",
                            "-1"
                    );
                    break;
                case PAY_CANCEL:
                    UnityPlayer.UnitySendMessage(
                            C_SHARP_CLASS_NAME,
                            "OnPayFinish",
                            "-1"
                    );
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Failure half of ensurePlayGamesSignedIn. It receives either the getTaskErrorMessage text or
     * a fixed not-authenticated message, and its single method lets callers pass a lambda.
     */
    private interface PlayGamesAuthFailureCallback {
        void onFailure(String message);
    }

}
