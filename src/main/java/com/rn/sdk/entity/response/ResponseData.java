/*
 * Base for server responses. The constructor parses the raw JSON envelope and stores code and msg.
 * On code 0 it also stores the "data" object with its time and sign, then hands that object to the
 * subclass's parseData. getError then reports a failure code, a sign mismatch or nothing.
 */
package com.rn.sdk.entity.response;

import app.sdk.util.DigestUtil;

import android.text.TextUtils;

import com.rn.sdk.entity.Error;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RequestParamsMap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class ResponseData {

    public String rawResponse;

    public String time;

    public String sign;

    public int code;
    public String msg;

    public JSONObject mDataJSON;

    public ResponseData(String rawResponse) {
        this.rawResponse = rawResponse;
        // parseData runs inside this superclass constructor, before subclass field initializers. A
        // subclass field given an explicit initializer would overwrite what parseData set.
        parseRawResponse(rawResponse);
    }

    public ResponseData(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    private void parseRawResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing code counts as 10000, so an envelope without one is treated as a failure.
            code = json.optInt("code", 10000);
            msg = json.optString("msg", "unknown error");
            if (code == 0) { // success
                mDataJSON = json.optJSONObject("data");
                if (mDataJSON != null) {
                    time = mDataJSON.optString("time", "");
                    sign = mDataJSON.optString("sign", "");
                    // parseData runs inside the try, so an exception it throws turns the response
                    // into code 10000 with that exception's message.
                    parseData(mDataJSON);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 10000;
            msg = e.getLocalizedMessage();
        }
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public Error getError() {
        Error error;
        if (this.code != 0) {
            error = new Error(code, msg);
        } else if (!verifySign()) { //签名验证失败
            error = new Error(10002, "数据签名验证失败");
        } else {
            error = null;
        }
        return error;
    }

    /**
     * 各个子类调用这个方法实现各自不同的数据解析逻辑
     *
     * @param json 解析rawResponse后的含有实际响应数据的json
     */
    public abstract void parseData(JSONObject json);

    public boolean verifySign() {
        boolean ok = false;
        if (!TextUtils.isEmpty(sign)) {
            Iterator<String> keys = mDataJSON.keys();
            RequestParamsMap paramsMap = new RequestParamsMap();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = mDataJSON.optString(key, "");
                paramsMap.put(key, value);
            }
            paramsMap.remove("sign");
            StringBuilder signSource = new StringBuilder();
            // Values are joined without separators in the map's iteration order. The fixed string
            // literal is then appended and the result MD5-hashed, and the hex comparison ignores
            // case.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                signSource.append(entry.getValue());
            }
            signSource.append("YOUR_APP_SECRET");
            String verifySign = DigestUtil.md5HexOfString(signSource.toString());
            ok = sign.equalsIgnoreCase(verifySign);
        }
        if (!ok) {
            Logger.e("failed to verify the sign");
        }

        return ok;
    }

    public String getTime() {
        return time;
    }
}
