/*
 * Builds the request that submits a verification code for a phone change. It sends the code under
 * "verify" together with the current user's token.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class VerifyPhoneChangeRequestData extends RequestData {

    private String code, token;

    public VerifyPhoneChangeRequestData(Context ctx, String code) {
        super(ctx);
        this.code = code;
        // The token is captured at construction, and every later build of the parameters reuses
        // it.
        this.token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap paramsMap = super.buildRequestParams();
        paramsMap.put("verify", code);
        paramsMap.put("token", token);

        return paramsMap;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getChangePhoneVerifyUrl(mCtx);
    }
}
