/*
 * Shows the payment dialog for one product and runs the payment flow through PayItemPresenter.
 * initView fills in the price, app icon and name, product and account, and wires the WeChat,
 * Alipay and back buttons. A payment button sets channel and asks the presenter to place an order;
 * its success returns to doPay, which extracts the order number and prepay id and starts the
 * channel payment. The SDK outcome arrives in onPaySuccess, onPayCancel or showError, each of
 * which sends a payment-status event, and success also reports a purchase and calls back the
 * dialog. The game-in-battle flag is set when the view is built and cleared on success or back.
 */
package app.pay;

import app.sdk.core.stats.event.EventTracker;
import app.sdk.core.widget.LoadingDialog;
import app.sdk.util.AppInfoUtil;
import app.sdk.util.ClickThrottle;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.MetaDataUtil;
import app.sdk.util.NumberUtil;
import app.sdk.util.ResourceIds;
import app.sdk.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rn.sdk.RNSDK;
import com.rn.sdk.ad.AdAPI;
import com.rn.sdk.dialog.PayDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.PayResponseData;
import com.rn.sdk.entity.Product;
import com.rn.sdk.entity.QueryOrder;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.PlaceOrderResponseData;
import com.rn.sdk.model.pay.PayItemContract;
import com.rn.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付按钮显示及行为实现类
 */
