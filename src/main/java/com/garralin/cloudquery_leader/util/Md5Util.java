package com.garralin.cloudquery_leader.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests of files and strings.
 */
public class Md5Util {

    /** the MD5 digest of the file, null when it cannot be read */
    public static byte[] getFileMD5Byte(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    /** the file's MD5 as 32 lower-case hex digits, "" when it cannot be read */
    public static String getFileMD5(String path) {
        byte[] md5 = getFileMD5Byte(path);
        return md5 == null ? "" : toHex(md5);
    }

    /** the middle 16 hex digits of the text's MD5 */
    public static String getMd5_16(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8))).substring(8, 24);
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
