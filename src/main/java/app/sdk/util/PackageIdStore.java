/*
 * Keeps the package id in a FileCache entry whose key is the lowercase MD5 hex of a fixed string,
 * so the read and the write both reach the same 32-character key. getPackageId and savePackageId
 * wrap that read and write with log lines.
 */
package app.sdk.util;

import android.content.Context;

import com.rn.sdk.util.Logger;

public class PackageIdStore {
    public PackageIdStore() {
    }

    /**
     * The write result only decides whether a success line is logged; a failed write gives no log
     * line.
     */
    public static void savePackageId(Context context, String packageId) {
        Logger.d("PackageIdUtil savePackageId() called, packageId = " + packageId);
        boolean result = false;
        result = storePackageId(context, packageId);
        if (result) {
            Logger.d("ad id saved in app file");
        }

    }

    public static String getStoredPackageId(Context context) {
        return FileCache.readFile(context, packageIdKey());
    }

    public static boolean storePackageId(Context context, String packageId) {
        return FileCache.writeFile(context, packageIdKey(), packageId);
    }

    public static String getPackageId(Context context) {
        Logger.d("PackageIdUtil.getPackageId(...) called");
        return getStoredPackageId(context);
    }

    public static String packageIdKey() {
        return DigestUtil.md5HexOfString("rn_package_id");
    }
}
