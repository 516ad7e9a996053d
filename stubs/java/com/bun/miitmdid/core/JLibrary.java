// Stand-in for the MSA OAID SDK's JLibrary: only the members this SDK calls.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public final class JLibrary {

    static volatile Context appContext;

    private JLibrary() {
    }

    /** Remembers the application context; MdidSdkHelper falls back to it. */
    public static void InitEntry(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        Log.d("MdidStandIn", "JLibrary.InitEntry for " + appContext.getPackageName());
    }
}
