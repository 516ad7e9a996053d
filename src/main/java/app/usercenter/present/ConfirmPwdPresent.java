/*
 * Sets a password for the phone account. setPwd shows the view's loading state and sends phone,
 * code and password on a TaskExecutor; the callback hides the loading state before handleResponse
 * runs. handleResponse reports a null response as a -404 Network Error and passes transport and
 * business errors on. On success, it marks the stored current user as having a password and then
 * tells the view.
 */
package app.usercenter.present;

import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.PhonePwdSettingRequestData;
import com.rn.sdk.entity.response.PhonePwdSettingResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.usercenter.ConfirmPwdContract;
import com.rn.sdk.util.Logger;

/**
 * set password present
 * 
 */
public class ConfirmPwdPresent {
	public Context context;
	public ConfirmPwdContract.View view;
	/**
	 * Only the latest request is kept, so cancel stops that one.
	 */
	public TaskExecutor task;

	public ConfirmPwdPresent(Context context,ConfirmPwdContract.View view) {
		this.context = context;
		this.view = view;
	}
	/**
	 * 取消任务
	 */
	public void cancel() {
		Logger.d("ConfirmPwdPresent cancel() called");
		if (task != null) {
			task.cancel(true);
		}
	}
	/**
	 * 请求设置密码
	 */
	public void setPwd(String phone, String pwd, String code) {
		Logger.d("ConfirmPwdPresent setPwd() called");
		view.showLoadingView();

		// Argument order here is phone, code, password, unlike the method's phone, password, code.
		task = new TaskExecutor(new PhonePwdSettingRequestData(context, phone, code, pwd));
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

		PhonePwdSettingResponseData data = new PhonePwdSettingResponseData(response.getResponse());
		Error error = ResponseChecker.check(data);
		if (error != null) {
			view.showError(error);
			return;
		}
		//修改成功，本地用户信息需要更新
		User user=CurrentLoginUserUtil.getCurrentUser(context);
		// Saved before onSetPwdSuccess, so the view reads the updated flag.
		user.setHaspwd(true);
		CurrentLoginUserUtil.saveUser(context, user);

		view.onSetPwdSuccess();
	}
}
