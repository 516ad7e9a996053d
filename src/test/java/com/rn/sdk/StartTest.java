/*
 * Checks start-up. The running application is an SdkApplication that has already saved a 16-digit
 * RN_UNIQ_ID and left RN_FIRST_INIT_SDK false, and after GameActivity is set up a 32-character
 * OAID is saved.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.cocos2dx.javascript.GameActivity;
import org.cocos2dx.javascript.SdkApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdk.util.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void hostCreatesSdkApplicationAndGameStartsTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SdkApplication);
        // The id must be exactly sixteen digits, with nothing else in it.
        assertTrue(SharedPrefsUtil.getString(app, "RN_UNIQ_ID").matches("\\d{16}"));
        assertFalse(SharedPrefsUtil.getBoolean(app, "RN_FIRST_INIT_SDK"));

        Robolectric.buildActivity(GameActivity.class).setup();

        // Checked only after the game activity's setup has run.
        assertEquals(32, SharedPrefsUtil.getDeviceOaid(app).length());
    }
}
