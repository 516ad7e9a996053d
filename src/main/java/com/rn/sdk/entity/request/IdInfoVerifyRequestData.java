/*
 * Submits a real-name check that sends the name, the ID card number, an optional verification code
 * and the current user's token to the verify endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.util.RequestParamsMap;

public class IdInfoVerifyRequestData extends RequestData {

    private String cname;
    private String idcard;
    private String code;
    private String token;

    public IdInfoVerifyRequestData(Context ctx, String name, String idCard, String code) {
        super(ctx);
        cname = name;
        idcard = idCard;
        // A null or empty code leaves the field null instead of storing the empty string.
        if (!TextUtils.isEmpty(code))
            this.code = code;
        token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        // The field names differ from the keys: the name is sent as "cname", the card as "idcard"
        // and the code as "verify".
        map.put("cname",cname);
        map.put("idcard",idcard);
        map.put("verify",code);
        map.put("token",token);

        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getVerifyNewUrl(mCtx);
    }
}
