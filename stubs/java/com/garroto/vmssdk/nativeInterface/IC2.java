/*
 * Every method ignores its arguments and returns the one fixed code taken from
 * SDKError.InvalideHandle, so output arrays such as fileInfo, fileCount, stream and progress are
 * never written.
 */
package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.Model.VideoFileInfo;
import com.garroto.vmssdk.util.SDKError;

/**
 * Stand-in for the video platform's native cloud-storage (OSS) playback library (not shipped).
 * The platform stand-in (VideoPlatform) keeps no recordings: file queries and playback or download
 * opens report an invalid handle, and calls on a stream handle report an invalid handle, since
 * none is opened.
 */
public class IC2 {

    private static final int NO_HANDLE = SDKError.InvalideHandle.code();

    public static int ossQueryFile(long session, String puid, String resType, int startTime, int endTime, int type,
                                   String[] recIndex, int recIndexCount, int[] channels, int channelCount, int offset,
                                   VideoFileInfo[] fileInfo, int[] fileCount) {
        return NO_HANDLE;
    }

    public static int ossVODFile(long session, String fileId, String filePath, int direction, int startTime, int duration, long[] stream) {
        return NO_HANDLE;
    }

    public static int ossVODTime(long session, String puid, String resType, int channelIndex, int startTime, int endTime, int direction, long[] stream) {
        return NO_HANDLE;
    }

    public static int ossDownloadByFileEx(long session, String fileId, String filePath, int startTime, int duration, long[] stream) {
        return NO_HANDLE;
    }

    public static int ossDownloadByTime(long session, String puid, String resType, int channelIndex, int startTime, int endTime, long[] stream) {
        return NO_HANDLE;
    }

    public static int getProgress(long stream, float[] progress) {
        return NO_HANDLE;
    }

    public static int getTProgress(long stream, float[] progress) {
        return NO_HANDLE;
    }

    public static int ossSeek(long stream, int seekPos) {
        return NO_HANDLE;
    }

    public static int ossTSeek(long stream, int seekPos) {
        return NO_HANDLE;
    }

    public static int ossSetSpeed(long stream, int speed) {
        return NO_HANDLE;
    }

    public static int ossTimeSetSpeed(long stream, int speed) {
        return NO_HANDLE;
    }

    public static int ossPause(long stream) {
        return NO_HANDLE;
    }

    public static int ossTPause(long stream) {
        return NO_HANDLE;
    }

    public static int ossResume(long stream) {
        return NO_HANDLE;
    }

    public static int ossTResume(long stream) {
        return NO_HANDLE;
    }
}
