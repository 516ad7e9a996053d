/*
 * Performs a token login for TokenLoginView without any loading UI of its own. login builds a
 * token request, runs it on a TaskExecutor, and passes the result through handleResponse to the
 * view's showError or onLoginSuccess. cancel stops the latest task and does nothing before the
 * first login.
 */
package app.ui.tokenlogin;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.TokenLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.tokenlogin.TokenLoginContract;
import com.rn.sdk.util.Logger;

public class TokenLoginPresenter {
    /**
     * Holds only the latest task, so after a second login cancel reaches only the newer one.
     */
    private TaskExecutor executor;

    private Context context;
    private TokenLoginContract.View view;

    public TokenLoginPresenter(Context context, TokenLoginContract.View view) {
        this.context = context;
        this.view = view;
    }

    public void login(String token) {
        Logger.d("TokenLoginPresent.login() called");

        TokenLoginRequestData requestData = new TokenLoginRequestData(context, token);
        executor = new TaskExecutor(requestData);
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                handleResponse(response);
            }
        });
    }

    public void cancel() {
        Logger.d("TokenLoginPresent cancelLogin() called");
        if (executor != null) {
            executor.cancel(true);
        }
    }

    /**
     * A null response becomes an error with code -404 and an unsuccessful one forwards its own
     * error. A parsed body must pass ResponseChecker before success is reported.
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
}
