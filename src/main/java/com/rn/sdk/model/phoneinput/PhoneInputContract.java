/*
 * Declares a phone-input screen that offers its presenter only BaseView's calls.
 */
package com.rn.sdk.model.phoneinput;

import com.rn.sdk.BaseView;

public interface PhoneInputContract {

    interface View extends BaseView {
    }
}
