/*
 * Converts primitives to little-endian byte arrays, lowest byte first.
 */
package app.util;

/**
 * 字节基本类型转换（小端序）。
 */
public class ByteUtils2 {

    /**
     * Encodes the float's IEEE 754 bit pattern.
     */
    public static byte[] floatToBytes(float value) {
        return intToBytes(Float.floatToIntBits(value));
    }

    /**
     * Byte ix holds bits 8*ix to 8*ix+7, e.g. 0x01020304 gives 04 03 02 01.
     */
    public static byte[] intToBytes(int num) {
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = ix << 3;//ix*8
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }

    public static byte[] shortToBytes(short s) {
        byte[] targets = new byte[2];
        for (int ix = 0; ix < 2; ++ix) {
            int offset = ix << 3;//ix*8
            targets[ix] = (byte) ((s >> offset) & 0xff);
        }
        return targets;
    }
}
