/*
 * Shows a notice screen: a black hint followed by the current login name in red, read from
 * CurrentLoginUserUtil and refreshed on create and on every hide or show. The back arrow and the
 * GM icon both report to the host activity through ChangeFailListener. Both do nothing when the
 * host does not implement that interface.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.TitleView;

public class ChangeFailFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener {

    public TitleView titleView;
    public TextView usernameView;
    public ImageView gmIcon;

    public ChangeFailListener listener;
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // On a failed cast only a stack trace is printed; listener stays null and both buttons
            // do nothing.
            listener = (ChangeFailListener) context;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the GM icon is handled here; back goes through onBack.
        if(gmIcon == v){
            showGMView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.getLayoutId(getAppContext(),"rn_user_center_change_fail"), container, false);
        titleView = (TitleView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_change_fail_title"));
        usernameView = (TextView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_change_fail_username_tv"));
        gmIcon = (ImageView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_change_fail_gm_iv"));

        titleView.setOnBackListener(this);
        gmIcon.setOnClickListener(this);

        // Fills the text before the view is returned.
        updateHintText();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("ChangeFailFragment onHiddenChanged called, hidden : "+hidden);
        // Runs on both hide and show, so a changed login name appears when the screen is shown
        // again.
        updateHintText();
    }

    public final void updateHintText(){
        String phoneNumber = getPhoneNumber();
        int hintColor = Color.BLACK;
        int phoneColor = Color.RED;

        int hintTextId = ResourceIds.getStringId(getAppContext(),"rn_user_center_verify_change_hint");
        String hintText = getResources().getString(hintTextId);
        int[] colors = new int[]{hintColor,phoneColor};
        String[] texts = new String[]{hintText,phoneNumber};
        // colors[i] paints texts[i], so the hint is black and the name that follows it is red.
        ColoredTextUtil.setColoredText(usernameView,colors,texts);
    }

    @Override
    public void onBack(View v) {
        if(listener != null){
            listener.onChangeFailBack();
        }
    }

    public final Context getAppContext(){
        // Cached on first use; the first call needs the fragment attached to an activity.
        if(context == null){
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    public final String getPhoneNumber(){
        return CurrentLoginUserUtil.getUserName(getAppContext());
    }

    public final void showGMView(){
        Logger.d("ChangeFailFragment.showGMView() is called");
        if(listener != null){
            listener.showGMView();
        }
    }

    public interface ChangeFailListener{
        void showGMView();
        void onChangeFailBack();
    }
}
