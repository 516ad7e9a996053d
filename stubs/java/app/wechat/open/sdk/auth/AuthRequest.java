// Stand-in for the WeChat OpenSDK's login (auth) request: only the members this SDK calls.
package app.wechat.open.sdk.auth;

public class AuthRequest {
    public String scope;
    public String state;
}
