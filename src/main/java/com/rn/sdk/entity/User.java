/*
 * Represents a user account, built from a login response or from JSON written by toJSON, which
 * uses the same keys, so a user round-trips through JSON. Derived checks classify the account as
 * guest or phone, linked through qqOpenId or wxOpenId, verified, or child. compareTo orders users
 * by their timestamp string, newest first.
 */
package com.rn.sdk.entity;

import android.text.TextUtils;

import com.rn.sdk.entity.response.LoginResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Comparable<User> {

    private String uid;
    private String qqOpenId;
    private String wxOpenId;
    private String type; // guest / phone
    private String name;
    private String token;

    private int age;

    /**
     * Set only from JSON or setHoliday; the LoginResponseData constructor leaves it 0.
     */
    private int holiday;

    /**
     * Kept as the raw string; getControlState turns it into true only for "1".
     */
    private String controlState;

    /**
     * Milliseconds since the epoch as a decimal string, set at construction from login data or by
     * setTimestamp, and used by compareTo.
     */
    private String timestamp;

    private boolean haspwd;
    private boolean isverify;

    private String verifyCode;

    /**
     * A null data leaves every field at its default (null strings, 0, false), including timestamp.
     * verifyCode and holiday are never taken from the login data.
     */
    public User(LoginResponseData data) {
        if (data == null) {
            return;
        }

        uid = data.getUid();
        qqOpenId = data.getQqOpenId();
        wxOpenId = data.getWxOpenId();
        type = data.isGuest() ? "guest" : "phone";
        name = data.getUsername();
        token = data.getLoginToken();
        haspwd = data.haspwd();
        isverify = data.isverify();

        age = data.getAge();
        controlState = data.getControlState();

        timestamp = "" + System.currentTimeMillis();
    }

    /**
     * Empty or malformed JSON leaves all fields at their defaults; the JSONException is only
     * printed.
     */
    public User(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            initWithJsonObject(new JSONObject(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public User(JSONObject json) {
        initWithJsonObject(json);
    }

    /**
     * Missing keys become "" or false, and optInt makes a missing age or holiday 0.
     */
    private void initWithJsonObject(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optString("uid", "");
        qqOpenId = json.optString("qqopenid", "");
        wxOpenId = json.optString("wxopenid", "");
        type = json.optString("type", "");
        name = json.optString("name", "");
        token = json.optString("token", "");
        haspwd = json.optBoolean("haspwd", false);
        isverify = json.optBoolean("isverify", false);
        timestamp = json.optString("timestamp", "");

        age = json.optInt("age");
        holiday = json.optInt("holiday");
        controlState = json.optString("controlState", "");
        verifyCode = json.optString("verifyCode", "");
    }

    public int getAge() {
        return age;
    }

    public boolean getControlState() {
        return "1".equals(controlState);
    }

    public int getHoliday() {
        return holiday;
    }

    public String getName() {
        return name;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public boolean haspwd() {
        return haspwd;
    }

    /**
     * A user who is not verified is never a child, even with the default age 0; a verified user
     * aged 17 is a child, one aged 18 is not.
     */
    public boolean isChild() {
        return isverify() && age < 18;
    }

    public boolean isGuest() {
        return "guest".equals(type);
    }

    public boolean isLinkedThird() {
        return isLinkedToQQ() || isLinkedToWX();
    }

    public boolean isLinkedToQQ() {
        return !TextUtils.isEmpty(qqOpenId);
    }

    public boolean isLinkedToWX() {
        return !TextUtils.isEmpty(wxOpenId);
    }

    /**
     * 未绑定第三方账号的游客
     */
    public boolean isPureGuest() {
        // True only for type "guest" with both open ids empty; a guest with a QQ open id is not
        // pure.
        if (isGuest()) {
            if (!isLinkedThird()) {
                return true;
            }
        }
        return false;
    }

    public boolean isverify() {
        return isverify;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHaspwd(boolean haspwd) {
        this.haspwd = haspwd;
    }

    public void setHoliday(int holiday) {
        this.holiday = holiday;
    }

    public void setIsverify(boolean isverify) {
        this.isverify = isverify;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    /**
     * Takes no argument and stamps the current time, which moves this user to the front under
     * compareTo.
     */
    public void setTimestamp() {
        timestamp = "" + System.currentTimeMillis();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    /**
     * Writes the keys that initWithJsonObject reads, so new User(user.toJSON()) restores the
     * fields written here. JSON errors are printed, and a partly filled object is returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("qqopenid", qqOpenId);
            json.put("wxopenid", wxOpenId);
            json.put("type", type);
            json.put("name", name);
            json.put("token", token);
            json.put("haspwd", haspwd);
            json.put("isverify", isverify);
            json.put("timestamp", timestamp);

            json.put("age", age);
            json.put("holiday", holiday);
            json.put("controlState", controlState);
            json.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJSONStr() {
        return toJSON().toString();
    }

    @Override
    public String toString() {
        return "User{" +
                "uid='" + uid + '\'' +
                ", qqOpenId='" + qqOpenId + '\'' +
                ", wxOpenId='" + wxOpenId + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", token='" + token + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", haspwd=" + haspwd +
                ", isverify=" + isverify +

                ", age='" + age + '\'' +
                ", holiday='" + holiday + '\'' +
                ", controlState='" + controlState + '\'' +
                '}';
    }

    @Override
    public int compareTo(User another) {
        // Compares the other user's timestamp to this one, so sorting puts the newest first. The
        // strings compare character by character, which matches numeric order only while both have
        // the same digit count, and both timestamps must be non-null.
        return another.getTimestamp().compareTo(timestamp);
    }
}
