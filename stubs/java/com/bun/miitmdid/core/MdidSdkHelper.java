// Stand-in for the MSA OAID SDK's MdidSdkHelper: only the members this SDK calls.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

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
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
            // no content resolver: use the fallback below
        }
        if (androidId == null || androidId.length() == 0) {
            androidId = UUID.nameUUIDFromBytes(
                    String.valueOf(ctx.getPackageName()).getBytes(Charset.forName("UTF-8"))).toString();
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(androidId.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
