/*
 * Converts between bytes and Base64 text using the "+/" alphabet and "=" padding. encodeTo packs
 * each three input bytes into 24 bits and emits four 6-bit indices into ALPHABET, padding the last
 * partial group. decodeTo reverses this through decodeSextet, writing up to three bytes per
 * four-character group. decode and encode wrap these for whole strings and arrays.
 */
package app.base64;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {

    static final char[] ALPHABET = (
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                    + "abcdefghijklmnopqrstuvwxyz"
                    + "0123456789+/"
    ).toCharArray();

    static int decodeSextet(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }

        if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        }

        if (c >= '0' && c <= '9') {
            return c - '0' + 26 + 26;
        }

        switch (c) {
            case '+':
                return 62;

            case '/':
                return 63;

            // Padding decodes as zero bits so a padded group can still be summed; decodeTo stops
            // on it by checking the raw character.
            case '=':
                return 0;

            // -1 marks a character outside the alphabet, which decodeTo skips between groups.
            default:
                Log.d("decode: ", String.valueOf(c));
                return -1;
        }
    }

    public static void decodeTo(String encoded, OutputStream out)
            throws IOException {

        int idx = 0;
        int len = encoded.length();

        boolean valid = true;

        while (valid) {

            // Whitespace and non-alphabet characters are skipped only here, before a group starts,
            // so each four-character group must be contiguous.
            while (idx < len
                    && (encoded.charAt(idx) <= ' '
                    || decodeSextet(
                    encoded.charAt(idx)
            ) == -1)) {
                idx++;
            }

            // Fewer than four characters left ends decoding, and a trailing partial group is
            // dropped.
            if (idx + 3 >= len) {
                return;
            }

            // Four sextets fill 24 bits. For example, "QQ==" gives 16<<18 plus 16<<12, and its top
            // byte (block >> 16) is 65.
            int block =
                    (decodeSextet(
                            encoded.charAt(idx++)
                    ) << 18)

                            + (decodeSextet(
                            encoded.charAt(idx++)
                    ) << 12)

                            + (decodeSextet(
                            encoded.charAt(idx++)
                    ) << 6)

                            + decodeSextet(
                            encoded.charAt(idx++)
                    );

            out.write(
                    (block >> 16) & 0xff
            );

            // Two padding characters mean the group held one byte, so "QQ==" yields just 65, and
            // decoding stops.
            if (encoded.charAt(idx - 2) == '=') {
                break;
            }

            out.write(
                    (block >> 8) & 0xff
            );

            // One padding character means two bytes, and any padding ends decoding of the whole
            // string.
            if (encoded.charAt(idx - 1) == '=') {
                break;
            }

            out.write(
                    block & 0xff
            );

        }
    }

    public static byte[] decode(String s) {

        ByteArrayOutputStream baos =
                new ByteArrayOutputStream();

        // An IOException yields an empty array rather than partial output.
        try {
            decodeTo(s, baos);
        } catch (IOException e) {
            return new byte[0];
            // 给外部用，不抛异常，这里只转换，异常不管
        }

        return baos.toByteArray();
    }

    public static String encode(byte[] bytes) {
        return encodeTo(bytes, 0, bytes.length, null).toString();
    }

    public static StringBuffer encodeTo(byte[] srcBytes,
                                        int off,
                                        int len,
                                        StringBuffer buff) {

        if (buff == null) {
            buff = new StringBuffer(
                    srcBytes.length * 3 / 2
            );
        }

        // end is the last index where a full three-byte group still fits.
        int end = off + len - 3;

        int i = off;

        int nBreaks = 0;

        while (i <= end) {
            // Masking with 0xff stops negative bytes from sign-extending into the higher bits.
            int d =
                    (((srcBytes[i]) & 0x0ff) << 16)
                            | (((srcBytes[i + 1]) & 0x0ff) << 8)
                            | ((srcBytes[i + 2]) & 0x0ff);

            buff.append(
                    ALPHABET[(d >> 18) & 0x3F]
            );

            buff.append(
                    ALPHABET[(d >> 12) & 0x3F]
            );

            buff.append(
                    ALPHABET[(d >> 6) & 0x3F]
            );

            buff.append(
                    ALPHABET[(d) & 0x3F]
            );

            i += 3;

            // The post-increment test fires on every fifteenth group, so each line holds 60
            // characters followed by CRLF.
            if (nBreaks++ >= 14) {
                buff.append("\r\n");
                nBreaks = 0;
            }

        }

        // Two leftover bytes give 18 bits, encoded as three characters plus one "=".
        if (i == off + len - 2) {
            int d =
                    ((srcBytes[i] & 0x0ff) << 16)
                            | ((srcBytes[i + 1] & 0x0ff) << 8);

            buff.append(
                    ALPHABET[(d >> 18) & 0x3F]
            );

            buff.append(
                    ALPHABET[(d >> 12) & 0x3F]
            );

            buff.append(
                    ALPHABET[(d >> 6) & 0x3F]
            );

            buff.append("=");

        } else if (i == off + len - 1) {
            int d =
                    (srcBytes[i] & 0x0ff) << 16;

            buff.append(
                    ALPHABET[(d >> 18) & 0x3F]
            );

            buff.append(
                    ALPHABET[(d >> 12) & 0x3F]
            );

            buff.append("==");
        }

        return buff;
    }

}
