/*
 * Phone change result exposing "phone" from the data object. It is empty if that key is absent and
 * null if parsing never ran.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class PhoneChangeResponseData extends ResponseData {

    private String phone;

    public PhoneChangeResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        phone = json.optString("phone", "");
    }

    public String getPhone() {
        return phone;
    }
}
