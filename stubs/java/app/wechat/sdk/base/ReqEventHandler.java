// Stand-in for the WeChat SDK's incoming-request type passed to onReq: this SDK only names it.
package app.wechat.sdk.base;

public class ReqEventHandler {
}
