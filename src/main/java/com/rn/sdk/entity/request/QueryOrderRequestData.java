/*
 * Queries the state of one order by its number cno and payment channel at the SDK query endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class QueryOrderRequestData extends RequestData {
    private String cno;
    private String channel;

    public QueryOrderRequestData(Context ctx,String cno,String channel) {
        super(ctx);
        this.cno = cno;
        this.channel = channel;
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("cno",cno);
        map.put("channel",channel);
        return map;
    }

    @Override
    public String getRequestParams() {
        // The channel is sent inside the encoded data and again as an unencoded trailing field
        // after it.
        return super.getRequestParams()+"&channel="+channel;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getSdkQueryUrl(mCtx);
    }
}
