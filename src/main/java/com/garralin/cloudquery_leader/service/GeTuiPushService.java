/*
 * Subclasses the push SDK's PushService only to log its lifecycle calls through LogUtils. Every
 * override defers to the superclass, which keeps all of the service's behaviour.
 */
package com.garralin.cloudquery_leader.service;

import android.content.Intent;
import android.os.IBinder;

import com.garralin.cloudquery_leader.util.LogUtils;
import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {
    public static final String TAG = "com.garralin.cloudquery_leader.service.GeTuiPushService";

    @Override
    public void onCreate() {
        LogUtils.d(TAG, TAG + " call -> onCreate -------");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, TAG + " call -> onStartCommand -------");
        // Returns the superclass's restart mode unchanged, so how the system restarts the service
        // is decided by the SDK.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onLowMemory() {
        // Unlike the other callbacks, low-memory events are passed on without logging.
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind -------");
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy -------");
        super.onDestroy();
    }
}
