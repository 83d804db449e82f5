package com.velvibex.overseas.thirdstats.sdk;

import android.app.Activity;
import android.util.ArrayMap;
import android.util.Log;

/**
 * Stand-in for the ads/stats SDK, which can't be had here: logs each event with its values under the
 * tag "MicaAdSDK".
 */
public class MicaAdSDK {
    public static final String TAG = "MicaAdSDK";
    private static final MicaAdSDK INSTANCE = new MicaAdSDK();

    public static MicaAdSDK getInstance() {
        return INSTANCE;
    }

    public void statsEventPreSet(Activity activity, String eventName, ArrayMap<String, String> eventValueMap) {
        Log.i(TAG, "statsEventPreSet " + eventName + " " + eventValueMap);
    }

    public void statsEventCustomSet(Activity activity, ArrayMap<String, String> eventValueMap,
                                    ArrayMap<String, String> valueMap) {
        Log.i(TAG, "statsEventCustomSet " + eventValueMap + " " + valueMap);
    }
}
