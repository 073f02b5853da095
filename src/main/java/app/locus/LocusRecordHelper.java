/*
 * Writes one location sample per call into the locus database under a given batch, skipping a
 * sample that sits exactly on the previously stored point. The shared instance keeps the last
 * stored bean and its time. reset clears both when a recording stops, so the next batch starts
 * without a previous point.
 */
package app.locus;

import android.util.Log;

import com.mitavan.onemap.db.locus.LocusBean;

import com.orhanobut.logger.Logger;

import db.LocusDbManager;
import app.util.DateUtils;
import app.util.GeoUtils;

public class LocusRecordHelper {
    private final String TAG = "LocusRecordHelper";
    private final long minInterval = 0;
    /**
     * Set only after a successful insert, so a failed write never blocks the next sample at the
     * same spot.
     */
    private LocusBean lastBean = null;
    private long lastRecordTime = 0;

    public LocusRecordHelper() {
    }

    private static class LocusRecorderHolder {
        private final static LocusRecordHelper instance = new LocusRecordHelper();
    }

    public static LocusRecordHelper getInstance() {
        return LocusRecorderHolder.instance;
    }

    public void reset() {
        lastBean = null;
        lastRecordTime = 0;
    }

    public void recordTrack(String batch, double lon, double lat,double locationAccuracy) {
        long currentTime = System.currentTimeMillis();
        // With minInterval at 0, this rejects a sample only when the clock reads earlier than the
        // last stored time.
        if (currentTime - lastRecordTime < minInterval) {
            //记录时间间隔太小，暂不记入
            return;
        }
        if (lastBean != null && GeoUtils.distanceMeters(lon, lat,
                lastBean.getLon(), lastBean.getLat()) == 0) {
            //和上次的距离为0,暂不记入
            return;
        }
        LocusBean bean = new LocusBean();
        bean.setBatch(batch)
                .setLon(lon)
                .setLat(lat)
                .setTime(DateUtils.formatTime(currentTime))
                .setLocationAccuracy(locationAccuracy);
        boolean ret = LocusDbManager.getInstance().insert(bean); //插入采集点到数据库
        if (ret) {
            Log.d(TAG, "recordTrack: " + bean.toString());
            lastBean = bean;
            lastRecordTime = currentTime;
        } else {
            Logger.t(TAG).e("轨迹记录添加失败");
        }
    }

}
