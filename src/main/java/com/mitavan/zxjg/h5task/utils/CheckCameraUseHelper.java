/*
 * Gives this package one static entry point for the public key and certificate operations of
 * CameraSecurityHelper, with no logic of its own.
 */
package com.mitavan.zxjg.h5task.utils;

import android.content.Context;

import com.mitavan.onemap.multimedia.utils.CameraSecurityHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

public class CheckCameraUseHelper {

    /**
     * Returns whatever CameraSecurityHelper.getPublicKey produces for this context; the keystore,
     * crypto and I/O exceptions it declares pass straight through to the caller.
     */
    public static String getPublicKey(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        return CameraSecurityHelper.getPublicKey(context);
    }

    /**
     * Hands the key string to CameraSecurityHelper.saveCertificate unchanged and returns nothing.
     */
    public static void saveCertificate(Context context, String publicKey) {
        CameraSecurityHelper.saveCertificate(context, publicKey);
    }
}
