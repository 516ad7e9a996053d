/*
 * Holds the outcome of a network call: a response string on success, or an Error with a numeric
 * code and message, built only through the static factories.
 */
package com.rn.sdk.entity;

import android.text.TextUtils;

public class NetworkResponse {

    public volatile String response = null;

    public volatile Error error = null;

    private NetworkResponse(String response) {
        this.response = response;
    }

    private NetworkResponse(Error e) {
        this.error = e;
    }

    public static NetworkResponse initSuccessResponse(String response) {
        return new NetworkResponse(response);
    }

    /**
     * Whatever status code is passed in, the error carries code 7002.
     */
    public static NetworkResponse initHttpResponseCodeError(int statusCode) {
        return new NetworkResponse(new Error(7002, "网络异常,请重试"));
    }

    public static NetworkResponse initException(String errMsg) {
        return new NetworkResponse(new Error(7001, "网络请求异常"));
    }

    public static NetworkResponse initNullResponse() {
        return new NetworkResponse(new Error(7000, "网络异常,请重试"));
    }

    public Error getError() {
        return error;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Success means a non-empty response, so initSuccessResponse("") reports failure even though
     * its error is still null.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(response);
    }
}
