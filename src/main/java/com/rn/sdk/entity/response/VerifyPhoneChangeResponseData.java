/*
 * Phone-change code check response; no payload is parsed, so only the base checks apply.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class VerifyPhoneChangeResponseData extends ResponseData {

    public VerifyPhoneChangeResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
    }
}
