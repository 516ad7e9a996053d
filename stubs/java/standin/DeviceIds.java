// Shared by the stand-ins in stubs/java: a stable id of this device, and a short SHA-256 in hex.
package standin;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

public final class DeviceIds {

    private DeviceIds() {
    }

    /** ANDROID_ID, or a UUID made from the package name where there is none. */
    public static String androidId(Context ctx) {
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
        return androidId;
    }

    /** The first 16 bytes of the SHA-256 of s, as 32 hex digits. */
    public static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", d[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
