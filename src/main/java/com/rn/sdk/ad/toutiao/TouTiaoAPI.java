/*
 * Converts the JSONObject params that AdAPI passes into typed calls on two wrappers. Each method
 * that takes params first gives KeysChecker.check a map from each logical name to a default params
 * key. It skips the event when check returns null, and otherwise reads values through the returned
 * map with defaults. It then dispatches to TouTiaoNewInternalAPI when its isAvailable is true,
 * else to TouTiaoInternalAPI. trackPurchase also applies a metadata flag and saved-timestamp gate,
 * and may replace the amount with the value stored by ConfigHelper.
 */
package com.rn.sdk.ad.toutiao;

import app.events.DeviceActivator;
import app.sdk.util.MetaDataUtil;

import android.app.Activity;
import android.content.Context;

import com.rn.sdk.ad.helper.ConfigHelper;
import com.rn.sdk.ad.helper.KeysChecker;
import com.rn.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TouTiaoAPI {

    /**
     * The channel comes from MetaDataUtil.getPlatform rather than params, and the app id is read
     * as an int defaulting to 0.
     */
    public static void init(Context context, JSONObject params) {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("app_name", "toutiao_app_name");
        keys.put("toutiao_app_id", "");

        keys = KeysChecker.check(params, keys);

        if (keys != null) {
            String toutiao_appname = params.optString(keys.get("app_name"), "");
            String toutiao_channel = MetaDataUtil.getPlatform(context);
            int toutiao_appid = params.optInt(keys.get("toutiao_app_id"), 0);
            //新接口不可用时使用旧接口
            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.init(context, toutiao_appname, toutiao_channel, toutiao_appid);
            } else {
                TouTiaoInternalAPI.init(context, toutiao_appname, toutiao_channel, toutiao_appid);
            }
        }
    }

    public static void trackRegister(Context context, JSONObject params) {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("register_method", "toutiao_register_method");

        keys = KeysChecker.check(params, keys);

        if (keys != null) {
            String toutiao_registermethod = params.optString(keys.get("register_method"), "");
            //新接口不可用时使用旧接口
            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.trackRegister(toutiao_registermethod);
            } else {
                TouTiaoInternalAPI.trackRegister(toutiao_registermethod);
            }
        }
    }

    /**
     * Only the user id is forwarded. The older wrapper also sets it as the unique user id and
     * records an SDK_LOGIN custom event.
     */
    public static void trackLogin(Context context, JSONObject params) {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("user_id", "toutiao_user_id");

        keys = KeysChecker.check(params, keys);

        if (keys != null) {
            String toutiao_userid = params.optString(keys.get("user_id"), "");
            //新接口不可用时使用旧接口
            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.trackLogin(toutiao_userid);
            } else {
                TouTiaoInternalAPI.trackLogin(toutiao_userid);
            }
        }
    }

    public static void trackCustomEvent(Context context, JSONObject params) {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("event_name", "toutiao_event_name");
        keys.put("event_params", "toutiao_event_params");

        keys = KeysChecker.check(params, keys);

        if (keys != null) {
            String event_name = params.optString(keys.get("event_name"), "");
            // optJSONObject gives null when the key is absent or not an object, and that null is
            // passed on as the event parameters.
            JSONObject event_params = params.optJSONObject(keys.get("event_params"));

            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.trackCustomEvent(event_name, event_params);
            } else {
                TouTiaoInternalAPI.trackCustomEvent(event_name, event_params);
            }
        }
    }

    public static void trackPurchase(Context context, JSONObject params) {
        // A purchase is dropped only when the flag equals "0" (ignoring case) and the current time
        // in seconds is past the saved timestamp, which assumes that value is also in seconds. For
        // example, flag "0" with now 1000 and saved 900 is dropped; saved 1200 is tracked; any
        // other flag is always tracked.
        String flag = MetaDataUtil.getTrackIabState(context);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        long midnightTimestamp = DeviceActivator.getSavedMidnightTimestamp(context);
        if ("0".equalsIgnoreCase(flag)
                && currentTimestamp > midnightTimestamp) {
            Logger.e("TouTiaoAPI.trackPurchase(...) is prevented by the policy");
            return;
        } else {
            Logger.e("--- TouTiaoAPI.trackPurchase(...) is called successfully ---");
        }

        Map<String, String> keys = new HashMap<String, String>();
        keys.put("content_type", "toutiao_content_type");
        keys.put("content_name", "toutiao_content_name");
        keys.put("content_id", "toutiao_content_id");
        keys.put("payment_channel", "toutiao_payment_channel");
        keys.put("currency_amount", "toutiao_currency_amount");

        keys = KeysChecker.check(params, keys);

        if (keys != null) {
            String content_type = params.optString(keys.get("content_type"), "");
            String content_name = params.optString(keys.get("content_name"), "");
            String content_id = params.optString(keys.get("content_id"), "");
            String payment_channel = params.optString(keys.get("payment_channel"), "");
            // optInt truncates a fractional amount (6.5 becomes 6) and gives 0 when the key is
            // missing.
            int currency_amount = params.optInt(keys.get("currency_amount"), 0);
            // Any stored value other than Integer.MIN_VALUE replaces the amount from params. For
            // example, a params amount of 30 with a stored 6 reports 6. The stored value is read a
            // second time for the assignment.
            int hiddenMoney = ConfigHelper.getTtHiddenMoney(context);
            if (hiddenMoney != Integer.MIN_VALUE) {
                currency_amount = ConfigHelper.getTtHiddenMoney(context);
                Logger.d("TRACKING MONEY IS CHANGED TO => " + currency_amount);
            }

            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.trackPurchase(content_type, content_name, content_id, payment_channel, currency_amount);
            } else {
                TouTiaoInternalAPI.trackPurchase(content_type, content_name, content_id, payment_channel, currency_amount);
            }
        }
    }

    /**
     * Lifecycle calls take no params and pass the activity straight to the chosen wrapper.
     */
    public static void onResume(Activity activity) {
        //新接口不可用时使用旧接口
        if (TouTiaoNewInternalAPI.isAvailable()) {
            TouTiaoNewInternalAPI.onResume(activity);
        } else {
            TouTiaoInternalAPI.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        //新接口不可用时使用旧接口
        if (TouTiaoNewInternalAPI.isAvailable()) {
            TouTiaoNewInternalAPI.onPause(activity);
        } else {
            TouTiaoInternalAPI.onPause(activity);
        }
    }

    /**
     * The context is not used; both wrappers' logout take no arguments.
     */
    public static void logout(Context context) {
        //新接口不可用时使用旧接口
        if (TouTiaoNewInternalAPI.isAvailable()) {
            TouTiaoNewInternalAPI.logout();
        } else {
            TouTiaoInternalAPI.logout();
        }
    }
}
