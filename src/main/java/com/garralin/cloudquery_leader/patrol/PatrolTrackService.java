/*
 * Foreground service that records a patrol track while it runs. onCreate posts the ongoing
 * notification, stamps the batch start and enables GPS. onStartCommand takes a partial wake lock,
 * and onDestroy releases it together with the location tracker. Each fix must pass a
 * zero-coordinate check, a 3 m movement filter and a 5 s write throttle. It is then written to
 * TrackDatabase as a TrackPointEntity, tagged with ids from the "user" preferences and the batch
 * time.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import app.location2.GpsLocationManager;
import app.trackdb.TrackDatabase;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.Spatialcalculate;

import java.util.UUID;

public class PatrolTrackService extends Service implements GpsLocationManager.LocationEnableListener {
    private GpsLocationManager locationTracker = null;
    private MapPos lastPosition;

    /**
     * Start time of the current track. Every point saved during one service lifetime carries it as
     * its batch, so points can be grouped per patrol.
     */
    private long batchStartTime;
    /**
     * Minimum gap between two database writes. A fix arriving inside this gap is dropped, not
     * queued.
     */
    private final int saveIntervalMs = 5000;       // 5秒节流
    private final int maxRetries = 3;
    private long lastSaveTime = 0;
    /**
     * Passed to every insertTrackPoint call, so the same buffer instance is reused across writes.
     */
    private final StringBuffer pendingBuffer = new StringBuffer();

    public PatrolTrackService() {
    }

    PowerManager.WakeLock wakeLock = null;

    @SuppressLint("InvalidWakeLockTag")
    private void startWakeLock() {
        // The null check makes repeated onStartCommand calls reuse the one lock instead of
        // acquiring another. PARTIAL_WAKE_LOCK keeps the CPU running with the screen off.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "PatrolTrackService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // Nulling the field after release lets a later start acquire a fresh lock and makes a
        // second release a no-op.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("PatrolTrackService", "onCreate: ");

        Notification.Builder builder = null;
        // From Android O a notification needs a channel. If the manager is unavailable, the
        // builder stays null and the service is not moved to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(this, "my_channel_01");
            }
        } else {
            builder = new Notification.Builder(this);
        }
        if (builder != null) {
            builder.setContentTitle("您正在巡查中")
                    .setContentText("正在记录巡查轨迹，可在任务界面结束本次巡查!")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.logo6)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo6));
            Notification notification = builder.build();
            // Id 101 identifies the ongoing notification, and stopForeground(true) in onDestroy
            // removes it.
            startForeground(101, notification);
        }


        // Stamped once per creation, so a recreated service starts a new batch.
        batchStartTime = System.currentTimeMillis();
        // The service is its own listener, so fixes arrive through onLocationChanged.
        locationTracker = new GpsLocationManager(this, this);
        locationTracker.enable();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationTracker != null) {
            locationTracker.release();
            locationTracker = null;
        }
        // Clearing the last position means the first fix of a later run is never compared with
        // where this run ended.
        lastPosition = null;
        stopForeground(true);
        Log.i("PatrolTrackService", "onDestroy: ");
        releaseWakeLock();
    }

    @Override
    public void onLocationChanged(Location location) {

        // A fix with a zero longitude or latitude is ignored entirely.
        if (location != null && location.getLongitude() != 0 && location.getLatitude() != 0) {
            Log.i("PatrolTrackService", "PatrolRunnable loc: " + location.getLongitude() + " " + location.getLatitude());
            MapPos mapPos = new MapPos(location.getLongitude(), location.getLatitude());
            // Movement filter: the first fix is always accepted. After that, a fix within 3 m of
            // the last accepted one returns early. For example, a fix 2.5 m away is dropped, while
            // one 4 m away becomes the new reference.
            if (lastPosition != null) {
                if (Spatialcalculate.toMetersMapPos(lastPosition, mapPos) > 3f) {
                    lastPosition = mapPos;
                } else {
                    return;
                }
            }
            lastPosition = mapPos;

            // Fallback in case no batch start was stamped; onCreate normally sets it first.
            if (batchStartTime == 0) {
                batchStartTime = System.currentTimeMillis();
            }
            TrackPointEntity trackPointEntity = new TrackPointEntity();
            trackPointEntity.setId(UUID.randomUUID().toString());
            trackPointEntity.setLon(location.getLongitude());
            trackPointEntity.setLat(location.getLatitude());
            // The ids come from the "user" preferences and default to an empty string when absent.
            trackPointEntity.setTbid((String) SharedPrefrencesUtil.getData(this, "user", "saveLocationId", ""));
            trackPointEntity.setF_userid((String) SharedPrefrencesUtil.getData(this, "user", "userId", ""));
            trackPointEntity.setF_bizid((String) SharedPrefrencesUtil.getData(this, "user", "saveLocationBizId", ""));
            trackPointEntity.setCreatetime(System.currentTimeMillis());
            trackPointEntity.setBatch(batchStartTime);

            trackPointEntity.setTime(TimeUtil.stampToDate(System.currentTimeMillis()));

            // Throttle: with lastSaveTime at 0 the first point is written. After a write at time
            // t, fixes up to t+5000 ms are dropped and the next later one is written. The
            // reference position has already moved by then, so a dropped point is not retried.
            // With no TrackDatabase instance nothing is written and the throttle clock stays
            // unchanged.
            if (TrackDatabase.getInstance() != null) {
                long now = System.currentTimeMillis();
                if (now - lastSaveTime > saveIntervalMs) {
                    lastSaveTime = now;
                    TrackDatabase.getInstance().insertTrackPoint(trackPointEntity, pendingBuffer);
                }
            }
            Log.i("PatrolTrackService", "PatrolRunnable insert: ");
        }
    }

    @Override
    public void onLocationEnableChange() {

    }


    /**
     * * 位置状态变化
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * * 位置开放
     */
    @Override
    public void onProviderEnabled(String s) {

    }


    /**
     * * 位置关闭
     */
    @Override
    public void onProviderDisabled(String s) {

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PatrolTrackService", "onStartCommand: ");
        // The wake lock is taken here rather than in onCreate, and it is held until onDestroy.
        startWakeLock();
        return super.onStartCommand(intent, flags, startId);
    }
}
