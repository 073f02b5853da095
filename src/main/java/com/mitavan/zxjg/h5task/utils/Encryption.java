/*
 * Wraps a native library behind a lazily created singleton. A caller first binds a native handle
 * through nativeHandle and stores it in the package-visible handle field, and encryptNative then
 * passes that handle to invoke1. encryptOrDefault sends empty text to invoke4 instead. The MD5 and
 * hex helpers are pure Java and need no handle.
 */
package com.mitavan.zxjg.h5task.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryption {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile Encryption instance;
    /**
     * Package-visible so CryptoHelper can assign it; it stays 0 until nativeHandle has been called
     * and stored.
     */
    long handle = 0;
    static {
        // Runs when the class is first initialized, so the first getInstance or native call loads
        // the library, and a missing library fails there with an UnsatisfiedLinkError.
        System.loadLibrary("Kingo_core");
    }

    private Encryption() {
    }

    public static Encryption getInstance() {
        if (instance == null) {
            synchronized (Encryption.class) {
                if (instance == null) {
                    instance = new Encryption();
                }
            }
        }
        return instance;
    }

    /**
     * Writes each byte as two lowercase hex digits, so a 16-byte MD5 digest gives 32 characters.
     */
    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255; for example byte 0x0A gives
            // "a", which the next step pads to "0a".
            String hex = Integer.toHexString(0xFF & digest[i]);
            if (hex.length() == 1)
                sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }

    public static native String invoke1(long p, String p1, String p2, String p3, String text, int p6);
    public static native String invoke2();

    public static String getNativeKey() {
        return invoke2();
    }

    public static native String invoke4();

    /**
     * Returns null for null or empty content, and also null if the MD5 algorithm is unavailable,
     * since that exception is only printed; bytes come from the platform default charset.
     */
    private static String md5Encode(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        MessageDigest messageDigest = null;
        String p = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(content.getBytes());
            p = toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return p;
    }

    public String encryptNative(String text) {
        // Uses whatever handle was last stored; the three null arguments and the int go to the
        // native side unchanged.
        return invoke1(handle, null, null, null, text, 5);
    }

    /**
     * Empty or null text skips the handle entirely and returns invoke4's value.
     */
    public String encryptOrDefault(String text) {
        return TextUtils.isEmpty(text) ? invoke4() : encryptNative(text);
    }

    public native long nativeHandle(String key);
}
