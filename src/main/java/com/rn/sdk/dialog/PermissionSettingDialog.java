/*
 * Shows a configurable permission prompt built with chained setters that each return this. All
 * views are looked up once in the constructor, so setters can be called before show. Empty strings
 * and null listeners are ignored, which leaves the layout's own text and no click handling.
 */
package com.rn.sdk.dialog;

import app.sdk.util.ContextUtil;
import app.sdk.util.ResourceIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Permission
 * **/
public class PermissionSettingDialog extends Dialog{

	private TextView mDialogTitle;
	private LinearLayout mContent;
	private TextView mContent2;
	private TextView mSure;
	private TextView mCancel;
	private TextView mPermissionTips;
	
	private Activity mAct;
	private Context mContext;

	public PermissionSettingDialog(Activity activity) {
		// The style is resolved by name. Outside touches do not cancel the dialog, but
		// setCancelable is never turned off, so the back key still does.
		super(activity, ResourceIds.getStyleId(activity.getApplication(), "rn_dialog"));
		mAct = activity;
		mContext = activity.getBaseContext();
		setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {

		setContentView(ResourceIds.getLayoutId(mContext, "rn_permission_dialog"));
		mDialogTitle = (TextView) findViewById(ResourceIds.getViewId(mContext, "dialog_title"));
		mContent = (LinearLayout) findViewById(ResourceIds.getViewId(mContext, "content1"));
		mContent2 = (TextView) findViewById(ResourceIds.getViewId(mContext, "content2"));
		mSure = (TextView) findViewById(ResourceIds.getViewId(mContext, "sure"));
		mCancel = (TextView) findViewById(ResourceIds.getViewId(mContext, "cancel"));
		mPermissionTips = (TextView) findViewById(ResourceIds.getViewId(mContext, "permiss_tip"));

	}


	public PermissionSettingDialog setTitleText(String title){
        if(!TextUtils.isEmpty(title)){
        	mDialogTitle.setText(title);
        }
		return this;
	}


	/**
	 * A non-empty text swaps the content1 layout for the content2 text view; nothing here switches
	 * it back.
	 */
	public PermissionSettingDialog setContentText(String text){
		if(!TextUtils.isEmpty(text)){
			mContent.setVisibility(View.GONE);
			mContent2.setVisibility(View.VISIBLE);
			mContent2.setText(text);
		}
		return this;
	}

	public PermissionSettingDialog setSureText(String text){
		if(!TextUtils.isEmpty(text)) {
			mSure.setText(text);
		}
		return this;
	}

	/**
	 * Without a listener, the sure and cancel views get no click handler at all, so tapping them
	 * neither acts nor dismisses the dialog.
	 */
	public PermissionSettingDialog sureTextOnClickListener(View.OnClickListener listener) {
		if (listener != null) {
			mSure.setOnClickListener(listener);
		}
		return this;
	}

	public PermissionSettingDialog cancelTextOnClickListener(View.OnClickListener listener) {
		if (listener != null) {
			mCancel.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * true hides the cancel view and false shows it again, so this setter, unlike the text
	 * setters, can be called to switch back.
	 */
	public PermissionSettingDialog setOneButton(boolean showOneButton) {
		if (showOneButton) {
			mCancel.setVisibility(View.GONE);
		}else{
			mCancel.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public PermissionSettingDialog setPermissionText(String permiss) {
		if(!TextUtils.isEmpty(permiss)) {
			// A non-empty permiss is put into the "permission_settings_tip_one" string resource
			// used as a format pattern, and the result is shown as the tip.
			mPermissionTips.setText(String.format(ContextUtil.getStringResource(mContext, "permission_settings_tip_one"), permiss));
		}
		return this;
	}


}
