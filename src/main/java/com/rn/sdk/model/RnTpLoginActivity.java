/*
 * Runs a QQ or WeChat login and reports the result to one callback supplied by the caller.
 * startQqLogin and startWxLogin store that callback as a static weak reference and launch this
 * activity with a "logintype" extra; onCreate reads the extra and the first onResume starts the
 * matching flow. QQ results arrive through qqListener, which onActivityResult feeds. WeChat
 * results arrive through wxCallback, which is registered with RNSDKWXEntryActivity before the
 * request is sent. Each result from either listener finishes the activity and then calls the saved
 * callback with 0 and the result, -1 for cancel, or -2 and a message.
 */
package com.rn.sdk.model;

import app.sdk.util.MetaDataUtil;


import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rn.sdk.RNCallback;
import com.rn.sdk.util.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RnTpLoginActivity extends BaseActivity {

    /**
     * Compared case-insensitively with "qq" and "wx" in startLogin.
     */
    private volatile String loginType = null;//登录类型，用来判断是qq登录还是微信登录
    /**
     * Makes sure the login starts only on the first onResume, not again when the activity comes
     * back from the login app.
     */
    private volatile boolean started = false;

    /**
     * Held weakly, so if nothing else keeps the caller's callback reachable it can be collected,
     * and getCallback then returns null and the result is dropped.
     */
    private static WeakReference<RNCallback> callbackRef;

    /**
     * <p>使用弱引用保存回调</p>
     */
    private static void saveCallback(RNCallback callback) {
        // A newer login replaces any callback saved by an earlier call.
        clearCallbackRef();
        callbackRef = new WeakReference<RNCallback>(callback);
    }

    private static RNCallback getCallback() {
        if (callbackRef != null) {
            return callbackRef.get();
        } else {
            return null;
        }
    }

    /**
     * <p>调用QQ登录
     */
    public static void startQqLogin(Context context, RNCallback callback) {
        Logger.d("RnTpLoginActivity doQQLogin() called");
        saveCallback(callback);
        Intent it = new Intent(context, RnTpLoginActivity.class);
        it.putExtra("logintype", "qq");
        // Needed because the context passed in may not be an Activity, and starting an activity
        // from a context that is not an Activity requires this flag.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * <p>调用微信登录
     */
    public static void startWxLogin(Context context, RNCallback callback) {
        Logger.d("RnTpLoginActivity doWXLogin() called");
        saveCallback(callback);
        Intent it = new Intent(context, RnTpLoginActivity.class);
        it.putExtra("logintype", "wx");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    private static void clearCallbackRef() {
        if (callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
    }

    private Tencent tencent;//qq登录调用的类
    /**
     * A null response or one that is not a JSONObject is reported as failure -500. onWarning is
     * treated as a failure too.
     */
    private IUiListener qqListener = new IUiListener() {//qq登录结果监听器

        @Override
        public void onCancel() {
            //取消qq授权
            onQqCancelled();
        }

        @Override
        public void onComplete(Object response) {

            if (response == null) {
                //登录失败
                onQqLoginFailure(-500, "未知错误");
                return;
            }
            try {
                JSONObject jsonResponse = (JSONObject) response;
                handleQqLogin(jsonResponse);
            } catch (Exception e) {
                e.printStackTrace();
                onQqLoginFailure(-500, "未知异常");
            }

        }

        @Override
        public void onError(UiError uiError) {
            //qq登录失败
            onQqLoginFailure(uiError.errorCode, uiError.errorMessage);
        }

        @Override
        public void onWarning(int errorCode) {
            //qq登录警告
            onQqLoginFailure(errorCode, "qqIUiListener onWarning");
        }
    };
    private String appId = ""; //三方AppId
    private IWXAPI wxApi;

    /**
     * Code 0 with a non-null response is a success, and the response's string form is passed on.
     * Code -1 is a cancel. Anything else is a failure, including code 0 with a null response.
     */
    private RNCallback wxCallback = new RNCallback() {

        @Override
        public void onCompleted(int code, String message, Object response) {
            if (code == 0 && response != null) {
                //登录成功
                onWxLoginSuccess(response.toString());
            } else if (code == -1) {
                //登录取消
                onWxCancelled();
            } else {
                //登录失败
                onWxLoginFailure(code, message);
            }
        }
    };


    private void onWxCancelled() {
        Logger.e("wx login cancelled");
        cancelLogin();
    }

    /**
     * The activity finishes before the callback is invoked; getCallback is read twice, once for
     * the null check and once for the call.
     */
    public void cancelLogin() {
        finish();
        if (getCallback() != null) {
            getCallback().onCompleted(-1, "cancelled", null);
        }
    }

    private void onWxLoginFailure(int code, String message) {
        Logger.e("wx login failed," + "[ errcode = " + code + " , errmsg = " + message + "]");
        finishWithError(code, message);
    }

    private void onWxLoginSuccess(String code) {
        Logger.d("wx login successfully");
        finishWithSuccess(code);
    }

    private void onQqCancelled() {
        Logger.e("qq login cancelled");
        cancelLogin();
    }


    private void onQqLoginFailure(int errorCode, String errorMessage) {
        Logger.e("qq login failed," + "[ errcode = " + errorCode + " , errmsg = " + errorMessage + "]");
        finishWithError(errorCode, errorMessage);
    }

    /**
     * <p>qq登录成功，将结果交给回调</p>
     */
    private void handleQqLogin(JSONObject jsonObject) {
        Logger.d("qq login successfully");
        finishWithSuccess(jsonObject);
    }

    /**
     * The app id comes from manifest metadata and is registered with the API before launchWxLogin
     * sends its request.
     */
    private void createWxApi() {
        String wxAppId = MetaDataUtil.getWxAppId(getBaseContext());
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }

    /**
     * <p>创建qq登录实例</p>
     */
    private void createTencent() {
        // tencent stays null until this runs, and launchQqLogin and onActivityResult skip the SDK
        // while it is null.
        appId = MetaDataUtil.getQqAppId(getBaseContext());
        tencent = Tencent.createInstance(appId, this.getApplicationContext());
    }

    /**
     * Finishes at once if there is no intent or the "logintype" extra is null or empty; no
     * callback is invoked in that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("RnTpLoginActivity onCreate() called");

        Intent it = getIntent();
        if (it == null) {
            finish();
        } else {
            loginType = it.getStringExtra("logintype");
            //无登录渠道返回finish
            if (loginType == null || "".equals(loginType)) {

                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            startLogin();
        }
    }

    /**
     * <p>启动qq或者微信登录</p>
     */
    private void startLogin() {

        // A type that is neither "qq" nor "wx" finishes the activity without invoking the
        // callback.
        if ("qq".equalsIgnoreCase(loginType)) {
            createTencent();
            launchQqLogin();
            return;
        }
        if ("wx".equalsIgnoreCase(loginType)) {
            createWxApi();
            launchWxLogin();
            return;
        }
        //不是QQ、微信登录直接Finish
        this.finish();
    }

    /**
     * <p>启动qq登录</p>
     */
    private void launchQqLogin() {
        // Logs out of any earlier QQ session before requesting login with the "all" scope.
        logoutQq();
        if (tencent != null)
            tencent.login(this, "all", qqListener);
    }

    private void logoutQq() {
        if (tencent != null) {
            tencent.logout(this);
        }
    }

    private void launchWxLogin() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "rn_sdk";
        if (wxApi != null) {
            // The callback is registered before sendReq so the entry activity already has it when
            // WeChat returns.
            RNSDKWXEntryActivity.setCallback(wxCallback);
            wxApi.sendReq(req);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("RnTpLoginActivity onActivityResult(...) called");
        // Hands the result of the QQ login screen to the SDK, which turns it into a call on
        // qqListener.
        if (tencent != null)
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void finishWithSuccess(Object result) {
        finish();
        if (getCallback() != null) {
            getCallback().onCompleted(0, "success", result);
        }
    }

    /**
     * The caller always receives -2 with the message; the SDK's own error code only goes to the
     * log.
     */
    public void finishWithError(int code, String message) {
        finish();
        if (getCallback() != null) {
            getCallback().onCompleted(-2, message, null);
        }
    }

}
