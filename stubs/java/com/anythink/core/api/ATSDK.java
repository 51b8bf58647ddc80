/*
 * Stand-in for the TopOn (AnyThink) ad SDK's entry point, which is not served here: it keeps the
 * app's id and settings; ad units load only after init. No ad network is reached.
 */
package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {
    static volatile boolean initialized = false;
    static volatile boolean networkLogDebug = false;
    static final Map<String, Object> customMap = new HashMap<>();
    /**
     * The eCPM the stand-in reports for every ad it shows; a test may set it.
     */
    public static volatile double standInEcpm = 1.0;

    public static void init(Context context, String appId, String appKey) {
        initialized = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap.putAll(map);
    }
}
