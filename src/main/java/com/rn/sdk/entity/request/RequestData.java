/*
 * Base for every request here: subclasses add their keys in buildRequestParams and name an
 * endpoint in getRequestUrl. getRequestParams calls generateRequestParamsMap, which runs the
 * subclass override, encrypts any "password" value with AES, and adds an MD5 "sign" over all the
 * values plus a sign key. The signed map is then turned into JSON, Base64-encoded and URL-encoded
 * as "data=...". Device and app details are looked up on every build, so each call produces a new
 * map, timestamp and signature.
 */
package com.rn.sdk.entity.request;

import app.sdk.util.AesCipher;
import app.sdk.util.DigestUtil;
import app.sdk.util.MetaDataUtil;
import app.sdk.util.PhoneInfoUtil;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.util.SystemInfoUtil;

import android.content.Context;
import android.util.Base64;

import com.rn.sdk.util.RequestParamsMap;

import java.net.URLEncoder;

import org.json.JSONObject;

public abstract class RequestData {

    /**
     * This is the Context for every device, metadata and URL lookup, and subclasses read it in
     * getRequestUrl.
     */
    public Context mCtx;

    public RequestData(Context ctx){
        this.mCtx=ctx;
    }

    /**
     * Calls the overridable buildRequestParams, so subclass fields are included. The values are
     * joined in the map's key iteration order with no separator, so values "a" and "b" with sign
     * key K give md5("abK"). "sign" is put after the hash is computed, so it is not part of its
     * own input.
     */
    private RequestParamsMap generateRequestParamsMap(){
        RequestParamsMap paramsMap = buildRequestParams();
        StringBuilder builder = new StringBuilder();
        for(String key : paramsMap.keySet()){
            if("password".equals(key)){
                AesCipher aesCipher = new AesCipher();
                String pwd = aesCipher.encryptToBase64(paramsMap.get(key));
                // This only overwrites an existing key and adds or removes no key inside the loop.
                // Because it runs before the append, the signature covers the encrypted text.
                paramsMap.put(key,pwd);
            }
            // A null value is appended by StringBuilder as the text "null".
            builder.append(paramsMap.get(key));
        }

        // signature: md5 of all values followed by the sign key
        String appkey = "YOUR_SIGN_KEY";
        // The sign key comes after the last value. Any change to the key order or the value
        // formatting changes the resulting signature.
        String signSource = builder.append(appkey).toString();
        String sign = DigestUtil.md5HexOfString(signSource);
        paramsMap.put("sign",sign);
        return paramsMap;
    }

    /**
     * Holds the same app and system fields as buildRequestParams but leaves out deviceid, imei,
     * oaid and mac. GetPrivacyVersionRequestData uses it.
     */
    public RequestParamsMap buildRequestParamsWithoutDeviceIds(){
        RequestParamsMap map = new RequestParamsMap();
        map.put("adid", getAdId());
        map.put("packageId", getPackageId());
        map.put("gameid", getGameId());
        map.put("pkgname", getPackageName());
        map.put("platform", getPlatform());
        //系统等信息
        map.put("os", getOs());
        map.put("osversion", getOsVersion());
        map.put("appversion", getAppVersion());
        map.put("sdkversion", getSDKVersion());
        // Brand and model are joined by one space, so brand "X" and model "Y" give "X Y".
        map.put("brand", getBrand()+" "+getModel());
        map.put("lang", getLang());
        map.put("time", getTimestamp());
        return map;
    }

    /**
     * 基本请求参数
     */
    public RequestParamsMap buildRequestParams() {
        // Full base map: a subclass calls super and then puts its own keys, and any key it reuses
        // replaces the base entry.
        RequestParamsMap map = new RequestParamsMap();
        map.put("deviceid", getDeviceId());
        map.put("imei", getIMEI());
        map.put("oaid", getOAID());
        map.put("mac", getMac());
        map.put("gameid", getGameId());
        map.put("pkgname", getPackageName());
        map.put("platform", getPlatform());

        map.put("adid", getAdId());
        map.put("packageId", getPackageId());
        //系统等信息
        map.put("os", getOs());
        map.put("osversion", getOsVersion());
        map.put("appversion", getAppVersion());
        map.put("sdkversion", getSDKVersion());
        map.put("brand", getBrand() + " " + getModel());
        map.put("lang", getLang());
        map.put("time", getTimestamp());
        return map;
    }

    /**
     * 获取postData参数
     */
    public String getRequestParams() {
        String params = "";

        try {
            // Built from the signed map, so the encrypted password and "sign" both end up inside
            // the encoded blob.
            JSONObject json = new JSONObject(generateRequestParamsMap());
            // The UTF-8 JSON is Base64-encoded with NO_WRAP so it has no line breaks, then
            // URL-encoded so that '+', '/' and '=' survive in a form body.
            params = URLEncoder.encode(new String(Base64.encode(json.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8"), "utf-8");
        } catch (Exception e) {
            // On any failure the error is only printed and params stays empty, so the method
            // returns "data=" instead of throwing.
            e.printStackTrace();
        }
        return "data" + "=" + params;
    }

    /**
     * 获取请求方式
     */
    public String getRequestMethod(){
        // None of the request classes here override this method.
        return "POST";
    }



    /**
     * 获取子类请求地址
     */
    public abstract String getRequestUrl();

    private String getAdId(){
        return MetaDataUtil.getAdId(mCtx);
    }

    private String getDeviceId(){
        return SystemInfoUtil.getDeviceId(mCtx);
    }

    private String getIMEI(){

        return PhoneInfoUtil.getImei(mCtx);
    }

    private String getOAID(){
        return SharedPrefsUtil.getDeviceOaid(mCtx);
    }

    private String getMac(){
        return SystemInfoUtil.getMacAddress();
    }

    private String getGameId(){
        return MetaDataUtil.getGameId(mCtx);
    }

    public String getPackageName(){
        return mCtx.getPackageName();
    }

    private String getPackageId(){
        return MetaDataUtil.getPackageId(mCtx);
    }

    private String getPlatform(){
        return MetaDataUtil.getPlatform(mCtx);
    }

    private String getOs(){
        // The OS name and the SDK version are fixed strings sent with every request.
        return "android";
    }

    private String getOsVersion(){
        return SystemInfoUtil.getOsVersion();
    }

    private String getAppVersion(){
        return SystemInfoUtil.getVersionCode(mCtx);
    }

    private String getSDKVersion(){
        return "v6.1.7";
    }

    private String getBrand(){
        return SystemInfoUtil.getBrand();
    }

    private String getModel(){
        return SystemInfoUtil.getModel();
    }

    private String getLang(){
        return SystemInfoUtil.getLanguage();
    }

    private String getTimestamp(){
        // Unix time in whole seconds as a string, so 1700000000999 ms becomes "1700000000".
        return "" + System.currentTimeMillis() / 1000;
    }
}
