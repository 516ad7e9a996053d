/*
 * Hosts the SDK's user center screen. On creation it queries the server for the user's status
 * behind a cancelable loading dialog, merges the reply into the stored user, and then adds either
 * a guest or a phone user-center fragment. The fragments report through listener interfaces that
 * this activity implements; each handler hides the current fragment by tag and shows or adds the
 * next one in a single container, so navigation is a hand-built hide/show chain rather than a back
 * stack. Exits report a result code to the static callback set by launch. A binding success
 * instead finishes and relaunches the activity from onDestroy.
 */
package com.rn.sdk.model;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.ResourceIds;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.util.UserInfoUtil;
import app.sdk.core.widget.LoadingDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNSDK;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.QueryUserStatusRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.QueryUserStatusResponseData;
import com.rn.sdk.entity.response.ResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.usercenter.AccountManageFragment;
import com.rn.sdk.model.usercenter.ChangeFailFragment;
import com.rn.sdk.model.usercenter.ChangePhoneFragment;
import com.rn.sdk.model.usercenter.ConfirmInfoFragment;
import com.rn.sdk.model.usercenter.ConfirmPhoneFragment;
import com.rn.sdk.model.usercenter.ConfirmPwdFragment;
import com.rn.sdk.model.usercenter.GuestUserCenterFragment;
import com.rn.sdk.model.usercenter.PhoneUserCenterFragment;
import com.rn.sdk.model.usercenter.SettingInfoFragment;
import com.rn.sdk.model.usercenter.SettingPwdFragment;
import com.rn.sdk.model.usercenter.VerifyChangeFragment;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RNAntiAddictionUtil;

import java.lang.ref.WeakReference;

/**
 * One activity serves every user-center screen: each fragment calls back into it through its own
 * listener interface, and it decides which tagged fragment to hide, show or create next.
 */
