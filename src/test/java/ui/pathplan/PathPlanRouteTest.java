package ui.pathplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 路径规划: a range drawn on the map and confirmed, then a start point, plans a route through the server's parcels
 * inside the range (not those only inside its bounding box); a range of two points is refused with the page's message.
 */
@RunWith(RobolectricTestRunner.class)
public class PathPlanRouteTest {
  private AppHarness h;
  private CapMapView mapView;

  @Before
  public void start() throws Exception {
    h = AppHarness.start();
  }

  @After
  public void stop() {
    h.stop();
  }

  private void tap(double lon, double lat) {
    ScreenPos screen = mapView.mapToScreen(mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(lon, lat)));
    long t = SystemClock.uptimeMillis();
    mapView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, screen.getX(), screen.getY(), 0));
    mapView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, screen.getX(), screen.getY(), 0));
    ShadowLooper.idleMainLooper();
  }

  /** Signs in and opens 路径规划 on a map centred on the seeded parcels. */
  private MainActivity openPathPlan() throws Exception {
    MainActivity main = h.signIn();
    main.findViewById(R.id.map_path_plan).performClick();
    mapView = main.getMapView();
    mapView.setFocusPos(mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(103.832, 36.061)), 0);
    mapView.setZoom(15, 0);
    ShadowLooper.idleMainLooper();
    return main;
  }

  @Test
  public void aConfirmedRangePlansARouteThroughItsParcels() throws Exception {
    MainActivity main = openPathPlan();
    PathPlanLayout plan = main.pageManager.getTaskGroupDetail();
    Button send = main.findViewById(R.id.path_plan_btn_send);

    tap(103.825, 36.055);
    tap(103.840, 36.055);
    send.performClick();
    assertEquals("绘制多边形至少需要三个点", ShadowToast.getTextOfLatestToast());

    tap(103.840, 36.068);
    send.performClick();
    assertEquals("规划路线", send.getText().toString());
    tap(103.826, 36.066); // the start point
    send.performClick();
    // tb2 and ct1-1: tb1 lies inside the range's bounding box but outside the drawn triangle
    assertTrue(AppHarness.settle(() -> plan.wayPointSource.getAll().size() == 2 && !plan.routeSource.getAll().isEmpty()));
    assertEquals(1, plan.routeSource.getAll().size());
  }

  @Test
  public void withoutAStartPointOrAFixTheRouteIsNotPlanned() throws Exception {
    MainActivity main = openPathPlan();
    PathPlanLayout plan = main.pageManager.getTaskGroupDetail();
    Button send = main.findViewById(R.id.path_plan_btn_send);

    tap(103.825, 36.055);
    tap(103.840, 36.055);
    tap(103.840, 36.068);
    send.performClick();
    send.performClick(); // no start point tapped, and no location fix
    h.awaitStartup(); // the planning thread is done
    assertEquals("起始点为空", ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, send.getVisibility());
    assertTrue(plan.routeSource.getAll().isEmpty());
  }
}
