/*
 * Declares what a pay-item screen offers: the placed order's data, then a cancel or a success
 * carrying the order id.
 */
package com.rn.sdk.model.pay;

import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.PlaceOrderResponseData;

public interface PayItemContract {

    interface View extends BaseView {

        void showLoadingView();
        void dismissLoadingView();
        void onPlaceOrderSuccess(PlaceOrderResponseData data);
        void onPayCancel();
        void onPaySuccess(String orderId);
    }
}
