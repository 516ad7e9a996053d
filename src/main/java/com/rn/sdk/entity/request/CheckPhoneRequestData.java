/*
 * Sends a phone number, under the key "phone", along with the base device parameters to the
 * endpoint that checks whether the phone exists.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class CheckPhoneRequestData extends RequestData{

    public String phone;


    public CheckPhoneRequestData(Context ctx, String phone) {
        super(ctx);
        this.phone = phone;
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        // Starts from the full base map, device identifiers included, so the signature that
        // RequestData adds later also covers the phone value.
        RequestParamsMap map = super.buildRequestParams();
        map.put("phone",phone);

        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getCheckPhoneExistsUrl(mCtx);
    }
}
