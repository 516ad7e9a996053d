// Stand-in for the Tencent QQ Connect SDK's Tencent class: only the members this SDK calls.
// login authorizes at once, answering the listener directly with a token for this app id and device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import standin.DeviceIds;

public class Tencent {

    private static final long EXPIRES_IN_SECONDS = 7776000L; // 90 days

    private final String appId;
    private final Context context;
    private volatile String accessToken;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || appId.length() == 0 || context == null) {
            return null;
        }
        return new Tencent(appId, context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * Authorizes at once and calls listener.onComplete with {"ret":0, "openid", "access_token",
     * "expires_in"}; onError if the answer cannot be built.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        if (listener == null) {
            return;
        }
        String device = DeviceIds.androidId(activity != null ? activity : context);
        try {
            String token = DeviceIds.sha256Hex("token:" + appId + ":" + device).toUpperCase();
            JSONObject answer = new JSONObject();
            answer.put("ret", 0);
            answer.put("openid", DeviceIds.sha256Hex("openid:" + appId + ":" + device).toUpperCase());
            answer.put("access_token", token);
            answer.put("expires_in", EXPIRES_IN_SECONDS);
            accessToken = token;
            listener.onComplete(answer);
        } catch (JSONException e) {
            listener.onError(new UiError(-6, e.getMessage()));
        }
    }

    public void logout(Context ctx) {
        accessToken = null;
    }

    /**
     * login answers directly, so no result is ever waiting for an activity result: always false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
