/*
 * Reads SDK settings from the app's manifest meta-data and returns them as strings, with fallbacks
 * when a key is missing. getMetaData loads the bundle, getMetaString and getMetaInt turn a value
 * into text, and the per-setting getters add defaults. The ad id and package id are read from
 * local storage first and fall back to the manifest only when nothing is stored; the manifest
 * value is then saved, so later calls return the stored copy. Only the ad id is refreshed, once
 * the current user's timestamp is old enough.
 */
package app.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.rn.sdk.entity.User;
import com.rn.sdk.util.Logger;

public class MetaDataUtil {
    public static String GAME_ID_KEY = "RN_GAME_ID";
    public static String PLATFORM_KEY = "RN_PLATFORM";
    public static String AD_ID_KEY = "RN_AD_ID";
    public static String CONTAINS_LOG_KEY = "RN_CONTAINS_LOG";
    public static String QQ_APP_ID_KEY = "RN_QQ_APP_ID";
    public static String WX_APP_ID_KEY = "RN_WX_APP_ID";
    public static String TRACK_IAB_STATE_KEY = "RN_TRACK_IAB_STATE";
    public static String CHANNEL_ID_KEY = "R2_CHANNEL_ID";
    public static String PACKAGE_ID_KEY = "RN_PACKAGE_ID";

    public MetaDataUtil() {
    }

    /**
     * Returns null when the package lookup fails or when the manifest declares no meta-data.
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A numeric meta-data value is stored in the bundle as an int, so getString finds nothing for
     * it and the int path is tried: android:value="1024" comes back as "1024". Zero, negative or
     * missing values give "".
     */
    public static String getMetaString(Context context, String key) {
        String value = "";
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            String stringValue = metaData.getString(key);
            if (TextUtils.isEmpty(stringValue)) {
                int intValue = metaData.getInt(key);
                if (intValue > 0) {
                    value = "" + intValue;
                }
            } else {
                value = stringValue;
            }
        }

        return value;
    }

    /**
     * Only int values count. A key declared with text makes getInt return its default of 0, which
     * gives "".
     */
    public static String getMetaInt(Context context, String key) {
        String value = "";
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            int intValue = metaData.getInt(key);
            if (intValue > 0) {
                value = "" + intValue;
            }
        }

        return value;
    }

    /**
     * Returns "" when the game id is missing or is not a positive number.
     */
    public static String getGameId(Context context) {
        return getMetaInt(context, GAME_ID_KEY);
    }

    public static String getPlatform(Context context) {
        String value = getMetaString(context, PLATFORM_KEY);
        return TextUtils.isEmpty(value) ? "acmeplay" : value;
    }

    /**
     * Whether the stored ad id is stale is judged by the timestamp of the current login user, not
     * by when the id was saved.
     */
    public static String getAdId(Context context) {
		String adid = AdIdUtil.getAdId(context);
        boolean expired = false;
        long currentMillis = System.currentTimeMillis();
        Logger.i("=> checking whether or not the local adid is valid");
        if (!TextUtils.isEmpty(adid)) {
            try {
                // A null user or an unparsable timestamp throws inside this try, is printed, and
                // leaves expired false, so the stored id is kept.
                User currentUser = CurrentLoginUserUtil.getCurrentUser(context);
                long createTime = 0L;
                if (currentUser.getTimestamp() != null) {
                    String timeStr = currentUser.getTimestamp();
                    if (!TextUtils.isEmpty(timeStr)) {
                        createTime = Long.parseLong(timeStr);
                    }
                }

                // the stored ad id is refreshed from the manifest once it is older than 30 days
                long gap = currentMillis - createTime;
                // A missing timestamp leaves createTime at 0, which fails the first test, so an id
                // is never marked expired for a user without a timestamp.
                if (createTime > 12345L && gap > 2592000000L) {
                    expired = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no stored id, the manifest value is used and saved. A missing value, or one
        // containing "AD_ID", gives "0" and saves nothing, so the manifest is checked again on the
        // next call.
        if (TextUtils.isEmpty(adid)) {
            adid = getMetaString(context, AD_ID_KEY);
            if (!TextUtils.isEmpty(adid) && !adid.contains("AD_ID")) {
				AdIdUtil.saveAdId(context, adid);
            } else {
                adid = "0";
            }
        } else if (expired) {
            // An expired id is replaced only when the manifest holds a usable value; otherwise the
            // old stored id is returned.
            String adidFromManifest = getMetaString(context, AD_ID_KEY);
            if (!TextUtils.isEmpty(adidFromManifest) && !adidFromManifest.contains("AD_ID")) {
				AdIdUtil.saveAdId(context, adidFromManifest);
                adid = adidFromManifest;
            }
        }

        return adid;
    }

    /**
     * Falls back to "0" when the key is unset, so callers always get a digit string.
     */
    public static String getContainsLog(Context context) {
        String value = getMetaInt(context, CONTAINS_LOG_KEY);
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    public static String getQqAppId(Context context) {
        return getMetaString(context, QQ_APP_ID_KEY);
    }

    public static String getWxAppId(Context context) {
        return getMetaString(context, WX_APP_ID_KEY);
    }

    public static String getTrackIabState(Context context) {
        String value = getMetaInt(context, TRACK_IAB_STATE_KEY);
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    /**
     * The channel id is read as a string or an int and falls back to the same fixed default as
     * getPlatform.
     */
    public static String getChannelId(Context context) {
        String value = getMetaString(context, CHANNEL_ID_KEY);
        return TextUtils.isEmpty(value) ? "acmeplay" : value;
    }

    /**
     * Unlike the ad id, a stored package id never expires. A missing or unusable manifest value
     * gives "0" and is not stored.
     */
    public static String getPackageId(Context context) {

        String packageId = PackageIdStore.getPackageId(context);
        if (TextUtils.isEmpty(packageId)) {
            packageId = getMetaString(context, PACKAGE_ID_KEY);
            if (!TextUtils.isEmpty(packageId) && !packageId.contains("PACKAGE_ID")) {
                PackageIdStore.savePackageId(context, packageId);
            } else {
                packageId = "0";
            }
        }

        return packageId;
    }
}
