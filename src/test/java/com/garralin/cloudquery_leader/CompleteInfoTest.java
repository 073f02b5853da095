/*
 * Signs in as a user whose record on the test server has an empty rname and expects a
 * HighlightMessageDialog on the main screen. The test clicks through to EditProfileDialog, types a
 * name and confirms. It then reads the user record on the server to see that the name was stored.
 * AppHarness starts before each test and stops after it.
 */
package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.view.EditProfileDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A user whose account lacks the real name is asked for it on the main screen, and the name is kept. */
@RunWith(RobolectricTestRunner.class)
public class CompleteInfoTest {
  private AppHarness h;

  @Before
  public void start() throws Exception {
    h = AppHarness.start();
  }

  @After
  public void stop() {
    h.stop();
  }

  /**
   * Returns the first shown dialog of the given type, or null, so that settle can poll until one
   * appears.
   */
  private static Dialog showing(Class<? extends Dialog> type) {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (type.isInstance(d) && d.isShowing()) return d;
    }
    return null;
  }

  @Test
  public void theMissingRealNameIsAskedForAndKept() throws Exception {
    // Empty the real name in the server's user record before sign-in, so the main screen finds the
    // profile incomplete.
    h.server.one("user", "loginName", "zhangsan").put("rname", "");
    h.signIn();
    assertTrue(AppHarness.settle(() -> showing(HighlightMessageDialog.class) != null));
    assertTrue(AppHarness.find(showing(HighlightMessageDialog.class).getWindow().getDecorView(), "立即补充").performClick()); // 您的信息不完善
    Dialog edit = showing(EditProfileDialog.class);
    assertTrue(edit.findViewById(R.id.et_rname).isShown());
    ((EditText) edit.findViewById(R.id.et_rname)).setText("张三");
    edit.findViewById(R.id.tv_confirm).performClick();
    // Wait for the edit dialog to close before reading the record back from the server.
    assertTrue(AppHarness.settle(() -> !edit.isShowing()));
    assertEquals("张三", h.server.one("user", "loginName", "zhangsan").getString("rname"));
  }
}
