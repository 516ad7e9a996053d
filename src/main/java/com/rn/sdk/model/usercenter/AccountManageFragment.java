/*
 * Runs the account-management screen of the user center. It shows the current login name and the
 * password, verification, QQ and WeChat binding states, all read from the stored current user and
 * refreshed on create and on every hide or show. Taps on the setting rows are throttled, then
 * either passed to the host activity through AccountManageListener or used to start a third-party
 * login. A login result comes back through callback and is sent as a bind request on a
 * TaskExecutor; on success the open id is saved on the user and the row is marked bound.
 * loginType, cancelled, executor and loadingDialog are shared along this chain, and cancelling the
 * loading dialog makes later results be ignored.
 */
package com.rn.sdk.model.usercenter;

import app.sdk.util.ClickThrottle;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.ResourceIds;
import app.sdk.util.ToastUtil;
import app.sdk.util.UserInfoUtil;

import app.sdk.core.widget.LoadingDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rn.sdk.RNCallback;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.TpBoundRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.TpBoundResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.RnTpLoginActivity;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.SettingView;
import com.rn.sdk.widget.TitleView;

import org.json.JSONObject;

public class AccountManageFragment extends Fragment
        implements TitleView.OnBackListener, SettingView.OnSettingClickListener, DialogInterface.OnCancelListener {


    /**
     * Stays null when the host activity does not implement AccountManageListener; every navigation
     * call checks for null first.
     */
    public AccountManageListener listener;
    public TitleView titleView;
    public TextView usernameView;
    public SettingView setPwdView;
    public SettingView infoView;
    public SettingView changePhoneView;
    public SettingView qqView;
    public SettingView wxView;
    public SettingView gmView;

    public Context context;
    public LoadingDialog loadingDialog;
    public TaskExecutor executor;
    /**
     * Holds "wx" or "qq", set when a login starts. It is read twice: when the login result arrives
     * and again when the bind result arrives, to pick which account to bind. While empty, neither
     * branch runs.
     */
    public volatile String loginType = "";
    // set when the user cancels the loading dialog; late results are then ignored
    public volatile boolean cancelled = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the cast fails, only a stack trace is printed and listener stays null, so
            // navigation taps do nothing.
            listener = (AccountManageListener)context;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try{
            // The flag is set first so that onTpLoginResult and handleBindResult return early even
            // if a result still arrives. During the third-party login step no executor exists, so
            // only this flag stops it.
            cancelled = true;
            if(executor != null){
                executor.cancel(true);
                executor = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps before dispatch, so one burst of taps opens one screen or
        // starts one login.
        if(!ClickThrottle.isClickAllowed()){
            return;
        }
        // Matches the tapped view by identity against the stored rows; any other view is ignored.
        if(setPwdView == v){
            showSetPwdView();
        }else if(infoView == v){
            showInfoView();
        }else if(changePhoneView == v){
            showChangePhoneView();
        }else if(qqView == v){
            onQqClick();
        }else if(wxView == v){
            onWxClick();
        }else if(gmView == v){
            showGMView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("AccountManageFragment.onCreateView called");
        // Layout and view ids are resolved by name at runtime, so renaming a resource means
        // changing these strings too.
        View view = inflater.inflate(ResourceIds.getLayoutId(getAppContext(),"rn_user_center_account_manage"), container, false);
        titleView = (TitleView)view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_account_manage_title"));
        titleView.setOnBackListener(this);

        usernameView = (TextView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_account_manage_username_tv"));
        setPwdView = (SettingView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_account_manage_setpwd_view"));
        infoView = (SettingView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_account_manage_info_view"));
        changePhoneView = (SettingView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_account_manage_change_phone_view"));
        qqView = (SettingView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_account_manage_qq_view"));
        wxView = (SettingView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_account_manage_wx_view"));
        gmView = (SettingView) view.findViewById(ResourceIds.getViewId(getAppContext(),"rn_user_center_account_manage_gm_view"));

        setPwdView.setOnIconClickListener(this);
        infoView.setOnIconClickListener(this);
        changePhoneView.setOnIconClickListener(this);
        qqView.setOnIconClickListener(this);
        wxView.setOnIconClickListener(this);
        gmView.setOnIconClickListener(this);

        // Fills the rows before the view is returned, so the first frame already shows the stored
        // user state.
        refreshPhoneNumber();
        refreshAccountInfo();
        return view;
    }

    @Override
    public void onBack(View v) {
        if(listener != null){
            listener.onAccountManageBack();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("AccountManageFragment onHiddenChanged called, hidden : "+hidden);
        // Runs for both values of hidden, so the rows pick up changes made on other screens while
        // this one was hidden.
        refreshPhoneNumber();
        refreshAccountInfo();
    }

    public final void refreshPhoneNumber(){
        String hint = getResources().getString(ResourceIds.getStringId(getAppContext(),"rn_user_center_account_manage_current_phone"));
        String phoneNumber = CurrentLoginUserUtil.getUserName(getAppContext());
        // The hint and the name are joined with no separator, so any spacing has to be part of the
        // string resource.
        String showText = hint + phoneNumber;
        usernameView.setText(showText);
    }

    public final void refreshAccountInfo(){
        // Reads the stored user afresh on each refresh rather than keeping a copy.
        User user = CurrentLoginUserUtil.getCurrentUser(getAppContext());
        setPwdView.finishSetting(user.haspwd());

        String verifyCode = user.getVerifyCode();
        // "1" means verified and the row is disabled; "0" means not verified and the row stays
        // tappable; "2" or "3" means in progress and the row is disabled. Any other value leaves
        // the row as it was.
        if ("1".equals(verifyCode)) {
            infoView.finishSettings(true,"rn_user_center_account_verify");
            infoView.setEnabled(false);
        } else if ("0".equals(verifyCode)) {
            infoView.finishSettings(false,"rn_user_center_account_not_verify");
            infoView.setEnabled(true);
        } else if ("3".equals(verifyCode) || "2".equals(verifyCode)) {
            infoView.finishSettings(true,"rn_user_center_account_verifying");
            infoView.setEnabled(false);
        }

        boolean linkQQ = user.isLinkedToQQ();
        qqView.finishSetting(linkQQ);
        // A bound account's row is disabled, so binding cannot be started again from this screen.
        qqView.setEnabled(!linkQQ);

        boolean linkWX = user.isLinkedToWX();
        wxView.finishSetting(linkWX);
        wxView.setEnabled(!linkWX);
    }

    public void showError(Error error){
        if(error != null){
            ToastUtil.showError(getAppContext(),error);
        }
    }

    public void showMessage(String message){
        if(message != null){
            ToastUtil.showToast(getAppContext(),message);
        }
    }

    public void showLoadingView(){
        // Creates a new dialog on every call, and the field points to the newest one; that is the
        // one dismissLoadingView closes.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    public void dismissLoadingView(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public final Context getAppContext(){
        // Caches the application context on first use, which requires the fragment to be attached
        // to an activity at that moment.
        if(context == null){
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    public final void showSetPwdView(){
        Logger.d("AccountManageFragment showSetPwdView() called");
        if(listener != null){
            listener.showSetPwdView();
        }
    }

    public final void showInfoView(){
        Logger.d("AccountManageFragment showInfoView() called");
        if(listener != null){
            listener.showInfoView();
        }
    }

    public final void showChangePhoneView(){
        Logger.d("AccountManageFragment showChangePhoneView() called");
        if(listener != null){
            listener.showChangePhoneView();
        }
    }

    public final void onQqClick(){
        loginWithQq();
    }

    public final void onWxClick(){
        loginWithWx();
    }

    public final void showGMView(){
        Logger.d("AccountManageFragment showGMView() called");
        if(listener != null){
            listener.showGMView();
        }
    }

    public RNCallback callback = new RNCallback() {
        @Override
        public void onCompleted(int responseCode, String msg, Object data) {
            // Every third-party login result, WeChat or QQ, goes through onTpLoginResult.
            onTpLoginResult(responseCode,msg,data);
        }
    };

    public final void onTpLoginResult(int responseCode, String msg, Object data){
        if(cancelled){
            return;
        }
        // Closes the login-step dialog before a bind shows its own.
        dismissLoadingView();
        // On code 0, WeChat data is passed on as a string and QQ data is cast to a JSONObject. A
        // null payload does nothing. A code of -1 shows nothing; any other code shows msg as a
        // toast.
        if(responseCode == 0){
            if("wx".equalsIgnoreCase(loginType)){
                if(data != null){
                    bindWithWx(data.toString());
                }
            }else if("qq".equalsIgnoreCase(loginType)){
                if(data != null){
                    JSONObject jsonObject = (JSONObject) data;
                    bindWithQq(jsonObject);
                }
            }
        }else if(responseCode != -1){
            showMessage(msg);
        }
    }

    public final void loginWithWx(){
        loginType = "wx";
        showLoadingView();
        // Reset after the dialog is shown, so a cancel from an earlier request does not silence
        // this one.
        cancelled = false;
        RnTpLoginActivity.startWxLogin(getActivity(),callback);
    }

    public final void loginWithQq(){
        loginType = "qq";
        showLoadingView();
        cancelled = false;
        RnTpLoginActivity.startQqLogin(getActivity(),callback);
    }

    public final void bindWithWx(String authCode){
        Logger.d("bindWithWx() called");
        // "12": bind type for WeChat
        TpBoundRequestData requestData = new TpBoundRequestData(getAppContext(),authCode, "12");
        executor = new TaskExecutor(requestData);
        showLoadingView();
        cancelled = false;
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                dismissLoadingView();
                handleBindResult(response);
            }
        });
    }

    public final void bindWithQq(JSONObject jsonObject){
        Logger.d("bindWithQq() called");
        if(jsonObject == null){
            return;
        }
        // Missing keys default to -1 and "". No request is sent unless ret is 0 and the token is
        // non-empty.
        int ret = jsonObject.optInt("ret",-1);
        String accessToken = jsonObject.optString("access_token","");
        if(ret == 0 && !TextUtils.isEmpty(accessToken)){
            // "13": bind type for QQ
            TpBoundRequestData requestData = new TpBoundRequestData(getAppContext(),accessToken, "13");
            executor = new TaskExecutor(requestData);
            showLoadingView();
            cancelled = false;
            executor.execute(new TaskExecutor.TaskCallback() {
                @Override
                public void onCompleted(NetworkResponse response) {
                    // Dismissing before handling lets the error or success toast appear without
                    // the dialog over it.
                    dismissLoadingView();
                    handleBindResult(response);
                }
            });
        }
    }

    public final void handleBindResult(NetworkResponse response) {
        if(cancelled){
            return;
        }
        // A null response is reported as error -404.
        if(response == null){
            showError(new Error(-404, "Network Error"));
            return;
        }
        // Failures are checked in two stages: transport-level failures from NetworkResponse, then
        // server-level errors found by ResponseChecker in the parsed body.
        if (!response.isSuccess()) {
            showError(response.getError());
        } else {
            TpBoundResponseData responseData = new TpBoundResponseData(response.getResponse());
            Error innerError = ResponseChecker.check(responseData);
            if (innerError != null) {
                showError(innerError);
            } else {
                String openId = responseData.getOpenId();
                // An empty open id leaves the user and the rows unchanged and shows no message.
                if(!TextUtils.isEmpty(openId)){
                    int hintId = ResourceIds.getStringId(getAppContext(), "rn_user_center_account_bind_success_hint");
                    showMessage(getAppContext().getString(hintId));

                    User user = CurrentLoginUserUtil.getCurrentUser(getAppContext());
                    // loginType still holds the value set by the most recent loginWithWx or
                    // loginWithQq, which decides which open id field and row are updated.
                    if("wx".equalsIgnoreCase(loginType)){
                        user.setWxOpenId(openId);
                        wxView.finishSetting(true);
                        wxView.setEnabled(false);
                    }else if("qq".equalsIgnoreCase(loginType)){
                        user.setQqOpenId(openId);
                        qqView.finishSetting(true);
                        qqView.setEnabled(false);
                    }
                    // The user is written to both stores so the current session and the saved user
                    // info agree.
                    CurrentLoginUserUtil.saveUser(getAppContext(),user);
                    UserInfoUtil.saveUser(getAppContext(),user);
                }
            }
        }
    }

    /**
     * Implemented by the host activity to switch screens; this fragment only signals which one.
     */
    public interface AccountManageListener {
        void showSetPwdView();
        void showInfoView();
        void showChangePhoneView();
        void showGMView();
        void onAccountManageBack();
    }
}
