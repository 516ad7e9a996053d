/*
 * Drives the game end to end under Robolectric: it reads the host application and its stored
 * RN_UNIQ_ID, starts GameServer and points the SDK at it, and only then builds GameActivity, whose
 * onCreate calls initSdk. That order means initSdk runs after the server address has been set. The
 * run then waits for device activation, calls login, and prints the text of whichever dialog the
 * login opened before stopping the server.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.sdk.util.ActivateFlagUtil;
import app.sdk.util.SharedPrefsUtil;
import standin.server.GameServer;

/**
 * The start: Robolectric hosts the game (SdkApplication from the manifest, then GameActivity),
 * with the SDK pointed at the game's server stand-in. Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[host] application: " + app.getClass().getName()
                + ", RN_UNIQ_ID " + SharedPrefsUtil.getString(app, "RN_UNIQ_ID"));
        GameServer server = GameServer.start();
        server.pointSdkAt(app);
        System.out.println("[host] game server stand-in at " + server.apiUrl());

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("[sdk] OAID saved: " + SharedPrefsUtil.getDeviceOaid(app));
        // Activation finishes in the background, so the flag is polled every 50 ms until a
        // 15-second deadline. If the flag never sets, the loop simply ends and "activated: false"
        // is printed; the test does not fail.
        long end = System.currentTimeMillis() + 15000;
        while (!ActivateFlagUtil.isActivated(app) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        System.out.println("[sdk] device activation sent, activated: " + ActivateFlagUtil.isActivated(app));

        game.login();
        // Idling the main looper runs the work that login posted, so the dialog already exists
        // when getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        System.out.println("[sdk] screen shown: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
        if (shown != null && shown.getWindow() != null) {
            printTexts(shown.getWindow().getDecorView());
        }
        server.stop();
    }

    /**
     * Walks the view tree depth-first in child order and prints the text of each non-empty
     * TextView. A view that is not VISIBLE is skipped together with its whole subtree, so text in
     * a GONE container never prints.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    | " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
