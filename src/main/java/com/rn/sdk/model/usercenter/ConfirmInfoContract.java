/*
 * Declares a confirm-info screen: BaseView's calls plus a no-argument onSetInfoSuccess.
 */
package com.rn.sdk.model.usercenter;

import com.rn.sdk.BaseView;

public interface ConfirmInfoContract {

    interface View extends BaseView {

        void showLoadingView();
        void dismissLoadingView();
        void onSetInfoSuccess();
    }
}