public class PayItemView implements PayItemContract.View, DialogInterface.OnCancelListener,
        View.OnClickListener {

    public Activity activity;
    public Context context;
    public PayDialog dialog;
    public PayItemPresenter presenter;
    /**
     * payData, product and channel are volatile because trackPurchase reads product and channel on
     * a background thread.
     */
    public volatile RNPayData payData;
    public volatile Product product;
    public volatile String channel;
    /**
     * Both start empty and are filled by doPay, so status events sent before an order exists carry
     * empty values.
     */
    public String prepayId = "";
    public String orderNo = "";

    public int layoutId;
    public int backButtonId;
    public int priceTvId;
    public int iconIvId;
    public int appNameTvId;
    public int productTvId;
    public int accountTvId;
    public int wechatButtonId;
    public int aliButtonId;

    public View backView;
    public TextView priceTv;
    public ImageView iconIv;
    public TextView appNameTv;
    public TextView productTv;
    public TextView accountTv;
    public View wechatView;
    public View aliView;
    public LoadingDialog loadingDialog;

    public PayItemView(Activity activity, PayDialog dialog, Product product, RNPayData data) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dialog = dialog;
        this.product = product;
        this.payData = data;
        // The presenter exists from construction, so the payment buttons call it without checking
        // for null.
        presenter = new PayItemPresenter(this.activity, this);
    }

    /**
     * 微信支付
     */
    public final void doWeChatPay() {
        Logger.d("doWeChatPayPlaceOrder() called");
        // The field channel only records the user's choice; doPay follows the channel given in the
        // order response.
        channel = "wechat";
        EventTracker.getInstance().trackPlaceOrder(context, payData.productid);
        presenter.placeOrder(payData, channel);
    }

    /**
     * 刷新账号信息
     */
    public final void refreshAccount() {
        // Builds the account label, where guests get the rn_pay_guest_type prefix before their
        // name.
        User user = CurrentLoginUserUtil.getCurrentUser(context);
        String type = user.getType();
        String prefix = "";
        if ("guest".equals(type)) {
            prefix = context.getString(ResourceIds.getStringId(context, "rn_pay_guest_type"));
        }
        String account = prefix + user.getName();
        // String concatenation turns a null name into "null". For a non-guest with no name,
        // account is therefore "null" and falls back to the role name from payData; an empty
        // result falls back the same way.
        if (TextUtils.isEmpty(account)
                || "null".equalsIgnoreCase(account)) {
            account = payData.rolename;
        }
        accountTv.setText(account);
    }

    @Override
    public void dismissLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void initView() {
        Logger.d("PayItemView init() called");
        // Sets the game-in-battle flag; doBack and onPaySuccess set it back to false.
        RNSDK.getInstance().setGameInBattle(activity, true);
        // Ids left at 0 are looked up by resource name, and ids set beforehand are kept.
        if (layoutId == 0) {
            layoutId = ResourceIds.getLayoutId(context, "rn_pay");
        }
        dialog.setContentView(layoutId);
        if (backButtonId == 0) {
            backButtonId = ResourceIds.getViewId(context, "rn_pay_back_iv");
        }
        if (priceTvId == 0) {
            priceTvId = ResourceIds.getViewId(context, "rn_pay_price_tv");
        }
        if (iconIvId == 0) {
            iconIvId = ResourceIds.getViewId(context, "rn_pay_icon_iv");
        }
        if (appNameTvId == 0) {
            appNameTvId = ResourceIds.getViewId(context, "rn_pay_app_name_tv");
        }
        if (productTvId == 0) {
            productTvId = ResourceIds.getViewId(context, "rn_pay_product_tv");
        }
        if (accountTvId == 0) {
            accountTvId = ResourceIds.getViewId(context, "rn_pay_account_tv");
        }
        if (wechatButtonId == 0) {
            wechatButtonId = ResourceIds.getViewId(context, "rn_pay_wechat");
        }
        if (aliButtonId == 0) {
            aliButtonId = ResourceIds.getViewId(context, "rn_pay_ali");
        }
        backView = dialog.findViewById(backButtonId);
        backView.setOnClickListener(this);
        priceTv = (TextView) dialog.findViewById(priceTvId);
        // The price text is the currency-code string followed by the product charge as given.
        priceTv.setText(context.getString(ResourceIds.getStringId(context, "rn_pay_currency_code"))
                + product.getCharge());
        iconIv = (ImageView) dialog.findViewById(iconIvId);
        iconIv.setImageDrawable(AppInfoUtil.getAppIcon(context));
        appNameTv = (TextView) dialog.findViewById(appNameTvId);
        appNameTv.setText(AppInfoUtil.getAppName(context));
        productTv = (TextView) dialog.findViewById(productTvId);
        productTv.setText(product.getName());
        accountTv = (TextView) dialog.findViewById(accountTvId);
        wechatView = dialog.findViewById(wechatButtonId);
        wechatView.setOnClickListener(this);
        aliView = dialog.findViewById(aliButtonId);
        aliView.setOnClickListener(this);
        // refreshAccount needs accountTv, so it runs after the views are bound.
        refreshAccount();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog, which has this view as its cancel listener, cancels the
        // pending order request.
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (wechatView == v) {
            doWeChatPay();
        } else if (aliView == v) {
            doAliPay();
        } else if (backView == v) {
            doBack();
        }
    }

    @Override
    public void onPayCancel() {
        Logger.e("PayItemView.onPayCancel() called");
        // Cancel is tracked with the order number and prepay id from doPay; the dialog stays open
        // and is not called back.
        EventTracker.getInstance().trackPaymentStatus(context, product.getId(), orderNo, prepayId, "cancel");
    }

    @Override
    public void onPaySuccess(String orderId) {
        Logger.d("PayItemView onPaySuccess() called");
        String containsLog = MetaDataUtil.getContainsLog(context);
        // The purchase report is skipped only when the meta-data value is exactly "0"; a null
        // value still sends it.
        if (!"0".equals(containsLog)) {
            trackPurchase(context, orderId);
        }
        EventTracker.getInstance().trackPaymentStatus(context, product.getId(), orderId, prepayId, "success");
        // Reports the order id from the SDK callback, the channel last chosen by the user and the
        // product.
        dialog.callbackSuccess(new PayResponseData(orderId, channel, product));
        RNSDK.getInstance().setGameInBattle(activity, false);
    }

    @Override
    public void onPlaceOrderSuccess(PlaceOrderResponseData data) {
        doPay(data);
    }

    @Override
    public void showError(Error error) {
        Logger.e("PayItemView.showError(...) called");
        // A null error is ignored, so no toast or status event is sent.
        if (error == null) {
            return;
        }
        ToastUtil.showErrorMessage(context, error);
        EventTracker.getInstance().trackPaymentStatus(context, product.getId(), orderNo, prepayId, error.getMsg());
    }

    @Override
    public void showLoadingView() {
        dismissLoadingView();
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    /**
     * 支付宝支付
     */
    public final void doAliPay() {
        Logger.d("doAliPayPlaceOrder() called");
        channel = "alipay";
        EventTracker.getInstance().trackPlaceOrder(context, payData.productid);
        presenter.placeOrder(payData, channel);
    }

    /**
     * 取消支付
     */
    public final void doBack() {
        Logger.d("doBack() called");
        dialog.callbackCancel();
        RNSDK.getInstance().setGameInBattle(activity, false);
    }

    /**
     * 调用平台接口进行支付
     */
    public final void doPay(PlaceOrderResponseData data) {
        Logger.d("PayItemView.doPay(...) called");
        // orderNo and prepayId are stored for later payment-status events.
        orderNo = data.getCno();
        String channel = data.getChannel();
        // 订单已下单,并且未支付前,统计成功
        EventTracker.getInstance().trackPayResult(context, payData.productid, orderNo, "success");
        String paydata = data.getPaydata();

        // 获取统计微信预下单所需要的数据
        try {
            // Parse failures are only printed; prepayId keeps its earlier value and the channel
            // dispatch still runs.
            JSONObject json = new JSONObject(paydata);
            if (json.has("prepayid")) {
                prepayId = json.getString("prepayid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dispatch uses the channel from the response. Empty pay data, or any channel other than
        // alipay or wechat, ends the flow here with the loading view already dismissed.
        if ("alipay".equals(channel)) {
            if (TextUtils.isEmpty(paydata)) {
                return;
            }
            presenter.pay(paydata, orderNo, channel);
        } else if ("wechat".equals(channel)) {
            Logger.d("start to do the offical wechat payment");
            if (TextUtils.isEmpty(paydata)) {
                return;
            }
            presenter.pay(paydata, orderNo, channel);
        }
    }

    /**
     * 发送订单信息
     */
    public final void trackPurchase(final Context context, final String orderId) {
        Logger.d("PayItemView.trackPurchase(...) called");
        // Runs on a new thread so the purchase report does not block the caller, and the charge is
        // parsed to an int price with NumberUtil.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String productName = product.getName();
                String productId = product.getId();
                int price = NumberUtil.parseInt(product.getCharge());
                QueryOrder order = new QueryOrder(orderId, channel, "inapp", productName, productId, price);
                AdAPI.trackPurchase(context, order);
            }
        }).start();
    }
}
