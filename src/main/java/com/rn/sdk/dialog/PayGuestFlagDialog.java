/*
 * Shows a full-screen, non-cancellable prompt with skip and bind views. Any click first cancels
 * the dialog and then calls onLeftClick for skip or onRightClick for bind on the listener.
 * Resources are resolved through the application context, and show() is skipped when the activity
 * is null or finishing.
 */
package com.rn.sdk.dialog;

import app.sdk.util.ResourceIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rn.sdk.util.Logger;

public class PayGuestFlagDialog extends Dialog implements View.OnClickListener {

	private View mSkipView;
	private View mBindView;
	private Activity mAct;
	private Context mCtx;
	private int mLayoutId;
	private int mSkipId;
	private int mBindId;
	private OnDialogClickListener onDialogClickListener;

	public PayGuestFlagDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mAct = activity;
		// Layout and view ids are resolved from the application context, while the dialog window
		// itself is built on the activity.
		mCtx = activity.getApplicationContext();
		initView(activity.getApplicationContext());
	}

	private void initView(Context context) {

		Logger.d("PayGuestFlagDialog initView() called");

		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// The ids are still 0 when the constructor calls initView, so every lookup runs.
		if (0 == mLayoutId) {
			mLayoutId = ResourceIds.getLayoutId(mCtx,"rn_pay_guest_flag");
		}
		setContentView(mLayoutId);
		if (0 == mSkipId) {
			mSkipId = ResourceIds.getViewId(mCtx,"rn_pay_guest_flag_skip");
		}
		if (0 == mBindId) {
			mBindId = ResourceIds.getViewId(mCtx,"rn_pay_guest_flag_bind");
		}
		mSkipView = findViewById(mSkipId);
		mBindView = findViewById(mBindId);

		mSkipView.setOnClickListener(this);
		mBindView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// cancel runs before the listener, so the dialog is already closing when the handler runs,
		// and it closes even if no listener is set; cancel also fires any OnCancelListener.
		cancel();
		if (mSkipView == v) {
			if (null != onDialogClickListener) {
				onDialogClickListener.onLeftClick();
			}
		} else if (mBindView == v) {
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
