/*
 * Shows the last screen of a password change. showSuccessView inflates the success layout into the
 * AccountDialog and wires its login button. A click on that button returns the dialog to the phone
 * login view with the stored source and phone. setPhone and setSource should run before that
 * click, because onLoginClicked reads whatever they last stored.
 */
package app.ui.password;

import app.sdk.util.ResourceIds;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.rn.sdk.dialog.AccountDialog;

public class ChangePwdSuccessView implements View.OnClickListener {
    public Activity activity;
    public Context context;
    public AccountDialog dialog;
    public Button loginButton;
    public String phone;
    public String source;

    /**
     * Resolved by resource name on the first showSuccessView and reused after that; 0 means the id
     * has not been looked up yet.
     */
    public int layoutId, loginBtnId;

    public ChangePwdSuccessView(Activity activity, AccountDialog dialog) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dialog = dialog;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        // No click throttle here; any view other than loginButton is ignored.
        if (loginButton == v) {
            onLoginClicked();
        }
    }

    public void showSuccessView() {
        if (layoutId == 0) {
            layoutId = ResourceIds.getLayoutId(context, "rn_change_pwd_success");
        }
        dialog.setContentView(layoutId);
        if (loginBtnId == 0) {
            loginBtnId = ResourceIds.getViewId(context, "rn_change_pwd_success_login_btn");
        }
        loginButton = dialog.findViewById(loginBtnId);
        loginButton.setOnClickListener(this);
        loginButton.setEnabled(true);
    }

    public final void onLoginClicked() {
        this.dialog.displayPhoneLoginView(this.source, this.phone);
    }
}
