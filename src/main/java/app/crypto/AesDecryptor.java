/*
 * Decodes a Base64 string and decrypts it with AES in ECB mode with PKCS5 padding, returning the
 * UTF-8 text, or null when any step throws.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static final Charset utf8Charset = StandardCharsets.UTF_8;

    public static String decrypt(String encryptedBase64String, String key) {
        try {
            byte[] encryptedData = Base64.decode(encryptedBase64String, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // keys shorter than 16 chars are right-padded with '0'
            if (key.length() < 16) {
                StringBuilder paddedKey = new StringBuilder(key);
                // A 5-character key gets 11 zeros, giving 16 bytes for ASCII keys; longer keys
                // stay as they are, so their UTF-8 byte length must itself be a valid AES key
                // size.
                int addNum = 16 - key.length();
                for (int i = 0; i < addNum; i++) {
                    paddedKey.append("0");
                }
                key = paddedKey.toString();
            }
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(utf8Charset), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] decryptedBytes = cipher.doFinal(encryptedData);
            return new String(decryptedBytes, utf8Charset);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must treat null as failure, whether from bad Base64, a null or unusable key,
            // or bad padding.
            return null;
        }
    }
}
