/*
 * Drives the new-password step of a password change inside an AccountDialog. initView inflates the
 * layout and wires the back control, the two password fields and the reset button. onSubmit
 * validates the fields and calls resetPassword with the phone and code stored earlier by setPhone
 * and setCode. The request runs on a TaskExecutor, and handleResponse either moves the dialog to
 * the success view or shows an error. The canceled flag is set by onCancel and cleared when a
 * request starts; while it is set, a response that arrives is ignored.
 */
package app.ui.password;

import app.sdk.util.ClickThrottle;
import app.sdk.util.ResourceIds;
import app.sdk.util.ToastUtil;
import app.sdk.core.listener.AccountInputListener;
import app.sdk.core.widget.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.PhonePwdSettingRequestData;
import com.rn.sdk.entity.response.PhonePwdSettingResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.IconEditText;

public class ChangePwdPwdView implements View.OnClickListener, DialogInterface.OnCancelListener, AccountInputListener, IconEditText.OnIconClickListener {
    public Activity activity;
    public Context context;
    public AccountDialog dialog;
    public LoadingDialog loadingDialog;
    /**
     * The latest reset request, which onCancel cancels through its AsyncTask type.
     */
    public TaskExecutor task;

    public View backView;
    public IconEditText pwdEditText;
    public IconEditText confirmEditText;
    public Button resetButton;
    public String source;
    public String code;
    public String phone = "";
    public volatile boolean canceled = false;

    /**
     * Resolved by resource name on the first initView and reused after that; 0 means the id has
     * not been looked up yet.
     */
    public int inputPwdLayoutId, backBtnId, pwdEditTextId, confirmEditTextId, resetBtnId;



    public ChangePwdPwdView(Activity activity, AccountDialog dialog) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dialog = dialog;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        // A throttled click is dropped for both the back and reset buttons.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (backView == v) {
            showCodeView();
        } else if (resetButton == v) {
            onSubmit();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("onCancel() called");
        // The flag is set before the task is cancelled, so handleResponse ignores any completion
        // that still arrives.
        canceled = true;

        AsyncTask task = this.task;
        if (null != task) {
            task.cancel(true);
        }
    }

    /**
     * Both password fields register this listener, but typing changes nothing, so resetButton
     * never depends on input.
     */
    @Override
    public void onTextChanged(View v, String content) {

    }

    @Override
    public void onIconClick(View v) {

    }


    public void initView() {
        Logger.d("ChangePwdPwdView initView() called");

        if (inputPwdLayoutId == 0) {
            inputPwdLayoutId = ResourceIds.getLayoutId(context, "rn_change_pwd_input_pwd");
        }

        // This replaces the dialog's content, so every view lookup below must follow it.
        dialog.setContentView(inputPwdLayoutId);

        if (backBtnId == 0) {
            backBtnId = ResourceIds.getViewId(context, "rn_change_pwd_pwd_back");
        }
        backView = dialog.findViewById(backBtnId);
        backView.setOnClickListener(this);


        if (pwdEditTextId == 0) {
            pwdEditTextId = ResourceIds.getViewId(context, "rn_change_pwd_pwd_pwd_et");
        }
        pwdEditText = dialog.findViewById(pwdEditTextId);
        pwdEditText.setOnTextChangedListener(this);
        pwdEditText.setOnIconClickListener(this);


        if (confirmEditTextId == 0) {
            confirmEditTextId = ResourceIds.getViewId(context, "rn_change_pwd_pwd_confirm_pwd_et");
        }
        confirmEditText = dialog.findViewById(confirmEditTextId);
        confirmEditText.setOnTextChangedListener(this);
        confirmEditText.setOnIconClickListener(this);

        if (resetBtnId == 0) {
            resetBtnId = ResourceIds.getViewId(context, "rn_change_pwd_pwd_reset_btn");
        }
        resetButton = dialog.findViewById(resetBtnId);
        resetButton.setOnClickListener(this);
        // Enabled from the start; all validation happens in onSubmit.
        resetButton.setEnabled(true);

        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);

    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public final void onSubmit() {
        String newPassword = pwdEditText.getContent();
        String confirmPassword = confirmEditText.getContent();

        // Emptiness is checked first, so two empty fields show the empty-password toast and never
        // reach the match check.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            int errPwdIsEmptyId = ResourceIds.getStringId(context, "rn_reg_pwd_empty_err");
            showToast(context.getString(errPwdIsEmptyId));
            return;
        }

        // An exact, case-sensitive comparison; for example, "abc1" and "ABC1" show the mismatch
        // toast. Only emptiness and equality are checked before submitting.
        if (!confirmPassword.equals(newPassword)) {
            int errPwdNotMatchId = ResourceIds.getStringId(context, "rn_reg_pwd_match_err");
            showToast(context.getString(errPwdNotMatchId));
            return;
        }

        // Sends the phone and code stored through setPhone and setCode, which the dialog is
        // expected to set before showing this view.
        resetPassword(this.phone, this.code, newPassword);
    }

    public final void showSuccessView() {
        // Passes source and phone on, so the success view can return to the phone login with the
        // same number.
        this.dialog.displayChangePwdSuccessView(this.source, this.phone);
    }

    public final void showCodeView() {
        // Back returns to the code view with the stored source and phone.
        this.dialog.displayChangePwdCodeView(this.source, this.phone);
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showError(Error error) {
        if (null != error) {
            ToastUtil.showError(context, error);
        }
    }

    public final void resetPassword(String phone, String code, String password) {
        Logger.d("ResetPwdWithPhoneAndCode() called");
        showLoading();
        PhonePwdSettingRequestData data = new PhonePwdSettingRequestData(context, phone, code, password);
        data.token = "";
        task = new TaskExecutor(data);
        // Cleared after the task is created and before it runs, so an earlier cancel does not
        // block this request's result.
        canceled = false;
        task.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                // The loading dialog is dismissed on every completion, including after a cancel.
                dismissLoading();
                handleResponse(response);
            }
        });
    }

    public final void handleResponse(NetworkResponse response) {
        // Checked first, so a cancelled request shows neither an error nor the success view.
        if (canceled) {
            return;
        }

        // A null response becomes error -404 "Network Error". A response marked successful still
        // goes through ResponseChecker, and only a null result leads to the success view.
        if (null == response) {
            showError(new Error(-404, "Network Error"));
        } else if (response.isSuccess()) {
            PhonePwdSettingResponseData data = new PhonePwdSettingResponseData(response.getResponse());
            Error error = ResponseChecker.check(data);
            if (null != error) {
                showError(error);
            } else {
                showSuccessView();
            }
        } else {
            showError(response.getError());
        }
    }
}
