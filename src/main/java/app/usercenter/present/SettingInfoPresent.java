/*
 * Requests a text code for a phone number from the info-setting screen. requireCode shows the
 * view's loading state and runs the request on a TaskExecutor. The callback hides the loading
 * state, then handleResponse maps a null response to a -404 Network Error. It passes transport or
 * business errors to the view and otherwise calls onSendMsgSuccess. cancel stops the task started
 * last.
 */
package app.usercenter.present;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.usercenter.SettingInfoContract;
import com.rn.sdk.util.Logger;

/**
 * setting info present
 * 
 */
public class SettingInfoPresent {
	public Context context;
	public SettingInfoContract.View view;
	public TaskExecutor task;

	public SettingInfoPresent(Context context, SettingInfoContract.View view) {
		this.context = context;
		this.view = view;
	}
	
	/**
	 * 取消相关任务
	 */
	public void cancel() {
		Logger.d("SettingInfoPresent cancel() called");
		if (task != null) {
			task.cancel(true);
		}
	}
    /**
	 * 请求验证码
	 * @param	phone 手机号
	 */
	public void requireCode(String phone) {
		Logger.d("SettingInfoPresent requireCode() called");
		view.showLoadingView();
		// Each call replaces task, so only the newest request can be cancelled.
		task = new TaskExecutor(new SendMsgRequestData(context, phone, "8"));
		task.execute(new TaskExecutor.TaskCallback() {
			@Override
			public void onCompleted(NetworkResponse response) {
				view.dismissLoadingView();
				handleResponse(response);
			}
		});
	}


	public final void handleResponse(NetworkResponse response) {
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

		// Parsed only after transport success; a null ResponseChecker result leads to
		// onSendMsgSuccess.
		SendMsgResponseData data = new SendMsgResponseData(response.getResponse());
		Error error = ResponseChecker.check(data);
		if (error != null) {
			view.showError(error);
			return;
		}

		view.onSendMsgSuccess();
	}



}
