/*
 * Exercises the video platform SDK through four separate checks. The login activity must finish,
 * open VideoActivity and hold a session for user system whose handle is 0 after logout. The
 * application must be returned by TieTaAPP.getApplication once attach has run. A channel search
 * made without logging in must answer InvalideHandle with empty counts. Recording paths saved
 * through PreferencesUtil must be appended to the cached list and then cleared.
 */
package com.garroto.vmssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.garroto.vmssdk.Controller.QueryController;
import com.garroto.vmssdk.Controller.SessionController;
import com.garroto.vmssdk.tieta.LoginActivity;
import com.garroto.vmssdk.tieta.TieTaAPP;
import com.garroto.vmssdk.tieta.VideoActivity;
import com.garroto.vmssdk.util.ACache;
import com.garroto.vmssdk.util.PreferencesUtil;
import com.garroto.vmssdk.util.SDKError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlatformTest {

  @Test
  public void theLoginScreenSignsInToThePlatformAndOpensTheVideoPage() throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // Polls up to 100 times, 20 ms apart (about 2 s), running posted main-looper work each time
    // until the activity is finishing; the assertion after it fails if that never happens.
    for (int i = 0; i < 100 && !login.isFinishing(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(login.isFinishing());
    assertEquals(VideoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    assertEquals("system", SessionController.getGlSession().getUserName());
    SessionController.logout();
    // Waits up to about 2 s for the global session to become null, without pumping the main
    // looper, before checking that the handle is 0.
    for (int i = 0; i < 100 && SessionController.getGlSession() != null; i++) {
      Thread.sleep(20);
    }
    assertEquals(0, SessionController.getGlSessionHandle());
  }

  @Test
  public void theApplicationIsHandedOutOnceItHasItsContextBeforeItsOnCreate() {
    // The static fapp is saved, cleared and restored in finally. This way the test sees no
    // instance left behind by another test and leaves the field as it found it.
    TieTaAPP before = TieTaAPP.fapp;
    TieTaAPP.fapp = null;
    try {
      TieTaAPP app = new TieTaAPP();
      // Calls the hidden Application.attach(Context) by reflection, the step the framework takes
      // before onCreate. Since onCreate is never called, getApplication must already return the
      // instance at this point.
      ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
          ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
      assertSame(app, TieTaAPP.getApplication());
    } finally {
      TieTaAPP.fapp = before;
    }
  }

  @Test
  public void aFailedChannelSearchReportsNoCounts() throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    // Slots hold the result code, the count received, and total plus the list size, so a nonzero
    // total or a non-empty list both make slot 2 nonzero.
    int[] result = new int[3];
    QueryController.queryChannelsByName("camera", 0, 20, (code, list, got, total) -> {
      result[0] = code;
      result[1] = got;
      result[2] = total + list.size();
      done.countDown();
    });
    // The boolean from await is ignored. A callback that never arrives leaves the zeros in place
    // for the assertions to judge.
    done.await(5, TimeUnit.SECONDS);
    assertEquals(SDKError.InvalideHandle.code(), result[0]);
    assertEquals(0, result[1]);
    assertEquals(0, result[2]);
  }

  @Test
  public void savedRecordingPathsAreAppendedNotReplaced() {
    ACache cache = ACache.get(RuntimeEnvironment.getApplication());
    PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
    prefs.setSaveFilePath(new java.util.ArrayList<>(List.of("a.mp4")), cache);
    // a.mp4 is passed again, and the stored list ends up holding it twice. This shows the new list
    // is added to what was saved, with duplicates kept, rather than replacing it.
    prefs.setSaveFilePath(new java.util.ArrayList<>(List.of("a.mp4", "b.mp4")), cache);
    assertEquals(List.of("a.mp4", "a.mp4", "b.mp4"), prefs.getSaveFilePath(cache));
    prefs.clearSaveFilePath(cache);
    assertEquals(List.of(), prefs.getSaveFilePath(cache));
  }
}
