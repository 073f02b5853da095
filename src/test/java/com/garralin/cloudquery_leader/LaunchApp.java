package com.garralin.cloudquery_leader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.garralin.cloudquery_gansu.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import surveyserver.ModuleServer;
import surveyserver.SurveyServer;

/**
 * "Start the program": mvn -q test -Dtest=LaunchApp
 * Starts the stand-in server on this machine and points the app's "serverurl" setting at it, launches the
 * manifest's MAIN/LAUNCHER activity and follows the screens the app starts by itself (splash -> login); on
 * the sign-in screen it signs in as the seeded user given by -Dlaunch.user / -Dlaunch.password (default
 * zhangsan / 123456) and follows on to the main screen. Each screen is written to target/launch/
 * (N-Name.png and the visible texts in texts.txt). Excluded from the normal test run (-Dtest overrides).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
  private static final int MAX_SCREENS = 6;

  @Test
  public void launch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    SurveyServer server = SurveyServer.start(0);
    app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
        .putString("serverurl", server.url()).putString("productid", "gs-test1").commit();
    ModuleServer moduleServer = ModuleServer.start(0); // the land-cloud module's server, for the main screen's start
    app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("moduleurl", moduleServer.url()).commit();
    // the Application read the (then empty) setting when it was created: re-read it as it does at start
    ((com.garralin.cloudquery_leader.app.SurveyApp) app).getSurveyLogic()
        .getIpInfoFromServerUrl(server.url(), new StringBuffer());
    File out = new File(System.getProperty("launch.out", "target/launch"));
    List<String> report = new ArrayList<>();
    boolean signedIn = false;
    try {
      for (int n = 1; n <= MAX_SCREENS && intent != null; n++) {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
          cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
          throw new AssertionError(name + " is not in the build yet (pom excludes)", e);
        }
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        Intent next = settle(app);
        Dialog d = ShadowDialog.getLatestDialog();
        View agree = d != null && d.isShowing() ? d.findViewById(R.id.ok) : null;
        if (next == null && agree != null) { // first start: the privacy statement, which the user accepts
          report.add("(privacy statement shown: accepting it)");
          agree.performClick();
          next = settle(app);
        }
        if (next == null && !signedIn && a instanceof LoginActivity) {
          String user = System.getProperty("launch.user", "zhangsan");
          ((EditText) a.findViewById(R.id.activity_login_et_username)).setText(user);
          ((EditText) a.findViewById(R.id.activity_login_et_pwd))
              .setText(System.getProperty("launch.password", "123456"));
          report.add("(signing in as " + user + ")");
          shot(a, out, n, report);
          a.findViewById(R.id.activity_login_btn).performClick();
          signedIn = true;
          next = settle(app);
          if (ShadowToast.getTextOfLatestToast() != null) report.add("  Toast: " + ShadowToast.getTextOfLatestToast());
        } else {
          shot(a, out, n, report);
        }
        intent = next;
      }
    } finally {
      Files.write(new File(out, "texts.txt").toPath(), report, StandardCharsets.UTF_8);
      for (String t : report) System.out.println(t);
      server.stop();
      moduleServer.stop();
    }
  }

  /** Runs the main looper and the app's worker threads until the app starts another screen (or 20 s of app time pass). */
  private static Intent settle(Application app) throws InterruptedException {
    for (int i = 0; i < 40; i++) {
      ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
      Intent next = shadowOf(app).getNextStartedActivity();
      if (next != null && next.getComponent() != null) return next;
      Thread.sleep(50);
    }
    return null;
  }

  private static void shot(Activity a, File out, int n, List<String> report) throws Exception {
    ShadowLooper.idleMainLooper();
    String name = a.getClass().getSimpleName();
    File png = Screens.png(a, new File(out, n + "-" + name + ".png"));
    report.add("== " + n + " " + a.getClass().getName() + " -> " + png.getPath());
    for (String t : Screens.visibleTexts(a)) report.add("  " + t);
  }
}
