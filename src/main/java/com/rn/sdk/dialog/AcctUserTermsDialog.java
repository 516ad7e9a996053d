/*
 * Shows the terms, privacy or child-privacy page in a full-screen WebView dialog with a spinning
 * progress image and a button that closes it. The constructor builds the views from resource names
 * right away; open then shows the dialog, if the activity is still alive, and loads the URL chosen
 * by the type constant. The chrome client replaces the spinner with the page once progress reaches
 * 100, and back presses cancel the dialog while outside touches do not.
 */
package com.rn.sdk.dialog;

import app.sdk.util.MetaDataUtil;
import app.sdk.util.ResourceIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rn.sdk.util.Logger;

public class AcctUserTermsDialog extends Dialog implements View.OnClickListener {


    private int mLayoutId = 0;
    /**
     * Scratch holder for each view id looked up by name in initView.
     */
    private int tempId;
    private TextView titleTv;
    private ImageView progressImgView;
    private WebView webview;
    private Button agreeBtn;

    /**
     * Type values passed to the constructor; any other value leaves the resource id at 0 in
     * getUserTermsUrl, and Context.getString(0) then throws Resources.NotFoundException.
     */
    public static final int TERMS_OF_TYPE = 0xff;

    public static final int PRIVACY_OF_TYPE = 0x78;

    public static final int CHILD_PRIVACY_OF_TYPE = 0x100;

    private int mType;
    public Context mContext;
    public Activity mActivity;


    /**
     * initView runs here, so every view exists before open or loadUrl touches it.
     */
    public AcctUserTermsDialog(Activity activity, int termsType) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mActivity = activity;
        mContext = mActivity.getBaseContext();
        this.setCancelable(true);
        mType = termsType;
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Logger.e("----- AcctUserTermsDialog is cancelled -----");
        }
    };

    private RotateAnimation anim = null;

    /**
     * Built once and cached: a linear full turn about the image centre every 1500 ms, restarting
     * forever until cleared.
     */
    private RotateAnimation getRotateAnimation() {
        if (anim == null) {
            anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            anim.setDuration(1500L);
            anim.setInterpolator(new LinearInterpolator());
            anim.setStartOffset(-1L);
            anim.setRepeatMode(Animation.RESTART);
            anim.setRepeatCount(Animation.INFINITE);
        }
        return anim;
    }

    /**
     * loadUrl runs even when the dialog is not shown.
     */
    public void open() {
        if (mActivity != null && !mActivity.isFinishing()) {
            show();
        }
        loadUrl();
    }

    /**
     * Exceptions from the platform cancel are printed and swallowed; a successful cancel also
     * triggers cancelListener.
     */
    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the agree button registers this listener, so any click closes the dialog through
     * cancel.
     */
    @Override
    public void onClick(View v) {
        cancel();
    }

    public void initView() {
        mLayoutId = ResourceIds.getLayoutId(mContext, "rt_acct_user_terms_view");
        setContentView(mLayoutId);

        tempId = ResourceIds.getViewId(mContext, "rt_acct_user_terms_title_tv");
        titleTv = (TextView) findViewById(tempId);
        titleTv.setVisibility(View.GONE);

        tempId = ResourceIds.getViewId(mContext, "rt_acct_user_terms_progress_iv");
        progressImgView = (ImageView) findViewById(tempId);

        tempId = ResourceIds.getViewId(mContext, "rt_acct_user_terms_wv");
        webview = (WebView) findViewById(tempId);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setSavePassword(false);
        webview.getSettings().setJavaScriptEnabled(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        // Returning true after loading the link in this same WebView keeps navigation inside the
        // dialog instead of handing it to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 nothing changes; at 100 the spinner stops and the page and button
                // become visible.
                if (newProgress == 100) {
                    progressImgView.clearAnimation();
                    progressImgView.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                    agreeBtn.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        tempId = ResourceIds.getViewId(mContext, "rt_acct_user_terms_agree_bt");
        agreeBtn = (Button) findViewById(tempId);
        agreeBtn.setOnClickListener(this);

        setOnCancelListener(cancelListener);
    }


    /**
     * Replaces every "gameId" in the resource string with the configured game id and appends "?t="
     * plus the current milliseconds. For example a template ending "/gameId/terms" with game id
     * 123 becomes "/123/terms?t=" followed by the time. Templates without the marker are returned
     * unchanged.
     */
    public String getUserTermsUrl() {
        int resId = 0;
        if (mType == TERMS_OF_TYPE) {
            resId = ResourceIds.getStringId(mContext, "rt_acct_user_terms_url");
        } else if (mType == PRIVACY_OF_TYPE) {
            resId = ResourceIds.getStringId(mContext, "rt_acct_user_privacy_url");
        }else if (mType == CHILD_PRIVACY_OF_TYPE) {
            resId = ResourceIds.getStringId(mContext, "rt_acct_child_privacy_url");
        }

        String real_url = mContext.getString(resId);
        String gameId = MetaDataUtil.getGameId(mContext);
        if (real_url.contains("gameId")) {
            real_url = real_url.replace("gameId", gameId);
            real_url += "?t=" + System.currentTimeMillis();

            Logger.i("user_terms_url new => " + real_url);
        }
        return real_url;
    }


    /**
     * The page stays hidden behind the spinner while loading, but the agree button is shown at
     * once so the user can close early; an empty URL cancels the dialog instead.
     */
    private void loadUrl() {
        String url = getUserTermsUrl();
        if (!TextUtils.isEmpty(url)) {
            webview.setVisibility(View.GONE);
            agreeBtn.setVisibility(View.VISIBLE);

            progressImgView.setVisibility(View.VISIBLE);
            progressImgView.startAnimation(getRotateAnimation());

            webview.loadUrl(url);
        } else {
            cancel();
        }
    }

}
