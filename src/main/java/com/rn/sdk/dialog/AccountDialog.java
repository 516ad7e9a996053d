/*
 * Hosts the SDK's account screens (guest, third-party, switch, phone, password change) in one
 * full-screen, non-cancelable dialog and reports their results to the host through a single
 * RNCallback. startTheLoginProcess either shows the guest screen or, when the stored current user
 * has a token, hides this dialog and tries a token login that falls back to the guest screen on
 * failure. Each screen view is created lazily with this dialog and reused, and reports back
 * through callbackSuccess, callbackCancel, callbackShowGM or callbackLogout. For the login and
 * switch operations chosen with setOp, success saves the user, then branches on the anti-addiction
 * flag and may query verification status over the network before notifying the host. mUserInfo is
 * shared by these steps and is assigned only in saveLoginInfo, so that must run before loginToast
 * or the status handler.
 */
package com.rn.sdk.dialog;

import app.ui.password.ChangePwdCodeView;
import app.ui.password.ChangePwdPwdView;
import app.ui.password.ChangePwdSuccessView;
import app.sdk.util.ToastUtil;
import app.sdk.util.AppInfoUtil;
import app.sdk.util.UserInfoUtil;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.LoginTracker;
import app.sdk.util.MetaDataUtil;
import app.sdk.util.ContextUtil;
import app.sdk.socket.SocketManager;
import app.sdk.core.widget.LoadingDialog;
import app.guestlogin.GuestLoginView;
import app.phone.bound.PhoneBoundView;
import app.phone.input.PhoneInputView;
import app.phone.login.PhoneLoginView;
import app.phone.register.PhoneRegisterView;
import app.ui.switchlogin.SwitchLoginView;
import app.ui.tokenlogin.TokenLoginView;
import app.login.tp.TpLoginView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.rn.sdk.RNCallback;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.QueryUserStatusRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.QueryUserStatusResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RNAntiAddictionUtil;

import java.lang.ref.WeakReference;

/**
 * desc: 账号登录、绑定、注销 等界面管理 view
 */
public class AccountDialog extends Dialog {

    /**
     * Hosting activity: show checks that it is not finishing, and its base context is used for
     * storage, toasts, resources and starting the customer service activity.
     */
    private Activity mAct;

    /**
     * 游客登录
     */
    private GuestLoginView mGuestLoginView;

    /**
     * tp登录
     */
    private TpLoginView mTpLoginView;

    /**
     * 切换账号
     */
    private SwitchLoginView mSwitchLoginView;

    /**
     * 绑定手机
     */
    private PhoneInputView mPhoneInputView;

    /**
     * 手机登录
     */
    private PhoneLoginView mPhoneLoginView;

    /**
     * 修改密码
     */
    private ChangePwdCodeView changePwdCodeView;
    /**
     * 修改密码
     */
    private ChangePwdPwdView changePwdPwdView;

    /**
     * 修改密码
     */
    private ChangePwdSuccessView changePwdSuccessView;

    /**
     * Created only by the two-argument constructor; with the one-argument constructor it stays
     * null, and showLoadingView and dismissLoadingView then do nothing.
     */
    private LoadingDialog mLoadingView;

    /**
     * 验证码登录
     */
    private PhoneRegisterView mPhoneRegView;

    /**
     * 到绑定手机
     */
    private PhoneBoundView mPhoneBoundView;

    /**
     * Receives the result codes: 0 on success, -1 on cancel, 3 with "gm" in bound mode, 6 on
     * logout, or the server code and message from the user status query.
     */
    private RNCallback mCallback;
    /**
     * Built from the login response in saveLoginInfo and updated by the status query; null before
     * the first successful login, and loginToast and handleQueryUserStatusResponse dereference it.
     */
    private User mUserInfo;

    /**
     * Read at call time by callbackSuccess and callbackShowGM and compared case-insensitively with
     * the OP_ constants; null or any other value takes the plain dismiss-and-report path. Volatile
     * so a value set on one thread is seen by the others.
     */
    private volatile String mOp;

    public static final String OP_LOGIN = "login";
    public static final String OP_SWITCH = "switch";
    public static final String OP_BOUND = "bound";


