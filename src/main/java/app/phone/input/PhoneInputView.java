/*
 * Shows the phone-number entry step of phone login and decides where to go next from the source
 * string given to setSource. initView resolves ids by name and prefills either a number held from
 * earlier or, for the guest source, the cached phone login user. The next button is enabled only
 * while the text is a valid phone. Submitting sends the bound sources straight to the binding
 * view, a number containing four asterisks to a token login for the cached user, and any other
 * number to a server check that opens the login or registration view. Both network calls share the
 * loading dialog and the cancelled flag, which the dialog's cancel sets so that late results are
 * dropped.
 */
package app.phone.input;

import app.sdk.util.ClickThrottle;
import app.sdk.util.LoginTracker;
import app.sdk.util.PasswordUtils;
import app.sdk.util.ResourceIds;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.util.ToastUtil;

import app.sdk.core.stats.event.EventTracker;
import app.sdk.core.widget.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.CheckPhoneRequestData;
import com.rn.sdk.entity.request.TokenLoginRequestData;
import com.rn.sdk.entity.response.CheckPhoneResponseData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.phoneinput.PhoneInputContract;
import com.rn.sdk.util.Logger;

/**
 * 手机登录输入手机号码界面
 */
public class PhoneInputView implements DialogInterface.OnCancelListener, PhoneInputContract.View,
        View.OnClickListener, TextWatcher {

    public Context context;
    public Activity activity;
    public EditText phoneEdit;
    public View backView;
    public View nextView;
    public AccountDialog accountDialog;
    public int layoutId;
    public int backId;
    public int etId;
    public int btnId;
    /**
     * Cached user loaded for the guest source; its token drives autoLogin, and it is cleared when
     * a token login fails with no saved phone.
     */
    public volatile User user;
    public String phone;

    public String source;

    /**
     * Set by onCancel and reset at the start of each request; result handlers return early while
     * it is true.
     */
    public volatile boolean cancelled = false;
    /**
     * Only checkPhoneRegistered stores its task here; tokenLogin keeps its task in a local
     * variable.
     */
    public TaskExecutor executor;
    public LoadingDialog loadingDialog;

    public PhoneInputView(Activity activity, AccountDialog accountDialog) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.accountDialog = accountDialog;
    }

    /**
     * Must be set before initView and before any click, since prefill, the back button and routing
     * all branch on it.
     */
    public void setSource(String source) {
        this.source = source;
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
        Logger.d("PhoneInputView init() called");
        if (layoutId == 0) {
            layoutId = ResourceIds.getLayoutId(context, "rn_phone_input");
        }

        accountDialog.setContentView(layoutId);

        if (backId == 0) {
            backId = ResourceIds.getViewId(context, "rn_phone_input_back");
        }

        if (etId == 0) {
            etId = ResourceIds.getViewId(context, "rn_phone_input_et");
        }

        if (btnId == 0) {
            btnId = ResourceIds.getViewId(context, "rn_phone_input_btn");
        }

        backView = accountDialog.findViewById(backId);
        nextView = accountDialog.findViewById(btnId);

        backView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        phoneEdit = (EditText) accountDialog.findViewById(etId);
        phoneEdit.requestFocus();
        phoneEdit.addTextChangedListener(this);
        // A number held from an earlier pass is put back with the cursor at its end, and the next
        // button is enabled without validation.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
            nextView.setEnabled(true);
        }else
        {
            nextView.setEnabled(false);
        }

        // For bound_verify the back button is hidden, and goBack has no branch for that source
        // either.
        if("bound_verify".equals(source)){
            backView.setVisibility(View.INVISIBLE);
        }
        //如果是访客登录需要读取缓存的用户
        if("guest".equals(source)){
            // For guest, the cached user overrides any number set above, and its name becomes both
            // phone and the field text.
            user = LoginTracker.loadPhoneLoginUser(activity);
            if(user!=null){
                phone = user.getName();
                phoneEdit.setText(user.getName());
                phoneEdit.setSelection(user.getName().length());
                nextView.setEnabled(true);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        //标记已取消，忽略之后返回的结果
        cancelled = true;
        if (executor != null) {
            // The check request is stopped, and the cancelled flag set just above still blocks any
            // result that arrives anyway.
            executor.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (backView == v) {
            goBack();
        } else if (nextView == v) {
            submitPhone();
        }
    }


    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        if (error != null) {
            ToastUtil.showError(context, error);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Validity is judged on the trimmed text, so leading or trailing spaces do not disable the
        // button.
        if(s != null && PasswordUtils.isValidPhone(s.toString().trim())){
            nextView.setEnabled(true);
        }else {
            nextView.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 根据不同的来源进入相应界面
     */
    public final void goBack() {
        Logger.d("Go Back To The Previous UI Based On The Source Type");
        // A null or unlisted source makes the back button do nothing.
        if ("guest".equals(source)) {
            accountDialog.displayGuestLoginView("");
        } else if ("switch".equals(source)) {
            accountDialog.displaySwitchLoginView();
        } else if ("bound".equals(source)) {
            accountDialog.callbackCancel();
        }
    }

    /**
     * 查询当前手机是否已经是注册用户，根据查询结果进行下一个UI界面的显示
     */
    public final void submitPhone() {
        // The trimmed field text becomes phone, and every later step in this flow uses that value.
        phone = phoneEdit.getText().toString().trim();
        //渠道直接是绑定的跳转相应界面
        if ("bound".equals(source) ||
                "bound_verify".equals(source)) {
            accountDialog.displayPhoneBoundView(phone, source);
        } else {
            //美化手机号码功能
            if(phone.contains("****")){
                // A number containing four asterisks is treated as the cached user's number and
                // logged in by token instead of being checked with the server.
                autoLogin();
            }else {
                //检查当前用户名是否已经注册
                checkPhoneRegistered();
            }

        }
    }

    public final void checkPhoneRegistered() {
        Logger.d("isPhoneRegistered() called");
        CheckPhoneRequestData requestData = new CheckPhoneRequestData(context, phone);
        executor = new TaskExecutor(requestData);
        showLoadingView();
        // The flag is reset after the spinner is shown, so a cancel from an earlier request does
        // not suppress this one.
        cancelled = false;
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                dismissLoadingView();
                handleCheckPhoneResponse(response);
            }
        });
    }

    public final void handleCheckPhoneResponse(NetworkResponse response) {
        // Results that arrive after the user cancelled are ignored, errors included.
        if (cancelled) {
            return;
        }
        if (response == null) {
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-404, "Network Error");
            showError(error);
        } else {
            if (!response.isSuccess()) {
                showError(response.getError());
            } else {
                CheckPhoneResponseData responseData = new CheckPhoneResponseData(response.getResponse());

                com.rn.sdk.entity.Error error = ResponseChecker.check(responseData);
                if (error != null) {
                    showError(error);
                } else {
                    // A registered number opens the login view; any other number opens
                    // registration.
                    routeByRegistration(responseData.isRegistered);
                }
            }
        }
    }

    public final void routeByRegistration(boolean isRegistered) {
        if (isRegistered) {
            openPhoneLogin();
        } else {
            openPhoneRegister();
        }
    }

    public final void openPhoneRegister() {
        accountDialog.displayPhoneRegView(source, phone);
    }

    public final void openPhoneLogin() {
        // Only the login path records an input event; the registration path records none.
        EventTracker.getInstance().trackPhoneInput(context, "手动输入", phone);
        accountDialog.displayPhoneLoginView(source, phone);
    }

    /**
     * 使用缓存用户的token自动登录
     */
    public final void autoLogin(){
        Logger.d("phoneAutologin() called");
        EventTracker.getInstance().trackPhoneInput(context, "记录账号", phone);
        // Without a cached user or token, nothing happens after the tracking event and no view
        // changes.
        if(user !=null&& user.getToken()!=null){
            tokenLogin(user.getToken());
        }

    }

    public final void tokenLogin(String token) {
        showLoadingView();
        cancelled = false;
        TokenLoginRequestData requestData = new TokenLoginRequestData(context,token);
        TaskExecutor  taskExecutor = new TaskExecutor(requestData);
        taskExecutor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                dismissLoadingView();
                handleAutoLoginResponse(response);
            }
        });
    }
    public final void handleAutoLoginResponse(NetworkResponse response) {
        if (cancelled) {
            return;
        }
        if (response == null) {
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-404, "Network Error");
            showError(error);
        } else {
            if (!response.isSuccess()) {
                showError(response.getError());
            } else {
                LoginResponseData loginResponseData = new LoginResponseData(response.getResponse());

                com.rn.sdk.entity.Error error = ResponseChecker.check(loginResponseData);
                if (error != null) {
                    showError(error);
                    // When the token is rejected, the phone stored under rn_phone decides
                    // recovery. PhoneBoundView writes that key after binding. If it is set, the
                    // login view opens for that number; if not, phone, the field, the cached user
                    // and the stored login user are all cleared, so a number must be typed.
                    String savedPhone = SharedPrefsUtil.getString(activity.getApplication(), "rn_phone");
                    Logger.d("phoneAutologin() called" +" mPhone:"+ savedPhone);
                    if(TextUtils.isEmpty(savedPhone)) {
                        phone = "";
                        phoneEdit.setText("");
                        user = null;
                        LoginTracker.clearPhoneLoginUser(activity);
                    }else{
                        EventTracker.getInstance().trackPhoneInput(context, "记录账号", savedPhone);
                        accountDialog.displayPhoneLoginView(source, savedPhone);
                    }
                } else {
                    // A token accepted by the server completes login at once, with the parsed
                    // response passed to the account dialog.
                    accountDialog.callbackSuccess(loginResponseData);
                }
            }
        }
    }



}
