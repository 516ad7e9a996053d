/*
 * Parses a user-status query into the verify flag, age, holiday, isNoLand, phone and linked
 * third-party ids. It answers guest and verification checks from these values. Only the string "1"
 * counts as verified, and only the int 1 marks a no-land user.
 */
package com.rn.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class QueryUserStatusResponseData extends ResponseData {

    public String verify;
    public int age;
    public int holiday;
    public int isNoLand;
    public String phone;
    public String openrope;
    public String wxOpenId;
    public String qqOpenId;

    public QueryUserStatusResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {

        if (json == null) {
            return;
        }

        phone = json.optString("phone", "");
        openrope = json.optString("openrope", "");
        // Treating "{}" and "[]" as empty lets isPureGuest see users with no linked accounts.
        if ("{}".equalsIgnoreCase(openrope) || "[]".equalsIgnoreCase(openrope)) {
            openrope = "";
        }
        if (!(TextUtils.isEmpty(openrope))) {
            // Unparsable text leaves both open ids null but still counts as linked in isPureGuest.
            try {
                JSONObject jsonObject = new JSONObject(openrope);
                qqOpenId = jsonObject.optString("13", "");
                wxOpenId = jsonObject.optString("12", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing "verify" defaults to "0" (not verified), and the missing int keys below
        // default to 0.
        verify = json.optString("verify", "0");
        age = json.optInt("age");
        holiday = json.optInt("holiday");
        isNoLand = json.optInt("isNoLand");
    }

    public boolean isGuest() {
        return TextUtils.isEmpty(phone);
    }

    public boolean isPureGuest() {
        return (TextUtils.isEmpty(phone) && TextUtils.isEmpty(openrope));
    }

    /**
     * 是否通过了验证
     **/
    public boolean isVerified() {
        return "1".equals(verify);
    }

    public String getVerify() {
        return verify;
    }

    public boolean isNoLandUser() {
        return 1 == isNoLand;
    }
}
