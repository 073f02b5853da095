package com.garralin.cloudquery_leader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.EditText;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import surveyserver.SurveyServer;

/** Tests' start: the stand-in server, the "serverurl" setting, sign-in on LoginActivity as zhangsan, MainActivity. */
public final class AppHarness implements AutoCloseable {
  public final SurveyServer server;
  public final SurveyApp app;
  public final MainActivity main;

  private AppHarness(SurveyServer server, SurveyApp app, MainActivity main) {
    this.server = server;
    this.app = app;
    this.main = main;
  }

  public static AppHarness signIn() throws Exception {
    SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
    SurveyServer server = SurveyServer.start(0);
    app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
        .putString("serverurl", server.url()).putString("productid", "gs-test1").commit();
    app.getSurveyLogic().getIpInfoFromServerUrl(server.url(), new StringBuffer());
    // a device with the compass the sign-in screen asks for (GPS is there by default)
    shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
        .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    // the user allows what the main screen asks for
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((EditText) login.findViewById(R.id.activity_login_et_username)).setText("zhangsan");
    ((EditText) login.findViewById(R.id.activity_login_et_pwd)).setText("123456");
    login.findViewById(R.id.activity_login_btn).performClick();
    Intent[] next = new Intent[1];
    settle(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
        && MainActivity.class.getName().equals(next[0].getComponent().getClassName()));
    if (next[0] == null) throw new AssertionError("sign-in did not open MainActivity");
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    settle(() -> false);
    return new AppHarness(server, app, main);
  }

  /** Runs the main looper and the app's worker threads until done holds (or 20 s of app time pass). */
  public static boolean settle(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 40; i++) {
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
      if (done.getAsBoolean()) return true;
      Thread.sleep(50);
    }
    return false;
  }

  @Override
  public void close() {
    server.stop();
  }
}
