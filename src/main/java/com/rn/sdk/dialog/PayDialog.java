/*
 * Hosts the payment UI in an immersive, non-cancellable dialog. Whenever the dialog attaches to a
 * window it builds a QueryItemView, and displayPayItemView builds a PayItemView for a chosen
 * product; both views are given this dialog and the pay data. The callback methods turn outcomes
 * into RNCallback codes: error's own code, -1 cancelled, 3 "gm", 0 success with data. Error,
 * cancel and success also dismiss the dialog if it is showing, while the GM outcome leaves it
 * open.
 */
package com.rn.sdk.dialog;

import app.pay.PayItemView;
import app.pay.QueryItemView;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rn.sdk.RNCallback;
import com.rn.sdk.entity.PayResponseData;
import com.rn.sdk.entity.Product;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.util.Logger;

public class PayDialog extends BaseDialog {

	private volatile RNPayData mData;
	private Activity mAct;
	private RNCallback mCallback;
	
	private PayItemView mPayItemView;
	private QueryItemView mQueryItemView;

	public PayDialog(Activity activity, RNPayData payInfo, RNCallback callback) {
		super(activity);
		Window window = this.getWindow(); 
		WindowManager.LayoutParams params = window.getAttributes();
		// 隐藏导航栏（沉浸模式）
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.setAttributes(params);
		mAct = activity;
		mData = payInfo;
		mCallback = callback;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new QueryItemView is built on every attach, so showing the dialog again after a
		// dismiss starts over from the query view.
		displayQueryItemView();
	}

	@Override
	public void show() {
		// Besides skipping a finishing activity, any exception thrown by show is printed and
		// swallowed, so callers never see it.
		try {
			if (null != mAct && !mAct.isFinishing()) {
				super.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayQueryItemView() {
		Logger.d("PayDialog.displayQueryItemView() called");
		mQueryItemView = new QueryItemView(mAct, this, mData);
		mQueryItemView.initView();
	}
	
	public void displayPayItemView(Product product) {
		Logger.d("PayDialog.displayPayItemView() called");
		mPayItemView = new PayItemView(mAct, this, product, mData);
		mPayItemView.initView();
	}
	
	/**
	 * error must be non-null; its code and message are passed to the caller with null data.
	 */
	public void callbackError(com.rn.sdk.entity.Error error) {
		Logger.d("PayDialog.callbackError() called, error : " + error);
		if (null != mCallback) {
			mCallback.onCompleted(error.getCode(), error.getMsg(), null);
		}
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * Unlike the other outcomes, this one does not dismiss the dialog.
	 */
	public void callbackGM() {
		Logger.d("PayDialog.callbackGM() called");
		if (null != mCallback) {
			mCallback.onCompleted(3, "gm", null);
		}
	}

	public void callbackCancel() {
		Logger.d("PayDialog.callbackCancel() called");
		if (null != mCallback) {
			mCallback.onCompleted(-1, "cancelled", null);
		}
		if (isShowing()) {
			dismiss();
		}
	}

	public void callbackSuccess(PayResponseData payResponseData) {
		Logger.d("PayDialog.callbackSuccess() called");
		if (null != mCallback) {
			mCallback.onCompleted(0, "success", payResponseData);
		}
		if (isShowing()) {
			dismiss();
		}
	}
}
