// Stand-in for the security SDK's ms.bd.c.a_2: only the application-context lookup this SDK calls.
package ms.bd.c;

import android.content.Context;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 b() {
        return INSTANCE;
    }

    /** The current Application, from android.app.ActivityThread.currentApplication(); null if none. */
    public Context a() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