public class UserCenterActivity extends BaseActivity
                                implements PhoneUserCenterFragment.FragmentListener,
                                           AccountManageFragment.AccountManageListener,
                                           GuestUserCenterFragment.GuestUserCenterListener,
                                           SettingPwdFragment.SetPwdListener,
                                           ConfirmPwdFragment.PwdConfirmListener,
                                           SettingInfoFragment.SetInfoListener,
                                           ConfirmInfoFragment.ConfirmInfoListener,
                                           ChangePhoneFragment.ChangePhoneListener,
                                           VerifyChangeFragment.VerifyChangeListener,
                                           ChangeFailFragment.ChangeFailListener,
                                           ConfirmPhoneFragment.PhoneConfirmListener {

    /**
     * Set by launch and shared by every instance because it is static; each finish path reports to
     * it, and onDestroy passes it on when relaunching. While it is null, results are silently
     * dropped.
     */
    public static RNCallback callback = null;
    /**
     * The status query currently in flight; kept so the loading dialog's cancel listener can
     * cancel it.
     */
    public TaskExecutor taskExecutor;
    /**
     * Volatile because the dialog's cancel listener and the query result may come from different
     * threads. handleUserStatus checks it first, so a reply that arrives after a cancel does not
     * add fragments to an activity that is already finishing.
     */
    public volatile boolean cancelled;
    public LoadingDialog loadingDialog = null;
    /**
     * Runs when the loading dialog is canceled during the status query. It sets the flag before
     * cancelling so that any late result is ignored, then closes the activity with the close
     * result.
     */
    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelled = true;

            // The activity is closed only when a query was actually started; otherwise only the
            // flag is set.
            if (null != UserCenterActivity.this.taskExecutor) {
                UserCenterActivity.this.taskExecutor.cancel(true);
                UserCenterActivity.this.finishWithClose();
            }
        }
    };

    /**
     * Lazily resolved container view id; 0 means not looked up yet (see getContainerId).
     */
    public int containerId = 0;
    /**
     * Set by finishOnBoundSuccess and consumed in onDestroy to start a fresh user center after
     * this one is gone.
     */
    public volatile boolean restartPending = false;

    @Override
    public void onConfirmPwdBack() {
        Logger.d("UserCenterActivity onConfirmPwdBack() called");

        // Relies on both fragments having been added earlier by showSetPwdView and onPwdConfirmed;
        // the confirm fragment stays added but hidden.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CONFIRM_PWD));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_SETTING_PWD));
        trans.commit();
    }

    @Override
    public void onPwdConfirmed(String code) {
        Logger.d("UserCenterActivity onSetPwdConfirmSelected() called");

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_SETTING_PWD));

        // An existing fragment is reused so its view state survives. The code is set in both
        // branches, so a reused fragment receives the latest code and not the one from its first
        // visit.
        ConfirmPwdFragment confirmPwdFrag =
                (ConfirmPwdFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CONFIRM_PWD);
        if (null == confirmPwdFrag) {
            Logger.d("confirmPwdFrag is null, so init it");

            confirmPwdFrag = new ConfirmPwdFragment();
            confirmPwdFrag.setCode(code);
            trans.add(this.getContainerId(), confirmPwdFrag, FRAG_TAG_CONFIRM_PWD);
        }
        else {
            Logger.d("confirmPwdFrag is not null");

            confirmPwdFrag.setCode(code);
            trans.show(confirmPwdFrag);
        }

        trans.commit();
    }

    @Override
    public void onPwdSet() {
        Logger.d("UserCenterActivity onConfirmPwdSuccess() called");

        // Ends the password flow on the account-manage screen; both password fragments stay added
        // but hidden, ready to be shown again.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CONFIRM_PWD));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));
        trans.commit();
    }

    @Override
    public void onConfirmPhoneBack() {
        Logger.d("UserCenterActivity onConfirmPhoneBack() called");

        // Steps back from the phone confirmation to the verification screen that preceded it in
        // onPhoneVerified.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CONFIRM_CHANGE));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_VERIFY_CHANGE));
        trans.commit();
    }

    @Override
    public void onPhoneChanged() {
        Logger.d("UserCenterActivity onConfirmPhoneSuccess() called");

        // After a successful phone change, control returns to account management and not to the
        // change-phone entry screen.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CONFIRM_CHANGE));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));
        trans.commit();
    }

    @Override
    public void onInfoConfirmed(String code) {
        Logger.d("UserCenterActivity onSetInfoConfirmSelected() called");

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_SETTING_INFO));

        // Same reuse pattern as onPwdConfirmed: the fragment is created once per activity, and the
        // code is refreshed on every visit.
        ConfirmInfoFragment confirmInfoFrag =
                (ConfirmInfoFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CONFIRM_INFO);
        if (null == confirmInfoFrag) {
            confirmInfoFrag = new ConfirmInfoFragment();
            confirmInfoFrag.setCode(code);
            trans.add(this.getContainerId(), confirmInfoFrag, FRAG_TAG_CONFIRM_INFO);
        }
        else {
            confirmInfoFrag.setCode(code);
            trans.show(confirmInfoFrag);
        }

        trans.commit();
    }

    @Override
    public void onInfoBack() {
        Logger.d("UserCenterActivity onSetInfoBack() called");

        // Leaving the info form returns to account management, the screen that opened it in
        // showInfoView.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_SETTING_INFO));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));
        trans.commit();
    }

    @Override
    public void onConfirmSuccess() {
        Logger.d("UserCenterActivity onConfirmInfoSuccess() called");

        // Successful info confirmation skips the setting-info form and lands on account
        // management.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CONFIRM_INFO));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));
        trans.commit();
    }

    @Override
    public void onConfirmInfoBack() {
        Logger.d("UserCenterActivity onConfirmInfoBack() called");

        // Back from the info confirmation re-shows the form that produced the code.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CONFIRM_INFO));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_SETTING_INFO));
        trans.commit();
    }

    @Override
    public void onChangeFail() {
        Logger.d("UserCenterActivity onChangeFailSelected() called");

        // Replaces the verification step with the failure screen; onChangeFailBack later returns
        // from it to account management.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_VERIFY_CHANGE));

        ChangeFailFragment changeFailFrag =
                (ChangeFailFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CHANGE_FAIL);
        if (null == changeFailFrag) {
            changeFailFrag = new ChangeFailFragment();
            trans.add(this.getContainerId(), changeFailFrag, FRAG_TAG_CHANGE_FAIL);
        }
        else {
            trans.show(changeFailFrag);
        }

        trans.commit();
    }

    @Override
    public void onPhoneVerified(String code) {
        Logger.d("UserCenterActivity onChangePhoneConfirmSelected() called");

        // The code argument is only logged by name here; the confirmation fragment is created or
        // shown without it.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_VERIFY_CHANGE));

        ConfirmPhoneFragment confirmChangeFrag =
                (ConfirmPhoneFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CONFIRM_CHANGE);
        if (null == confirmChangeFrag) {
            confirmChangeFrag = new ConfirmPhoneFragment();
            trans.add(this.getContainerId(), confirmChangeFrag, FRAG_TAG_CONFIRM_CHANGE);
        }
        else {
            trans.show(confirmChangeFrag);
        }

        trans.commit();
    }

    @Override
    public void onAccountManageBack() {
        Logger.d("UserCenterActivity onAccountManageBack() called");

        // Returns to the phone user center, the only entry fragment added with a tag. Account
        // management is reachable only from it through onAccountManage.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_PHONE_USER_CENTER));
        trans.commit();
    }

    @Override
    public void onUserCenterBack() {
        Logger.d("UserCenterActivity onPhoneUserCenterBack() is called");

        // Closing from the top-level screen reports result -1 through finishWithClose.
        finishWithClose();
    }

    @Override
    public void onGuestUserCenterBack() {
        Logger.d("UserCenterActivity onGuestUserCenterBack() is called");

        finishWithClose();
    }

    @Override
    public void onPwdBack() {
        Logger.d("UserCenterActivity onSetPwdBack() called");

        // Back from the password form returns to account management, which opened it in
        // showSetPwdView.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_SETTING_PWD));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));
        trans.commit();
    }

    @Override
    public void onVerifyChangeBack() {
        Logger.d("UserCenterActivity onVerifyChangeBack() called");

        // Back from verification returns to the change-phone form that led into it.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_VERIFY_CHANGE));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CHANGE_PHONE));
        trans.commit();
    }

    @Override
    public void onChangeFailBack() {
        Logger.d("UserCenterActivity onChangeFailBack() called");

        // The failure screen exits to account management and not to the verification step.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CHANGE_FAIL));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));
        trans.commit();
    }

    @Override
    public void onChangePhoneBack() {
        Logger.d("UserCenterActivity onChangePhoneBack() called");

        // Back from the change-phone form returns to account management.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CHANGE_PHONE));
        trans.show(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));
        trans.commit();
    }

    @Override
    public void showInfoView() {
        Logger.d("UserCenterActivity onInfoSelected() called");

        // Opens the info form on top of account management, creating it on first use and
        // re-showing it after that.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));

        SettingInfoFragment settingInfoFrag =
                (SettingInfoFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_SETTING_INFO);
        if (null == settingInfoFrag) {
            settingInfoFrag = new SettingInfoFragment();
            trans.add(this.getContainerId(), settingInfoFrag, FRAG_TAG_SETTING_INFO);
        }
        else {
            trans.show(settingInfoFrag);
        }

        trans.commit();
    }

    @Override
    public void showSetPwdView() {
        Logger.d("UserCenterActivity onSetPwdSelected() called");

        // Same create-once-then-show pattern as the other forward navigation handlers, here for
        // the password form.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));

        SettingPwdFragment settingPwdFrag =
                (SettingPwdFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_SETTING_PWD);
        if (null == settingPwdFrag) {
            Logger.d("settingPwdFrag is null, so init");
            settingPwdFrag = new SettingPwdFragment();
            trans.add(this.getContainerId(), settingPwdFrag, FRAG_TAG_SETTING_PWD);
        }
        else {
            Logger.d("settingPwdFrag is not null");
            trans.show(settingPwdFrag);
        }

        trans.commit();
    }

    @Override
    public void showChangePhoneView() {
        Logger.d("UserCenterActivity onChangePhoneSelected() called");

        // Entry point of the phone-change chain: change phone, then verify, then either confirm or
        // fail.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE));

        ChangePhoneFragment changePhoneFrag =
                (ChangePhoneFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CHANGE_PHONE);
        if (null == changePhoneFrag) {
            changePhoneFrag = new ChangePhoneFragment();
            trans.add(this.getContainerId(), changePhoneFrag, FRAG_TAG_CHANGE_PHONE);
        }
        else {
            trans.show(changePhoneFrag);
        }

        trans.commit();
    }

    @Override
    public void showVerifyChangeView() {
        Logger.d("UserCenterActivity onVerifyChangeSelected() called");

        // Unlike the other forward steps, this hides the change-phone form and not account
        // management, so onVerifyChangeBack can re-show it.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_CHANGE_PHONE));

        VerifyChangeFragment verifyChangeFrag =
                (VerifyChangeFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_VERIFY_CHANGE);
        if (null == verifyChangeFrag) {
            verifyChangeFrag = new VerifyChangeFragment();
            trans.add(this.getContainerId(), verifyChangeFrag, FRAG_TAG_VERIFY_CHANGE);
        }
        else {
            trans.show(verifyChangeFrag);
        }

        trans.commit();
    }

    @Override
    public void onAccountManage() {
        Logger.d("UserCenterActivity onAccountManageSelected() called");

        // Forward step from the phone user center. The hidden phone center is re-shown by
        // onAccountManageBack.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(getSupportFragmentManager().findFragmentByTag(FRAG_TAG_PHONE_USER_CENTER));

        AccountManageFragment accountManageFrag =
                (AccountManageFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ACCOUNT_MANAGE);
        if (null == accountManageFrag) {
            Logger.d("created it and add it");
            accountManageFrag = new AccountManageFragment();
            trans.add(this.getContainerId(), accountManageFrag, FRAG_TAG_ACCOUNT_MANAGE);
        }
        else {
            Logger.d("show it");
            trans.show(accountManageFrag);
        }

        trans.commit();
    }

    @Override
    public void showGMView() {
        Logger.d("UserCenterActivity.onGMSelected() called");

        // Opens customer service as a separate activity and passes along the stored user, role and
        // server identifiers read from shared preferences. NEW_TASK is added because the intent is
        // started with the flags of a standalone task.
        Intent customerServiceIntent = new Intent(UserCenterActivity.this, RnCustomerServiceActivity.class);
        customerServiceIntent.putExtra("open_source", 100);

        Context context = getBaseContext();

        final String uid = SharedPrefsUtil.getUid( context );
        final String roleId = SharedPrefsUtil.getRoleId( context );
        final String serverId = SharedPrefsUtil.getServerId( context );

        customerServiceIntent.putExtra("uid", uid);
        customerServiceIntent.putExtra("roleid", roleId);
        customerServiceIntent.putExtra("serverid", serverId);

        customerServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The customer service activity gets the callback only through a WeakReference, so it does
        // not keep the caller's callback alive by itself.
        RnCustomerServiceActivity.callbackRef = new WeakReference<RNCallback>(UserCenterActivity.callback);

        startActivity(customerServiceIntent);
    }

    /**
     * Logs out through the SDK first, then reports result 6 with no message or payload, and
     * finishes.
     */
    public void onLogout() {
        Logger.d("UserCenterActivity onLogout() is called");
        RNSDK.getInstance().logout(this);

        if (null != callback) {
            callback.onCompleted(6, null, null);
        }
        finish();
    }

    /**
     * Reports result 1 together with the new login data so the caller receives the switched
     * account.
     */
    public void finishOnSwitchSuccess(LoginResponseData loginResponseData) {
        Logger.d("UserCenterActivity onSwitchSuccessFinish() is called");
        if (null != callback) {
            callback.onCompleted(1, null, loginResponseData);
        }
        finish();
    }

    /**
     * Sends no result to the callback. Instead it marks a restart, so onDestroy relaunches the
     * user center, which re-queries status and picks the screen that matches the newly bound
     * account.
     */
    public void finishOnBoundSuccess(ResponseData responseData) {
        Logger.d("UserCenterActivity onBoundSuccessFinish() is called");

        restartPending = true;
        finish();
    }

    /**
     * Common exit for closes and cancels: result -1 with no message or payload.
     */
    public void finishWithClose() {
        Logger.d("UserCenterActivity.onCloseViewFinish() is called");

        if (null != callback) {
            callback.onCompleted(-1, null, null);
        }
        finish();
    }

    /**
     * Used when the stored user type is neither guest nor phone; it reports result 4 with a
     * message.
     */
    public void finishNotLoggedIn() {
        Logger.d("UserCenterActivity onNotLoginFinish() is called");
        if (null != callback) {
            callback.onCompleted(4, "user NOT logged in yet", null);
        }
        finish();
    }

    /**
     * Thin entry point that delegates to finishOnSwitchSuccess, which reports and finishes.
     */
    public void onSwitchLoginSuccess(LoginResponseData loginResponseData) {
        Logger.d("UserCenterActivity callbackOnSwitchLoginSuccess() is called");
        finishOnSwitchSuccess(loginResponseData);
    }

    /**
     * Delegates to finishOnBoundSuccess, which triggers the relaunch.
     */
    public void onBindSuccess(ResponseData responseData) {
        Logger.d("UserCenterActivity callbackOnBindSuccess() is called");

        finishOnBoundSuccess(responseData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("UserCenterActivity.onCreate() called");

        // The layout is looked up by resource name at runtime. No fragment is added here; the
        // container stays empty until the status query completes.
        setContentView(ResourceIds.getLayoutId(getApplicationContext(), "rn_user_center"));
        queryUserStatus();
    }

    @Override
    public void onStart() {
        Logger.d("UserCenterActivity onStart() called");

        super.onStart();
    }

    @Override
    public void onDestroy() {
        Logger.d("UserCenterActivity onDestroy() called");

        // The restart runs after super.onDestroy. The flag is cleared first so the relaunch
        // happens once per binding. The application context is used because this activity is going
        // away, and launch adds NEW_TASK, which makes that start valid.
        super.onDestroy();
        if (restartPending) {
            restartPending = false;
            Logger.d("UserCenterActivity restarts....");

            launch(getApplicationContext(), callback);
        }
    }

    @Override
    public void onResume() {
        Logger.d("UserCenterActivity onResume() called");

        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.d("UserCenterActivity onPause() called");

        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d("UserCenterActivity onStop() called");

        super.onStop();
    }

    /**
     * With the key ignored, the only exits are the fragment callbacks, and each of them reports a
     * result to the callback or relaunches.
     */
    @Override
    public void onBackPressed() {
        /* disable back key */
    }

    /**
     * Resets the cancel flag and shows the dialog before starting the task, so a cancel can only
     * refer to this query. The completion callback hides the dialog and then hands the response to
     * handleUserStatus.
     */
    public final void queryUserStatus() {
        Logger.d("UserCenterActivity.queryUserStatus() called");

        this.cancelled = false;
        showLoadingDialog();

        /* Start the task */
        this.taskExecutor = new TaskExecutor(new QueryUserStatusRequestData(UserCenterActivity.this.getBaseContext()));
        this.taskExecutor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                hideLoadingDialog();
                handleUserStatus(response);
            }
        });
    }

    /**
     * A failed request, a non-zero code or an error all fall back to the locally stored user
     * without changing it. Only a clean reply merges the server fields into the user, saves it,
     * and possibly reconnects anti-addiction. Every path except cancellation ends in
     * showUserCenterFor.
     */
    public final void handleUserStatus(NetworkResponse response) {

        User user = null;

        if (this.cancelled) {
            return;
        }
        else if (null != response && response.isSuccess()) {
            QueryUserStatusResponseData responseData = new QueryUserStatusResponseData(response.getResponse());
            if (0 == responseData.code && null == responseData.getError()) {
                // Set only for users who are not pure guests when the server's verify value
                // differs from the locally stored one. For example, a local value that differs
                // from the server's new value triggers a reconnect after saving.
                boolean needToCloseAndReconnectAntiAddiction = false;
                String newVerify = responseData.getVerify();
                Logger.d("UserCenterActivity.queryUserStatus()  responseData.getVerify():" + newVerify);

                user = CurrentLoginUserUtil.getCurrentUser(getBaseContext());

                if (!user.isPureGuest()) {
                    String localVerify = user.getVerifyCode();
                    Logger.d("UserCenterActivity.queryUserStatus() localVerify:" + localVerify);
                    if (!localVerify.equals(newVerify)) {
                        needToCloseAndReconnectAntiAddiction = true;
                    }
                }

                user.setIsverify(responseData.isVerified());
                user.setVerifyCode(newVerify);
                Logger.d("UserCenterActivity.queryUserStatus() user verify:" + user.getVerifyCode());

                // Open ids and the phone overwrite local values only when the server sends a
                // non-empty string, so a missing field never erases stored data.
                String qqOpenId = responseData.qqOpenId;
                if (!TextUtils.isEmpty(qqOpenId)) {
                    user.setQqOpenId(qqOpenId);
                }
                String wxOpenID = responseData.wxOpenId;
                if (!TextUtils.isEmpty(wxOpenID)) {
                    user.setWxOpenId(wxOpenID);
                }
                String phoneNum = responseData.phone;
                if (!TextUtils.isEmpty(phoneNum)) {
                    // A non-empty phone turns the user into a phone user named by that number, so
                    // showUserCenterFor then picks the phone user center even if the stored type
                    // was guest.
                    user.setName(phoneNum);
                    user.setType("phone");
                }
                // Written to both stores before any reconnect, so the updated verify value is
                // persisted before anti-addiction is restarted.
                CurrentLoginUserUtil.saveUser(getBaseContext(), user);
                UserInfoUtil.saveUser( getBaseContext(), user );

                if (needToCloseAndReconnectAntiAddiction) {
                    RNAntiAddictionUtil.getInstance().closeAndReconnect( this );
                }
            } else {
                user = CurrentLoginUserUtil.getCurrentUser(getBaseContext());
            }
        } else {
            user = CurrentLoginUserUtil.getCurrentUser(getBaseContext());
        }

        showUserCenterFor(user);
    }

    /**
     * Chooses the entry screen from the type string. "guest" and "phone" each add their fragment,
     * while any other value, including null, finishes with result 4.
     */
    public final void showUserCenterFor(User user) {

        String userType = user.getType();
        if ("guest".equals(userType)) {
            Logger.d("current user is the guest user");
            this.showGuestUserCenter();
        }
        else if ("phone".equals(userType)) {
            Logger.d("current user is the phone user");
            this.showPhoneUserCenter();
        }
        else {
            Logger.d("cannot parse the current user, so finish UserCenterActivity");
            finishNotLoggedIn();
        }
    }

    public final void showGuestUserCenter() {

        // Added without a tag; none of the navigation handlers looks the guest screen up.
        GuestUserCenterFragment guestUserCenterFrag = new GuestUserCenterFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(this.getContainerId(), guestUserCenterFrag).commit();
    }

    public final void showPhoneUserCenter() {

        // Tagged so that onAccountManage and onAccountManageBack can find it to hide and show.
        PhoneUserCenterFragment phoneUserCenterFrag = new PhoneUserCenterFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(this.getContainerId(), phoneUserCenterFrag, FRAG_TAG_PHONE_USER_CENTER).commit();
    }

    /**
     * Dismisses any dialog still showing before creating a new one, so one dialog is tracked at a
     * time. The cancel listener is attached before show so that canceling works from the first
     * moment.
     */
    public final void showLoadingDialog() {

        this.hideLoadingDialog();

        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.setOnCancelListener(this.cancelListener);

        this.loadingDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was still showing; a dialog that is already
     * dismissed stays referenced until the next show replaces it.
     */
    public final void hideLoadingDialog() {

        if (null != this.loadingDialog && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Resolves the container id by resource name once and caches it. A lookup result of 0 or less
     * is not cached, so the next call retries.
     */
    public final int getContainerId() {
        if (this.containerId <= 0) {
            this.containerId = ResourceIds.getViewId(getBaseContext(), "rn_user_center_container");
        }

        return this.containerId;
    }

    /**
     * Stores the callback statically before starting, which replaces any earlier one. NEW_TASK
     * allows starting from a non-activity context such as the application context that onDestroy
     * uses.
     */
    public static void launch(Context context, RNCallback rnCallback) {
        Logger.d("UserCenterActivity launch() called");
        callback = rnCallback;

        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Each tag identifies one screen in the shared container. The add and find calls must use the
     * same tag, or the handlers will not find the fragment they hide or show.
     */
    private static final String FRAG_TAG_PHONE_USER_CENTER = "phone_user_center";
    private static final String FRAG_TAG_ACCOUNT_MANAGE = "account_manage_fragment";
    private static final String FRAG_TAG_SETTING_PWD = "setting_password_fragment";
    private static final String FRAG_TAG_CONFIRM_PWD = "confirm_password_fragment";
    private static final String FRAG_TAG_SETTING_INFO = "setting_info_fragment";
    private static final String FRAG_TAG_CONFIRM_INFO = "confirm_info_fragment";
    private static final String FRAG_TAG_CHANGE_PHONE = "change_phone_fragment";
    private static final String FRAG_TAG_VERIFY_CHANGE = "verify_change_fragment";
    private static final String FRAG_TAG_CHANGE_FAIL = "change_fail_fragment";
    private static final String FRAG_TAG_CONFIRM_CHANGE = "confirm_change_fragment";
}
