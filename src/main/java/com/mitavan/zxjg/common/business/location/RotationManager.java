/*
 * Turns accelerometer and magnetometer readings into device orientation and reports it on a fixed
 * timer. start registers one listener for both sensors and posts that same object as a runnable on
 * the main looper. Each sensor event stores the new vector and recomputes the orientation array,
 * and each run converts it to degrees, hands it to the callback and reschedules itself. stop
 * unregisters both sensors and removes the pending runnable, which ends the timer chain. A
 * separate screen-rotation angle, taken from the accelerometer alone, is kept in azimuth and read
 * by getAzimuth.
 */
package com.mitavan.zxjg.common.business.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class RotationManager {
    private Type type = Type.COMPASS;
    private float[] orientation = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] remappedMatrix = new float[9];
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];

    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private Sensor magnetometerSensor;
    private SensorListener sensorListener;
    private Handler handler;
    private int accuracy;

    private OrientationCallback callback;
    private Context context;
    private int azimuth = 0;
    /**
     * Delay in milliseconds between callback runs, shared by every instance.
     */
    private static int updateInterval = 300;

    public RotationManager(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.sensorListener = new SensorListener();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Negates gravity and measures the angle of its projection onto the screen plane: held
     * upright, values 0, 9.81, 0 give atan2(9.81, 0) = 90 degrees, so the angle is 90 - 90 = 0.
     */
    private void updateAzimuth(float[] mGravity) {
        float x = -mGravity[0];
        float y = -mGravity[1];
        float z = -mGravity[2];
        // -1 when the device is held too close to flat
        if ((x * x + y * y) * 4.0F >= z * z) {
            // 57.29578 converts radians to degrees, and the two loops fold the result into 0 to
            // 359.
            int angle = 90 - Math.round((float) Math.atan2(-y, x) * 57.29578F);
            while (angle >= 360) {
                angle -= 360;
            }
            while (angle < 0) {
                angle += 360;
            }
            azimuth = angle;
        } else {
            azimuth = -1;
        }
    }

    public enum Type {
        CAMERA(1), COMPASS(2);

        private int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public void stop() {
        this.sensorManager.unregisterListener(this.sensorListener, this.accelerometerSensor);
        this.sensorManager.unregisterListener(this.sensorListener, this.magnetometerSensor);
        this.handler.removeCallbacks(this.sensorListener);
    }

    public int getAzimuth() {
        return azimuth;
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void start() {
        sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, magnetometerSensor, SensorManager.SENSOR_DELAY_GAME);
        // The first callback run comes one updateInterval (300 ms) after start, on the main thread
        // whatever thread called start.
        handler.postDelayed(sensorListener, updateInterval);
    }

    private class SensorListener implements SensorEventListener, Runnable {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Records whichever sensor reported last, so the value passed on may belong to either
            // sensor.
            RotationManager.this.accuracy = accuracy;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            switch (sensorType) {
                case Sensor.TYPE_ACCELEROMETER:
                    accelerometerValues = event.values;
                    updateAzimuth(event.values);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magnetometerValues = event.values;
                    break;
            }
            switch (type) {
                case CAMERA:
                    SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
                    // Remapping X to X and Z to Y reads orientation as seen along the back camera
                    // with the device held upright rather than lying flat.
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z,
                            remappedMatrix);
                    SensorManager.getOrientation(remappedMatrix, orientation);
                    break;
                case COMPASS:
                    // Only an Activity at ROTATION_90 is remapped here, and any other Context or
                    // rotation skips the break and falls through to default, which uses the
                    // unremapped matrix.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                        if (displayRotation == Surface.ROTATION_90) {
                            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
                                    remappedMatrix);
                            SensorManager.getOrientation(remappedMatrix, orientation);
                            break;
                        }
                    }
                default:
                    SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
                    SensorManager.getOrientation(rotationMatrix, orientation);
                    break;
            }
        }

        @Override
        public void run() {
            if (callback != null) {
                // getOrientation gives radians with azimuth in -pi to pi, so the degrees passed on
                // land in -180 to 180.
                float azimuth = (float) Math.toDegrees(orientation[0]);
                float pitch = (float) Math.toDegrees(orientation[1]);
                float roll = (float) Math.toDegrees(orientation[2]);
                callback.onOrientationChanged(azimuth, pitch, 0.0f, accuracy, roll);
            }
            // Rescheduled even without a callback, so the chain runs until stop removes it.
            handler.postDelayed(this, updateInterval);
        }
    }

    public interface OrientationCallback {

        /**
         * Called periodically with the current orientation
         *
         * @param azimuth     rotation around the -Z axis, in degrees
         * @param pitch       rotation around the X axis, in degrees
         * @param orientation always 0
         * @param accuracy    sensor accuracy status
         * @param roll        rotation around the Y axis, in degrees
         */
        void onOrientationChanged(float azimuth,
                                  float pitch,
                                  float orientation,
                                  int accuracy,
                                  float roll);
    }

}
