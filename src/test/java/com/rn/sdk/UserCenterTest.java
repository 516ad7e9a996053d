/*
 * Drives the user centre as a player would. Most tests save a user, open UserCenterActivity
 * through RNSDK.showUserCenter, tap its pages' views by resource id name, then check the game's
 * callback, the saved current user, the saved user list and what the test server holds. The
 * helpers here read views from the activity itself, while find, click and type of ServerTestCase
 * read dialogs; every tap resets ClickThrottle.lastClickTime so that taps in a row are not
 * throttled. Pages may change only after a server answer, so such steps wait with until, and SMS
 * codes are read back from the server by phone and kind.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.PhoneBoundRequestData;
import com.rn.sdk.entity.request.PhonePwdLoginRequestData;
import com.rn.sdk.entity.request.PhoneRegisterRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.UserCenterActivity;

import org.cocos2dx.javascript.GameActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.sdk.util.ClickThrottle;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.HttpUtil;
import app.sdk.util.UserInfoUtil;

/** User-centre jobs, from RNSDK.showUserCenter through the real fragments to the server stand-in. */
public class UserCenterTest extends ServerTestCase {

    /**
     * The account most tests log in with.
     */
    private static final String PHONE = "13800000001";
    /**
     * The second account in the switch tests, and the new number in the change-phone test.
     */
    private static final String NEW_PHONE = "13900000002";
    /**
     * Kept so that a test can end the activity's lifecycle before opening the centre again.
     */
    private ActivityController<UserCenterActivity> controller;
    private UserCenterActivity uc;
    /**
     * One callback for the whole test; it is reset by hand before the centre is reopened in the
     * same test.
     */
    private final Result result = new Result();

    /** Registers a phone user (with a password) through the stand-in and saves it as the SDK would. */
    private User loginPhone(String phone) {
        // The register request must carry the code the server recorded for this send, read back
        // under kind "1", so the send has to come first.
        HttpUtil.request(new SendMsgRequestData(app, phone));
        LoginResponseData data = new LoginResponseData(HttpUtil.request(
                new PhoneRegisterRequestData(app, phone, "secret1", server.smsCode(phone, "1"))).getResponse());
        return save(new User(data));
    }

    /** A guest whose phone was bound on the server only: no password, still a guest on this device. */
    private User guestWithPhone(String phone) {
        // loginGuest saves only the current user, so save also puts the guest into the user list.
        User guest = save(loginGuest());
        HttpUtil.request(new SendMsgRequestData(app, phone, "2"));
        // The binding is made on the server only; the guest saved on this device keeps its guest
        // type until the centre's status query merges the change.
        HttpUtil.request(new PhoneBoundRequestData(app, phone, server.smsCode(phone, "2")));
        return guest;
    }

    private User save(User user) {
        // Tests read both the current user and the saved list, so both are written.
        CurrentLoginUserUtil.saveUser(app, user);
        UserInfoUtil.saveUser(app, user);
        return user;
    }

    private User saved() {
        return CurrentLoginUserUtil.getCurrentUser(app);
    }

    /** The game opens the user centre; the activity it asks for is started and its status query answered. */
    private void open() throws Exception {
        // showUserCenter only asks for the activity; the test takes the recorded intent and builds
        // the activity from it, with its extras.
        RNSDK.getInstance().showUserCenter(app, "u1", "r1", "s1", result);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
        uc = controller.get();
        // The wait ends on either centre's title, or on a callback that came before any page, such
        // as code 4 when no user is saved.
        until(() -> view("rn_phone_user_center_title") != null || view("rn_guest_user_center_title") != null
                || result.done());
    }

    /** The shown view with this id name in the user-centre activity (in the given parent if any), or null. */
    private View view(String idName) {
        View v = uc.findViewById(id(idName));
        // A view that exists but is not shown counts as absent, which is how the tests tell which
        // page is current.
        return v != null && v.isShown() ? v : null;
    }

