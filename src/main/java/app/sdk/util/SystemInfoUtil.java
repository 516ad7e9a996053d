/*
 * Gathers device and OS descriptors as strings: brand, model, OS release, default language, device
 * id, MAC address and app version code. A failed lookup falls back to an empty string, or to "-1"
 * for the version code. The device id is delegated to DeviceIdUtil.
 */
package app.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.rn.sdk.util.Logger;

import java.net.NetworkInterface;
import java.util.Locale;

public class SystemInfoUtil {
    public static String getBrand(){
        String result = "";
        try
        {
            result = android.os.Build.BRAND;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    public static String getModel() {
        String result = "";
        try {
            result = Build.MODEL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String getOsVersion() {
        String result = "";
        try {
            result = Build.VERSION.RELEASE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String getLanguage() {
        // Gives the default locale's language code, e.g. "en" for English.
        return Locale.getDefault().getLanguage();
    }
    public static String getDeviceId(Context context) {
        return DeviceIdUtil.getDeviceId(context);
    }

    public static String getMacAddress() {

        String macSerial = "";
        try {
            // Tries eth1 first and then wlan0; with neither present the result is empty.
            NetworkInterface intf = NetworkInterface.getByName("eth1");
            if (intf == null) {
                intf = NetworkInterface.getByName("wlan0");
            }
            if (intf == null)
                return "";

            // A null hardware address makes the loop below throw, and the catch then returns "".
            byte[] buf = intf.getHardwareAddress();
            StringBuffer sb = new StringBuffer();
            for (byte b : buf)
                sb.append(String.format("%02X:", b));

            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);

            macSerial = sb.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        Logger.d("mac address : " + macSerial);
        // A result equal to this constant is reported as empty.
        if ("02:00:00:00:00:00".equals(macSerial))
            return "";

        return macSerial;
    }

    public static String getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = -1;
        try {
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Gives "-1" when the package is not found.
        return versionCode + "";
    }


}
