// Stand-in for the WeChat OpenSDK's WXApiFactory: only the members this SDK calls.
package app.wechat.open.sdk.api;

import android.content.Context;

public final class WXApiFactory {

    private WXApiFactory() {
    }

    public static WXApi createApi(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }
}
