/*
 * Cleans a stored track in two passes. A Kalman-style pass moves each point toward the previous
 * smoothed point, then a distance pass drops points lying within a tolerance of the segment from
 * the last kept point to the next point. process clears and refills two id-keyed maps that callers
 * read afterwards: removedPoints for filtered-out beans and smoothedPoints for beans with new
 * coordinates. The filter fields carry noise estimates from one point to the next, and initParams
 * resets them at the start of each smoothing pass, so each process call starts fresh.
 */
package app.locus;

import com.mitavan.onemap.db.locus.LocusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.GeoUtils;

public class LocusSmoother {
    private int iterations = 3; // 迭代次数
    private float speedLimit = 10f; //速度限制
    private float toleranceDistance = 0.3f;//点到线段的容差距离
    private Map<Integer, LocusBean> removedPoints = new HashMap<>();//被过滤掉的点
    private Map<Integer, LocusBean> smoothedPoints = new HashMap<>();//平滑过的点

    private final double originLon = 0.0;
    private final double originLat = 0.0;

    /**
     * 计算点到线段的距离
     */
    private static double perpendicularDistance(LocusBean point, LocusBean lineStart, LocusBean lineEnd) {
        double dx = point.getLon() - lineStart.getLon();//点到线段起点的经度差值
        double dy = point.getLat() - lineStart.getLat();
        double dxLine = lineEnd.getLon() - lineStart.getLon();//线段起点到终点的经度差值
        double dyLine = lineEnd.getLat() - lineStart.getLat();
        // Projects the point onto the segment in raw degree coordinates; for start (0,0), end
        // (2,0) and point (1,1), t = (2 + 0) / 4 = 0.5, giving closest point (1,0). A zero-length
        // segment makes this 0/0, so t is NaN and only the equality test below catches it.
        double t = (dx * dxLine + dy * dyLine) / (dxLine * dxLine + dyLine * dyLine);

        double closestX, closestY;
        if (t < 0 || (lineStart.getLon() == lineEnd.getLon() && lineStart.getLat() == lineEnd.getLat())) {
            //投影在起点之前，或线段退化为一个点
            closestX = lineStart.getLon();
            closestY = lineStart.getLat();
        } else if (t > 1) {
            closestX = lineEnd.getLon();
            closestY = lineEnd.getLat();
        } else {
            closestX = lineStart.getLon() + t * dxLine;
            closestY = lineStart.getLat() + t * dyLine;
        }
        // Only this step measures real distance; the projection itself treats longitude and
        // latitude as flat axes.
        return GeoUtils.distanceMeters(point.getLon(),point.getLat(),closestX,closestY);
    }

    private List<LocusBean> smoothTrack(List<LocusBean> track, int iterations) {
        List<LocusBean> smoothedTrack = new ArrayList<>();
        // Two or fewer points give an empty list, not the input.
        if (track == null || track.size() <= 2) return smoothedTrack;

        initParams();//初始化过滤参数

        LocusBean llast, lcurrent = null;
        llast = track.get(0);
        smoothedTrack.add(llast);

        for (int i = 1; i < track.size(); i++) {
            // The anchor is the last accepted smoothed point, not the raw one, so smoothing chains
            // along the track; the first point is kept unchanged and never enters smoothedPoints.
            lcurrent = smoothPoint(llast, track.get(i), iterations );
            if (lcurrent != null) {
                smoothedTrack.add(lcurrent);
                llast = lcurrent;
            } else {
                removedPoints.put(track.get(i).getId(), track.get(i));
            }
        }
        return smoothedTrack;
    }

    //取列表中的最后一个点
    private static LocusBean lastPoint(List<LocusBean> smoothedTracks) {
        return smoothedTracks == null || smoothedTracks.size() == 0 ? null
                : smoothedTracks.get(smoothedTracks.size() - 1);
    }

    private List<LocusBean> filterByDistance(List<LocusBean> track,float tolerance) {
        if (track == null) return null;
        if (track.size() <= 2) return track;

        List<LocusBean> newtrack = new ArrayList<>();
        for (int i = 0; i < track.size(); i++) {
            LocusBean lastpoint = lastPoint(newtrack);
            LocusBean lpoint = track.get(i);
            //第一个点、最后一个点或超出容差距离的点保留
            if (lastpoint == null || i == track.size() - 1 ||
                    perpendicularDistance(lpoint, lastpoint, track.get(i + 1)) > tolerance) {
                newtrack.add(lpoint);
            } else {
                // Points within the tolerance of the line through their neighbours are dropped;
                // the ids come from the smoothed beans, which carry the original ids.
                removedPoints.put(lpoint.getId(), lpoint);
            }
        }
        return newtrack;
    }

