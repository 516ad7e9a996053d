/*
 * Lets the signed-in user type a new password twice and submits it, together with the SMS code
 * stored through setCode, via ConfirmPwdPresent. onCreateView wires the fields and creates the
 * presenter. onTextChanged keeps the confirm button enabled only while both fields hold text, and
 * submitPwd checks that they match before calling setPwd with the saved user name. The presenter
 * answers through the ConfirmPwdContract.View methods: it shows and dismisses loading, toasts
 * errors and reports success to the host. Cancelling the loading dialog cancels the presenter's
 * request, and the host activity must implement PwdConfirmListener to hear about back and success.
 */
package com.rn.sdk.model.usercenter;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.ResourceIds;
import app.sdk.util.ToastUtil;
import app.usercenter.present.ConfirmPwdPresent;

import app.sdk.core.listener.AccountInputListener;
import app.sdk.core.widget.LoadingDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.rn.sdk.entity.Error;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.TitleView;

/**
 * New password typed twice, sent through ConfirmPwdPresent with the SMS code from the
 * setting-password screen. The host is told on success or back.
 */
public class ConfirmPwdFragment extends Fragment
        implements TitleView.OnBackListener, View.OnClickListener,
        AccountInputListener, ConfirmPwdContract.View, DialogInterface.OnCancelListener {

    /**
     * Cast from the host activity in onAttach; it stays null when the host does not implement
     * PwdConfirmListener, and back and success then go unreported.
     */
    public PwdConfirmListener listener;
    public TitleView titleView;
    public IconEditText pwdEditText;
    public IconEditText confirmEditText;
    public Button confirmButton;

    public Context context;
    public ConfirmPwdPresent presenter;
    public LoadingDialog loadingDialog;

    /**
     * The SMS code from the setting-password screen, set through setCode before the view
     * exists.
     */
    public String code;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PwdConfirmListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the user cancels the loading dialog. A presenter is created if none exists, so
     * cancel always has a target.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("ConfirmPwdFragment onCancel() is called");
        if (presenter == null) {
            presenter = new ConfirmPwdPresent(getAppContext(), this);
        }
        presenter.cancel();
    }

    @Override
    public void onClick(View v) {
        if (confirmButton == v) {
            submitPwd();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by resource name through ResourceIds, so these names
        // must match the packaged resources.
        View view = inflater.inflate(ResourceIds.getLayoutId(getAppContext(), "rn_user_center_confirm_pwd"), container, false);
        titleView = (TitleView) view.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_confirm_pwd_title"));
        titleView.setOnBackListener(this);

        pwdEditText = (IconEditText) view.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_confirm_pwd_pwd_et"));
        pwdEditText.setOnTextChangedListener(this);
        pwdEditText.setFocus();
        confirmEditText = (IconEditText) view.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_confirm_pwd_confirm_et"));
        confirmEditText.setOnTextChangedListener(this);

        confirmButton = (Button) view.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_confirm_pwd_btn"));
        confirmButton.setOnClickListener(this);
        // Enabled by onTextChanged once both fields hold text.
        confirmButton.setEnabled(false);

        presenter = new ConfirmPwdPresent(getAppContext(), this);

        return view;
    }

    /**
     * Runs on hiding and on showing alike, so the screen comes back with both fields empty and
     * focus on the first one. It relies on the views built in onCreateView.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("ConfirmPwdFragment onHiddenChanged called, hidden : " + hidden);
        pwdEditText.cleanContent();
        confirmEditText.cleanContent();
        pwdEditText.setFocus();
    }

    @Override
    public void onBack(View backView) {
        if (listener != null) {
            listener.onConfirmPwdBack();
        }
    }

    @Override
    public void initView() {
    }

    /**
     * Checks the edited field's new text against the other field's current content. With "abc1"
     * typed and the confirm field empty, the button stays disabled; it enables once confirm gets
     * any text. A view that is neither field leaves the partner text empty, which disables the
     * button.
     */
    @Override
    public void onTextChanged(View view, String text) {
        String associateText = "";

        if (view == pwdEditText) {
            associateText = confirmEditText.getContent();
        } else if (view == confirmEditText) {
            associateText = pwdEditText.getContent();
        }

        if (TextUtils.isEmpty(associateText) || TextUtils.isEmpty(text)) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void showError(Error error) {
        ToastUtil.showError(getAppContext(), error);
    }

    /**
     * Only exact equality passes: "abc1" against "abc2" toasts the mismatch message and sends
     * nothing. The code is passed as stored, so setCode must already have run for it to hold the
     * SMS code.
     */
    public final void submitPwd() {
        Logger.d("ConfirmPwdFragment submitPwd() is called");

        String newPwd = pwdEditText.getContent();
        if (!newPwd.equals(confirmEditText.getContent())) {
            ToastUtil.showToastRes(getAppContext(), ResourceIds.getStringId(getAppContext(), "rn_reg_pwd_match_err"));
            return;
        }

        if (presenter == null) {
            presenter = new ConfirmPwdPresent(getAppContext(), this);
        }
        presenter.setPwd(CurrentLoginUserUtil.getUserName(getAppContext()), newPwd, code);
    }

    /**
     * Caches the application context on first use; that first call needs the fragment attached to
     * an activity.
     */
    public final Context getAppContext() {
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    @Override
    public void showLoadingView() {
        // Creates a new dialog on each call, so dismissLoadingView reaches only the latest one.
        // Its cancel listener routes back to onCancel.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSetPwdSuccess() {
        Logger.d("ConfirmPwdFragment onSetPwdSuccess() is called");
        if (listener != null) {
            listener.onPwdSet();
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    public interface PwdConfirmListener {
        void onConfirmPwdBack();
        void onPwdSet();
    }
}
