/*
 * Converts chars, ints, shorts and short arrays to byte forms: UTF-8 text, little-endian
 * fixed-width arrays, and a big-endian buffer.
 */
package com.garroto.vmssdk.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class FormatUtils {
    public  static byte[] charsToBytes(char[] chars) {
        Charset cs = Charset.forName ("UTF-8");
        CharBuffer cb = CharBuffer.allocate (chars.length);
        cb.put (chars);
        ((Buffer) cb).flip();
        ByteBuffer bb = cs.encode (cb);

        byte[] bytes = new byte[bb.remaining()];
        bb.get(bytes);
        return bytes;
    }
    /**
     * 将int转为低字节在前，高字节在后的byte数组
     */
    public static byte[] intToLittleByteArray1(int n) {
        byte[] b = new byte[4];
        b[0] = (byte)(n&0xff);
        b[1] = (byte)(n>>8&0xff);
        b[2] = (byte)(n>>16&0xff);
        b[3] = (byte)(n>>24&0xff);

        return b;
    }

    /**
     * 将short转为低字节在前，高字节在后的byte数组
     */
    public static byte[] shortToLittleByteArray1(short n) {
        byte[] b = new byte[2];
        b[0] = (byte)(n&0xff);
        b[1] = (byte)(n>>8&0xff);
        return b;
    }
    /*
     * 将short的数组转化为大端存放的ByteBuffer
     */
    public static ByteBuffer toByteArray(short[] data) {
        // Uses two bytes per short. The returned buffer's position is left at its end, so read it
        // through array() or flip it first.
        ByteBuffer bb = ByteBuffer.allocate(data.length * 2);
        bb.order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < data.length; i++) {
            bb.putShort(data[i]);
        }
        return bb;
    }
}
