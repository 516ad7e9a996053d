/*
 * Declares what a guest-login screen offers its GuestLoginPresenter, beside BaseView's calls.
 */
package com.rn.sdk.model.guestlogin;

import app.guestlogin.GuestLoginPresenter;

import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.LoginResponseData;

public interface GuestLoginContract {

    interface View extends BaseView<GuestLoginPresenter> {

        /**
         * Redeclares BaseView's loading pair, so one method body serves both.
         */
        void showLoadingView();
        void dismissLoadingView();
        /**
         * Receives the LoginResponseData of a successful guest login.
         */
        void onLoginSuccess(LoginResponseData data);
    }
}
