/*
 * Runs a phone-binding and/or real-name verification flow by chaining an account dialog and an ID
 * verification dialog, then reports one outcome to the caller's callback. executeWithCallback
 * stores that callback and the anti-addiction listener, then opens the verify dialog for
 * OP_TYPE_VERIFY or the binding dialog for OP_TYPE_BIND_AND_VERIFY; any other type, OP_TYPE_BIND
 * included, is reported as failure -5. In the combined type, a successful bind goes on to
 * verification instead of reporting. Each successful step updates the current user and saves it to
 * both user stores. Outcome codes are 0 for success, 3 for "gm", and for failures either the
 * step's own code or -1000, -1002 or -5.
 */
package com.rn.sdk.dialog;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.UserInfoUtil;

import android.app.Activity;
import android.text.TextUtils;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNSDK;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.BoundResponseData;
import com.rn.sdk.entity.response.IdInfoVerifyResponseData;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RNAntiAddictionUtil;
import com.rn.sdk.util.socket.inter.RNAntiAddictionCallBack;

public class BindVerifyProcessDialog {

    // bind_only
    public static final int OP_TYPE_BIND = 100;
    // verify_only
    public static final int OP_TYPE_VERIFY = 200;
    // bind and verify
    public static final int OP_TYPE_BIND_AND_VERIFY = 300;

    /**
     * Set only by executeWithCallback; every outcome passes through the null-checked callback
     * helpers below.
     */
    private volatile RNCallback resultCallback;
    private Activity activity;
    /**
     * Read twice: once in executeWithCallback to pick the first step, and again in bindCallback to
     * decide whether verification follows a bind.
     */
    private volatile int op_type;

    // 防沉迷弹窗回调监听
    private RNAntiAddictionCallBack mMessageListener;

    public BindVerifyProcessDialog(Activity activity, int op_type) {
        this.activity = activity;
        this.op_type = op_type;
    }

    //设置实名制回调
    private RNCallback verifyCallback = new RNCallback() {
        @Override
        public void onCompleted(final int code, final String msg, Object data) {
            Logger.d("BindVerifyProcessDialog verifyCallback => [ code = " + code + ", msg = " + msg + "]");
            if (code == 0) { //成功
                updateUserVerifyInfo(data, code, msg);
            } else {
                callbackFailed(code, msg);
            }
        }
    };

    //设置绑定回调
    private RNCallback bindCallback = new RNCallback() {

        @Override
        public void onCompleted(int code, String msg, Object data) {
            Logger.d("BindVerifyProcessDialog bindCallback => [ code = " + code + ", msg = " + msg + "]");
            if (code == 0 && data != null) {
                updateUserBindInfo((BoundResponseData) data);
                //绑定成功
                if(mMessageListener != null) mMessageListener.bindAccount(0, "success", null);
                // Continuing into verify() instead of reporting success means the caller gets a
                // single result only after both steps have finished.
                if (op_type == OP_TYPE_BIND_AND_VERIFY) { //绑定并实名
                    verify();
                } else {
                    callbackSucceeded(data);
                }
            } else if (3 == code) {
                callbackOpenGm();
            } else {
                callbackFailed(code, msg);
            }
        }

    };

    private AccountDialog bindDialog;
    private VerifyIdInfoDialog verify_dialog;

    private void callbackFailed(int code, String msg) {
        if (resultCallback != null) resultCallback.onCompleted(code, msg, null);
    }

    private void callbackOpenGm() {
        if (resultCallback != null) resultCallback.onCompleted(3, "gm", null);
    }

    private void callbackSucceeded(Object data) {
        if (resultCallback != null) resultCallback.onCompleted(0, "success", data);
    }

    private void bind() {
        // Opens the account dialog in "bound" mode with the phone input view, wired to
        // bindCallback.
        bindDialog = new AccountDialog(activity, bindCallback);
        bindDialog.setOp("bound");
        bindDialog.displayPhoneInputView("bound"); //默认调用手机绑定
        bindDialog.show();
    }

    private void verify() {
        verify_dialog = new VerifyIdInfoDialog(activity);
        verify_dialog.setCallback(verifyCallback);
        verify_dialog.show();
    }

    /**
     * @param response 实名验证返回数据
     * **/
    private void updateUserVerifyInfo(Object response, int code, String msg) {
        User user = CurrentLoginUserUtil.getCurrentUser(activity.getBaseContext());
        IdInfoVerifyResponseData data = (IdInfoVerifyResponseData) response;
        String status = data.getStatus();
        if ("1".equals(status)) {
            user.setIsverify(true);
            user.setAge(data.getAge());
            //实名成功
            if(mMessageListener != null) mMessageListener.realNameCompleted(0, "success");
            callbackSucceeded(response);
            verify_dialog.dismiss();
        } else {
            user.setIsverify(false);
            if ("0".equals(status)) {
                callbackFailed(-1000, "\u5b9e\u540d\u8ba4\u8bc1\u5931\u8d25");
            } else {
                callbackFailed(-1002, "\u5b9e\u540d\u4fe1\u606f\u8ba4\u8bc1\u4e2d");
                verify_dialog.dismiss();
            }
        }
        user.setVerifyCode(status);
        CurrentLoginUserUtil.saveUser(activity.getBaseContext(), user);
        UserInfoUtil.saveUser(activity.getBaseContext(), user);
        // Runs only for status "1", and only after the updated user has been saved to both stores.
        if ("1".equals(status)) {
            RNAntiAddictionUtil.getInstance().reconnectSocket(activity);
        }
    }


    /**
     * @param response 绑定返回数据
     * **/
    private void updateUserBindInfo(BoundResponseData response) {
        String boundInfo = response.getPhone();
        if (!TextUtils.isEmpty(boundInfo)) {
            User user = CurrentLoginUserUtil.getCurrentUser(activity.getBaseContext());
            user.setName(boundInfo);
            user.setType("phone");
            CurrentLoginUserUtil.saveUser(activity.getBaseContext(), user);
            UserInfoUtil.saveUser(activity.getBaseContext(), user);
            RNAntiAddictionUtil.getInstance().closeSocket();
        }

    }

    public void executeWithCallback(RNCallback resultCallback) {
        this.resultCallback = resultCallback;
        // 获取防沉迷回调监听
        mMessageListener = RNSDK.getInstance().getRNAntiAddictionListener();
        if (op_type == OP_TYPE_VERIFY) {
            verify();
        } else if (op_type == OP_TYPE_BIND_AND_VERIFY) { //绑定并且实名
            bind();
        } else {
            callbackFailed(-5, "unknown op type");
        }
    }

}
