/*
 * Message-send response that parses no payload and relies on the base checks.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class SendMsgResponseData extends ResponseData {

    public SendMsgResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
    }
}
