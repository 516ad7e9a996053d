/*
 * Asks the send endpoint for a verification message to a phone number. A type code names the flow
 * the message is for.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

public class SendMsgRequestData extends RequestData {

    private String phone;
    private String type;

    private String token;

    /**
     * These type codes are sent under "type". A caller passes one to the three-argument
     * constructor, so TYPE_PHONE_LOGIN sends "4".
     */
    public static final String TYPE_PHONE_REG = "1";
    public static final String TYPE_PHONE_BOUND = "2";
    public static final String TYPE_CHANGE_PWD = "3";
    public static final String TYPE_PHONE_LOGIN = "4";
    public static final String TYPE_SETTING_PWD = "5";
    public static final String TYPE_CHANGE_OLD_PHONE = "6";
    public static final String TYPE_CHANGE_NEW_PHONE = "7";
    public static final String TYPE_SETTING_INFO = "8";

    /**
     * Registration variant: the type is fixed to "1" and no user lookup happens, so token stays
     * null.
     */
    public SendMsgRequestData(Context ctx, String phone) {
        super(ctx);
        this.phone = phone;
        // 此接口默认为注册
        this.type = TYPE_PHONE_REG;
    }

    public SendMsgRequestData(Context ctx, String phone, String type) {
        super(ctx);
        this.phone = phone;
        this.type = type;

        // Only this constructor reads the current user's token, and it does so whatever type value
        // is passed.
        this.token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("phone",phone);
        map.put("type",type);
        map.put("token",token);
        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getSendUrl(mCtx);
    }
}
