/*
 * Shows the user center screen for phone login and sends each tapped row to its action.
 * onCreateView finds every view by resource name through ResourceIds and registers this fragment
 * as the click and back handler. onClick then handles some actions here: the switch-account
 * dialog, the orders screen, the account-removal web page, the privacy dialog and the report
 * callback. It forwards the rest to the hosting activity through FragmentListener, which onAttach
 * gets by casting the context. The username label is reloaded from CurrentLoginUserUtil when the
 * view is created and whenever the fragment is hidden or shown.
 */
package com.rn.sdk.model.usercenter;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.MetaDataUtil;
import app.sdk.util.ResourceIds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNSDK;
import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.dialog.RNSdkInitDialog;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.RnPayOrderActivity;
import com.rn.sdk.model.UserCenterActivity;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.IconTextView;
import com.rn.sdk.widget.TitleView;

public class PhoneUserCenterFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener {

    /**
     * Kept as a field so showSwitchView and its dialog callback can hide the whole screen while
     * the dialog is open and show it again afterwards.
     */
    public View rootView;
    public TitleView titleView;
    public ImageView profileImageView;
    public TextView usernameView;
    public Button switchButton;
    public IconTextView accountManageView;
    public IconTextView gmView;
    public IconTextView getOrdersView;
    public IconTextView cancelPrivacyView;
    public IconTextView userReportView;
    public IconTextView accountCancelView;

    /**
     * Filled lazily by getAppContext and shared by every resource lookup and by openOrders.
     */
    public Context appContext;
    /**
     * Stays null when the host activity does not implement FragmentListener, and then account
     * manage, GM view and back do nothing.
     */
    public PhoneUserCenterFragment.FragmentListener listener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface throws ClassCastException here; it is
            // only printed, so attaching still succeeds and listener stays null.
            listener = (PhoneUserCenterFragment.FragmentListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Views are matched by identity against the fields assigned in onCreateView, so a click
        // arrives here only for views that were given this listener there.
        if (switchButton == view) {
            showSwitchView();
        } else if (accountManageView == view) {

            openAccountManage();

        } else if (gmView == view) {

            showGMView();

        } else if (getOrdersView == view) {

            openOrders();
        } else if (cancelPrivacyView == view) {

            showOpCancelDialog();

        } else if (userReportView == view) {
            // The activity finishes first; then the registered login callback receives code 3 with
            // the report message and null data. If no callback is registered, the screen still
            // closes.
            if (getActivity() != null) {
                getActivity().finish();
            }
            RNCallback callBack = RNSDK.getInstance().getLoginCallBack();
            if (callBack != null) {
                callBack.onCompleted(3, "举报投诉", null);
            }
        } else if (accountCancelView == view) {
            openAccountDestroyPage();
        }
    }

