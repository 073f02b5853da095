/*
 * Adapts a GPS manager and its shared AlxLocation fix to the CLocationClient interface by polling.
 * A request starts GPS through AlxLocationManager, then starts a Timer that runs on its own thread
 * and posts each tick through a Handler, so the listener runs on the thread that made the request.
 * Each tick reads AlxLocation.getInstance() and reports either a CLocation or a failure.
 * removeUpdates cancels the timer and stops GPS.
 */
package com.garralin.mobile.location.client;

import android.app.Application;
import android.os.Handler;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.garralin.mobile.location.CLocation;
import com.garralin.mobile.location.CLocationClient;
import com.garralin.mobile.location.CLocationException;
import com.garralin.mobile.location.CLocationListener;
import com.garralin.mobile.location.CLocationOption;
import com.garralin.mobile.location.provider.AlxLocation;
import com.garralin.mobile.location.provider.AlxLocationManager;

import java.util.Timer;
import java.util.TimerTask;

public class AlxLocationClient implements CLocationClient {
    private final String provider;
    private final Application context;
    /**
     * Period in milliseconds between polls in continuous mode. It goes straight to
     * scheduleAtFixedRate, so it must be greater than zero or scheduling throws
     * IllegalArgumentException.
     */
    private final long updateInterval;
    /**
     * Timer and task hold the one active poll, and each request replaces them through stopTimer,
     * so a client runs at most one schedule.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Holds the fix read on the latest tick and is reassigned on every tick; null means no fix was
     * available.
     */
    private AlxLocation alxLocation;

    public AlxLocationClient(Application onjectContext, long updateInterval) {
        this.updateInterval = updateInterval;
        this.context = onjectContext;
        this.provider = "gps";
        //初始化OkHttpFinal
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
        // Sets up the shared OkHttpFinal instance with default settings every time a client is
        // built.
        OkHttpFinal.getInstance().init(builder.build());
    }

    /**
     * Cancels the timer and task and clears both fields, so it does nothing when nothing is
     * scheduled and a later request can start fresh.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public void removeUpdates() {
        stopTimer();
        AlxLocationManager.stopGPS();
    }

    @Override
    public void requestLocationUpdates(CLocationOption option, final CLocationListener locationListener) {
        AlxLocationManager.onCreateGPS(context);
        try {
            // new Handler() binds to the calling thread's Looper, so the request must come from a
            // thread that has one, usually the main thread; the listener then runs there rather
            // than on the Timer thread.
            final Handler handler = new Handler();
            stopTimer();
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            alxLocation = AlxLocation.getInstance();
                            if (alxLocation != null) {
                                locationListener.onLocateSuccess(AlxLocationClient.this, new CLocation(alxLocation.updateTime, 0, alxLocation.accuracy, alxLocation.latitude, alxLocation.longitude, alxLocation.bearing));
                            } else {
                                locationListener.onLocateFail(AlxLocationClient.this, new CLocationException(0, "failed"));
                            }
                        }
                    });
                }
            };
            // A delay of 0 runs the first poll at once. With updateInterval 5000 the next polls
            // follow at 5000 ms, 10000 ms and so on, and each reports whatever fix is current,
            // possibly the same one again.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, updateInterval);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestSingleUpdate(CLocationOption option, final CLocationListener locationListener) {
        AlxLocationManager.onCreateGPS(context);
        try {
            final Handler handler = new Handler();
            stopTimer();
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            alxLocation = AlxLocation.getInstance();
                            if (alxLocation != null) {
                                locationListener.onLocateSuccess(AlxLocationClient.this, new CLocation(alxLocation.updateTime, 0, alxLocation.accuracy, alxLocation.latitude, alxLocation.longitude, alxLocation.bearing));
                                // The first success stops the timer and GPS so it is reported only
                                // once; failures keep polling until a fix appears.
                                removeUpdates();
                            } else {
                                locationListener.onLocateFail(AlxLocationClient.this, new CLocationException(0, "failed"));
                            }
                        }
                    });
                }
            };
            // Single updates poll on a fixed 2000 ms period regardless of updateInterval.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 2000);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shutdown() {

    }

}
