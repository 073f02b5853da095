/*
 * Signs in through AppHarness and opens the path plan page from the map screen's button. It
 * centres the map on 103.8, 36.05 at zoom 15 and sends a short tap to the map view. The page's
 * point source must then hold one point within one projected unit of where the tap maps.
 */
package ui.pathplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.vectorelements.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The map screen's path plan entry opens the path plan page; a tap on the map then reaches that page,
 * which takes it as the shape's first point.
 */
@RunWith(RobolectricTestRunner.class)
public class PathPlanMapClickTest {
  private AppHarness harness;

  @Before
  public void start() throws Exception {
    harness = AppHarness.start();
  }

  @After
  public void stop() {
    harness.stop();
  }

  @Test
  public void aTapOnTheMapBecomesThePlansFirstPoint() throws Exception {
    MainActivity main = harness.signIn();
    main.findViewById(R.id.map_path_plan).performClick();
    CapMapView mapView = main.getMapView();
    mapView.setFocusPos(mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(103.8, 36.05)), 0);
    mapView.setZoom(15, 0);
    PathPlanLayout plan = main.pageManager.getTaskGroupDetail();
    assertEquals(0, plan.pointSource.getAll().size());

    // Idles the main looper so layout and the map moves take effect before width and height are
    // read. A zero size would put the tap at 0, 0, which the next assertion rules out.
    ShadowLooper.idleMainLooper();
    float x = mapView.getWidth() / 3f;
    float y = mapView.getHeight() / 3f;
    assertTrue(x > 0 && y > 0);
    // The expected map position is taken before the tap, from the same screen point.
    MapPos tapped = mapView.screenToMap(new ScreenPos(x, y));
    long t = SystemClock.uptimeMillis();
    // Down and up at the same spot with event times 50 ms apart, a tap with no movement.
    mapView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    mapView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    ShadowLooper.idleMainLooper();

    assertEquals(1, plan.pointSource.getAll().size());
    MapPos drawn = ((Point) plan.pointSource.getAll().get(0)).getPos();
    // A tolerance of 1 in the base projection's units allows for rounding between screen and map
    // coordinates.
    assertEquals(tapped.getX(), drawn.getX(), 1);
    assertEquals(tapped.getY(), drawn.getY(), 1);
  }
}
