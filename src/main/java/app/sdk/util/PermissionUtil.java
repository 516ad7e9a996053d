package app.sdk.util;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class PermissionUtil {
    public PermissionUtil() {
    }

    public static boolean hasReadPhoneStatePermission(Context appContext) {
        return hasPermission(appContext, "android.permission.READ_PHONE_STATE");
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context != null && permission != null && !"".equals(permission)) {
            int sdkInt = Build.VERSION.SDK_INT;
            int targetVersion = context.getApplicationInfo().targetSdkVersion;
            boolean result;
            if (sdkInt >= 23) {
                if (targetVersion >= 23) {
                    result = ContextCompat.checkSelfPermission(context, permission) == 0;
                } else {
                    result = PermissionChecker.checkSelfPermission(context, permission) == 0;
                }
            } else {
                result = true;
            }

            return result;
        } else {
            return false;
        }
    }

}
