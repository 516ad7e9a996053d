/*
 * Logs in with phone and password by sending "type" set to "r2" to the same login endpoint used by
 * the code and open logins, together with the current token.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class PhonePwdLoginRequestData extends RequestData {

    private String phone;
    private String pwd;
    private String token;

    public PhonePwdLoginRequestData(Context ctx, String phone, String pwd) {
        super(ctx);
        this.phone = phone;
        this.pwd = pwd;
        token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        // The phone is sent as "username". The "password" key matters because RequestData replaces
        // that value with its AES Base64 form before signing and sending.
        map.put("username",phone);
        map.put("password",pwd);
        map.put("type","r2");
        map.put("token",token);

        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getLoginUrl(mCtx);
    }
}
