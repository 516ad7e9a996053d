/*
 * Wraps one private SharedPreferences file, rn_sdk_sp, with typed get and put helpers and named
 * accessors for stored ids, the OAID and the first-launch flag. Every write uses commit(), so it
 * is written to disk synchronously on the calling thread, and its boolean result is ignored. Each
 * missing key comes back as a fixed default for its type, as set in each getter.
 */
package app.sdk.util;

import android.content.Context;

import com.rn.sdk.util.Logger;

public class SharedPrefsUtil {

    /**
     * Value getString returns for a missing key. Callers cannot tell it apart from a stored empty
     * string.
     */
    public static final String DEFAULT_STRING = "";

    private static final String FILE_NAME = "rn_sdk_sp";

    /**
     * Holds false once saveFirstEnterApp(false) is called. Until then, isFirstEnterApp reports
     * true.
     */
    public static final String RN_FIRST_ENTER_APP = "RN_IS_FIRST_ENTER_APP";

    public static final String RN_DEVICEOAIDDATA = "deviceoaiddata";

    public static final String RN_UC_UID = "uc_uid";

    public static final String UC_ROLEID = "uc_roleid";

    public static final String UC_SERVERID = "uc_serverid";

    public static final String RN_PAY_WX_APPID = "rnpaywxappid";

    /**
     * Synchronous commit() blocks until the file is written, so a value is persisted before this
     * returns.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * Defaults for a missing key differ: getBoolean and isFirstEnterApp return true, while
     * getFlag returns false.
     */
    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Every named getter below goes through here, so a missing id, OAID or app id is returned as
     * "".
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, DEFAULT_STRING);
    }

    public static boolean isFirstEnterApp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(RN_FIRST_ENTER_APP, true);
    }

    public static void saveFirstEnterApp(Context context, boolean value) {
        putBoolean(context, RN_FIRST_ENTER_APP, value);
    }

    /**
     * The OAID is written to the debug log in full before it is stored.
     */
    public static void saveDeviceOaid(Context context, String value) {
        Logger.i("SharedPreferenceUtil.saveDeviceOaid => " + value);
        putString(context, RN_DEVICEOAIDDATA, value);
    }

    public static String getDeviceOaid(Context context) {
        return getString(context, RN_DEVICEOAIDDATA);
    }

    public static void saveUid(Context context, String value) {
        putString(context, RN_UC_UID, value);
    }

    public static String getUid(Context context) {
        return getString(context, RN_UC_UID);
    }

    public static void saveRoleId(Context context, String value) {
        putString(context, UC_ROLEID, value);
    }

    public static String getRoleId(Context context) {
        return getString(context, UC_ROLEID);
    }

    public static void saveServerId(Context context, String value) {
        putString(context, UC_SERVERID, value);
    }

    public static String getServerId(Context context) {
        return getString(context, UC_SERVERID);
    }

    public static void saveWxAppId(Context context, String value) {
        putString(context, RN_PAY_WX_APPID, value);
    }

    public static String getWxAppId(Context context) {
        return getString(context, RN_PAY_WX_APPID);
    }

    /**
     * The key and value are logged each time.
     */
    public static void putLong(Context context, String key, long value) {
        Logger.d("SharedPreferenceUtil.putLong(...) called, [ key = " + key + ", value = " + value + " ]");
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    /**
     * Long.MIN_VALUE marks a missing key, so a real stored Long.MIN_VALUE looks the same as
     * absence.
     */
    public static long getLong(Context context, String key) {
        long value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, Long.MIN_VALUE);
        Logger.d("SharedPreferenceUtil.getLong(...) called, [ key = " + key + ", value = " + value + " ]");
        return value;
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * Integer.MIN_VALUE marks a missing key, in the same way as getLong.
     */
    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, Integer.MIN_VALUE);
    }

    /**
     * Same key space as getBoolean, but a missing key reads as false here instead of true.
     */
    public static boolean getFlag(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

}
