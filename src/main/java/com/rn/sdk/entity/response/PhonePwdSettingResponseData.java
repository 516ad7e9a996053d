/*
 * Response to setting a phone password; parseData reads nothing beyond the base fields.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class PhonePwdSettingResponseData extends ResponseData {

    public PhonePwdSettingResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
    }
}
