/*
 * Runs the guest login request for a view. login() shows the loading view and starts a
 * TaskExecutor with the guest request data. On completion it hides the loading view, and
 * handleResponse routes the outcome to showError or onLoginSuccess. The executor field is shared
 * with cancel(), which stops whichever request login() started last.
 */
package app.guestlogin;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.GuestLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.guestlogin.GuestLoginContract;
import com.rn.sdk.util.Logger;

public class GuestLoginPresenterImpl implements GuestLoginPresenter {
    public GuestLoginContract.View view;
    public TaskExecutor executor;
    public Context context;

    public GuestLoginPresenterImpl(Context context, GuestLoginContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void login() {
        Logger.d("GuestLoginPresent login() called");
        view.showLoadingView();
        executor = new TaskExecutor(new GuestLoginRequestData(context));
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleResponse(response);
            }
        });
    }

    /**
     * Checks in order: a null response becomes a local error with code -404, and a failed response
     * forwards its own error. A successful response is parsed and passed through ResponseChecker,
     * and a non-null result from that check also counts as failure.
     */
    public final void handleResponse(NetworkResponse response) {
        if (response == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
            return;
        }
        if (!response.isSuccess()) {
            view.showError(response.getError());
            return;
        }
        LoginResponseData data = new LoginResponseData(response.getResponse());
        Error error = ResponseChecker.check(data);
        if (error != null) {
            view.showError(error);
        } else {
            view.onLoginSuccess(data);
        }
    }

    @Override
    public void cancel() {
        Logger.d("GuestLoginPresent cancelLogin() called");
        // Relies on login() having run, since executor is only assigned there.
        executor.cancel(true);
    }
}