    /**
     * Passed to TokenLoginView by startTheLoginProcess; code 0 goes through callbackSuccess, so
     * mOp still decides how the data is handled, while any other code shows the guest screen with
     * no token and re-shows this dialog, which was hidden.
     */
    private RNCallback tokenLoginCallback = new RNCallback() {
        @Override
        public void onCompleted(int code, String msg, Object data) {
            if (code == 0) {
                Logger.d("login with the token successfully");
                callbackSuccess(data);
            } else {
                Logger.e("failed to login with the token");
                // token 登录失败，则进入游客登录页面
                displayGuestLoginView("");
                show();
            }
        }
    };

    /**
     * The full-screen translucent theme plus disabled cancel means back presses and outside
     * touches never close the dialog; it closes only through the callback methods.
     */
    public AccountDialog(Activity act, RNCallback callback) {
        super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.mAct = act;
        this.mCallback = callback;
        mLoadingView = new LoadingDialog(act);
    }

    /**
     * Leaves mCallback and mLoadingView null, so results are dropped until setCallback is called
     * and no loading indicator is shown.
     */
    public AccountDialog(Activity act) {
        super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.mAct = act;
    }

    /**
     * Skipped when the activity is null or finishing, so no window is attached to an activity that
     * is going away.
     */
    @Override
    public void show() {
        if (mAct != null && !mAct.isFinishing()) {
            super.show();
        }
    }

    /**
     * Exceptions from the platform dismiss are printed and swallowed, so the several paths that
     * dismiss, some from asynchronous callbacks, cannot crash here.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses first, then reports -1 with no message or data.
     */
    public void callbackCancel() {
        Logger.d("AccountDialog.callbackCancel() called");
        dismiss();
        if (mCallback != null) {
            mCallback.onCompleted(-1, null, null);
        }
    }

    /**
     * In bound mode the host gets code 3 and handles it; otherwise the customer service activity
     * is started from the base context, which needs FLAG_ACTIVITY_NEW_TASK because that context is
     * not an activity. The callback is handed over through a weak reference, and this dialog is
     * not dismissed here.
     */
    public void callbackShowGM() {
        Logger.d("AccountDialog.callbackShowGM() called");
        if (!TextUtils.isEmpty(mOp) && OP_BOUND.equalsIgnoreCase(mOp)) {
            if (mCallback != null) {
                mCallback.onCompleted(3, "gm", null);
            }
        } else {
            // 到达客服模块
            Intent intent = new Intent(mAct.getBaseContext(), RnCustomerServiceActivity.class);
            intent.putExtra("open_source", 200);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RnCustomerServiceActivity.callbackRef = new WeakReference<RNCallback>(mCallback);
            mAct.getBaseContext().startActivity(intent);
        }
    }

    /**
     * Login and switch both go to handleLoginSuccess, which casts data to LoginResponseData; any
     * other operation dismisses and passes data to the host unchanged with code 0.
     */
    public void callbackSuccess(Object data) {
        Logger.d("AccountDialog.callbackSuccess() called");
        if (!TextUtils.isEmpty(mOp) && OP_LOGIN.equalsIgnoreCase(mOp)) {
            handleLoginSuccess(data);
        } else if (!TextUtils.isEmpty(mOp) && OP_SWITCH.equalsIgnoreCase(mOp)) {
            handleLoginSuccess(data);
        } else {
            Logger.d("AccountDialog.callbackSuccess() =====>");
            dismiss();
            if (mCallback != null) {
                mCallback.onCompleted(0, "success", data);
            }
        }
    }

