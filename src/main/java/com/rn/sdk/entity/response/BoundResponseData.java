/*
 * Bind response that exposes "phone" from the data object. It is empty if that key is absent and
 * null if parsing never ran.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class BoundResponseData extends ResponseData {

    private String phone;

    public BoundResponseData(String rawResponse) {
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
