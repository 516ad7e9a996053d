/*
 * Static facade that forwards SDK events (init, register, login, level-up, role creation, custom
 * events, purchases, lifecycle, logout, exit) to one AdTrackInterface implementation, created
 * lazily and shared by all calls. getTrackApi picks that implementation once, from the type string
 * returned by MetaDataUtil.getContainsLog. A value of "1" gives a TtApi. A value of "2" gives the
 * class named in the rnsdk_ad_tracking_config asset, built by reflection. Every forwarding method
 * logs, fetches the shared instance and does nothing when it is null. The QueryOrder purchase
 * entry first turns the order into a JSONObject.
 */
package com.rn.sdk.ad;

import app.sdk.util.AssetUtil;
import app.sdk.util.MetaDataUtil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.RNCallback;
import com.rn.sdk.ad.helper.RefHelper;
import com.rn.sdk.ad.toutiao.TtApi;
import com.rn.sdk.entity.QueryOrder;
import com.rn.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAPI {



    /**
     * Both constants are compared case-insensitively in getTrackApi. Any other value, including
     * null, leaves no implementation.
     */
    private final static String TOUTIAO_AD_TRACK_TYPE = "1";
    private final static String OTHER_AD_TRACK_TYPE = "2";

    //ad_track_type：1:有头条  2:其他
    private static AdTrackInterface AD_TRACK_API_INSTANCE = null;
    /**
     * Double-checked locking means the context of the first caller decides the implementation. If
     * the type matches neither constant, or reflection returns null, the field stays null, so the
     * lookup and its log line run again on every later call.
     */
    private static AdTrackInterface getTrackApi(Context context) {
        if (AD_TRACK_API_INSTANCE == null) {
            synchronized (AdAPI.class) {
                if (AD_TRACK_API_INSTANCE == null) {
                    String ad_track_type = MetaDataUtil.getContainsLog(context);
                    Logger.d("AdAPI(track_api_type) => " + ad_track_type);
                    if (TOUTIAO_AD_TRACK_TYPE.equalsIgnoreCase(ad_track_type)) {
                        AD_TRACK_API_INSTANCE = new TtApi();
                    } else if (OTHER_AD_TRACK_TYPE.equalsIgnoreCase(ad_track_type)) {
                        AD_TRACK_API_INSTANCE = createTrackApiFromConfig(context);
                    }
                }
            }
        }
        return AD_TRACK_API_INSTANCE;
    }

    /**
     * 使用反射机制创建配置中 api_class 指定的实现类。
     */
    private static  AdTrackInterface createTrackApiFromConfig(Context context) {
        JSONObject trackConfigJsonObject = null;
        String apiClassFullName = "";
        // The whole asset text is parsed for api_class and also passed unchanged as the single
        // String constructor argument. So the named class needs a public constructor taking
        // String. For example, an asset {"api_class":"a.b.Impl",...} leads to new
        // a.b.Impl(assetText) through RefHelper.getInstance.
        String rnsdk_ad_tracking_config = AssetUtil.readAssetFile(context, "rnsdk_ad_tracking_config");
        Logger.d("rnsdk_ad_tracking_config => " + rnsdk_ad_tracking_config);
        if (!TextUtils.isEmpty(rnsdk_ad_tracking_config)) {
            // Malformed JSON is caught and only printed, which leaves apiClassFullName empty, so
            // the method returns null.
            try {
                trackConfigJsonObject = new JSONObject(rnsdk_ad_tracking_config);
                apiClassFullName = trackConfigJsonObject.optString("api_class", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d("AdAPI(apiClassFullName) => " + apiClassFullName);
        if (!TextUtils.isEmpty(apiClassFullName)) {
            Object instance = RefHelper.getInstance(apiClassFullName,
                    new Class[]{
                            String.class
                    }, new Object[]{
                            rnsdk_ad_tracking_config
                    }
            );
            // RefHelper.getInstance returns null on any reflective failure. A non-null object must
            // implement AdTrackInterface, otherwise this cast throws ClassCastException.
            if (instance != null) {
                return (AdTrackInterface) instance;
            }
            return null;
        } else {
            return null;
        }
    }


    /**
     * Whichever AdAPI method runs first fixes the implementation; init only hands params to it.
     */
    public static void init(Context context, JSONObject params) {
        Logger.d("AdAPI.init(...) called, params : " + params);
        AdTrackInterface api = getTrackApi(context);
        if (api != null) {
            api.init(context, params);
        }
    }
    public static void trackRegister(Context context, JSONObject params) {
        Logger.d("AdAPI.trackRegister(...) called, params : " + params);
        AdTrackInterface api = getTrackApi(context);
        if (api != null) {
            api.trackRegister(context, params);
        }
    }

    public static void trackLogin(Context context, JSONObject params) {
        Logger.d("AdAPI.trackLogin(...) called, params : " + params);
        AdTrackInterface api = getTrackApi(context);
        if (api != null) {
            api.trackLogin(context, params);
        }
    }

    public static void trackLevelUp(Context context, JSONObject params) {
        Logger.d("AdAPI.trackLevelUp(...) called, params : " + params);
        AdTrackInterface api = getTrackApi(context);
        if (api != null) {
            api.trackLevelUp(context, params);
        }
    }

    public static void trackRoleCreated(Context context, JSONObject params) {
        Logger.d("AdAPI.trackRoleCreated(...) called, params : " + params);
        AdTrackInterface api = getTrackApi(context);
        if (api != null) {
            api.trackRoleCreated(context, params);
        }
    }

    public static void trackCustomEvent(Context context, JSONObject params) {
        Logger.d("AdAPI.trackCustomEvent(...) called, params : " + params);
        AdTrackInterface api = getTrackApi(context);
        if (api != null) {
            api.trackCustomEvent(context, params);
        }
    }

    /**
     * Builds the purchase payload from the order: cno becomes order_id, and the content type,
     * name, id, channel and amount go under the keys the implementation reads. A JSONException
     * drops the event after printing the stack trace.
     */
    public static void trackPurchase(Context context, QueryOrder order) {
        try {
            JSONObject params = new JSONObject();
            params.put("order_id", order.getCno());
            params.put("content_type", order.getContentType());
            params.put("content_name", order.getContentName());
            params.put("content_id", order.getContentId());
            params.put("payment_channel", order.getChannel());
            params.put("currency_amount", order.getCurrencyAmount());
            trackPurchase(context, params);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Private, so purchases enter only through the QueryOrder overload.
     */
    private static void trackPurchase(Context context, JSONObject params) {
        Logger.d("AdAPI.trackPurchase(...) called, params : " + params);
        AdTrackInterface api = getTrackApi(context);
        if (api != null) {
            api.trackPurchase(context, params);
        }
    }



    public static void onResume(Activity activity) {
        Logger.d("AdAPI.onResume(...) called");
        // The lookup uses the activity's base context, while the activity itself goes to the
        // implementation.
        AdTrackInterface api = getTrackApi(activity.getBaseContext());
        if (api != null) {
            api.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        Logger.d("AdAPI.onPause(...) called");
        AdTrackInterface api = getTrackApi(activity.getBaseContext());
        if (api != null) {
            api.onPause(activity);
        }

    }
    public static void logout(Context context) {
        Logger.d("AdAPI.logout(...) called");
        AdTrackInterface api = getTrackApi(context);
        if (api != null) {
            api.logout(context);
        }
    }

    /**
     * When no implementation exists, the callback is not invoked here.
     */
    public static void exit(Activity activity, RNCallback callback) {
        Logger.d("AdAPI.exit(...) called");
        AdTrackInterface api = getTrackApi(activity.getBaseContext());
        if (api != null) {
            api.exit(activity, callback);
        }
    }



}