    /**
     * The user is saved before anything else because the toasts, the status query and the guest
     * flag dialog read mUserInfo. Anti-addiction off: toast, dismiss, notify, then show the guest
     * flag. On and pure guest: connect the anti-addiction socket and notify from its callback. On
     * and any other user: query the server for verification status first.
     */
    private void handleLoginSuccess(Object data) {
        Logger.d("AccountDialog.handleLoginSuccess() called");
        // data must be a LoginResponseData; any other type fails the cast before anything is
        // saved.
        LoginResponseData loginResponseData = (LoginResponseData) data;
        // 保存当前登录的用户数据
        saveLoginInfo(loginResponseData);

        // 防沉迷状态
        boolean isAntiAddictionOpen = loginResponseData.isControlOn();
        Logger.d("AccountDialog.handleLoginSuccess() loginResponseData.isControlOn():" + isAntiAddictionOpen);
        if (isAntiAddictionOpen) { // 防沉迷 - 开
            Logger.d("AccountDialog.handleLoginSuccess() 防沉迷------开");
            if (loginResponseData.isPureGuest()) {
                showLoadingView();
                // The host is told of success only once the connection result arrives; if
                // connecting fails, the guest flag dialog is shown as well.
                RNAntiAddictionUtil.getInstance().init(mAct, new SocketManager.ConnectCallback() {
                    @Override
                    public void connect(boolean isSuc) {
                        dismissLoadingView();
                        loginToast();
                        if (mCallback != null) {
                            mCallback.onCompleted(0, "success", data);
                        }
                        if (!isSuc) {
                            LoginTracker.showGuestFlagDialog(mAct, mUserInfo);
                        }
                    }
                });
                // Runs right after the connection starts, before its callback fires; the separate
                // loading dialog stays up until the callback dismisses it.
                dismiss();
            } else {
                queryUserStatus(data);
            }
        } else {
            Logger.e("AccountDialog.handleLoginSuccess() 防沉迷------关");
            // 防沉迷 - 关
            loginToast();
            dismiss();
            // 通知主app登录成功
            if (mCallback != null) {
                mCallback.onCompleted(0, "success", loginResponseData);
            }
            // 显示游客标识
            LoginTracker.showGuestFlagDialog(mAct, mUserInfo);
        }
    }

    /***
     * 登录成功的提示
     */
    private void loginToast() {
        // Only the "guest" and "phone" types get a toast, and only phone users are also saved as
        // phone logins; any other type, including null, does nothing here. A status query that
        // returns a phone number rewrites the type to "phone" beforehand.
        String type = mUserInfo.getType();
        Logger.d("AccountDialog loginToast() called type =>" + type);
        if ("guest".equals(type)) {
            Logger.d("AccountDialog current user is guest");
            ToastUtil.showLoginSuccessToast(mAct.getBaseContext(), mUserInfo);
        } else if ("phone".equals(type)) {
            Logger.d("AccountDialog current user is phone");
            ToastUtil.showPhoneLoginToast(mAct.getBaseContext(), mUserInfo.getName());
            LoginTracker.savePhoneLoginUser(mAct, mUserInfo);
        }
    }


