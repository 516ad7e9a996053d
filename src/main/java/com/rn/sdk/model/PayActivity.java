/*
 * Starts a WeChat payment from intent extras. For a "paymenttype" of wechat, onCreate parses the
 * JSON "params" extra into the fields, creates and registers the SDK API with the parsed app id,
 * and sends a PayReq. These three steps must run in that order, since registration needs appId and
 * sending needs wxPayApi. Other payment types and the back button report -1 through the static
 * callback and close the screen.
 */
package com.rn.sdk.model;

import app.sdk.util.SharedPrefsUtil;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.rn.sdk.util.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    /**
     * 支付方式（通过Intent接收）
     */
    public String payType;

    /**
     * 微信支付参数
     */
    public volatile String params;
    /**
     * Start empty, and optString also gives "" for a missing key, so PayReq never receives null
     * from parsing.
     */
    public volatile String appId = "";
    public volatile String partnerId = "";
    public volatile String prepayId = "";
    public volatile String packageValue = "";
    public volatile String nonceStr = "";
    public volatile String timeStamp = "";
    public volatile String sign = "";

    /**
     * 微信Api
     */
    public volatile IWXAPI wxPayApi;
    /**
     * 支付请求
     */
    public PayReq payRequest;

    /**
     * Static, so it is shared by all instances and outlives any one screen; the caller sets it
     * before launching.
     */
    public static PayResultCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("PayActivity onCreate() called");
        Intent intent = getIntent();
        if (intent != null) {
            payType = intent.getStringExtra("paymenttype"); // 接收支付方式
        } else {
            finish();
            return;
        }
        // A missing or empty type closes the screen without calling the callback.
        if (payType == null || "".equals(payType)) {
            // 支付方式为空，关闭当前Activity
            finish();
            return;
        }
        // Case-insensitive, so "WeChat" and "WECHAT" also match; any other value goes to
        // finishWithCode(-1).
        if (payType.equalsIgnoreCase("wechat")) {
            // 微信支付
            params = intent.getStringExtra("params");
            parseWxPayParams(params);
            initWxPaySdk();
            doWxPay();
        } else {
            // 暂不支持
            finishWithCode(-1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("PayActivity onStart() called");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("PayActivity onStop() called");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: it reports -1 first, and finishWithCode then closes
        // the screen.
        finishWithCode(-1);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("PayActivity onPause() called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("PayActivity onDestroy() called");
    }

    /**
     * 初始化微信SDK
     */
    public final void initWxPaySdk() {
        Logger.e("initWxPaySdk called");
        // The API is created with a null app id and registered with the parsed appId, so
        // parseWxPayParams must already have run.
        wxPayApi = WXAPIFactory.createWXAPI(this, null);
        wxPayApi.registerApp(appId);
    }

    /**
     * 拉起微信支付
     */
    public final void doWxPay() {
        Logger.e("doWxPay called =======>");
        payRequest = new PayReq();
        payRequest.appId = appId;
        Logger.e("payRequest.appId = " + payRequest.appId);
        payRequest.partnerId = partnerId;
        Logger.e("payRequest.partnerId = " + payRequest.partnerId);
        payRequest.prepayId = prepayId;
        Logger.e("payRequest.prepayId = " + payRequest.prepayId);
        payRequest.packageValue = packageValue;
        Logger.e("payRequest.packageValue = " + payRequest.packageValue);
        payRequest.nonceStr = nonceStr;
        Logger.e("payRequest.nonceStr = " + payRequest.nonceStr);
        payRequest.timeStamp = timeStamp;
        Logger.e("payRequest.timeStamp = " + payRequest.timeStamp);
        payRequest.sign = sign;
        Logger.e("payRequest.sign = " + payRequest.sign);
        // Hands the request to the WeChat app; no payment outcome is returned to this method.
        wxPayApi.sendReq(payRequest); // 执行支付请求
    }

    /**
     * 解析微信支付参数
     *
     * @param params 支付参数
     */
    public final void parseWxPayParams(String params) {
        Logger.e("parseWxPayParams called => " + params);
        // A null or empty string only schedules finish and leaves every field at its previous
        // value.
        if (params == null || "".equalsIgnoreCase(params)) {
            finish();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            appId = jsonObject.optString("appid");
            // The parsed app id is persisted through SharedPrefsUtil before the remaining keys are
            // read.
            SharedPrefsUtil.saveWxAppId(getBaseContext(), appId);
            partnerId = jsonObject.optString("partnerid");
            prepayId = jsonObject.optString("prepayid");
            packageValue = jsonObject.optString("package");
            nonceStr = jsonObject.optString("noncestr");
            timeStamp = jsonObject.optString("timestamp");
            sign = jsonObject.optString("sign");
        } catch (Exception e) {
            // Invalid JSON makes the JSONObject constructor throw before any field is assigned, so
            // all fields keep their previous values and the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 结束，并通过PayResultCallback.onResult（int）返回code
     *
     * @param resultCode 结果代码
     */
    public final void finishWithCode(int resultCode) {
        Logger.d("PayActivity callback() called, code = " + resultCode);
        // The callback fires before finish; with no callback the screen just closes.
        if (callback != null) {
            callback.onResult(resultCode);
        }
        finish();
    }

    /**
     * 支付结果回调
     */
    public interface PayResultCallback {

        /**
         * 结束，并返回code
         *
         * @param resultCode 回调结果Code
         */
        void onResult(int resultCode);
    }
}
