// Stand-in for the AnyThink ad SDK's ATSDK: only the members this SDK calls.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public final class ATSDK {

    private static final String TAG = "ATSDKStandIn";

    private static volatile boolean networkLogDebug;
    private static volatile Context appContext;
    private static volatile String appId;
    private static volatile String appKey;

    private ATSDK() {
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
        Log.i(TAG, "setNetworkLogDebug(" + debug + ")");
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integrationChecking for " + (context == null ? "null" : context.getPackageName()));
    }

    /**
     * Only stores and logs the context, id and key here, whereas the AnyThink SDK initializes its
     * ad networks.
     */
    public static void init(Context context, String id, String key) {
        appContext = context == null ? null : context.getApplicationContext();
        appId = id;
        appKey = key;
        if (networkLogDebug) {
            Log.d(TAG, "init appId = " + id + ", appKey = " + key);
        }
        Log.i(TAG, "init appId = " + id);
    }
}
