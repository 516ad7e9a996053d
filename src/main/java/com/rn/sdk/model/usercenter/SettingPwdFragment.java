/*
 * Asks for an SMS code sent to the logged-in phone number before the host activity goes on to set
 * a password. onCreateView builds the views and the SettingPwdPresent, which sends the code and
 * reports back through the SettingPwdContract.View methods. The next button becomes usable once a
 * code has been sent and the field is not empty, and the typed code then goes to the host through
 * SetPwdListener. Each code request builds a fresh loading dialog that showLoadingView later
 * shows. Hiding or showing the fragment clears the input, stops the countdown and resets codeSent.
 */
package com.rn.sdk.model.usercenter;

import app.usercenter.present.SettingPwdPresent;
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

public class SettingPwdFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener, AccountInputListener, SettingPwdContract.View, DialogInterface.OnCancelListener {

    public Context appContext;
    public TitleView titleView;
    public TextView usernameView;
    public IconEditText codeEditText;
    public CodeButton codeButton;
    public Button nextButton;

    public LoadingDialog loadingDialog;

    /**
     * Stays null when the host does not implement SetPwdListener, and then back and next do
     * nothing.
     */
    public SetPwdListener listener;
    public SettingPwdPresent presenter;
    /**
     * Set by onSendMsgSuccess and cleared by onHiddenChanged. onTextChanged uses it to enable the
     * next button.
     */
    public boolean codeSent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A ClassCastException is only printed, so a host without SetPwdListener still
            // attaches, with listener left null.
            listener = (SetPwdListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.getLayoutId(getAppContext(), "rn_user_center_set_pwd"), container, false);
        titleView = (TitleView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_pwd_title"));
        titleView.setOnBackListener(this);

        usernameView = (TextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_pwd_username_tv"));
        codeEditText = (IconEditText) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_pwd_code_et"));
        codeEditText.setOnTextChangedListener(this);
        codeEditText.setFocus();
        codeButton = (CodeButton) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_pwd_code_btn"));
        codeButton.setOnClickListener(this);
        nextButton = (Button) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_set_pwd_next_btn"));
        nextButton.setOnClickListener(this);
        // Starts disabled until both a sent code and a typed value exist.
        nextButton.setEnabled(false);

        updateHint();

        presenter = new SettingPwdPresent(getAppContext(), this);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("SettingPwdFragment onHiddenChanged called, hidden : " + hidden);

        // Rebuilds the hint so it shows the currently stored phone number after the fragment is
        // shown again.
        updateHint();

        // 重置状态
        codeEditText.cleanContent();
        codeButton.cancelCountDown();
        codeSent = false;
    }

    @Override
    public void onClick(View view) {
        if (codeButton == view) {

            requireCode();

        } else if (nextButton == view) {

            confirmSetPwd();

        }
    }

    @Override
    public void onBack(View backView) {
        if (listener != null) {
            listener.onPwdBack();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void onTextChanged(View view, String currentText) {
        // For example, an input of 5678 with codeSent still false keeps next disabled.
        if (!TextUtils.isEmpty(currentText) && currentText.length() > 0 && codeSent) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        ToastUtil.showError(getAppContext(), error);
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("SettingPwdFragment onSendMsgSuccess() is called");
        codeSent = true;
        // Covers a code typed before the send succeeded: no new text change will come, so the
        // button is enabled here.
        if (!TextUtils.isEmpty(codeEditText.getContent())) {
            nextButton.setEnabled(true);
        }
        codeButton.startCountDown();
    }


    @Override
    public void showLoadingView() {
        // Depends on requireCode having created loadingDialog before the presenter calls this.
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.d("SettingPwdFragment onCancel() is called");
        // Creates the presenter if needed, so cancel always has a presenter to act on.
        if (presenter == null) {
            presenter = new SettingPwdPresent(getAppContext(), this);
        }
        presenter.cancel();
    }


    /**
     * Implemented by the host activity. onPwdConfirmed receives the typed code and onPwdBack
     * handles the title bar's back arrow.
     */
    public interface SetPwdListener {

        void onPwdConfirmed(String code);

        void onPwdBack();
    }


    public final Context getAppContext() {
        if (appContext == null) {
            appContext = getActivity().getApplicationContext();
        }
        return appContext;
    }


    public final String getPhone() {
        return CurrentLoginUserUtil.getUserName(getAppContext());
    }

    public final void requireCode() {
        Logger.d("SettingPwdFragment requireCode() is called");
        if (presenter == null) {
            presenter = new SettingPwdPresent(getAppContext(), this);
        }
        // Built before the request starts, so the dialog already exists and has its cancel
        // listener when the presenter calls showLoadingView.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setOnCancelListener(this);
        // Sends the code to the stored user name, which getPhone treats as the phone number.
        presenter.requireCode(getPhone());
    }

    public final void updateHint() {
        String phone = getPhone();
        // The colors match the texts by index: the first title in black, the phone number in red
        // and the second title in black.
        int[] colors = {Color.BLACK, Color.RED, Color.BLACK};
        String hint1 = getResources().getString(ResourceIds.getStringId(getAppContext(), "rn_user_center_set_pwd_title1"));
        String hint2 = getResources().getString(ResourceIds.getStringId(getAppContext(), "rn_user_center_set_pwd_title2"));
        String[] texts = {hint1, phone, hint2};
        ColoredTextUtil.setColoredText(usernameView, colors, texts);
    }

    /**
     * 显示确认修改页面
     */
    public final void confirmSetPwd() {
        Logger.d("SettingPwdFragment showSetPwdConfirmView() is called");
        // Passes the code to the host as typed; checking it is left to the listener.
        if (listener != null) {
            listener.onPwdConfirmed(codeEditText.getContent());
        }
    }
}
