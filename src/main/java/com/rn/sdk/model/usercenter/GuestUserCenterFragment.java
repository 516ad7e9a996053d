/*
 * Shows a guest's user name with three actions: bind a phone, switch account and open customer
 * service. Bind and switch each open an AccountDialog and hide the whole screen while it is up.
 * The dialog's RNCallback result decides whether the hosting UserCenterActivity takes over or the
 * screen shows again. Back goes to the host through GuestUserCenterListener, which the host
 * activity must implement. Customer service is handed to UserCenterActivity.showGMView.
 */
package com.rn.sdk.model.usercenter;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.ResourceIds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rn.sdk.RNCallback;
import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseData;
import com.rn.sdk.model.UserCenterActivity;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.IconTextView;
import com.rn.sdk.widget.TitleView;

/**
 * User center screen for a guest. It offers binding a phone, switching account and customer
 * service. It is added without a tag, so it never opens the screens that hide the phone user
 * center by tag.
 */
public class GuestUserCenterFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener {

    /**
     * Switched between GONE and VISIBLE around the bind and switch dialogs, so each dialog stands
     * alone on screen.
     */
    public View rootView;
    public TitleView titleView;
    public TextView usernameView;
    public Button bindButton;
    public Button switchButton;
    public IconTextView gmView;

    public Context appContext;
    /**
     * Cast from the host activity in onAttach; it stays null if the host does not implement the
     * interface, and back presses are then ignored.
     */
    public GuestUserCenterListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (GuestUserCenterListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.getLayoutId(getAppContext(), "rn_guest_user_center"), container, false);
        titleView = (TitleView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_guest_user_center_title"));
        titleView.setOnBackListener(this);
        usernameView = (TextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_guest_user_center_username_tv"));
        // Read once when the view is built; a later change of the saved user does not update this
        // label.
        usernameView.setText(CurrentLoginUserUtil.getUserName(getAppContext()));

        bindButton = (Button) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_guest_user_center_bind_btn"));
        bindButton.setOnClickListener(this);
        switchButton = (Button) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_guest_user_center_switch_btn"));
        switchButton.setOnClickListener(this);
        gmView = (IconTextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_guest_user_center_gm_view"));
        gmView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity, so only the three wired views react.
        if (bindButton == view) {
            showBindView();
        } else if (switchButton == view) {
            showSwitchView();
        } else if (gmView == view) {
            showGMView();
        }
    }

    @Override
    public void onBack(View backView) {
        Logger.d("GuestUserCenterFragment onBack() called");
        if (listener != null) {
            listener.onGuestUserCenterBack();
        }
    }

    /**
     * Hides this screen while the bind dialog is open. A bind success restarts the user center,
     * which then shows the phone user center.
     */
    public final void showBindView() {
        Logger.d("GuestUserCenterFragment showBindView() called");
        // Result codes: 0 hands the ResponseData to UserCenterActivity.onBindSuccess, 3 opens
        // customer service, and anything else shows this screen again. On 3 the screen stays
        // hidden. The casts assume the host is a UserCenterActivity.
        AccountDialog bindDialog = new AccountDialog(getActivity(), new RNCallback() {
            @Override
            public void onCompleted(int code, String msg, Object data) {
                if (code == 0) {
                    Logger.d("bind dialog success");
                    ((UserCenterActivity) getActivity()).onBindSuccess((ResponseData) data);
                } else if (code == 3) {
                    Logger.d("bind dialog gm");
                    showGMView();
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The op and the phone-input page both get the same "bound" value, and the op is set
        // before the page is chosen.
        bindDialog.setOp("bound");
        bindDialog.displayPhoneInputView("bound");
        bindDialog.show();
        // Hiding comes after show(), so a failure earlier in this method leaves the screen
        // visible.
        rootView.setVisibility(View.GONE);
    }

    /**
     * Same as the phone user center: success (0) and logout (6) end the user center, every other
     * outcome shows this screen again.
     */
    public final void showSwitchView() {
        Logger.d("GuestUserCenterFragment showSwitchView() called");
        // On 0 the LoginResponseData goes to onSwitchLoginSuccess. On 6 onLogout runs, and any
        // exception it throws is printed rather than passed back into the dialog's callback.
        AccountDialog switchDialog = new AccountDialog(getActivity(), new RNCallback() {
            @Override
            public void onCompleted(int code, String msg, Object data) {
                if (code == 0) {
                    Logger.d("switch dialog success");
                    ((UserCenterActivity) getActivity()).onSwitchLoginSuccess((LoginResponseData) data);
                } else if (6 == code) {
                    Logger.d("switch dialog callback logout");
                    try {
                        ((UserCenterActivity) getActivity()).onLogout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        });
        switchDialog.setOp("switch");
        // Unlike bind, the switch dialog opens straight on its switch-login page.
        switchDialog.displaySwitchLoginView();
        switchDialog.show();
        rootView.setVisibility(View.GONE);
    }

    /**
     * With a host that is not a UserCenterActivity this does nothing.
     */
    public final void showGMView() {
        Logger.d("GuestUserCenterFragment showGMView() called");
        if (getActivity() instanceof UserCenterActivity) {
            ((UserCenterActivity) getActivity()).showGMView();
        }
    }

    /**
     * Caches the application context on first use, which needs an attached activity. It serves the
     * resource lookups and the saved user name.
     */
    public final Context getAppContext() {
        if (appContext == null) {
            appContext = getActivity().getApplicationContext();
        }
        return appContext;
    }

    public interface GuestUserCenterListener {
        void onGuestUserCenterBack();
    }
}
