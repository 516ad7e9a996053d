/*
 * Returns a random UUID as 32 hex characters with the dashes removed, or an empty string if
 * generation throws.
 */
package app.sdk.util;

import android.text.TextUtils;

import java.util.UUID;

public class UuidUtil {
    public static String generateUuid() {
        String result = "";
        try {
            UUID uuid = UUID.randomUUID();
            if (null != uuid) {
                String uuidString = uuid.toString();
                if (!TextUtils.isEmpty(uuidString)) {
                    result = uuidString.replace("-", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
