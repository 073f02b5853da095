/*
 * Wraps the JCE "AES" cipher to encrypt and decrypt byte arrays with raw key bytes and to generate
 * a fresh 256-bit key; decrypt needs the same key bytes that encrypt used.
 */
package com.garralin.mobile;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 对称加密解密
 */
public class AESUtil {

    static public int test(int iParm)
    {
        return iParm+2;
    }

    /**
     * The key array must be 16, 24 or 32 bytes, or init throws; mode and padding are the provider
     * defaults for "AES".
     */
    public static byte[] encrypt(byte[] src, byte[] key) throws Exception {
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        return cipher.doFinal(src);
    }

    /*
     * 解密
     */
    public static byte[] decrypt(byte[] src, byte[] key) throws Exception {
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        return cipher.doFinal(src);
    }

    /**
     * 256 bit 生成
     */
    public static byte[] initKey() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        //128位 192位 256位
        kg.init(256);
        SecretKey secretKey = kg.generateKey();
        return secretKey.getEncoded();
    }

}
