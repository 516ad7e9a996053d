/*
 * A button that runs a 60-second countdown, disabled while counting and restored to its hint text
 * and enabled state at the end. A java.util.Timer ticks each second on a background thread and
 * posts each update to the main looper, so all text and state changes happen on the UI thread.
 */
package com.rn.sdk.widget;

import app.sdk.util.ResourceIds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  倒计时文字的Button
 */
public class CodeButton extends Button {
    private Context mCtx;

    public CodeButton(Context context) {
        this(context, null);
    }

    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init();
    }

    /**
     * Also resets the label and re-enables the button, so it both stops a countdown and restores
     * the idle look; the timer field is not cleared.
     */
    private void cancelTimer() {
        // 关闭计时器
        if(timer != null) {
            timer.cancel();
        }

        this.setText(ResourceIds.getStringId(mCtx,"rn_code_btn_hint") );
        this.setEnabled(true);
    }

    private void init() {
        this.setText(ResourceIds.getStringId(mCtx,"rn_code_btn_hint"));
        this.setEnabled(true);
    }

    public void cancelCountDown() {
        cancelTimer();
    }


    private Timer timer;
    // 倒计时没有处理后退键监听，返回后倒计时依然继续，最终只到0.
    private int currentTime;

    private Handler mHandler;

    public void startCountDown() {

        // Ticks run at once and then every 1000 ms, showing "60秒" down to "1秒"; the 61st tick,
        // about 60 seconds in, finds 0 and restores the button.
        currentTime = 60;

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
                            cancelTimer();
                        } else {
                            CodeButton.this.setText((currentTime--) + "秒");
                            setEnabled(false);
                        }
                    }

                });

            }

        }, 0, 1000);
    }
}
