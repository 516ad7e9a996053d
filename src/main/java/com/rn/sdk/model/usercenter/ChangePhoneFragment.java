/*
 * Shows the current login name after a hint and offers a button that asks the host activity to
 * open the verify-change screen. The text is rebuilt from CurrentLoginUserUtil on create and on
 * every hide or show. All navigation goes through ChangePhoneListener, which is only set when the
 * host implements it, so a host without it leaves the button and back doing nothing.
 */
package com.rn.sdk.model.usercenter;

import app.sdk.util.ColoredTextUtil;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.ResourceIds;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.TitleView;

public class ChangePhoneFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener {

    public TitleView titleView;
    public TextView usernameView;
    public Button changeButton;

    public ChangePhoneListener listener;
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast only prints a stack trace and leaves listener null.
            listener = (ChangePhoneListener) context;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the change button is handled here. The title's back goes through onBack
        // instead.
        if(changeButton == v){
            showVerifyChangeView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.getLayoutId(getAppContext(),"rn_user_center_change_phone"), container, false);
        titleView = (TitleView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_change_phone_title"));
        titleView.setOnBackListener(this);
        usernameView = (TextView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_change_phone_tv"));
        changeButton = (Button) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_change_phone_btn"));
        // The button reports to onClick, which checks the tapped view by identity.
        changeButton.setOnClickListener(this);

        // Fills the text before the view is returned.
        updateHintText();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("ChangePhoneFragment onHiddenChanged called, hidden : "+hidden);
        // Called for both hidden and shown, so the name is current when the screen returns.
        updateHintText();
    }

    public final void updateHintText(){
        String phoneNumber = getPhoneNumber();
        int hintColor = Color.BLACK;
        int phoneColor = Color.RED;

        int hintTextId = ResourceIds.getStringId(getAppContext(),"rn_user_center_change_phone_hint");
        String hintText = getResources().getString(hintTextId);
        int[] colors = new int[]{hintColor,phoneColor};
        String[] texts = new String[]{hintText,phoneNumber};
        // Colors pair with texts by index: the hint is black and the login name red.
        ColoredTextUtil.setColoredText(usernameView,colors,texts);
    }

    @Override
    public void onBack(View v) {
        if(listener != null){
            listener.onChangePhoneBack();
        }
    }

    public final Context getAppContext(){
        // The application context is cached on first use, which requires an attached activity at
        // that time.
        if(context == null){
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    public final String getPhoneNumber(){
        return CurrentLoginUserUtil.getUserName(getAppContext());
    }

    public final void showVerifyChangeView(){
        Logger.d("ChangePhoneFragment showVerifyChangeView() called");
        if(listener != null){
            listener.showVerifyChangeView();
        }
    }

    public interface ChangePhoneListener{
        void showVerifyChangeView();
        void onChangePhoneBack();
    }
}
