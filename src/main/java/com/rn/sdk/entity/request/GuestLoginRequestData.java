/*
 * Guest login: an open login whose openid is the locally kept guest id and whose opentype is "1".
 */
package com.rn.sdk.entity.request;

import app.sdk.util.GuestIdUtil;

import android.content.Context;

public class GuestLoginRequestData extends OpenLoginRequestData{



    public GuestLoginRequestData(Context ctx) {
        //opentype为1代表游客登录
        super(ctx, GuestIdUtil.getGuestId(ctx),"1");
    }
}
