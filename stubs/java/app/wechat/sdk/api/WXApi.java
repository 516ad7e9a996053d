// Stand-in for the WeChat SDK's WXApi (result intents and pay): only the members this SDK calls.
// Pay never succeeds: every pay request is answered "user cancelled".
package app.wechat.sdk.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.wechat.sdk.auth.AuthResp;
import app.wechat.sdk.base.BaseResp;
import app.wechat.sdk.base.ResultExtras;
import app.wechat.sdk.pay.PayReq;

public class WXApi {

    private final Context context;
    private volatile String appId;

    WXApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String id) {
        if (id == null || id.length() == 0) {
            return false;
        }
        appId = id;
        return true;
    }

    /**
     * Reads an answer put in the intent by a request of these stand-ins and hands it to the
     * handler. Returns false when the intent carries no answer.
     */
    public boolean handleIntent(Intent intent, WXEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(ResultExtras.TYPE)) {
            return false;
        }
        int type = intent.getIntExtra(ResultExtras.TYPE, 0);
        BaseResp resp;
        if (type == ResultExtras.TYPE_AUTH) {
            AuthResp auth = new AuthResp();
            auth.code = intent.getStringExtra(ResultExtras.AUTH_CODE);
            resp = auth;
        } else {
            resp = new BaseResp(type);
        }
        resp.errCode = intent.getIntExtra(ResultExtras.ERR_CODE, -1);
        resp.errStr = intent.getStringExtra(ResultExtras.ERR_STR);
        handler.onResponse(resp);
        return true;
    }

    /** Answers at once, unpaid: opens the app's wxapi.WXPayEntryActivity with "user cancelled". */
    public boolean sendPayRequest(PayReq req) {
        if (req == null || context == null) {
            return false;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ResultExtras.TYPE, ResultExtras.TYPE_PAY);
        intent.putExtra(ResultExtras.ERR_CODE, ResultExtras.ERR_USER_CANCEL);
        intent.putExtra(ResultExtras.ERR_STR, "用户取消");
        intent.putExtra(ResultExtras.APP_ID, req.appId != null ? req.appId : appId);
        context.startActivity(intent);
        return true;
    }
}
