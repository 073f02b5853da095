package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import app.db2.TaskDao;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import surveyserver.ModuleServer;
import surveyserver.SurveyServer;

/** Test helper: the stand-in server, the sign-in through the login screen, and the main screen it opens. */
public final class AppHarness {
  public final SurveyServer server;
  public final SurveyApp app;
  /** The land-cloud module server's stand-in, which the "moduleurl" setting points at. */
  public final ModuleServer moduleServer;
  private ActivityController<MainActivity> main;
  private long mainOpened;

  private AppHarness(SurveyServer server) throws Exception {
    this.server = server;
    this.moduleServer = ModuleServer.start(0);
    this.app = (SurveyApp) RuntimeEnvironment.getApplication();
  }

  /**
   * Starts the server on a free port and points the app's "serverurl" setting at it; the user allows the
   * permissions the manifest asks for. Stop it with {@link #stop()}.
   */
  public static AppHarness start() throws Exception {
    AppHarness h = new AppHarness(SurveyServer.start(0));
    // PubDef.APP_PATH was fixed in the external storage of the first test that loaded it: on a device that
    // storage is always there, here it went with that test.
    new File(PubDef.APP_PATH).getParentFile().mkdirs();
    // a new process: the cloud database an earlier test's sign-in opened (a static handle) is closed
    if (CloudDbManager.m_DbCloud != null) {
      CloudDbManager.m_DbCloud.close();
      CloudDbManager.m_DbCloud = null;
    }
    shadowOf(h.app).grantPermissions(h.app.getPackageManager()
        .getPackageInfo(h.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    h.app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
        .putString("serverurl", h.server.url()).putString("productid", "gs-test1").commit();
    h.app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("moduleurl", h.moduleServer.url()).commit();
    h.app.getSurveyLogic().getIpInfoFromServerUrl(h.server.url(), new StringBuffer());
    // a device with the sensors the sign-in screen asks for (GPS is there by default)
    SensorManager sensors = (SensorManager) h.app.getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    return h;
  }

  /** Signs in on the login screen as user/password and builds the main screen that the sign-in starts. */
  public MainActivity signIn(String user, String password) throws Exception {
    Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((EditText) login.findViewById(R.id.activity_login_et_username)).setText(user);
    ((EditText) login.findViewById(R.id.activity_login_et_pwd)).setText(password);
    login.findViewById(R.id.activity_login_btn).performClick();
    Intent[] next = new Intent[1];
    settle(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
    if (next[0] == null) throw new AssertionError("the sign-in did not open a screen");
    main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    mainOpened = SystemClock.uptimeMillis();
    return main.get();
  }

  /**
   * Signs out on the user page (我的 → 退出登录, confirmed), which closes the app's screens and opens the sign-in
   * (signIn builds that anew); the closed main screen is destroyed, as the system does.
   */
  public void signOut() {
    MainActivity m = main.get();
    m.findViewById(R.id.map_iv_user).performClick();
    m.findViewById(R.id.user_logoff_btn).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
    awaitAppWork();
    while (shadowOf(app).getNextStartedActivity() != null) { } // the sign-in screen it opens: signIn builds it
    main.pause().stop().destroy();
    main = null;
  }

  public MainActivity signIn() throws Exception {
    return signIn("zhangsan", "123456");
  }

  /**
   * Runs the main looper and the app's worker threads until done says so, or 30 s pass on the wall clock
   * (the worker threads run in real time, slower on a busy machine; the looper's clock moves 200 ms a step).
   */
  public static boolean settle(BooleanSupplier done) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
      ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
      if (done.getAsBoolean()) return true;
      Thread.sleep(50);
    }
    return false;
  }

  /** Builds the next screen the app starts (intents for system screens are passed over), or null if none comes. */
  public Activity follow() throws InterruptedException {
    Intent[] next = new Intent[1];
    settle(() -> {
      for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
        if (i.getComponent() != null) {
          next[0] = i;
          return true;
        }
      }
      return false;
    });
    if (next[0] == null) return null;
    try {
      Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
      return Robolectric.buildActivity(cls, next[0]).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Whether a shown text view of the activity's window reads text. */
  public static boolean shows(Activity activity, String text) {
    return shows(activity.getWindow().getDecorView(), text);
  }

  public static boolean shows(View v, String text) {
    return find(v, text) != null;
  }

  /** The shown text view under v that reads text (the views of a popup, in no window, count as shown), or null. */
  public static View find(View v, String text) {
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
        && (v.isShown() || v.getRootView().getParent() == null)) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = find(((ViewGroup) v).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  /** The view that handles a click on v: v or the nearest parent with a click listener. */
  public static View clickable(View v) {
    while (!v.hasOnClickListeners()) v = (View) v.getParent();
    return v;
  }

  /** Waits for the activity to show text, then clicks it as a user would. */
  public static void click(Activity activity, String text) throws InterruptedException {
    settle(() -> shows(activity, text));
    View v = find(activity.getWindow().getDecorView(), text);
    if (v == null) throw new AssertionError(text + " is not shown");
    clickable(v).performClick();
    settle(() -> true);
  }

  /** A finger's tap on the row of a list that shows text. */
  public static void tapRow(AdapterView<?> list, String text) throws InterruptedException {
    View row = find(list, text);
    while (row.getParent() != list) row = (View) row.getParent();
    list.performItemClick(row, list.getPositionForView(row), 0);
    settle(() -> true);
  }

  /** A file server on a free port of this machine that answers {@code path} (not found) only once {@code answer} is counted down. */
  public static HttpServer heldFileServer(String path, CountDownLatch answer) throws IOException {
    HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    files.createContext(path, exchange -> {
      try {
        answer.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
    });
    files.start();
    return files;
  }

  /** A finger's tap on the map at the given fractions of its width and height. */
  public static void tap(CapMapView map, float fx, float fy) throws InterruptedException {
    float x = map.getWidth() * fx;
    float y = map.getHeight() * fy;
    long t = SystemClock.uptimeMillis();
    map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    map.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    settle(() -> true);
  }

  /** Draws a triangle by three taps on the map over 城关区 (103.83, 36.06) at zoom 15. */
  public static void drawTriangle(CapMapView map) throws InterruptedException {
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.83, 36.06)), 0);
    map.setZoom(15, 0);
    tap(map, 0.3f, 0.3f);
    tap(map, 0.7f, 0.3f);
    tap(map, 0.5f, 0.6f);
  }

  /**
   * A photo taken as a user takes it: the page's take tile opens the camera, which shoots at the fix (lon, lat)
   * and is left by back; the page gets the camera's answer.
   */
  public void photograph(Activity page, View takeTile, double lon, double lat) throws InterruptedException {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLongitude(lon);
    fix.setLatitude(lat);
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos()); // a fix that comes after the last one
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    takeTile.performClick();
    Activity camera = follow();
    settle(() -> true);
    camera.findViewById(R.id.btn_shutter_camera).performClick();
    settle(() -> true);
    camera.onBackPressed();
    shadowOf(page).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
  }

