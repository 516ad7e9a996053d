/*
 * Runs the registration screen's two network calls, sending a verification code and registering,
 * for a PhoneRegisterView it holds directly. Each call shows the loading view and runs a new
 * TaskExecutor stored in task. In the callback it hides the loading view before the matching
 * handler turns the response into showError or a success call. A successful registration is parsed
 * as a LoginResponseData and reported through onLoginSuccess, so the view treats it as a completed
 * login.
 */
package app.phone.register;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.PhoneRegisterRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class PhoneRegisterPresenter {
    public Context context;
    public PhoneRegisterView view;
    /**
     * Only the latest executor is kept, so cancel reaches only the most recent request; the field
     * is null before the first call.
     */
    public TaskExecutor task;

    public PhoneRegisterPresenter(Context context, PhoneRegisterView view) {
        this.context = context;
        this.view = view;
    }

    public void sendMsg(String phone) {
        Logger.d("PhoneRegPresent sendMsg() called");
        view.showLoadingView();
        // Built with only the context and the number, unlike the login screen's code request.
        task = new TaskExecutor(new SendMsgRequestData(context, phone));
        task.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleSendMsgResponse(response);
            }
        });
    }

    public void register(String phone, String password, String code) {
        Logger.d("PhoneRegPresent RegWithPwdAndCode() called");
        view.showLoadingView();
        task = new TaskExecutor(new PhoneRegisterRequestData(context, phone, password, code));
        task.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleRegisterResponse(response);
            }
        });
    }

    public void cancel() {
        Logger.d("PhoneInputPresent cancel() called");
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * A null response becomes a locally built -404 error, and a failed response shows its own
     * error. A parsed body still fails when ResponseChecker.check returns an error; only otherwise
     * does the view get onLoginSuccess.
     */
    public final void handleRegisterResponse(NetworkResponse networkResponse) {
        if (networkResponse == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
        } else if (!networkResponse.isSuccess()) {
            view.showError(networkResponse.getError());
        } else {
            LoginResponseData responseData = new LoginResponseData(networkResponse.getResponse());
            Error error = ResponseChecker.check(responseData);
            if (error != null) {
                view.showError(error);
            } else {
                view.onLoginSuccess(responseData);
            }
        }
    }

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
