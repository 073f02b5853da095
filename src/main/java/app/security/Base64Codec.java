/*
 * Encodes bytes to standard Base64 text with '=' padding and a CRLF after every 60 characters, and
 * decodes such text back, skipping whitespace between four-character groups. RsaCipher uses the
 * decoder to turn key strings into bytes.
 */
package app.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
    final static char[] alphabet;

    static {
        alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    }

    /**
     * 把Base64字符转为对应的6位数值，'='按0处理
     * @param ch char
     * @return int
     */

    static int decodeChar(char ch) {
        if (ch >= 'A' && ch <= 'Z') return ch - 'A';
        if (ch >= 'a' && ch <= 'z') return ch - 'a' + 26;
        if (ch >= '0' && ch <= '9') return ch - '0' + 52;
        switch (ch) {
            case '+' : return 62;
            case '/' : return 63;
            case '=' : return 0;
            default : throw new RuntimeException("unexpected code: " + ch);
        }
    }

    /**
     * Each pass skips characters at or below space, then reads exactly four characters, so input
     * must come in whole groups and whitespace inside a group throws. Example: "TWE=" packs to
     * 5071104, writes 77 and 97, then stops at the final '='.
     */
    public static void decode(String str, OutputStream os) throws IOException {
        int i = 0;
        int len = str.length();
        while (true) {
            while (i < len && str.charAt(i) <= ' ')
                i++;
            if (i == len)
                break;
            int tri = (decodeChar(str.charAt(i)) << 18)
                    + (decodeChar(str.charAt(i + 1)) << 12) + (decodeChar(str
                    .charAt(i + 2)) << 6) + (decodeChar(str.charAt(i + 3)));
            os.write((tri >> 16) & 255);
            // Padding in the third slot means the group held one byte; padding in the fourth means
            // two.
            if (str.charAt(i + 2) == '=')
                break;
            os.write((tri >> 8) & 255);
            if (str.charAt(i + 3) == '=')
                break;
            os.write(tri & 255);
            i += 4;
        }
    }

    public static byte[] decodeToBytes(String str) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            decode(str, baos);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw IOException on write, so this branch is not
            // expected to run.
            throw new RuntimeException();
        }

        return baos.toByteArray();
    }

    public static String encode(byte[] data) {
        return encodeToBuffer(data, 0, data.length, null).toString();
    }

    /**
     * Base64编码
     * @param stream byte[]
     * @param offset int
     * @param length int
     * @param buf StringBuffer
     * @return StringBuffer
     */
    public static StringBuffer encodeToBuffer(byte[] stream,
                                               int offset, int length, StringBuffer buf) {
        // Null or empty input returns a fresh empty buffer, ignoring any buf passed in.
        if (stream == null || stream.length == 0) return new StringBuffer();
        if (buf == null) buf = new StringBuffer(stream.length * 3 / 2);
        // end is the last index where a full three-byte group still fits; one or two leftover
        // bytes are padded below.
        int end = offset + length - 3;
        int i = offset;
        int n = 0;
        while (i <= end) {
            int d = ((((int) stream[i]) & 0x0ff) << 16)
                    | ((((int) stream[i + 1]) & 0x0ff) << 8)
                    | (((int) stream[i + 2]) & 0x0ff);
            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append(alphabet[(d >> 6) & 0x3f]);
            buf.append(alphabet[(d) & 0x3f]);
            i += 3;
            // n counts groups on the current line: the check fires on the fifteenth group, so a
            // CRLF follows every 60 output characters and never splits a group, which keeps the
            // text readable by decode.
            if (n++ >= 14) {
                n = 0;
                buf.append("\r\n");
            }
        }
        if (i == offset + length - 2) {
            int d = ((((int) stream[i]) & 0x0ff) << 16)
                    | ((((int) stream[i + 1]) & 255) << 8);
            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append(alphabet[(d >> 6) & 0x3f]);
            buf.append("=");
        } else if (i == offset + length - 1) {
            int d = (((int) stream[i]) & 0x0ff) << 16;
            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append("==");
        }
        return buf;
    }
}
