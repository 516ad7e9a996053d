// Stand-in for the WeChat SDK's event handler: only the members this SDK calls.
package app.wechat.sdk.api;

import app.wechat.sdk.base.BaseResp;
import app.wechat.sdk.base.ReqEventHandler;

public interface WXEventHandler {
    void onReq(ReqEventHandler req);

    void onResponse(BaseResp resp);
}
