/*
 * Returns the IMEI from TelephonyManager when the read-phone-state permission check passes, and an
 * empty string otherwise.
 */
package app.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtil {
    // IMEI
    public static String getImei(Context context) {
        String imei = "";
        if (PermissionUtil.hasReadPhoneStatePermission(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    // Any exception raised here, such as a SecurityException, leaves the result
                    // empty.
                    imei = telephonyManager.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imei;
    }


}
