/*
 * Parses a login result into the token, user id, linked third-party ids and account flags. From
 * these it derives the username, guest state and switch state. Each boolean getter treats only the
 * string "1" as true. Fields stay null, and age stays 0, when the response failed and parseData
 * never ran.
 */
package com.rn.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class LoginResponseData extends ResponseData {

    public String token;
    public String uid;
    /**
     * Raw JSON object text of linked third-party ids. It is emptied when the server sends "{}" or
     * "[]".
     */
    public String openrope;
    public String qqOpenId;
    public String wxOpenId;
    public String vsign;
    public String isnew;
    public String phone;
    public int age;
    public String haspwd;
    public String isverify;
    public String controlState;

    public LoginResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }

        token = json.optString("token", "");
        // uid is filled from the "rid" key.
        uid = json.optString("rid", "");
        openrope = json.optString("openrope", "");
        // Clearing empty containers lets isPureGuest count this user as having no linked accounts.
        if ("{}".equalsIgnoreCase(openrope) || "[]".equalsIgnoreCase(openrope)) {
            openrope = "";
        }
        if (!(TextUtils.isEmpty(openrope))) {
            try {
                // Text that is not a JSON object throws here. The error is printed, both open ids
                // stay null, and openrope keeps its text.
                JSONObject jsonObject = new JSONObject(openrope);
                qqOpenId = jsonObject.optString("13", "");
                wxOpenId = jsonObject.optString("12", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        vsign = json.optString("vsign", "");
        isnew = json.optString("isnew", "");
        phone = json.optString("phone", "");
        age = json.optInt("age", 0);
        haspwd = json.optString("haspwd","0");
        isverify = json.optString("isverify","0");
        controlState = json.optString("verifyswitch","0");
    }

    public boolean isNewUser() {
        return "1".equals(isnew);
    }

    public String getLoginToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public String getSign() {
        return vsign;
    }

    public String getUsername() {
        // Falls back to uid when there is no phone; for example, phone "" and uid "42" give "42".
        return TextUtils.isEmpty(phone) ? uid : phone;
    }

    public boolean isGuest() {
        return TextUtils.isEmpty(phone);
    }

    public boolean isPureGuest() {
        // Any non-empty openrope, even one that failed to parse, makes the user not a pure guest.
        return (TextUtils.isEmpty(phone) && TextUtils.isEmpty(openrope));
    }

    public int getAge() {
        return age;
    }

    /**
     * 是否设置过密码
     **/
    public boolean hasPassword() {
        return haspwd();
    }
    /**
     * 是否设置过密码
     **/
    public boolean haspwd() {
        return "1".equals(haspwd);
    }

    /**
     * 是否通过了验证
     **/
    public boolean isVerified() {
        return isverify();
    }

    /**
     * 是否通过了验证
     **/
    public boolean isverify() {
        return "1".equals(isverify);
    }
    /**
     * 验证总开关，值：1 开，0 关
     * **/
    public boolean isControlOn() {
        return "1".equals(controlState);
    }

    /**
     * 返回验证总开关的值
     * 1 开，0 关
     * **/
    public String getControlState() {
        return controlState;
    }
}
