/*
 * Converts dp to pixels with the default display's density, rounding to nearest, e.g. 10 dp at
 * density 2.75 gives 27.5 + 0.5, so 28 px.
 */
package app.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {
    public static int dpToPx(Context context, int dp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return (int) (dp * dm.density + 0.5f);
    }

}
