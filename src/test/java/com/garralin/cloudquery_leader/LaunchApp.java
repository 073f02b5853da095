package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import surveyserver.SurveyServer;

/**
 * "Start the program": mvn -q test -Dtest=LaunchApp
 * Launches the manifest's MAIN/LAUNCHER activity, writes target/launch/screen.png and target/launch/texts.txt.
 * Excluded from the normal test run (surefire excludes; -Dtest overrides them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
  @Test
  public void launch() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    if (launch == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    String name = launch.getComponent().getClassName();
    Class<? extends Activity> cls;
    try {
      cls = Class.forName(name).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new AssertionError("the launcher " + name + " is not in the build yet (pom excludes)", e);
    }
    // The app's backend is the stand-in server on this machine; the app finds it through its
    // "serverurl" setting ("productid" is Common.PRODUCT_ID, which keeps that setting in use).
    SurveyServer server = SurveyServer.start(0);
    ctx.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
        .putString("serverurl", server.url()).putString("productid", "gs-test1").commit();
    Activity a = Robolectric.buildActivity(cls, launch).setup().get();
    ShadowLooper.idleMainLooper();
    File out = new File(System.getProperty("launch.out", "target/launch"));
    File png = Screens.png(a, new File(out, "screen.png"));
    List<String> texts = Screens.visibleTexts(a);
    Files.write(new File(out, "texts.txt").toPath(), texts, StandardCharsets.UTF_8);
    System.out.println("Launched " + cls.getName() + " -> " + png.getAbsolutePath());
    for (String t : texts) System.out.println("  " + t);
    server.stop();
  }
}
