/*
 * Registers an account by phone number, password and verification code. It reads no token and adds
 * only these three keys to the base map.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class PhoneRegisterRequestData  extends RequestData {
    public String phone;
    public String password;
    public String code;

    public PhoneRegisterRequestData(Context ctx, String phone, String password, String code) {
        super(ctx);
        this.phone = phone;
        this.password = password;
        this.code = code;
    }


    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("phone",phone);
        // The "password" key makes RequestData encrypt this value before signing.
        map.put("password",password);
        map.put("verify",code);
        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getMobileRegisterUrl(mCtx);
    }
}
