/*
 * Logs in with a phone number and a verification code, sending "type" set to "mobile" to the login
 * endpoint that the password and open logins also use.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class PhoneCodeLoginRequestData extends RequestData {

    private String phone;
    private String code;
    private String token;

    public PhoneCodeLoginRequestData(Context ctx, String phone, String code) {
        super(ctx);
        this.phone = phone;
        this.code = code;
        // The token of whoever is logged in at construction is sent alongside the phone and code.
        token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }


    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("phone",phone);
        map.put("verify",code);
        map.put("token",token);
        map.put("type","mobile");
        return map;
    }


    @Override
    public String getRequestUrl() {
        return ApiUrls.getLoginUrl(mCtx);
    }
}
