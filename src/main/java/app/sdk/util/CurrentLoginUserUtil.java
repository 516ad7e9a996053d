/*
 * Keeps the currently logged-in user as one JSON string in an app-private file named by the MD5
 * hex of a fixed key. saveUser serializes a User with toJSONStr and writes it through FileCache.
 * getCurrentUser reads the text back and builds a new User from it, and removeUser deletes the
 * file.
 */
package app.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.entity.User;
import com.rn.sdk.util.Logger;

public class CurrentLoginUserUtil {
    public static String getUserName(Context context) {
        // getCurrentUser always builds a User, so with no saved file the name comes from a User
        // made from the empty read result.
        return getCurrentUser(context).getName();
    }

    public static User getCurrentUser(Context context) {
        Logger.d("CurrentLoginUserUtil.getUser(...) called");
        return new User(getUserJson(context));
    }

    public static String getUserJson(Context context) {
        String userStr = readUserFile(context);
        if (!TextUtils.isEmpty(userStr)) {
            Logger.d("get user Str from app file => ");
        } else {
            Logger.e("not get user Str from app file => ");
        }
        Logger.d("locally get user Str => " + userStr);
        return userStr;
    }

    public static String readUserFile(final Context context) {
        String fileName = getFileName();
        return FileCache.readFile(context, fileName);
    }

    public static void removeUser(Context context) {
        Logger.e("CurrentLoginUserUtil.removeUser(...) is called");
        FileCache.deleteFile(context, getFileName());
    }

    public static void saveUser(Context context, User user) {
        Logger.d("CurrentLoginUserUtil.saveUser(...) called");
        // A null user is ignored, and any previously saved user stays in place.
        if (null != user) {
            saveUserJson(context, user.toJSONStr());
        }
    }


    public static boolean writeUserFile(Context context, String userStr) {
        String fileName = getFileName();
        return FileCache.writeFile(context, fileName, userStr);
    }

    public static void saveUserJson(Context context, String userStr) {
        // The write's boolean result is dropped, so callers cannot tell whether the save happened;
        // an empty string is never written.
        writeUserFile(context, userStr);
    }

    public static String getFileName() {
        return DigestUtil.md5HexOfString("rn_current_user");
    }
}
