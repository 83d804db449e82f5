/*
 * Implements the calls the game makes: init stores the activity, callback and parameter map, and
 * every later call reads them, so init must come first. Results reach the game only through back,
 * which logs each event and forwards it to the callback. Server requests run on a new thread and
 * post their answer to the main looper; pay answers arrive in Play Billing listeners; login and
 * permission answers come back when the SDK's own pages call onGoogleLoginSuccess or
 * answerPermissions. The billing client and the latest permission request are held in fields, so
 * only one pay and one permission request are tracked at a time.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.tool.CompatThemeDialogHelper;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginV1;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.micasdk.ui.login.GoogleLoginAct;
import com.velvibex.overseas.micasdk.ui.permission.PermissionAct;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;
import com.velvibex.overseas.thirdstats.sdk.MicaAdSDK;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game SDK: it keeps the game's activity and callback from init and answers every call through
 * that callback.
 */
public class MicaSDK {
    /**
     * Set by init and used by every later call to start pages, show dialogs and reach preferences.
     */
    private Activity mActivity;
    /**
     * Receives every answer; each init sets it again.
     */
    private MTSCallback mCallback;
    /**
     * A new client is made by each pay and closed by payEnd, so the field serves only the pay in
     * progress.
     */
    private BillingClient mBillingClient;
    /**
     * The permissions of the latest request, all of which its answer reports on.
     */
    private String[] mPermissions;
    /**
     * Sent back as PERMISSION_IS_NECESSARY when some permission was refused.
     */
    private boolean mIsNecessaryPermissions;

    private static class SingleHolder {
        private final static MicaSDK INSTANCE = new MicaSDK();
    }

    public static MicaSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    private MicaSDK() {
    }

    /**
     * Fails without GAME_CHANNEL_ID; a LANGUAGE_TYPE becomes the language of the SDK's pages.
     */
    public void init(Activity activity, ArrayMap<MTSInitParamKey, String> initMap, MTSCallback callback) {
        // Stored before the channel check, so even a failed init leaves the activity, callback and
        // map in place and can deliver INIT_FAIL.
        mActivity = activity;
        mCallback = callback;
        // Stores the game's map object itself, so changes the game later makes to that map are
        // seen by the SDK.
        InterfaceImpl.getInstance().mInitParams = initMap;
        if (StringU.isNullOrEmpty(initMap.get(MTSInitParamKey.GAME_CHANNEL_ID))) {
            LogCatU.w("MicaSDK init failed: GAME_CHANNEL_ID is missing");
            back(MTSCallBackEventType.INIT_FAIL, new ArrayMap<>());
            return;
        }
        // Only a non-empty LANGUAGE_TYPE is saved; otherwise the earlier saved code, or else the
        // device's language, stays in effect.
        if (StringU.isNotNullOrEmpty(initMap.get(MTSInitParamKey.LANGUAGE_TYPE))) {
            ConfigsHelper.getInstance().setLanguageCode(activity, initMap.get(MTSInitParamKey.LANGUAGE_TYPE));
        }
        back(MTSCallBackEventType.INIT_SUCCESS, new ArrayMap<>());
    }

    /**
     * Sends every event on the caller's thread; requestSdkServer posts to the main looper before
     * calling it.
     */
    private void back(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> params) {
        LogU.d("MicaSDK callback " + type + " " + params);
        mCallback.onBack(type, params);
    }

    /**
     * Reads from the map that init stored, so it returns null before init or for a key the game
     * left out.
     */
    private String initParam(MTSInitParamKey key) {
        return InterfaceImpl.getInstance().getmInitParams().get(key);
    }

    /**
     * The size text is URL-encoded into the query, and the body comes back under COLLECT_RES.
     */
    public void getCollectRes(String size) {
        requestSdkServer("/collect_res?size=" + encode(size), MTSCallBackEventType.GET_COLLECT_RES_SUCCESS,
                MTSCallBackEventType.GET_COLLECT_RES_FAIL, MTSCallbackField.COLLECT_RES);
    }

