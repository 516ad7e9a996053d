/*
 * Declares a setting-password screen: BaseView's calls plus one more callback, onSendMsgSuccess.
 */
package com.rn.sdk.model.usercenter;

import com.rn.sdk.BaseView;

public interface SettingPwdContract {

    interface View extends BaseView {

        void onSendMsgSuccess();

        void showLoadingView();

        void dismissLoadingView();

    }
}
