// Stand-in for the WeChat SDK's pay request: only the members this SDK calls.
package app.wechat.sdk.pay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
