/*
 * Open login that sends an openid and an opentype, with "type" set to "open", to the shared login
 * endpoint. GuestLoginRequestData builds on it.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class OpenLoginRequestData extends RequestData {
    public String openid;
    public String opentype;

    /**
     * Leaves openid and opentype null. The public fields can be set afterwards because
     * buildRequestParams reads them only when the body is built.
     */
    public OpenLoginRequestData(Context ctx) {
        super(ctx);
    }

    public OpenLoginRequestData(Context ctx, String openid, String opentype) {
        super(ctx);
        this.openid = openid;
        this.opentype = opentype;
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("openid",openid);
        map.put("opentype",opentype);
        map.put("type","open");
        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getLoginUrl(mCtx);
    }
}
