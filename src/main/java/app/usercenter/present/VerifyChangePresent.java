/*
 * Verifies the current phone with a text code and requests that code. verifyPhone and requireCode
 * each show the view's loading state and start a request on a TaskExecutor. When the request
 * completes, they hide the loading state and pass the response to handleVerifyResponse or
 * handleSendResponse. Neither handler changes stored user data; each only reports an error or
 * calls the view's success method. Both requests share the task field, so cancel stops the one
 * started last.
 */
package app.usercenter.present;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.request.VerifyPhoneChangeRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.entity.response.VerifyPhoneChangeResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.usercenter.VerifyChangeContract;
import com.rn.sdk.util.Logger;

/**
 * verify and change present
 * 
 */
public class VerifyChangePresent {
	public Context context;
	public VerifyChangeContract.View view;
	/**
	 * Shared by both requests; only the most recent one is held.
	 */
	public TaskExecutor task;

	public VerifyChangePresent(Context context, VerifyChangeContract.View view) {
		this.context = context;
		this.view = view;
	}

	/**
	 * 请求验证手机
	 */
	public void verifyPhone(String code) {
		Logger.d("VerifyChangePresent verifyPhone() called");
		view.showLoadingView();

		// Replaces the task reference, so cancel targets this request from now on.
		task = new TaskExecutor(new VerifyPhoneChangeRequestData(context, code));
		task.execute(new TaskExecutor.TaskCallback() {
			@Override
			public void onCompleted(NetworkResponse response) {
				view.dismissLoadingView();
				handleVerifyResponse(response);
			}
		});
	}

	/**
	 * 取消相关任务
	 */
	public void cancel() {
		Logger.d("VerifyChangePresent cancel() called");
		if (task != null) {
			task.cancel(true);
		}
	}
	/**
	 * 请求发送重新验证码
	 */
	public void requireCode(String phone) {
		Logger.d("VerifyChangePresent requireCode() called");
		view.showLoadingView();

		// Also replaces the shared task reference, so after this call a verify request started
		// earlier can no longer be cancelled here.
		task = new TaskExecutor(new SendMsgRequestData(context, phone, "6"));
		task.execute(new TaskExecutor.TaskCallback() {
			@Override
			public void onCompleted(NetworkResponse response) {
				view.dismissLoadingView();
				handleSendResponse(response);
			}
		});
	}

	public final void handleVerifyResponse(NetworkResponse response) {
		// A null response becomes -404, then transport errors are checked, then the body.
		// onVerifyPhoneSuccess runs only if all of them pass.
		if (response == null) {
			Error error = new Error(-404,
					"Network Error");
			view.showError(error);
			return;
		}

		if (!response.isSuccess()) {
			view.showError(response.getError());
			return;
		}

		VerifyPhoneChangeResponseData data = new VerifyPhoneChangeResponseData(response.getResponse());
		Error error = ResponseChecker.check(data);
		if (error != null) {
			view.showError(error);
			return;
		}

		view.onVerifyPhoneSuccess();
	}

	/**
	 * Same order of checks as handleVerifyResponse, but a SendMsgResponseData body is checked and
	 * success ends in onSendMsgSuccess.
	 */
	public final void handleSendResponse(NetworkResponse response) {
		if (response == null) {
			Error error = new Error(-404,
					"Network Error");
			view.showError(error);
			return;
		}

		if (!response.isSuccess()) {
			view.showError(response.getError());
			return;
		}

		SendMsgResponseData data = new SendMsgResponseData(response.getResponse());
		Error error = ResponseChecker.check(data);
		if (error != null) {
			view.showError(error);
			return;
		}

		view.onSendMsgSuccess();
	}


}
