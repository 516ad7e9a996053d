/*
 * Checks the current phone number with an SMS code as the step before a phone change. onCreateView
 * builds the views and a VerifyChangePresent and shows a hint with the phone number in red. The
 * code button asks the presenter to send a code. The next button sends the typed code to the
 * presenter for checking, and a success comes back through onVerifyPhoneSuccess, which hands the
 * code to the host through VerifyChangeListener. The image view for a phone that can no longer be
 * used sends the host to its change-fail path instead. Hiding or showing the fragment clears the
 * input, stops the countdown and resets codeSent.
 */
package com.rn.sdk.model.usercenter;

import app.usercenter.present.VerifyChangePresent;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.CodeButton;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.TitleView;

public class VerifyChangeFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener, AccountInputListener, VerifyChangeContract.View, DialogInterface.OnCancelListener {

    public TitleView titleView;
    public TextView usernameView;
    public IconEditText codeEditText;
    public CodeButton codeButton;
    public Button nextButton;
    /**
     * Tapped when the user cannot use the current number, which leads to onChangeFail on the host.
     */
    public ImageView notUseImageView;

    public Context appContext;
    public LoadingDialog loadingDialog;
    /**
     * Stays null when the host does not implement VerifyChangeListener, and then back, verify
     * success and change-fail do nothing.
     */
    public VerifyChangeListener listener;
    public VerifyChangePresent presenter;
    public boolean codeSent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.getLayoutId(getAppContext(), "rn_user_center_verify_change"), container, false);
        titleView = (TitleView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_verify_change_title"));
        titleView.setOnBackListener(this);
        usernameView = (TextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_verify_change_username_tv"));
        codeEditText = (IconEditText) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_verify_change_code_et"));
        codeEditText.setOnTextChangedListener(this);
        codeEditText.setFocus();
        codeButton = (CodeButton) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_verify_change_code_btn"));
        codeButton.setOnClickListener(this);

        nextButton = (Button) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_verify_change_next_btn"));
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        notUseImageView = (ImageView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_center_verify_not_use_iv"));
        notUseImageView.setOnClickListener(this);
        // Created before updateHint so that requireCode and verifyChangePhone have a presenter
        // ready as soon as the view is shown.
        presenter = new VerifyChangePresent(getAppContext(), this);

        updateHint();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("VerifyChangeFragment onHiddenChanged called, hidden : " + hidden);

        updateHint();

        // 重置状态
        codeEditText.cleanContent();
        // Cancelling the countdown lets the user request a new code right away after coming back
        // to this screen.
        codeButton.cancelCountDown();
        codeSent = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is only printed, which leaves listener null.
            listener = (VerifyChangeListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        if (codeButton == view) {

            requireCode();

        } else if (nextButton == view) {

            verifyChangePhone();

        } else if (notUseImageView == view) {

            showChangeFailView();
        }
    }

    public final void verifyChangePhone() {
        Logger.d("VerifyChangeFragment.verifyChangePhone() is called");
        if (presenter == null) {
            presenter = new VerifyChangePresent(getAppContext(), this);
        }
        // Only starts verification. The result arrives in onVerifyPhoneSuccess or through
        // showError.
        presenter.verifyPhone(codeEditText.getContent());

    }

    @Override
    public void onBack(View backView) {
        if (listener != null) {
            listener.onVerifyChangeBack();
        }
    }

    @Override
    public void onTextChanged(View view, String currentText) {
        // Only checks that the text is not empty, so next is enabled as soon as anything is typed,
        // whether or not a code was sent.
        if (!TextUtils.isEmpty(currentText)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("VerifyChangeFragment.onSendMsgSuccess() is called");
        codeSent = true;
        codeButton.startCountDown();
    }

    @Override
    public void onVerifyPhoneSuccess() {
        Logger.d("VerifyChangeFragment.onVerifyPhoneSuccess() is called");
        if (listener != null) {
            // Reads the input field at the moment verification succeeds and passes that text to
            // the host.
            listener.onPhoneVerified(codeEditText.getContent());
        }
    }

    @Override
    public void showLoadingView() {
        // A new dialog on each call; cancelling it goes to onCancel, which stops the presenter's
        // request.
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
    public void onCancel(DialogInterface dialogInterface) {
        Logger.d("VerifyChangeFragment.onCancel() is called");
        // Creates the presenter if needed, so cancel always has a presenter to act on.
        if (presenter == null) {
            presenter = new VerifyChangePresent(getAppContext(), this);
        }
        presenter.cancel();
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        ToastUtil.showError(getAppContext(), error);
    }

    @Override
    public void initView() {

    }

    /**
     * Implemented by the host activity. onPhoneVerified receives the checked code, onChangeFail
     * handles a number that cannot be used and onVerifyChangeBack handles the back arrow.
     */
    public interface VerifyChangeListener {

        void onPhoneVerified(String code);

        void onChangeFail();

        void onVerifyChangeBack();
    }

    public final Context getAppContext() {
        if (appContext == null) {
            appContext = getActivity().getApplicationContext();
        }
        return appContext;
    }

    public final String getPhone() {
        // The stored user name stands for the phone number that receives the code.
        return CurrentLoginUserUtil.getUserName(getAppContext());
    }

    public final void requireCode() {
        Logger.d("VerifyChangeFragment.requireCode() is called");

        if (presenter == null) {
            presenter = new VerifyChangePresent(getAppContext(), this);
        }
        presenter.requireCode(getPhone());
    }

    public final void updateHint() {
        String phone = getPhone();
        // Two colors for two parts: the hint in black, then the phone number in red.
        int[] colors = {Color.BLACK, Color.RED};
        String hint = getResources().getString(ResourceIds.getStringId(getAppContext(), "rn_user_center_verify_change_hint"));
        String[] texts = {hint, phone};
        ColoredTextUtil.setColoredText(usernameView, colors, texts);
    }

    public final void showChangeFailView() {
        Logger.d("VerifyChangeFragment.showChangeFailView() is called");
        if (listener != null) {
            listener.onChangeFail();
        }
    }

}
