/*
 * Base64 and RSA helpers. A Base64 public key is decoded and read as an X.509 key, then used to
 * encrypt bytes. Callers Base64-encode the result with decodeToString.
 */
package app.base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class RsaEncryptor {
    public byte[] decodeKeyBytes(String b64Key) {
        final byte[] bs = b64Key.getBytes();
        return Base64.decodeBase64(bs);
    }

    public String decodeToString(byte[] data) {
        // Despite its name, this method Base64-encodes the data.
        byte[] bs = Base64.encodeBase64(data);
        return new String(bs);
    }

    public byte[] encryptRsa(byte[] raw, String b64PublicKey) throws Exception {
        byte[] keyBytes = decodeKeyBytes(b64PublicKey);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);

        // A single doFinal with PKCS#1 padding means raw must fit in one block: at most the key's
        // byte length minus 11.
        Cipher RSA = Cipher.getInstance("RSA/None/PKCS1Padding");

        RSA.init(Cipher.ENCRYPT_MODE, publicKey);
        return RSA.doFinal(raw);
    }
}
