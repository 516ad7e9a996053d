/*
 * Fetches the privacy agreement version from its endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class GetPrivacyVersionRequestData extends RequestData {

    public GetPrivacyVersionRequestData(Context ctx) {
        super(ctx);
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        // Uses the reduced base map, so deviceid, imei, oaid and mac are left out, while signing
        // and encoding still happen in RequestData.getRequestParams.
        return super.buildRequestParamsWithoutDeviceIds();
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getPrivacyAgreementsVersionUrl(mCtx);
    }
}
