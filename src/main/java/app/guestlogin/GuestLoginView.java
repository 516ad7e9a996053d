/*
 * Builds and drives the guest login screen inside an AccountDialog. initView binds the layout,
 * wires the clicks, restores the saved agreement flag and creates the presenter, and
 * setupAgreementText then turns parts of the terms text into links. The guest, phone and
 * other-login buttons only proceed once the agreement box is checked; otherwise a tip toast is
 * shown. The view owns one loading dialog, whose cancellation cancels the presenter's request, and
 * it reports results through the dialog's callbacks. The token field decides whether going back
 * switches the login view or cancels.
 */
package app.guestlogin;

import app.sdk.core.stats.event.EventTracker;
import app.sdk.core.widget.LoadingDialog;
import app.sdk.util.ClickThrottle;
import app.sdk.util.ContextUtil;
import app.sdk.util.ResourceIds;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.dialog.AcctUserTermsDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.guestlogin.GuestLoginContract;
import com.rn.sdk.util.Logger;

public class GuestLoginView implements GuestLoginContract.View, View.OnClickListener,
        DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener {

    public Activity activity;
    public Context context;
    public AccountDialog dialog;
    public GuestLoginPresenter presenter;

    /**
     * Resource ids start at 0, meaning unset. initView looks up only the ids still at 0, so ids
     * set beforehand are kept.
     */
    public int layoutId;
    public int backButtonId;
    public int guestLoginButtonId;
    public int phoneLoginButtonId;
    public int customerTvId;
    public int otherLoginTvId;
    public int agreeCheckBoxId;
    public int agreementTvId;

    public View backView;
    public View guestLoginView;
    public View phoneLoginView;
    public TextView customerTv;
    public TextView otherLoginTv; // 切换到其它登陆页面
    public CheckBox agreeCheckBox; // 协议勾选框
    public TextView agreementTv; // 协议说明
    public LoadingDialog loadingDialog;
    /**
     * Set through setToken and read by onBack; the value "token_invalid" sends back navigation to
     * the switch-login view.
     */
    public String token;
    /**
     * Mirrors the checkbox and the stored RN_AGREE_WITH_POLICY flag, and gates the guest, phone
     * and other-login buttons in onClick.
     */
    public boolean agreed = false;

    public GuestLoginView(Activity activity, AccountDialog dialog) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dialog = dialog;
    }

    /**
     * Requires agreementTv to be bound, so it runs at the end of initView.
     */
    public final void setupAgreementText() {
        String agreementText = ContextUtil.getStringResource(context, "rn_terms"); // 显示的内容
        agreementTv.setText(agreementText);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(agreementText);
        int start;

        // indexOf gives -1 when the text has no 《, and setSpan does not accept a negative start,
        // so the resource text must contain that mark.
        start = agreementText.indexOf("《");
        // The first link spans six characters from the first 《 and opens the TERMS_OF_TYPE terms.
        // Each link keeps the default link style but recolours it and drops the underline.
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUserTerms(AcctUserTermsDialog.TERMS_OF_TYPE);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                // 链接文字颜色
                tp.setColor(context.getResources().getColor(ResourceIds.getColorId(context, "rn_red")));
                tp.setUnderlineText(false);
            }
        }, start, start + 6, 0);

        // lastIndexOf picks the final 《, which is the same position as the first if the text holds
        // only one; this link spans twelve characters.
        start = agreementText.lastIndexOf("《");
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUserTerms(AcctUserTermsDialog.CHILD_PRIVACY_OF_TYPE);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                // 链接文字颜色
                tp.setColor(context.getResources().getColor(ResourceIds.getColorId(context, "rn_red")));
                tp.setUnderlineText(false);
            }
        }, start, start + 12, 0);

        // This link uses the fixed offsets 15 to 21 instead of a search, so it depends on the
        // layout of the resource text.
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUserTerms(AcctUserTermsDialog.PRIVACY_OF_TYPE);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                // 链接文字颜色
                tp.setColor(context.getResources().getColor(ResourceIds.getColorId(context, "rn_red")));
                tp.setUnderlineText(false);
            }
        }, 15, 21, 0);

        // LinkMovementMethod makes the ClickableSpans receive taps, and a highlight colour of 0 is
        // transparent, so a tapped link is not shaded.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTv.setHighlightColor(0);
        agreementTv.setText(spanBuilder, TextView.BufferType.SPANNABLE);
    }

    public final void launchGuestLogin() {
        Logger.d("GuestLoginView.launchGuestLogin() called");
        // presenter is created in initView, so before that this call does nothing.
        if (presenter != null) {
            presenter.login();
        }
    }

    public final void launchPhoneLogin() {
        Logger.d("GuestLoginView.launchPhoneLogin() called");
        dialog.displayPhoneInputView("guest");
    }

    @Override
    public void dismissLoadingView() {
        // Dismisses and forgets the dialog only if it is showing. A dialog that is already closed
        // stays referenced until showLoadingView replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public final void launchThirdPartyLogin() {
        Logger.d("GuestLoginView.launchThirdPartyLogin() called");
        dialog.displayTpLoginView();
    }

    @Override
    public void initView() {
        Logger.d("GuestLoginView init() called");
        if (layoutId == 0) {
            layoutId = ResourceIds.getLayoutId(context, "rn_guest_login");
        }
        // The content view must be set before the findViewById calls below, which search the
        // dialog's layout.
        dialog.setContentView(layoutId);
        if (backButtonId == 0) {
            backButtonId = ResourceIds.getViewId(context, "rn_guest_login_back");
        }
        if (guestLoginButtonId == 0) {
            guestLoginButtonId = ResourceIds.getViewId(context, "rn_guest_login_guest_login_view");
        }
        if (phoneLoginButtonId == 0) {
            phoneLoginButtonId = ResourceIds.getViewId(context, "rn_guest_login_phone_login_view");
        }
        if (customerTvId == 0) {
            customerTvId = ResourceIds.getViewId(context, "rn_guest_login_customer_tv");
        }
        if (otherLoginTvId == 0) {
            otherLoginTvId = ResourceIds.getViewId(context, "rn_guest_login_other_login_tv");
        }
        if (agreeCheckBoxId == 0) {
            agreeCheckBoxId = ResourceIds.getViewId(context, "r2_cb_user_agree");
        }
        if (agreementTvId == 0) {
            agreementTvId = ResourceIds.getViewId(context, "r2_tv_user_agreement");
        }
        customerTv = (TextView) dialog.findViewById(customerTvId);
        customerTv.setOnClickListener(this);
        otherLoginTv = (TextView) dialog.findViewById(otherLoginTvId);
        otherLoginTv.setOnClickListener(this);
        backView = dialog.findViewById(backButtonId);
        guestLoginView = dialog.findViewById(guestLoginButtonId);
        phoneLoginView = dialog.findViewById(phoneLoginButtonId);
        backView.setOnClickListener(this);
        guestLoginView.setOnClickListener(this);
        phoneLoginView.setOnClickListener(this);
        agreeCheckBox = (CheckBox) dialog.findViewById(agreeCheckBoxId);
        agreementTv = (TextView) dialog.findViewById(agreementTvId);

        // 初始化协议勾选框
        agreeCheckBox.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked, so restoring a true flag triggers
        // onCheckedChanged and writes the same value back.
        agreed = SharedPrefsUtil.getFlag(context, "RN_AGREE_WITH_POLICY");
        agreeCheckBox.setChecked(agreed);
        presenter = new GuestLoginPresenterImpl(context, this);
        setupAgreementText();
    }

    /**
     * Called when the loading dialog is cancelled, because showLoadingView registers this view as
     * its cancel listener; it stops the pending login request.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreed = isChecked;
        // Persisting each change keeps the agreement across sessions, and initView reads the same
        // key.
        SharedPrefsUtil.putBoolean(context, "RN_AGREE_WITH_POLICY", agreed);
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by ClickThrottle are dropped before any dispatch.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (backView == v) {
            onBack();
        } else if (guestLoginView == v) {
            // The guest, phone and other-login actions all require agreed; the customer-service
            // and back views do not.
            if (!agreed) {
                ToastUtil.showToast(context, context.getResources().getString(ResourceIds.getStringId(context, "rn_enter_agree_tips")));
            } else {
                launchGuestLogin();
            }
        } else if (phoneLoginView == v) {
            if (!agreed) {
                ToastUtil.showToast(context, context.getResources().getString(ResourceIds.getStringId(context, "rn_enter_agree_tips")));
            } else {
                launchPhoneLogin();
            }
        } else if (customerTv == v) {
            dialog.callbackShowGM();
        } else if (otherLoginTv == v) {
            if (!agreed) {
                ToastUtil.showToast(context, context.getResources().getString(ResourceIds.getStringId(context, "rn_enter_agree_tips")));
            } else {
                launchThirdPartyLogin();
            }
        }
    }

    @Override
    public void onLoginSuccess(LoginResponseData data) {
        Logger.d("GuestLoginView.onLoginSuccess() called");
        dialog.callbackSuccess(data);
    }

    @Override
    public void showError(Error error) {
        Logger.d("GuestLoginView.showError() called, error : " + error);
        // Each error is reported to EventTracker under the guest source before the toast is shown.
        EventTracker.getInstance().trackError(context, error.toString(), "guest");
        ToastUtil.showError(context, error);
    }

    @Override
    public void showLoadingView() {
        // Dismissing first keeps at most one loading dialog tracked when login is triggered again.
        dismissLoadingView();
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public final void openUserTerms(int termsType) {
        new AcctUserTermsDialog(activity, termsType).open();
    }

    public final void onBack() {
        Logger.d("GuestLoginView.back() called");
        // Putting the literal first also handles a null token, which falls through to
        // callbackCancel.
        if ("token_invalid".equals(token)) {
            dialog.displaySwitchLoginView();
        } else {
            dialog.callbackCancel();
        }
    }
}
