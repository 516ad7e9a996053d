/*
 * Stores and reads an int under the shared-preferences key "tthiddenmoney";
 * TouTiaoAPI.trackPurchase treats Integer.MIN_VALUE from it as no override.
 */
package com.rn.sdk.ad.helper;

import app.sdk.util.SharedPrefsUtil;

import android.content.Context;

public class ConfigHelper {

    public static void setTtHiddenMoney(Context context, int ttHiddenMoney) {
        SharedPrefsUtil.putInt(context, "tthiddenmoney", ttHiddenMoney);
    }
    public static int getTtHiddenMoney(Context context) {
        return SharedPrefsUtil.getInt(context, "tthiddenmoney");
    }

}
