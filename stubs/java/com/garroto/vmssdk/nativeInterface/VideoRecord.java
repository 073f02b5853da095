package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.util.SDKError;

/**
 * Stand-in for the video SDK's native recorder, which muxes received stream frames into a video
 * file (a renderer-side library, not shipped). Starting and cleaning up succeed; opening a
 * recording is refused as unsupported, so the recorder reports the error to its listener.
 */
public class VideoRecord {

    public static int startup() {
        return SDKError.OK.code();
    }

    public static void cleanup() {
    }

    public static int open(String saveFilePath, int fileSplitTime, long[] handle) {
        return SDKError.IC_ERROR_UNSUPPORT.code();
    }

    public static int close(long handle) {
        return SDKError.InvalideHandle.code();
    }

    public static int pumpMediaData(long handle, byte[] buf, int size, int type, int flag) {
        return SDKError.InvalideHandle.code();
    }
}
