/*
 * Drives a FlyControl over a real MapView. Four frames are built, and the flight is started and
 * paused at once. The main looper is run after 300 ms to show the focus has not reached the last
 * frame. The flight is then resumed and the looper pumped until the focus longitude reaches the
 * last frame's value.
 */
package com.garralin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garralin.mobile.PubDef.FLY_PARA;
import com.garralin.mobile.ui.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A camera flight over the map: its frames, flown one after another, can be paused and resumed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlyControlTest {
  @Test
  public void aPausedFlightStaysWhereItIsAndGoesOnToItsLastFrameWhenResumed() throws Exception {
    MapView map = new MapView(RuntimeEnvironment.getApplication());
    FlyControl fly = new FlyControl();
    fly.Init(map);
    List<FLY_PARA> frames = new ArrayList<>();
    // Frame i sits at time 0.1·i s and longitude 103.80 + 0.01·i. The last frame (i = 3) is
    // therefore at 103.83, the value that both the paused check and the final assertion compare
    // against.
    for (int i = 0; i < 4; i++) { // a frame each 0.1 s, flown at twice that pace
      FLY_PARA frame = new FLY_PARA();
      frame.time = i * 0.1;
      frame.lon = 103.80 + i * 0.01;
      frame.lat = 36.05;
      frame.altitude = 1000;
      frames.add(frame);
    }
    fly.startFly(frames);
    fly.pauseFly();
    Thread.sleep(300);
    // Runs whatever was posted to the main looper, so any frame applied during the pause would
    // already have moved the focus when it is read below.
    shadowOf(Looper.getMainLooper()).idle();
    double paused = map.getFocusPos().getX();
    assertTrue(paused < 103.83);
    fly.resumeFly();
    // Polls up to 100 times at 20 ms, about 2 s, and stops once the longitude is within 1e-9 of
    // 103.83. If it never gets there, the assertion below fails.
    for (int i = 0; i < 100 && map.getFocusPos().getX() < 103.83 - 1e-9; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(103.83, map.getFocusPos().getX(), 1e-9);
  }
}
