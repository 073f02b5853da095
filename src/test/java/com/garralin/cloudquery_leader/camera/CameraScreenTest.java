/*
 * Opens CameraActivity with request code 22 and its picture, video and temp directories, as the
 * mission detail does. The first test clicks cancel with SDK_INT set to Lollipop and catches the
 * broadcast result. The second starts a video recording with a GPS fix, a back camera, a recording
 * profile and an upright accelerometer reading, lets the recording run past its limit and reads
 * the coordinates in the result. The recorded file and its metadata are placed by the test, since
 * nothing records in Robolectric.
 */
package com.garralin.cloudquery_leader.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The mission's scan camera, opened as the mission detail opens it (request 22). */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    @Test
    public void cancelOnAnAndroid5DeviceBroadcastsTheResult() throws Exception {
        AppHarness h = AppHarness.start();
        // All three directories sit under the app's cache directory.
        String dir = h.app.getCacheDir() + "/mission/";
        Intent intent = new Intent(h.app, CameraActivity.class).putExtra("request_code", 22)
                .putExtra("pic_dir", dir + "pic").putExtra("video_dir", dir + "scan").putExtra("temp_dir", dir + "temp");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        List<Intent> results = new ArrayList<>();
        // The receiver is registered before cancel is clicked, so it catches the result broadcast.
        h.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                results.add(result);
            }
        }, new IntentFilter("com.leader.activity_for_result"), Context.RECEIVER_NOT_EXPORTED);
        // The real SDK_INT is saved and restored in finally, so Lollipop is only seen during the
        // click and not by later code or tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            camera.findViewById(R.id.txt_cancel).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        // The broadcast carries back the request code the camera was opened with.
        assertEquals(22, results.get(0).getIntExtra("request_code", -1));
        h.stop();
    }

    /** The scan camera in video mode on a device with a back camera, held upright, at a fix. */
    @Test
    public void aRecordingThatRunsToItsLimitReturnsTheFixItWasStartedAt() throws Exception {
        AppHarness h = AppHarness.start();
        h.signIn(); // the main screen's location overlay
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(103.838);
        fix.setLatitude(36.058);
        fix.setTime(System.currentTimeMillis());
        // Both the wall time and the elapsed-realtime time are set, so the Location counts as
        // complete.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) h.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as facing back.
        ShadowCamera.addCameraInfo(0, back);
        // A low-quality profile is given for camera 0, so the recorder finds one for that camera.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_LOW, 2, 2, 500000, 30, 640, 480, 3, 64000, 44100, 1));
        SensorManager sensors = (SensorManager) h.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(gravity);
        String dir = h.app.getCacheDir() + "/mission/";
        Intent intent = new Intent(h.app, CameraActivity.class).putExtra("request_code", 22).putExtra("mediaType", 3)
                .putExtra("bh", "T1").putExtra("index", 0)
                .putExtra("pic_dir", dir + "pic").putExtra("video_dir", dir + "scan").putExtra("temp_dir", dir + "temp");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Gravity of 9.81 along the y axis, with none on x or z, reads as a device held upright.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[] {0, 9.81f, 0}).build());
        camera.findViewById(R.id.btn_shutter_record).performClick();
        // The name is built from the temp directory, the "bh" extra T1 and index 0.
        String video = dir + "temp/JCTB_T1_0.mp4"; // what the recorder writes: 64 x 48 frames
        // One byte is enough for the file to exist; its contents are described only through the
        // metadata below.
        Files.write(Paths.get(video), new byte[] {0});
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // Duration 0 and a single frame at time 0 are all the retriever has to return for this
        // file.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Advances the main looper's clock by sixteen seconds, running every timer due before
        // then.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS); // past the 15 s limit
        assertTrue(AppHarness.settle(camera::isFinishing));
        Intent result = shadowOf(camera).getResultIntent();
        // The result's coordinates match the fix simulated before recording, within 1e-6.
        assertEquals(103.838, result.getDoubleExtra("pic_lon", 0), 1e-6);
        assertEquals(36.058, result.getDoubleExtra("pic_lat", 0), 1e-6);
        h.stop();
    }
}
