/*
 * Shows a full-screen, non-cancellable two-button prompt. The cancel and login views forward their
 * clicks to an OnDialogClickListener as onLeftClick and onRightClick; the dialog never dismisses
 * itself, so the listener must close it. show() does nothing when the activity is null or
 * finishing.
 */
package com.rn.sdk.dialog;

import app.sdk.util.ResourceIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rn.sdk.util.Logger;

public class GuestFlagDialog extends Dialog implements View.OnClickListener {

	private View mCancelView;
	private View mLoginView;
	private Activity mAct;
	private Context mCtx;
	private int mLayoutId;
	private int mCancelId;
	private int mLoginId;
	private OnDialogClickListener onDialogClickListener;

	public GuestFlagDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mAct = activity;
		mCtx = activity.getBaseContext();
		initView();
	}

	private void initView() {

		Logger.d("GuestFlagDialog initView() called");

		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// The id fields start at 0, and initView runs only from the constructor, so all three
		// lookups always happen.
		if (0 == mLayoutId) {
			mLayoutId = ResourceIds.getLayoutId(mCtx,"rn_guest_flag");
		}
		setContentView(mLayoutId);
		if (0 == mCancelId) {
			mCancelId = ResourceIds.getViewId(mCtx,"rn_guest_flag_cancel");
		}
		if (0 == mLoginId) {
			mLoginId = ResourceIds.getViewId(mCtx,"rn_guest_flag_login");
		}
		mCancelView = findViewById(mCancelId);
		mLoginView = findViewById(mLoginId);

		mCancelView.setOnClickListener(this);
		mLoginView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity. Without a listener a click does nothing and the dialog
		// stays on screen, because back and outside touches are disabled.
		if (mCancelView == v) {
			if (null != onDialogClickListener) {
				onDialogClickListener.onLeftClick();
			}
		} else if (mLoginView == v) {
			if (null != onDialogClickListener) {
				onDialogClickListener.onRightClick();
			}
		}
	}

	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	@Override
	public void show() {
		if (null != mAct && !mAct.isFinishing()) {
			super.show();
		}
	}

	public interface OnDialogClickListener {
		public void onLeftClick();

		public void onRightClick();
	}
}
