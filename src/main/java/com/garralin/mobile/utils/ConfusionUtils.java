package com.garralin.mobile.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Scrambles and unscrambles data with a key, keeping its length: the bytes are combined with a
 * key stream (SHA-256 of the key and a block counter), so the same call with the same key undoes
 * it. The app uses it for the media it keeps in its local database.
 */
public class ConfusionUtils {
  /** Scrambles source into dest (same length); false when the sizes differ or the key is empty. */
  public static boolean encrypt(BinaryData source, String key, BinaryData dest) {
    return apply(source, key, dest);
  }

  /** Undoes {@link #encrypt} with the same key. */
  public static boolean decrypt(BinaryData source, String key, BinaryData dest) {
    return apply(source, key, dest);
  }

  private static boolean apply(BinaryData source, String key, BinaryData dest) {
    if (source == null || dest == null || key == null || key.isEmpty() || dest.size() != source.size()) {
      return false;
    }
    byte[] in = source.getData();
    byte[] out = dest.getData();
    byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
    try {
      MessageDigest sha = MessageDigest.getInstance("SHA-256");
      byte[] block = new byte[0];
      for (int i = 0; i < in.length; i++) {
        if (i % 32 == 0) {
          sha.update(keyBytes);
          sha.update(new byte[] { (byte) (i >>> 29), (byte) (i >>> 21), (byte) (i >>> 13), (byte) (i >>> 5) });
          block = sha.digest();
        }
        out[i] = (byte) (in[i] ^ block[i % 32]);
      }
      return true;
    } catch (NoSuchAlgorithmException e) {
      Log.error("ConfusionUtils: " + e.getMessage());
      return false;
    }
  }
}
