package com.velvibex.cs.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Working replacement for the customer-service SDK, which can't be had here. It talks to the
 * customer-service server at csBaseUrl (here the server stand-in): enter opens its page for the
 * user's token in the browser, queryUnreadMsg asks it for the token's unread messages.
 */
public class CSLib {
    private static final CSLib INSTANCE = new CSLib();
    private boolean isInit;
    private String csBaseUrl;
    private int gameChannelId;
    private String languageType;
    private OnCSCallback onCSCallback;

    public static CSLib getInstance() {
        return INSTANCE;
    }

    public void init(String csBaseUrl, String accountBaseUrl, String ossUrl, int gameChannelId,
                     String gameName, OnCSCallback onCSCallback) {
        this.csBaseUrl = csBaseUrl;
        this.gameChannelId = gameChannelId;
        this.onCSCallback = onCSCallback;
        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setLanguageType(Activity activity, String languageType) {
        this.languageType = languageType;
    }

    public void enter(Activity activity, String token) {
        String url = csBaseUrl + "?token=" + encode(token) + "&game_channel_id=" + gameChannelId
                + "&language=" + encode(languageType);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Asks the server off the main thread and answers onHaveNewMsg on it; a failed request only logs.
     */
    public void queryUnreadMsg(Activity activity, String token) {
        String url = csBaseUrl + "/unread?token=" + encode(token);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    int unread = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                            .getAsJsonObject().get("unread").getAsInt();
                    activity.runOnUiThread(() -> onCSCallback.onHaveNewMsg(unread > 0));
                }
            } catch (Exception e) {
                Log.w("CSLib", "queryUnreadMsg failed: " + e);
            }
        }).start();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
