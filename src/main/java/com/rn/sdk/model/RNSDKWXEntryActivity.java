/*
 * Receives WeChat SDK responses and turns a login (SendAuth) response into one
 * RNCallback.onCompleted(code, message, authCode) call. Success gives 0 with the auth code, a user
 * cancel gives -1, and every other outcome gives -2 with a detail message. The callback is held
 * through a static WeakReference, so once it is collected, results are dropped. onCreate and
 * onNewIntent both pass the intent to handleIntent, which calls back into onResp.
 */
package com.rn.sdk.model;

import app.sdk.util.MetaDataUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.rn.sdk.RNCallback;
import com.rn.sdk.util.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 微信回调页面
 *
 */
public class RNSDKWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    // callback reference
    public static WeakReference<RNCallback> callbackRef;

    /**
     * Only a weak reference is kept, so the caller must hold its own strong reference until the
     * response arrives.
     */
    public static void setCallback(RNCallback callback) {
        clearCallback();
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * get callback
     */
    public static RNCallback getCallback() {
        if (callbackRef != null) {
            return callbackRef.get();
        }
        return null;
    }

    /**
     * clear callback
     */
    public static void clearCallback() {
        if (callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
    }

    public volatile String wxAppId = "";
    public IWXAPI wxApi;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("RNSDKWXEntryActivity.onCreate called");

        // The app id comes from MetaDataUtil, not from the payment screen's stored value.
        wxAppId = MetaDataUtil.getWxAppId(getBaseContext());
        Logger.e("WX_APP_ID = " + wxAppId);
        // The third argument turns off the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        try {
            Intent intent = getIntent();
            // handleIntent dispatches to onReq or onResp with this activity as handler. A
            // thrown exception is only logged, and the screen stays open.
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e("RNSDKWXEntryActivity.onNewIntent called");
        if (wxApi == null) return;
        // Replacing the stored intent makes getIntent return the latest delivery.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.e("--- RNSDKWXEntryActivity.onResp called ---");
        int type = baseResp.getType(); // 返回的类型，1 为登录授权
        int errCode = baseResp.errCode; // 返回的错误码
        String errStr = baseResp.errStr; // 错误描述
        Logger.e("BaseResp.type = " + type);
        Logger.e("BaseResp.errCode = " + errCode);
        Logger.e("BaseResp.errStr = " + errStr);
        // Only auth responses are handled. Other types are only logged, and this method does not
        // finish the screen for them.
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            handleResp(baseResp);
        }
    }

    /**
     * 取消
     */
    public void cancel() {
        // finish() only schedules closing, so the callback still runs in this same call.
        finish();
        if (getCallback() != null) {
            getCallback().onCompleted(
                    -1,
                    "cancelled",
                    null);
        }
    }

    public void finishWithError(int errCode, String errMsg) {
        finish();
        String msg = "";
        // When errCode is -4 the message stays empty. Any other code is formatted, e.g. "[ errCode
        // -3, errMsg = x ]". The reported code is always -2.
        if (errCode != -4) {
            msg = "[ errCode " + errCode + ", errMsg = " + errMsg + " ]";
        }
        if (getCallback() != null) {
            getCallback().onCompleted(
                    -2,
                    msg,
                    null);
        }
    }

    /**
     * 登录成功后，结束当前Activity，回调Callback
     *
     * @param authCode 授权返回的 code
     */
    public void finishWithSuccess(int code, String authCode) {
        // Reports 0, "success" and the auth code as the third argument.
        finish();
        if (getCallback() != null) {
            getCallback().onCompleted(
                    0,
                    "success",
                    authCode
            );
        }
    }

    public final void handleResp(BaseResp resp) {
        int code = resp.errCode;
        String msg = resp.errStr;
        // Examples: ERR_OK with code "abc" gives (0, "success", "abc"); ERR_OK with an empty code
        // gives -2 with "[ errCode -500, errMsg = 未知错误 ]"; ERR_USER_CANCEL gives -1.
        if (code == BaseResp.ErrCode.ERR_OK) {
            String result = "";
            try {
                // If resp is not a SendAuth.Resp, the cast throws and result stays "". That leads to
                // the -500 error path.
                result = ((SendAuth.Resp) resp).code; // 获取用于登录的code
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(result)) {
                finishWithSuccess(0, result);
            } else {  // 不成功，关闭当前Activity，回调Callback
                finishWithError(-500, "未知错误");
            }
        } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cancel();
        } else {
            // An empty errStr is replaced, e.g. code -3 gives errMsg "失败,err = -3" before
            // finishWithError wraps it.
            finishWithError(code, TextUtils.isEmpty(msg) ? "失败,err = " + code : msg);
        }
    }

}
