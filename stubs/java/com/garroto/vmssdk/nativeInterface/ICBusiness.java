package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.Model.ICSystemConfig;
import com.garroto.vmssdk.Model.PreCyclePointInfo;
import com.garroto.vmssdk.Model.PrePoint;
import com.garroto.vmssdk.util.SDKError;

import java.util.List;

/**
 * Stand-in for the video platform's native preset-point and system-config calls (not shipped), answering from
 * the platform stand-in {@link VideoPlatform}: the preset points of a channel's PTZ resource, kept per channel,
 * are listed, added, renamed and deleted by their code, and its cruise plan is read. A handle the platform did
 * not open is refused as invalid; a resource without PTZ, or a point it does not hold, does not exist. The
 * platform's system configuration is not held: that query is refused as invalid.
 */
public class ICBusiness {

    private static final int NO_OBJECT = SDKError.IC_ERROR_OBJNOTEXIST.code();

    public static int addPrePoint(long session, String puid, String resType, int index, PrePoint point) {
        VideoPlatform platform = VideoPlatform.get();
        synchronized (platform) {
            List<PrePoint> points = platform.presets(puid, resType, index);
            int r = platform.check(session);
            if (r != 0 || points == null) {
                return r != 0 ? r : NO_OBJECT;
            }
            if (find(points, point.getnPointCode()) != null) {
                return SDKError.IC_ERROR_OBJALREADYEXIST.code();
            }
            points.add(VideoPlatform.point(point.getnPointCode(), point.getSzPointName()));
            return r;
        }
    }

    public static int updatePrePoint(long session, String puid, String resType, int index, PrePoint point) {
        VideoPlatform platform = VideoPlatform.get();
        synchronized (platform) {
            List<PrePoint> points = platform.presets(puid, resType, index);
            int r = platform.check(session);
            PrePoint held = r == 0 && points != null ? find(points, point.getnPointCode()) : null;
            if (held != null) {
                held.setSzPointName(point.getSzPointName());
            }
            return r != 0 ? r : held == null ? NO_OBJECT : r;
        }
    }

    public static int deletePrePoint(long session, String puid, String resType, int index, PrePoint point) {
        VideoPlatform platform = VideoPlatform.get();
        synchronized (platform) {
            List<PrePoint> points = platform.presets(puid, resType, index);
            int r = platform.check(session);
            if (r != 0) {
                return r;
            }
            return points != null && points.remove(find(points, point.getnPointCode())) ? r : NO_OBJECT;
        }
    }

    /** Copies the channel's points into points, at most count[0] of them; count[0] receives how many. */
    public static int queryPrePoint(long session, String puid, String resType, int index, PrePoint[] points, int[] count) {
        VideoPlatform platform = VideoPlatform.get();
        synchronized (platform) {
            List<PrePoint> held = platform.presets(puid, resType, index);
            int r = platform.check(session);
            if (r != 0 || held == null) {
                return r != 0 ? r : NO_OBJECT;
            }
            int n = Math.min(held.size(), Math.min(count[0], points.length));
            for (int i = 0; i < n; i++) {
                points[i] = VideoPlatform.point(held.get(i).getnPointCode(), held.get(i).getSzPointName());
            }
            count[0] = n;
            return r;
        }
    }

    /** Replaces cycles' contents with the channel's cruise plan. */
    public static int queryPreCyclePoint(long session, String puid, String resType, int index, List<PreCyclePointInfo> cycles) {
        VideoPlatform platform = VideoPlatform.get();
        synchronized (platform) {
            int r = platform.check(session);
            if (r != 0 || platform.presets(puid, resType, index) == null) {
                return r != 0 ? r : NO_OBJECT;
            }
            cycles.clear();
            cycles.add(platform.cruise(puid, index));
            return r;
        }
    }

    public static int querySystemConfig(long session, int configType, ICSystemConfig[] configs, int[] count) {
        return SDKError.InvalideHandle.code();
    }

    private static PrePoint find(List<PrePoint> points, int code) {
        for (PrePoint p : points) {
            if (p.getnPointCode() == code) {
                return p;
            }
        }
        return null;
    }
}
