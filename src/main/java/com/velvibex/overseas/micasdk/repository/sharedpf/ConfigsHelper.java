/*
 * Persists two strings in a private SharedPreferences file through a lazily created singleton,
 * opening the file from the given Context on each call instead of caching it.
 */
package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvibex.baselib.utils.StringU;

import java.util.Locale;

/**
 * The SDK's settings kept in SharedPreferences: the page language and the logged-in user's token.
 */
public class ConfigsHelper {
    private static final String SP_NAME = "mts_configs";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_USER_TOKEN = "user_token";

    /**
     * The holder class loads on the first getInstance call, which makes creation lazy and
     * thread-safe without locking.
     */
    private static class SingleHolder {
        private final static ConfigsHelper INSTANCE = new ConfigsHelper();
    }

    public static ConfigsHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ConfigsHelper() {
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The language the game set, or the device's when it set none.
     */
    public String getLanguageCode(Context context) {
        String languageCode = sp(context).getString(KEY_LANGUAGE_CODE, null);
        // A stored empty string also falls back, so the device's language code, such as "en", is
        // returned.
        return StringU.isNullOrEmpty(languageCode) ? Locale.getDefault().getLanguage() : languageCode;
    }

    public void setLanguageCode(Context context, String languageCode) {
        // apply writes to disk in the background, but a later get in the same process already sees
        // the new value.
        sp(context).edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }

    public String getUserToken(Context context) {
        return sp(context).getString(KEY_USER_TOKEN, null);
    }

    /**
     * A null token drops the kept one.
     */
    public void setUserToken(Context context, String token) {
        sp(context).edit().putString(KEY_USER_TOKEN, token).apply();
    }
}
