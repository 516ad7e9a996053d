// Stand-in for the WeChat OpenSDK's WXApi (login): only the members this SDK calls.
// A login request is authorized at once with a code made for this app id and device.
package app.wechat.open.sdk.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.wechat.open.sdk.auth.AuthRequest;
import app.wechat.sdk.base.ResultExtras;

import standin.DeviceIds;

public class WXApi {

    private final Context context;
    private volatile String appId;

    WXApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean register(String id) {
        if (id == null || id.length() == 0) {
            return false;
        }
        appId = id;
        return true;
    }

    /**
     * Authorizes at once: opens the app's wxapi.WXEntryActivity with an auth answer (errCode 0,
     * the request's state, and a code for this app id and device). False without app id.
     */
    public boolean sendRequest(AuthRequest req) {
        String id = appId;
        if (req == null || context == null || id == null || id.length() == 0) {
            return false;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ResultExtras.TYPE, ResultExtras.TYPE_AUTH);
        intent.putExtra(ResultExtras.ERR_CODE, ResultExtras.ERR_OK);
        intent.putExtra(ResultExtras.STATE, req.state);
        intent.putExtra(ResultExtras.AUTH_CODE, "wx_" + DeviceIds.sha256Hex(id + ":" + DeviceIds.androidId(context)));
        intent.putExtra(ResultExtras.APP_ID, id);
        context.startActivity(intent);
        return true;
    }
}
