/*
 * Computes message digests over a checked slice of a byte array and renders them as lowercase hex.
 * md5HexOfString encodes text as UTF-8, md5Hex hashes that array through digest, and toHex formats
 * the 16 result bytes as 32 characters. Every failure along this path returns null.
 */
package app.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public DigestUtil() {
    }

    /**
     * Each byte becomes two characters, high nibble first: for 0xAB, (0xAB & 240) >>> 4 = 10 and
     * 0xAB & 15 = 11, giving "ab". Null or empty input returns null.
     */
    public static String toHex(byte[] bs) {
        if (bs != null && bs.length > 0) {
            int l = bs.length;
            StringBuilder buf = new StringBuilder(l << 1);

            for(int i = 0; i < l; ++i) {
                buf.append(HEX_DIGITS[(bs[i] & 240) >>> 4]).append(HEX_DIGITS[bs[i] & 15]);
            }

            return buf.toString();
        } else {
            return null;
        }
    }

    /**
     * The slice must start inside the array and end on its last index or earlier. For a length of
     * 10, begin 8 with len 2 ends at index 9 and passes, while len 3 ends at 10 and fails. A zero
     * len or an empty array fails.
     */
    public static boolean isValidRange(byte[] data, int beginIndex, int len) {
        if (data != null && beginIndex >= 0 && len > 0) {
            int length = data.length;
            if (length <= 0) {
                return false;
            } else {
                return beginIndex <= length - 1 && beginIndex + len - 1 <= length - 1;
            }
        } else {
            return false;
        }
    }

    /**
     * An unknown algorithm name is printed and yields null, the same result as an invalid range.
     */
    public static byte[] digest(byte[] data, int offset, int length, String digestAlgorithm) {
        if (!isValidRange(data, offset, length)) {
            return null;
        } else {
            MessageDigest digester = null;
            byte[] result = null;

            try {
                digester = MessageDigest.getInstance(digestAlgorithm);
                digester.update(data, offset, length);
                result = digester.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    public static byte[] md5(byte[] data, int offset, int length) {
        return digest(data, offset, length, "MD5");
    }

    public static String md5Hex(byte[] data, int offset, int length) {
        return toHex(md5(data, offset, length));
    }

    /**
     * Null or empty text returns null before any hashing.
     */
    public static String md5HexOfString(String str) {
        if (str != null && !"".equals(str)) {
            try {
                byte[] strBytes = str.getBytes("utf-8");
                return md5Hex(strBytes, 0, strBytes.length);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
