/*
 * Supplies a device identifier. It uses the system ANDROID_ID setting when that can be read and is
 * non-empty. Otherwise it uses a dashless random UUID, created once and kept in an app-private
 * file named by the MD5 hex of a fixed key, so later calls return the same fallback.
 */
package app.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.rn.sdk.util.Logger;

public class DeviceIdUtil {
    public static void saveDeviceId(Context context, String id) {
        Logger.d("DeviceIdUtil saveDeviceId() called");
        if(writeDeviceIdFile(context, id)) {
            Logger.d("device id saved in app file");
        }
    }

    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // A null or empty Android id, including one left by a failed lookup, falls through to the
        // file-backed id.
        return TextUtils.isEmpty(androidId) ? loadOrCreateDeviceId(context) : androidId;
    }

    public static String loadOrCreateDeviceId(Context context) {
        Logger.d("DeviceIdUtil getDeviceId() called");
        String result = readDeviceIdFile(context);
        if (!TextUtils.isEmpty(result)) {
            Logger.d("get device id from app file");
        } else {
            Logger.e("not get device id from app file");
            // If saving fails, this id is still returned, but the next call finds no file and
            // generates a different one.
            result = UuidUtil.generateUuid();

            saveDeviceId(context, result);
        }
        return result;
    }

    public static String readDeviceIdFile(final Context context) {
        String fileName = getFileName();
        return FileCache.readFile(context, fileName);
    }

    public static boolean writeDeviceIdFile(Context context, String id) {
        String fileName = getFileName();
        return FileCache.writeFile(context, fileName, id);
    }

    public static String getAndroidId(Context context) {
        String result = "";
        try {
            // The key "android_id" is the one behind Settings.Secure.ANDROID_ID.
            result = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String getFileName() {
        return DigestUtil.md5HexOfString("rn_device_id");
    }
}
