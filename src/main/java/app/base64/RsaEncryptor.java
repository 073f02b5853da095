package app.base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import codec.Base64Helper;

public class RsaEncryptor {
    public byte[] decodeKeyBytes(String b64Key) {
        final byte[] bs = b64Key.getBytes();
        return Base64Helper.decode(bs);
    }

    public String decodeToString(byte[] data) {
        byte[] bs = Base64Helper.encode(data);
        return new String(bs);
    }

    public byte[] encryptRsa(byte[] raw, String b64PublicKey) throws Exception {
        byte[] keyBytes = decodeKeyBytes(b64PublicKey);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);

        Cipher RSA = Cipher.getInstance("RSA/None/PKCS1Padding");

        RSA.init(Cipher.ENCRYPT_MODE, publicKey);
        return RSA.doFinal(raw);
    }
}
