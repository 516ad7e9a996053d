/*
 * Implements the ad-tracking interface for one tracker by turning JSON parameter bags into calls
 * on TouTiaoNewInternalAPI when its classes are present, and on TouTiaoInternalAPI otherwise; the
 * choice is made again on every call. Each track method declares the logical keys it needs, mapped
 * to default JSON key names, and asks KeysChecker which key names to read. A null result means the
 * event is skipped without any error. init tries the passed parameters first and falls back to a
 * bundled asset config. Purchase tracking can be blocked by a meta-data policy, and its amount can
 * be replaced by a configured value.
 */
package com.rn.sdk.ad.toutiao;

import app.events.DeviceActivator;
import app.sdk.util.AssetUtil;
import app.sdk.util.MetaDataUtil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.RNCallback;
import com.rn.sdk.ad.AdTrackInterface;
import com.rn.sdk.ad.helper.ConfigHelper;
import com.rn.sdk.ad.helper.KeysChecker;
import com.rn.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TtApi implements AdTrackInterface {
    private String configData;

    public TtApi() {
    }

    public TtApi(String config) {
        configData = config;
        Logger.i("TtApi.configData = " + configData);
    }

    @Override
    public void trackRegister(Context mContext, JSONObject mParams) {
        // Maps the logical key to a default JSON key name. As used here, KeysChecker.check returns
        // the key names to read from mParams, and a null return means nothing is tracked.
        Map<String, String> params_type = new HashMap<String, String>();
        params_type.put("register_method", "toutiao_register_method");

        Map<String, String> req_params = KeysChecker.check(mParams, params_type);

        String mRegister_method = "";
        boolean needTrack = false;

        if (req_params != null) {
            // optString yields an empty string when the key is absent, so an empty method can
            // still be reported.
            mRegister_method = mParams.optString(req_params.get("register_method"));
            needTrack = true;
        }

        if (needTrack) {
            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.trackRegister(mRegister_method);
            } else {
                TouTiaoInternalAPI.trackRegister(mRegister_method);
            }
        }
    }

    /**
     * No role-created event is sent to either API.
     */
    @Override
    public void trackRoleCreated(Context mContext, JSONObject mParams) {
    }

    @Override
    public void trackPurchase(Context mContext, JSONObject mParams) {

        // Policy gate: when the meta-data track state is "0" and the current time in seconds is
        // greater than the saved midnight timestamp, the purchase is dropped. For example, with
        // state "0", ts 1000 and refTS 900 the method returns early; with refTS 1000 it proceeds.
        // Any other state always proceeds.
        String trackIabState = MetaDataUtil.getTrackIabState(mContext);
        long ts = System.currentTimeMillis() / 1000;
        long refTS = DeviceActivator.getSavedMidnightTimestamp(mContext);

        if ("0".equalsIgnoreCase(trackIabState) && ts > refTS) {
            Logger.e("TouTiaoAPI.trackPurchase(...) is prevented by the policy");
            return;
        }

        Logger.e("--- TouTiaoAPI.trackPurchase(...) is called successfully ---");

        Map<String, String> params_type = new HashMap<String, String>();

        params_type.put("content_type", "toutiao_content_type");
        params_type.put("content_name", "toutiao_content_name");
        params_type.put("content_id", "toutiao_content_id");
        params_type.put("payment_channel", "toutiao_payment_channel");
        params_type.put("currency_amount", "toutiao_currency_amount");

        Map<String, String> req_params = KeysChecker.check(mParams, params_type);

        String mContent_type = "";
        String mContent_name = "";
        String mContent_id = "";
        String mPayment_channel = "";
        int mCurrency_amount = 0;
        boolean needTrack = false;

        if (req_params != null) {
            mContent_type = mParams.optString(req_params.get("content_type"));
            mContent_name = mParams.optString(req_params.get("content_name"));
            mContent_id = mParams.optString(req_params.get("content_id"));
            mPayment_channel = mParams.optString(req_params.get("payment_channel"));
            // optInt returns 0 for a missing or non-numeric amount, so a purchase of 0 can be
            // reported.
            mCurrency_amount = mParams.optInt(req_params.get("currency_amount"));
            needTrack = true;
        }

        if (needTrack) {

            // 隐藏金额特殊处理
            if (ConfigHelper.getTtHiddenMoney(mContext) != Integer.MIN_VALUE) {
                mCurrency_amount = ConfigHelper.getTtHiddenMoney(mContext);
                Logger.d("TRACKING MONEY IS CHANGED TO => " + mCurrency_amount);
            }

            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.trackPurchase(mContent_type, mContent_name, mContent_id, mPayment_channel, mCurrency_amount);
            } else {
                TouTiaoInternalAPI.trackPurchase(mContent_type, mContent_name, mContent_id, mPayment_channel, mCurrency_amount);
            }
        }
    }

    @Override
    public void trackLogin(Context mContext, JSONObject mParams) {
        Map<String, String> params_type = new HashMap<String, String>();
        params_type.put("user_id", "toutiao_user_id");

        Map<String, String> req_params = KeysChecker.check(mParams, params_type);

        String mUserId = "";
        boolean needTrack = false;

        if (req_params != null) {
            // An absent user id becomes an empty string and is still passed on to login tracking.
            mUserId = mParams.optString(req_params.get("user_id"));
            needTrack = true;
        }

        if (needTrack) {
            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.trackLogin(mUserId);
            } else {
                TouTiaoInternalAPI.trackLogin(mUserId);
            }
        }
    }

    @Override
    public void trackLevelUp(Context mContext, JSONObject mParams) {

        Logger.i("TtApi.trackLevelUp(...) is called, params = " + mParams);

    }

    @Override
    public void trackCustomEvent(Context mContext, JSONObject mParams) {
        Map<String, String> params_type = new HashMap<String, String>();

        params_type.put("event_name", "toutiao_event_name");
        params_type.put("event_params", "toutiao_event_params");

        Map<String, String> req_params = KeysChecker.check(mParams, params_type);

        String mEventName = "";
        JSONObject mEventParams = null;
        boolean needTrack = false;

        if (req_params != null) {
            mEventName = mParams.optString(req_params.get("event_name"));
            // optJSONObject gives null when the value is missing or is not an object, so a custom
            // event can be sent with null params.
            mEventParams = mParams.optJSONObject(req_params.get("event_params"));
            needTrack = true;
        }

        if (needTrack) {
            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.trackCustomEvent(mEventName, mEventParams);
            } else {
                TouTiaoInternalAPI.trackCustomEvent(mEventName, mEventParams);
            }
        }
    }

    @Override
    public void init(final Context mContext, final JSONObject mParams) {
        String mAppName = "";
        String mChannel = "";
        int mAID = 0;

        Map<String, String> params_type = new HashMap<String, String>();
        params_type.put("app_name", "toutiao_app_name");
        // Unlike app_name, toutiao_app_id is mapped to an empty default key name.
        params_type.put("toutiao_app_id", "");

        Map<String, String> req_params = KeysChecker.check(mParams, params_type);

        if (req_params != null) {

            // 若能够从传入参数中获取到参数，就执行初始化并直接返回
            mAppName = mParams.optString(req_params.get("app_name"));
            // On this path the channel comes from the app meta-data, not mParams; the stored-config
            // path below reads it from the config instead.
            mChannel = MetaDataUtil.getPlatform(mContext);
            // On this path the id, name and channel are not checked before init; a missing id is
            // passed as 0.
            mAID = mParams.optInt(req_params.get("toutiao_app_id"));

            if (TouTiaoNewInternalAPI.isAvailable()) {
                TouTiaoNewInternalAPI.init(mContext, mAppName, mChannel, mAID);
            } else {
                TouTiaoInternalAPI.init(mContext, mAppName, mChannel, mAID);
            }
            // Returning here leaves the shared init call at the end of the method for the asset
            // path only.
            return;
        } else {
            // 若传入参数无效
            // 尝试从预定义的位置获取配置信息
            String configData = AssetUtil.readAssetFile(mContext, "rnsdk_ad_tracking_config");

            // 如果配置信息不存在，则不执行初始化，直接返回
            if (TextUtils.isEmpty(configData)) {
                return;
            }

            // 解析配置信息并从中取值，若解析失败则不执行初始化，直接返回
            try {
                // The expected JSON keys are app_id, app_name and app_channel. A parse error is
                // only printed, which leaves the defaults 0 and empty, so the checks below stop
                // init.
                JSONObject configJson = new JSONObject(configData);
                mAID = configJson.optInt("app_id", 0);
                mAppName = configJson.optString("app_name", "");
                mChannel = configJson.optString("app_channel", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 校验预取的参数，若有无效者则不执行初始化，直接返回
            if (mAID <= 0) {
                return;
            }

            if (TextUtils.isEmpty(mAppName)) {
                return;
            }

            if (TextUtils.isEmpty(mChannel)) {
                return;
            }
        }

        // Reached only from the asset path, with a positive id and a non-empty name and channel.
        if (TouTiaoNewInternalAPI.isAvailable()) {
            TouTiaoNewInternalAPI.init(mContext, mAppName, mChannel, mAID);
        } else {
            TouTiaoInternalAPI.init(mContext, mAppName, mChannel, mAID);
        }
    }

    @Override
    public void exit(final Activity mActivity, final RNCallback mCallback) {
        // Exit does no tracker work. It reports code 0 and "success" at once when a callback is
        // given, and does nothing when the callback is null.
        if (mCallback != null) {
            mCallback.onCompleted(0, "success", null);
        }
    }

    @Override
    public void logout(final Context mContext) {
        // On the reflective path, logout clears the user id by passing null.
        if (TouTiaoNewInternalAPI.isAvailable()) {
            TouTiaoNewInternalAPI.logout();
        } else {
            TouTiaoInternalAPI.logout();
        }
    }

    @Override
    public void onPause(final Activity mActivity) {
        if (TouTiaoNewInternalAPI.isAvailable()) {
            TouTiaoNewInternalAPI.onPause(mActivity);
        } else {
            TouTiaoInternalAPI.onPause(mActivity);
        }
    }

    @Override
    public void onResume(final Activity mActivity) {
        if (TouTiaoNewInternalAPI.isAvailable()) {
            TouTiaoNewInternalAPI.onResume(mActivity);
        } else {
            TouTiaoInternalAPI.onResume(mActivity);
        }
    }
}
