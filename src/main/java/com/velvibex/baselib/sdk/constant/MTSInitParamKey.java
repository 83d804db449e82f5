/*
 * Lists the settings the game passes to init; the SDK looks each one up by its key in a single
 * map.
 */
package com.velvibex.baselib.sdk.constant;

/**
 * The keys of the game's init JSON, read by name.
 */
public enum MTSInitParamKey {
    GAME_CHANNEL_ID,
    GAME_NAME,
    LANGUAGE_TYPE,
    GOOGLE_CLIENT_ID,
    SDK_ACCOUNT_BASE_URL,
    SDK_CS_BASE_URL,
    SDK_CS_OSS_URL
}
