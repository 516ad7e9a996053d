/*
 * Drives an analytics library entirely through reflection, so this code compiles and runs whether
 * or not those classes are on the classpath. isAvailable probes for the UriConfig class, and
 * callers use this class only when it is found. init must run first: it builds an InitConfig from
 * the app id and channel and hands it to AppLog.init. Each lifecycle, login, logout, register,
 * purchase and custom-event call then maps to one static method of AppLog or GameReportHelper,
 * looked up by name and exact parameter types. Login and logout share the user-unique-id setter:
 * login sets the id and logout passes null.
 */
package com.rn.sdk.ad.toutiao;

import android.app.Activity;
import android.content.Context;

import com.rn.sdk.ad.helper.RefHelper;
import com.rn.sdk.util.Logger;

import org.json.JSONObject;

public class TouTiaoNewInternalAPI {

    private static final String AppLog_ClassName = "com.bytedance.applog.AppLog";
    private static final String GameReportHelper_ClassName = "com.bytedance.applog.GameReportHelper";
    private static final String InitConfig_ClassName = "com.bytedance.applog.InitConfig";
    private static final String UriConfig_ClassName = "com.bytedance.applog.UriConfig";
    private static final String UriConstants_ClassName = "com.bytedance.applog.util.UriConstants";

    /**
     * Returns false when RefHelper.getClass yields null for the UriConfig class name. Only that
     * one class is probed; the other class names are not checked here.
     */
    public static boolean isAvailable() {
        if (RefHelper.getClass(UriConfig_ClassName) == null) {
            Logger.e("TouTiao New API is not Used !");
            return false;
        } else {
            return true;
        }
    }

    public static void init(Context mContext, String mAppName, String mChannel, int mAID) {
        // The numeric app id becomes its decimal text because the InitConfig constructor looked up
        // below takes (String, String). For example, 123456 becomes "123456".
        String appIdText = mAID + "";
        Logger.d("TouTiaoNewInternalAPI.init() called, appName=" + mAppName + ",channel=" + mChannel + ",appid=" + appIdText);

        Class[] param_classes_initConfig = new Class[]{String.class, String.class};
        Object[] param_initConfig = new Object[]{appIdText, mChannel};
        Object mConfig = RefHelper.getInstance(InitConfig_ClassName, param_classes_initConfig, param_initConfig);

        // The static UriConstants.DEFAULT field is read by reflection and converted to int to
        // match the setUriConfig(int) signature used next.
        Object defaultUriObject = RefHelper.getStaticFieldObject(UriConstants_ClassName, "DEFAULT", false);
        int defaultUriConfig = RefHelper.objectToInt(defaultUriObject);

        // These setters are applied to mConfig before AppLog.init receives it at the end of this
        // method.
        RefHelper.invokeInstanceMethod(InitConfig_ClassName, mConfig, "setUriConfig", new Class[]{int.class}, new Object[]{defaultUriConfig});
        RefHelper.invokeInstanceMethod(InitConfig_ClassName, mConfig, "setEnablePlay", new Class[]{boolean.class}, new Object[]{true});

        // setAutoStart
        RefHelper.invokeInstanceMethod(InitConfig_ClassName, mConfig, "setAutoStart", new Class[]{boolean.class}, new Object[]{true});

        // The parameter type array uses the InitConfig class resolved at runtime, since it cannot
        // be named statically. The lookup needs the exact (Context, InitConfig) signature.
        RefHelper.invokeStaticMethod(AppLog_ClassName, "init", new Class[]{Context.class, RefHelper.getClass(InitConfig_ClassName)}, new Object[]{mContext, mConfig});
    }

    public static void onPause(Activity mActivity) {
        Logger.d("TouTiaoNewInternalAPI.onPause() called");
        // The Activity is passed where the declared parameter type is Context. The method is
        // looked up by the declared Class array, and an Activity is a Context.
        RefHelper.invokeStaticMethod(AppLog_ClassName, "onPause", new Class[]{Context.class}, new Object[]{mActivity});
    }

    public static void onResume(Activity mActivity) {
        Logger.d("TouTiaoNewInternalAPI.onResume() called");
        RefHelper.invokeStaticMethod(AppLog_ClassName, "onResume", new Class[]{Context.class}, new Object[]{mActivity});
    }

    public static void logout() {
        Logger.d("TouTiaoNewInternalAPI.logout() called");
        // Logout only resets the user id to null. No separate logout event is sent.
        TouTiaoNewInternalAPI.setUserUniqueID(null);
    }

    public static void trackCustomEvent(String eventName, JSONObject eventParams) {
        Logger.d("TouTiaoNewInternalAPI.trackCustomEvent() called, eventName = " + eventName + ",eventParams = " + eventParams);
        RefHelper.invokeStaticMethod(AppLog_ClassName, "onEventV3", new Class[]{String.class, JSONObject.class}, new Object[]{eventName, eventParams});
    }

    public static void trackLogin(final String userId) {
        Logger.d("TouTiaoNewInternalAPI.trackLogin() called, userId=" + userId);
        setUserUniqueID(userId);
        // The user id is set first. A login event is then reported with the fixed method string
        // "r2" and a success flag of true.
        RefHelper.invokeStaticMethod(GameReportHelper_ClassName, "onEventLogin", new Class[]{String.class, boolean.class}, new Object[]{"r2", true});
    }

    public static void trackPurchase(String mContent_type, String mContent_name, String mContent_id, String mPayment_channel, int mCurrency_amount) {
        Logger.d("TouTiaoNewInternalAPI.trackPurchase(...) called, content_type = " + mContent_type + ",content_name = " + mContent_name + ",content_id = " + mContent_id + ",payment_channel = " + mPayment_channel + ",currency_amount = " + mCurrency_amount);
        Class[] param_classes = new Class[]{String.class, String.class, String.class, int.class, String.class, String.class, boolean.class, int.class};
        // Arguments line up with the eight types above: content type, name and id, a fixed
        // quantity of 1, payment channel, currency fixed to "CNY", success true, then the amount.
        // Changing the order or the types changes the signature that is looked up.
        Object[] param = new Object[]{mContent_type, mContent_name, mContent_id, 1, mPayment_channel, "CNY", true, mCurrency_amount};
        RefHelper.invokeStaticMethod(GameReportHelper_ClassName, "onEventPurchase", param_classes, param);
    }

    public static void trackRegister(String method) {
        Logger.d("TouTiaoNewInternalAPI.trackRegister() called, method=" + method);
        // Registration is always reported with success true. The method string is passed through
        // unchanged, even when it is empty.
        RefHelper.invokeStaticMethod(GameReportHelper_ClassName, "onEventRegister", new Class[]{String.class, boolean.class}, new Object[]{method, true});
    }

    /**
     * Login sets the user id; logout clears it with null.
     */
    private static void setUserUniqueID(String userId) {
        Logger.d("TouTiaoNewInternalAPI.setUserUniqueID() called, userid=" + userId);
        RefHelper.invokeStaticMethod(AppLog_ClassName, "setUserUniqueID", new Class[]{String.class}, new Object[]{userId});
    }
}
