/*
 * A WeChat open-login request: passes the openid and the fixed value "12" to OpenLoginRequestData.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

public class WxLoginRequestData extends OpenLoginRequestData {

    public WxLoginRequestData(Context ctx, String openid) {
        super(ctx, openid, "12");
    }
}
