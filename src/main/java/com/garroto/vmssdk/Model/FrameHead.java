package com.garroto.vmssdk.Model;

import java.nio.ByteBuffer;

/**
 * The heads of a talk-back audio frame: a 20-byte storage head (time stamp, type, data length)
 * and an 8-byte audio head (data length, codec flag, private data length), big-endian.
 */
public class FrameHead {

    public static class X2A_STORAGE_HEAD {
        public byte[] getByteBuffer(int size) {
            ByteBuffer head = ByteBuffer.allocate(20);
            long now = System.currentTimeMillis();
            head.putInt((int) (now / 1000));
            head.putInt((int) (now % 1000));
            head.put((byte) 0);
            head.put(new byte[3]);
            head.putShort((short) 0);
            head.put((byte) 0);
            head.put((byte) 0);
            head.putInt(size);
            return head.array();
        }
    }

    public static class X2A_AUDIO_HEAD {
        public byte[] getByteBuffer(short size) {
            ByteBuffer head = ByteBuffer.allocate(8);
            head.putShort(size);
            head.put((byte) -128);
            head.put((byte) 2);
            head.put(new byte[4]);
            return head.array();
        }
    }
}
