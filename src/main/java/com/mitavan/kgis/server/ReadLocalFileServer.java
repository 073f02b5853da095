package com.mitavan.kgis.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.server.NettyServer;

/**
 * Keeps the local file server (app.server.NettyServer) running for the H5 pages while started.
 */
public class ReadLocalFileServer extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> NettyServer.getInstance().start()).start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        NettyServer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
