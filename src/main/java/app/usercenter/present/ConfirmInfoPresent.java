/*
 * Submits a real name and id number with a code for verification. When the server accepts it, the
 * verification status and age are copied into the stored current user. setInfo shows the view's
 * loading state and runs the request on a TaskExecutor. The callback hides the loading state and
 * passes the response to handleResponse, which reports an error or success to the view.
 */
package app.usercenter.present;

import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.IdInfoVerifyRequestData;
import com.rn.sdk.entity.response.IdInfoVerifyResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.usercenter.ConfirmInfoContract;
import com.rn.sdk.util.Logger;

public class ConfirmInfoPresent {
	public Context context;
	public ConfirmInfoContract.View view;
	/**
	 * Holds only the latest request, so cancel reaches that one.
	 */
	public TaskExecutor task;

	public ConfirmInfoPresent(Context context,ConfirmInfoContract.View view) {
		this.context = context;
		this.view = view;
	}

	public void cancel() {
		Logger.d("ConfirmInfoPresent cancel() called");
		if (task != null) {
			task.cancel(true);
		}
	}

	public void setInfo(String code, String realName, String idNumber) {
		Logger.d("ConfirmInfoPresent setInfo() called");
		view.showLoadingView();

		// The request takes realName, idNumber, code, which is a different order from this
		// method's parameters.
		task = new TaskExecutor(new IdInfoVerifyRequestData(context, realName,
				idNumber, code));
		task.execute(new TaskExecutor.TaskCallback() {
			@Override
			public void onCompleted(NetworkResponse response) {
				view.dismissLoadingView();
				handleResponse(response);
			}
		});

	}

	public final void handleResponse(NetworkResponse response) {
		// A null response is reported as a -404 Network Error; transport failure and the checked
		// body come next, and only a body that passes updates the user.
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

		IdInfoVerifyResponseData data = new IdInfoVerifyResponseData(
				response.getResponse());
		Error error = ResponseChecker.check(data);
		if (error != null) {
			view.showError(error);
			return;
		}

		// 设置成功，本地用户信息需要更新
		User user = CurrentLoginUserUtil.getCurrentUser(context);
		String status = data.getStatus();
		// Only the exact status "1" marks the user verified; any other value, null included,
		// clears the flag. The raw status is kept as the verify code, so "1" gives verified with
		// code "1" and "0" gives unverified with code "0".
		if ("1".equals(status)) {
			user.setIsverify(true);
		} else {
			user.setIsverify(false);
		}
		user.setVerifyCode(status);
		user.setAge(data.getAge());
		// Saved before onSetInfoSuccess, so the view sees the updated user.
		CurrentLoginUserUtil.saveUser(context, user);

		view.onSetInfoSuccess();
	}
}
