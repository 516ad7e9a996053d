package com.rn.sdk;

import com.rn.sdk.entity.Error;

/**
 * What every screen of a contract offers its presenter.
 */
public interface BaseView<T> {

    void initView();

    void showError(Error error);

    void showLoadingView();

    void dismissLoadingView();
}
