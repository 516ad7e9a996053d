/*
 * Declares what a phone-login screen offers: onSendMsgSuccess, then the LoginResponseData of the
 * login, beside BaseView's calls.
 */
package com.rn.sdk.model.phonelogin;

import app.phone.login.PhoneLoginPresenter;

import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.LoginResponseData;

public interface PhoneLoginContract {

    interface View extends BaseView<PhoneLoginPresenter> {

        void showLoadingView();
        void dismissLoadingView();
        void onSendMsgSuccess();
        void onLoginSuccess(LoginResponseData data);
    }
}
