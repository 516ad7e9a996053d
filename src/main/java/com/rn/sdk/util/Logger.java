/*
 * Thin wrappers over android.util.Log that write only when isDebugOn allows it; the one-argument
 * forms use the fixed tag "rn_sdk" and delegate to the two-argument forms, which check isDebugOn
 * again before writing.
 */
package com.rn.sdk.util;

import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

/**
 * 辅助类，方便处理打印信息
 */
public class Logger {

    private static String TAG = "rn_sdk";

    public static void d(String msg) {
        if(isDebugOn()){
            d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if(isDebugOn()){
            e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if(isDebugOn()){
            i(TAG, msg);
        }
    }

    /**
     * Builds "language-country" from the system locale, e.g. "ja-JP", and returns true only when
     * that string contains "ja"; every other locale, the Chinese and English branches included,
     * returns false.
     */
    public static boolean isDebugOn() {

        Locale locale = Resources.getSystem().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String localeName = language +"-"+ country;

        if (localeName.contains("ja")) {
            // 日语
            return true;
        } else if (localeName.contains("zh")) {
            // 中文
            return false;
        } else if (localeName.contains("en")) {
            // 英语
            return false;
        }

        return false;
    }

	/**
	 * 打印参数
	 */
	public static void d(String tag, String msg) {
        if(isDebugOn()){
            Log.d(tag, msg);
        }
	}

	public static void e(String tag, String msg) {
        if(isDebugOn()){
            Log.e(tag, msg);
        }
	}

	public static void i(String tag, String msg) {
        if(isDebugOn()){
            Log.i(tag, msg);
        }
	}

}
