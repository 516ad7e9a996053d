/*
 * Update result exposing "url" from the data object. It is empty if that key is absent and null if
 * parsing never ran.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class UpdateResponseData extends ResponseData {

    private String url;

    public UpdateResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        url = json.optString("url", "");
    }

    public String getUrl() {
        return url;
    }
}
