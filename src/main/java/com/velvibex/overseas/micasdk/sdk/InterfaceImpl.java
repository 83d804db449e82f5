/*
 * Keeps the game's init map in a process-wide singleton; init fills it and the pages read it by
 * key.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogU;

/**
 * Holds what the game handed to init, for the SDK's pages to read.
 */
public class InterfaceImpl {

    /**
     * Package-private so that init in this package can replace the whole map; it starts empty, so
     * reads before init return null.
     */
    ArrayMap<MTSInitParamKey, String> mInitParams = new ArrayMap<>();

    private static class SingleHolder {
        private final static InterfaceImpl INSTANCE = new InterfaceImpl();
    }

    public static InterfaceImpl getInstance() {
        return SingleHolder.INSTANCE;
    }

    private InterfaceImpl() {
    }

    public ArrayMap<MTSInitParamKey, String> getmInitParams() {
        return mInitParams;
    }

    /**
     * Shows the SDK's debug log (LogU.d) from now on.
     */
    public void openLogcat() {
        LogU.setOpen(true);
    }
}
