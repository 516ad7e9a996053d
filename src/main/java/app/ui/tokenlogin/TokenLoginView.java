/*
 * Shows a full-screen translucent dialog with a centred spinner while a token login runs, and
 * reports the outcome to an RNCallback. The login starts in onAttachedToWindow through a new
 * TokenLoginPresenter. Its results come back into onLoginSuccess or showError, both of which
 * dismiss the dialog before calling back. Cancelling the dialog cancels the presenter's task and
 * reports code -1, and initView sets up the spinner content and the cancel listener.
 */
package app.ui.tokenlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.rn.sdk.RNCallback;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.tokenlogin.TokenLoginContract;
import com.rn.sdk.util.Logger;

public class TokenLoginView extends Dialog implements TokenLoginContract.View, DialogInterface.OnCancelListener {

    private Activity hostActivity;
    private Context context;
    private volatile String token;
    private RNCallback callback;

    private TokenLoginPresenter presenter;

    /**
     * The Activity is kept for the finishing check in show, and the application context is used
     * for views and the presenter.
     */
    public TokenLoginView(Activity activity, String token, RNCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.hostActivity = activity;
        this.context = activity.getApplicationContext();
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter = new TokenLoginPresenter(context, this);
        // Each attach creates a new presenter and starts a new login with the stored token.
        presenter.login(token);
    }

    @Override
    public void show() {
        // show is skipped when the host is null or finishing, so the window is not attached and no
        // login starts.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void initView() {
        setCanceledOnTouchOutside(false);

        FrameLayout parent = new FrameLayout(context);
        parent.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(context);
        parent.addView(progressBar, lp);

        setContentView(parent);

        setOnCancelListener(this);
    }

    @Override
    public void onLoginSuccess(LoginResponseData response) {
        Logger.d("TokenLoginView onLoginSuccess() called");
        dismissLoadingView();

        if (callback != null) {
            // Code 0 with "success" carries the login data.
            callback.onCompleted(0, "success", response);
        }
    }

    @Override
    public void showError(Error error) {
        Logger.d("TokenLoginView showError() called, error : " + error);
        dismissLoadingView();

        // A null error closes the dialog without calling back.
        if (callback != null && error != null) {
            callback.onCompleted(error.getCode(), error.getMsg(), null);
        }
    }

    @Override
    public void showLoadingView() {
    }

    @Override
    public void dismissLoadingView() {
        Logger.d("TokenLoginView dismissLoadingView() called");
        // Any exception from dismiss is caught and printed, so the result is still reported
        // afterwards.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.d("TokenLoginView onCancel() called");
        if (presenter != null) {
            presenter.cancel();
        }
        if (callback != null) {
            // Code -1 with a null message and null data marks a cancelled dialog.
            callback.onCompleted(-1, null, null);
        }
    }
}
