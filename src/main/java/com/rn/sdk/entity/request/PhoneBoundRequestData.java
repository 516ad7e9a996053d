/*
 * Binds a phone number to the logged-in account by sending the phone, its verification code and
 * the user's token to the bind endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class PhoneBoundRequestData extends RequestData {

    private String phone;
    private String code;
    private String token;

    public PhoneBoundRequestData(Context ctx, String phone, String code) {
        super(ctx);
        this.phone = phone;
        this.code = code;
        // The token is captured at construction, not at send time.
        this.token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("phone",phone);
        map.put("verify",code);
        map.put("token",token);
        // The type is fixed to "1" for every request this class builds.
        map.put("type","1");

        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getBindUrl(mCtx);
    }
}
