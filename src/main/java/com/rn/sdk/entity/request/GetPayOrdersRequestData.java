/*
 * Requests the order list for one role on one server by adding the user id and the role and server
 * ids to the base parameters.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class GetPayOrdersRequestData extends RequestData {

    private String uid;
    private String roleid;
    private String serverid;

    public GetPayOrdersRequestData(Context ctx, String uid, String roleid, String serverid) {
        super(ctx);
        this.uid = uid;
        this.roleid = roleid;
        this.serverid = serverid;
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        // The uid field is sent under the key "rid", not "uid", while the role and server ids keep
        // the key names "roleid" and "serverid".
        map.put("rid",uid);
        map.put("roleid",roleid);
        map.put("serverid",serverid);

        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getOrderUrl(mCtx);
    }
}
