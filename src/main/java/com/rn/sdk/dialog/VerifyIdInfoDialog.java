/*
 * Collects a real name and ID number, sends them to the server and reports the result through an
 * optional RNCallback. The dialog swaps between two layouts in place: the input form, and a
 * warning page reached through the close button whose buttons return to the form or report
 * cancellation. Submitting validates the input, shows a LoadingDialog and runs the request on a
 * TaskExecutor. On completion the loader is hidden, then either an error is toasted or success is
 * reported with the parsed data. Cancelling the loader cancels the running task.
 */
package com.rn.sdk.dialog;

import app.sdk.core.widget.LoadingDialog;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.ResourceIds;
import app.sdk.util.ToastUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rn.sdk.RNCallback;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.IdInfoVerifyRequestData;
import com.rn.sdk.entity.response.IdInfoVerifyResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class VerifyIdInfoDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

	private Activity mAct;
	private Context mCtx;

	/**
	 * A new one is created for each request and the field is nulled once it has been dismissed.
	 */
	private LoadingDialog mLoadingView = null;

	private int mLayoutId;

	private RelativeLayout closeIv;

	private EditText nameEt;
	private EditText idEt;

	private Button submitBtn;

	/**
	 * goBtn and exitBtn stay null until the warning layout is first shown.
	 */
	private Button goBtn;
	private Button exitBtn;

	/**
	 * Holds the in-flight request so onCancel can cancel it; each submit replaces it.
	 */
	private TaskExecutor executor;

	private RNCallback mCallback;

	public VerifyIdInfoDialog(Activity act) {
		super(act, ResourceIds.getStyleId(act.getApplication(), "rn_dialog"));

		mAct = act;
		mCtx = act.getApplicationContext();

		setCanceledOnTouchOutside(false);
		setCancelable(false);

		initVerifyView();
	}

	/**
	 * 回调取消事件
	 */
	private void callbackCancel() {
		// Reports code -1 with no data; this does not dismiss the dialog.
		if(mCallback != null) {
			mCallback.onCompleted(-1, "cancelled", null);
		}
	}

	/**
	 * 回调成功事件
	 */
	private void callbackSuccess(IdInfoVerifyResponseData data) {
		if(mCallback != null) {
			mCallback.onCompleted(0, "success", data);
		}
	}

	private void dismissLoadingView() {
		// A loader that is no longer showing keeps its reference here; showLoadingView replaces it
		// anyway.
		if(mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
			mLoadingView = null;
		}
	}

	/**
	 * 处理返回结果。
	 */
	private void handleVerifyInfoResponse(NetworkResponse response) {
		// 判断响应结果
		if(response == null) {
			// A null response is treated as a network failure with a fixed -404 code. In every
			// error branch the form stays open so the user can resubmit.
			showError(new Error(-404, "Network Error"));
		} else if(!response.isSuccess()) { // 请求失败
			showError(response.getError());
		} else { // 请求成功
			IdInfoVerifyResponseData data = new IdInfoVerifyResponseData(response.getResponse());

			// A successful exchange can still carry an application error, which ResponseChecker
			// returns; null means the data is usable.
			Error error = ResponseChecker.check(data);
			if(error != null) {
				showError(error);
			} else {
				callbackSuccess(data);
			}
		}
	}

	/**
	 * 实名认证界面
	 */
	private void initVerifyView(){

		// Also called from onClick to return from the warning page. setContentView replaces the
		// layout, so the views are looked up and the listeners bound again.
		mLayoutId = ResourceIds.getLayoutId(mCtx, "rn_verify_id_s");
		setContentView(mLayoutId);

		closeIv = (RelativeLayout) findViewById(ResourceIds.getViewId(mCtx, "rn_verify_id_close_iv"));

		closeIv.setClickable(true);
		closeIv.setOnClickListener(this);
		//如果是强制实名，则不显示关闭按钮
		if(CurrentLoginUserUtil.getCurrentUser(mCtx).getControlState()){
			closeIv.setVisibility(View.GONE);
		}

		nameEt = (EditText) findViewById(ResourceIds.getViewId(mCtx, "rn_verify_id_name_input_et"));
		idEt = (EditText) findViewById(ResourceIds.getViewId(mCtx, "rn_verify_id_id_input_et"));

		submitBtn = (Button) findViewById(ResourceIds.getViewId(mCtx, "rn_verify_id_submit_btn"));

		submitBtn.setOnClickListener(this);
	}

	private void initWarningView() {
		Logger.d("VerifyIdInfoDialog initWarningView() called");
		// Replaces the form with the warning layout. Text typed into the form is lost when
		// initVerifyView inflates it again.
		mLayoutId = ResourceIds.getLayoutId(mCtx, "rn_verify_id_f");
		setContentView(mLayoutId);

		goBtn = (Button) findViewById(ResourceIds.getViewId(mCtx, "rn_verify_id_go_btn"));
		goBtn.setOnClickListener(this);

		exitBtn = (Button) findViewById(ResourceIds.getViewId(mCtx, "rn_verify_id_exit_btn"));
		exitBtn.setOnClickListener(this);
	}

	/**
	 * 发送实名信息至服务器
	 */
	private void setInfo(String name, String id){
		Logger.d("setInfo() called");
		showLoadingView();
		// The fourth request field is passed as an empty string.
		executor = new TaskExecutor(new IdInfoVerifyRequestData(mCtx, name, id, ""));
		executor.execute(new TaskExecutor.TaskCallback() {
			@Override
			public void onCompleted(NetworkResponse response) {
				// The loader is dismissed before the response is handled, on success and on
				// failure alike.
				dismissLoadingView();
				handleVerifyInfoResponse(response);
			}
		});
	}

	/**
	 * 显示错误信息。
	 */
	private void showError(Error error) {
		if(error != null) {
			ToastUtil.showError(mCtx, error);
		}
	}

	private void showLoadingView() {
		dismissLoadingView();

		mLoadingView = new LoadingDialog(mAct);
		mLoadingView.setOnCancelListener(this);
		mLoadingView.show();
	}
	/**
	 * 输入字符检测
	 */
	private void submit(){
		String nameStr = "";
		String idStr = "";
		int resId;

		if(nameEt.getText() != null) {
			nameStr = nameEt.getText().toString().trim();
		}

		if(idEt.getText() != null) {
			idStr = idEt.getText().toString().trim();
		}

		// Both inputs are trimmed first. A name needs at least two characters and an ID at least
		// eighteen, so "A" or a 17-character ID shows the matching resource string and nothing is
		// sent.
		if(TextUtils.isEmpty(nameStr) || nameStr.length() <= 1) {
			resId = ResourceIds.getStringId(mCtx, "rn_verify_id_name_err");
			showError(mCtx.getString(resId));
			return;
		}

		if(TextUtils.isEmpty(idStr)  || idStr.length() < 18) {
			resId = ResourceIds.getStringId(mCtx, "rn_verify_id_id_err");
			showError(mCtx.getString(resId));
			return;
		}

		setInfo(nameStr, idStr);
	}

	/**
	 * 系统提示框
	 */
	private void showError(String err) {
		if(!TextUtils.isEmpty(err)) {
			Toast toast = Toast.makeText(mCtx, err, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Only the loader registers this listener, so cancelling the loader cancels the request; the
	 * verification dialog itself is not cancelable.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if(executor != null) {
			executor.cancel(true);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the current fields.
		if(closeIv == v) {
			initWarningView();
		} else if(submitBtn == v) {
			submit();
		}  else if(goBtn == v) {
			initVerifyView();
		} else if(exitBtn == v) {
			callbackCancel();
		}
	}

	public void setCallback(RNCallback mCallback) {
		this.mCallback = mCallback;
	}

	@Override
	public void show() {
		// Skips showing when the activity is null or already finishing.
		if(mAct != null && !mAct.isFinishing()) {
			super.show();
		}
	}

}
