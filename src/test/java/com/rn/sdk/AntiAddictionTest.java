/*
 * Drives the SDK's anti-addiction flow end to end, using a Robolectric GameActivity and the server
 * from ServerTestCase. Each test starts with the real-name switch on and the server clock at
 * 10:00. It builds the game activity and registers a Listener that records every anti-addiction
 * callback as a string. Tests set played seconds, holiday flags and server time, log in through
 * the game, and advance the main looper so the SDK's timers send pings. They then assert on
 * warning dialog text, toasts, the recorded calls and the server's socket state.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.rn.sdk.entity.User;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.util.socket.inter.RNAntiAddictionCallBack;

import org.cocos2dx.javascript.GameActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import app.sdk.core.widget.LoadingDialog;
import app.sdk.socket.SocketManager;
import app.sdk.util.CurrentLoginUserUtil;

/**
 * Anti-addiction jobs against the socket and HTTP stand-ins: the long connection, the time left at
 * login, the limits while playing, the server's kick, real name and bind phone.
 */
public class AntiAddictionTest extends ServerTestCase {

    private static final String PHONE = "13800000001", ADULT_ID = "11010119900101001X", CHILD_ID = "110101201201010011";

    private GameActivity game;
    private final Listener listener = new Listener();

    /** What the game's RNAntiAddictionCallBack got, in order. */
    static class Listener implements RNAntiAddictionCallBack {
        /**
         * All access goes through the synchronized methods, so the callback thread and the polling
         * test thread see the same list.
         */
        final List<String> calls = new ArrayList<String>();

        synchronized void add(String call) { calls.add(call); }
        /**
         * Returns a copy, so assertions compare a snapshot that later callbacks cannot change.
         */
        synchronized List<String> calls() { return new ArrayList<String>(calls); }
        /**
         * Counts calls by prefix: "pingTime" matches every ping answer, while "realNameCompleted 0
         * success" matches only successful ones.
         */
        synchronized int count(String prefix) {
            int n = 0;
            for (String c : calls) n += c.startsWith(prefix) ? 1 : 0;
            return n;
        }

        public void loginTime(long t) { add("loginTime " + t); }
        public void pingTime(long now, long played) { add("pingTime " + now + " " + played); }
        public void realNameCompleted(int flag, String msg) { add("realNameCompleted " + flag + " " + msg); }
        public void offline() { add("offline"); }
        public void logout() { add("logout"); }
        public void bindAccount(int flag, String msg, Object obj) { add("bindAccount " + flag + " " + msg + " " + obj); }
    }

