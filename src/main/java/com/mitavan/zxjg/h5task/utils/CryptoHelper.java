/*
 * Picks, by key name, whether a string goes through the native Encryption routine or comes back as
 * given.
 */
package com.mitavan.zxjg.h5task.utils;

public class CryptoHelper {

    public static String decryptIfKeyed(String keyName, String what) {
        if ("MITAVAN1.0".equals(keyName)) {
            // Rebinds the shared native handle on each matching call, so encryptOrDefault always
            // runs with a freshly bound handle.
            Encryption.getInstance().handle = Encryption.getInstance().nativeHandle("YOUR_NATIVE_KEY");
            return Encryption.getInstance().encryptOrDefault(what);
        } else {
            return what;
        }
    }
}
