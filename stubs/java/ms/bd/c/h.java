// Stand-in for the security SDK's ms.bd.c.h string decoder: only the member this SDK calls.
package ms.bd.c;

public final class h {

    private h() {
    }

    /** Decodes nothing: there are no encrypted strings here, so the answer is always "". */
    public static Object a(int code, int flags, long seed, String key, byte[] data) {
        return "";
    }
}
