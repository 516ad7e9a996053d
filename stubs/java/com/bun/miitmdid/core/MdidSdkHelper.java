// Stand-in for the MSA OAID SDK's MdidSdkHelper: only the members this SDK calls.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import standin.DeviceIds;

public final class MdidSdkHelper {

    /** No context at all: the device cannot be identified. */
    public static final int RESULT_DEVICE_NOSUPPORT = 1008612;
    /** The answer goes to the listener. */
    public static final int RESULT_DELAY = 1008614;

    private MdidSdkHelper() {
    }

    /**
     * Works out this device's OAID and hands it to the listener (on the calling thread, before
     * returning), then returns the "answered through the listener" code.
     */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        Context ctx = context != null ? context : JLibrary.appContext;
        if (ctx == null) {
            return RESULT_DEVICE_NOSUPPORT;
        }
        final String oaid = deviceOaid(ctx);
        if (logOn) {
            Log.d("MdidStandIn", "InitSdk: oaid = " + oaid);
        }
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public boolean isSupported() {
                    return true;
                }

                @Override
                public String getOAID() {
                    return oaid;
                }
            });
        }
        return RESULT_DELAY;
    }

    /** SHA-256 of ANDROID_ID (or of a UUID made from the package name), as 32 hex digits. */
    static String deviceOaid(Context ctx) {
        return DeviceIds.sha256Hex(DeviceIds.androidId(ctx));
    }
}