    /** Epoch seconds at the hour and minute of one fixed day, in this machine's zone (as the SDK reads it). */
    private static long at(int hour, int minute) {
        return LocalDate.of(2024, 5, 6).atTime(hour, minute).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    @Before
    public void startGame() {
        // Set before the activity is built. Tests that need the switch off set "0" again.
        server.setVerifySwitch("1");
        server.setClock(at(10, 0));
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Registered after setup; callbacks before this point are not recorded.
        RNSDK.getInstance().setRNAntiAddictionCallBack(listener);
    }

    // ---- helpers ----

    private Result call(Consumer<RNCallback> request) throws Exception {
        // Result is the RNCallback handed to the request. The wait ends when it reports done, and
        // a nonzero code fails the test with its message.
        Result r = new Result();
        request.accept(r);
        until(r::done);
        assertEquals(r.message, 0, (int) r.code);
        return r;
    }

    /** A guest with a phone bound through the direct API: a user that is not a pure guest. */
    private String phoneUser() throws Exception {
        // The guest logs in first; then the bind code for PHONE is requested and the server's code
        // is sent back.
        String uid = loginGuest().getUid();
        call(r -> RNSDK.getInstance().getVerifyCodeForBinding(app, PHONE, r));
        call(r -> RNSDK.getInstance().bindPhone(app, PHONE, server.smsCode(PHONE, "2"), r));
        return uid;
    }

    /** A 12-year-old with a bound phone and verified real name; holiday 1 or 0. */
    private String child(int holiday) throws Exception {
        String uid = phoneUser();
        call(r -> RNSDK.getInstance().verifyIdInfo(app, "李雷", CHILD_ID, "", r));
        server.setHoliday(uid, holiday);
        return uid;
    }

    /** The game's login with the saved user's token, until the game's login callback. */
    private void login() throws Exception {
        game.login();
        // Waits for loginCode to leave Integer.MIN_VALUE, then requires 0.
        until(() -> game.loginCode != Integer.MIN_VALUE);
        assertEquals(0, game.loginCode);
    }

    /** Sets the server's time and runs the SDK's clock 60 s at a time until the game gets a ping answer. */
    private void ping(long serverTime) throws Exception {
        server.setClock(serverTime);
        // Waits for a new pingTime entry beyond the count taken here, so earlier pings don't
        // satisfy it. On every 50th pass, about 500 ms of sleeping, the looper advances 60 s;
        // after 1000 passes, about 10 s, the test fails.
        int n = listener.count("pingTime");
        for (int i = 0; listener.count("pingTime") == n; i++) {
            assertTrue("no ping answer", i < 1000);
            if (i % 50 == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            }
            Thread.sleep(10);
        }
    }

    /** Runs the SDK's clock a second at a time until the condition holds (reconnects wait 1 s). */
    private void runClockUntil(Callable<Boolean> condition) throws Exception {
        until(() -> {
            // Each poll advances the main looper one second before checking, so a 1 s reconnect
            // delay elapses within a few polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.call();
        });
    }

    private String warning() throws Exception {
        until(() -> find("rn_warning_dialog_msg") != null);
        return text("rn_warning_dialog_msg");
    }

    // ---- 1. long connection ----

    @Test
    public void loginOpensTheSocketAndTheGameGetsLoginTimeThenPingTime() throws Exception {
        game.login();
        CheckBox agree = (CheckBox) find("r2_cb_user_agree");
        // Clicking toggles the box, so it is clicked only when unchecked.
        if (!agree.isChecked()) click("r2_cb_user_agree");
        click("rn_guest_login_guest_login_view");
        until(() -> game.loginCode != Integer.MIN_VALUE);

        String uid = CurrentLoginUserUtil.getCurrentUser(app).getUid();
        assertEquals(0, game.loginCode);
        assertEquals(1, server.socketUserType(uid));
        // So far only loginTime, stamped with the server clock of 10:00.
        assertEquals(Arrays.asList("loginTime " + at(10, 0)), listener.calls());

        ping(at(10, 1));
        // One minute after login, the ping reports 60 played seconds.
        assertEquals("pingTime " + at(10, 1) + " 60", listener.calls().get(1));
    }

    // ---- 2. time left at login ----

    @Test
    public void guestGetsTheMinutesLeftAtLogin() throws Exception {
        server.setPlayedSeconds(loginGuest().getUid(), 600);
        login();
        // 50 minutes is (3600 − 600) / 60: the guest hour less the time already played.
        assertEquals(String.format(string("rn_guest_remain_time_tips"), 50), warning());
    }

    @Test
    public void guestWhoseHourIsUsedGetsTheBindPromptThatLeadsToBinding() throws Exception {
        String uid = loginGuest().getUid();
        server.setPlayedSeconds(uid, 3540);
        login();
        assertEquals(string("rn_guest_flag_bind_tips"), warning());
        until(() -> !server.socketLoggedIn(uid));

        click("rn_warning_dialog_left_btn");
        // The bind page opens with its back control invisible, so the user cannot leave it that
        // way.
        assertEquals(View.INVISIBLE, find("rn_phone_input_back").getVisibility());
    }

    @Test
    public void childGetsTheMinutesLeftAtLogin() throws Exception {
        String uid = child(0);
        server.setPlayedSeconds(uid, 600);
        login();
        assertEquals(4, server.socketUserType(uid));
        // 80 minutes is (5400 − 600) / 60: the school-day stop at 5340 s plus 60, less the 600 s
        // played.
        assertEquals(String.format(string("rn_child_remain_time_tips"), 80), warning());
    }

    @Test
    public void childOverTheLimitAtLoginGetsTheExitDialog() throws Exception {
        String uid = child(0);
        // 5340 s already reaches the school-day limit, so login ends at once.
        server.setPlayedSeconds(uid, 5340);
        login();
        assertEquals(string("rn_child_logout_tips"), warning());
        assertEquals(string("rn_verify_id_exit_btn_txt"), text("rn_warning_dialog_left_btn"));
        until(() -> !server.socketLoggedIn(uid));
        // its exit button ends the process through RNSDK.exit; its other button logs out
        click("rn_warning_dialog_right_btn");
        assertEquals(Arrays.asList("loginTime " + at(10, 0), "logout"), listener.calls());
        assertNull(CurrentLoginUserUtil.getCurrentUser(app).getToken());
    }

    @Test
    public void childAtNightGetsTheHealthNotice() throws Exception {
        String uid = child(0);
        server.setClock(at(7, 59));
        // 7:59 is outside the child's allowed hours, so login gives the health notice and the
        // socket closes.
        login();
        assertEquals(string("rn_healthy_game_tips"), warning());
        until(() -> !server.socketLoggedIn(uid));
    }

    // ---- 3. limits while playing ----

    @Test
    public void guestGetsToastsAt5And1MinutesLeftThenTheSocketClosesWithTheBindPrompt() throws Exception {
        String uid = loginGuest().getUid();
        server.setPlayedSeconds(uid, 3240);
        login();
        // Dismisses the login warning first, so later checks see only new dialogs.
        click("rn_warning_dialog_left_btn");

        ping(at(10, 1)); // 3300 s played
        until(() -> "今日游戏时长仅剩5分钟！".equals(ShadowToast.getTextOfLatestToast()));
        ping(at(10, 1) + 200); // 3500 s
        until(() -> "今日游戏时长仅剩1分钟！".equals(ShadowToast.getTextOfLatestToast()));
        // The toasts warn without closing the socket or opening a dialog.
        assertTrue(server.socketLoggedIn(uid));
        assertNull(find("rn_warning_dialog_msg"));

        ping(at(10, 1) + 240); // 3540 s: the hour less 60 s
        assertEquals(string("rn_guest_flag_bind_tips"), warning());
        until(() -> !server.socketLoggedIn(uid));
    }

    @Test
    public void childStopsAt5340SecondsOnSchoolDays() throws Exception {
        String uid = child(0);
        server.setPlayedSeconds(uid, 5280);
        login();
        click("rn_warning_dialog_left_btn");
        // 5280 + 59 = 5339 s, one second under the limit, gives a toast but no dialog.
        ping(at(10, 0) + 59); // 5339 s
        until(() -> "今日游戏剩余时长仅剩1分钟！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(find("rn_warning_dialog_msg"));
        ping(at(10, 1)); // 5340 s
        assertEquals(string("rn_one_half_hour_hint"), warning());
        until(() -> !server.socketLoggedIn(uid));
    }

    @Test
    public void childStopsAt10740SecondsOnHolidays() throws Exception {
        String uid = child(1);
        server.setPlayedSeconds(uid, 5400);
        login();
        // On a holiday, 5400 s played leaves 90 minutes: (10800 − 5400) / 60.
        assertEquals(String.format(string("rn_child_remain_time_tips"), 90), warning());
        click("rn_warning_dialog_left_btn");
        // 5400 + 5340 = 10740 s, the holiday limit.
        ping(at(10, 0) + 5340);
        assertEquals(string("rn_three_hour_hint"), warning());
        until(() -> !server.socketLoggedIn(uid));
    }

    @Test
    public void childIsSentOffWhenNightFallsWhilePlaying() throws Exception {
        String uid = child(0);
        server.setClock(at(21, 59));
        login();
        click("rn_warning_dialog_left_btn");
        // 22:00 ends the child's allowed hours mid-session.
        ping(at(22, 0));
        assertEquals(string("rn_healthy_game_tips"), warning());
        until(() -> !server.socketLoggedIn(uid));
    }

    @Test
    public void battleDefersTheLimitDialogUntilItEnds() throws Exception {
        String uid = loginGuest().getUid();
        // 3480 s plus the 60 s up to 10:01 reaches 3540 s, the guest limit.
        server.setPlayedSeconds(uid, 3480);
        login();
        click("rn_warning_dialog_left_btn");
        RNSDK.getInstance().setGameInBattle(game, true);
        ping(at(10, 1));
        until(() -> !server.socketLoggedIn(uid));
        // Idling the main looper runs any queued work, so a dialog held only in the queue would
        // show up here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find("rn_warning_dialog_msg"));

        RNSDK.getInstance().setGameInBattle(game, false);
        // Leaving battle shows the deferred bind prompt.
        assertEquals(string("rn_guest_flag_bind_tips"), warning());
    }

    // ---- 4. kicked; a dropped connection ----

    @Test
    public void kickedByTheServerClosesWithoutReconnectAndTheGameGetsOffline() throws Exception {
        String uid = loginGuest().getUid();
        login();
        click("rn_warning_dialog_left_btn");
        assertTrue(server.kick(uid));
        assertEquals(string("rn_offline_tips"), warning());
        // Five seconds of clock and a short real pause give a reconnect time to happen; the count
        // staying at 1 shows none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(300);
        assertEquals(1, server.socketLoginCount());

        click("rn_warning_dialog_left_btn");
        // The offline callback comes only after the dialog's button is pressed, as the second call
        // after loginTime.
        assertEquals("offline", listener.calls().get(1));
    }

    @Test
    public void droppedConnectionReconnects() throws Exception {
        String uid = loginGuest().getUid();
        login();
        click("rn_warning_dialog_left_btn");
        assertTrue(server.drop(uid));
        runClockUntil(() -> server.socketLoginCount() == 2 && server.socketLoggedIn(uid));
        // The reconnect logs in again, and the game gets a second loginTime.
        until(() -> listener.count("loginTime") == 2);
        ping(at(10, 2));
        assertNull(find("rn_warning_dialog_msg")); // a reconnect gives no dialog again
    }

    // ---- 5. real name ----

    @Test
    public void verifyIdInfoCompletesRealNameSavesTheUserAndReconnects() throws Exception {
        String uid = phoneUser();
        login();
        assertEquals(string("rn_verify_id_tips"), warning());
        // An unverified phone user gets the real-name prompt and no socket login.
        assertFalse(server.socketLoggedIn(uid));

        RNSDK.getInstance().verifyIdInfo(game);
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch on, the form offers no close icon.
        assertEquals(View.GONE, find("rn_verify_id_close_iv").getVisibility());
        type("rn_verify_id_name_input_et", "韩梅梅");
        type("rn_verify_id_id_input_et", ADULT_ID);
        click("rn_verify_id_submit_btn");
        until(() -> listener.count("realNameCompleted 0 success") == 1);
        // The form closes after success.
        assertNull(find("rn_verify_id_submit_btn"));
        User user = CurrentLoginUserUtil.getCurrentUser(app);
        assertTrue(user.isverify());
        assertEquals("1", user.getVerifyCode());
        // Waits until the server reports type 3 for the reconnected user.
        runClockUntil(() -> server.socketUserType(uid) == 3);
    }

    @Test
    public void realNamePromptLeadsToTheFormWhichRejectsBadInputAndStaysOnStatus0() throws Exception {
        phoneUser();
        login();
        warning();
        click("rn_warning_dialog_left_btn");

        // A one-character name, and then an ID one character short, are each refused with a toast
        // that the test reads at once, without waiting for a request.
        type("rn_verify_id_name_input_et", "韩");
        type("rn_verify_id_id_input_et", ADULT_ID);
        click("rn_verify_id_submit_btn");
        assertEquals(string("rn_verify_id_name_err"), ShadowToast.getTextOfLatestToast());
        type("rn_verify_id_name_input_et", "韩梅梅");
        type("rn_verify_id_id_input_et", ADULT_ID.substring(1));
        click("rn_verify_id_submit_btn");
        assertEquals(string("rn_verify_id_id_err"), ShadowToast.getTextOfLatestToast());

        type("rn_verify_id_id_input_et", "110101199013010011"); // no 13th month: the server answers status 0
        click("rn_verify_id_submit_btn");
        until(() -> { // the request is done when its loading dialog goes
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof LoadingDialog && d.isShowing()) return false;
            return true;
        });
        // Status 0 leaves the form open, saves "0" as the verify code and tells the game nothing.
        assertNotNull(find("rn_verify_id_submit_btn"));
        assertEquals("0", CurrentLoginUserUtil.getCurrentUser(app).getVerifyCode());
        assertEquals(0, listener.count("realNameCompleted"));
    }

    @Test
    public void withControlOffTheRealNameFormClosesToGoOrExitAndStillTellsTheGame() throws Exception {
        server.setVerifySwitch("0");
        loginGuest();
        RNSDK.getInstance().verifyIdInfo(game);
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch off the close icon is present. It leads to a page with exit and go
        // buttons, and go returns to the form.
        click("rn_verify_id_close_iv");
        assertNotNull(find("rn_verify_id_exit_btn"));
        click("rn_verify_id_go_btn");

        type("rn_verify_id_name_input_et", "韩梅梅");
        type("rn_verify_id_id_input_et", ADULT_ID);
        click("rn_verify_id_submit_btn");
        until(() -> listener.count("realNameCompleted 0 success") == 1);
    }

    // ---- 6. bind phone ----

    private void openBindPage() throws Exception {
        RNSDK.getInstance().bindPhone(game);
        shadowOf(Looper.getMainLooper()).idle();
        type("rn_phone_input_et", PHONE);
        click("rn_phone_input_btn");
    }

    @Test
    public void bindPhoneMakesAPhoneUserAndTellsTheGameAlsoWithControlOff() throws Exception {
        server.setVerifySwitch("0");
        loginGuest();
        login();
        openBindPage();
        click("rn_code_edittext_time_tv");
        until(() -> server.smsCode(PHONE, "2") != null);
        type("rn_phone_bind_code_bind_et", server.smsCode(PHONE, "2"));
        click("rn_phone_bind_btn");

        until(() -> listener.count("bindAccount") == 1);
        // This is the first call, because with the switch off this login recorded no loginTime.
        // The game gets success with no data object.
        assertEquals("bindAccount 0 success null", listener.calls().get(0));
        User user = CurrentLoginUserUtil.getCurrentUser(app);
        assertEquals("phone", user.getType());
        assertEquals(PHONE, user.getName());
        // Binding turns the guest into a phone user, whose next step is the real-name prompt.
        assertEquals(string("rn_verify_id_tips"), warning());
    }

    @Test
    public void customerServiceFromTheBindPageOpensTheServicePage() throws Exception {
        loginGuest();
        openBindPage();
        click("rn_phone_bind_gm");
        Activity page = startNextActivity();
        assertTrue(page instanceof RnCustomerServiceActivity);
        assertEquals(100, page.getIntent().getIntExtra("open_source", 0));
    }

    // ---- 7. status query ----

    @Test
    public void queryUserStatusReconnectsWhenTheVerifyStateChanged() throws Exception {
        String uid = phoneUser();
        login();
        assertFalse(server.socketLoggedIn(uid));
        // The verify state changes through the direct API, and the status query that follows is
        // what leads to the reconnect as type 3.
        call(r -> RNSDK.getInstance().verifyIdInfo(app, "韩梅梅", ADULT_ID, "", r)); // verified elsewhere
        call(r -> RNSDK.getInstance().queryUserStatus(game, r));
        runClockUntil(() -> server.socketUserType(uid) == 3);
    }
}
