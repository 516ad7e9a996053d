/*
 * Builds a request that binds a third-party account, given by openId and openType, to the
 * currently logged-in user. It sends type "open" with that user's token to the open-bind URL.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class TpBoundRequestData extends RequestData {

    private String token, openType, openId;

    public TpBoundRequestData(Context ctx, String openId, String openType) {
        super(ctx);
        this.openId = openId;
        this.openType = openType;
        // The token is read once, here. The request therefore carries the token of whoever was
        // logged in when it was constructed, not when it is sent.
        this.token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap paramsMap = super.buildRequestParams();
        paramsMap.put("openid", openId);
        paramsMap.put("opentype", openType);
        paramsMap.put("token", token);
        paramsMap.put("type", "open");
        return paramsMap;
    }
    
    @Override
    public String getRequestUrl() {
        return ApiUrls.getOpenBindUrl(mCtx);
    }
}
