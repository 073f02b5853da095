/*
 * Wraps RSA with PKCS#1 padding for decrypting data with a public key, and builds that key from a
 * Base64 string either as an X.509-encoded key or as a raw modulus. Failures are printed and
 * reported as null.
 */
package app.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
    /** * 公钥解密 * * @param content 待解密数据 * @param privateKey 密钥 * @return byte[] 解密数据 */

    public static byte[] decrypt(byte[] content, PublicKey privateKey) {
        if (privateKey == null) {
            return null;
        }
        try {
            // 得到Cipher对象进行RSA解密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // 解密时，采用公钥解密
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // content must not be null; only the key is checked above.
            int inputLen = content.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // Input is decrypted in 128-byte blocks, each with its own doFinal call, and the
            // plaintexts are joined in order; for example 300 bytes go as 128, 128 and 44, and
            // each block must be a complete ciphertext or the call ends with null.
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > 128) {
                    cache = cipher.doFinal(content, offSet, 128);
                } else {
                    cache = cipher.doFinal(content, offSet, inputLen - offSet);
                }
                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                offSet = i * 128;
            }
            byte[] decryptedData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return decryptedData;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Build key
     * @param pubKey String
     * @param needString boolean
     * @return PublicKey
     */
    public static PublicKey buildPublicKey(String pubKey, boolean needString) {
        // Decoded before the try, so malformed Base64 throws a RuntimeException from Base64Codec
        // instead of returning null.
        byte[] pubKeyBytes = Base64Codec.decodeToBytes(pubKey);
        KeySpec keySpec;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // When true, the decoded bytes are read as an unsigned big-endian number; when false,
            // they are parsed as a DER SubjectPublicKeyInfo structure.
            if (needString) {
                // pubKey作为模数，指数取自空字符串
                byte[] modLe = Base64Codec.decodeToBytes("");
                BigInteger mod = new BigInteger(1, pubKeyBytes);
                BigInteger exp = new BigInteger(1, modLe);
                keySpec = new RSAPublicKeySpec(mod, exp);
            } else {
                keySpec = new X509EncodedKeySpec(pubKeyBytes);
            }
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }
}
