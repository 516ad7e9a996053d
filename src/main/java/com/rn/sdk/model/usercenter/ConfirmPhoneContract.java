/*
 * Declares a confirm-phone screen: BaseView's calls, onSendMsgSuccess and a phone-change success.
 */
package com.rn.sdk.model.usercenter;

import com.rn.sdk.BaseView;

public interface ConfirmPhoneContract {

    interface View extends BaseView {

        void showLoadingView();
        void dismissLoadingView();
        void onSendMsgSuccess();
        void onChangePhoneSuccess();
    }
}
