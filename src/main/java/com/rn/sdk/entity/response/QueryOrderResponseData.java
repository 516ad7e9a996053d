/*
 * Holds the order status string read from an order-query JSON response and exposes it through a
 * getter.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class QueryOrderResponseData extends ResponseData {

    private String status;

    public QueryOrderResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        // A missing status key yields "1".
        status = json.optString("status", "1");
    }

    public String getStatus() {
        return status;
    }
}
