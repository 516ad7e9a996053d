/*
 * Provides a guest identifier that stays stable across calls. When no file exists yet, a dashless
 * random UUID is generated and written to an app-private file named by the MD5 hex of a fixed key.
 * Later reads return that stored value.
 */
package app.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.util.Logger;

public class GuestIdUtil {
    public static String getGuestId(Context context) {
        return loadOrCreateGuestId(context);
    }

    public static String loadOrCreateGuestId(Context context) {
        Logger.d("GuestIdUtil getGuestIdFromFile() called");
        String result = readGuestIdFile(context);
        if (TextUtils.isEmpty(result)) {
            Logger.d("no guest id from app file");
            // If the write fails, this id is still returned, but the next call sees no file and
            // makes a new one.
            result = UuidUtil.generateUuid();
            saveGuestId(context, result);
        } else {
            Logger.d("get guest id from app file");
        }

        return result;
    }

    public static String readGuestIdFile(final Context context) {
        String fileName = getFileName();
        return FileCache.readFile(context, fileName);
    }

    public static void saveGuestId(Context context, String guestId) {
        Logger.d("GuestIdUtil.saveGuestIdToFile() called");
        if (writeGuestIdFile(context, guestId)) {
            Logger.d("guest id saved in app file");
        }
    }


    public static String getFileName() {
        return DigestUtil.md5HexOfString("rn_guest_id");
    }

    public static boolean writeGuestIdFile(Context context, String id) {
        String fileName = getFileName();
        return FileCache.writeFile(context, fileName, id);
    }

}
