/*
 * Keeps the set of known users in one app-private file as a JSON object keyed by uid, each value
 * being that user's own JSON. Every change reads the whole object into a HashMap, edits it and
 * writes the whole object back. getAllUsers returns the stored users sorted by User's natural
 * order.
 */
package app.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.entity.User;
import com.rn.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUtil {
    public static boolean deleteUser(Context context, User user) {
        Logger.d("UserInfoUtil deleteUser() called");
        // An unparseable file reads as an empty map, and the save below then overwrites it with
        // the result.
        Map<String, User> userMap = readUserMap(context);
        if (userMap.containsKey(user.getUid())) {
            Logger.d("user info contains current user, so delete");
        } else {
            Logger.d("user info not containes current user");
        }
        // Removal runs either way, so deleting an absent uid still rewrites the file.
        userMap.remove(user.getUid());
        return saveUserMap(context, userMap);
    }

    public static boolean saveUser(Context context, User user) {
        Logger.d("UserInfoUtil saveUser() called");
        Map<String, User> userMap = readUserMap(context);
        if (userMap.containsKey(user.getUid())) {
            Logger.d("user info contains current user, so update");
        } else {
            Logger.d("user info not containes current user, so add");
        }
        // setTimestamp runs before storing, and an existing entry with the same uid is replaced,
        // not merged.
        user.setTimestamp();
        userMap.put(user.getUid(), user);

        return saveUserMap(context, userMap);
    }

    public static Map<String, User> readUserMap(Context context) {
        Map<String, User> userMap = new HashMap<>();
        String userInfoStr = readUserInfoString(context);
        if (!TextUtils.isEmpty(userInfoStr)) {
            try {
                JSONObject jsonObject = new JSONObject(userInfoStr);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optJSONObject gives null for a value that is not an object, and a User is
                    // still built from that null.
                    JSONObject userJson = jsonObject.optJSONObject(key);
                    User user = new User(userJson);
                    // Keys come straight from the JSON keys that saveUserMap writes from the map
                    // keys, so the uid keying survives a round trip.
                    userMap.put(key, user);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userMap;
    }

    public static String readUserFile(final Context context) {
        String fileName = getFileName();
        return FileCache.readFile(context, fileName);
    }

    public static List<User> getAllUsers(Context context) {
        List<User> result = new ArrayList<>();
        Map<String, User> map = readUserMap(context);
        Set<Map.Entry<String, User>> entries = map.entrySet();
        for (Map.Entry<String, User> en : entries) {
            result.add(en.getValue());
        }
        // Sorting needs User to be Comparable; the order is whatever its compareTo defines.
        Collections.sort(result);
        return result;
    }


    public static String readUserInfoString(Context context) {
        String userInfoStr = readUserFile(context);
        if (!TextUtils.isEmpty(userInfoStr)) {
            Logger.d("get user info from app file");
        } else {
            Logger.e("not get user info from app file");
        }

        return userInfoStr;
    }

    public static boolean writeUserFile(Context context, String message) {
        String fileName = getFileName();
        return FileCache.writeFile(context, fileName, message);
    }

    public static boolean saveUserMap(Context context, Map<String, User> userMap) {
        JSONObject jsonObject = new JSONObject();
        // A null or empty map writes "{}", which is non-empty text, so the file is still written
        // and holds an empty object.
        if (null != userMap && userMap.size() > 0) {
            Set<Map.Entry<String, User>> entries = userMap.entrySet();
            try {
                for (Map.Entry<String, User> entry : entries) {
                    jsonObject.put(entry.getKey(), entry.getValue().toJSON());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return saveUserString(context, jsonObject.toString());
    }


    public static boolean saveUserString(Context context, String userInfoStr) {
        boolean isSuccess = writeUserFile(context, userInfoStr);
        if (isSuccess) {
            Logger.d("user info saved(updated) in app file");
        }
        return isSuccess;
    }


    public static String getFileName() {
        return DigestUtil.md5HexOfString("rn_user_info");
    }
}
