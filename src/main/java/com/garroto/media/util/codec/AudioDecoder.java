/*
 * Wraps a native audio decoder held by an int handle: create() reads the handle from a one-element
 * array filled by the native call, decode() passes it along with the caller's buffers, and close()
 * releases it.
 */
package com.garroto.media.util.codec;

public class AudioDecoder {
    private int mHandler;
    private static native void Create(int[] handlerOutput);
    private static native void Close(int handlerOutput);
    private static native int Decode(int handler,byte[] bytes, int offset, int szBytes,short[] dstPcm,int sz,int[] mutablelist);
    public static native void Startup();
    public static native void Cleanup();

    public void create()
    {
        int[] out=new int[1];
        Create(out);
        mHandler=out[0];
    }
    public void close()
    {
        // A zero handle means nothing is open, so repeated close calls do nothing.
        if(mHandler==0)return;
        Close(mHandler);
        mHandler=0;

    }

    public int decode(byte[] bytes, int offset, int szBytes,short[] dstPcm,int sz,int[] mutablelist)
    {
        return AudioDecoder.Decode(mHandler,bytes,offset,szBytes,dstPcm,sz,mutablelist);
    }
}
