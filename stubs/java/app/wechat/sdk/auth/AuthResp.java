// Stand-in for the WeChat SDK's login (auth) response: only the members this SDK calls.
package app.wechat.sdk.auth;

import app.wechat.sdk.base.BaseResp;
import app.wechat.sdk.base.ResultExtras;

public class AuthResp extends BaseResp {

    public String code;

    public AuthResp() {
        super(ResultExtras.TYPE_AUTH);
    }
}
