/*
 * Parses an order record from JSON into cno, createTime, amount and productName, and isValid tells
 * whether a cno was found.
 */
package com.rn.sdk.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class RnPayOrder {

    public String cno;
    public String createTime;
    public String amount;
    public String productName;

    public RnPayOrder(){
    }

    public RnPayOrder(String productName, String cno, String createTime, String amount) {
        this.productName = productName;
        this.cno = cno;
        this.createTime = createTime;
        this.amount = amount;
    }

    /**
     * Empty or malformed input never throws: the exception is printed and an order with all fields
     * null comes back, so isValid is false.
     */
    public static RnPayOrder buildFromJsonData(String data){
        RnPayOrder orderInfo = new RnPayOrder();
        try {
            if (!TextUtils.isEmpty(data)){
                orderInfo = buildFromJsonObject(new JSONObject(data));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return orderInfo;
    }

    /**
     * JSON keys differ from field names: "productname", "createtime" and "price" fill productName,
     * createTime and amount. Missing keys become "", and a null object gives null fields.
     */
    public static RnPayOrder buildFromJsonObject(JSONObject jsonObject){
        RnPayOrder orderInfo = new RnPayOrder();
        if (jsonObject != null){
            try {
                orderInfo.productName = jsonObject.optString("productname","");
                orderInfo.cno = jsonObject.optString("cno","");
                orderInfo.createTime = jsonObject.optString("createtime","");
                orderInfo.amount = jsonObject.optString("price","");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return orderInfo;
    }

    public boolean isValid(){
        return !TextUtils.isEmpty(cno);
    }
}
