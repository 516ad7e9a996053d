/*
 * Order-list response that parses nothing up front. Its getters read the order array string and
 * the total sum straight from the stored data object.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class GetOrdersResponseData extends ResponseData {

    public GetOrdersResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        // DO NOTHING
    }

    /**
     * 获取所有订单的信息，是一个Json对象数组
     */
    public String getOrdersInJsonArrayString() {
        String ordersString = "";
        if (mDataJSON != null) {
            ordersString = mDataJSON.optString("order", "");
        }
        return ordersString;
    }

    /**
     * 获取所有订单的总和
     */
    public String getTotalAmount() {
        String totalAmount = "";
        if (mDataJSON != null) {
            // Yields "" when there is no data object, but "0" when the data object lacks "sum".
            totalAmount = mDataJSON.optString("sum", "0");
        }
        return totalAmount;
    }
}
