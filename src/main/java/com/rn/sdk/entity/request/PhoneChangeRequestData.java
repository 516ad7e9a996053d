/*
 * Changes the account's phone number by sending the phone, its verification code under "verify"
 * and the current token to the change-phone endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class PhoneChangeRequestData extends RequestData {

    private String phone;
    private String code;
    private String token;

    public PhoneChangeRequestData(Context ctx,String phone,String code) {
        super(ctx);
        this.phone = phone;
        this.code = code;
        // The token is captured at construction, so the request carries the session that existed
        // when it was created, even if the login changes before sending.
        token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap pairs = super.buildRequestParams();
        pairs.put("phone",phone);
        pairs.put("verify",code);
        pairs.put("token",token);
        return pairs;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getChangePhoneUrl(mCtx);
    }
}