    /**
     * The original login data is carried through unchanged so the host still receives it after the
     * status query completes.
     */
    private void queryUserStatus(final Object data) {
        new TaskExecutor(new QueryUserStatusRequestData(mAct.getBaseContext())).execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                handleQueryUserStatusResponse(response, data);
            }
        });
    }

    /**
     * Success needs code 0 and no error. The user is updated and saved to both stores before
     * branching: users without filed details are notified at once; otherwise verify "1" connects
     * the anti-addiction socket, "0" shows real-name tips, and any other value, null included, is
     * treated as under review. Every path, success or failure, ends with dismiss.
     */
    private void handleQueryUserStatusResponse(NetworkResponse response, final Object data) {
        QueryUserStatusResponseData responseData = new QueryUserStatusResponseData(response.getResponse());
        if (responseData.code == 0 && responseData.getError() == null) {// 成功
            mUserInfo.setIsverify(responseData.isVerified());
            String verifyCode = responseData.getVerify();
            Logger.d("AccountDialog.handleQueryUserStatusResponse() verify:" + verifyCode);
            mUserInfo.setVerifyCode(verifyCode);
            mUserInfo.setAge(responseData.age);
            // 更新是否假日
            mUserInfo.setHoliday(responseData.holiday);
            if (!TextUtils.isEmpty(responseData.qqOpenId)) {
                mUserInfo.setQqOpenId(responseData.qqOpenId);
            }
            if (!TextUtils.isEmpty(responseData.wxOpenId)) {
                mUserInfo.setWxOpenId(responseData.wxOpenId);
            }
            // A non-empty phone turns the user into a phone user named by that number, so
            // loginToast shows the phone toast.
            if (!TextUtils.isEmpty(responseData.phone)) {
                mUserInfo.setName(responseData.phone);
                mUserInfo.setType("phone");
            }
            // 当前用户 更新
            CurrentLoginUserUtil.saveUser(mAct.getBaseContext(), mUserInfo);
            // 本地 更新
            UserInfoUtil.saveUser(mAct.getBaseContext(), mUserInfo);
            if (responseData.isNoLandUser()) {// 未留资用户
                loginToast();
                if (mCallback != null) {
                    mCallback.onCompleted(responseData.code, responseData.msg, data);
                }
            } else { // 留资用户
                // Verified users are notified only from the connection callback, after the loading
                // view is dismissed.
                if ("1".equals(verifyCode)) {
                    showLoadingView();
                    RNAntiAddictionUtil.getInstance().init(mAct, new SocketManager.ConnectCallback() {
                        @Override
                        public void connect(boolean isSuc) {
                            dismissLoadingView();
                            loginToast();
                            if (mCallback != null) {
                                mCallback.onCompleted(responseData.code, responseData.msg, data);
                            }
                            // Child limits are shown only when the connection fails: at night the
                            // health dialog, otherwise a tips resource chosen by whether the
                            // holiday flag is 1.
                            if (!isSuc && mUserInfo.isChild()) {
                                if (AppInfoUtil.isNightTime(System.currentTimeMillis())) {
                                    RNAntiAddictionUtil.getInstance().showChildHealthDialog(mAct);
                                } else {
                                    if (mUserInfo.getHoliday() == 1) {
                                        RNAntiAddictionUtil.getInstance().showChildPaymentTips(mAct, "rn_child_three_hour_limited_tips");
                                    } else {
                                        RNAntiAddictionUtil.getInstance().showChildPaymentTips(mAct, "rn_child_one_hour_limited_tips");
                                    }
                                }
                            }
                        }
                    });
                } else if ("0".equals(verifyCode)) {
                    // 未实名，显示实名制提示
                    RNAntiAddictionUtil.getInstance().showRealNameTips(mAct, true);
                    loginToast();
                    if (mCallback != null) {
                        mCallback.onCompleted(responseData.code, responseData.msg, data);
                    }
                } else {
                    // 待审核
                    loginToast();
                    if (mCallback != null) {
                        mCallback.onCompleted(responseData.code, responseData.msg, data);
                    }
                    // toast 正在审核
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(mAct.getBaseContext(), ContextUtil.getStringResource(mAct.getBaseContext(), "rn_user_center_account_verifying_tips"));
                        }
                    }, 1000);
                }
            }
        } else {// 失败
            // Failure passes no data, only the server code and message.
            if (mCallback != null) {
                mCallback.onCompleted(responseData.code, responseData.msg, null);
            }
        }
        dismiss();
    }


    /**
     * Replaces mUserInfo and saves it synchronously to the current-user and local stores, then
     * reports the login on a background thread unless the metadata value is exactly "0". The type
     * is captured before the thread starts, but mUserInfo is read when it runs, so status-query
     * updates made meanwhile may already be visible.
     */
    private void saveLoginInfo(final LoginResponseData data) {
        Logger.d("AccountDialog saveLoginInfo() called");
        mUserInfo = new User(data);
        final String type = mUserInfo.getType();
        CurrentLoginUserUtil.saveUser(mAct.getBaseContext(), mUserInfo);
        UserInfoUtil.saveUser(mAct.getBaseContext(), mUserInfo);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 是否埋点
                String containsLog = MetaDataUtil.getContainsLog(mAct.getBaseContext());
                if (!"0".equals(containsLog)) {// 默认都埋点
                    LoginTracker.trackLogin(mAct.getBaseContext(), type, mUserInfo, data);
                }
            }
        }).start();
    }

    /**
     * 游客登录
     */
    public void displayGuestLoginView(String token) {
        // Created once and reused; setToken runs before initView on every call so the screen uses
        // the latest token, where "" means none.
        if (mGuestLoginView == null) {
            mGuestLoginView = new GuestLoginView(mAct, this);
        }
        mGuestLoginView.setToken(token);
        mGuestLoginView.initView();
    }

    public void displayTpLoginView() {
        if (mTpLoginView == null) {
            mTpLoginView = new TpLoginView(mAct, this);
        }
        mTpLoginView.initView();
    }

    public void displaySwitchLoginView() {
        if (mSwitchLoginView == null) {
            mSwitchLoginView = new SwitchLoginView(mAct, this);
        }
        mSwitchLoginView.initView();
    }

    /**
     * 绑定手机
     */
    public void displayPhoneInputView(String source) {
        if (mPhoneInputView == null) {
            mPhoneInputView = new PhoneInputView(mAct, this);
        }
        mPhoneInputView.setSource(source);
        mPhoneInputView.initView();
    }

    /**
     * 手机绑定的登录
     */
    public void displayPhoneLoginView(String source, String phone) {
        if (mPhoneLoginView == null) {
            mPhoneLoginView = new PhoneLoginView(mAct, this);
        }
        mPhoneLoginView.setSource(source);
        mPhoneLoginView.setPhone(phone);
        mPhoneLoginView.initView();
    }

    public void displayPhoneRegView(String source, String phone) {
        if (mPhoneRegView == null) {
            mPhoneRegView = new PhoneRegisterView(mAct, this);
        }
        mPhoneRegView.setSource(source);
        mPhoneRegView.setPhone(phone);
        mPhoneRegView.initView();
    }

    /**
     * Unlike the other display methods, the phone comes before the source here.
     */
    public void displayPhoneBoundView(String phone, String source) {
        if (mPhoneBoundView == null) {
            // source is used only when the view is first created. Later calls keep the first
            // value.
            mPhoneBoundView = new PhoneBoundView(mAct, this, source);
        }
        mPhoneBoundView.setPhone(phone);
        mPhoneBoundView.initView();
    }

    /**
     * 修改密码
     */
    public void displayChangePwdCodeView(String source, final String phone) {
        if (changePwdCodeView == null) {
            changePwdCodeView = new ChangePwdCodeView(mAct, this);
        }
        changePwdCodeView.setSource(source);
        changePwdCodeView.setPhoneNumber(phone);
        changePwdCodeView.initView();
    }

    public void displayChangePwdPwdView(String source, final String phone, String smsCode) {
        if (changePwdPwdView == null) {
            changePwdPwdView = new ChangePwdPwdView(mAct, this);
        }
        changePwdPwdView.setSource(source);
        changePwdPwdView.setPhone(phone);
        changePwdPwdView.setCode(smsCode);
        changePwdPwdView.initView();
    }

    public void displayChangePwdSuccessView(String source, String phone) {
        if (changePwdSuccessView == null) {
            changePwdSuccessView = new ChangePwdSuccessView(mAct, this);
        }
        changePwdSuccessView.setSource(source);
        changePwdSuccessView.setPhone(phone);
        // This screen is shown with showSuccessView instead of initView.
        changePwdSuccessView.showSuccessView();
    }

    /**
     * 开启登录流程 logic
     */
    public void startTheLoginProcess() {
        // Reads the stored current user and dereferences it, so getCurrentUser must return a
        // non-null user; an empty or null token means guest login.
        Logger.d("AccountDialog.startTheLoginProcess() called");
        // first check the current login user
        User user = CurrentLoginUserUtil.getCurrentUser(mAct.getApplicationContext());
        String token = user.getToken();
        if (TextUtils.isEmpty(token)) {// the default is guest login
            displayGuestLoginView("");
            this.show();
        } else {
            // login with the token
            this.hide();
            TokenLoginView tokenLoginView = new TokenLoginView(mAct, token, tokenLoginCallback);
            tokenLoginView.initView();
            tokenLoginView.show();
        }
    }

    /**
     * Must be called before a success arrives, because callbackSuccess reads mOp when the view
     * reports back, not when the screen is opened.
     */
    public void setOp(String op) {
        this.mOp = op;
    }

    public void setCallback(RNCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Shows only if not already showing, so nested connection attempts don't stack loading
     * dialogs.
     */
    private void showLoadingView() {
        if (mLoadingView != null && !mLoadingView.isShowing()) {
            mLoadingView.show();
        }
    }

    private void dismissLoadingView() {
        Logger.d("AccountDialog.dismissLoadingView() called");
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    /**
     * 执行注销操作
     */
    public void callbackLogout() {
        Logger.d("AccountDialog.callbackLogout() called");

        CurrentLoginUserUtil.removeUser(mAct.getApplicationContext());
        RNAntiAddictionUtil.getInstance().closeSocket();
        dismiss();
        if (mCallback != null) {
            mCallback.onCompleted(6, null, null);
        }
    }


}
