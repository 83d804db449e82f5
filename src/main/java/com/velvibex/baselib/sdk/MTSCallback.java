/*
 * Declares the single entry through which the SDK reports each event's type, with its field values
 * keyed by MTSCallbackField.
 */
package com.velvibex.baselib.sdk;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;

/**
 * The game's receiver of every SDK event, handed to the SDK at init.
 */
public interface MTSCallback {
    void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> params);
}
