/*
 * Asks for an SMS verification code sent to the logged-in phone number and passes it to the host
 * activity to confirm an info change. onCreateView builds the views, shows a hint with the phone
 * number in red and creates a SettingInfoPresent. The presenter sends the code and reports back
 * through the SettingInfoContract.View methods: loading, success and error. The confirm button is
 * enabled only after the presenter has reported a sent code and while the input is not empty.
 * Hiding or showing the fragment clears the input, stops the countdown and resets codeSent.
 */
package com.rn.sdk.model.usercenter;

import app.usercenter.present.SettingInfoPresent;
import app.sdk.util.ToastUtil;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.ResourceIds;
import app.sdk.util.ColoredTextUtil;
import app.sdk.core.listener.AccountInputListener;
import app.sdk.core.widget.LoadingDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.CodeButton;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.TitleView;

public class SettingInfoFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener, AccountInputListener, SettingInfoContract.View, DialogInterface.OnCancelListener {


    public Context appContext;
    public TitleView titleView;
    public TextView usernameView;
    public IconEditText codeEditText;
    public CodeButton codeButton;//验证码
    public Button confirmSetInfo; //确认

    /**
     * Stays null when the host does not implement SetInfoListener, and then back and confirm do
     * nothing.
     */
    public SetInfoListener listener;
    public SettingInfoPresent presenter;
    public LoadingDialog loadingDialog;
    /**
     * Set only by onSendMsgSuccess and cleared in onHiddenChanged. onTextChanged reads it to
     * decide whether confirm can be enabled.
     */
    public boolean codeSent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.getLayoutId(getAppContext(), "rn_user_center_set_info"), container, false);
        titleView = (TitleView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_info_title"));
        titleView.setOnBackListener(this);
        usernameView = (TextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_info_username_tv"));
        codeButton = (CodeButton) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_info_code_btn"));
        codeButton.setOnClickListener(this);
        codeEditText = (IconEditText) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_info_code_et"));
        codeEditText.setOnTextChangedListener(this);
        codeEditText.setFocus();
        confirmSetInfo = (Button) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_info_next_btn"));
        confirmSetInfo.setOnClickListener(this);
        // Starts disabled, because no code has been sent yet when the view is first built.
        confirmSetInfo.setEnabled(false);

        updateHint();

        // Created after the views exist because it receives this fragment as its view. requireCode
        // creates it again if it is null.
        presenter = new SettingInfoPresent(getAppContext(), this);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("SettingInfoFragment onHiddenChanged called, hidden : " + hidden);

        // The stored user name may have changed while the fragment was hidden, so the red phone
        // number is rebuilt here.
        updateHint();

        // 重置状态
        codeEditText.cleanContent();
        codeButton.cancelCountDown();
        codeSent = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A ClassCastException from a host without SetInfoListener is only printed, which
            // leaves listener null.
            listener = (SetInfoListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        if (codeButton == view) {

            requireCode();

        } else if (confirmSetInfo == view) {

            showSetInfoConfirmView();
        }
    }

    @Override
    public void onBack(View backView) {
        if (listener != null) {
            listener.onInfoBack();
        }
    }


    @Override
    public void onSendMsgSuccess() {
        Logger.d("SettingInfoFragment onSendMsgSuccess() is called");
        codeSent = true;
        // Also starts the code button's countdown, which onHiddenChanged cancels.
        codeButton.startCountDown();
    }


    @Override
    public void showLoadingView() {
        // A new dialog is built on every call. Cancelling it, for example with the back key, calls
        // onCancel and stops the presenter's request.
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
    public void onTextChanged(View view, String currentText) {
        // Both conditions are needed. For example, typing 1234 before any code was sent leaves
        // confirm disabled; the same text after a sent code enables it.
        if (!TextUtils.isEmpty(currentText) && currentText.length() > 0 && codeSent) {
            confirmSetInfo.setEnabled(true);
        } else {
            confirmSetInfo.setEnabled(false);
        }
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        ToastUtil.showError(getAppContext(), error);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.d("SettingInfoFragment onCancel() is called");
        // Nothing is cancelled if the view was never created and the presenter is still null.
        if (presenter != null) {
            presenter.cancel();
        }
    }

    /**
     * Implemented by the host activity. onInfoConfirmed receives the raw text of the code field;
     * onInfoBack handles the title bar's back arrow.
     */
    public interface SetInfoListener {

        void onInfoConfirmed(String code);

        void onInfoBack();

    }


    public final Context getAppContext() {
        if (appContext == null) {
            appContext = getActivity().getApplicationContext();
        }
        return appContext;
    }


    public final String getPhone() {
        // The stored user name is used as the phone number the code is sent to.
        return CurrentLoginUserUtil.getUserName(getAppContext());
    }

    public final void requireCode() {
        Logger.d("SettingInfoFragment requireCode() is called");

        // Creates the presenter if it does not exist yet, so a code request always has a presenter
        // to run on.
        if (presenter == null) {
            presenter = new SettingInfoPresent(getAppContext(), this);
        }
        presenter.requireCode(getPhone());
    }

    public final void updateHint() {
        String phone = getPhone();
        // The three colors pair with the three text parts by index: the first hint in black, the
        // phone number in red and the second hint in black.
        int[] colors = {Color.BLACK, Color.RED, Color.BLACK};
        String hint1 = getResources().getString(ResourceIds.getStringId(getAppContext(), "rn_user_center_set_info_hint1"));
        String hint2 = getResources().getString(ResourceIds.getStringId(getAppContext(), "rn_user_center_set_info_hint2"));
        String[] texts = {hint1, phone, hint2};
        ColoredTextUtil.setColoredText(usernameView, colors, texts);
    }

    /**
     * 显示确认修改页面
     */
    public final void showSetInfoConfirmView() {
        // The code is passed as typed; the only check is the button enabling in onTextChanged.
        Logger.d("SettingInfoFragment showSetInfoConfirmView() is called");
        if (listener != null) {
            listener.onInfoConfirmed(codeEditText.getContent());
        }
    }
}
