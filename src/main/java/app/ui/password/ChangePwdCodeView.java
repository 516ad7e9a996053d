/*
 * Drives the verification-code step of a password change inside an AccountDialog. initView
 * inflates the layout, wires the back, gm and next controls and the code field, and then resumes
 * any countdown. The code field's button calls sendMsg, which runs a TaskExecutor request and
 * routes the result through handleSendResponse. A successful send starts the countdown, records
 * sendTime and sets codeSent. Next then passes the phone number and code to the dialog's password
 * view. setPhoneNumber should run before initView, because initView reads phoneNumber for both the
 * label and the countdown check.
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
import android.widget.TextView;
import android.widget.Toast;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.CodeEditText;

public class ChangePwdCodeView implements View.OnClickListener, DialogInterface.OnCancelListener, AccountInputListener, CodeEditText.OnCodeButtonClickListener {
    public View backView;
    public View gmView;
    public TextView phoneText;

    public CodeEditText codeEditText;
    public Button nextButton;
    public AccountDialog dialog;

    public LoadingDialog loadingDialog;
    /**
     * The last request started by sendMsg, kept so that onCancel can cancel it through its
     * AsyncTask type.
     */
    public TaskExecutor sendTask;
    public Activity activity;
    public Context context;
    /**
     * Set true only by onSendMsgSuccess and cleared at the start of every send; Next is ignored
     * while it is false.
     */
    public volatile boolean codeSent = false;

    /**
     * Epoch seconds of the last successful send. updateCountDown subtracts it from the current
     * time.
     */
    public long sendTime;
    public String phoneNumber = "";
    /**
     * The number held before the latest setPhoneNumber call. updateCountDown compares it with
     * phoneNumber.
     */
    public String previousPhoneNumber = "";
    public String source;

    /**
     * Resolved by resource name on the first initView and reused after that; 0 means the id has
     * not been looked up yet.
     */
    public int inputCodeLayoutId, backBtnId, gmBtnId, phoneTextId, codeEditTextId, nextBtnId;


    public ChangePwdCodeView(Activity activity, AccountDialog dialog) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dialog = dialog;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        // One throttle check covers all three buttons, and a rejected click is dropped without
        // feedback.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (backView == v) {
            onBackClicked();
        } else if (gmView == v) {
            onGmClicked();
        } else if (nextButton == v) {
            onNextClicked();
        }
    }

    /**
     * Does nothing; initView also hides the gm control.
     */
    public final void onGmClicked() {
    }

    public final void onBackClicked() {
        this.dialog.displayPhoneLoginView(source, phoneNumber);
    }

    public final void onNextClicked() {
        // Typing 4 characters is enough to enable the button (see onTextChanged), so this flag is
        // the check that requires a code to have been sent.
        if (!codeSent) {
            return;
        }
        String code = codeEditText.getContent();
        if (TextUtils.isEmpty(code)) {
            int errCodeErrId = ResourceIds.getStringId(context, "rn_reg_code_empty_err");
            showToast(context.getString(errCodeErrId));
            return;
        }
        this.dialog.displayChangePwdPwdView(source, phoneNumber, code);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The task is copied to a local before the null check. This runs when the loading dialog
        // is cancelled, because initView registers this object as that dialog's cancel listener.
        AsyncTask task = sendTask;
        if (null != task) {
            task.cancel(true);
        }
    }

    @Override
    public void onCodeButtonClick() {
        Logger.d("onRequireCode() called");
        sendMsg();
    }

    @Override
    public void onTextChanged(View v, String content) {

        // The length is the only test. For example, "123" keeps Next disabled and "1234" enables
        // it.
        if (content.length() >= 4) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    // Resumes the running countdown when the view is shown again for the same phone number.
    public final void updateCountDown() {
        // Resumes only when both numbers are non-empty and equal, ignoring case. Example: sendTime
        // 1000 and a current time of 1045 give a diff of 45, which is passed to countDown.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(previousPhoneNumber) && phoneNumber.equalsIgnoreCase(previousPhoneNumber)) {
            long current = System.currentTimeMillis() / 1000;
            int diff = (int) (current - sendTime);
            this.codeEditText.countDown(diff);
        }
    }

    public void initView() {
        Logger.d("PhoneLoginView init() called");

        if (inputCodeLayoutId == 0) {
            inputCodeLayoutId = ResourceIds.getLayoutId(context, "rn_change_pwd_input_code");
        }

        // This replaces the dialog's content, so every findViewById below must come after it.
        dialog.setContentView(inputCodeLayoutId);

        if (backBtnId == 0) {
            backBtnId = ResourceIds.getViewId(context, "rn_change_pwd_code_back");
        }
        backView = dialog.findViewById(backBtnId);
        backView.setOnClickListener(this);

        if (gmBtnId == 0) {
            gmBtnId = ResourceIds.getViewId(context, "rn_change_pwd_code_gm");
        }
        gmView = dialog.findViewById(gmBtnId);
        gmView.setOnClickListener(this);
        gmView.setVisibility(View.GONE);

        if (phoneTextId == 0) {
            phoneTextId = ResourceIds.getViewId(context, "rn_change_pwd_code_phone_tv");
        }
        phoneText = dialog.findViewById(phoneTextId);
        // The label text comes from the newly inflated layout, so calling initView again appends
        // the number once rather than stacking it.
        String hint = phoneText.getText().toString();
        phoneText.setText(hint + this.phoneNumber);


        if (codeEditTextId == 0) {
            codeEditTextId = ResourceIds.getViewId(context, "rn_change_pwd_code_code_et");
        }
        codeEditText = dialog.findViewById(codeEditTextId);
        codeEditText.setOnTextChangedListener(this);
        codeEditText.setOnClickCodeListener(this);

        if (nextBtnId == 0) {
            nextBtnId = ResourceIds.getViewId(context, "rn_change_pwd_code_next_btn");
        }
        nextButton = dialog.findViewById(nextBtnId);
        nextButton.setOnClickListener(this);
        // Starts disabled until onTextChanged sees at least 4 characters.
        nextButton.setEnabled(false);

        // A new LoadingDialog is created on every initView call. Its cancel events reach onCancel.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);

        // Runs last, once codeEditText is bound.
        updateCountDown();
    }

    public void setPhoneNumber(String phone) {
        // Shifts the old number into previousPhoneNumber before overwriting it. Setting the same
        // number twice makes the two equal, which lets updateCountDown resume.
        this.previousPhoneNumber = phoneNumber;
        this.phoneNumber = phone;
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void sendMsg() {
        Logger.d("sendMsg() called");
        showLoading();
        // Cleared before the request, so Next stays ignored until this send succeeds, even if an
        // earlier send had succeeded.
        codeSent = false;

        sendTask = new TaskExecutor(new SendMsgRequestData(context, phoneNumber, "3"));
        sendTask.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                // The loading dialog is dismissed before the result is handled, whatever the
                // outcome.
                dismissLoading();
                handleSendResponse(response);
            }
        });
    }

    public void onSendMsgSuccess() {
        Logger.d("onSendMsgSuccess() called");
        codeEditText.startCountDown();
        codeSent = true;
        // Stored in seconds, the same unit updateCountDown uses.
        sendTime = System.currentTimeMillis() / 1000;
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final void handleSendResponse(NetworkResponse response) {
        // A null response is shown as error -404 "Network Error". A response marked successful can
        // still carry a server error found by ResponseChecker, and only a null check result counts
        // as sent.
        if (null == response) {
            showError(new Error(-404, "Network Error"));
        } else if (response.isSuccess()) {
            SendMsgResponseData result = new SendMsgResponseData(response.getResponse());
            Error error = ResponseChecker.check(result);
            if (null != error) {
                showError(error);
            } else {
                onSendMsgSuccess();
            }
        } else {
            showError(response.getError());
        }
    }

    public void showError(Error error) {
        // A null error shows nothing, so a failed response without an error object gives no
        // feedback.
        if (null != error) {
            ToastUtil.showError(context, error);
        }
    }


}
