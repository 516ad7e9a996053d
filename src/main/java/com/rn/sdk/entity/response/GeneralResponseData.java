/*
 * Generic response that keeps the whole data object as a JSON string for the caller to parse.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class GeneralResponseData extends ResponseData {

    public volatile String dataJsonStr;

    /**
     * Builds the response from a code and message without parsing. dataJsonStr stays null, and
     * with code 0 getError reports a sign failure because no sign was read.
     */
    public GeneralResponseData(int code, String msg) {
        super(code, msg);
    }

    public GeneralResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        if (json == null) {
            dataJsonStr = "";
        } else {
            dataJsonStr = json.toString();
        }
    }

    public String getDataJsonStr() {
        return dataJsonStr;
    }
}
