/*
 * An input field with a verification-code label on its right that shows a countdown after a code
 * is requested. Taps on the label go to OnCodeButtonClickListener and each text change goes to
 * AccountInputListener with this view as source; callers start the countdown themselves with
 * startCountDown, or resume one with countDown. Each second a java.util.Timer posts to the main
 * looper, which shows the remaining seconds and keeps the label unclickable until the count hits
 * zero, then restores the request-code text.
 */
package com.rn.sdk.widget;

import app.sdk.core.listener.AccountInputListener;
import app.sdk.util.ResourceIds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入框 右侧获取验证码样式
 */
public class CodeEditText extends LinearLayout implements View.OnClickListener, TextWatcher {
    /**
     * Length of a full countdown in seconds; countDown measures elapsed seconds against it.
     */
    private static final int LIMIT_TIME = 60;
    private Context mCtx;

    private EditText mEt;
    private TextView mCodeTv;

    public CodeEditText(Context context) {
        this(context, null);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init(context, attrs);
    }

    /**
     * Clears the field so a later call finds no timer; unlike cancelCountDown, the label is left
     * as it is.
     */
    private void cancelTimer() {
        // 关闭计时器
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void init(Context context, AttributeSet attrs) {

        View view = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context,"rn_code_edittext"), this, true);

        int timeViewId = ResourceIds.getViewId(context,"rn_code_edittext_time_tv");

        int codeId = ResourceIds.getViewId(context,"rn_code_edittext_et");

        mEt = (EditText)view.findViewById(codeId);
        // Restricts the soft keyboard to digits for the code.
        mEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEt.addTextChangedListener(this);

        mCodeTv = (TextView)view.findViewById(timeViewId);
        mCodeTv.setOnClickListener(this);

        mCodeTv.setText(ResourceIds.getStringId(mCtx,"rn_code_edittext_require_code"));
        mCodeTv.setClickable(true);
    }

    private Timer timer;
    private int currentTime;

    private Handler mHandler;

    /**
     * Stops any running timer and puts the label back to its clickable request-code state.
     */
    public void cancelCountDown() {
        cancelTimer();
        mCodeTv.setText(ResourceIds.getStringId(mCtx,"rn_code_edittext_require_code"));
        mCodeTv.setClickable(true);
    }

    /**
     * Resumes from seconds already elapsed: count 45 gives leftTime 15 and a countdown starting at
     * "15秒"; count 60 or more shows the request-code label and makes it clickable.
     */
    public void countDown(int count) {
        int leftTime = LIMIT_TIME - count;
        if (leftTime <= 0) {
            mCodeTv.setText(ResourceIds.getStringId(mCtx,"rn_code_edittext_require_code"));
            mCodeTv.setClickable(true);
        } else {
            startCountDown(leftTime);
        }
    }

    public String getCode() {
        return mEt.getText().toString().trim();
    }

    public String getContent() {
        if (mEt.getText()==null ||  mEt.getText().toString() == null){
            return "";
        }
        return mEt.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        // Only the code label is registered with this listener; while the countdown keeps the
        // label unclickable, taps do not reach here.
        if (view ==mCodeTv) {
            if (onClickCodeListener != null) {
                onClickCodeListener.onCodeButtonClick();
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Passes the full current text, not just the changed range.
        if (onTextChangedListener != null) {
            onTextChangedListener.onTextChanged(this, charSequence.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    public interface OnCodeButtonClickListener {
        void onCodeButtonClick();
    }

    private OnCodeButtonClickListener onClickCodeListener;

    /**
     * 获取验证码按钮点击事件
     */
    public void setOnClickCodeListener(OnCodeButtonClickListener onClickCodeListener) {
        this.onClickCodeListener = onClickCodeListener;
    }


    private AccountInputListener onTextChangedListener;

    /**
     * 输入框文字改变事件
     */
    public void setOnTextChangedListener(AccountInputListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public void startCountDown() {
        startCountDown(LIMIT_TIME);
    }


    public boolean setFocus() {
        return mEt.requestFocus();
    }

    /**
     * Goes through the TextWatcher, so the text-changed listener also hears the new code.
     */
    public void setTempCode(String code) {
        mEt.setText(code);
    }

    /**
     * Cancels any earlier timer first so it stops before the new one starts; with time 60, ticks
     * show "60秒" down to "1秒", and the next tick at zero restores the label and stops the timer.
     */
    private void startCountDown(int time) {
        try {
            currentTime = time;

            mHandler = new Handler(Looper.getMainLooper());

            // 开启一个计时任务，每隔一秒更新界面上的时间
            cancelTimer();
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (currentTime == 0) {
                                CodeEditText.this.mCodeTv.setText(ResourceIds.getStringId(mCtx, "rn_code_edittext_require_code"));
                                CodeEditText.this.mCodeTv.setClickable(true);
                                cancelTimer();
                            } else {
                                CodeEditText.this.mCodeTv.setClickable(false);
                                CodeEditText.this.mCodeTv.setText((currentTime--) + "秒");
                            }
                        }

                    });

                }

            }, 0, 1000);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
