/*
 * Builds a login request that authenticates with an existing token. It adds the token and type
 * "token" to the base request parameters and sends them to the login URL.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class TokenLoginRequestData extends RequestData {

    private String token;

    public TokenLoginRequestData(Context ctx, String token) {
        super(ctx);
        this.token = token;
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap paramsMap = super.buildRequestParams();
        paramsMap.put("token", token);
        paramsMap.put("type", "token");
        return paramsMap;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getLoginUrl(mCtx);
    }
}
