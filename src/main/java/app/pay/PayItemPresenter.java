/*
 * Places an order on the platform and then hands the returned pay data to the PayApi channel SDK.
 * placeOrder records the product id, shows the loading view and runs a TaskExecutor.
 * handleResponse sends failures to the view along with a pay-result event, and sends successes to
 * onPlaceOrderSuccess, after which the view calls pay. pay stores the order id and channel and
 * registers a callback that turns the SDK's success, cancel or error into view calls.
 */
package app.pay;

import android.app.Activity;
import android.content.Context;

import app.endpoints.api.PayApi;
import app.sdk.core.stats.event.EventTracker;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.request.PlaceOrderRequestData;
import com.rn.sdk.entity.response.PlaceOrderResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.pay.PayItemContract;
import com.rn.sdk.util.Logger;

/**
 * 支付按钮行为控制类
 */
public class PayItemPresenter {
    public Activity activity;
    public Context context;
    public PayItemContract.View view;
    public TaskExecutor executor;
    /**
     * These fields are volatile, so a write in pay is visible to whatever thread runs the PayApi
     * callback.
     */
    public volatile String channel;
    public volatile String orderId;
    /**
     * Kept from the last placeOrder so that failure events in handleResponse can name the product;
     * it is an empty string until then.
     */
    public String productId = "";

    public PayItemPresenter(Activity activity, PayItemContract.View view) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;
    }

    /**
     * 取消支付
     */
    public void cancel() {
        Logger.d("PayItemPresent.cancel() called");
        if (executor != null) {
            executor.cancel(true);
        }
    }

    /**
     * 平台下单
     */
    public void placeOrder(RNPayData data, String channel) {
        Logger.d("PayItemPresent.placeOrder(...) called");
        view.showLoadingView();
        // productId is set before the request starts, so the completion callback sees the product
        // of this order.
        productId = data.getProductid();
        executor = new TaskExecutor(new PlaceOrderRequestData(context, data, channel));
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleResponse(response);
            }
        });
    }

    /**
     * 处理平台下单结果
     */
    public final void handleResponse(NetworkResponse response) {
        if (response == null) {
            Error error = new Error(-404, "网络异常,请稍后重试");
            view.showError(error);
            // Failure events carry an empty order number because no order exists yet; the success
            // event is sent later by the view.
            EventTracker.getInstance().trackPayResult(context, productId, "", error.getMsg());
            return;
        }

        if (!response.isSuccess()) {
            view.showError(response.getError());
            EventTracker.getInstance().trackPayResult(context, productId, "", response.getError().getMsg());
            return;
        }

        // 解析下单结果
        PlaceOrderResponseData data = new PlaceOrderResponseData(response.getResponse());
        Error error = ResponseChecker.check(data);
        if (error != null) {
            view.showError(error);
            EventTracker.getInstance().trackPayResult(context, productId, "", error.getMsg());
        } else {
            view.onPlaceOrderSuccess(data);
        }
    }

    /**
     * 调用支付渠道sdk进行支付
     */
    public void pay(String data, String orderId, String channel) {
        Logger.d("(PayItemPresent)start to pay with [ channel = " + channel + ", data = " + data + " ]");
        this.orderId = orderId;
        this.channel = channel;
        // The SDK is initialised with the activity and given a callback before pay is called, so
        // results reach this presenter.
        PayApi.getInstance().init(activity);
        PayApi.getInstance().setResultCallback(new PayApi.PayResultCallback() {
            @Override
            public void onSuccess() {
                Logger.d("PayApi.ResultCallback onSuccess() called");
                // Reads the field rather than the parameter, so it reports the order id of the
                // latest pay call.
                view.onPaySuccess(PayItemPresenter.this.orderId);
            }

            @Override
            public void onCancel() {
                Logger.e("PayApi.ResultCallback onCancel() called");
                view.onPayCancel();
            }

            @Override
            public void onError(String errorMsg) {
                Logger.e("PayApi.ResultCallback onError(...) called, msg = " + errorMsg);
                // SDK errors are wrapped with code 8001 and the SDK's message, then shown and
                // tracked by the view.
                Error error = new Error(8001, errorMsg);
                view.showError(error);
            }
        });
        PayApi.getInstance().pay(channel, data);
    }
}
