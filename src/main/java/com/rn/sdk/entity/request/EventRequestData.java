/*
 * Event tracking request that copies the key and value of an RNEventData at construction and sends
 * them, with the current user's token, to the track endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.entity.RNEventData;
import com.rn.sdk.util.RequestParamsMap;

public class EventRequestData extends RequestData {

    private String key;
    private String value;
    private String token;

    public EventRequestData(Context ctx, RNEventData eventData){
        super(ctx);
        key = eventData.getKey();
        value = eventData.getValue();
        // The token is read once here, so the request keeps the token of whoever was logged in
        // when it was built, even if the user changes before it is sent.
        token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }


    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        // The event key goes out under "point_key", not "key".
        map.put("point_key",key);
        map.put("value",value);
        map.put("token",token);
        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getTrackUrl(mCtx);
    }
}
