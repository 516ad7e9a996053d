/*
 * Checks which calls reach the attribution library's AppLog recorder as the SDK initialises, logs
 * in, resumes, tracks custom events, pays and logs out, and how application metadata changes that.
 * A @Before hook clears AdAPI's cached tracker by reflection and empties AppLog.received, so each
 * test starts with no tracker chosen and an empty call list. setMeta edits the metaData that
 * Robolectric's package manager holds, so it must run before the SDK is started. Each test then
 * compares the ordered list of recorded call strings.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bytedance.applog.AppLog;
import com.rn.sdk.ad.AdAPI;
import com.rn.sdk.entity.QueryOrder;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.response.LoginResponseData;

import org.cocos2dx.javascript.GameActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.events.DeviceActivator;
import app.sdk.util.SharedPrefsUtil;

/** Ad attribution: what the attribution SDK (its stand-in records every call) gets from the SDK's jobs. */
public class AttributionTest extends ServerTestCase {

    /**
     * The init line expected when no metadata is set, with aid 0; with RN_CONTAINS_LOG set to 2
     * the same line carries aid=10001 instead.
     */
    private static final String INIT = "init aid=0 channel=acmeplay uri=0 play=true autoStart=true";

    @Before
    public void forgetTheTracker() throws Exception {
        // AdAPI keeps the chosen tracker in a static field, which would otherwise survive into the
        // next test; nulling it makes the next SDK call choose a tracker again under that test's
        // metadata.
        Field chosen = AdAPI.class.getDeclaredField("AD_TRACK_API_INSTANCE");
        chosen.setAccessible(true);
        chosen.set(null, null);
        AppLog.received.clear();
    }

    /**
     * Writes into the package info Robolectric keeps for this app, so metadata read later in the
     * test sees the new value.
     */
    private void setMeta(String key, int value) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt(key, value);
    }

    private GameActivity loggedInGame() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.login();
        click("r2_cb_user_agree");
        click("rn_guest_login_guest_login_view");
        // Four calls are init, onEventRegister, setUserUniqueID and onEventLogin, as the first
        // test lists them; waiting for that count as well as loginCode 0 keeps the indices of
        // later calls fixed.
        until(() -> game.loginCode == 0 && AppLog.received.size() == 4);
        return game;
    }

    @Test
    public void gameSessionReachesTheAttributionSdk() throws Exception {
        GameActivity game = loggedInGame();
        RNSDK.getInstance().onResume(game);
        RNSDK.getInstance().trackCustomEvent(game, new JSONObject("{\"event_name\":\"open_chest\",\"event_params\":{\"chest\":\"gold\"}}"));
        RNSDK.getInstance().onPause(game);
        RNSDK.getInstance().logout(game);
        Result exit = new Result();
        RNSDK.getInstance().exit(game, exit);

        String uid = ((LoginResponseData) game.loginData).getUid();
        // setUserUniqueID with the new uid falls between the register and login events, and logout
        // ends the list with setUserUniqueID null; exit adds nothing.
        assertEquals(Arrays.asList(INIT, "onEventRegister guest, true", "setUserUniqueID " + uid, "onEventLogin r2, true", "onResume GameActivity",
                "onEventV3 open_chest, {\"chest\":\"gold\"}", "onPause GameActivity", "setUserUniqueID null"), AppLog.received);
        assertEquals(0, (int) exit.code);
    }

    @Test
    public void paidOrderIsTrackedAsAPurchase() throws Exception {
        GameActivity game = loggedInGame();
        String uid = ((LoginResponseData) game.loginData).getUid();
        Result paid = new Result();
        RNSDK.getInstance().pay(game, new RNPayData("com.game.gold60", uid, "r1", "hero", "1", "", "s1", "c1"), paid);
        click("rn_pay_wechat");
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Billing never pays; here the paid answer comes from the test.
        weChatAnswers(false, 0);
        // Five calls are the four login calls plus the purchase, which is therefore read at index
        // 4.
        until(() -> paid.done() && AppLog.received.size() == 5);
        assertEquals(0, (int) paid.code);
        // The same form the QueryOrder test below gets from an order whose amount is 6, here with
        // wechat as the pay type.
        assertEquals("onEventPurchase inapp, 60金币, com.game.gold60, 1, wechat, CNY, true, 6", AppLog.received.get(4));
    }

    @Test
    public void withIabState0PurchasesAreTrackedOnlyUntilTheActivationMidnight() throws Exception {
        setMeta("RN_TRACK_IAB_STATE", 0);
        QueryOrder order = new QueryOrder("RN1", "alipay", "inapp", "60金币", "com.game.gold60", 6);
        // With the activation midnight set to today's midnight the purchase is recorded; moved
        // 86400 earlier, the second call records nothing, so the list holds one entry.
        SharedPrefsUtil.putLong(app, "activatemidnighttimestamp", DeviceActivator.getTodayMidnightTimestamp(app));
        AdAPI.trackPurchase(app, order);
        SharedPrefsUtil.putLong(app, "activatemidnighttimestamp", DeviceActivator.getTodayMidnightTimestamp(app) - 86400);
        AdAPI.trackPurchase(app, order);
        assertEquals(Arrays.asList("onEventPurchase inapp, 60金币, com.game.gold60, 1, alipay, CNY, true, 6"), AppLog.received);
    }

    @Test
    public void attributionOffTracksNothing() throws Exception {
        // A value of 0 turns attribution off: not even init is recorded, nor resume, the custom
        // event or logout.
        setMeta("RN_CONTAINS_LOG", 0);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        RNSDK.getInstance().onResume(game);
        RNSDK.getInstance().trackCustomEvent(game, new JSONObject("{\"event_name\":\"open_chest\",\"event_params\":{}}"));
        RNSDK.getInstance().logout(game);
        assertEquals(0, AppLog.received.size());
    }

    @Test
    public void with2TheAssetNamesTheTrackerAndItsSettings() throws Exception {
        setMeta("RN_CONTAINS_LOG", 2);
        // init runs with an empty JSON config, yet the recorded aid is 10001 rather than INIT's 0,
        // so these settings are not the defaults.
        RNSDK.getInstance().init(app, new JSONObject());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        RNSDK.getInstance().onResume(game);
        assertEquals(Arrays.asList("init aid=10001 channel=acmeplay uri=0 play=true autoStart=true", "onResume GameActivity"),
                AppLog.received);
    }
}
