package com.mitavan.onemap.multimedia.utils;

import android.app.Activity;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.mitavan.zxjg.common.business.data.FiveParams;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

/**
 * The evidence-photo seal: a device key pair kept in the Android key store (its public key is sent
 * to the server, which returns a certificate kept here), the MD5 of a photo's bytes, and the check
 * code, the device's signature over the user name and that hash.
 */
public class CameraSecurityHelper {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String ALIAS = "camera_security";
    private static final String PREFS = "camera_security";

    public static String getPublicKey(Context context) throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        if (!keyStore.containsAlias(ALIAS)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE);
            generator.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256).build());
            generator.generateKeyPair();
        }
        byte[] encoded = keyStore.getCertificate(ALIAS).getPublicKey().getEncoded();
        return Base64.encodeToString(encoded, Base64.NO_WRAP);
    }

    public static void saveCertificate(Context context, String certificate) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("certificate", certificate).apply();
    }

    /**
     * The certificate the server issued for this device, "" before one is saved.
     */
    public static String getCertificate(Activity activity) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("certificate", "");
    }

    /**
     * MD5 of the bytes as lowercase hex.
     */
    public static String getHash(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device key's signature (SHA256withECDSA, Base64) over "userName|hash"; "" when the device
     * has no key yet.
     */
    public static String getCheckCodeNew(Activity activity, String userName, String hash, FiveParams fiveParams) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            PrivateKey key = (PrivateKey) keyStore.getKey(ALIAS, null);
            if (key == null) {
                return "";
            }
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update((userName + "|" + hash).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
