/*
 * Order-notification response with no parsed fields, so only the base checks matter.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class NotifyOrderResponseData extends ResponseData {

    public NotifyOrderResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
    }
}
