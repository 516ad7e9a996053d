// Stand-in for the game's billing service (pay domain and order list): a product catalogue read
// from products.json, orders kept in memory, and the minors' payment limits. It never receives a
// payment, so every order stays unpaid (status "1", pending).
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.LongSupplier;

final class Billing {
    static final String CATALOGUE = "stubs/server/standin/server/products.json";
    /** The game's WeChat app id (as in the manifest), its merchant, and the Alipay app id. */
    static final String WX_APP_ID = "wx0000000000000001", WX_PARTNER = "1900000001", WX_KEY = "standin-merchant-key";
    static final String ALIPAY_APP_ID = "2021000000000001", PENDING = "1";

    static final class Order {
        String cno, uid, productName, price, channel, roleId, serverId;
        long createdAt;
        String status = PENDING;
    }

    private final LongSupplier clock;
    private final Accounts accounts;
    private final JSONObject catalogue;
    private final List<Order> orders = new ArrayList<Order>();
    private final Map<String, Integer> paidThisMonth = new HashMap<String, Integer>();
    private final SecureRandom random = new SecureRandom();
    private KeyPair alipayKeys;
    private long orderSeq;

    Billing(LongSupplier clock, Accounts accounts) {
        this.clock = clock;
        this.accounts = accounts;
        File f = new File(CATALOGUE);
        if (!f.isFile() && System.getProperty("basedir") != null) f = new File(System.getProperty("basedir"), CATALOGUE);
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(f.toPath()), Wire.UTF8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the product catalogue " + f.getAbsolutePath(), e);
        }
    }

    /** /productList: the requested products (comma list), each {product_name, summary, price, gold}. */
    JSONObject productList(JSONObject p) throws Wire.Fail {
        JSONObject out = new JSONObject();
        for (String id : Accounts.need(p, "productids").split(",")) Wire.obj(out, id.trim(), product(id.trim()));
        return Wire.obj("product", out.toString());
    }

    private JSONObject product(String id) throws Wire.Fail {
        JSONObject prod = catalogue.optJSONObject(id);
        if (prod == null) throw new Wire.Fail(Codes.NO_SUCH_PRODUCT, "商品不存在: " + id);
        return prod;
    }

    /** /sdkOrderNew: an unpaid order and what the chosen channel's SDK needs to show it. */
    synchronized JSONObject placeOrder(JSONObject p) throws Wire.Fail {
        JSONObject prod = product(Accounts.need(p, "productid"));
        String channel = Accounts.need(p, "channel");
        if (!"wechat".equals(channel) && !"alipay".equals(channel)) throw new Wire.Fail(Codes.BAD_PARAMS, "不支持的支付方式");
        if (accounts.user(p.optString("uid")) == null) throw new Wire.Fail(Codes.NO_SUCH_USER, "用户不存在");
        Order o = new Order();
        o.createdAt = clock.getAsLong();
        o.cno = "RN" + time("yyyyMMddHHmmss", o.createdAt) + String.format("%04d", ++orderSeq);
        o.uid = p.optString("uid");
        o.productName = prod.optString("product_name");
        o.price = prod.optString("price");
        o.channel = channel;
        o.roleId = p.optString("roleid");
        o.serverId = p.optString("serverid");
        orders.add(o);
        GameServer.log("下单 " + o.cno + " uid " + o.uid + " " + o.productName + " ¥" + o.price + " " + channel + " (未支付)");
        return Wire.obj("cno", o.cno, "channel", channel, "paycode", channel + "_app", "paydata",
                "wechat".equals(channel) ? wechatPayData(o) : alipayOrder(o, prod), "price", o.price,
                "productid", p.optString("productid"), "gamecno", p.optString("gamecno"), "status", o.status, "url", "");
    }

    /** WeChat's app-pay params, signed the WeChat way (MD5 of the sorted pairs + merchant key). */
    private String wechatPayData(Order o) {
        TreeMap<String, String> req = new TreeMap<String, String>();
        req.put("appid", WX_APP_ID);
        req.put("partnerid", WX_PARTNER);
        req.put("prepayid", "wx" + o.createdAt + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        req.put("package", "Sign=WXPay");
        req.put("noncestr", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        req.put("timestamp", String.valueOf(o.createdAt));
        StringBuilder src = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) src.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return Wire.obj(new JSONObject(req), "sign", Wire.md5(src + "key=" + WX_KEY).toUpperCase()).toString();
    }

    /** Alipay's app-pay order string, RSA2-signed with this server's own key. */
    private String alipayOrder(Order o, JSONObject prod) {
        try {
            if (alipayKeys == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                alipayKeys = g.generateKeyPair();
            }
            TreeMap<String, String> req = new TreeMap<String, String>();
            req.put("app_id", ALIPAY_APP_ID);
            req.put("method", "alipay.trade.app.pay");
            req.put("charset", "utf-8");
            req.put("sign_type", "RSA2");
            req.put("version", "1.0");
            req.put("timestamp", time("yyyy-MM-dd HH:mm:ss", o.createdAt));
            req.put("biz_content", Wire.obj("out_trade_no", o.cno, "total_amount", o.price, "subject", o.productName,
                    "body", prod.optString("summary"), "product_code", "QUICK_MSECURITY_PAY").toString());
            StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
            for (Map.Entry<String, String> e : req.entrySet()) {
                plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(alipayKeys.getPrivate());
            s.update(plain.toString().getBytes(Wire.UTF8));
            return encoded + "sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** /sdkQuery: the order's status, "1" (pending) as nothing is ever paid here. */
    synchronized JSONObject query(JSONObject p) throws Wire.Fail {
        Order o = order(Accounts.need(p, "cno"));
        return Wire.obj("cno", o.cno, "channel", o.channel, "status", o.status);
    }

    /**
     * /sdkResponse: a client's receipt. Only the channel's own notice could confirm a payment and
     * none ever reaches this stand-in, so the order stays pending.
     */
    synchronized JSONObject notifyReceipt(JSONObject p) throws Wire.Fail {
        Order o = order(Accounts.need(p, "cno"));
        GameServer.log("支付回执 " + o.cno + "：未收到渠道到账通知，订单仍未支付");
        return Wire.obj("cno", o.cno, "status", o.status);
    }

    private Order order(String cno) throws Wire.Fail {
        for (Order o : orders) if (o.cno.equals(cno)) return o;
        throw new Wire.Fail(Codes.NO_SUCH_ORDER, "订单不存在");
    }

    /** /user/getOrder: the user's orders (of the role and server when given), newest first, and their total. */
    synchronized JSONObject userOrders(JSONObject p) throws Wire.Fail {
        String uid = Accounts.need(p, "rid"), role = p.optString("roleid"), server = p.optString("serverid");
        JSONArray list = new JSONArray();
        long cents = 0;
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (!o.uid.equals(uid) || !(role.isEmpty() || role.equals(o.roleId)) || !(server.isEmpty() || server.equals(o.serverId))) continue;
            list.put(Wire.obj("productname", o.productName, "cno", o.cno, "createtime", time("yyyy-MM-dd HH:mm:ss", o.createdAt),
                    "price", o.price, "status", o.status));
            cents += Math.round(Double.parseDouble(o.price) * 100);
        }
        return Wire.obj("order", list.toString(), "sum", String.format("%d.%02d", cents / 100, cents % 100), "count", list.length());
    }

    /** Yuan the uid paid this month through channels this stand-in never sees (default 0). */
    synchronized void setPaidThisMonth(String uid, int yuan) { paidThisMonth.put(uid, yuan); }

    /**
     * /user/getUserPayNew: max_price (one payment) and money (what is left of the month's limit), in
     * yuan, as RNAntiAddictionUtil compares them with a product's price. Verified under 8: nothing;
     * 8-15: 50 and 200; 16-17: 100 and 400; adults, or the unverified while control is off: generous;
     * the unverified while control is on: nothing.
     */
    synchronized JSONObject payLimits(JSONObject p) throws Wire.Fail {
        Accounts.User u = accounts.byToken(p);
        boolean verified = "1".equals(u.verify);
        int single = 100000, month = 1000000;
        if (verified && u.age < 8 || !verified && "1".equals(accounts.verifySwitch())) { single = 0; month = 0; }
        else if (verified && u.age < 16) { single = 50; month = 200; }
        else if (verified && u.age < 18) { single = 100; month = 400; }
        int paid = paidThisMonth.containsKey(u.uid) ? paidThisMonth.get(u.uid) : 0; // nothing is ever paid here
        return Wire.obj("max_price", single, "money", Math.max(0, month - paid), "age", u.age, "verify", u.verify);
    }

    private static String time(String pattern, long epochSeconds) {
        return new SimpleDateFormat(pattern).format(new Date(epochSeconds * 1000));
    }
}
