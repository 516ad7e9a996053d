/*
 * Reads facts about the host app from PackageManager, such as its icon, its label and its
 * signing-certificate fingerprints, and manages a locally made unique id kept in SharedPrefsUtil.
 * The id is the current time in milliseconds followed by three random digits. It is created only
 * while the first-run preference flag is set, and that flag is then cleared so later runs keep the
 * same id.
 */
package app.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.rn.sdk.util.Logger;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppInfoUtil {
    public static boolean isNightTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Pattern HH formats the 24-hour hour in the default time zone, e.g. 21:30 gives 21.
        int hour = Integer.parseInt(new SimpleDateFormat("HH").format(cal.getTimeInMillis()));
        Logger.e("rn_sdk_SocketManager isBelongPeriodTime=h: " + hour);
        // Night is hours 22 through 7: hour 21 gives false, while hours 22 and 7 give true.
        return !(hour >= 8 && hour < 22);
    }


    public static Drawable getAppIcon(Context context) {
        Drawable drawable = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            drawable = packageManager.getApplicationInfo(context.getPackageName(), 0).loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the package lookup or the icon load throws.
        return drawable;
    }

    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            int labelId = pi.applicationInfo.labelRes;
            // Resources.getString throws for a label id of 0, which leaves the empty name.
            appName = context.getResources().getString(labelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }


    public static String getMd5Fingerprint(Context context) {
        String fingerPrint = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            // With several signers each pass overwrites the result, so the last signature's digest
            // is returned.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(signature.toByteArray());
                fingerPrint = DigestUtil.toHex(md.digest());
                Log.i("rn_sdk", "fingerprint(md5) => " + fingerPrint);
            }

        } catch (Exception e) {
            // On failure the exception's message, which may be null, is returned in place of a
            // fingerprint.
            fingerPrint = e.getLocalizedMessage();
            e.printStackTrace();
        }

        return fingerPrint;
    }

    public static String getSha1Fingerprint(Context context) {
        String fingerPrint = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                fingerPrint = DigestUtil.toHex(md.digest());
                Log.i("rn_sdk", "fingerprint(sha1) => " + fingerPrint);
            }

        } catch (Exception e) {
            fingerPrint = e.getLocalizedMessage();
            e.printStackTrace();
        }

        return fingerPrint;
    }


    public static String getUniqId(Context context) {
        return SharedPrefsUtil.getString(context, "RN_UNIQ_ID");
    }

    public static void saveUniqId(Context context) {
        String milliseconds = System.currentTimeMillis() + "";
        // e.g. a clock of 1234567890123 ms and a random 456 give "1234567890123456".
        String uniqId = milliseconds + randomThreeDigit();
        Logger.e("saveUniq_id uniq_id: " + uniqId);
        SharedPrefsUtil.putString(context, "RN_UNIQ_ID", uniqId);
    }

    public static void initUniqIdOnFirstRun(Context context) {
        // Clearing the flag right after saving keeps later calls from replacing the id.
        if (SharedPrefsUtil.getBoolean(context, "RN_FIRST_INIT_SDK")) {
            saveUniqId(context);
            SharedPrefsUtil.putBoolean(context, "RN_FIRST_INIT_SDK", false);
        }
    }

    // get 3 digits as random number
    public static int randomThreeDigit() {
        // Math.random lies in [0,1), so the result spans 100 to 999: 0.0 gives 100 and 0.999 gives
        // 999.
        return (int) (Math.random() * 900 + 100);
    }

}
