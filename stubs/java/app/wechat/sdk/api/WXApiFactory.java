// Stand-in for the WeChat SDK's WXApiFactory: only the members this SDK calls.
package app.wechat.sdk.api;

import android.content.Context;

public final class WXApiFactory {

    private WXApiFactory() {
    }

    public static WXApi create(Context context, String appId) {
        return create(context, appId, false);
    }

    public static WXApi create(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }
}
