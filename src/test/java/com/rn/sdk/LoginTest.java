package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.LoginResponseData;

import org.cocos2dx.javascript.GameActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.UserInfoUtil;

/** Login jobs, driven through the real screens against the server stand-in. */
public class LoginTest extends ServerTestCase {

    private GameActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private void agree() {
        CheckBox box = (CheckBox) find("r2_cb_user_agree");
        if (!box.isChecked()) {
            click("r2_cb_user_agree");
        }
    }

    @Test
    public void guestLoginSavesTheUserAndTellsTheGame() throws Exception {
        game.login();
        agree();
        click("rn_guest_login_guest_login_view");
        until(() -> game.loginCode != Integer.MIN_VALUE);

        assertEquals(0, game.loginCode);
        LoginResponseData data = (LoginResponseData) game.loginData;
        User current = CurrentLoginUserUtil.getCurrentUser(app);
        assertEquals(data.getUid(), current.getUid());
        assertEquals("guest", current.getType());
        assertEquals(1, UserInfoUtil.getAllUsers(app).size());
        assertNotNull(ShadowToast.getLatestToast());
        assertNotNull(find("rn_guest_flag_login"));
    }
}
