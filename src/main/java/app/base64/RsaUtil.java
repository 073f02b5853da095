/*
 * RSA helpers for data encrypted in blocks. buildPublicKey makes a PublicKey either from a raw
 * modulus or from X.509 bytes, and rsaDecrypt uses such a key to undo the encryption block by
 * block. The listed crypto failures are printed and turned into a null result, which callers must
 * check.
 */
package app.base64;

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

public class RsaUtil {

    public static byte[] rsaDecrypt(byte[] encryptedData, PublicKey publicKey) throws Exception {
        // A null key returns null without touching the data. A null array throws
        // NullPointerException, which is not among the caught exceptions.
        if (publicKey == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            int inputLen = encryptedData.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                // The input is cut into 128-byte blocks, each decrypted by its own doFinal and
                // appended. For 300 bytes the blocks start at 0, 128 and 256, and the last one is
                // 44 bytes long.
                if (inputLen - offSet > 128) {
                    cache = cipher.doFinal(encryptedData, offSet, 128);
                } else {
                    cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block count rather than added to, so it always
                // lands on a multiple of 128.
                offSet = i * 128;
            }
            byte[] decryptedData = out.toByteArray();
            out.close();
            return decryptedData;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PublicKey buildPublicKey(String publicKeyStr, boolean withMod) throws Exception {
        // Decoding happens before the try, so its exceptions go straight to the caller.
        byte[] keyBytes = Base64Codec.decode(publicKeyStr);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            KeySpec publicKeySpec = null;
            if (withMod) {
                byte[] raw = Base64Codec.decode("");
                // Signum 1 reads both byte arrays as unsigned big-endian numbers, so a modulus
                // whose first byte has its high bit set does not become negative. The exponent
                // comes from a separately decoded string.
                BigInteger modules = new BigInteger(1, keyBytes);
                BigInteger pubExp = new BigInteger(1, raw);
                publicKeySpec = new RSAPublicKeySpec(modules, pubExp);
            } else {
                publicKeySpec = new X509EncodedKeySpec(keyBytes);
            }
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            return publicKey;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
    }
}
