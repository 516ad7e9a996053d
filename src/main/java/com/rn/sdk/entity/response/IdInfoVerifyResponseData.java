/*
 * Result of an identity verification, holding the age and the status string from the data object.
 */
package com.rn.sdk.entity.response;

import com.rn.sdk.util.Logger;

import org.json.JSONObject;

public class IdInfoVerifyResponseData extends ResponseData {

    private int age;
    private String status;

    public IdInfoVerifyResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }

        // A missing "age" yields 0 and a missing "status" yields an empty string, through optInt
        // and optString.
        age = json.optInt("age");
        status = json.optString("status");

        Logger.d("IdInfoVerifyResponseData, age = " + age);
        Logger.d("IdInfoVerifyResponseData, verify = " + status);
    }

    public int getAge() {
        return age;
    }

    public String getStatus() {
        return status;
    }
}
