/*
 * Acts as the view for ConfirmInfoPresent: the presenter drives showLoadingView,
 * dismissLoadingView, showError and onSetInfoSuccess, and this fragment only forwards user
 * actions. The presenter is created in onCreateView and recreated if still null when cancelling or
 * submitting. Cancelling the loading dialog calls presenter.cancel. Each hide or show clears both
 * fields and puts focus back on the id field.
 */
package com.rn.sdk.model.usercenter;

import app.sdk.util.ResourceIds;
import app.sdk.util.ToastUtil;
import app.usercenter.present.ConfirmInfoPresent;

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
 * Form for an id and a name, sent through ConfirmInfoPresent together with code. The host is
 * told on success or back.
 */
public class ConfirmInfoFragment extends Fragment
        implements TitleView.OnBackListener, View.OnClickListener,
        AccountInputListener, ConfirmInfoContract.View, DialogInterface.OnCancelListener {

    /**
     * Null when the host activity does not implement ConfirmInfoListener; success and back then
     * reach no one.
     */
    public ConfirmInfoListener listener;
    public TitleView titleView;
    public IconEditText idEditText;
    public IconEditText nameEditText;
    public Button confirmButton;

    public Context context;
    public ConfirmInfoPresent presenter;
    public LoadingDialog loadingDialog;

    /**
     * Must be set through setCode before submitting. It is passed to the presenter
     * unchanged.
     */
    public String code;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast only prints a stack trace.
            listener = (ConfirmInfoListener)context;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("ConfirmInfoFragment onCancel() is called");
        // Creates the presenter if it does not exist yet, so cancel always has a target.
        if(presenter == null){
            presenter = new ConfirmInfoPresent(getAppContext(),this);
        }
        presenter.cancel();
    }

    @Override
    public void onClick(View v){
        if(confirmButton == v){
            submitInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.getLayoutId(getAppContext(),"rn_user_center_confirm_info"), container, false);
        titleView = (TitleView)view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_confirm_info_title"));
        titleView.setOnBackListener(this);

        idEditText = (IconEditText) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_confirm_info_id_et"));
        idEditText.setOnTextChangedListener(this);
        // Puts focus on the id field first, so it is filled before the name.
        idEditText.setFocus();
        nameEditText = (IconEditText) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_confirm_info_name_et"));
        nameEditText.setOnTextChangedListener(this);

        confirmButton = (Button) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_confirm_info_btn"));
        confirmButton.setOnClickListener(this);
        // Starts disabled; only onTextChanged enables it, once both fields hold text.
        confirmButton.setEnabled(false);

        // Replaces any presenter made earlier through the lazy paths.
        presenter = new ConfirmInfoPresent(getAppContext(),this);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("ConfirmInfoFragment onHiddenChanged called, hidden : "+hidden);
        // Runs for both values of hidden, so a returning user always starts from empty fields.
        idEditText.cleanContent();
        nameEditText.cleanContent();
        idEditText.setFocus();
    }

    @Override
    public void onBack(View v){
        if(listener != null){
            listener.onConfirmInfoBack();
        }
    }

    @Override
    public void initView(){
    }

    @Override
    public void onTextChanged(View view, String text) {

        // the confirm button is only enabled when both fields have content
        String associateText = "";

        // Pairs the changed field's new text with the other field's current content. A view
        // matching neither field leaves associateText empty, which disables the button.
        if(view == idEditText){
            associateText = nameEditText.getContent();
        }else if(view == nameEditText){
            associateText = idEditText.getContent();
        }

        if(TextUtils.isEmpty(associateText) || TextUtils.isEmpty(text)){
            confirmButton.setEnabled(false);
        }else {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void showError(Error error) {
        // The error is passed to ToastUtil as given, without a null check here.
        ToastUtil.showError(getAppContext(),error);
    }

    public final void submitInfo(){
        Logger.d("ConfirmInfoFragment setInfo() is called");

        if(presenter == null){
            presenter = new ConfirmInfoPresent(getAppContext(),this);
        }
        // Arguments go in the order code, name, id, so the id field's content is last.
        presenter.setInfo(code,nameEditText.getContent(),idEditText.getContent());
    }

    public final Context getAppContext(){
        if(context == null){
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    @Override
    public void showLoadingView() {
        loadingDialog = new LoadingDialog(getActivity());
        // Routes a dialog cancel to onCancel, which tells the presenter to stop.
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingView() {
        // Closes only the dialog most recently created by showLoadingView.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSetInfoSuccess() {
        Logger.d("ConfirmInfoFragment onSetInfoSuccess() is called");
        // Leaving the screen after success is up to the host; this fragment only reports it.
        if(listener != null){
            listener.onConfirmSuccess();
        }

    }

    public void setCode(String code){
        // Keeps the value until the next call; submitInfo sends whatever is stored at that moment.
        this.code = code;
    }

    public interface ConfirmInfoListener {
        void onConfirmSuccess();
        void onConfirmInfoBack();
    }
}
