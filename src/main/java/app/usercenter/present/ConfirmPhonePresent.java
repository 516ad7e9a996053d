/*
 * Changes the bound phone number using a text code, and requests such codes. changePhone and
 * requireCode each show the view's loading state and run a request on a TaskExecutor. In the
 * callback, they hide the loading state before the matching handler checks the response. Both
 * handlers turn a null response into a -404 Network Error, report transport and business errors to
 * the view, and otherwise call the view's success method. A successful change also rewrites the
 * stored user. The two requests share one task field, so cancel stops only the one started last.
 */
package app.usercenter.present;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.UserInfoUtil;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.PhoneChangeRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.PhoneChangeResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.usercenter.ConfirmPhoneContract;
import com.rn.sdk.util.Logger;

/**
 * confirm phone present
 * 
 */
public class ConfirmPhonePresent {
	public Context context;
	public ConfirmPhoneContract.View view;
	/**
	 * Number passed to the latest changePhone call.
	 */
	public String phone;
	public TaskExecutor task;

	public ConfirmPhonePresent(Context context, ConfirmPhoneContract.View view) {
		this.context = context;
		this.view = view;
	}
	/**
	 * 取消相关任务
	 */
	public void cancel() {
		Logger.d("ConfirmPhonePresent cancel() called");
		if (task != null) {
			task.cancel(true);
		}
	}
	/**
	 * 修改手机号
	 */
	public void changePhone(String phone, String code) {
		Logger.d("ConfirmPhonePresent changePhone() called");
		this.phone = phone;
		view.showLoadingView();

		// Replaces the shared task reference, so cancel now targets this request.
		task = new TaskExecutor(new PhoneChangeRequestData(context, phone, code));
		task.execute(new TaskExecutor.TaskCallback() {
			@Override
			public void onCompleted(NetworkResponse response) {
				view.dismissLoadingView();
				handleChangeResponse(response);
			}
		});
	}
	/**
	 * 请求验证码
	 * @param phone  手机号
	 */
	public void requireCode(String phone) {
		Logger.d("ConfirmPhonePresent requireCode() called");
		view.showLoadingView();

		task = new TaskExecutor(new SendMsgRequestData(context, phone, "7"));
		task.execute(new TaskExecutor.TaskCallback() {
			@Override
			public void onCompleted(NetworkResponse response) {
				view.dismissLoadingView();
				handleSendResponse(response);
			}
		});
	}

	public final void handleChangeResponse(NetworkResponse response) {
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

		// The body is parsed only after transport success; a null result from ResponseChecker
		// means the body reports no error.
		PhoneChangeResponseData data = new PhoneChangeResponseData(response.getResponse());
		Error error = ResponseChecker.check(data);
		if (error != null) {
			view.showError(error);
			return;
		}
		//修改成功，本地用户信息需要更新
		User user=CurrentLoginUserUtil.getCurrentUser(context);
		user.setName(data.getPhone());
		CurrentLoginUserUtil.saveUser(context, user);
		UserInfoUtil.saveUser(context, user);

		view.onChangePhoneSuccess();
	}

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

		// Same checks as handleChangeResponse, but success changes no stored data and ends in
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
