package com.rn.sdk.model.phoneinput;

import com.rn.sdk.BaseView;

/**
 * Adds nothing beyond BaseView and declares no callbacks of its own.
 */
public interface PhoneInputContract$View extends BaseView {
}
