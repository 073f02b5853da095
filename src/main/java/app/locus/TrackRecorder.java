/*
 * Runs a repeating RxJava timer that samples the GPS service and hands each valid fix to
 * LocusRecordHelper. It also finalizes a stored batch when recording ends or was left unfinished.
 * State is shared through the "LOCUS_RECORD_TAG" preferences: each tick reads the recording flag
 * and current batch from there, and finishing a batch clears that group. Finalizing runs on a
 * TaskExecutor thread: it reopens the database if needed, then smooths and completes the batch. It
 * then stops on the UI thread by clearing preferences, disposing the timer, disabling background
 * GPS and resetting the helper.
 */
package app.locus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mitavan.onemap.db.locus.LocusBean;
import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.common.business.location.LocationInfo;
import com.mitavan.zxjg.h5task.utils.CryptoHelper;

import db.LocusDbManager;
import app.util.TaskExecutor;
import gps.GpsInfo;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.util.GeoUtils;
import app.util.PrefsUtils;
import app.util.ServiceUtils;

public class TrackRecorder {
    private Disposable subscription;
    private LocusSmoother smoother;

    private TrackRecorder() {
    }

    public static class TrackRecorderHolder {
        private final static TrackRecorder instance = new TrackRecorder();
    }

    public static TrackRecorder getInstance() {
        return TrackRecorderHolder.instance;
    }

    private void stop(Activity context) {
        // Clears the whole preference group, including the batch and user id read by
        // recordLocation and startRecording.
        PrefsUtils.clearPreferences(context, "LOCUS_RECORD_TAG");
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        setLocusRecording(false);
        LocusRecordHelper.getInstance().reset();
    }

    private static void recordLocation(Long ignore){
        //判断是否正在记录轨迹
        boolean isLocusRecording = PrefsUtils.getBoolean2(ActivityTracker.currentActivity, "LOCUS_RECORD_TAG",
                "LOCUS_RECORDING");
        // The flag is read on every tick, so sampling stops once the preference turns false, even
        // while the timer still runs.
        if (!isLocusRecording) return;
        GpsInfo gpsService = ServiceUtils.loadService(
                GpsInfo.class);
        if (gpsService == null) return;
        LocationInfo locationInfo = gpsService.getLocationInfo();
        double[] location = locationInfo.location;
        double lon = location[0];
        double lat = location[1];
        double locationAccuracy = locationInfo.accuracy;
        // Index 0 is taken as longitude and index 1 as latitude; a fix with either value at or
        // below zero is dropped, which also skips a 0,0 fix.
        if (lon<=0.0 || lat<=0.0) {
            //定位无效
            return;
        }
        locationAccuracy = GeoUtils.round(locationAccuracy, 2);
        String currentBatch = PrefsUtils.getString2(ActivityTracker.currentActivity, "LOCUS_RECORD_TAG",
                "LOCUS_RECORD_BATCH");
        LocusRecordHelper.getInstance().recordTrack(currentBatch, lon, lat, locationAccuracy);
    }

    /**
     * 轨迹平滑
     *
     * @param batch 轨迹批次
     */
    private void smoothStoredTrack(String batch) {
        if (TextUtils.isEmpty(batch)) return;
        List<LocusBean> locusBeans = LocusDbManager.getInstance().queryByBatch(batch);
        if (locusBeans == null || locusBeans.size() <= 0) return;
        //停止后开始平滑处理
        if (locusBeans.size() > 10){//超过10个点才需要滤波处理
            if(smoother == null) smoother = new LocusSmoother();
            smoother.process(locusBeans);
            Map<Integer, LocusBean> removePointsMap = smoother.getRemovedPoints();
            Map<Integer, LocusBean> smoothedPointsMap = smoother.getSmoothedPoints();
            // Deletes first, then writes the smoothed coordinates; getSmoothedPoints has already
            // excluded removed ids, so no row is updated after its deletion.
            if (!removePointsMap.isEmpty()) {
                Set<Integer> removePointsSet = removePointsMap.keySet();
                for (int id : removePointsSet) {
                    LocusDbManager.getInstance().deleteById(id);
                }
            }
            if (!smoothedPointsMap.isEmpty()) {
                Set<Integer> smoothedPointsSet = smoothedPointsMap.keySet();
                for (int id : smoothedPointsSet) {
                    LocusBean bean = smoothedPointsMap.get(id);
                    LocusDbManager.getInstance().update(bean);
                }
            }
        }
        // Reached for any batch with stored rows, smoothed or not; an empty batch name or an empty
        // query returns before this.
        LocusDbManager.getInstance().completeBatch(batch);
    }


    //处理上次未结束的轨迹，然后停止记录
    private void startRecording(){
        Activity context = ActivityTracker.currentActivity;
        //开始轨迹平滑计算
        String batch;
        try {
            batch = PrefsUtils.getString2(context, "LOCUS_RECORD_TAG",
                    "LOCUS_RECORD_BATCH");
        } catch (Exception e) {
            e.printStackTrace();
            batch = null;
        }
        if (!TextUtils.isEmpty(batch)) {
            // Reopens with the user id saved in preferences. If opening fails, smoothing and
            // completeBatch are skipped and stop is not run, so the batch stays stored for a later attempt.
            if(!LocusDbManager.getInstance().isOpen()) {//恢复数据库连接
                String userId = PrefsUtils.getString2(ActivityTracker.currentActivity, "LOCUS_RECORD_TAG",
                        "LOCUS_RECORD_USERID");
                String key = CryptoHelper.decryptIfKeyed("DB_KEY_PLACEHOLDER",userId);
                try {
                    LocusDbManager.getInstance().open(context, userId, key);
                    smoothStoredTrack(batch);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }else{
                smoothStoredTrack(batch);
            }
        }
        //停止轨迹记录
        context.runOnUiThread(() -> stop(context));
    }

    //按间隔（默认10秒）记录一次当前位置
    public void start(int interval) {
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
            subscription = null;
        }
        // Disposing first keeps a single timer. The first tick fires at once and later ones every
        // interval seconds, with 10 used when interval is zero or negative.
        subscription = Observable.interval(0L, interval <= 0 ? 10 : interval, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .doOnNext(TrackRecorder::recordLocation)
                .onErrorReturnItem(-1L)
                .subscribe();
    }

    public void setLocusRecording(boolean recording){
        GpsInfo gpsService = ServiceUtils.loadService(
                GpsInfo.class);
        if (gpsService == null) return;
        // Only toggles background GPS; the recording flag in preferences is not written here.
        gpsService.setBackgroundEnabled(recording);
    }

    public boolean isRecording(){
        return  PrefsUtils.getBoolean2(ActivityTracker.currentActivity, "LOCUS_RECORD_TAG",
                "LOCUS_RECORDING");
    }

    public void resumeIfInterrupted(){
        // Preferences still say recording, but this instance never started a timer, so the last
        // batch is finalized and recording stopped rather than resumed.
        boolean isUnknownEnd = isRecording() && (subscription == null);
        if (isUnknownEnd) {
            Log.d("TrackRecordLocation", "isUnknownEnd: ");
            startRecordingAsync();
        }
    }

    public void startRecordingAsync(){
        //异步处理上次的轨迹记录
        TaskExecutor.getInstance().execute(() -> startRecording());
    }
}
