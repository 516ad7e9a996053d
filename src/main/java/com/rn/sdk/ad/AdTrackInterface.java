/*
 * Contract that each ad-tracking back end implements. AdAPI calls these methods with the same
 * Context and JSONObject it receives, so the key names inside params must be agreed between caller
 * and implementation. An implementation built from the config asset also needs a public
 * constructor taking the asset text as a String.
 */
package com.rn.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.rn.sdk.RNCallback;

import org.json.JSONObject;

public interface AdTrackInterface {

    public abstract void init(Context context, JSONObject params) ;

    //注册行为
    public abstract void trackRegister(Context context, JSONObject params) ;
    //登录行为
    public abstract void trackLogin(Context context, JSONObject params) ;

    //游戏等级变化的统计
    public abstract void trackLevelUp(Context context, JSONObject params) ;

    //角色创建
    public abstract void trackRoleCreated(Context context, JSONObject params) ;

    //自定义事件
    public abstract void trackCustomEvent(Context context, JSONObject params) ;

    //充值
    public abstract void trackPurchase(Context context, JSONObject params) ;

    public abstract void onResume(Activity activity) ;

    public abstract void onPause(Activity activity) ;

    //注销时调用
    public abstract void logout(Context context) ;

    public abstract void exit(Activity activity, RNCallback callback) ;


}
