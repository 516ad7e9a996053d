/*
 * A QQ open-login request: passes the openid and the fixed value "13" to OpenLoginRequestData.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

public class QqLoginRequestData extends OpenLoginRequestData {

    public QqLoginRequestData(Context ctx, String openid) {
        super(ctx, openid, "13");
    }
}
