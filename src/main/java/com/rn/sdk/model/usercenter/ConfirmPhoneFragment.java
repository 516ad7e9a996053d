/*
 * The player enters a new number and taps the code button, which calls
 * ConfirmPhonePresent.requireCode. onSendMsgSuccess then marks the code as sent and starts the
 * button's countdown, and only after that can confirm be enabled. Confirm passes both fields to
 * changePhone. The presenter answers through the ConfirmPhoneContract.View methods, and the result
 * or a back press goes to the host activity as PhoneConfirmListener. Pressing back while the
 * loading dialog is shown cancels the running request.
 */
package com.rn.sdk.model.usercenter;

import app.usercenter.present.ConfirmPhonePresent;
import app.sdk.util.ToastUtil;
import app.sdk.util.ResourceIds;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.CodeButton;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.TitleView;

/**
 * Takes the new phone and its SMS code and changes the bound phone through ConfirmPhonePresent.
 * The host is told on success or back.
 */
public class ConfirmPhoneFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener, AccountInputListener, ConfirmPhoneContract.View, DialogInterface.OnCancelListener {

    public TitleView titleView;
    public IconEditText phoneEditText;
    public IconEditText codeEditText;
    public CodeButton codeButton;
    public Button confirmButton;

    public Context appContext;
    public LoadingDialog loadingDialog;
    public PhoneConfirmListener listener;
    public ConfirmPhonePresent presenter;
    /**
     * Set by onSendMsgSuccess and cleared by onHiddenChanged; updateConfirmButton requires it to
     * be true.
     */
    public boolean codeSent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement PhoneConfirmListener. If it does not, the cast
            // fails, the error is printed and listener stays null, so back presses and successful
            // changes are not reported.
            listener = (PhoneConfirmListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are looked up by name at runtime through ResourceIds, so
        // the layout must contain views with exactly these names.
        View rootView = inflater.inflate(ResourceIds.getLayoutId(getAppContext(), "rn_user_center_confirm_phone"), container, false);
        titleView = (TitleView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_confirm_phone_title"));
        titleView.setOnBackListener(this);

        phoneEditText = (IconEditText) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_confirm_phone_phone_et"));
        phoneEditText.setOnTextChangedListener(this);
        phoneEditText.setFocus();
        codeEditText = (IconEditText) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_confirm_phone_code_et"));
        codeEditText.setOnTextChangedListener(this);
        codeButton = (CodeButton) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_confirm_phone_code_btn"));
        codeButton.setOnClickListener(this);

        confirmButton = (Button) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_confirm_phone_btn"));
        confirmButton.setOnClickListener(this);
        // Enabled only once a code has been sent and both fields hold text.
        confirmButton.setEnabled(false);

        presenter = new ConfirmPhonePresent(getAppContext(), this);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs both when the fragment is hidden and when it is shown again. It clears codeSent, so
        // the next updateConfirmButton keeps confirm disabled until a new code is sent for this
        // visit.
        super.onHiddenChanged(hidden);
        Logger.d("ConfirmPhoneFragment onHiddenChanged called, hidden : " + hidden);

        // 重置状态
        phoneEditText.cleanContent();
        codeEditText.cleanContent();
        codeButton.cancelCountDown();
        codeSent = false;
        phoneEditText.setFocus();
    }

    @Override
    public void onClick(View view) {
        if (codeButton == view) {

            requireCode();

        } else if (confirmButton == view) {

            changePhone();

        }
    }

    @Override
    public void onBack(View backView) {
        if (listener != null) {
            listener.onConfirmPhoneBack();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void onTextChanged(View view, String currentText) {
        // Any edit in either field re-evaluates the confirm button, whichever field changed.
        updateConfirmButton();
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        ToastUtil.showError(getAppContext(), error);
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("ConfirmPhoneFragment onSendMsgSuccess() is called");
        codeSent = true;
        // The fields may already hold text when the code arrives, so the button is re-evaluated
        // here as well as on edits.
        updateConfirmButton();
        codeButton.startCountDown();
    }

    @Override
    public void onChangePhoneSuccess() {
        Logger.d("ConfirmPhoneFragment onChangePhoneSuccess() is called");
        if (listener != null) {
            listener.onPhoneChanged();
        }
    }

    @Override
    public void showLoadingView() {
        // A new dialog is created for each request. Because this fragment is its cancel listener,
        // a back press reaches onCancel and the request is cancelled.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingView() {
        // The guard lets dismiss run safely when no dialog was ever shown or when back already
        // cancelled it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.d("ConfirmPhoneFragment onCancel() is called");
        // Like requireCode and changePhone, this creates the presenter if it is missing before
        // using it.
        if (presenter == null) {
            presenter = new ConfirmPhonePresent(getAppContext(), this);
        }
        presenter.cancel();
    }

    public interface PhoneConfirmListener {

        void onConfirmPhoneBack();

        void onPhoneChanged();
    }

    public final Context getAppContext() {
        if (appContext == null) {
            // Cached on first use; at that moment getActivity() must be non-null, so the fragment
            // has to be attached.
            appContext = getActivity().getApplicationContext();
        }
        return appContext;
    }

    public final void requireCode() {
        Logger.d("ConfirmPhoneFragment requireCode() is called");
        String phone = phoneEditText.getContent();
        // Only emptiness is checked before the request. An empty number shows the empty-phone
        // toast and sends nothing.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToastRes(getAppContext(), ResourceIds.getStringId(getAppContext(), "rn_user_center_confirm_phone_empty_err"));
            return;
        }
        if (presenter == null) {
            presenter = new ConfirmPhonePresent(getAppContext(), this);
        }
        presenter.requireCode(phone);
    }

    public final void changePhone() {
        Logger.d("ConfirmPhoneFragment changePhone() is called");
        if (presenter == null) {
            presenter = new ConfirmPhonePresent(getAppContext(), this);
        }
        // The fields are not rechecked here; this path is reached through the confirm button,
        // which updateConfirmButton enables only when a code was sent and both fields hold text.
        presenter.changePhone(phoneEditText.getContent(), codeEditText.getContent());
    }

    public final void updateConfirmButton() {
        // Example: code sent, phone filled, code field empty gives false; typing one digit of the
        // code triggers onTextChanged and gives true.
        confirmButton.setEnabled(codeSent
                && !TextUtils.isEmpty(phoneEditText.getContent())
                && !TextUtils.isEmpty(codeEditText.getContent()));
    }
}
