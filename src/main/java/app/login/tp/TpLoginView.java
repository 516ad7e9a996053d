/*
 * Runs third-party sign-in with WeChat or QQ inside an account dialog. A button click records the
 * login type, shows a loading dialog that can be cancelled, and starts provider authorization
 * through RnTpLoginActivity. The provider result comes back through callback into handleResult. On
 * success, handleResult turns the wx code or the qq JSON into a server login request on a
 * TaskExecutor. That response goes through handleLoginResponse and, if it passes every check, to
 * the account dialog. Cancelling the loading dialog runs onCancel, which stops loginTask and sets
 * cancelled so both handlers drop late results. initView must run before clicks can arrive,
 * because it attaches the listeners.
 */
package app.login.tp;

import app.sdk.core.stats.event.EventTracker;
import app.sdk.util.ClickThrottle;
import app.sdk.util.ResourceIds;
import app.sdk.util.ToastUtil;
import app.sdk.core.widget.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.rn.sdk.RNCallback;
import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.QqLoginRequestData;
import com.rn.sdk.entity.request.WxLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.RnTpLoginActivity;
import com.rn.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 第三方登录视图
 */
public class TpLoginView implements View.OnClickListener, DialogInterface.OnCancelListener
{
    /**
     * Host activity; provider login is started from it and each loading dialog is built on it.
     */
    public Activity activity;
    /**
     * Application context taken in the constructor and used for resource lookups, toasts and event
     * tracking.
     */
    public Context appContext;
    /**
     * Dialog that holds this layout and receives either the final login data or the switch to
     * guest login.
     */
    public AccountDialog accountDialog;
    /**
     * Only the most recent loading dialog; showLoadingDialog replaces it on each call, so
     * dismissLoadingDialog only closes the latest one.
     */
    public LoadingDialog loadingDialog;
    
    // view
    public View wxLoginView;
    public View qqLoginView;
    public View backView;

    // view id
    public int loginLayoutId;
    /**
     * Resource ids start at 0, and initView resolves each one by name only while it is still 0, so
     * ids set beforehand or cached by an earlier call are reused.
     */
    public int wxLoginViewId;
    public int qqLoginViewId;
    public int backButtonId;

    /**
     * Server login request started after provider authorization; onCancel cancels it and sets it
     * to null.
     */
    public TaskExecutor loginTask;
    /**
     * Set before each provider launch; handleResult compares it case-insensitively to decide how
     * to read the provider data, and it is sent with each tracking event.
     */
    public volatile String loginType = ""; // one of wx and qq
    /**
     * Set when the loading dialog is cancelled and reset to false each time a step shows a new
     * loading dialog; while it is true, both result handlers return without touching the UI.
     */
    public volatile boolean cancelled = false;

    /**
     * The application context is read here, so activity must not be null.
     */
    public TpLoginView(Activity activity, AccountDialog dialog)
    {
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        accountDialog = dialog;
    }

    /**
     * Callback
     */
    public RNCallback callback = new RNCallback()
    {
        // Provider authorization results are passed unchanged to handleResult.
        @Override
        public void onCompleted(int errorCode, String errorMessage, Object data)
        {
            handleResult(errorCode, errorMessage, data);
        }
    };

    /**
     * Null or empty messages are skipped, so an error without text shows no toast.
     */
    public void showMessage(String message)
    {
        if (!TextUtils.isEmpty(message))
        {
            ToastUtil.showToast(appContext, message);
        }
    }

    /**
     * start QQ Login
     */
    public final void startQqLogin()
    {
        // loginType is set before the launch so that handleResult reads the returned data as QQ
        // data.
        loginType = "qq";

        showLoadingDialog();

        // Reset after the new loading dialog exists, so a cancel from an earlier attempt does not
        // suppress this one.
        cancelled = false;

        EventTracker.getInstance().onTpLoginStart(appContext, loginType);

        // The result arrives through callback into handleResult.
        RnTpLoginActivity.startQqLogin(activity, callback);
    }

    /**
     * start Login with wx
     */
    public final void startWxLogin()
    {
        loginType = "wx";
        showLoadingDialog();

        cancelled = false;
        EventTracker.getInstance().onTpLoginStart(appContext, loginType);

        // Same sequence as startQqLogin, but handleResult will treat the result as a WeChat code.
        RnTpLoginActivity.startWxLogin(activity, callback);
    }

    public void initView()
    {
        Logger.d("TpLoginView initView() called");
        
        if (loginLayoutId == 0)
        {
            loginLayoutId = ResourceIds.getLayoutId(appContext, "rn_tp_login");
        }
        
        // The content view is set before the lookups below, because findViewById searches this
        // layout for the three views.
        accountDialog.setContentView(loginLayoutId);

        if (backButtonId == 0)
        {
            backButtonId = ResourceIds.getViewId(appContext, "rn_tp_login_back");
        }
        
        if (wxLoginViewId == 0)
        {
            wxLoginViewId = ResourceIds.getViewId(appContext, "rn_tp_login_wx_login_view");
        }

        if (qqLoginViewId == 0)
        {
            qqLoginViewId = ResourceIds.getViewId(appContext, "rn_tp_login_qq_login_view");
        }

        // The listener is this object, and onClick tells views apart by reference, so these fields
        // must hold the exact instances found here.
        backView = accountDialog.findViewById(backButtonId);
        backView.setOnClickListener(this);

        wxLoginView = accountDialog.findViewById(wxLoginViewId);
        qqLoginView = accountDialog.findViewById(qqLoginViewId);
        wxLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
    }

