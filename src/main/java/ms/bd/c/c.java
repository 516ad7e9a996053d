/*
 * Returns the running app's own version name, read through the package manager from the context
 * that a_2.b().a() returns; all four arguments are ignored.
 */
package ms.bd.c;

import android.content.Context;
import android.content.pm.PackageInfo;

final class c extends b_2.a_2 {
    @Override
    public Object a(int pkg_permission, long count, String pkg, Object args) throws Throwable {
        // Initialised here so that a failure in the lookup returns this initial value.
        String versionName = "";
        try {
            Context ctx = a_2.b().a();
            // Flags 0 asks only for basic package info, which already holds versionName.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Throwable e) {
            String message = (String) h.a(16777217, 0, 0L, "25a45a", new byte[]{42, 62});
        }
        return versionName;
    }
}
