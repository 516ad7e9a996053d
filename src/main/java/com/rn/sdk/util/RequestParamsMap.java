/*
 * A key-sorted String map whose put drops entries with an empty key or value, except the key
 * "user_id", which is stored whatever its value.
 */
package com.rn.sdk.util;

import android.text.TextUtils;

import java.util.TreeMap;

/**
 * 参数map 默认对TreeMap有序化
 */
public class RequestParamsMap extends  TreeMap<String , String>{
    private static final long serialVersionUID = -8614397657819786793L;

    @Override
    public String put(String key, String value) {
        if("user_id".equals(key)){
            return  super.put(key,value);
        }else if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            return super.put(key,value);
        }else{
            // Nothing is stored on this path; callers get "" instead of a previous value.
            return "";
        }
    }

}
