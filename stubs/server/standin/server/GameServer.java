// Stand-in for the game's server, run on this machine: the HTTP API host (/sdk, sign-in, events,
// roles), the pay domain (/payment, billing that never gets paid), the customer-service page
// (/faq/) and the anti-addiction TCP socket, all on 127.0.0.1 on free ports, state in memory.
package standin.server;

import android.content.Context;

import app.sdk.socket.SocketManager;
import app.sdk.util.SharedPrefsUtil;

import com.rn.sdk.model.RnCustomerServiceActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.LongSupplier;

public final class GameServer {
    private final HttpServer http;
    private final ExecutorService workers;
    private final AntiAddiction socket;
    private final Accounts accounts;
    private final Billing billing;
    private volatile Long clock;
    private volatile boolean trackFailing;
    private volatile String privacyVersion = "1";
    private volatile String updateUrl = "";
    private final Set<String> activatedDevices = new HashSet<String>();
    private final Set<String> eventBodies = new HashSet<String>();
    private final List<JSONObject> events = new ArrayList<JSONObject>();

    private GameServer() throws IOException {
        LongSupplier now = this::now;
        accounts = new Accounts(now);
        billing = new Billing(now, accounts);
        socket = new AntiAddiction(now);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::serve);
    }

    /** Starts both servers on free ports; their threads are daemons. */
    public static GameServer start() {
        try {
            final GameServer s = new GameServer();
            // the HTTP dispatcher thread takes its daemon flag from the thread that starts it
            daemon("standin-http-start", s.http::start).join();
            log("HTTP " + s.apiUrl() + " / " + s.payUrl() + ", 防沉迷 TCP 127.0.0.1:" + s.socketPort());
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("the server stand-in did not start", e);
        }
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
        socket.stop();
    }

    public String apiUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/sdk"; }
    public String payUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/payment"; }
    public String faqUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/faq/"; }
    public int socketPort() { return socket.port(); }

    /** Points the SDK at this server through its settings only (preferences and public fields). */
    public void pointSdkAt(Context ctx) {
        SharedPrefsUtil.putString(ctx, "sdkhosturl", apiUrl());
        SharedPrefsUtil.putString(ctx, "sdkpaydomain", payUrl());
        SocketManager sm = SocketManager.getInstance();
        sm.serverHost = "127.0.0.1";
        sm.serverPort = socketPort();
        RnCustomerServiceActivity.baseUrl = faqUrl();
    }

    // ---- settings and views for tests ----

    public void setVerifySwitch(String value) { accounts.setVerifySwitch(value); }
    public void setPrivacyVersion(String version) { privacyVersion = version; }
    public void setUpdateUrl(String url) { updateUrl = url == null ? "" : url; }
    public void setHoliday(String uid, int holiday) { accounts.setHoliday(uid, holiday); }
    /** What a minor already paid this month elsewhere: lowers the money /user/getUserPayNew leaves. */
    public void setPaidThisMonth(String uid, int yuan) { billing.setPaidThisMonth(uid, yuan); }

    /** The SMS code last sent to the phone for the type, or null (none, used or expired). */
    public String smsCode(String phone, String type) { return accounts.smsCode(phone, type); }

    /** Decoded params of every event /track/index/ accepted, in arrival order. */
    public List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<JSONObject>(events);
        }
    }

    /** While true /track/index/ answers HTTP 500 and keeps nothing. */
    public void setTrackFailing(boolean failing) { trackFailing = failing; }

    /** Server time in epoch seconds for the socket and the answers; null for the real time. */
    public void setClock(Long epochSeconds) { clock = epochSeconds; }

    public long now() {
        Long c = clock;
        return c != null ? c : System.currentTimeMillis() / 1000;
    }

    public void setPlayedSeconds(String uid, long seconds) { socket.setPlayedSeconds(uid, seconds); }

    /** Sends OFFLINE to the uid's socket; false when it is not connected. */
    public boolean kick(String uid) { return socket.kick(uid); }
    /** Closes the uid's socket without a word, as a dropped network would; false when not connected. */
    public boolean drop(String uid) { return socket.drop(uid); }
    public boolean socketLoggedIn(String uid) { return socket.loggedIn(uid); }
    /** The user type the uid's socket logged in with (3 adult, 4 child, ...); -1 when not connected. */
    public int socketUserType(String uid) { return socket.userType(uid); }
    public int socketLoginCount() { return socket.loginFrames.get(); }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/faq")) {
                reply(ex, 200, "text/html; charset=utf-8", faqPage(Wire.form(query)));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "text/plain", "POST only");
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), Wire.UTF8);
            if ("/sdk/track/index/".equals(path) && trackFailing) {
                log("POST " + path + " → HTTP 500 (setTrackFailing)");
                reply(ex, 500, "text/plain", "track service unavailable");
                return;
            }
            String answer;
            try {
                String data = Wire.form(body).get("data");
                JSONObject p = Wire.params(data);
                JSONObject out = route(path, query, p, data);
                if (out == null) {
                    reply(ex, 404, "text/plain", "no such API: " + path);
                    return;
                }
                answer = Wire.ok(out, now());
            } catch (Wire.Fail f) {
                answer = Wire.error(f.code, f.getMessage());
            }
            log("POST " + path + (query != null ? "?" + query : "") + " → " + answer);
            reply(ex, 200, "application/json; charset=utf-8", answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private JSONObject route(String path, String query, JSONObject p, String rawData) throws Wire.Fail {
        if (("/sdk/".equals(path) || "/sdk".equals(path)) && query != null && query.contains("ac=getLastUpdatePack")) {
            return Wire.obj("url", updateUrl, "channel", p.optString("channel"));
        }
        switch (path) {
            case "/sdk/user/activate": return activate(p);
            case "/sdk/user/login": return accounts.login(p);
            case "/sdk/user/mobileRegister": return accounts.register(p);
            case "/sdk/user/checkPhoneExists": return accounts.checkPhone(p);
            case "/sdk/user/send": return accounts.send(p);
            case "/sdk/user/bind": return accounts.bind(p);
            case "/sdk/user/setpsw": return accounts.setPassword(p);
            case "/sdk/user/changePhoneVerify": return accounts.changePhoneVerify(p);
            case "/sdk/user/changePhone": return accounts.changePhone(p);
            case "/sdk/user/openBind": return accounts.openBind(p);
            case "/sdk/user/getUserVerifyNew": return accounts.status(p);
            case "/sdk/user/verifyNew": return accounts.verify(p);
            case "/sdk/user/getUserPayNew": return billing.payLimits(p);
            case "/sdk/user/getOrder": return billing.userOrders(p);
            case "/sdk/user/getPrivacyAgreementsVersion": return Wire.obj("version", privacyVersion);
            case "/sdk/role/report": return accounts.reportRole(p);
            case "/sdk/role/rolelist": return accounts.roleList(p);
            case "/sdk/track/index/": return track(p, rawData);
            case "/payment/productList": return billing.productList(p);
            case "/payment/sdkOrderNew": return billing.placeOrder(p);
            case "/payment/sdkQuery": return billing.query(p);
            case "/payment/sdkResponse": return billing.notifyReceipt(p);
            default: return null;
        }
    }

    /** /user/activate: 0 the first time a device is seen, 502 after. */
    private JSONObject activate(JSONObject p) throws Wire.Fail {
        String device = Accounts.need(p, "deviceid") + "|" + p.optString("pkgname");
        synchronized (activatedDevices) {
            if (!activatedDevices.add(device)) throw new Wire.Fail(Codes.DEVICE_ACTIVATED, "设备已激活");
        }
        return Wire.obj("deviceid", p.optString("deviceid"), "activated", "1");
    }

    /** /track/index/: keeps each event once; the same body again answers 503. */
    private JSONObject track(JSONObject p, String rawData) throws Wire.Fail {
        Accounts.need(p, "point_key");
        synchronized (events) {
            if (!eventBodies.add(rawData)) throw new Wire.Fail(Codes.DUPLICATE_EVENT, "重复上报");
            events.add(p);
        }
        return Wire.obj("point_key", p.optString("point_key"));
    }

    private String faqPage(Map<String, String> q) {
        String who = "游客";
        try {
            String token = q.get("token");
            if (token != null) who = "用户 " + accounts.byToken(Wire.obj("token", token)).uid;
        } catch (Wire.Fail e) {
            who = "未登录";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>客服中心</title></head><body>"
                + "<h3>客服中心</h3><p>" + escape(who) + "，游戏 " + escape(String.valueOf(q.get("gameid")))
                + (q.get("roleid") != null ? "，角色 " + escape(q.get("roleid")) : "") + "</p>"
                + "<ul><li>充值未到账？请提供订单号。</li><li>忘记密码？可用手机验证码重设。</li></ul>"
                + "<p><a id=\"pay\" href=\"rnsdkjs://jstosdk/?code=100&text=%E5%85%85%E5%80%BC\">去充值</a></p>"
                + "<p><a id=\"gm\" href=\"rnsdkjs://jstosdk/?code=2&text=gm\">联系人工客服</a></p>"
                + "<p><a id=\"close\" href=\"rnsdkjs://jstosdk/?code=1&text=close\">关闭</a></p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(Wire.UTF8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void log(String msg) { System.out.println("[server stand-in] " + msg); }
}
