// Stand-in for the WeChat SDK's base response: only the members this SDK calls.
package app.wechat.sdk.base;

public class BaseResp {

    private final int type;
    public int errCode;
    public String errStr;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
