/*
 * Activation response whose parseData reads nothing, so only the base code, message and sign
 * checks apply.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class ActivateResponseData extends ResponseData {

    public ActivateResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {

    }
}
