/*
 * Sets a password for a phone account by sending the phone, a verification code, the new password
 * and the current user's token to the set-password endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class PhonePwdSettingRequestData extends RequestData {

    public String phone;
    public String code;
    public String pwd;
    public String token;

    public PhonePwdSettingRequestData(Context ctx, String phone, String code, String password) {
        super(ctx);
        this.phone = phone;
        this.code = code;
        this.pwd = password;
        this.token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("phone",phone);
        // Because the key is exactly "password", RequestData encrypts this value before it enters
        // the signature and the payload. Under any other key it would be sent as given.
        map.put("password",pwd);
        map.put("verify",code);
        map.put("token",token);
        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getSetPswUrl(mCtx);
    }
}
