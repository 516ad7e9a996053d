// Stand-in helper for the WeChat SDKs: the intent extra names that carry an answer from the
// login/pay request to the app's wxapi entry activities (shared by app.wechat.* and app.pay.*).
package app.wechat.sdk.base;

public final class ResultExtras {

    public static final String TYPE = "app.wechat.sdk.resp.type";
    public static final String ERR_CODE = "app.wechat.sdk.resp.errCode";
    public static final String ERR_STR = "app.wechat.sdk.resp.errStr";
    public static final String STATE = "app.wechat.sdk.resp.state";
    public static final String AUTH_CODE = "app.wechat.sdk.resp.code";
    public static final String APP_ID = "app.wechat.sdk.resp.appId";

    /** Response types. */
    public static final int TYPE_AUTH = 1;
    public static final int TYPE_PAY = 5;

    /** Error codes. */
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    private ResultExtras() {
    }
}
