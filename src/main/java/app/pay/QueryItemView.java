/*
 * Fetches the product details for one pay request and hands the outcome to the enclosing pay
 * dialog. The constructor captures the product id from the pay data. initView installs an empty
 * transparent content view and starts the query at once through a new presenter. The presenter
 * drives the loading dialog and reports back through onQueryItemSuccess or showError. A result
 * with at least one product opens the pay item view on the first product; an empty result, a
 * reported error or a cancelled loading dialog ends in the dialog's error or cancel callback.
 */
package app.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.FrameLayout;

import app.sdk.core.stats.event.EventTracker;
import app.sdk.core.widget.LoadingDialog;

import com.rn.sdk.dialog.PayDialog;
import com.rn.sdk.entity.Product;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.response.QueryItemResponseData;
import com.rn.sdk.model.pay.QueryItemContract;
import com.rn.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询支付商品信息界面
 */
public class QueryItemView implements QueryItemContract.View, DialogInterface.OnCancelListener {

    public QueryItemPresenter presenter;
    public PayDialog payDialog;
    public Context context;
    public Activity activity;
    public LoadingDialog loadingDialog;
    /**
     * Set once in the constructor and used both as the single id queried and as the id in tracking
     * events.
     */
    public volatile String productId;

    public QueryItemView(Activity activity, PayDialog payDialog, RNPayData payData) {
        this.activity = activity;
        // The application context serves the presenter and tracking, while the loading dialog is
        // built on the activity, because a dialog needs a window-bearing context.
        this.context = activity.getApplicationContext();
        this.payDialog = payDialog;
        this.productId = payData.getProductid();
    }

    @Override
    public void showLoadingView() {
        // A new loading dialog is made on each call, with this view as its cancel listener, so
        // backing out of the spinner aborts the query.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initView() {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.TRANSPARENT);
        payDialog.setContentView(view);
        // The query starts right after the content view is set, so showing this view is what
        // triggers the request.
        queryItem();
    }

    public final void queryItem() {
        // Each call builds a fresh presenter, so onCancel cancels the one from the latest call.
        presenter = new QueryItemPresenter(context, this);
        List<String> itemIds = new ArrayList<>();
        itemIds.add(productId);
        presenter.query(itemIds);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.e("QueryItemView onCancel() called");
        // presenter is still null if the loading dialog is cancelled before queryItem ran; the pay
        // dialog is told of the cancel either way.
        if (presenter != null) {
            presenter.cancel();
        }
        payDialog.callbackCancel();
    }

    @Override
    public void onQueryItemSuccess(QueryItemResponseData responseData) {
        Logger.i("QueryItemView onQueryItemSuccess() called");
        List<Product> products = responseData.getProductList();
        // Success is tracked before the list is inspected, so an empty or null product list still
        // counts as a success event.
        EventTracker.getInstance().trackQueryItem(context, productId, "success");
        if (products != null && products.size() > 0) {
            // Only the first product is shown; any further products in the response are ignored.
            payDialog.displayPayItemView(products.get(0));

        } else {
            // A null or empty product list is turned into an error with code -505 and handed to
            // the dialog's error callback.
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-505, "未找到支付产品");
            payDialog.callbackError(error);
        }
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        Logger.e("QueryItemView showError() called, error : " + error);
        payDialog.callbackError(error);
        //记数
        EventTracker.getInstance().trackQueryItem(context, productId, error.getMsg());
    }


}
