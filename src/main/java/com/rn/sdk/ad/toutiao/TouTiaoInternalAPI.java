/*
 * Drives the older applog classes entirely through RefHelper by class name, so this code needs
 * none of them at compile time. init probes for TeaConfig and sets the static isAvailable flag.
 * Every tracking and lifecycle method returns early until that flag is set, so init must run
 * first. Configuration goes through a reflective builder chain that ends in TeaAgent.init. Events
 * map to static methods of EventUtils, AppLogNewUtils and TeaAgent.
 */
package com.rn.sdk.ad.toutiao;

import android.app.Activity;
import android.content.Context;

import com.rn.sdk.ad.helper.RefHelper;
import com.rn.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TouTiaoInternalAPI {

	private final static String TeaConfig_ClassName = "com.ss.android.common.applog.TeaConfig";
	private final static String TeaConfigBuilder_ClassName = "com.ss.android.common.applog.TeaConfigBuilder";
	private final static String TeaAgent_ClassName = "com.ss.android.common.applog.TeaAgent";
	private final static String AppLogNewUtils_ClassName = "com.ss.android.common.lib.AppLogNewUtils";
	private final static String EventUtils_ClassName = "com.ss.android.common.lib.EventUtils";

	/**
	 * Set to true once init finds TeaConfig and never reset here; all event methods use it as
	 * their gate.
	 */
	private static boolean isAvailable = false;


	public static void init(Context context,String toutiao_appname, String toutiao_channel,int toutiao_appid) {
        Logger.d("TouTiaoInternalAPI.init() called, appName="+toutiao_appname+",channel="+toutiao_channel+",appid="+toutiao_appid);
	    // TeaConfig's class is both the presence probe and the parameter type used below for
	    // TeaAgent.init.
	    Class cls = RefHelper.getClass(TeaConfig_ClassName);
		if (cls == null) {
			Logger.e("TouTiao Old API is not Used !");
            return;
		}
		// Set before the builder chain runs, so a later failure in the chain still leaves events
		// enabled, and each reflective call then just yields null.
		isAvailable = true;

		// 链式调用：每个 setter 的返回值作为下一次调用的对象
		Object builder = RefHelper.invokeStaticMethod(TeaConfigBuilder_ClassName, "create", new Class[]{Context.class},new Object[]{context});
		// If any step returns null, later steps get a null receiver, fail inside RefHelper and
		// also return null, so TeaAgent.init can end up receiving null.
		builder = RefHelper.invokeInstanceMethod(TeaConfigBuilder_ClassName,builder,"setAppName",new Class[]{String.class},new Object[]{toutiao_appname});
		builder = RefHelper.invokeInstanceMethod(TeaConfigBuilder_ClassName,builder,"setChannel",new Class[]{String.class},new Object[]{toutiao_channel});
		builder = RefHelper.invokeInstanceMethod(TeaConfigBuilder_ClassName,builder,"setAid",new Class[]{int.class},new Object[]{toutiao_appid});
		// Null argTypes and values select the no-argument createTeaConfig.
		Object teaconfig = RefHelper.invokeInstanceMethod(TeaConfigBuilder_ClassName,builder,"createTeaConfig", null,null);
		RefHelper.invokeStaticMethod(TeaAgent_ClassName,"init", new Class[]{cls},new Object[]{teaconfig});

		// The debug switch passed to TeaAgent.setDebug follows Logger.isDebugOn; the if/else below
		// only logs.
		boolean isDebugOn = Logger.isDebugOn();

		//是否是调试模式
		if (isDebugOn) {
            Logger.d("TouTiao SDK is Debug On");
		} else {
			Logger.d("TouTiao SDK is Debug Off");
		}

		//设置SDK 调试
		RefHelper.invokeStaticMethod(TeaAgent_ClassName,"setDebug", new Class[]{boolean.class},new Object[]{isDebugOn});

	}

	/**
	 * logout passes null through this same call.
	 */
	private static void setUserUniqueID(String userid) {
        Logger.d("TouTiaoInternalAPI.setUserUniqueID() called, userid="+userid);
		RefHelper.invokeStaticMethod(TeaAgent_ClassName,"setUserUniqueID", new Class[]{String.class},new Object[]{userid});
	}


	public static void trackRegister(String method) {
        if(!isAvailable) {
            return;
        }
        Logger.d("TouTiaoInternalAPI.trackRegister() called, method="+method);
		// setRegister always receives true as its boolean argument, after the method name.
		RefHelper.invokeStaticMethod(EventUtils_ClassName,"setRegister",
				new Class[]{String.class,boolean.class},
				new Object[]{method,true});
	}

	/**
	 * Order matters here: the unique user id is set first, then SDK_LOGIN is sent with {"userid":
	 * id}. A JSONException skips only the event, because the id has already been set by then.
	 */
	public static void trackLogin(String userid) {
        if(!isAvailable) {
            return;
        }
        Logger.d("TouTiaoInternalAPI.trackLogin() called, userId="+userid);
		setUserUniqueID(userid);
		JSONObject object = new JSONObject();
		try {
			object.put("userid",userid);
			trackCustomEvent("SDK_LOGIN",object);
		} catch (JSONException e) {
			e.printStackTrace();
		}


	} 

	/**
	 * params may be null, as TouTiaoAPI's optJSONObject can supply, and is passed on as is.
	 */
	public static void trackCustomEvent(String event_name,JSONObject params) {
        if(!isAvailable) {
            return;
        }
        Logger.d("TouTiaoInternalAPI.trackCustomEvent() called, eventName = "+event_name+",eventParams = " + params);
		RefHelper.invokeStaticMethod(AppLogNewUtils_ClassName,"onEventV3",
				new Class[]{String.class,JSONObject.class},
				new Object[]{event_name,params});
	}

	public static void trackPurchase(String content_type,String content_name,String content_id,String payment_channel,int currency_amount){
        if(!isAvailable) {
            return;
        }
        Logger.d("TouTiaoInternalAPI.trackPurchase() called, content_type="+content_type+",content_name="+content_name+",content_id="+content_id
                +",payment_channel="+payment_channel+",currency_amount="+currency_amount);

	    // The argument order is type, name, id, a fixed count of 1, channel, a fixed currency of
	    // "CNY", true, then the amount. For example, an amount of 6 gives setPurchase(type, name,
	    // id, 1, channel, "CNY", true, 6).
	    RefHelper.invokeStaticMethod(EventUtils_ClassName,"setPurchase",
				new Class[]{String.class,String.class,String.class,int.class,String.class,String.class,boolean.class,int.class},
				new Object[]{content_type,content_name,content_id,1,payment_channel,"CNY",true,currency_amount});
	}

	/**
	 * The Activity fills the Context parameter of TeaAgent.onResume; onPause below does the same.
	 */
	public static void onResume(Activity context) {
        if(!isAvailable) {
            return;
        }
        Logger.d("TouTiaoInternalAPI.onResume() called");
		RefHelper.invokeStaticMethod(TeaAgent_ClassName,"onResume",new Class[]{Context.class},new Object[]{context});
	}

	public static void onPause(Activity context) {
        if(!isAvailable) {
            return;
        }
        Logger.d("TouTiaoInternalAPI.onPause() called");
		RefHelper.invokeStaticMethod(TeaAgent_ClassName,"onPause",new Class[]{Context.class},new Object[]{context});
	}

	/**
	 * Only the user id is passed as null; isAvailable stays true, so later events are still sent.
	 */
	public static void logout() {//分离账号
        if(!isAvailable) {
            return;
        }
        Logger.d("TouTiaoInternalAPI.logout() called");
		setUserUniqueID(null);
	}
}
