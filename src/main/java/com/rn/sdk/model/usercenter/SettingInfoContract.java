/*
 * Declares a setting-info screen: BaseView's calls plus one more callback, onSendMsgSuccess.
 */
package com.rn.sdk.model.usercenter;

import com.rn.sdk.BaseView;

public interface SettingInfoContract {

    interface View extends BaseView {

        void onSendMsgSuccess();

        void showLoadingView();

        void dismissLoadingView();

    }
}
