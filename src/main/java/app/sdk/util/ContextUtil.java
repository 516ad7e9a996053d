/*
 * Looks up a string resource by its name at runtime: the name is resolved to an id in the app's
 * own package, and then the text for that id is read.
 */
package app.sdk.util;

import android.content.Context;
import android.content.res.Resources;

public class ContextUtil {
    public ContextUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static Resources getResources(Context context) {
        return context.getResources();
    }

    public static String getStringResource(Context context, String name) {
        int id = getStringResourceId(context, name);
        return getResources(context).getString(id);
    }

    /**
     * getIdentifier returns 0 when no string of that name exists, and getStringResource then
     * passes 0 to getString, which throws Resources.NotFoundException.
     */
    public static int getStringResourceId(Context context, String name) {
        return getResources(context).getIdentifier(name, "string", getPackageName(context));
    }


}
