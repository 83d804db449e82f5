/*
 * Provides a shared Gson and builds self-closing message dialogs through one lazily created
 * singleton.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;

import com.google.gson.Gson;
import com.velvibex.baselib.view.notify.MsgDialog;

public class InterfaceImplHelper {
    /**
     * The one Gson that the SDK and the game's helper parse and write JSON with.
     */
    public static final Gson GSON = new Gson();

    private static class SingleHolder {
        private final static InterfaceImplHelper INSTANCE = new InterfaceImplHelper();
    }

    public static InterfaceImplHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private InterfaceImplHelper() {
    }

    /**
     * Each call makes a new dialog bound to the given activity; nothing is cached.
     */
    public MsgDialog newMsgDialog(Activity activity) {
        return new MsgDialog(activity);
    }
}