    /**
     * show LoadingDialog
     */
    public void showLoadingDialog()
    {
        // A new dialog on each call; because this object is its cancel listener, cancelling it
        // runs onCancel.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    /**
     * canceled
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        try
        {
            // Set first, so a result that arrives while the task is being cancelled is still
            // ignored.
            cancelled = true;

            if (loginTask != null)
            {
                // Cleared after cancelling so a second cancel does not act on the same task; any
                // exception from cancelling is only printed.
                loginTask.cancel(true);
                loginTask = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        // 防止快速点击
        if (!ClickThrottle.isClickAllowed())
        {
            // Throttled clicks are dropped before any button is matched; a click on any other view
            // does nothing.
            return;
        }
        
        // 返回
        if (backView == v)
        {
            showGuestLogin();
        }
        // click wx login button
        else if (wxLoginView == v)
        {
            startWxLogin();
        }
        // click qq login button
        else if (qqLoginView == v)
        {
            startQqLogin();
        }
    }

    /**
     * 结果处理
     * 
     * @param responseJson  结果
     */
    public final void handleResult(int responseCode, String responseMessage, Object responseJson) {

        // 已被取消
        if (cancelled)
        {
            return;
        }

        // The provider step is over, so its loading dialog is closed; the server requests below
        // show a new one.
        dismissLoadingDialog();

        // Code 0 means authorized: wx passes the payload's string form as the code, and qq expects
        // a JSONObject. A null payload on success stops without a further step. Code -1 ends
        // silently, and any other code shows its message.
        switch (responseCode)
        {
        case 0:
            // 登录成功
            if ("wx".equalsIgnoreCase(loginType))
            {
                if (responseJson != null) {
                    // code
                    requestWxLogin(responseJson.toString());
                }
            }
            else if ("qq".equalsIgnoreCase(loginType) && responseJson != null)
            {
                // 获取QQ授权登录后的结果以成功处理
                requestQqLogin((JSONObject) responseJson);
            }
            break;
        case -1:
            // 不提示错误信息
            break;
        default:
            // 其他错误提示错误信息
            showMessage(responseMessage);
        }
        
        // Every non-zero code is tracked as an authorization failure, including -1, which shows
        // nothing but is still recorded with the current loginType.
        if (responseCode != 0)
        {
            EventTracker.getInstance().onTpAuthFail(appContext, responseMessage, loginType);
        }
    }

    /**
     * dismissLoadingDialog
     */
    public void dismissLoadingDialog()
    {
        // Handles a call before any dialog was shown and a dialog that is already closed.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * 请求微信登录
     * 
     * @param code  code
     */
    public final void requestWxLogin(String code)
    {
        Logger.d("TpLoginView loginWithWx() called");

        // The task is stored before the loading dialog appears, so cancelling that dialog can
        // reach it.
        loginTask = new TaskExecutor(new WxLoginRequestData(appContext, code));

        showLoadingDialog();

        // Cleared before execute, so the response is handled unless this new dialog is cancelled.
        cancelled = false;

        loginTask.execute(new TaskExecutor.TaskCallback()
        {
            @Override
            public void onCompleted(NetworkResponse response)
            {
                handleLoginResponse(response);
            }
        });
    }

    /**
     * 请求QQ登录
     * 
     * @param responseJson  JSON结果
     */
    public final void requestQqLogin(JSONObject responseJson)
    {
        Logger.d("TpLoginView loginWithQq() called");

        if (responseJson == null)
        {
            return;
        }

        // ret defaults to -1, so a payload without ret counts as failed; a payload with ret 0 but
        // no access_token also stops here. These returns show nothing, and handleResult has
        // already dismissed the provider's loading dialog.
        int ret = responseJson.optInt("ret", -1); // return code
        String accessToken = responseJson.optString("access_token", "");

        if (ret != 0 || TextUtils.isEmpty(accessToken))
        {
            return;
        }

        loginTask = new TaskExecutor(new QqLoginRequestData(appContext, accessToken));

        showLoadingDialog();

        cancelled = false;

        loginTask.execute(new TaskExecutor.TaskCallback()
        {
            @Override
            public void onCompleted(NetworkResponse response)
            {
                handleLoginResponse(response);
            }
        });
    }

    /**
     * 登录结果处理
     * 
     * @param response  结果
     */
    public final void handleLoginResponse(NetworkResponse response)
    {
        // 已被取消
        if (cancelled)
        {
            return;
        }

        // The dialog is closed before the checks, so none of the outcomes below leaves a loading
        // dialog open.
        dismissLoadingDialog();

        // Checks run in order: a null response becomes a -404 Network Error, then transport
        // failure, then the business result from ResponseChecker. Only a response that passes all
        // of them reaches notifyLoginSuccess.
        if (response == null)
        {
            showError(new com.rn.sdk.entity.Error(-404, "Network Error"));
            return;
        }

        // 网络错误
        if (!response.isSuccess())
        {
            showError(response.getError());
            return;
        }

        LoginResponseData data = new LoginResponseData(response.getResponse());

        // 业务结果错误
        Error error = ResponseChecker.check(data);
        if (error != null)
        {
            showError(error);
            return;
        }

        notifyLoginSuccess(data);
    }

    /**
     * 通知登录成功
     * 
     * @param data  data
     */
    public final void notifyLoginSuccess(LoginResponseData data)
    {
        // The account dialog takes over from here with the parsed login data.
        accountDialog.callbackSuccess(data);
    }
    
    /**
     * showGuestLogin
     */
    public final void showGuestLogin()
    {
        // Reached from the back button.
        accountDialog.displayGuestLoginView("");
    }

    public void showError(Error error)
    {
        // A null error is ignored; otherwise it is shown and tracked as a login failure, which is
        // separate from the provider-step failure tracked in handleResult.
        if (error != null)
        {
            ToastUtil.showError(appContext, error);
            EventTracker.getInstance().onTpLoginFail(appContext, error.toString(), loginType);
        }
    }
}
