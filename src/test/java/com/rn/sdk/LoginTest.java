/*
 * Runs the SDK's login flows through its real screens against the test server: guest, saved token,
 * phone password and SMS code, registration, password reset, third-party sign-in, account
 * switching, anti-addiction control, logout and privacy consent. Each test starts a fresh
 * GameActivity; game.loginCode stays Integer.MIN_VALUE until the login callback answers, and
 * loggedIn checks a 0 answer and resets it so the next wait sees only a new one. register leaves a
 * phone account saved and logged out, ready for the tests that log it in again.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.widget.CodeButton;
import com.rn.sdk.widget.CodeEditText;

import org.cocos2dx.javascript.GameActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.sdk.util.ClickThrottle;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.LoginTracker;
import app.sdk.util.UserInfoUtil;

/** Login jobs, driven through the real screens against the server stand-in. */
public class LoginTest extends ServerTestCase {

    private GameActivity game;

    @Before
    public void startGame() {
        // A fresh activity per test, so loginCode starts at its MIN_VALUE sentinel.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private void agree() throws Exception {
        CheckBox box = (CheckBox) find("r2_cb_user_agree");
        // A click toggles the box, so it is clicked only when unticked.
        if (!box.isChecked()) {
            click("r2_cb_user_agree");
        }
    }

    /** Taps the widget's code label and waits for the SDK to take the server's answer (its countdown starts). */
    private void requestCode(String widget) throws Exception {
        // The countdown label lives inside the widget, looked up by resource name.
        TextView label = find(widget).findViewById(app.getResources().getIdentifier("rn_code_edittext_time_tv", "id", app.getPackageName()));
        label.performClick();
        until(() -> label.getText().toString().endsWith("秒"));
    }

    private void loggedIn() throws Exception {
        until(() -> game.loginCode != Integer.MIN_VALUE);
        assertEquals(0, game.loginCode);
        // Puts the sentinel back so a later loggedIn waits for a fresh answer.
        game.loginCode = Integer.MIN_VALUE;
    }

    /** From the guest page: phone number page, then the page checkPhoneExists leads to. */
    private void enterPhone(String phone) throws Exception {
        game.login();
        agree();
        click("rn_guest_login_phone_login_view");
        type("rn_phone_input_et", phone);
        // An unknown number leads to the registration page and a registered one to the password
        // login page.
        click("rn_phone_input_btn");
    }

    private void register(String phone, String password) throws Exception {
        enterPhone(phone);
        until(() -> find("rn_phone_reg_reg_btn") != null);
        type("rn_phone_reg_pwd_et", password);
        type("rn_phone_reg_confirm_pwd_et", password);
        requestCode("rn_phone_reg_code_et");
        // The code is read from the server, so the wait covers the SMS request reaching it.
        until(() -> server.smsCode(phone, "1") != null);
        type("rn_phone_reg_code_et", server.smsCode(phone, "1"));
        click("rn_phone_reg_reg_btn");
        loggedIn();
        // Logs out at the end so each caller starts logged out with the account still saved.
        RNSDK.getInstance().logout(app);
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
        // One saved user after one guest login.
        assertEquals(1, UserInfoUtil.getAllUsers(app).size());
        assertNotNull(ShadowToast.getLatestToast());
        // The guest flag view is shown after login.
        assertNotNull(find("rn_guest_flag_login"));
    }

    @Test
    public void untickedAgreementStopsGuestLogin() throws Exception {
        game.login();
        // Unticks the agreement if the screen came up with it ticked.
        if (((CheckBox) find("r2_cb_user_agree")).isChecked()) {
            click("r2_cb_user_agree");
        }
        click("rn_guest_login_guest_login_view");
        assertEquals(string("rn_enter_agree_tips"), ShadowToast.getTextOfLatestToast());
        // The login callback never ran.
        assertEquals(Integer.MIN_VALUE, game.loginCode);
    }

    @Test
    public void savedUserLogsInWithItsTokenAndRejectedTokenFallsBackToGuestPage() throws Exception {
        User guest = loginGuest();
        game.login();
        // The saved token logs in without any screen, as the same uid.
        loggedIn();
        assertEquals(guest.getUid(), ((LoginResponseData) game.loginData).getUid());

        // A freshly started server knows none of the earlier tokens, so the saved one is rejected.
        serverDown();
        server = standin.server.GameServer.start();
        server.pointSdkAt(app);
        game.login();
        until(() -> find("rn_guest_login_guest_login_view") != null);
        // The rejected token sends the player to the guest page without answering the game.
        assertEquals(Integer.MIN_VALUE, game.loginCode);
    }

