package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.Model.ICSystemConfig;
import com.garroto.vmssdk.Model.PreCyclePointInfo;
import com.garroto.vmssdk.Model.PrePoint;
import com.garroto.vmssdk.util.SDKError;

import java.util.List;

/**
 * Stand-in for the video platform's native preset-point and system-config calls (not shipped).
 * No platform can be reached: every call is refused with an invalid session handle and leaves
 * its output untouched.
 */
public class ICBusiness {

    private static final int NO_HANDLE = SDKError.InvalideHandle.code();

    public static int addPrePoint(long session, String puid, String resType, int index, PrePoint point) {
        return NO_HANDLE;
    }

    public static int updatePrePoint(long session, String puid, String resType, int index, PrePoint point) {
        return NO_HANDLE;
    }

    public static int deletePrePoint(long session, String puid, String resType, int index, PrePoint point) {
        return NO_HANDLE;
    }

    public static int queryPrePoint(long session, String puid, String resType, int index, PrePoint[] points, int[] count) {
        return NO_HANDLE;
    }

    public static int queryPreCyclePoint(long session, String puid, String resType, int index, List<PreCyclePointInfo> cycles) {
        return NO_HANDLE;
    }

    public static int querySystemConfig(long session, int configType, ICSystemConfig[] configs, int[] count) {
        return NO_HANDLE;
    }
}
