/*
 * Wraps ConfusionUtils encryption and decryption for byte arrays, strings and files, and reports
 * success as a boolean with any failure text in a caller-supplied preason buffer. The byte-array
 * methods do the work: they check the arguments, run ConfusionUtils, then copy its output into the
 * caller's dest array. The String methods size a buffer from the input's bytes and delegate to
 * them. The file methods read a whole file through FileUtil, delegate, and hand the result back to
 * FileUtil to write. Every method that takes preason clears it on entry, so a reason only reflects
 * the latest call.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.mobile.utils.BinaryData;
import com.garralin.mobile.utils.ConfusionUtils;

import java.nio.charset.StandardCharsets;

public class DencryptUtil {
    public static boolean encryptMediaInfo(double x, double y, double z) {
        return true;
    }

    /**
     * Decrypts source, one byte per char as encrypt returns it, into strResult as default-charset
     * text. preason is cleared first and holds the failure text when false is returned.
     */
    public static boolean decrypt(String source, String key, StringBuffer strResult, StringBuffer preason) {
        preason.setLength(0);
        if (source == null || key == null || strResult == null) {
            preason.append("source or key or strResult cannot be null !");
            return false;
        }

        strResult.setLength(0);   //清除所有字符
        // ISO-8859-1 encodes each char as exactly one byte, so for text produced by
        // encrypt(String, ...) nSize equals source.length(); a 3-char input gives a 3-byte buffer.
        int nSize = source.getBytes(StandardCharsets.ISO_8859_1).length;
        byte[] dest = new byte[nSize];
        // The inner call has already cleared preason and may have left its own reason, so this
        // text is appended after it.
        if (!decrypt(source.getBytes(StandardCharsets.ISO_8859_1), key, dest, preason)) {
            preason.append("jni decrypt failed!");
            return false;
        }

        strResult.append(new String(dest));
        return true;
    }

    public static boolean decrypt(byte[] source, String key, byte[] dest, StringBuffer preason) {
        preason.setLength(0);
        if (source == null || key == null || dest == null) {
            preason.append("source or key or dest cannot be null!");
            return false;
        }
        // Output is copied back over dest.length bytes, so dest must match source in size; the
        // callers in this class allocate it as new byte[source.length].
        if (dest.length != source.length) {
            preason.append("the length of dest should equal to the length of source!");
            return false;
        }

        BinaryData destBD = new BinaryData(source);
        BinaryData keyBD = new BinaryData(dest);

        // When ConfusionUtils reports failure, false is returned with preason left empty; the
        // String wrappers then add their own text.
        boolean result = ConfusionUtils.decrypt(destBD, key, keyBD);
        if (result) {
            byte[] bs = keyBD.getData();
            // Copies the first dest.length bytes of keyBD's data into the caller's array, so the
            // result is seen through dest.
            for (int i = 0; i < dest.length; i++) {
                dest[i] = bs[i];
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean decryptFile(String srcPath, String destPath, String fileName, String keyRes, StringBuffer preason) {
        preason.setLength(0);

        // Reads the whole source file at once; a null result from FileUtil is treated as a read
        // failure.
        byte[] bytes = FileUtil.getFileBytes(srcPath);
        if (bytes == null) {
            preason.append("decrypte: get source file layerPic failed!");
            return false;
        }
        // Sized to the file so that the length check in decrypt(byte[], ...) passes.
        byte[] dest = new byte[bytes.length];
        boolean ret2 = decrypt(bytes, keyRes, dest, preason);
        if (ret2 == false) {
            return false;
        }
        // Writing is left to FileUtil, which also receives preason for its own failure text; its
        // result is returned unchanged.
        ret2 = FileUtil.getFile(dest, destPath, fileName, preason);
        return ret2;
    }

    /**
     * Mirrors decrypt(String, ...), with the same buffer sizing and reason handling; the result
     * holds one char per encrypted byte, so decrypt(String, ...) gets the bytes back.
     */
    public static boolean encrypt(String source, String key, StringBuffer strResult, StringBuffer preason) {
        preason.setLength(0);
        if (source == null || key == null || strResult == null) {
            preason.append("source or key or strResult cannot be null !");
            return false;
        }
        strResult.setLength(0);   //清除所有字符
        // Unlike decrypt(String, ...), this encodes with the platform default charset, so under
        // UTF-8 a char such as é takes two bytes and nSize can exceed source.length().
        int nSize = source.getBytes().length;
        byte[] dest = new byte[nSize];
        if (!encrypt(source.getBytes(), key, dest, preason)) {
            preason.append("jni encrypt failed!");
            return false;
        }

        strResult.append(new String(dest, StandardCharsets.ISO_8859_1));
        return true;
    }

    public static boolean encrypt(byte[] source, String key, byte[] dest, StringBuffer preason) {
        preason.setLength(0);
        if (source == null || key == null || dest == null) {
            preason.append("source or key or dest cannot be null!");
            return false;
        }
        // Same length rule as decrypt(byte[], ...): the output is copied back over dest.length
        // bytes.
        if (dest.length != source.length) {
            preason.append("the length of dest should equal to the length of source!");
            return false;
        }

        BinaryData destBD = new BinaryData(source);
        BinaryData keyBD = new BinaryData(dest);
        boolean result = ConfusionUtils.encrypt(destBD, key, keyBD);
        if (result) {
            byte[] bs = keyBD.getData();
            for (int i = 0; i < dest.length; i++) {
                dest[i] = bs[i];
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same flow as decryptFile but encrypting; dest is sized from the file so the length check
     * passes.
     */
    public static boolean encryptFile(String srcPath, String destPath, String fileName, String keyRes, StringBuffer preason) {
        preason.setLength(0);

        byte[] bytes = FileUtil.getFileBytes(srcPath);
        if (bytes == null) {
            preason.append("encrypt: get source file layerPic failed!");
            return false;
        }
        byte[] dest = new byte[bytes.length];
        boolean ret2 = encrypt(bytes, keyRes, dest, preason);
        if (ret2 == false) {
            return false;
        }
        ret2 = FileUtil.getFile(dest, destPath, fileName, preason);
        return ret2;
    }
}
