/*
 * Persists and checks an activation marker: saveFlag writes a fixed text value through FileCache
 * to an app-private file named by the MD5 hex of a fixed key, and isActivated reads that file back
 * and compares its text with the same constant.
 */
package app.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.util.Logger;

public class ActivateFlagUtil {
    public static String getFlag(final Context context) {
        Logger.d("ActivateFlagUtil getFlag() called");
        String flag = readFlag(context);
        if (!TextUtils.isEmpty(flag)) {
            Logger.d("get flag from app file => ");
        } else {
            Logger.e("not get flag from app file");
        }
        return flag;
    }

    public static boolean isActivated(Context context) {
        String flag = getFlag(context);
        // Calling equals on the constant makes a missing, empty or null read give false, not an
        // exception.
        return "RN_ACTIVATE_FLAG".equals(flag);
    }

    public static String readFlag(final Context context) {
        String fileName = getFileName();
        return FileCache.readFile(context, fileName);
    }

    public static void saveFlag(Context context) {
        Logger.d("ActivateFlagUtil saveFlag() called");
        if (storeFlag(context)) {
            Logger.d("activate flag saved in app file");
        }
    }

    public static boolean storeFlag(Context context) {
        String fileName = getFileName();
        return FileCache.writeFile(context, fileName, "RN_ACTIVATE_FLAG");
    }

    public static String getFileName() {
        return DigestUtil.md5HexOfString("rn_activate_flag");
    }

}
