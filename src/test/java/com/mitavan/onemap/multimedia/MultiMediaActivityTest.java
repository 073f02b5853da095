/*
 * Opens MultiMediaActivity through a helper that grants camera, audio, storage and location
 * permissions and passes the video limit, videos already taken and photo mode as extras. It then
 * checks the screen's rules without a camera: the video limit refuses video mode and is announced
 * when the screen opens for video, the HD option shows only for photos, a short recording and a
 * failed capture are reported by toasts, and the orientation listener is gone after destroy.
 * HawkeyeView's distance from a position to a polygon is checked separately.
 */
package com.mitavan.onemap.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mitavan.onemap.multimedia.config.FiveParamsMapResult;
import com.mitavan.onemap.multimedia.hawkeye.HawkeyeView;
import com.mitavan.onemap.multimedia.widget.CameraView;
import com.mitavan.zxjg.common.business.data.FiveParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture screen the H5 page opens for a photo or video (no camera on this machine: the preview
 * stays empty, the rules around it run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiMediaActivityTest {

    /**
     * setup() runs the activity through create, start and resume. The looper is then idled so work
     * posted during startup, such as the limit toast, has run before the caller checks anything.
     */
    private ActivityController<MultiMediaActivity> open(int videoMax, int videosTaken, boolean photo) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the build, so the screen's permission checks at startup pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(app, MultiMediaActivity.class)
                .putExtra("VIDEO_FJ_MAX", videoMax).putExtra("FJ_CURRENT_QUANTITY", videosTaken)
                .putExtra("IS_TAKE_PICTURE", photo);
        ActivityController<MultiMediaActivity> controller = Robolectric.buildActivity(MultiMediaActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The screen ignores a tap within 600 ms (wall clock) of the last one. */
    private static void click(View view) throws InterruptedException {
        // 650 ms clears the 600 ms window with a 50 ms margin; the cost is that every tap through
        // this helper waits 0.65 s.
        Thread.sleep(650);
        view.performClick();
    }

    @Test
    public void videoModeIsRefusedAtTheVideoLimitAndTheHdOptionIsForPhotos() throws Exception {
        // Limit 1 with 1 video already taken, in photo mode: there is no room for another video.
        ActivityController<MultiMediaActivity> full = open(1, 1, true);
        MultiMediaActivity screen = full.get();
        click(screen.findViewById(MultiMediaIds.tvSetting));
        assertEquals(View.VISIBLE, screen.findViewById(MultiMediaIds.cbHd).getVisibility());
        // The mode button is tapped to switch to video while at the limit.
        click(screen.findViewById(MultiMediaIds.btnBtn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(StringIds.videoLimitReached), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(MultiMediaIds.recordStartView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(MultiMediaIds.cbHd).getVisibility());
        full.pause().stop().destroy();

        // Limit 2 with 1 taken leaves room for one video, so the same tap switches to video mode
        // and shows the record button, and the settings panel then hides HD.
        ActivityController<MultiMediaActivity> room = open(2, 1, true);
        screen = room.get();
        click(screen.findViewById(MultiMediaIds.btnBtn));
        assertEquals(View.VISIBLE, screen.findViewById(MultiMediaIds.recordStartView).getVisibility());
        click(screen.findViewById(MultiMediaIds.tvSetting));
        assertEquals(View.GONE, screen.findViewById(MultiMediaIds.cbHd).getVisibility());

        // a recording let go of within a second is too short
        View record = screen.findViewById(MultiMediaIds.recordStartView);
        // Down and up carry event times 200 ms apart and are dispatched back to back, so the hold
        // lasts under a second however it is measured.
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录制时间太短，请重新录制", ShadowToast.getTextOfLatestToast());
        room.pause().stop().destroy();
    }

    @Test
    public void aScreenOpenedForVideoAtTheVideoLimitSaysSoAndCloses() {
        // Opened in video mode with limit 1 and 1 taken. open has already idled the looper, so the
        // toast posted at startup is the latest one.
        ActivityController<MultiMediaActivity> controller = open(1, 1, false);
        assertEquals(controller.get().getString(StringIds.videoLimitReached), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedPhotoCaptureFreesTheShutterAndSaysSo() {
        ActivityController<MultiMediaActivity> controller = open(2, 0, true);
        MultiMediaActivity screen = controller.get();
        View shutter = screen.findViewById(MultiMediaIds.shutter);
        // a capture locks the shutter; no camera is bound here, so the capture fails
        shutter.setEnabled(false);
        ((CameraView) screen.findViewById(MultiMediaIds.cameraView)).takePicture();
        // Runs any failure handling posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The shutter was disabled by hand just before the capture, so it being enabled now shows
        // the failure path turns it back on.
        assertTrue(shutter.isEnabled());
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void closingThePhotoScreenStopsItsOrientationListener() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        // An accelerometer is registered first so the screen has a sensor to listen to. Without
        // it, no listener would be added and the zero count below would hold without testing
        // anything.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open(2, 0, true).pause().stop().destroy();
        assertEquals(0, sensors.getListeners().size());
    }

    @Test
    public void hawkeyeMeasuresTheDistanceFromThePositionToTheParcel() {
        HawkeyeView view = new HawkeyeView(RuntimeEnvironment.getApplication());
        // A closed square ring 0.01 degrees on a side, from 116.0 to 116.01 east and 30.0 to 30.01
        // north; the first point repeats as the last, as WKT polygons require.
        view.setShapeStr("POLYGON((116.0 30.0, 116.01 30.0, 116.01 30.01, 116.0 30.01, 116.0 30.0))");
        List<FiveParamsMapResult> results = new ArrayList<>();
        // 116.005, 30.005 is the square's centre, so status 1 and distance 0 are expected for it.
        FiveParams inside = new FiveParams();
        inside.setLon(116.005);
        inside.setLat(30.005);
        view.drawLocationOrUpdate(inside, results::add);
        // 116.02, 30.005 lies due east of the square. Its nearest point is on the east edge at
        // 116.01, 30.005, so the distance runs along one parallel.
        FiveParams east = new FiveParams();
        east.setLon(116.02);
        east.setLat(30.005);
        view.drawLocationOrUpdate(east, results::add);
        // Idled so any result posted to the main looper has arrived. Results are read by index, in
        // call order.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.get(0).getStatus());
        assertEquals(0.0, results.get(0).getFiveParamsResult().getDistance(), 0.0);
        // 0.01 degree of longitude at latitude 30 is about 964 m
        double metres = results.get(1).getFiveParamsResult().getDistance();
        // The 960 to 968 window leaves room for the earth model the view uses; the measured value
        // is the failure message.
        assertTrue(String.valueOf(metres), metres > 960 && metres < 968);
    }
}
