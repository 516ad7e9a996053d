/*
 * Holds the result of placing an order as five strings read from the data object: cno, channel,
 * paycode, paydata and url.
 */
package com.rn.sdk.entity.response;

import com.rn.sdk.util.Logger;

import org.json.JSONObject;

public class PlaceOrderResponseData extends ResponseData {

    private String cno;
    private String channel;
    private String paycode;
    private String paydata;
    private String url;

    public PlaceOrderResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        // A key missing from the data becomes an empty string. All five fields stay null when the
        // response failed, because parseData then never ran.
        if (json != null) {
            cno = json.optString("cno", "");
            channel = json.optString("channel", "");
            paycode = json.optString("paycode", "");
            paydata = json.optString("paydata", "");
            Logger.d("paydata => " + paydata);
            url = json.optString("url", "");
        }
    }

    public String getCno() {
        return cno;
    }

    public String getChannel() {
        return channel;
    }

    public String getPaycode() {
        return paycode;
    }

    public String getPaydata() {
        return paydata;
    }

    public String getUrl() {
        return url;
    }
}
