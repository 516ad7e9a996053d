/*
 * Carries out the two network steps of binding a phone number and reports each result to the view:
 * sending the SMS code, then submitting the phone with the code. Each request shows the view's
 * loading dialog and runs through a new TaskExecutor. Its callback dismisses the dialog, then
 * sorts the response into a null response, a failed response, an error found by ResponseChecker,
 * or success. The executor field holds only the latest task, which cancel stops.
 */
package app.phone.bound;

import android.content.Context;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.PhoneBoundRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.BoundResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.phonebound.PhoneBoundContract;
import com.rn.sdk.util.Logger;

/**
 * 手机号码绑定界面中介者模式
 */
public class PhoneBoundPresenterImpl implements PhoneBoundPresenter {
    public PhoneBoundContract.View phoneBoundView;
    public TaskExecutor executor;
    public Context context;

    public PhoneBoundPresenterImpl(Context context, PhoneBoundContract.View phoneBoundView) {
        this.context = context;
        this.phoneBoundView = phoneBoundView;
    }

    @Override
    public void sendMsg(String phone) {
        Logger.d("PhoneBoundPresent sendMsg() called");
        phoneBoundView.showLoadingView();
        SendMsgRequestData requestData = new SendMsgRequestData(context, phone, "2");
        // Replacing executor means a later sendMsg or bindPhone leaves cancel acting on the newer
        // task only.
        executor = new TaskExecutor(requestData);
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                // The spinner is dismissed before the response is handled, so the view's error or
                // success callback runs with it already gone.
                phoneBoundView.dismissLoadingView();
                handleSendMsgResponse(response);
            }
        });
    }

    public final void handleSendMsgResponse(NetworkResponse response) {
        // A null response is reported as a -404 network error; all three failure branches end in
        // showError, and only a response that passes every check reaches onSendMsgSuccess.
        if (response == null) {
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-404, "Network Error");
            phoneBoundView.showError(error);
        } else {
            if (!response.isSuccess()) {
                phoneBoundView.showError(response.getError());
            } else {
                SendMsgResponseData responseData = new SendMsgResponseData(response.getResponse());
                // A non-null result from ResponseChecker is treated as a failure even though the
                // transport itself succeeded.
                com.rn.sdk.entity.Error error = ResponseChecker.check(responseData);
                if (error != null) {
                    phoneBoundView.showError(error);
                } else {
                    phoneBoundView.onSendMsgSuccess();
                }
            }
        }
    }

    @Override
    public void bindPhone(String phone, String smsCode) {
        Logger.d("PhoneBoundPresent bind() called");
        phoneBoundView.showLoadingView();
        PhoneBoundRequestData requestData = new PhoneBoundRequestData(context, phone, smsCode);
        executor = new TaskExecutor(requestData);
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                phoneBoundView.dismissLoadingView();
                handleBindResponse(response);
            }
        });
    }

    public final void handleBindResponse(NetworkResponse response) {
        if (response == null) {
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-404, "Network Error");
            phoneBoundView.showError(error);
        } else {
            if (!response.isSuccess()) {
                phoneBoundView.showError(response.getError());
            } else {
                BoundResponseData responseData = new BoundResponseData(response.getResponse());
                com.rn.sdk.entity.Error error = ResponseChecker.check(responseData);
                if (error != null) {
                    phoneBoundView.showError(error);
                } else {
                    // Unlike the SMS step, the parsed response data is passed on, so the view can
                    // forward it in its own success callback.
                    phoneBoundView.onBindSuccess(responseData);
                }
            }
        }
    }

    @Override
    public void cancel() {
        Logger.d("PhoneBoundPresent cancel() called");
        if (executor != null) {
            // With no request ever started, executor is null and nothing happens; otherwise the
            // running task is asked to stop with interruption allowed.
            executor.cancel(true);
        }
    }
}
