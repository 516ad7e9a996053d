/*
 * Receives WeChat Open SDK callbacks for a payment and turns the result into one call on the
 * shared PayCallbackManager. onCreate builds the IWXAPI from the app id stored through
 * SharedPrefsUtil and hands it the launching intent, which leads to onResp; onNewIntent does the
 * same for later intents once api exists. For pay responses the error code picks success, cancel
 * or fail, and each of those closes the activity before notifying the manager.
 */
package com.rn.sdk.payapi;

import app.sdk.core.pay.PayCallbackManager;
import app.sdk.util.SharedPrefsUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rn.sdk.util.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class RNSDKWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Read from preferences in onCreate; stays empty until then.
     */
    public volatile String wxAppId = "";

    public IWXAPI api;

    @Override
    public void onResp(BaseResp resp) {
        Logger.e("RNSDKWXPayEntryActivity.onResp called");

        int type = resp.getType();
        int errCode = resp.errCode;
        String errStr = resp.errStr;

        Logger.e("BaseResp.type = " + type);
        Logger.e("BaseResp.errCode = " + errCode);
        if (errStr != null){
            Logger.e("BaseResp.errStr = " + errStr);
        }

        // 5: 支付结果; errCode 0: 成功, -2: 用户取消
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                success(0, "success");
            } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                cancel();
            } else {
                // Builds the message passed to onFail, e.g. errCode -1 with errStr "x" gives
                // "支付失败(-1):x", and with no errStr "支付失败(-1)".
                if (TextUtils.isEmpty(errStr)){
                    errStr = "支付失败("+errCode+")";
                } else {
                    errStr = "支付失败("+errCode+"):" + errStr;
                }
                fail(errCode, errStr);
            }
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }


    /**
     * code and message are not forwarded, since the manager's onSuccess takes no arguments.
     */
    public void success(int code,String message) {
        this.finish();
        PayCallbackManager.getInstance().onSuccess();
    }

    public void fail(int code,String message) {
        this.finish();
        PayCallbackManager.getInstance().onFail(message);
    }

    public void cancel() {
        this.finish();
        PayCallbackManager.getInstance().onCancel();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.e("RNSDKWXPayEntryActivity.onCreate called");
        wxAppId = SharedPrefsUtil.getWxAppId(getBaseContext());
        Logger.e("wxAppId = " + wxAppId);
        api = WXAPIFactory.createWXAPI(this, wxAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e("RNSDKWXPayEntryActivity.onNewIntent called");
        // Skips handling when onCreate has not yet built the API.
        if (api == null){
            return;
        }
        // Stores the new intent so later getIntent calls see it rather than the launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
