/*
 * Provides a non-cancellable message dialog with one or two buttons, whose taps are forwarded to a
 * WarningBtnOnClickListener. Callers construct it, call initOneBtnWarningDialog or
 * initTwoBtnWarningDialog to set the text, attach a listener and then call show. show does nothing
 * until one of the init methods has run, or while the activity is finishing. If
 * cancelledWhenClicked is set, each button tap also cancels the dialog after the listener runs.
 */
package com.rn.sdk.dialog;

import app.sdk.util.ResourceIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WarningDialog extends Dialog implements View.OnClickListener {

    /**
     * The dialog does not dismiss itself on a tap, so listeners must dismiss it unless
     * cancelledWhenClicked is set.
     */
    public interface WarningBtnOnClickListener {

        void onLeftBtnClicked();
        void onRightBtnClicked();
    }

    private TextView warningTv;
    private LinearLayout leftBtnContainer;
    private LinearLayout rightBtnContainer;
    private Button leftBtn;
    private Button rightBtn;
    private Activity mAct;
    private Context mCtx;
    private WarningBtnOnClickListener clickListener;

    /**
     * Set by either init method and checked by show, so the message and labels are filled in
     * before the dialog appears.
     */
    private volatile boolean initialized = false;
    private volatile boolean cancelledWhenClicked = false;

    public WarningDialog(Activity act) {
        super(act, ResourceIds.getStyleId(act.getApplication(), "rn_dialog"));

        mAct = act;
        mCtx = act.getApplicationContext();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    /**
     * Same as the other constructor, but first sets the window's system UI flags for immersive
     * mode with the navigation bar hidden.
     */
    public WarningDialog(Activity act, String flag){
        super(act,  ResourceIds.getStyleId(act.getApplication(), "rn_dialog"));
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(params);
        mAct = act;
        mCtx = act.getApplicationContext();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    private void initView() {

        setContentView(ResourceIds.getLayoutId(mCtx, "rn_warning_dialog"));
        warningTv = (TextView) findViewById(ResourceIds.getViewId(mCtx, "rn_warning_dialog_msg"));
        leftBtnContainer = (LinearLayout) findViewById(ResourceIds.getViewId(mCtx, "rn_warning_dialog_left_btn_c"));
        leftBtn = (Button) findViewById(ResourceIds.getViewId(mCtx, "rn_warning_dialog_left_btn"));
        leftBtn.setOnClickListener(this);
        rightBtnContainer = (LinearLayout) findViewById(ResourceIds.getViewId(mCtx, "rn_warning_dialog_right_btn_c"));
        rightBtn = (Button) findViewById(ResourceIds.getViewId(mCtx, "rn_warning_dialog_right_btn"));
        rightBtn.setOnClickListener(this);
    }



    /**
     * Removes the right button and its container from the layout and disables it, leaving only the
     * left button, so the right callback cannot fire.
     */
    public void initOneBtnWarningDialog(String warning, String leftBtnText){
        rightBtnContainer.setVisibility(LinearLayout.GONE);
        rightBtn.setClickable(false);
        rightBtn.setVisibility(Button.GONE);
        warningTv.setText(warning);
        leftBtn.setText(leftBtnText);
        initialized = true;
    }

    /**
     * Leaves visibility as inflated, so both buttons show as defined in the layout.
     */
    public void initTwoBtnWarningDialog(String warning, String leftBtnText, String rightBtnText) {
        warningTv.setText(warning);
        leftBtn.setText(leftBtnText);
        rightBtn.setText(rightBtnText);
        initialized = true;
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        if(leftBtn == v) {
            if(clickListener != null) {
                clickListener.onLeftBtnClicked();
            }
        } else if(rightBtn == v) {
            if(clickListener != null) {
                clickListener.onRightBtnClicked();
            }
        }
        // Runs after the listener, so the listener acts before the dialog is cancelled. cancel
        // also triggers any registered cancel listener.
        if (cancelledWhenClicked){
            cancel();
        }
    }

    public void setCancelledWhenClicked(boolean cancelledWhenClicked) {
        this.cancelledWhenClicked = cancelledWhenClicked;
    }

    public void setClickListener(WarningBtnOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void show() {
        // Returns without showing anything, rather than showing an empty dialog, when no init
        // method has been called.
        if(!initialized) {
            return;
        }

        if(mAct == null || mAct.isFinishing()) {
            return;
        }

        super.show();
    }
}