    private View in(String parent, String idName) {
        // The parent must be shown, or view returns null and this throws.
        return view(parent).findViewById(id(idName));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void tap(View v) {
        // A player takes longer than the throttle's interval between taps.
        ClickThrottle.lastClickTime = 0;
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String idName) {
        tap(view(idName));
    }

    /** A SettingView row of account manage takes its clicks on its inner layout. */
    private void row(String name) {
        // For example, row("qq") clicks the inner layout of rn_user_center_account_manage_qq_view.
        tap(in("rn_user_center_account_manage_" + name + "_view", "rn_setting_view_layout"));
    }

    private String flag(String name) {
        // The row's right-hand text, such as the already-setting or no-setting string.
        return ((TextView) in("rn_user_center_account_manage_" + name + "_view", "rn_setting_view_setting_tv")).getText().toString();
    }

    private boolean rowEnabled(String name) {
        // Linked or verified rows turn this layout disabled, which the tests use as their done
        // signal.
        return in("rn_user_center_account_manage_" + name + "_view", "rn_setting_view_layout").isEnabled();
    }

    private void back(String titleIdName) {
        tap(in(titleIdName, "rn_title_view_back"));
    }

    /** Types into an IconEditText of the activity. */
    private void fill(String idName, String text) {
        ((EditText) in(idName, "rn_icon_edittext_et")).setText(text);
        // Idles so that main-looper work posted by the text change runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Waits until the newest dialog (a request's loading dialog) is gone. */
    private void settle() throws Exception {
        // Used where a refused request leaves the page unchanged, so there is no new view to wait
        // for.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openMergesServerStatusAndShowsThePhoneCentreAndBackCloses() throws Exception {
        // The phone exists only on the server, so the assertions below show what opening the
        // centre merged into the local user.
        guestWithPhone(PHONE);
        open();

        assertEquals(PHONE, text(view("rn_phone_user_center_username_tv")));
        // After the merge, the type, the name and the verify code come from the server, and the
        // first list entry matches.
        assertEquals("phone", saved().getType());
        assertEquals(PHONE, saved().getName());
        assertEquals("0", saved().getVerifyCode());
        assertEquals("phone", UserInfoUtil.getAllUsers(app).get(0).getType());

        // Back on the phone centre reports -1 to the game and finishes the activity.
        back("rn_phone_user_center_title");
        assertEquals(-1, (int) result.code);
        assertTrue(uc.isFinishing());
    }

    @Test
    public void openWithoutUserGives4AndCancelledLoadingGivesMinus1() throws Exception {
        open();
        // With no saved user the centre reports 4 and closes without showing a page.
        assertEquals(4, (int) result.code);
        assertTrue(uc.isFinishing());

        save(loginGuest());
        // A no-op executor keeps AsyncTask work from ever running, so the status query never
        // answers and its loading dialog stays up to be cancelled.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Result cancelled = new Result();
        RNSDK.getInstance().showUserCenter(app, "u1", "r1", "s1", cancelled);
        uc = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Cancelling the loading dialog is treated like backing out: -1 and the activity finishes.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, (int) cancelled.code);
        assertTrue(uc.isFinishing());
    }

    @Test
    public void openWhenServerUnreachableShowsTheSavedUsersCentre() throws Exception {
        loginPhone(PHONE);
        // The server is stopped before opening, and the centre still falls back to the saved phone
        // user.
        serverDown();
        open();
        assertEquals(PHONE, text(view("rn_phone_user_center_username_tv")));
    }

    @Test
    public void guestBindsPhoneAndCentreRestartsAsPhoneCentre() throws Exception {
        save(loginGuest());
        open();
        // A guest gets the guest centre, so the phone title is absent.
        assertNull(view("rn_phone_user_center_title"));
        tap("rn_guest_user_center_gm_view");
        // The guest centre's service row asks for the customer-service activity.
        assertEquals("com.rn.sdk.model.RnCustomerServiceActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap("rn_guest_user_center_bind_btn");
        type("rn_phone_input_et", PHONE);
        // The binding pages are dialogs, so the base class's type and click are used for them.
        click("rn_phone_input_btn");
        click("rn_code_edittext_time_tv");
        // The code is sent in the background; the test waits until the server holds one under kind
        // "2".
        until(() -> server.smsCode(PHONE, "2") != null);
        type("rn_phone_bind_code_bind_et", server.smsCode(PHONE, "2"));
        click("rn_phone_bind_btn");
        // A successful binding finishes this activity and asks for a new user centre.
        until(uc::isFinishing);

        // The old activity is taken through its lifecycle before the restarted one is built.
        controller.pause().stop().destroy();
        uc = (UserCenterActivity) startNextActivity();
        until(() -> view("rn_phone_user_center_title") != null);
        assertEquals(PHONE, text(view("rn_phone_user_center_username_tv")));
        assertEquals("phone", saved().getType());
        // The restart is internal, so the game gets no callback.
        assertNull(result.code);
    }

    @Test
    public void switchAccountGives1WithTheNewLoginAndOtherGives6() throws Exception {
        User other = loginPhone(NEW_PHONE);
        loginPhone(PHONE);
        open();
        tap("rn_phone_user_center_switch_btn");
        assertNull(view("rn_phone_user_center_title"));
        // The switch dialog first shows the current account's name.
        assertEquals(PHONE, text(find("rn_switch_login_user_name_tv")));
        click("rn_switch_login_back");
        assertNotNull(view("rn_phone_user_center_title"));
        assertNull(result.code);

        tap("rn_phone_user_center_switch_btn");
        click("rn_switch_login_drop_down_iv");
        // the saved list is newest first: pick the other account
        ListView list = (ListView) find("rn_switch_login_lv");
        // Matched by uid, not by position, since the list order depends on the save order.
        for (int i = 0; i < list.getCount(); i++) {
            if (other.getUid().equals(((User) list.getItemAtPosition(i)).getUid())) {
                list.performItemClick(null, i, i);
            }
        }
        click("rn_switch_login_btn");
        until(result::done);
        assertEquals(1, (int) result.code);
        // The game receives code 1 with the other account's login data.
        assertEquals(other.getUid(), ((LoginResponseData) result.data).getUid());

        // Cleared so that done and the asserts below see only the next callback.
        result.code = null;
        open();
        tap("rn_phone_user_center_switch_btn");
        click("rn_switch_other_tv");
        // Choosing another way to log in reports 6, and the current user is cleared, leaving a
        // null uid.
        assertEquals(6, (int) result.code);
        assertNull(saved().getUid());
    }

    @Test
    public void phoneCentreRowsOpenServiceOrdersConsentAndReport() throws Exception {
        loginPhone(PHONE);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The game logs in through its own flow, so its loginCode and loginData show what the
        // report row does to the game later.
        game.login();
        until(() -> game.loginCode == 0);
        open();
        tap("rn_phone_user_center_gm_view");
        Intent gm = shadowOf(app).getNextStartedActivity();
        assertEquals("com.rn.sdk.model.RnCustomerServiceActivity", gm.getComponent().getClassName());
        // The service intent carries open_source 100 and the role id that was given to
        // showUserCenter.
        assertEquals(100, gm.getIntExtra("open_source", 0));
        assertEquals("r1", gm.getStringExtra("roleid"));

        tap("rn_phone_user_center_get_orders_view");
        assertEquals("com.rn.sdk.model.RnPayOrderActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap("rn_cancel_privacy_view");
        // The privacy row opens a dialog whose content view is tv_content.
        assertNotNull(find("tv_content"));
        ShadowDialog.getLatestDialog().dismiss();

        tap("rn_user_account_cancel_view");
        // With no app able to open the page, tapping starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Registers an activity that handles https VIEW intents, so the second tap has somewhere
        // to go.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        tap("rn_user_account_cancel_view");
        // The cancel-account page opens with the game's id in its query.
        assertEquals("https://www.games-portal.example/account_destroy/index.html?gameId=1001",
                shadowOf(app).getNextStartedActivity().getDataString());

        tap("rn_user_report_view");
        // The report row finishes the centre and tells the game's login listener 3 with null data,
        // not the centre's callback.
        assertTrue(uc.isFinishing());
        assertEquals(3, game.loginCode);
        assertNull(game.loginData);
        assertNull(result.code);
    }

    @Test
    public void accountManageShowsPhonePasswordRealNameAndLinks() throws Exception {
        loginPhone(PHONE);
        open();
        tap("rn_phone_user_center_account_manage_view");
        assertNull(view("rn_phone_user_center_title"));
        // The manage page shows the phone after its own prefix string.
        assertEquals(string("rn_user_center_account_manage_current_phone") + PHONE,
                text(view("rn_user_center_account_manage_username_tv")));
        assertEquals(string("rn_user_center_account_manage_already_setting"), flag("setpwd"));
        // A fresh phone user is not verified, and the info row stays enabled.
        assertEquals(string("rn_user_center_account_not_verify"), flag("info"));
        assertTrue(rowEnabled("info"));
        // The qq row shows no-setting while the wx row is enabled.
        assertEquals(string("rn_user_center_account_manage_no_setting"), flag("qq"));
        assertTrue(rowEnabled("wx"));

        back("rn_user_center_account_manage_title");
        assertNotNull(view("rn_phone_user_center_title"));
    }

    @Test
    public void setPasswordWithSmsCodeThenAccountManageShowsSet() throws Exception {
        guestWithPhone(PHONE);
        open();
        tap("rn_phone_user_center_account_manage_view");
        // The server-bound guest has no password yet.
        assertEquals(string("rn_user_center_account_manage_no_setting"), flag("setpwd"));
        row("setpwd");
        tap("rn_user_center_set_pwd_code_btn");
        // The set-password page's code is recorded under kind "5".
        until(() -> server.smsCode(PHONE, "5") != null);
        fill("rn_user_center_set_pwd_code_et", server.smsCode(PHONE, "5"));
        tap("rn_user_center_set_pwd_next_btn");
        fill("rn_user_center_confirm_pwd_pwd_et", "newpass1");
        fill("rn_user_center_confirm_pwd_confirm_et", "newpass1");
        tap("rn_user_center_confirm_pwd_btn");
        // Success brings the account manage page back.
        until(() -> view("rn_user_center_account_manage_title") != null);

        assertEquals(string("rn_user_center_account_manage_already_setting"), flag("setpwd"));
        assertTrue(saved().haspwd());
        // The new password works for a login request straight to the server, code 0.
        assertTrue(HttpUtil.request(new PhonePwdLoginRequestData(app, PHONE, "newpass1")).getResponse().contains("\"code\":0"));
    }

    @Test
    public void setPasswordWithWrongCodeIsRefusedAndStays() throws Exception {
        guestWithPhone(PHONE);
        open();
        tap("rn_phone_user_center_account_manage_view");
        row("setpwd");
        tap("rn_user_center_set_pwd_code_btn");
        until(() -> server.smsCode(PHONE, "5") != null);
        // The same pick of a surely wrong code as in the binding test of ServerJobsTest.
        fill("rn_user_center_set_pwd_code_et", "000000".equals(server.smsCode(PHONE, "5")) ? "111111" : "000000");
        tap("rn_user_center_set_pwd_next_btn");
        fill("rn_user_center_confirm_pwd_pwd_et", "newpass1");
        fill("rn_user_center_confirm_pwd_confirm_et", "newpass1");
        tap("rn_user_center_confirm_pwd_btn");
        settle();
        // A refused code leaves the confirm page showing and sets no password, neither locally nor
        // on the server.
        assertNotNull(view("rn_user_center_confirm_pwd_title"));
        assertFalse(saved().haspwd());
        assertFalse(HttpUtil.request(new PhonePwdLoginRequestData(app, PHONE, "newpass1")).getResponse().contains("\"code\":0"));
    }

    @Test
    public void realNameWithSmsCodeStoresVerifyAndAge() throws Exception {
        loginPhone(PHONE);
        open();
        tap("rn_phone_user_center_account_manage_view");
        row("info");
        tap("rn_user_center_set_info_code_btn");
        // The real-name page's code is recorded under kind "8".
        until(() -> server.smsCode(PHONE, "8") != null);
        fill("rn_user_center_set_info_code_et", server.smsCode(PHONE, "8"));
        tap("rn_user_center_set_info_next_btn");
        fill("rn_user_center_confirm_info_id_et", "11010119900307123X");
        fill("rn_user_center_confirm_info_name_et", "张三");
        tap("rn_user_center_confirm_info_btn");
        until(() -> view("rn_user_center_account_manage_title") != null);

        // The verified flag, verify code "1", an age of at least 30 and a non-child flag are all
        // stored on the current user.
        assertTrue(saved().isverify());
        assertEquals("1", saved().getVerifyCode());
        assertTrue(saved().getAge() >= 30);
        assertFalse(saved().isChild());
        assertEquals(string("rn_user_center_account_verify"), flag("info"));
        // Once verified, the info row shows the verified text and is disabled.
        assertFalse(rowEnabled("info"));
    }

    @Test
    public void changePhoneVerifiesOldThenNewAndRenamesTheUser() throws Exception {
        loginPhone(PHONE);
        open();
        tap("rn_phone_user_center_account_manage_view");
        row("change_phone");
        tap("rn_user_center_change_phone_btn");
        // a code typed before any was sent is refused by the server
        fill("rn_user_center_verify_change_code_et", "123456");
        tap("rn_user_center_verify_change_next_btn");
        settle();
        assertNotNull(view("rn_user_center_verify_change_title"));

        tap("rn_user_center_verify_change_code_btn");
        // The old phone's code is recorded under kind "6", the new phone's under "7".
        until(() -> server.smsCode(PHONE, "6") != null);
        fill("rn_user_center_verify_change_code_et", server.smsCode(PHONE, "6"));
        tap("rn_user_center_verify_change_next_btn");
        until(() -> view("rn_user_center_confirm_phone_title") != null);
        fill("rn_user_center_confirm_phone_phone_et", NEW_PHONE);
        tap("rn_user_center_confirm_phone_code_btn");
        until(() -> server.smsCode(NEW_PHONE, "7") != null);
        fill("rn_user_center_confirm_phone_code_et", server.smsCode(NEW_PHONE, "7"));
        tap("rn_user_center_confirm_phone_btn");
        until(() -> view("rn_user_center_account_manage_title") != null);

        // The new number replaces the name in both the current user and the first list entry.
        assertEquals(NEW_PHONE, saved().getName());
        assertEquals(NEW_PHONE, UserInfoUtil.getAllUsers(app).get(0).getName());
        assertEquals(string("rn_user_center_account_manage_current_phone") + NEW_PHONE,
                text(view("rn_user_center_account_manage_username_tv")));
    }

    @Test
    public void oldPhoneUnusableShowsChangeFailWithCustomerService() throws Exception {
        loginPhone(PHONE);
        open();
        tap("rn_phone_user_center_account_manage_view");
        row("change_phone");
        tap("rn_user_center_change_phone_btn");
        // Choosing that the old phone is unusable opens the change-fail page, whose name text ends
        // with that phone.
        tap("rn_user_center_verify_not_use_iv");
        assertTrue(text(view("rn_user_center_change_fail_username_tv")).endsWith(PHONE));
        tap("rn_user_center_change_fail_gm_iv");
        assertEquals("com.rn.sdk.model.RnCustomerServiceActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Back from the change-fail page returns to account manage.
        back("rn_user_center_change_fail_title");
        assertNotNull(view("rn_user_center_account_manage_title"));
    }

    @Test
    public void linkQqAndWeChatSavesOpenIdsAndDisablesRows() throws Exception {
        loginPhone(PHONE);
        open();
        tap("rn_phone_user_center_account_manage_view");
        row("qq");
        // Starts the activity the qq row asked for; the row turns disabled once the link is saved.
        startNextActivity();
        until(() -> rowEnabled("qq") == false);
        assertTrue(saved().isLinkedToQQ());

        row("wx");
        startNextActivity();
        // Answers the wx login with errCode 0 and a login code, as the WeChat app would.
        weChatAnswers(true, 0);
        until(() -> rowEnabled("wx") == false);
        assertTrue(saved().isLinkedToWX());
        assertEquals(string("rn_user_center_account_manage_already_setting"), flag("wx"));
        // The wx open id is saved in both stores.
        assertEquals(saved().getWxOpenId(), UserInfoUtil.getAllUsers(app).get(0).getWxOpenId());
    }

    @Test
    public void linkingAQqAlreadyUsedByAnotherUserIsRefused() throws Exception {
        loginPhone(NEW_PHONE);
        open();
        tap("rn_phone_user_center_account_manage_view");
        row("qq");
        startNextActivity();
        until(() -> rowEnabled("qq") == false);
        // The first user's activity is ended before the second user opens the centre.
        controller.pause().stop().destroy();

        loginPhone(PHONE);
        open();
        tap("rn_phone_user_center_account_manage_view");
        row("qq");
        startNextActivity();
        // The link request is refused, so the row stays enabled and the user stays unlinked.
        settle();
        assertTrue(rowEnabled("qq"));
        assertFalse(saved().isLinkedToQQ());
    }
}
