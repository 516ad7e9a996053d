/*
 * Declares a verify-change screen: BaseView's calls, onSendMsgSuccess and a phone-verified
 * success.
 */
package com.rn.sdk.model.usercenter;

import com.rn.sdk.BaseView;

public interface VerifyChangeContract {

    interface View extends BaseView {

        void showLoadingView();

        void dismissLoadingView();

        void onSendMsgSuccess();

        void onVerifyPhoneSuccess();
    }
}
