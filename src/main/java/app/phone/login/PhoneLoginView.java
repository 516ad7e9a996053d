/*
 * Binds the phone login dialog layout to a PhoneLoginPresenterImpl and implements the callbacks
 * that presenter reports back to. initView must run first: it resolves resource ids, finds the
 * widgets, wires listeners and creates the loading dialog and presenter, and the other methods
 * rely on those fields. The screen toggles between password and code login; codeLoginMode records
 * the choice, and login() reads it to pick the presenter call. The phone number comes from
 * setPhone, and lastPhone together with lastSendTime let a reopened screen resume the code
 * countdown for the same number. Back and forget-password navigation hand control to the
 * AccountDialog.
 */
package app.phone.login;

import app.sdk.util.ClickThrottle;
import app.sdk.util.ResourceIds;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.phonelogin.PhoneLoginContract;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.CodeEditText;
import com.rn.sdk.widget.IconEditText;

import app.sdk.core.stats.event.EventTracker;
import app.sdk.core.listener.AccountInputListener;
import app.sdk.core.widget.LoadingDialog;

/**
 * 登录界面
 */
public class PhoneLoginView implements PhoneLoginContract.View, View.OnClickListener,
        DialogInterface.OnCancelListener, AccountInputListener, CodeEditText.OnCodeButtonClickListener,
        IconEditText.OnIconClickListener {

    public Context context;
    public AccountDialog dialog;
    public Activity activity;
    public String phone;
    /**
     * Starts as an empty string while phone starts null. setPhone moves the previous phone value
     * here, so a countdown restore needs setPhone to be called with the same number twice.
     */
    public String lastPhone = "";
    public String source;
    /**
     * Epoch time in seconds of the last successful code send, set in onSendMsgSuccess; it is 0
     * until then.
     */
    public long lastSendTime;
    /**
     * Cleared when a send is requested and set only by onSendMsgSuccess, so it is true only after
     * the latest send succeeded.
     */
    public boolean codeSent;
    public volatile boolean codeLoginMode;

    public View backView;
    public View forgetView;
    public View codeLoginLayout;
    public View pwdLoginLayout;
    public TextView codeLoginText;
    public TextView pwdLoginText;
    public View codeLoginIndicator;
    public View pwdLoginIndicator;
    public TextView phoneText;
    public CodeEditText codeEdit;
    public IconEditText passwordEdit;
    public Button loginButton;
    public LoadingDialog loadingDialog;

    /**
     * Resource ids stay 0 until initView looks them up by name; a non-zero value set beforehand is
     * kept instead of the lookup.
     */
    public int layoutId;
    public int backId;
    public int forgetId;
    public int codeLoginLayoutId;
    public int codeLoginTextId;
    public int codeLoginIndicatorId;
    public int pwdLoginLayoutId;
    public int pwdLoginTextId;
    public int pwdLoginIndicatorId;
    public int phoneTextId;
    public int codeEditId;
    public int pwdEditId;
    public int loginBtnId;

    public PhoneLoginPresenter presenter;

    public PhoneLoginView(Activity activity, AccountDialog dialog) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dialog = dialog;
    }

    /**
     * Shifts the current number into lastPhone before storing the new one; refreshPhoneView
     * compares the two.
     */
    public void setPhone(String phone) {
        this.lastPhone = this.phone;
        this.phone = phone;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The phone label is a resource string with the number appended. Each refresh also resets the
     * screen to password mode.
     */
    public final void refreshPhoneView() {
        phoneText.setText(context.getResources().getString(ResourceIds.getStringId(context, "rn_phone_login_phone_number_hint")) + phone);
        showPwdLogin();
        //restore count down
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(lastPhone) && phone.equalsIgnoreCase(lastPhone)) {
            codeEdit.countDown((int) (System.currentTimeMillis() / 1000 - lastSendTime));
        }
    }

    /**
     * The mode flag set by showCodeLogin or showPwdLogin decides which field's content is sent and
     * which presenter call is made.
     */
    public final void login() {
        Logger.d("PhoneLoginView login() called");
        if (codeLoginMode) {
            presenter.loginWithCode(phone, codeEdit.getContent());
        } else {
            presenter.loginWithPwd(phone, passwordEdit.getContent());
        }
    }

    @Override
    public void showLoadingView() {
        // Depends on initView having created loadingDialog.
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingView() {
        // The guard makes this a no-op before initView or when the dialog is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * codeSent is cleared before the request, so a failed send leaves it false. The event tracker
     * receives the number and a fixed label for the login flow.
     */
    public final void sendCode() {
        EventTracker.getInstance().trackSendCode(context, "登录", phone);
        codeSent = false;
        presenter.sendMsg(phone);
    }

    public final void showCodeLogin() {
        codeLoginText.setTextColor(context.getResources().getColor(ResourceIds.getColorId(context, "rn_red")));
        codeLoginIndicator.setBackgroundColor(context.getResources().getColor(ResourceIds.getColorId(context, "rn_red")));
        codeEdit.setVisibility(View.VISIBLE);
        codeEdit.setFocus();

        pwdLoginText.setTextColor(Color.BLACK);
        pwdLoginIndicator.setBackgroundColor(context.getResources().getColor(ResourceIds.getColorId(context, "rn_indicator_grey")));
        passwordEdit.setVisibility(View.GONE);

        codeLoginMode = true;
        // INVISIBLE, unlike GONE, keeps the forget link's space in the layout. The button state is
        // recomputed from the code field because the text listener only reacts to later edits.
        forgetView.setVisibility(View.INVISIBLE);
        loginButton.setEnabled(!TextUtils.isEmpty(codeEdit.getContent()));
    }

    public final void showForgetPassword() {
        Logger.d("showForgetPasswordView() called");
        // Hands the current source and phone to the dialog, which shows its change-password code
        // view.
        dialog.displayChangePwdCodeView(source, phone);
    }

    public final void showPwdLogin() {
        pwdLoginText.setTextColor(context.getResources().getColor(ResourceIds.getColorId(context, "rn_red")));
        pwdLoginIndicator.setBackgroundColor(context.getResources().getColor(ResourceIds.getColorId(context, "rn_red")));
        passwordEdit.setVisibility(View.VISIBLE);
        passwordEdit.setFocus();

        codeLoginText.setTextColor(Color.BLACK);
        codeLoginIndicator.setBackgroundColor(context.getResources().getColor(ResourceIds.getColorId(context, "rn_indicator_grey")));
        codeEdit.setVisibility(View.GONE);

        codeLoginMode = false;
        // Mirrors showCodeLogin: the forget link is shown only in password mode.
        forgetView.setVisibility(View.VISIBLE);
        loginButton.setEnabled(!TextUtils.isEmpty(passwordEdit.getContent()));
    }

    @Override
    public void initView() {
        Logger.d("PhoneLoginView init() called");
        // Each id is resolved by resource name only while it is still 0, so each lookup happens
        // once per view instance.
        if (layoutId == 0) {
            layoutId = ResourceIds.getLayoutId(context, "rn_phone_login");
        }
        // Must come before the findViewById calls below, which search the layout installed here.
        dialog.setContentView(layoutId);
        if (backId == 0) {
            backId = ResourceIds.getViewId(context, "rn_phone_login_back");
        }
        if (forgetId == 0) {
            forgetId = ResourceIds.getViewId(context, "rn_phone_login_gm");
        }
        if (codeLoginLayoutId == 0) {
            codeLoginLayoutId = ResourceIds.getViewId(context, "rn_phone_login_code_login_layout");
        }
        if (codeLoginTextId == 0) {
            codeLoginTextId = ResourceIds.getViewId(context, "rn_phone_login_code_login_tv");
        }
        if (codeLoginIndicatorId == 0) {
            codeLoginIndicatorId = ResourceIds.getViewId(context, "rn_phone_login_code_login_indicator");
        }
        if (pwdLoginLayoutId == 0) {
            pwdLoginLayoutId = ResourceIds.getViewId(context, "rn_phone_login_pwd_login_layout");
        }
        if (pwdLoginTextId == 0) {
            pwdLoginTextId = ResourceIds.getViewId(context, "rn_phone_login_pwd_login_tv");
        }
        if (pwdLoginIndicatorId == 0) {
            pwdLoginIndicatorId = ResourceIds.getViewId(context, "rn_phone_login_pwd_login_indicator");
        }
        if (phoneTextId == 0) {
            phoneTextId = ResourceIds.getViewId(context, "rn_phone_login_phone_number_tv");
        }
        if (codeEditId == 0) {
            codeEditId = ResourceIds.getViewId(context, "rn_phone_login_code_login_et");
        }
        if (pwdEditId == 0) {
            pwdEditId = ResourceIds.getViewId(context, "rn_phone_login_phone_login_et");
        }
        if (loginBtnId == 0) {
            loginBtnId = ResourceIds.getViewId(context, "rn_phone_login_btn");
        }
        backView = dialog.findViewById(backId);
        forgetView = dialog.findViewById(forgetId);
        codeLoginLayout = dialog.findViewById(codeLoginLayoutId);
        pwdLoginLayout = dialog.findViewById(pwdLoginLayoutId);
        codeLoginText = (TextView) dialog.findViewById(codeLoginTextId);
        pwdLoginText = (TextView) dialog.findViewById(pwdLoginTextId);
        codeLoginIndicator = dialog.findViewById(codeLoginIndicatorId);
        pwdLoginIndicator = dialog.findViewById(pwdLoginIndicatorId);
        phoneText = (TextView) dialog.findViewById(phoneTextId);
        codeEdit = (CodeEditText) dialog.findViewById(codeEditId);
        passwordEdit = (IconEditText) dialog.findViewById(pwdEditId);
        loginButton = (Button) dialog.findViewById(loginBtnId);

        // Both edit fields share this object's onTextChanged, and every clickable view routes to
        // onClick.
        forgetView.setOnClickListener(this);
        codeEdit.setOnTextChangedListener(this);
        codeEdit.setOnClickCodeListener(this);
        passwordEdit.setOnTextChangedListener(this);
        passwordEdit.setOnIconClickListener(this);
        backView.setOnClickListener(this);
        codeLoginLayout.setOnClickListener(this);
        pwdLoginLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // The button starts disabled; refreshPhoneView below re-enables it if the password field
        // already has content.
        loginButton.setEnabled(false);

        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);

        // A new presenter is created on every initView, replacing any earlier one.
        presenter = new PhoneLoginPresenterImpl(context, this);
        refreshPhoneView();
    }

    @Override
    public void onCodeButtonClick() {
        Logger.d("PhoneLoginView onRequireCode() called");
        sendCode();
    }

    @Override
    public void onIconClick(View v) {

    }

    /**
     * Cancelling the loading dialog stops the presenter's most recent request.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("PhoneLoginView onCancel() called");
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickThrottle rejects are dropped before any dispatch.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        // Views are matched by reference against the widgets found in initView.
        if (backView == v) { //back to phone input page
            backToPhoneInput();
        } else if (forgetView == v) { //forget password
            showForgetPassword();
        } else if (codeLoginLayout == v) { //code login
            showCodeLogin();
        } else if (pwdLoginLayout == v) { //password login
            showPwdLogin();
        } else if (loginButton == v) { //login
            login();
        }
    }

    public final void backToPhoneInput() {
        Logger.d("PhoneLoginView back() called");
        dialog.displayPhoneInputView(source);
    }

    /**
     * Both edit fields share this listener, so typing in either one sets the button from that
     * field's length alone, whichever mode is shown.
     */
    @Override
    public void onTextChanged(View v, String content) {
        if (content.length() > 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void showError(Error error) {
        Logger.d("PhoneLoginView showError() called");
        // An error with code 106 shows only its message text as a plain toast; every other error
        // is passed whole to ToastUtil.showError.
        if (error != null && error.getCode() == 106) {
            ToastUtil.showToast(context, error.getMsg());
        } else {
            ToastUtil.showError(context, error);
        }
    }

    @Override
    public void onLoginSuccess(LoginResponseData responseData) {
        Logger.d("PhoneLoginView onLoginSuccess() called");
        // The number is saved under the rn_phone preference key after the dialog has received the
        // login result.
        dialog.callbackSuccess(responseData);
        SharedPrefsUtil.putString(context, "rn_phone", phone);
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("PhoneLoginView onSendMsgSuccess() called");
        // Starts the visible countdown and records the send time in seconds, which
        // refreshPhoneView later uses to resume the countdown for the same number.
        codeEdit.startCountDown();
        //record code is sent info
        codeSent = true;
        lastSendTime = System.currentTimeMillis() / 1000;
    }
}
