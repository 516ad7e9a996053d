/*
 * Runs a token login for the switch-account screen. login shows the view's loading state, builds a
 * token request and hands it to a TaskExecutor, whose callback hides the loading view and routes
 * the result through handleResponse. handleResponse sends a null response, an unsuccessful
 * response or a checker-reported error to view.showError, and otherwise passes the parsed login
 * data to view.onLoginSuccess. The executor field keeps the latest task so cancel can stop it, and
 * cancel before any login does nothing.
 */
package app.ui.switchlogin;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.TokenLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.switchlogin.SwitchLoginContract;
import com.rn.sdk.util.Logger;

/**
 * Implementation of {@link SwitchLoginPresenter}
 */
public class SwitchLoginPresenterImpl implements SwitchLoginPresenter {

    /**
     * Replaced on every login call, so cancel only reaches the most recent task.
     */
    private TaskExecutor executor;

    private Context context;
    private SwitchLoginContract.View view;

    public SwitchLoginPresenterImpl(Context context, SwitchLoginContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void login(String token) {
        Logger.d("SwitchLoginPresent login() called");
        view.showLoadingView();

        TokenLoginRequestData requestData = new TokenLoginRequestData(context, token);
        executor = new TaskExecutor(requestData);
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleResponse(response);
            }
        });
    }

    /**
     * All three failure paths end in showError, and a null response gets a locally built error
     * with code -404 and the message "Network Error".
     */
    private void handleResponse(NetworkResponse networkResponse) {
        if (networkResponse == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
        } else if (!networkResponse.isSuccess()) {
            view.showError(networkResponse.getError());
        } else {
            LoginResponseData response = new LoginResponseData(networkResponse.getResponse());
            Error error = ResponseChecker.check(response);
            if (error != null) {
                view.showError(error);
            } else { // 成功
                view.onLoginSuccess(response);
            }
        }
    }

    @Override
    public void cancel() {
        Logger.d("SwitchLoginPresent cancel() called");
        if (executor != null) {
            executor.cancel(true);
        }
    }
}
