/*
 * A started service that, while a global session exists, runs a thread polling the native layer
 * for notifications about every 2 seconds. Each notification is rebroadcast with action
 * com.garroto.vmssdk.notify, carrying the ICNotify under "notify_body". When the start intent
 * gives both the "pacage" and "path" extras, the broadcast is sent to that component; otherwise it
 * is limited to this app's package. Each start replaces the previous polling thread, and onDestroy
 * stops the current one.
 */
package com.garroto.vmssdk.tieta;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garroto.vmssdk.Controller.SessionController;
import com.garroto.vmssdk.Model.ICNotify;
import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.util.SDKError;

public class VMSService extends Service {
    private static final String TAG = "VMSService 12:::::";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private NotifyThread thread = null;
    private String pacage = null;
    private String path = null;

    public void reLogin() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without a session no thread is started and the intent's extras are ignored.
        if (SessionController.getGlSession() == null)//没有登陆
        {
            return super.onStartCommand(intent, flags, startId);
        }
        // Clearing isRun only lets the old thread leave after its current iteration; it is not
        // waited on.
        if (null != thread) {
            thread.isRun = false;
            thread = null;
        }
        pacage = intent.getStringExtra("pacage");
        path = intent.getStringExtra("path");
        thread = new NotifyThread();
        thread.isRun = true;
        thread.start();
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        if (null != thread) {
            thread.isRun = false;
            thread = null;
        }
        super.onDestroy();
    }

    class NotifyThread extends Thread {
        /**
         * volatile so that a false written from the main thread is seen by the polling loop.
         */
        volatile boolean isRun = false;

        @Override
        public void run() {
            Looper.prepare();
            int ret = -1;

            Log.i("SessionController", "12345===-----ret =");
            while (isRun) {
                // Each cycle sleeps 2000 ms minus the time receiveNotfiy took. For example, a 500
                // ms call leads to a 1500 ms sleep, and a call of 2000 ms or more means no sleep.
                long now = System.currentTimeMillis();
                ICNotify iCNotify = new ICNotify();
                ret = IC2Base.receiveNotfiy(SessionController.getGlSessionHandle(), iCNotify);
                if (ret == SDKError.OK.code()) {

                    Intent intent = new Intent("com.garroto.vmssdk.notify");
                    // Both extras are needed for an explicit component; if either is empty, the
                    // broadcast stays within this package.
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(pacage)) {
                        ComponentName component = new ComponentName(pacage, path);
                        intent.setComponent(component);
                    } else {
                        intent.setPackage(getPackageName());
                    }
                    intent.putExtra("notify_body", iCNotify);
                    sendBroadcast(intent);
                }

                //重新登陆
                if (ret == SDKError.IC_ERROR_SOCKETCONNECT.code() || ret == 14) {
                    reLogin();
                }
                try {
                    long now2 = System.currentTimeMillis() - now;
                    long step = 2 * 1000 - now2;
                    if (step > 0) {
                        Thread.sleep(step);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


}
