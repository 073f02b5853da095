/*
 * Encrypts and decrypts strings and files with AES, building a SecretKeySpec from either a string
 * or raw bytes. The string methods produce and accept Base64 text. The file methods hand back lazy
 * cipher streams that the caller owns. The encryptBitmap methods read a whole file through the
 * cipher into memory. Overloads without an algorithm argument use the plain "AES" transformation,
 * and get loads raw key bytes from the app's assets.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 针对文件和字符串的AES加密解密
 */
public class AESUtil {
    /**
     * Algorithm name given to SecretKeySpec; the constant below is the transformation passed to
     * Cipher.getInstance by the overloads that take no algorithm.
     */
    private final static String KEY_ALGORITHM = "AES";
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES";
    /**
     * 字节数组 输入流转换
     */
    public final static byte[] input2byte(InputStream in)
            throws IOException {
        // Reads in 100-byte chunks until read returns zero or -1 and keeps everything in memory;
        // the stream is not closed here, so callers close it themselves, as encryptBitmap does in
        // its finally block.
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = in.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] in2b = swapStream.toByteArray();
        return in2b;
    }
    public static InputStream decrypt(File sourceFile,
                                      String key) throws Exception {
        return decrypt(sourceFile, getAESKey(key), DEFAULT_CIPHER_ALGORITHM);
    }

    private static InputStream decrypt(File sourceFile, Key key,
                                       String algorithm) throws Exception {
        // Nothing is decrypted yet: bytes are decrypted as the returned stream is read, and the
        // caller must close it to release the underlying FileInputStream.
        Cipher cipher = Cipher.getInstance(algorithm);

        cipher.init(Cipher.DECRYPT_MODE, key);

        InputStream cin = new CipherInputStream(new FileInputStream(sourceFile),
                cipher);
        return cin;
    }

    public static InputStream decrypt(File sourceFile,
                                      byte[] keyBytes) throws Exception {
        return decrypt(sourceFile, keyBytes, DEFAULT_CIPHER_ALGORITHM);
    }

    private static InputStream decrypt(File sourceFile, byte[] keyBytes,
                                       String algorithm) throws Exception {
        Key key = null;
        key = getAESKey(keyBytes);
        return decrypt(sourceFile, key, algorithm);
    }

    public static String decrypt(String data, String key) throws Exception {
        return decrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }
    public static String decrypt(String cipherText, String key,
                                 String algorithm) throws Exception {
        // Base64-decodes the text, decrypts it in one doFinal call and decodes the bytes with the
        // platform default charset, so it reverses encrypt(String, String, String) only with the
        // same key, algorithm and charset.
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, getAESKey(key));

        byte[] decryptData = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(decryptData);
    }

    public static OutputStream encrypt(File sourceFile,
                                       String key) throws Exception {
        return encrypt(sourceFile, getAESKey(key), DEFAULT_CIPHER_ALGORITHM);
    }

    private static OutputStream encrypt(File sourceFile, Key key,
                                        String algorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);

        cipher.init(Cipher.ENCRYPT_MODE, key);

        // FileOutputStream truncates any existing file, and CipherOutputStream writes the last
        // block, with its padding, only when the returned stream is closed, so the caller must
        // close it.
        OutputStream cout = new CipherOutputStream(new FileOutputStream(sourceFile), cipher);
        return cout;
    }

    public static OutputStream encrypt(File sourceFile,
                                       byte[] keyBytes) throws Exception {
        return encrypt(sourceFile, keyBytes, DEFAULT_CIPHER_ALGORITHM);
    }

    private static OutputStream encrypt(File sourceFile, byte[] keyBytes,
                                        String algorithm) throws Exception {
        Key key = null;
        key = getAESKey(keyBytes);
        return encrypt(sourceFile, key, algorithm);
    }

    public static String encrypt(String data, String key) throws Exception {
        return encrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    public static String encrypt(String data, String key, String algorithm)
            throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, getAESKey(key));

        // getBytes uses the platform default charset, which must match the one decrypt uses to
        // rebuild the string.
        byte[] transformedData = cipher.doFinal(data.getBytes());

        // Base64.DEFAULT wraps long output into lines and ends with a newline; decrypt decodes
        // with the same flag, which accepts that layout.
        return new String(Base64.encode(transformedData, Base64.DEFAULT));
    }

    /**
     * 将文件对象用AES加密，返回加密后的字节数组
     */
    public static byte[] encryptBitmap(File sourceFile,String key,String algorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);

        cipher.init(Cipher.ENCRYPT_MODE, getAESKey(key));

        // Pulls the file through a CipherInputStream in ENCRYPT_MODE, so the returned bytes are
        // the ciphertext of the whole file; closing the cipher stream also closes the file stream.
        CipherInputStream cout = new CipherInputStream(new FileInputStream(sourceFile), cipher);

        byte[] buf;
        try {
            buf = input2byte(cout);
        } finally {
            cout.close();
        }
        return buf;
    }
    public static byte[] encryptBitmap(String bitmap, String key, String algorithm)
            throws Exception {
        // Same steps as the File overload, with the file built from the given path.
        File sourceFile = new File(bitmap);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, getAESKey(key));

        CipherInputStream cout = new CipherInputStream(new FileInputStream(sourceFile), cipher);
        byte[] buf;
        try {
            buf = input2byte(cout);
        } finally {
            cout.close();
        }
        return buf;
    }

    public static byte[] get(Context context) {
        //获取aes密钥
        InputStream is = null;
        // A single read may fill fewer than 16 bytes and leave the rest zero; the array is
        // returned either way, and null only when opening or reading throws.
        byte[] tempkey = new byte[16];
        try {
            is = context.getAssets().open("aes.key");
            is.read(tempkey);
            return tempkey;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(is);
        }
    }
    private static Key getAESKey(String key) {
        // Copies at most the first 16 bytes of the key's default-charset encoding into a zeroed
        // 16-byte array, giving a 128-bit key: "abc" yields its 3 bytes followed by 13 zeros,
        // while a 20-byte string keeps only its first 16.
        byte[] k = new byte[16];
        byte[] tmp = key.getBytes();

        for (int i = 0; i < 16; i++) {
            if (i >= tmp.length)
                break;
            k[i] = tmp[i];
        }
        Key k2 = new SecretKeySpec(k, KEY_ALGORITHM);

        return k2;
    }
    private static Key getAESKey(byte[] keyBytes) {
        // Uses the bytes as given; a length other than 16, 24 or 32 makes cipher.init throw
        // InvalidKeyException.
        Key k2 = new SecretKeySpec(keyBytes, KEY_ALGORITHM);

        return k2;
    }
}
