/*
 * Holds two status constants and a helper that renders a 16-byte array as 32 lowercase hex digits,
 * throwing RuntimeException for any other length.
 */
package com.garroto.vmssdk.player;

public class Api {
    public static final int E_WOULDBLOCK = 1;
    public static final int E_OK = 0;
    
    public static String byteArray2String(byte[] mac) {
        if (mac.length != 16) {
            throw new RuntimeException("invalid array length : " + mac.length);
        }
        // Boxing is needed because String.format takes Object varargs; a byte[] cannot be cast to
        // Object[].
        Byte[] byteArray = new Byte[16];
        for (int i = 0; i < 16; i++) {
            byteArray[i] = mac[i];
        }
        String result = String.format("%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x", (Object[]) byteArray);
        return result;
        
    }
}