    /**
     * Uses the same request path as getCollectRes and answers under GAME_RES_URLS.
     */
    public void getGameResUrls(String urls) {
        requestSdkServer("/game_res_urls?urls=" + encode(urls), MTSCallBackEventType.GET_GAME_RES_URLS_SUCCESS,
                MTSCallBackEventType.GET_GAME_RES_URLS_FAIL, MTSCallbackField.GAME_RES_URLS);
    }

    private static String encode(String value) {
        // A null value becomes an empty parameter, so a null size is sent as "size="; spaces
        // become "+".
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /**
     * Asks the SDK server off the main thread and answers on it: the body on a 200, failType otherwise.
     */
    private void requestSdkServer(String pathAndQuery, MTSCallBackEventType successType,
                                  MTSCallBackEventType failType, MTSCallbackField field) {
        // Without a base URL the string starts with "null", which fails to open and is reported as
        // failType.
        String url = initParam(MTSInitParamKey.SDK_ACCOUNT_BASE_URL) + pathAndQuery;
        // Created on the calling thread but bound to the main looper, so the answer is handled on
        // the UI thread whichever thread called.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String body = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds each for connecting and reading, so a silent server ends in failType
                // after about that long.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // getResponseCode sends the request; any status other than 200, even another 2xx,
                // leaves body null and therefore fails.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        // Reads the whole body into memory as UTF-8.
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                connection.disconnect();
            } catch (Exception e) {
                LogCatU.w("MicaSDK request " + url + " failed: " + e);
            }
            // A lambda can capture only effectively final locals, and body is assigned inside the
            // try, so it is copied here.
            String result = body;
            mainHandler.post(() -> {
                ArrayMap<MTSCallbackField, String> params = new ArrayMap<>();
                // An empty 200 body is not null, so it still counts as success and is sent as an
                // empty string.
                if (result == null) {
                    back(failType, params);
                } else {
                    params.put(field, result);
                    back(successType, params);
                }
            });
        }).start();
    }

    public void login() {
        openLoginPage(false);
    }

    private void openLoginPage(boolean isAccountSwitch) {
        // Starts the login page from the game's activity; the extra tells the page which success
        // event to raise.
        mActivity.startActivity(new Intent(mActivity, GoogleLoginAct.class)
                .putExtra(GoogleLoginAct.KEY_IS_ACCOUNT_SWITCH, isAccountSwitch));
    }

    /**
     * Called by the login page: the token is kept for getUserToken.
     */
    public void onGoogleLoginSuccess(boolean isAccountSwitch, String userId, String email, String token) {
        // Saved before the game hears of it, so getUserToken called from inside the callback
        // already returns the new token.
        ConfigsHelper.getInstance().setUserToken(mActivity, token);
        ArrayMap<MTSCallbackField, String> params = new ArrayMap<>();
        params.put(MTSCallbackField.USER_ID, userId);
        params.put(MTSCallbackField.EMAIL, email);
        params.put(MTSCallbackField.TOKEN, token);
        // With isAccountSwitch true the event is ACCOUNT_SWITCH_SUCCESS, and with false it is
        // LOGIN_SUCCESS; both carry the same three fields.
        back(isAccountSwitch ? MTSCallBackEventType.ACCOUNT_SWITCH_SUCCESS : MTSCallBackEventType.LOGIN_SUCCESS, params);
    }

    public void logout() {
        // No saved token means no one is logged in, so nothing is signed out and LOGOUT_FAIL is
        // sent.
        if (StringU.isNullOrEmpty(getUserToken(mActivity))) {
            back(MTSCallBackEventType.LOGOUT_FAIL, new ArrayMap<>());
            return;
        }
        GoogleLoginV1.getInstance().logoutV1(mActivity, initParam(MTSInitParamKey.GOOGLE_CLIENT_ID));
        // Clearing the token makes a later logout fail and getUserToken return null.
        ConfigsHelper.getInstance().setUserToken(mActivity, null);
        back(MTSCallBackEventType.LOGOUT_SUCCESS, new ArrayMap<>());
    }

    public void accountSwitch() {
        // Signs out through GoogleLoginV1, then reopens the login page; unlike logout it sends no
        // event and keeps the saved token until a new login overwrites it.
        GoogleLoginV1.getInstance().logoutV1(mActivity, initParam(MTSInitParamKey.GOOGLE_CLIENT_ID));
        openLoginPage(true);
    }

    public void userCenter() {
        // The page gets its title and address as extras under these key strings; the address is
        // the account base URL followed by "/user_center".
        mActivity.startActivity(new Intent(mActivity, FullScreenWebViewAct.class)
                .putExtra("key_title_name", mActivity.getString(R.string.mts_user_center_title))
                .putExtra("key_webview_url", initParam(MTSInitParamKey.SDK_ACCOUNT_BASE_URL) + "/user_center"));
    }

    /**
     * The SDK has no exit dialog of its own: the game shows one.
     */
    public void exitGame() {
        // Sent at once with no fields.
        back(MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG, new ArrayMap<>());
    }

    /**
     * Buys PRODUCT_ID with Play Billing: connect, query the product, launch the flow, then consume the
     * purchase in onPurchasesUpdated.
     */
    public void pay(ArrayMap<MTSPayParamKey, String> payMap) {
        String productId = payMap.get(MTSPayParamKey.PRODUCT_ID);
        // A missing product id fails at once, before any billing client is made.
        if (StringU.isNullOrEmpty(productId)) {
            back(MTSCallBackEventType.PAY_FAIL, new ArrayMap<>());
            return;
        }
        // Replaces the field with a fresh client whose purchase listener is onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // Each step below runs in a callback of the one before it, so the pay continues
        // asynchronously after this method returns.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup response other than OK ends the pay with PAY_FAIL and closes the
                // client.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    payEnd(billingResult, MTSCallBackEventType.PAY_FAIL);
                    return;
                }
                // Queried as a one-time INAPP product, so an id that Play doesn't know as INAPP
                // comes back in an empty list.
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(product)).build(), (result, productDetailsList) -> {
                    // An OK answer with an empty list means the id is unknown, which also fails.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                        payEnd(result, MTSCallBackEventType.PAY_FAIL);
                        return;
                    }
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsList.get(0)).build()))
                            .build();
                    // Launching only opens Play's purchase screen; the outcome arrives later in
                    // onPurchasesUpdated, so an OK launch sends nothing here.
                    BillingResult launchResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
                    if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        payEnd(launchResult, MTSCallBackEventType.PAY_FAIL);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogCatU.w("MicaSDK pay: billing service disconnected");
            }
        });
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel by the player gets its own PAY_CANCEL event.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            payEnd(billingResult, MTSCallBackEventType.PAY_CANCEL);
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A pending purchase is not PURCHASED and is skipped, so a list holding only
                // pending purchases ends in PAY_FAIL.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Consuming lets the same product be bought again; the consume answer decides
                    // between PAY_SUCCESS and PAY_FAIL.
                    mBillingClient.consumeAsync(ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), (result, purchaseToken) ->
                            payEnd(result, result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    ? MTSCallBackEventType.PAY_SUCCESS : MTSCallBackEventType.PAY_FAIL));
                    // Stops at the first PURCHASED item, so each update sends one event.
                    return;
                }
            }
        }
        // Also reached for any other response code, or when the list is null.
        payEnd(billingResult, MTSCallBackEventType.PAY_FAIL);
    }

    /**
     * Every pay outcome ends here: it logs Play's response code and debug message, closes the
     * client, then tells the game.
     */
    private void payEnd(BillingResult billingResult, MTSCallBackEventType type) {
        LogCatU.i("MicaSDK pay " + type + ", billing response " + billingResult.getResponseCode()
                + " " + billingResult.getDebugMessage());
        mBillingClient.endConnection();
        back(type, new ArrayMap<>());
    }

    public void track(String eventName, ArrayMap<String, String> eventMap) {
        // Passes the name and map to MicaAdSDK.statsEventPreSet with the init activity; no
        // callback event follows.
        MicaAdSDK.getInstance().statsEventPreSet(mActivity, eventName, eventMap);
    }

    /**
     * Asks for the permissions not yet granted, on a page of the SDK's own.
     */
    public void requestPermissions(String[] permissions, boolean isNecessary) {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted go to the page, so a granted one is never asked for
            // again.
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        // Saved before either branch, because answerPermissions reports on this whole list,
        // including permissions granted earlier.
        mPermissions = permissions;
        mIsNecessaryPermissions = isNecessary;
        // When every permission is already granted no page opens, and answerPermissions sends
        // PERMISSION_ALL_SUCCESS at once.
        if (deniedList.isEmpty()) {
            answerPermissions();
            return;
        }
        // The page asks the system and calls answerPermissions when it gets the answer, so the
        // event comes later.
        mActivity.startActivity(new Intent(mActivity, PermissionAct.class)
                .putExtra(PermissionAct.KEY_PERMISSIONS, deniedList.toArray(new String[0])));
    }

    /**
     * Reports on every permission of the latest request; the permission page calls it once the
     * system has answered.
     */
    public void answerPermissions() {
        List<String> successList = new ArrayList<>();
        List<String> failedList = new ArrayList<>();
        for (String permission : mPermissions) {
            // Reads the current grant state instead of the system's answer, so a permission
            // granted meanwhile counts as success.
            boolean granted = mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            (granted ? successList : failedList).add(permission);
        }
        if (failedList.isEmpty()) {
            back(MTSCallBackEventType.PERMISSION_ALL_SUCCESS, new ArrayMap<>());
            return;
        }
        // If A and B were asked for and only A was granted, the fields are "true" or "false", then
        // ["A"], then ["B"], as JSON array text.
        ArrayMap<MTSCallbackField, String> params = new ArrayMap<>();
        params.put(MTSCallbackField.PERMISSION_IS_NECESSARY, String.valueOf(mIsNecessaryPermissions));
        params.put(MTSCallbackField.PERMISSION_SUCCESS_ARR, InterfaceImplHelper.GSON.toJson(successList));
        params.put(MTSCallbackField.PERMISSION_FAILED_ARR, InterfaceImplHelper.GSON.toJson(failedList));
        back(MTSCallBackEventType.PERMISSION_PART_FAIL, params);
    }

    public String getUserToken(Activity activity) {
        // Reads the saved token through the activity passed in, not mActivity; it is null when no
        // login has saved one, and after logout.
        return ConfigsHelper.getInstance().getUserToken(activity);
    }

    /**
     * Asks the player to rate the game: rating runs Google's in-app review flow, and the choice is
     * handed back in every case.
     */
    public void appReview(IOnAppReviewChoice onAppReviewChoice) {
        // The dialog can't be cancelled, so the player must press one of the three buttons.
        new CompatThemeDialogHelper(mActivity)
                .setTitle(mActivity.getString(R.string.mts_app_review_title))
                .setMessage(mActivity.getString(R.string.mts_app_review_message))
                .setCancelable(false)
                .setPositiveButton(mActivity.getString(R.string.mts_app_review_rate), (dialog, which) -> {
                    ReviewManager reviewManager = ReviewManagerFactory.create(mActivity);
                    // requestReviewFlow runs asynchronously; a failure skips the launch but still
                    // reports onToGoogleReviewApi.
                    reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // The launch's completion tells nothing about whether a rating was
                            // given, so the choice is reported on any outcome.
                            reviewManager.launchReviewFlow(mActivity, task.getResult())
                                    .addOnCompleteListener(launchTask -> onAppReviewChoice.onToGoogleReviewApi());
                        } else {
                            LogCatU.w("MicaSDK appReview: review flow failed: " + task.getException());
                            onAppReviewChoice.onToGoogleReviewApi();
                        }
                    });
                })
                .setNeutralButton(mActivity.getString(R.string.mts_app_review_custom_server),
                        (dialog, which) -> onAppReviewChoice.onChoiceCustomServer())
                .setNegativeButton(mActivity.getString(R.string.mts_app_review_close),
                        (dialog, which) -> onAppReviewChoice.onClose())
                .show();
    }

    /**
     * The SDK's pages and the customer-service page use this language from now on.
     */
    public void changeSDKLanguage(String languageCode) {
        // Saved first, so the code holds even when the customer-service library isn't initialized;
        // that library is told only if it already is.
        ConfigsHelper.getInstance().setLanguageCode(mActivity, languageCode);
        if (CSLib.getInstance().isInit()) {
            CSLib.getInstance().setLanguageType(mActivity, languageCode);
        }
    }
}
