/*
 * Declares what a switch-login screen offers, typed by SwitchLoginPresenter: BaseView's calls plus
 * the LoginResponseData of a login.
 */
package com.rn.sdk.model.switchlogin;

import app.ui.switchlogin.SwitchLoginPresenter;

import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.LoginResponseData;

public interface SwitchLoginContract {

    interface View extends BaseView<SwitchLoginPresenter> {

        void showLoadingView();
        void dismissLoadingView();
        void onLoginSuccess(LoginResponseData data);
    }
}