    public final void openAccountDestroyPage() {
        // The game id is read from the app's metadata and appended as the value of the gameId
        // query parameter of the fixed removal page address.
        String gameId = MetaDataUtil.getGameId(getContext());
        String destroyPage = "https://www.games-portal.example/account_destroy/index.html?gameId=";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(destroyPage + gameId));
        // resolveActivity returns null when no installed app can open the link, and startActivity
        // is skipped so it cannot throw ActivityNotFoundException.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(ResourceIds.getLayoutId(getAppContext(), "rn_phone_user_center"), container, false);
        titleView = (TitleView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_phone_user_center_title"));
        titleView.setOnBackListener(this);
        profileImageView = (ImageView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_phone_user_center_profile_iv"));
        profileImageView.setImageResource(ResourceIds.getDrawableId(getAppContext(), "rn_uc_phone_login_icon"));
        usernameView = (TextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_phone_user_center_username_tv"));

        switchButton = (Button) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_phone_user_center_switch_btn"));
        switchButton.setOnClickListener(this);
        accountManageView = (IconTextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_phone_user_center_account_manage_view"));
        accountManageView.setOnClickListener(this);

        gmView = (IconTextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_phone_user_center_gm_view"));
        gmView.setOnClickListener(this);


        // This must come after usernameView is assigned above, because refreshUsername writes
        // straight into it.
        refreshUsername();

        getOrdersView = (IconTextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_phone_user_center_get_orders_view"));
        getOrdersView.setOnClickListener(this);
        cancelPrivacyView = (IconTextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_cancel_privacy_view"));
        cancelPrivacyView.setOnClickListener(this);

        cancelPrivacyView = (IconTextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_cancel_privacy_view"));
        cancelPrivacyView.setOnClickListener(this);

        userReportView = (IconTextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_report_view"));
        userReportView.setOnClickListener(this);

        accountCancelView = (IconTextView) rootView.findViewById(ResourceIds.getViewId(getAppContext(), "rn_user_account_cancel_view"));
        accountCancelView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("PhoneUserCenterFragment onHiddenChanged called, hidden : " + hidden);

        // onHiddenChanged runs on both hide and show, so the label is reloaded each time and
        // matches whatever account CurrentLoginUserUtil reports.
        refreshUsername();

    }


    public final void showSwitchView() {
        Logger.d("PhoneUserCenterFragment showSwitchView() called");
        // The callback casts getActivity() to UserCenterActivity, so this dialog only works inside
        // that activity. Code 0 passes the data, cast to LoginResponseData, to
        // onSwitchLoginSuccess. Code 6 calls onLogout and catches any exception. Code -1 and every
        // other code make the screen visible again. Codes 0 and 6 leave the screen hidden.
        AccountDialog switchDialog = new AccountDialog(getActivity(), new RNCallback() {
            @Override
            public void onCompleted(int code, String msg, Object data) {
                if (code == 0) {
                    Logger.d("switch dialog success");
                    ((UserCenterActivity) getActivity()).onSwitchLoginSuccess((LoginResponseData) data);
                }else if(-1 == code){
                    Logger.d("switch dialog cancel");
                    rootView.setVisibility(View.VISIBLE);
                }else if(6==code){
                    Logger.d("switch dialog callback logout");
                    try {
                        ((UserCenterActivity) getActivity()).onLogout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        });
        switchDialog.setOp("switch");
        switchDialog.displaySwitchLoginView();
        switchDialog.show();
        // Hidden after show(), so only the dialog is visible until its callback restores the
        // screen.
        rootView.setVisibility(View.GONE);
    }

    public final void openOrders() {
        // getAppContext() also fills appContext, which the next lines use directly.
        Intent intent = new Intent(getAppContext(), RnPayOrderActivity.class);
        // The intent is started from the application context, not from an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }


    public final void showOpCancelDialog() {
        if (getActivity() != null) {
            // Shown only while attached to an activity. The callback is empty, so whatever result
            // the dialog reports is ignored.
            RNSdkInitDialog dialog = new RNSdkInitDialog(getActivity(), "op_cancel", new RNCallback() {
                @Override
                public void onCompleted(int code, String msg, Object data) {

                }
            });
            dialog.show();
        }
    }

    public final Context getAppContext() {
        // The first call must happen while the fragment is attached; otherwise getActivity()
        // returns null and this throws. Later calls reuse the cached application context.
        if (appContext == null) {
            appContext = getActivity().getApplicationContext();
        }
        return appContext;
    }



    public final void openAccountManage() {
        if (listener != null) {
            listener.onAccountManage();
        }
    }


    public final void showGMView(){
        Logger.d("PhoneUserCenterFragment showGMView() called");
        if (listener != null) {
            listener.showGMView();
        }
    }

    @Override
    public void onBack(View backView) {
        Logger.d("PhoneUserCenterFragment onBack() called");
        if (listener != null) {
            listener.onUserCenterBack();
        }
    }

    public final void refreshUsername() {
        usernameView.setText(CurrentLoginUserUtil.getUserName(getAppContext()));
    }

    /**
     * Implemented by the host activity and found in onAttach. Each method lets the activity take
     * over navigation: going back, opening account management or showing the GM view.
     */
    public interface FragmentListener {
        void onUserCenterBack();

        void onAccountManage();

        void showGMView();
    }

}
