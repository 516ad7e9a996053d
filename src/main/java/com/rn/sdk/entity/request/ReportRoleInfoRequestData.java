/*
 * Reports a game role's id, name, level, creation time, last-login time, server and extra data,
 * together with the current user's token, to the role-report endpoint.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;
import app.sdk.util.CurrentLoginUserUtil;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

/**
 * 角色信息上报
 */
public class ReportRoleInfoRequestData extends RequestData {


    /**
     * All values are kept exactly as the caller passed them, with no format check on the times or
     * the level.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleCreateTime;
    private String lastLoginTime;
    private String serverId;
    private String mExt;
    private String token;

    public ReportRoleInfoRequestData(Context ctx, String roleId, String roleName, String roleLevel, String roleCreateTime, String lastLoginTime, String serverId, String ext) {
        super(ctx);
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleCreateTime = roleCreateTime;
        this.lastLoginTime = lastLoginTime;
        this.serverId = serverId;
        this.mExt = ext;

        this.token = CurrentLoginUserUtil.getCurrentUser(ctx).getToken();
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("roleId",roleId);
        map.put("roleName",roleName);
        map.put("roleLevel",roleLevel);
        map.put("roleCreateTime",roleCreateTime);
        map.put("lastLoginTime",lastLoginTime);
        map.put("serverId",serverId);
        map.put("token",token);
        // The value stored as mExt is sent under "ext". The keys of this request are camelCase,
        // unlike the lowercase keys of the base map.
        map.put("ext",mExt);
        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getRoleReportUrl(mCtx);
    }
}
