package app.sdk.util;

import android.text.TextUtils;

import java.util.UUID;

public class UuidUtil {
    /**
     * Returns the random UUID as 32 hex characters without dashes, or "" if anything throws.
     */
    public static String generateUuid() {
        String result = "";
        try {
            UUID uuid = UUID.randomUUID();
            if (null != uuid) {
                String str = uuid.toString();
                if (!TextUtils.isEmpty(str)) {
                    result = str.replace("-", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
