/*
 * Drives the phone login screen's network calls. Each public action shows the view's loading
 * indicator, builds a request object and runs it on a new TaskExecutor. In the completion callback
 * it hides the indicator and passes the response to one of two handlers. The handlers turn a
 * missing response, a failed response or a body rejected by ResponseChecker into view.showError,
 * and a good body into onLoginSuccess or onSendMsgSuccess. Only login failures are also reported
 * to EventTracker, tagged "phone". The task field holds only the most recent executor, which is
 * the one cancel stops.
 */
package app.phone.login;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.PhoneCodeLoginRequestData;
import com.rn.sdk.entity.request.PhonePwdLoginRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.phonelogin.PhoneLoginContract;
import com.rn.sdk.util.Logger;

import app.sdk.core.stats.event.EventTracker;

/**
 * Phone login presenter implement
 */
public class PhoneLoginPresenterImpl implements PhoneLoginPresenter {
    public Context context;
    public PhoneLoginContract.View view;
    /**
     * Replaced by every sendMsg, loginWithCode and loginWithPwd call, so an earlier executor that
     * is still running can no longer be reached through this field and cancel affects only the
     * latest one.
     */
    public TaskExecutor task;

    public PhoneLoginPresenterImpl(Context context, PhoneLoginContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void sendMsg(String phone) {
        Logger.d("PhoneLoginPresent sendMsg() called");
        view.showLoadingView();
        task = new TaskExecutor(new SendMsgRequestData(context, phone, "4"));
        // The loading view is dismissed before the response is handled, so it closes on success
        // and on every error branch alike.
        task.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleSendMsgResponse(response);
            }
        });
    }

    @Override
    public void loginWithCode(String phone, String code) {
        Logger.d("PhoneLoginPresent loginWithCode() called");
        view.showLoadingView();
        task = new TaskExecutor(new PhoneCodeLoginRequestData(context, phone, code));
        task.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleLoginResponse(response);
            }
        });
    }

    @Override
    public void loginWithPwd(String phone, String pwd) {
        Logger.d("PhoneLoginPresent loginWithPwd() called");
        view.showLoadingView();
        task = new TaskExecutor(new PhonePwdLoginRequestData(context, phone, pwd));
        task.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleLoginResponse(response);
            }
        });
    }

    @Override
    public void cancel() {
        Logger.d("PhoneInputPresent cancel() called");
        // The field is null until the first request starts, and in that case cancelling does
        // nothing.
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Checks run in this order. A null response becomes a locally built error with code -404. A
     * transport failure uses the response's own error. Only a successful response is parsed, and a
     * non-null result from ResponseChecker.check means the body itself reports a failure.
     */
    public final void handleLoginResponse(NetworkResponse networkResponse) {
        if (networkResponse == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
            EventTracker.getInstance().trackLoginError(context, error.toString(), "phone");
        } else if (!networkResponse.isSuccess()) {
            view.showError(networkResponse.getError());
            EventTracker.getInstance().trackLoginError(context, networkResponse.getError().toString(), "phone");
        } else {
            LoginResponseData responseData = new LoginResponseData(networkResponse.getResponse());
            Error error = ResponseChecker.check(responseData);
            if (error != null) {
                view.showError(error);
                EventTracker.getInstance().trackLoginError(context, error.toString(), "phone");
            } else {
                view.onLoginSuccess(responseData);
            }
        }
    }

    /**
     * Uses the same three-stage check as handleLoginResponse, but nothing is sent to EventTracker
     * on failure.
     */
    public final void handleSendMsgResponse(NetworkResponse networkResponse) {
        if (networkResponse == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
        } else if (!networkResponse.isSuccess()) {
            view.showError(networkResponse.getError());
        } else {
            SendMsgResponseData responseData = new SendMsgResponseData(networkResponse.getResponse());
            Error error = ResponseChecker.check(responseData);
            if (error != null) {
                view.showError(error);
            } else {
                view.onSendMsgSuccess();
            }
        }
    }
}
