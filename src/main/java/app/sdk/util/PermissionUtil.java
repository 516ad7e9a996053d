/*
 * Checks whether the app holds a runtime permission, choosing how to check by the device API level
 * and the app's target SDK.
 */
package app.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class PermissionUtil {
    public PermissionUtil() {
    }

    public static boolean hasReadPhoneStatePermission(Context appContext) {
        return hasPermission(appContext, "android.permission.READ_PHONE_STATE");
    }

    /**
     * Before API 23, permissions are granted at install, so true is returned. From API 23, apps
     * targeting 23 or later use the plain permission check. Older targets use PermissionChecker,
     * which also consults app-ops, so a permission the user turned off in settings reads as
     * denied. A null context or a null or empty permission gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context != null && permission != null && !"".equals(permission)) {
            int sdkInt = Build.VERSION.SDK_INT;
            int targetVersion = context.getApplicationInfo().targetSdkVersion;
            boolean result;
            if (sdkInt >= Build.VERSION_CODES.M) {
                if (targetVersion >= Build.VERSION_CODES.M) {
                    result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                } else {
                    result = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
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
