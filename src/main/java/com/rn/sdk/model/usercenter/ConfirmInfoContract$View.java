package com.rn.sdk.model.usercenter;

import com.rn.sdk.BaseView;

/**
 * View callbacks for submitting identity info, with loading view hooks.
 */
public interface ConfirmInfoContract$View extends BaseView {

    void showLoadingView();
    void dismissLoadingView();
    void onSetInfoSuccess();
}
