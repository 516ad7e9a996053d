// Stand-in for the game server's request/answer codec: reads the SDK's form body
// (data=URLEncode(Base64(JSON))), checks its md5 sign, decrypts AES passwords, and writes
// {"code","msg","data"} answers whose data carries "time" and an md5 sign, as the SDK checks them.
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String SIGN_KEY = "YOUR_SIGN_KEY", APP_SECRET = "YOUR_APP_SECRET", AES_KEY = "AES_KEY_16_CHARS";

    /** An answer with a code other than 0; thrown by handlers, written by the server. */
    static final class Fail extends Exception {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private Wire() { }

    /** The decoded fields of an x-www-form-urlencoded body or query (first of each name). */
    static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!k.isEmpty() && !out.containsKey(k)) out.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                // a malformed pair is left out
            }
        }
        return out;
    }

    /** The JSON params inside the "data" field, once their sign is checked. */
    static JSONObject params(String dataField) throws Fail {
        if (dataField == null || dataField.isEmpty()) throw new Fail(Codes.BAD_PARAMS, "缺少请求数据");
        JSONObject json;
        try {
            json = new JSONObject(new String(Base64.getDecoder().decode(dataField.trim()), UTF8));
        } catch (Exception e) {
            throw new Fail(Codes.BAD_PARAMS, "请求数据无法解析");
        }
        String sign = json.optString("sign", "");
        if (sign.isEmpty() || !sign.equalsIgnoreCase(md5(joinValues(json) + SIGN_KEY))) {
            throw new Fail(Codes.BAD_SIGN, "签名错误");
        }
        return json;
    }

    /** Values of every key but sign, in key order, each as optString prints it; empty ones left out. */
    static String joinValues(JSONObject json) {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) keys.add(it.next());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) if (!"sign".equals(k)) sb.append(json.optString(k, ""));
        return sb.toString();
    }

    /** The plain text of a password sent as Base64 of AES/ECB/PKCS5. */
    static String decryptPassword(String base64) throws Fail {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("US-ASCII"), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), UTF8);
        } catch (Exception e) {
            throw new Fail(Codes.BAD_PARAMS, "密码无法解密");
        }
    }

    /** {"code":0,"msg":"success","data":data + time + sign}. */
    static String ok(JSONObject data, long now) {
        data.remove("sign");
        obj(data, "time", String.valueOf(now));
        obj(data, "sign", md5(joinValues(data) + APP_SECRET));
        return obj(new JSONObject(), "code", 0, "msg", "success", "data", data).toString();
    }

    static String error(int code, String msg) {
        return obj(new JSONObject(), "code", code, "msg", msg, "data", new JSONObject()).toString();
    }

    /** A new JSONObject from alternating keys and values (a null value leaves its key out). */
    static JSONObject obj(Object... kv) { return obj(new JSONObject(), kv); }

    static JSONObject obj(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String md5(String s) { return hex("MD5", s); }
    static String sha256(String s) { return hex("SHA-256", s); }

    private static String hex(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(UTF8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
