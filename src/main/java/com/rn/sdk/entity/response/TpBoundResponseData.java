/*
 * Third-party bind result exposing "openid" from the data object. It is empty if that key is
 * absent and null if parsing never ran.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class TpBoundResponseData extends ResponseData {

    private String openId;

    public TpBoundResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        openId = json.optString("openid", "");
    }

    public String getOpenId() {
        return openId;
    }
}