  /** The fix of a photo the server got: under a key of its own (ending in its id), with the bytes the camera wrote. */
  public List<Double> sentFix(JSONObject sent) throws IOException {
    assertTrue(sent.getString("path").endsWith("/" + sent.getString("id") + ".jpg"));
    Media taken = new Media();
    TaskDao.getInstance(app).queryMediaById(sent.getString("id"), sent.getString("galleryId"), taken, new StringBuffer());
    assertArrayEquals(Files.readAllBytes(Paths.get(taken.getLocalPath())), server.files.get(sent.getString("path")));
    return Arrays.asList(sent.getDouble("lon"), sent.getDouble("lat"));
  }

  /**
   * Waits for the syncs that the main screen starts 500 ms after it opens (task groups, businesses, configured
   * tasks, the region database ...) to be done: they empty and refill the stores that the screens read.
   */
  public void awaitStartup() {
    ShadowLooper.idleMainLooper(Math.max(0, mainOpened + 600 - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
    awaitAppWork();
  }

  /**
   * Runs what falls due on the main thread (its clock stands still) until the app's worker threads (ThreadUtil's
   * pools) have had nothing to do for three checks in a row, or 30 s pass.
   */
  private static void awaitAppWork() {
    ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadUtil.class, "CACHED");
    ExecutorService single = ReflectionHelpers.getStaticField(ThreadUtil.class, "SINGLE");
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    Future<?> queued = single.submit(() -> { }); // done once what was queued before it is done
    for (int calm = 0, i = 0; calm < 3 && i < 1500; i++) {
      looper.idle();
      calm = pool.getActiveCount() == 0 && queued.isDone() && looper.isIdle() ? calm + 1 : 0;
      if (queued.isDone()) queued = single.submit(() -> { });
      LockSupport.parkNanos(20_000_000);
    }
  }

  /**
   * Closes the main screen (which ends its polling loops and closes the app's databases) and stops the server,
   * each once the work the app has started on its worker threads is done, as a user cannot pull them from under it.
   */
  public void stop() {
    awaitAppWork();
    if (main != null) main.pause().stop().destroy();
    awaitAppWork();
    server.stop();
    moduleServer.stop();
  }
}
