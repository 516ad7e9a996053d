/*
 * Activation request that sends only the shared device and app parameters from RequestData to the
 * activate endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

public class ActivateRequestData extends RequestData{

    public ActivateRequestData(Context ctx) {
        super(ctx);
    }


    @Override
    public String getRequestUrl() {
        return ApiUrls.getActivateUrl(mCtx);
    }

}
