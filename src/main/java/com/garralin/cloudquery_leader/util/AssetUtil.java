package com.garralin.cloudquery_leader.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the photo-verification certificate from the app's assets. No certificate ships with this
 * build, so the read gives null and the certificate check refuses ("未获取到证书！").
 */
public class AssetUtil {

    private static final String CERT_FILE = "cert/verify.cert";

    public static String readAssetsCert(Context context) {
        try (InputStream in = context.getAssets().open(CERT_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            return null;
        }
    }
}
