package com.rn.sdk.model.usercenter;

import com.rn.sdk.BaseView;

public interface ConfirmPwdContract {

    /**
     * View contract for setting the new password once the SMS code is known.
     */
    interface View extends BaseView {

        void showLoadingView();
        void dismissLoadingView();
        void onSetPwdSuccess();
    }
}
