/*
 * Binds the phone registration dialog layout to a PhoneRegisterPresenter and receives its results.
 * initView must run first: it finds the two password fields, the code field and the register
 * button, wires listeners and creates the loading dialog and presenter. Requesting a code and
 * submitting both check the passwords locally before any request goes out, and submit also checks
 * the code. A successful registration is handled like a login: the dialog receives the result and
 * the number is saved. lastPhone and lastSendTime let a reopened screen resume the code countdown
 * for the same number.
 */
package app.phone.register;

import app.sdk.util.ClickThrottle;
import app.sdk.util.PasswordUtils;
import app.sdk.util.ResourceIds;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.CodeEditText;
import com.rn.sdk.widget.IconEditText;

import app.sdk.core.stats.event.EventTracker;
import app.sdk.core.listener.AccountInputListener;
import app.sdk.core.widget.LoadingDialog;

public class PhoneRegisterView implements View.OnClickListener, DialogInterface.OnCancelListener,
        AccountInputListener, CodeEditText.OnCodeButtonClickListener, IconEditText.OnIconClickListener{
    public Context context;
    public Activity activity;
    public AccountDialog dialog;
    /**
     * phone and lastPhone both start empty, so restoreCountDown does nothing until setPhone has
     * been called twice with the same number.
     */
    public String phone = "";
    public volatile String lastPhone = "";
    public String source;
    /**
     * Epoch seconds of the last successful code send; it is 0 until onSendMsgSuccess runs.
     */
    public volatile long lastSendTime = 0;
    public volatile boolean codeSent;

    public LoadingDialog loadingDialog;
    public PhoneRegisterPresenter presenter;

    public View backView;
    public IconEditText pwdEdit;
    public IconEditText confirmPwdEdit;
    public CodeEditText codeEdit;
    public Button regButton;

    /**
     * Resource ids stay 0 until initView resolves them by name; a non-zero value set beforehand is
     * used as it is.
     */
    public int backId;
    public int layoutId;
    public int pwdEditId;
    public int confirmPwdEditId;
    public int codeEditId;
    public int regBtnId;


    public PhoneRegisterView(Activity activity, AccountDialog dialog) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dialog = dialog;
    }

    /**
     * The previous number moves to lastPhone so restoreCountDown can tell whether the same number
     * came back.
     */
    public void setPhone(String phone) {
        this.lastPhone = this.phone;
        this.phone = phone;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void showToast(String text) {
        ToastUtil.showToast(context, text);
    }

    public final void restoreCountDown() {
        //restore count down
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(lastPhone) && phone.equalsIgnoreCase(lastPhone)) {
            // Example: a code sent at 2,000 s and a return with the same number at 2,040 s passes
            // 40 elapsed seconds to countDown.
            codeEdit.countDown((int) (System.currentTimeMillis() / 1000 - lastSendTime));
        }
    }

    public void initView() {
        Logger.d("PhoneRegView init() called");
        if (layoutId == 0) {
            layoutId = ResourceIds.getLayoutId(context, "rn_phone_register");
        }
        // Must come before the findViewById calls, which search this layout.
        dialog.setContentView(layoutId);

        if (backId == 0) {
            backId = ResourceIds.getViewId(context, "rn_phone_reg_back");
        }
        backView = dialog.findViewById(backId);
        backView.setOnClickListener(this);

        if (pwdEditId == 0) {
            pwdEditId = ResourceIds.getViewId(context, "rn_phone_reg_pwd_et");
        }
        pwdEdit = (IconEditText) dialog.findViewById(pwdEditId);
        pwdEdit.setOnTextChangedListener(this);
        pwdEdit.setOnIconClickListener(this);

        if (confirmPwdEditId == 0) {
            confirmPwdEditId = ResourceIds.getViewId(context, "rn_phone_reg_confirm_pwd_et");
        }
        confirmPwdEdit = (IconEditText) dialog.findViewById(confirmPwdEditId);
        confirmPwdEdit.setOnTextChangedListener(this);
        confirmPwdEdit.setOnIconClickListener(this);

        if (codeEditId == 0) {
            codeEditId = ResourceIds.getViewId(context, "rn_phone_reg_code_et");
        }
        codeEdit = (CodeEditText) dialog.findViewById(codeEditId);
        codeEdit.setOnClickCodeListener(this);
        codeEdit.setOnTextChangedListener(this);

        if (regBtnId == 0) {
            regBtnId = ResourceIds.getViewId(context, "rn_phone_reg_reg_btn");
        }
        regButton = (Button) dialog.findViewById(regBtnId);
        regButton.setOnClickListener(this);
        // Enabled from the start; empty or invalid input is caught by submit's checks rather than
        // by the button state.
        regButton.setEnabled(true);

        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);
        presenter = new PhoneRegisterPresenter(context, this);

        // Runs after codeEdit has been found, since restoring the countdown drives that widget.
        restoreCountDown();
    }

    public void showLoadingView() {
        loadingDialog.show();
    }

    public void dismissLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showError(Error error) {
        // A null error shows nothing.
        if (error != null) {
            ToastUtil.showError(context, error);
        }
    }

    public void onSendMsgSuccess() {
        Logger.d("PhoneRegView onSendMsgSuccess() called");
        codeEdit.startCountDown();
        //record code is sent info
        codeSent = true;
        lastSendTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Registration success lands here too: the dialog receives the result, and the number is saved
     * under the rn_phone preference key.
     */
    public void onLoginSuccess(LoginResponseData responseData) {
        Logger.d("PhoneLoginView onLoginSuccess() called");
        dialog.callbackSuccess(responseData);
        SharedPrefsUtil.putString(context, "rn_phone", phone);
    }

    public final void sendRegisterCode() {
        // Cleared before the request so a failed send leaves it false; onSendMsgSuccess sets it
        // again.
        codeSent = false;
        EventTracker.getInstance().trackSendCode(context, "注册", phone);
        presenter.sendMsg(phone);
    }

    /**
     * Checks run in order, and the first failure shows its message and stops: empty password or
     * confirmation, password format per PasswordUtils, mismatch, empty code, then a code shorter
     * than 4 characters. Example: with matching valid passwords, code "123" fails on length and no
     * request is sent, while "1234" reaches register.
     */
    public final void submit() {
        String password = pwdEdit.getContent();
        String confirmPassword = confirmPwdEdit.getContent();
        String code = codeEdit.getCode();

        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            int msgId = ResourceIds.getStringId(context, "rn_reg_pwd_empty_err");
            showToast(context.getString(msgId));
        } else if (!PasswordUtils.isValidPassword(password)) {
            int msgId = ResourceIds.getStringId(context, "rn_reg_pwd_format_err");
            showToast(context.getString(msgId));
        } else if (!confirmPassword.equals(password)) {
            int msgId = ResourceIds.getStringId(context, "rn_reg_pwd_match_err");
            showToast(context.getString(msgId));
        } else if (TextUtils.isEmpty(code)) {
            int msgId = ResourceIds.getStringId(context, "rn_reg_code_empty_err");
            showToast(context.getString(msgId));
        } else if (code.length() < 4) {
            int msgId = ResourceIds.getStringId(context, "rn_reg_code_format_err");
            showToast(context.getString(msgId));
        } else {
            presenter.register(phone, password, code);
        }
    }

    /**
     * Cancelling the loading dialog stops the presenter's latest request.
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
        // Throttled clicks are dropped; only the back view and the register button are handled
        // here.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (backView == v) {
            back();
        } else if (regButton == v) {
            submit();
        }
    }

    public final void back() {
        Logger.d("PhoneLoginView back() called");
        // The countdown stops on leaving, but lastSendTime and lastPhone are kept, so returning
        // with the same number can resume it.
        codeEdit.cancelCountDown();
        dialog.displayPhoneInputView(source);
    }

    /**
     * Left empty, so the register button's state does not follow typing on this screen.
     */
    @Override
    public void onTextChanged(View v, String content) {
    }

    @Override
    public void onCodeButtonClick() {
        Logger.d("PhoneRegView onRequireCode() called");
        // The same three password checks as submit run before a code is requested, so no code is
        // sent while the passwords are empty, malformed or different.
        String password = pwdEdit.getContent();
        String confirmPassword = confirmPwdEdit.getContent();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            int msgId = ResourceIds.getStringId(context, "rn_reg_pwd_empty_err");
            showToast(context.getString(msgId));
        } else if (!PasswordUtils.isValidPassword(password)) {
            int msgId = ResourceIds.getStringId(context, "rn_reg_pwd_format_err");
            showToast(context.getString(msgId));
        } else if (!confirmPassword.equals(password)) {
            int msgId = ResourceIds.getStringId(context, "rn_reg_pwd_match_err");
            showToast(context.getString(msgId));
        } else {
            sendRegisterCode();
        }
    }

    @Override
    public void onIconClick(View v) {

    }

}