    private LocusBean interpolate(double lon1, double lon2, double lat1, double lat2) {
        startLon = lon1;
        endLon = lon2;
        lonDist = Math.sqrt(sigmaLon * sigmaLon + noiseLon * noiseLon);
        // The square root of a ratio below one keeps the gain between 0 and 1, so the output lies
        // between start and end; with a gain of 0.8, start 100.0 and end 100.001 give 100.0008.
        lonGain = Math.sqrt(lonDist * lonDist / (sigmaLon * sigmaLon + lonDist * lonDist));
        outLon = startLon + lonGain * (endLon - startLon);
        // The updated noise feeds the next call, so each gain depends on every point smoothed
        // since initParams.
        noiseLon = Math.sqrt((1 - lonGain) * lonDist * lonDist);

        startLat = lat1;
        endLat = lat2;
        latDist = Math.sqrt(sigmaLat * sigmaLat + noiseLat * noiseLat);
        latGain = Math.sqrt(latDist * latDist / (sigmaLat * sigmaLat + latDist * latDist));
        outLat = startLat + latGain * (endLat - startLat);
        noiseLat = Math.sqrt((1 - latGain) * latDist * latDist);
        return new LocusBean(outLon, outLat);
    }

    private LocusBean smoothPoint(LocusBean prevBean, LocusBean currentBean, int iterations) {
        LocusBean bean = null;
        // The fields start at zero, so this sets up the filter when smoothPoint runs before any
        // smoothTrack call.
        if (sigmaLon == 0 || sigmaLat == 0) {
            initParams();
        }
        //缺少点时不处理
        if (prevBean == null || currentBean == null) {
            return bean;
        }

        //迭代次数限制在1到5之间
        if (iterations < 1) iterations = 1;
        else if (iterations > 5) iterations = 5;
        for (int i = 0; i < iterations; i++) {
            bean = interpolate(prevBean.getLon(), currentBean.getLon(), prevBean.getLat(), currentBean.getLat());
            bean.setTime(currentBean.getTime()).setBatch(currentBean.getBatch())
                    .setSubmitStatus(currentBean.getSubmitStatus()).setId(currentBean.getId());
            // Each further pass interpolates from prevBean toward the previous pass's output,
            // pulling the point closer to prevBean; time, batch, submit status and id are copied
            // so the result can replace the stored row.
            currentBean = bean;
        }
        if (bean != null) {
            smoothedPoints.put(bean.getId(), bean);
        }
        return bean;
    }

    public Map<Integer, LocusBean> getRemovedPoints() {
        return removedPoints;
    }

    public List<LocusBean> process(List<LocusBean> track) {
        removedPoints.clear();
        smoothedPoints.clear();
        track = smoothTrack(track, iterations);
        track = filterByDistance(track,toleranceDistance);
        return track;
    }

    public Map<Integer, LocusBean> getSmoothedPoints() {
        // Drops ids that the distance pass removed, so no bean is both updated and deleted; this
        // edits and returns the internal map.
        if (!(removedPoints.isEmpty() || smoothedPoints.isEmpty())) {
            Set<Integer> removePointsSet = removedPoints.keySet();
            Iterator<Integer> iterator = removePointsSet.iterator();
            while (iterator.hasNext()) {
                int id = iterator.next().intValue();
                if (smoothedPoints.containsKey(id)) {
                    smoothedPoints.remove(id);
                }
            }
        }
        return smoothedPoints;
    }

    //下面为Kalman处理参数
    private double startLon;
    private double endLon;
    private double sigmaLon;
    private double lonDist;//估计的经度噪音（估计标准差）
    private double lonGain;//卡尔曼增益
    private double outLon;//卡尔曼滤波后结果
    private double noiseLon;

    private double startLat;
    private double endLat;
    private double sigmaLat;
    private double latDist;
    private double latGain;//卡尔曼增益
    private double outLat;//卡尔曼滤波后结果
    private double noiseLat;

    private void initParams() {
        sigmaLon = 0.001;
        sigmaLat = 0.001;
        noiseLon = 0.0005698402909980532;
        noiseLat = 0.0005698402909980532;
    }
}
