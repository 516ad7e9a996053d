/*
 * Fetches the logged-in user's role list by sending the token, captured at construction, with the
 * base parameters to the role-list endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class RoleListRequestData extends RequestData {


    private String token;

    public RoleListRequestData(Context ctx) {
        super(ctx);
        // Reading the token here fixes it for the life of this request object.
        this.token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("token",token);
        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getRoleListUrl(mCtx);
    }
}
