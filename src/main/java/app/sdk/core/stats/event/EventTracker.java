/*
 * Turns each tracking call into a name plus a JSONObject of string properties and hands that pair
 * to EventUploader. A property whose value is null is left out of the JSON. The context passed by
 * the caller wins; the one saved by setup is used only when that argument is null. So setup must
 * run before any call made with a null context, and with neither context the event is logged and
 * dropped.
 */
package app.sdk.core.stats.event;

import android.content.Context;

import com.rn.sdk.entity.RNEventData;
import com.rn.sdk.util.Logger;

import org.json.JSONObject;

import java.util.HashMap;

import app.events.EventUploader;

/**
 * Records the SDK's named events. Each goes through EventUploader as an RNEventData(name, JSON of
 * its properties), stored and sent to the track endpoint. Never throws into the screens.
 */
public class EventTracker {

    private static volatile EventTracker instance;

    /**
     * The application context saved by setup; it is read only when a record call receives a null
     * context.
     */
    private Context appContext;

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * A null context keeps whatever context an earlier setup call saved.
     */
    public void setup(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public void trackEvent(Context context, String name) {
        record(context, name);
    }

    /**
     * The params map is copied into JSON first and roleid is added after. A non-null roleId
     * therefore overwrites any "roleid" key in params, while a null roleId leaves that key as
     * params had it.
     */
    public void trackEvent(Context context, String name, HashMap<String, String> params, String roleId) {
        JSONObject value = params == null ? new JSONObject() : new JSONObject(params);
        put(value, "roleid", roleId);
        record(context, name, value);
    }

    public void trackQueryItem(Context context, String productId, String result) {
        record(context, "query_item", "productid", productId, "result", result);
    }

    public void trackPlaceOrder(Context context, String productId) {
        record(context, "place_order", "productid", productId);
    }

    public void trackPaymentStatus(Context context, String productId, String orderNo, String prepayId, String status) {
        record(context, "payment_status", "productid", productId, "orderno", orderNo, "prepayid", prepayId, "status", status);
    }

    public void trackPayResult(Context context, String productId, String orderNo, String result) {
        record(context, "pay_result", "productid", productId, "orderno", orderNo, "result", result);
    }

    public void onTpLoginStart(Context context, String loginType) {
        record(context, "tp_login_start", "logintype", loginType);
    }

    public void onTpAuthFail(Context context, String msg, String loginType) {
        record(context, "tp_auth_fail", "msg", msg, "logintype", loginType);
    }

    public void onTpLoginFail(Context context, String error, String loginType) {
        record(context, "tp_login_fail", "error", error, "logintype", loginType);
    }

    public void trackSendCode(Context context, String scene, String phone) {
        record(context, "send_code", "scene", scene, "phone", phone);
    }

    public void trackPhoneInput(Context context, String source, String phone) {
        record(context, "phone_input", "source", source, "phone", phone);
    }

    public void trackLoginError(Context context, String error, String loginType) {
        record(context, "login_error", "error", error, "logintype", loginType);
    }

    /**
     * Records under the same "login_error" name as trackLoginError, so the two calls cannot be
     * told apart in the stored data.
     */
    public void trackError(Context context, String error, String loginType) {
        trackLoginError(context, error, loginType);
    }

    /**
     * Reads keyValues as key, value pairs. A trailing key without a value is ignored because the
     * loop needs i + 1 in range. Example: ("a", "1", "b") records {"a":"1"}.
     */
    private void record(Context context, String name, String... keyValues) {
        JSONObject value = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(value, keyValues[i], keyValues[i + 1]);
        }
        record(context, name, value);
    }

    private void record(Context context, String name, JSONObject value) {
        try {
            // The application context is used even when an Activity is passed in.
            Context ctx = context != null ? context.getApplicationContext() : appContext;
            if (ctx == null) {
                Logger.e("EventTracker: not set up, dropped " + name);
                return;
            }
            // Any exception from building or storing the event is caught below, so tracking never
            // throws into the caller.
            EventUploader.getInstance(ctx).recordEvent(ctx, new RNEventData(name, value.toString()));
        } catch (Exception e) {
            Logger.e("EventTracker: " + name + " not recorded: " + e);
        }
    }

    /**
     * A null value adds nothing, so that key is absent rather than stored as null. Any exception
     * from put is swallowed.
     */
    private static void put(JSONObject json, String key, String value) {
        try {
            if (value != null) {
                json.put(key, value);
            }
        } catch (Exception ignored) {
        }
    }
}
