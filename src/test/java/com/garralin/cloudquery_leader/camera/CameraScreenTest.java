package com.garralin.cloudquery_leader.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The mission's scan camera, opened as the mission detail opens it (request 22). */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    @Test
    public void cancelOnAnAndroid5DeviceBroadcastsTheResult() throws Exception {
        AppHarness h = AppHarness.start();
        String dir = h.app.getCacheDir() + "/mission/";
        Intent intent = new Intent(h.app, CameraActivity.class).putExtra("request_code", 22)
                .putExtra("pic_dir", dir + "pic").putExtra("video_dir", dir + "scan").putExtra("temp_dir", dir + "temp");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        List<Intent> results = new ArrayList<>();
        h.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                results.add(result);
            }
        }, new IntentFilter("com.leader.activity_for_result"), Context.RECEIVER_NOT_EXPORTED);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            camera.findViewById(R.id.txt_cancel).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(22, results.get(0).getIntExtra("request_code", -1));
        h.stop();
    }
}
