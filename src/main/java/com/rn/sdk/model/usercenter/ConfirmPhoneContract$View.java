package com.rn.sdk.model.usercenter;

import com.rn.sdk.BaseView;

/**
 * View callbacks for changing the phone: the code-sent callback comes before the change succeeds.
 */
public interface ConfirmPhoneContract$View extends BaseView {

    void showLoadingView();
    void dismissLoadingView();
    void onSendMsgSuccess();
    void onChangePhoneSuccess();
}
