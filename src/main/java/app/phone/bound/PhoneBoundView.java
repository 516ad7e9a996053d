/*
 * Shows the step where a user confirms a phone number with an SMS code and binds it, inside the
 * account dialog. setPhone must be called before initView so the current and previous numbers are
 * known. initView resolves layout and view ids by name, wires the listeners, creates the presenter
 * and refreshes the phone text. The code button sends the SMS, the code field enables the bind
 * button once four characters are typed, and the bind button submits phone and code. Success goes
 * to the account dialog and the phone is saved to shared preferences; errors go to ToastUtil.
 * Cancelling the loading dialog cancels the pending request.
 */
package app.phone.bound;

import app.sdk.util.ClickThrottle;
import app.sdk.util.ResourceIds;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.util.ToastUtil;

import app.sdk.core.listener.AccountInputListener;
import app.sdk.core.widget.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.response.BoundResponseData;
import com.rn.sdk.model.phonebound.PhoneBoundContract;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.CodeEditText;

/**
 * 手机号码绑定界面
 */
public class PhoneBoundView implements PhoneBoundContract.View, View.OnClickListener,
        DialogInterface.OnCancelListener, AccountInputListener, CodeEditText.OnCodeButtonClickListener {

    public PhoneBoundPresenter presenter;
    public Context context;
    public Activity activity;
    public View backView;
    public TextView phoneText;
    public CodeEditText codeEdit;
    public View gmView;
    public Button bindButton;
    public AccountDialog accountDialog;
    public LoadingDialog loadingDialog;
    public String phone;
    /**
     * Holds the number from the previous setPhone call; updatePhoneText compares it with phone to
     * decide whether to resume the code countdown.
     */
    public String lastPhone;

    /**
     * Seconds since the epoch at the last successful SMS send; stays 0 until a send succeeds.
     */
    public long lastSendTime;
    public boolean codeSent;

    public int backId;
    public int layoutId;
    public int phoneTextId;
    public int codeEditId;
    public int bindButtonId;
    public int gmId;
    /**
     * Static, so one mode is shared by every instance; it must be set before initView to take
     * effect.
     */
    public static int gmButtonMode;//0 : 显示GM按钮  1 ： 不显示GM按钮

    public String source;

    public PhoneBoundView(Activity activity, AccountDialog accountDialog, String source) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.accountDialog = accountDialog;
        this.source = source;
    }

    public void setPhone(String phone) {
        // The current number moves into lastPhone before being replaced, so coming back with the
        // same number can resume the countdown.
        this.lastPhone = this.phone;
        this.phone = phone;
    }

    @Override
    public void showLoadingView() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initView() {
        Logger.d("PhoneBoundView init() called");
        // Ids left at 0 are looked up by resource name; a non-zero id set on the field beforehand
        // is used as is.
        if (layoutId == 0) {
            layoutId = ResourceIds.getLayoutId(context, "rn_phone_bind");
        }

        accountDialog.setContentView(layoutId);
        if (backId == 0) {
            backId = ResourceIds.getViewId(context, "rn_phone_bind_back");
        }

        if (gmId == 0) {
            gmId = ResourceIds.getViewId(context, "rn_phone_bind_gm");
        }

        if (phoneTextId == 0) {
            phoneTextId = ResourceIds.getViewId(context, "rn_phone_bind_phone_number_tv");
        }

        if (codeEditId == 0) {
            codeEditId = ResourceIds.getViewId(context, "rn_phone_bind_code_bind_et");
        }

        if (bindButtonId == 0) {
            bindButtonId = ResourceIds.getViewId(context, "rn_phone_bind_btn");
        }

        backView = accountDialog.findViewById(backId);
        backView.setOnClickListener(this);
        phoneText = (TextView) accountDialog.findViewById(phoneTextId);
        codeEdit = (CodeEditText) accountDialog.findViewById(codeEditId);
        codeEdit.setOnTextChangedListener(this);
        codeEdit.setOnClickCodeListener(this);
        bindButton = (Button) accountDialog.findViewById(bindButtonId);
        bindButton.setOnClickListener(this);
        // Starts disabled; onTextChanged turns it on once the code has at least four characters.
        bindButton.setEnabled(false);
        gmView = accountDialog.findViewById(gmId);
        gmView.setOnClickListener(this);
        if(gmButtonMode==1){
            gmView.setVisibility(View.INVISIBLE);
        }else{
            gmView.setVisibility(View.VISIBLE);
        }
        // A new presenter bound to this view is made on each initView, and the send and bind
        // actions go through it.
        presenter = new PhoneBoundPresenterImpl(context, this);

        updatePhoneText();
    }

    public final void updatePhoneText() {
        String hint = context.getResources().getString(ResourceIds.getStringId(context, "rn_phone_bind_phone_number_hint"));
        phoneText.setText(hint + phone);

        // The countdown resumes only when the same number, ignoring case, comes back; for example,
        // a send at 1000 s and a return at 1030 s passes delta 30 to countDown.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(lastPhone) && phone.equalsIgnoreCase(lastPhone)) {
            long currentTimeSec = System.currentTimeMillis() / 1000;
            int delta = (int) (currentTimeSec - lastSendTime);
            codeEdit.countDown(delta);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickThrottle rejects are dropped, so a quick double tap cannot submit
        // twice.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }

        if (backView == v) {
            backToPhoneInput();
        } else if (bindButton == v) {
            submitBind();
        } else if (gmView == v) {
            openGm();
        }
    }

    public final void openGm() {
        Logger.d("PhoneBoundView showGMView() called");
        accountDialog.callbackShowGM();
    }

    @Override
    public void onBindSuccess(BoundResponseData responseData) {
        Logger.d("PhoneBoundView onBindSuccess() called");
        accountDialog.callbackSuccess(responseData);
        // The phone is stored only after the success callback has been made.
        SharedPrefsUtil.putString(context, "rn_phone", phone);
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        Logger.d("PhoneBoundView showError() called");
        ToastUtil.showError(context, error);
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("PhoneBoundView onSendMsgSuccess() called");
        codeEdit.startCountDown();
        codeSent = true;
        // The send time is kept in seconds to match the arithmetic in updatePhoneText.
        lastSendTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("PhoneBoundView onCancel() called");
        // Cancelling the spinner stops only the request; the binding view stays open.
        if (presenter != null) {
            presenter.cancel();
        }
    }

    public final void backToPhoneInput() {
        Logger.d("PhoneBoundView back() called");
        accountDialog.displayPhoneInputView(source);
    }

    public final void submitBind() {
        Logger.d("PhoneBoundView bind() called");
        presenter.bindPhone(phone, codeEdit.getContent());
    }

    @Override
    public void onCodeButtonClick() {
        Logger.d("PhoneBoundView onRequireCode() called");
        requestSmsCode();
    }

    public final void requestSmsCode() {
        // codeSent is cleared before each send and set again only by onSendMsgSuccess.
        codeSent = false;
        presenter.sendMsg(phone);
    }

    @Override
    public void onTextChanged(View view, String text) {
        // Any text of four or more characters enables binding, while null or shorter text disables
        // it; "123" keeps the button off and "1234" turns it on.
        if (text != null && text.length() >= 4) {
            bindButton.setEnabled(true);
        } else {
            bindButton.setEnabled(false);
        }
    }

}
