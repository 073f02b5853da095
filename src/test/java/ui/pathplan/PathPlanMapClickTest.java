package ui.pathplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.vectorelements.Point;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import surveyserver.SurveyServer;

/** A tap on the main screen's map reaches the path plan page, which takes it as the shape's next point. */
@RunWith(RobolectricTestRunner.class)
public class PathPlanMapClickTest {
  private SurveyServer server;

  @After
  public void stopServer() {
    server.stop();
  }

  private MainActivity signedIn() throws Exception {
    server = SurveyServer.start(0);
    SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
    app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
        .putString("serverurl", server.url()).putString("productid", "gansu-gzpt01").commit();
    app.getSurveyLogic().getIpInfoFromServerUrl(server.url(), new StringBuffer());
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((EditText) login.findViewById(R.id.activity_login_et_username)).setText("zhangsan");
    ((EditText) login.findViewById(R.id.activity_login_et_pwd)).setText("123456");
    login.findViewById(R.id.activity_login_btn).performClick();
    Intent next = null;
    for (int i = 0; i < 200 && next == null; i++) {
      ShadowLooper.idleMainLooper();
      next = shadowOf(login).getNextStartedActivity();
      Thread.sleep(50);
    }
    assertNotNull(next);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    ShadowLooper.idleMainLooper();
    return main;
  }

  @Test
  public void aTapOnTheMapBecomesThePlansFirstPoint() throws Exception {
    MainActivity main = signedIn();
    main.hideMapShowPathPlan(null);
    CapMapView mapView = main.getMapView();
    mapView.setFocusPos(mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(103.8, 36.05)), 0);
    mapView.setZoom(15, 0);
    PathPlanLayout plan = main.pageManager.getTaskGroupDetail();
    assertEquals(0, plan.pointSource.getAll().size());

    ShadowLooper.idleMainLooper();
    float x = mapView.getWidth() / 3f;
    float y = mapView.getHeight() / 3f;
    assertTrue(x > 0 && y > 0);
    MapPos tapped = mapView.screenToMap(new ScreenPos(x, y));
    long t = SystemClock.uptimeMillis();
    mapView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    mapView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    ShadowLooper.idleMainLooper();

    assertEquals(1, plan.pointSource.getAll().size());
    MapPos drawn = ((Point) plan.pointSource.getAll().get(0)).getPos();
    assertEquals(tapped.getX(), drawn.getX(), 1);
    assertEquals(tapped.getY(), drawn.getY(), 1);
  }
}
