/*
 * Builds the request for the latest update package. It adds a "channel" parameter to the base
 * parameters and targets the last-update-pack URL.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.MetaDataUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class UpdateRequestData extends RequestData {

    public UpdateRequestData(Context ctx) {
        super(ctx);
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap paramsMap = super.buildRequestParams();

        // The value is read each time the parameters are built, not at construction.
        String channel = MetaDataUtil.getAdId(mCtx);
        paramsMap.put("channel", channel);

        return paramsMap;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getLastUpdatePackUrl(mCtx);
    }
}
