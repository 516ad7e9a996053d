// Stand-in for the game server's sign-in service: users, login tokens, passwords, SMS codes,
// WeChat/QQ ids, real-name checks and role reports, kept in memory and answered from that state.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.*;
import java.util.function.LongSupplier;

final class Accounts {
    static final long TOKEN_TTL = 30L * 24 * 3600, SMS_TTL = 10L * 60;
    static final String GUEST = "1", WECHAT = "12", QQ = "13";
    private static final DateTimeFormatter BIRTH =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    static final class User {
        final String uid;
        String guestId, phone, pwdHash, wx, qq, idCard, verify = "0";
        int age, holiday;
        boolean oldPhoneChecked;
        final Map<String, JSONObject> roles = new LinkedHashMap<String, JSONObject>();
        User(String uid) { this.uid = uid; }
    }

    /** A token's uid or an SMS code, with the second it expires. */
    private static final class Timed {
        final String value; final long until;
        Timed(String value, long until) { this.value = value; this.until = until; }
    }

    private final LongSupplier clock;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Timed> tokens = new HashMap<String, Timed>();
    private final Map<String, Timed> sms = new HashMap<String, Timed>(); // "phone#type" → code
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 100001;
    private volatile String verifySwitch = "0";

    Accounts(LongSupplier clock) { this.clock = clock; }
    void setVerifySwitch(String s) { verifySwitch = s; }
    String verifySwitch() { return verifySwitch; }
    synchronized User user(String uid) { return users.get(uid); }

    synchronized void setHoliday(String uid, int holiday) {
        if (!users.containsKey(uid)) throw new IllegalArgumentException("no user " + uid);
        users.get(uid).holiday = holiday;
    }

    synchronized String smsCode(String phone, String type) {
        Timed t = sms.get(phone + "#" + type);
        return t == null || t.until < clock.getAsLong() ? null : t.value;
    }

    /** /user/login: type open (opentype 1 guest, 12 WeChat, 13 QQ), token, r2, mobile. */
    synchronized JSONObject login(JSONObject p) throws Wire.Fail {
        String type = p.optString("type");
        if ("token".equals(type)) return loginData(byToken(p), false);
        if ("r2".equals(type)) {
            User u = registered(need(p, "username"));
            if (u.pwdHash == null) throw new Wire.Fail(Codes.WRONG_PASSWORD, "该账号未设置密码，请使用验证码登录");
            if (!u.pwdHash.equals(hash(u, Wire.decryptPassword(need(p, "password"))))) {
                throw new Wire.Fail(Codes.WRONG_PASSWORD, "密码错误，请重新输入");
            }
            return loginData(u, false);
        }
        if ("mobile".equals(type)) {
            User u = registered(need(p, "phone"));
            useCode(u.phone, need(p, "verify"), "4");
            return loginData(u, false);
        }
        String openType = p.optString("opentype");
        if (!"open".equals(type) || !(GUEST.equals(openType) || WECHAT.equals(openType) || QQ.equals(openType))) {
            throw new Wire.Fail(Codes.BAD_PARAMS, "不支持的登录方式");
        }
        String credential = need(p, "openid");
        User u = findOpen(openType, credential);
        if (u != null) return loginData(u, false);
        u = newUser();
        if (GUEST.equals(openType)) u.guestId = credential;
        else if (WECHAT.equals(openType)) u.wx = openIdOf(openType, credential);
        else u.qq = openIdOf(openType, credential);
        return loginData(u, true);
    }

    /** /user/mobileRegister: phone, password, verify (type 1 code). */
    synchronized JSONObject register(JSONObject p) throws Wire.Fail {
        String phone = need(p, "phone");
        if (byPhone(phone) != null) throw new Wire.Fail(Codes.PHONE_REGISTERED, "该手机号已注册");
        String pwd = password(p);
        useCode(phone, need(p, "verify"), "1");
        User u = newUser();
        u.phone = phone;
        u.pwdHash = hash(u, pwd);
        return loginData(u, true);
    }

    synchronized JSONObject checkPhone(JSONObject p) throws Wire.Fail {
        String phone = need(p, "phone");
        return Wire.obj("phone", byPhone(phone) != null ? phone : "");
    }

