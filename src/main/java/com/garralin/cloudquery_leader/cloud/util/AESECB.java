/*
 * Decrypts hex-encoded AES/ECB/PKCS5Padding ciphertext into a UTF-8 string, with a key that
 * Md5Util.getMd5_16 derives from another input string. descryptImgWkt derives that key and calls
 * decrypt, and decrypt builds the cipher key through getKey; any failure is logged and gives a
 * null result.
 */
package com.garralin.cloudquery_leader.cloud.util;

import com.garralin.cloudquery_leader.LogHelper;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.Md5Util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class AESECB {

    /** 算法名称*/
    private static final String KEY_ALGORITHM = "AES";

    /**
     * Returns null when the key is null, or when hex decoding, cipher setup or decryption throws;
     * the inner catch logs the error and then falls through to the final return null.
     */
    private static String decrypt(String theKey ,String data) {
        try {
            String addKey = theKey;
            if (addKey == null) {
                System.out.print("Key为空null");
                return null;
            }

            SecretKeySpec secretKey = getKey(addKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");      //解密
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] buffer = Hex.decodeHex(data.toCharArray());

            // 得到解密后的字节数组
            byte[] deCiphertext = null;

            // 解密
            try {
                deCiphertext = cipher.doFinal(buffer);
                String finalResultStr = new String(deCiphertext, "utf-8");
                LogUtils.i("haha", "解密成功" + finalResultStr);
                return finalResultStr;
            } catch (Exception e) {
                LogHelper.errorWithCause("haha", "解密失败", e);
            }

        }catch (Exception e) {
            LogHelper.errorWithCause("haha", "解密失败", e);
        }
        return null;

    }

    public static String descryptImgWkt(String wkt,String txlx){
        String addKey= Md5Util.getMd5_16(wkt);
        return decrypt(addKey,txlx);
    }

    /**
     * 转换密钥
     */
    private static SecretKeySpec getKey(String key) throws Exception{
        // getBytes uses the platform default charset, and the bytes are copied into a 16-byte
        // array, so a shorter key is padded with zero bytes and a longer one is cut to its first
        // 16, which always gives a 128-bit AES key.
        byte[] arrBTmp = key.getBytes();
        byte[] arrB = new byte[16]; // 创建一个空的16字节数组（默认值为0）

        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }

        SecretKeySpec skeySpec = new SecretKeySpec(arrB,KEY_ALGORITHM);

        return skeySpec;
    }

    public static void main(String[] args) throws Exception {
    }

}
