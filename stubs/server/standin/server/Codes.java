// Stand-in for the game server's answer codes: the ones the SDK reacts to (0, 106, 108, 502, 503)
// and this stand-in's own codes for the other refusals, each sent with a Chinese msg.
package standin.server;

final class Codes {
    static final int OK = 0;
    static final int BAD_SIGN = 101;          // 签名错误
    static final int BAD_PARAMS = 102;        // 参数错误 (undecodable body, missing or bad field)
    static final int NO_TOKEN = 103;          // 缺少token
    static final int WRONG_PASSWORD = 106;    // 密码错误 (r2 login; the SDK shows the msg)
    static final int PHONE_NOT_REGISTERED = 107; // 该手机号未注册
    static final int BAD_TOKEN = 108;         // token unknown or expired (token login: account removed)
    static final int NO_SUCH_USER = 109;      // 用户不存在 (order for an unknown uid)
    static final int BAD_SMS_CODE = 110;      // 验证码错误或已失效 (wrong, unsent, used or expired)
    static final int PHONE_REGISTERED = 111;  // 该手机号已注册
    static final int OPENID_BOUND = 112;      // 该第三方账号已绑定其他用户
    static final int NO_SUCH_PRODUCT = 113;   // 商品不存在
    static final int NO_SUCH_ORDER = 114;     // 订单不存在
    static final int DEVICE_ACTIVATED = 502;  // 设备已激活 (repeated /user/activate)
    static final int DUPLICATE_EVENT = 503;   // 重复上报 (the same event body again)

    private Codes() { }
}
