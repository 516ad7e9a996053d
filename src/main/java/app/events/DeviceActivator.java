/*
 * Activates the device with the server at most once. activate() returns early if a stored flag is
 * set; otherwise it waits three seconds on a new thread and sends an activation request. On
 * success, or on a 502 error, it saves the flag plus an end-of-day timestamp in shared
 * preferences. Any other outcome leaves the flag unset, so the next activate() call tries again.
 */
package app.events;

import app.sdk.util.ActivateFlagUtil;
import app.sdk.util.HttpUtil;
import app.sdk.util.SharedPrefsUtil;

import android.content.Context;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.ActivateRequestData;
import com.rn.sdk.entity.response.ActivateResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.util.Logger;

import java.util.Calendar;
import java.util.Date;

public class DeviceActivator {

    public static volatile DeviceActivator instance;
    public Context context;


    /**
     * Double-checked lazy creation; the volatile field makes the finished instance visible to
     * other threads, and only the first caller's context is kept.
     */
    public static DeviceActivator getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceActivator.class) {
                if (instance == null) {
                    instance = new DeviceActivator(context);
                }
            }
        }
        return instance;
    }

    public DeviceActivator(Context context) {
        this.context = context;
    }

    public void activate() {

        if (ActivateFlagUtil.isActivated(this.context)) {
            Logger.d("device was already activated");
            return;
        }

        Logger.d("start to activate the device..");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Interruption or any exception from the request lands in the catch below, so
                    // the attempt ends without saving the flag.
                    Thread.sleep(3000L);
                    sendActivationRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public final void sendActivationRequest() {
        handleActivationResponse(HttpUtil.request(new ActivateRequestData(this.context)));
    }

    public final void handleActivationResponse(NetworkResponse response) {
        boolean isActivate = false;
        // A transport failure skips parsing and counts as a failed activation.
        if (response.isSuccess()) {
            ActivateResponseData responseData = new ActivateResponseData(response.getResponse());
            com.rn.sdk.entity.Error error = ResponseChecker.check(responseData);
            if (error != null) {
                // code 502 (invalid device) is still recorded as activated
                if (502 == error.getCode()) {
                    isActivate = true;
                    Logger.e("the device is not valid and cannot be activated");
                }
            } else {
                isActivate = true;
            }
        }
        if (isActivate) {
            Logger.d("device activate successfully");
            ActivateFlagUtil.saveFlag(this.context);
            saveMidnightTimestamp(this.context);
        } else {
            Logger.e("device activate failed");
        }
    }

    public static void saveMidnightTimestamp(Context context) {
        SharedPrefsUtil.putLong(context, "activatemidnighttimestamp", getTodayMidnightTimestamp(context));
    }

    // seconds since the epoch at 23:59:59 of the current day
    public static long getTodayMidnightTimestamp(Context context){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Calendar todayLastTime = Calendar.getInstance();
        // Uses the device's default time zone. The milliseconds field keeps its current value from
        // getInstance, but the division by 1000 drops it, e.g. 23:59:59.734 becomes the whole
        // second 23:59:59.
        todayLastTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),23,59,59);
        return todayLastTime.getTime().getTime()/1000;
    }

    public static long getSavedMidnightTimestamp(Context context){
        return SharedPrefsUtil.getLong(context, "activatemidnighttimestamp");
    }

}
