/*
 * Builds one AES key from a fixed ASCII string and, at construction, an encrypting and a
 * decrypting cipher from it, then turns UTF-8 text into Base64 ciphertext. encryptToBase64 feeds
 * encrypt, which reuses the shared encryptCipher for every call. Failures are printed and come
 * back as null results rather than exceptions.
 */
package app.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public final String key = "AES_KEY_16_CHARS";
    public Cipher encryptCipher;
    public Cipher decryptCipher;
    public SecretKeySpec keySpec;

    public AesCipher() {
        this.initCipher();
    }

    /**
     * Runs from the constructor. If a step throws, the fields set before it keep their values and
     * the later ones stay null, so a null encryptCipher later fails inside encrypt's try and
     * yields null.
     */
    public final void initCipher() {
        try {
            byte[] rawKey = "AES_KEY_16_CHARS".getBytes("ASCII");
            this.keySpec = new SecretKeySpec(rawKey, "AES");
            this.encryptCipher = Cipher.getInstance("AES");
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, this.keySpec);
            this.decryptCipher = Cipher.getInstance("AES");
            this.decryptCipher.init(Cipher.DECRYPT_MODE, this.keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null or empty input returns null without touching the cipher. doFinal resets the cipher to
     * its initialized state, so the same instance serves the next call.
     */
    public byte[] encrypt(byte[] data) {
        byte[] cipherBytes = null;
        if (data != null && data.length > 0) {
            try {
                cipherBytes = this.encryptCipher.doFinal(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cipherBytes;
    }

    /**
     * NO_WRAP gives a single line with no line breaks. Null content, an encoding failure or empty
     * ciphertext all return null.
     */
    public String encryptToBase64(String content) {
        if (content == null) {
            return null;
        } else {
            try {
                byte[] cipherBytes = this.encrypt(content.getBytes("utf-8"));
                if (cipherBytes != null && cipherBytes.length > 0) {
                    return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
