/*
 * Requests a text code for a phone number from the password-setting screen. requireCode shows the
 * view's loading state, runs the request on a TaskExecutor and, once it completes, hides the
 * loading state. It then passes the response to handleResponse, which reports transport or
 * business errors to the view or calls onSendMsgSuccess.
 */
package app.usercenter.present;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.usercenter.SettingPwdContract;
import com.rn.sdk.util.Logger;

/**
 * setting pwd present
 * 
 */
public class SettingPwdPresent {
	public Context context;
	public SettingPwdContract.View view;
	public TaskExecutor task;

	public SettingPwdPresent(Context context, SettingPwdContract.View view) {
		this.context = context;
		this.view = view;
	}

	/**
	 * 取消相关任务
	 */
	public void cancel() {
		Logger.d("SettingPwdPresent cancel() called");
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * 请求验证码
	 */
	public void requireCode(String phone) {
		Logger.d("SettingPwdPresent requireCode() called");
		view.showLoadingView();

		// Each call replaces task, so cancel reaches only the newest request.
		task = new TaskExecutor(new SendMsgRequestData(context, phone, "5"));
		task.execute(new TaskExecutor.TaskCallback() {
			@Override
			public void onCompleted(NetworkResponse response) {
				view.dismissLoadingView();
				handleResponse(response);
			}
		});
	}


	/**
	 * Transport failure is checked first and its error is shown as is; the body is parsed only
	 * after that, and a non-null ResponseChecker result is shown instead of success.
	 */
	public final void handleResponse(NetworkResponse response) {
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