    @Test
    public void registeredPhoneLogsInWithPasswordOrSmsCode() throws Exception {
        register("13900000001", "abc123");
        // The saved account name holds the start of the phone number.
        assertTrue(UserInfoUtil.getAllUsers(app).get(0).getName().contains("1390"));

        enterPhone("13900000001");
        until(() -> find("rn_phone_login_btn") != null);
        type("rn_phone_login_phone_login_et", "wrong1");
        click("rn_phone_login_btn");
        // A wrong password gives an error toast and no login.
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("密码"));
        type("rn_phone_login_phone_login_et", "abc123");
        click("rn_phone_login_btn");
        loggedIn();
        assertEquals("phone", CurrentLoginUserUtil.getCurrentUser(app).getType());

        RNSDK.getInstance().logout(app);
        enterPhone("13900000001");
        until(() -> find("rn_phone_login_btn") != null);
        click("rn_phone_login_code_login_layout");
        requestCode("rn_phone_login_code_login_et");
        until(() -> server.smsCode("13900000001", "4") != null);
        // Picks whichever of two codes differs from the server's, so the first try is always
        // wrong.
        type("rn_phone_login_code_login_et", "000000".equals(server.smsCode("13900000001", "4")) ? "111111" : "000000");
        click("rn_phone_login_btn");
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码"));
        type("rn_phone_login_code_login_et", server.smsCode("13900000001", "4"));
        click("rn_phone_login_btn");
        loggedIn();
    }

    @Test
    public void savedPhoneNumberLogsInByTokenAfterACancelledWait() throws Exception {
        register("13900000005", "abc123");
        User saved = LoginTracker.loadPhoneLoginUser(game);
        saved.setName("139****0005"); // as a server that masks the number names the account
        LoginTracker.savePhoneLoginUser(game, saved);
        game.login();
        agree();
        click("rn_guest_login_phone_login_view");
        // Clears the static click window so the tap below is not swallowed.
        ClickThrottle.lastClickTime = 0;
        // Clicked directly rather than through click, so the loading dialog can be caught while
        // the request is pending.
        find("rn_phone_input_btn").performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(loading).getOnCancelListener().onCancel(loading); // the player gives up waiting once
        loading.dismiss();
        // The retry logs the saved phone user in by its token.
        click("rn_phone_input_btn");
        loggedIn();
    }

    @Test
    public void codeCountdownRestartsWithoutASecondTimerAndCancelGivesTheRequestBack() throws Exception {
        CodeEditText field = new CodeEditText(game);
        TextView label = field.findViewById(app.getResources().getIdentifier("rn_code_edittext_time_tv", "id", app.getPackageName()));
        // Both countdown widgets are run through the same restart and cancel checks.
        restartThenCancel(label, field::startCountDown, field::cancelCountDown);
        CodeButton button = new CodeButton(game);
        restartThenCancel(button, button::startCountDown, button::cancelCountDown);
    }

    private void restartThenCancel(TextView label, Runnable start, Runnable cancel) throws Exception {
        start.run();
        // 59 seconds shows that one tick has passed.
        until(() -> label.getText().toString().equals("59秒"));
        start.run(); // tapped again while counting
        // A restart puts the label back to 60 instead of running a second timer alongside.
        until(() -> label.getText().toString().equals("60秒"));
        cancel.run();
        Thread.sleep(1300); // past the first countdown's next tick
        shadowOf(Looper.getMainLooper()).idle();
        // After cancel the label shows its idle text and can be tapped again, so no old timer
        // rewrote it.
        assertEquals("获取验证码", label.getText().toString());
        assertTrue(label.isClickable() && label.isEnabled());
    }

    @Test
    public void registerRefusesMismatchedPasswords() throws Exception {
        enterPhone("13900000002");
        until(() -> find("rn_phone_reg_reg_btn") != null);
        type("rn_phone_reg_pwd_et", "abc123");
        type("rn_phone_reg_confirm_pwd_et", "abc124");
        click("rn_phone_reg_reg_btn");
        // Mismatched passwords are refused on the device, before any code is requested.
        assertEquals(string("rn_reg_pwd_match_err"), ShadowToast.getTextOfLatestToast());
        // No SMS code reached the server for this number.
        assertNull(server.smsCode("13900000002", "1"));
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        register("13900000003", "abc123");
        enterPhone("13900000003");
        // The gm link on the password login page starts the reset flow.
        click("rn_phone_login_gm");
        requestCode("rn_change_pwd_code_code_et");
        until(() -> server.smsCode("13900000003", "3") != null);
        type("rn_change_pwd_code_code_et", server.smsCode("13900000003", "3"));
        click("rn_change_pwd_code_next_btn");
        type("rn_change_pwd_pwd_pwd_et", "new456");
        type("rn_change_pwd_pwd_confirm_pwd_et", "new456");
        click("rn_change_pwd_pwd_reset_btn");
        // After the reset the success page leads back to password login, where only the new
        // password is tried.
        click("rn_change_pwd_success_login_btn");
        type("rn_phone_login_phone_login_et", "new456");
        click("rn_phone_login_btn");
        loggedIn();
    }

    @Test
    public void weChatAndQqLoginThroughTheSignInStandIns() throws Exception {
        game.login();
        agree();
        click("rn_guest_login_other_login_tv");
        click("rn_tp_login_wx_login_view");
        // Starts the WeChat sign-in activity before its answer is delivered.
        startNextActivity();
        weChatAnswers(true, 0);
        loggedIn();
        assertTrue(CurrentLoginUserUtil.getCurrentUser(app).getWxOpenId().length() > 0);

        RNSDK.getInstance().logout(app);
        game.login();
        agree();
        click("rn_guest_login_other_login_tv");
        click("rn_tp_login_qq_login_view");
        // The QQ sign-in completes once its activity is started, with no answer supplied by the
        // test.
        startNextActivity();
        loggedIn();
        assertTrue(CurrentLoginUserUtil.getCurrentUser(app).getQqOpenId().length() > 0);
    }

    @Test
    public void switchAccountDeletesOrLogsInAsAnotherSavedUser() throws Exception {
        User first = loginGuest();
        // Saving the guest makes it the one account the switch view lists.
        UserInfoUtil.saveUser(app, first);
        Result result = new Result();
        com.rn.sdk.dialog.AccountDialog dialog = new com.rn.sdk.dialog.AccountDialog(game, result);
        dialog.setOp("switch");
        dialog.displaySwitchLoginView();
        dialog.show();
        // Logging in from the switch view answers 0 and makes the saved user current again.
        click("rn_switch_login_btn");
        until(result::done);
        assertEquals(0, (int) result.code);
        assertEquals(first.getUid(), CurrentLoginUserUtil.getCurrentUser(app).getUid());

        Result other = new Result();
        dialog = new com.rn.sdk.dialog.AccountDialog(game, other);
        dialog.setOp("switch");
        dialog.displaySwitchLoginView();
        dialog.show();
        click("rn_switch_other_tv");
        until(other::done);
        // Choosing another account leaves the current user without a token.
        assertNull(CurrentLoginUserUtil.getCurrentUser(app).getToken());
    }

    @Test
    public void controlledGuestLoginWaitsForTheAntiAddictionServer() throws Exception {
        // With the verify switch on, a guest login also logs the user into the anti-addiction
        // socket before answering.
        server.setVerifySwitch("1");
        game.login();
        agree();
        click("rn_guest_login_guest_login_view");
        loggedIn();
        assertTrue(server.socketLoggedIn(CurrentLoginUserUtil.getCurrentUser(app).getUid()));
    }

    @Test
    public void logoutForgetsTheUserAndExitAnswersSuccess() throws Exception {
        loginGuest();
        RNSDK.getInstance().logout(app);
        // Logout keeps a current user record but drops its token.
        assertNull(CurrentLoginUserUtil.getCurrentUser(app).getToken());
        Result exit = new Result();
        RNSDK.getInstance().exit(game, exit);
        assertEquals(0, (int) exit.code);
        assertEquals("success", exit.message);
    }

    @Test
    public void consentAgreeGivesInitSuccessAndDisagreeThenThinkAgainBringsItBack() throws Exception {
        Result result = new Result();
        RNSDK.getInstance().showPrivacyDialog(game, result);
        // Declining shows a warning; its right button returns to the consent dialog, where
        // agreeing answers "init success".
        click("tv_cancel");
        click("rn_warning_dialog_right_btn");
        click("tv_agree");
        assertEquals(0, (int) result.code);
        assertEquals("init success", result.message);

        Result again = new Result();
        RNSDK.getInstance().showPrivacyDialog(game, again);
        // Consent already given for this version answers without showing the dialog.
        until(again::done);
        assertEquals(0, (int) again.code);

        // A new privacy version brings the dialog back and no answer is given until the player
        // acts.
        server.setPrivacyVersion("2");
        Result changed = new Result();
        RNSDK.getInstance().showPrivacyDialog(game, changed);
        until(() -> find("tv_agree") != null);
        assertNull(changed.code);
    }
}
