/*
 * Creates a payment order. At construction it copies the product, user, role, server, extra data
 * and the game's own order number from an RNPayData, and keeps the channel passed in. The request
 * then sends all of these to the SDK order endpoint, and the channel is also added outside the
 * encoded body.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.MetaDataUtil;

import android.content.Context;

import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.util.RequestParamsMap;

public class PlaceOrderRequestData extends RequestData {

    private String productid;
    private String uid;
    private String roleid;
    private String rolename;
    private String rolelevel;
    private String serverid;
    private String extradata;
    private String gamecno;

    private String channel;

    public PlaceOrderRequestData(Context ctx,RNPayData data,String channel){
        super(ctx);
        this.productid = data.getProductid();
        this.uid = data.getUid();
        this.roleid = data.getRoleid();
        this.rolename = data.getRolename();
        this.rolelevel = data.getRolelevel();
        this.extradata = data.getExtradata();
        this.serverid = data.getServerid();
        this.gamecno = data.getGamecno();

        this.channel = channel;
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("productid",productid);
        map.put("uid",uid);
        // The base map already holds gameid from the same MetaDataUtil call, so this put replaces
        // that entry with the same value.
        map.put("gameid", MetaDataUtil.getGameId(mCtx));
        map.put("roleid",roleid);
        map.put("rolename",rolename);
        map.put("rolelevel",rolelevel);
        map.put("extradata",extradata);
        map.put("serverid",serverid);
        map.put("gamecno",gamecno);
        map.put("channel",channel);
        return map;
    }

    @Override
    public String getRequestParams() {
        // The channel appears both inside the encoded data and as an unencoded trailing form
        // field.
        return super.getRequestParams()+"&channel="+channel;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getSdkOrderUrl(mCtx);
    }
}
