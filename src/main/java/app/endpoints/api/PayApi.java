package app.endpoints.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.sdk.core.pay.PayCallbackManager;

import com.alipay.sdk.app.PayTask;
import com.rn.sdk.model.PayActivity;
import com.rn.sdk.util.Logger;

import java.util.Map;

/**
 * 支付渠道调度: "wechat" goes through PayActivity (its answer comes back through
 * RNSDKWXPayEntryActivity and PayCallbackManager), "alipay" through the Alipay PayTask on a worker
 * thread. Every result is delivered on the main thread to the callback set last.
 */
public class PayApi {

    private static volatile PayApi instance;

    public Activity activity;

    public volatile PayResultCallback resultCallback;

    public static PayApi getInstance() {
        if (instance == null) {
            synchronized (PayApi.class) {
                if (instance == null) {
                    instance = new PayApi();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setResultCallback(PayResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * 调用渠道支付
     *
     * @param channel "wechat" or "alipay", as the server names it in the order
     * @param data    the order's paydata: WeChat params JSON, or the Alipay order string
     */
    public void pay(String channel, String data) {
        Logger.d("PayApi.pay(...) called, channel = " + channel);
        final PayResultCallback callback = resultCallback;
        if (callback == null) {
            Logger.e("PayApi.pay(...): no result callback set");
            return;
        }
        if (activity == null) {
            callback.onError("PayApi not initialized");
        } else if ("wechat".equals(channel)) {
            doWxPay(data, callback);
        } else if ("alipay".equals(channel)) {
            doAliPay(data, callback);
        } else {
            callback.onError("不支持的支付方式: " + channel);
        }
    }

    /**
     * 微信支付: PayActivity reports -1 on a back press; the WeChat answer reaches the callback
     * through PayCallbackManager, which also closes PayActivity.
     */
    public final void doWxPay(String data, final PayResultCallback callback) {
        PayActivity.callback = new PayActivity.PayResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == -1) {
                    callback.onCancel();
                } else {
                    callback.onError("支付失败(" + resultCode + ")");
                }
            }
        };
        PayCallbackManager.getInstance().setResultCallback(callback);
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("paymenttype", "wechat");
        intent.putExtra("params", data);
        activity.startActivity(intent);
    }

    /**
     * 支付宝支付: payV2 blocks, so it runs on a worker thread; resultStatus "9000" is paid,
     * "6001" cancelled, anything else a failure.
     */
    public final void doAliPay(final String orderInfo, final PayResultCallback callback) {
        final Activity payActivity = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = null;
                String memo = null;
                try {
                    Map<String, String> result = new PayTask(payActivity).payV2(orderInfo, true);
                    if (result != null) {
                        status = result.get("resultStatus");
                        memo = result.get("memo");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    memo = e.getMessage();
                }
                Logger.d("PayApi alipay resultStatus = " + status + ", memo = " + memo);
                final String resultStatus = status;
                final String errorMsg = (memo == null || "".equals(memo)) ? "支付失败(" + status + ")" : memo;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(resultStatus)) {
                            callback.onSuccess();
                        } else if ("6001".equals(resultStatus)) {
                            callback.onCancel();
                        } else {
                            callback.onError(errorMsg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 支付结果回调
     */
    public interface PayResultCallback {

        void onSuccess();

        void onCancel();

        void onError(String errorMsg);
    }
}
