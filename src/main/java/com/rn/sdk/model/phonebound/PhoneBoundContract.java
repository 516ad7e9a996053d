/*
 * Declares what a phone-binding screen offers: onSendMsgSuccess and the BoundResponseData of a
 * bind, beside BaseView's calls.
 */
package com.rn.sdk.model.phonebound;

import app.phone.bound.PhoneBoundPresenter;

import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.BoundResponseData;

public interface PhoneBoundContract {

    interface View extends BaseView<PhoneBoundPresenter> {

        void showLoadingView();
        void dismissLoadingView();
        void onSendMsgSuccess();
        void onBindSuccess(BoundResponseData data);
    }
}
