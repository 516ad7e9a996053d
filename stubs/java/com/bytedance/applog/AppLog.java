// Stand-in for the attribution SDK's (AppLog) AppLog: only the members the SDK calls. It sends
// nothing; it records each call, in order, as "method arg, arg, ..." in received, so a run can see
// each event arrive.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method);
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? " " : ", ").append(args[i]);
        }
        Log.i("AppLogStandIn", call.toString());
        received.add(call.toString());
    }

    public static void init(Context context, InitConfig config) {
        record("init", config);
    }

    public static void onResume(Context context) {
        record("onResume", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause", context.getClass().getSimpleName());
    }

    public static void onEventV3(String event, JSONObject params) {
        record("onEventV3", event, params);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID", id);
    }
}
