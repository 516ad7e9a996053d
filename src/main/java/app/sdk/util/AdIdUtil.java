/*
 * Caches an advertising identifier in an app-private file named by the MD5 hex of a fixed key,
 * written and read through FileCache. getAdId only wraps the read with logging and returns
 * whatever was stored, which may be empty.
 */
package app.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.util.Logger;

public class AdIdUtil {
    public static void saveAdId(Context context, String adId) {
        Logger.d("AdIdUtil saveAdId() called, adId = " + adId);
        if(writeAdId(context, adId)) {
            Logger.d("ad id saved in app file");
        }
    }

    public static String readAdId(Context context) {
        String fileName = getFileName();
        return FileCache.readFile(context, fileName);
    }

    public static boolean writeAdId(Context context, String adId) {
        String fileName = getFileName();
        // FileCache.writeFile refuses a null or empty id, so such a value is never stored and
        // false comes back.
        return FileCache.writeFile(context, fileName, adId);
    }


    public static String getAdId(Context context) {
        Logger.d("AdIdUtil.getAdId(...) called");
        String adId = readAdId(context);
        if (!TextUtils.isEmpty(adId)) {
            Logger.d("get ad id from app file");
        } else {
            Logger.e("not get ad id from app file");
        }
        return adId;
    }

    public static String getFileName() {
        return DigestUtil.md5HexOfString("rn_ad_id");
    }

}
