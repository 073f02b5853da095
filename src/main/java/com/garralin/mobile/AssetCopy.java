package com.garralin.mobile;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files shipped in the app's assets to the device's storage.
 */
public class AssetCopy {
  /** Copies the asset assetName into the folder dirPath (made when missing), under the same name. */
  public static void copyAssetToSDCard(AssetManager assets, String assetName, String dirPath) throws IOException {
    File dir = new File(dirPath);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    try (InputStream in = assets.open(assetName);
         OutputStream out = new FileOutputStream(new File(dir, assetName))) {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
    }
  }
}