    /** /user/send: a 6-digit code for (phone, type), "texted" to the log as a phone would get it. */
    synchronized JSONObject send(JSONObject p) throws Wire.Fail {
        String phone = need(p, "phone"), type = p.optString("type", "1");
        if (!phone.matches("\\d{5,15}")) throw new Wire.Fail(Codes.BAD_PARAMS, "手机号格式错误");
        User owner = byPhone(phone), me = quietByToken(p);
        if (owner != null && ("1".equals(type) || "7".equals(type) || ("2".equals(type) && owner != me))) {
            throw new Wire.Fail(Codes.PHONE_REGISTERED, "该手机号已注册");
        }
        if (owner == null && ("3".equals(type) || "4".equals(type) || "5".equals(type))) {
            throw new Wire.Fail(Codes.PHONE_NOT_REGISTERED, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone + "#" + type, new Timed(code, clock.getAsLong() + SMS_TTL));
        GameServer.log("短信 → " + phone + "：您的验证码是 " + code + "，10分钟内有效。(type " + type + ")");
        return Wire.obj("phone", phone);
    }

    /** /user/bind: gives the token's user a phone (type 2 code). */
    synchronized JSONObject bind(JSONObject p) throws Wire.Fail {
        User u = byToken(p), owner = byPhone(need(p, "phone"));
        if (owner != null && owner != u) throw new Wire.Fail(Codes.PHONE_REGISTERED, "该手机号已绑定其他账号");
        useCode(p.optString("phone"), need(p, "verify"), "2");
        u.phone = p.optString("phone");
        return Wire.obj("phone", u.phone);
    }

    /** /user/setpsw: sets the password of the phone's user (type 3 or 5 code). */
    synchronized JSONObject setPassword(JSONObject p) throws Wire.Fail {
        User u = registered(need(p, "phone"));
        String pwd = password(p), code = need(p, "verify");
        useCode(u.phone, code, code.equals(smsCode(u.phone, "5")) ? "5" : "3");
        u.pwdHash = hash(u, pwd);
        return Wire.obj("phone", u.phone, "haspwd", "1");
    }

    /** /user/changePhoneVerify: the code sent to the user's current phone (type 6). */
    synchronized JSONObject changePhoneVerify(JSONObject p) throws Wire.Fail {
        User u = byToken(p);
        if (u.phone == null) throw new Wire.Fail(Codes.BAD_PARAMS, "账号未绑定手机号");
        useCode(u.phone, need(p, "verify"), "6");
        u.oldPhoneChecked = true;
        return Wire.obj("phone", u.phone);
    }

    /** /user/changePhone: moves the user to a new phone (type 7 code), after changePhoneVerify. */
    synchronized JSONObject changePhone(JSONObject p) throws Wire.Fail {
        User u = byToken(p);
        String phone = need(p, "phone");
        if (!u.oldPhoneChecked) throw new Wire.Fail(Codes.BAD_SMS_CODE, "请先验证原手机号");
        if (byPhone(phone) != null) throw new Wire.Fail(Codes.PHONE_REGISTERED, "该手机号已注册");
        useCode(phone, need(p, "verify"), "7");
        u.phone = phone;
        u.oldPhoneChecked = false;
        return Wire.obj("phone", phone);
    }

    /** /user/openBind: binds a WeChat (12) or QQ (13) id to the token's user. */
    synchronized JSONObject openBind(JSONObject p) throws Wire.Fail {
        User u = byToken(p);
        String type = p.optString("opentype"), credential = need(p, "openid");
        if (!WECHAT.equals(type) && !QQ.equals(type)) throw new Wire.Fail(Codes.BAD_PARAMS, "不支持的绑定方式");
        User owner = findOpen(type, credential);
        if (owner != null && owner != u) throw new Wire.Fail(Codes.OPENID_BOUND, "该第三方账号已绑定其他用户");
        String openId = openIdOf(type, credential);
        if (WECHAT.equals(type)) u.wx = openId; else u.qq = openId;
        return Wire.obj("openid", openId, "opentype", type);
    }

    /** /user/getUserVerifyNew. */
    synchronized JSONObject status(JSONObject p) throws Wire.Fail {
        User u = byToken(p);
        return Wire.obj("rid", u.uid, "phone", str(u.phone), "openrope", openrope(u), "verify", u.verify,
                "age", u.age, "holiday", u.holiday, "isNoLand", 0);
    }

    /** /user/verifyNew: passes a name of 2+ chars with an 18-char id holding a real birth date. */
    synchronized JSONObject verify(JSONObject p) throws Wire.Fail {
        User u = byToken(p);
        String name = p.optString("cname").trim(), id = p.optString("idcard").trim().toUpperCase();
        if (!p.optString("verify").isEmpty()) useCode(str(u.phone), p.optString("verify"), "8");
        if (!"1".equals(u.verify)) {
            int age = ageOf(id);
            if (name.length() < 2 || age < 0) {
                GameServer.log("实名认证 uid " + u.uid + " 未通过");
                return Wire.obj("status", "0", "age", 0);
            }
            u.verify = "1";
            u.age = age;
            u.idCard = id;
            GameServer.log("实名认证 uid " + u.uid + " 通过, 年龄 " + age);
        }
        return Wire.obj("status", u.verify, "age", u.age);
    }

    /** /role/report: keeps the role under its server and role id. */
    synchronized JSONObject reportRole(JSONObject p) throws Wire.Fail {
        User u = byToken(p);
        String roleId = need(p, "roleId"), serverId = p.optString("serverId");
        u.roles.put(serverId + "#" + roleId, Wire.obj("roleId", roleId, "roleName", p.optString("roleName"),
                "roleLevel", p.optString("roleLevel"), "serverId", serverId, "roleCreateTime",
                p.optString("roleCreateTime"), "lastLoginTime", p.optString("lastLoginTime"), "ext", p.optString("ext")));
        return Wire.obj("roleId", roleId, "serverId", serverId);
    }

    /** /role/rolelist: the token user's reported roles, as a JSON array string. */
    synchronized JSONObject roleList(JSONObject p) throws Wire.Fail {
        User u = byToken(p);
        return Wire.obj("rolelist", new JSONArray(u.roles.values()).toString(), "count", u.roles.size());
    }

    /** The user of the request's token: 103 without one, 108 when unknown or expired. */
    synchronized User byToken(JSONObject p) throws Wire.Fail {
        String token = p.optString("token");
        if (token.isEmpty()) throw new Wire.Fail(Codes.NO_TOKEN, "缺少token，请先登录");
        Timed t = tokens.get(token);
        if (t == null || t.until < clock.getAsLong()) throw new Wire.Fail(Codes.BAD_TOKEN, "登录已失效，请重新登录");
        return users.get(t.value);
    }

    private User quietByToken(JSONObject p) {
        try {
            return p.optString("token").isEmpty() ? null : byToken(p);
        } catch (Wire.Fail e) {
            return null;
        }
    }

    /** Whole years since the birth date in digits 7-14 (YYYYMMDD) of an 18-char id; -1 if none. */
    int ageOf(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) return -1;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), BIRTH);
            LocalDate today = Instant.ofEpochSecond(clock.getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            return birth.isAfter(today) || birth.getYear() < 1900 ? -1 : Period.between(birth, today).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    private JSONObject loginData(User u, boolean created) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long now = clock.getAsLong();
        tokens.put(token, new Timed(u.uid, now + TOKEN_TTL));
        GameServer.log("登录 uid " + u.uid + (created ? " (新用户)" : ""));
        return Wire.obj("token", token, "rid", u.uid, "openrope", openrope(u),
                "vsign", Wire.md5(u.uid + token + now + Wire.APP_SECRET), "isnew", created ? "1" : "0",
                "phone", str(u.phone), "age", u.age, "haspwd", u.pwdHash != null ? "1" : "0",
                "isverify", u.verify, "verifyswitch", verifySwitch);
    }

    private User newUser() {
        User u = new User(String.valueOf(nextUid++));
        users.put(u.uid, u);
        return u;
    }

    private User findOpen(String openType, String credential) {
        String openId = openIdOf(openType, credential);
        for (User u : users.values()) {
            String mine = GUEST.equals(openType) ? u.guestId : WECHAT.equals(openType) ? u.wx : u.qq;
            if ((GUEST.equals(openType) ? credential : openId).equals(mine)) return u;
        }
        return null;
    }

    /**
     * The id a WeChat code or QQ access token stands for. The real service asks WeChat/QQ; the
     * stand-in derives a stable id from what the login stand-ins hand over (stable per device).
     */
    static String openIdOf(String openType, String credential) {
        return "o" + Wire.md5(openType + ":" + credential).substring(0, 27);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private User registered(String phone) throws Wire.Fail {
        User u = byPhone(phone);
        if (u == null) throw new Wire.Fail(Codes.PHONE_NOT_REGISTERED, "该手机号未注册");
        return u;
    }

    private void useCode(String phone, String code, String type) throws Wire.Fail {
        String sent = smsCode(phone, type);
        if (sent == null || !sent.equals(code)) throw new Wire.Fail(Codes.BAD_SMS_CODE, "验证码错误或已失效");
        sms.remove(phone + "#" + type);
    }

    private static String password(JSONObject p) throws Wire.Fail {
        String pwd = Wire.decryptPassword(need(p, "password"));
        if (pwd.length() < 6) throw new Wire.Fail(Codes.BAD_PARAMS, "密码至少6位");
        return pwd;
    }

    private static String openrope(User u) {
        return Wire.obj(WECHAT, u.wx, QQ, u.qq).toString(); // null values are left out
    }

    private static String hash(User u, String pwd) { return Wire.sha256(u.uid + ":" + pwd); }

    static String need(JSONObject p, String key) throws Wire.Fail {
        String v = p.optString(key, "").trim();
        if (v.isEmpty()) throw new Wire.Fail(Codes.BAD_PARAMS, "缺少参数 " + key);
        return v;
    }

    private static String str(String s) { return s == null ? "" : s; }
}
