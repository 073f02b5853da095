/*
 * Keeps one process-wide copy of the latest azimuth, pitch, roll and accuracy pushed by a
 * RotationManager it registers itself with. start builds that manager on first use and raises
 * started. pause and resume only act while started is set. stop halts the sensors but keeps the
 * manager for the next start, while release discards it so a later start binds a new one to the
 * Context passed then. Stored readings are never cleared, so the getters return the last values
 * after stopping.
 */
package com.mitavan.zxjg.common.business.location;

import android.content.Context;

/**
 * 罗盘传感器类,提供设备朝向信息
 */
public class OrientationTracker implements RotationManager.OrientationCallback {
    private RotationManager rotationManager;
    private boolean started = false;
    private float azimuth = 0;
    private float pitch = 0;
    private float roll = 0;
    private int accuracy = 0;

    private static class InstanceHolder {
        private static final OrientationTracker INSTANCE = new OrientationTracker();
    }

    //线程安全产生 INSTANCE 实例
    public static OrientationTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs from a runnable posted to the main looper, and the orientation argument is ignored.
     */
    @Override
    public void onOrientationChanged(float azimuth, float pitch, float orientation, int accuracy, float roll) {
        //保存传感器回调的朝向数据
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
        this.accuracy = accuracy;
    }

    public void release() {
        if (rotationManager != null) {
            rotationManager.stop();
            rotationManager.setCallback(null);
            rotationManager = null;
        }
        started = false;
    }

    public float getPitch() {
        return pitch;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void pause() {
        if (started && rotationManager != null) {
            rotationManager.stop();
        }
    }

    public void resume() {
        if (started && rotationManager != null) {
            rotationManager.start();
        }
    }

    public void start(Context context) {
        if (rotationManager == null) {
            rotationManager = new RotationManager(context);
            rotationManager.setCallback(this);
        }
        rotationManager.start();
        started = true;
    }

    public void stop() {
        if (rotationManager != null) {
            rotationManager.stop();
        }
        started = false;
    }

}
