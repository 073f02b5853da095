/*
 * Wraps a native video decoder behind an int handle that open() sets only when the native create
 * call returns 0. decodeAndRender() moves the DecodeParam fields through a reused seven-slot int
 * array to the native decoder, then copies six slots back on success. close() releases the handle
 * once and resets it to 0.
 */
package com.garroto.media.util.codec;

public class VideoDecoder {
    /**
     * Reused by every decode call. The slot order offset, length, rgb_offset, rgb_length, width,
     * height, h265 must match what the native Decode reads and writes.
     */
    private final int[] paramReuse = new int[7];

    private int mHandle = 0;
    public static class DecodeParam {
        //src
        public byte[] buffer;
        public int offset;
        public int length;

        //dest
        public byte[] rgb;
        public int rgb_offset;
        public int rgb_length;

        //way
        public int h265;

        //dest
        public int width, height;
    }

    private static native int  Create(int width, int height, Object surface, int[] out);

    private static native int  Decode(int mHandle, byte[] src, byte[] dst, int[] param);

    private native static void Close(int mHandle);

    public static native int Startup();

    public static native void Cleanup();

    private static native int  ReCreateSurface(int mHandle, int width, int height, Object surface);

    public void close() {
        if (mHandle != 0) {
            VideoDecoder.Close(mHandle);
            mHandle = 0;
        }
    }

    public int decodeAndRender(DecodeParam param) {

        paramReuse[0] = param.offset;
        paramReuse[1] = param.length;
        paramReuse[2] = param.rgb_offset;
        paramReuse[3] = param.rgb_length;
        paramReuse[4] = param.width;
        paramReuse[5] = param.height;
        paramReuse[6] = param.h265;
        int err = VideoDecoder.Decode(mHandle, param.buffer, param.rgb, paramReuse);
        // On a nonzero result the param keeps its old values. h265 in slot 6 is input only and is
        // not copied back.
        if (err == 0) {
            param.offset = paramReuse[0];
            param.length = paramReuse[1];
            param.rgb_offset = paramReuse[2];
            param.rgb_length = paramReuse[3];
            param.width = paramReuse[4];
            param.height = paramReuse[5];
        }
        return err;
    }

    public int open(int width, int height, Object surface) {
        int[] mutablelist = new int[1];

        int err = VideoDecoder.Create(width, height, surface, mutablelist);
        if (err == 0) {
            mHandle = mutablelist[0];
        }
        return err;
    }

    public int surfaceChanged(int width, int height, Object surface) {
        // Returns 0 without any native call, so the decoder keeps the surface it was opened with.
        return 0;
    }

}
