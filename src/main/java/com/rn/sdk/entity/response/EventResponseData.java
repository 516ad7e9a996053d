/*
 * Event-report response with no payload; callers rely only on the base code and sign checks.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class EventResponseData extends ResponseData {

    public EventResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
    }
}
