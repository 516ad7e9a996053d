/*
 * Declares what a token-login screen offers: BaseView's calls plus the LoginResponseData of a
 * successful login.
 */
package com.rn.sdk.model.tokenlogin;

import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.LoginResponseData;

public interface TokenLoginContract {

    interface View extends BaseView {

        void showLoadingView();
        void dismissLoadingView();
        void onLoginSuccess(LoginResponseData data);
    }
}
