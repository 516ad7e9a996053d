/*
 * Reports whether a phone is registered, judged solely by whether the data object carries a
 * non-empty "phone".
 */
package com.rn.sdk.entity.response;

import android.text.TextUtils;

import com.rn.sdk.util.Logger;

import org.json.JSONObject;

public class CheckPhoneResponseData extends ResponseData {

    public boolean isRegistered;

    public CheckPhoneResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        // isRegistered keeps its default false here. It also stays false when the response failed,
        // because parseData then never runs.
        if (json == null) {
            return;
        }

        String phone = json.optString("phone", "");
        Logger.d("CheckPhoneResponseData, phone = " + phone);
        if (!TextUtils.isEmpty(phone)) {
            isRegistered = true;
        } else {
            isRegistered = false;
        }

    }
}
