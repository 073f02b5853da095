/*
 * Taps the main screen's inspection entry after sign-in and checks that the page shows a record
 * from the test server: its grid name, a person and a comma-joined role list. Each test starts a
 * fresh AppHarness and stops it afterwards.
 */
package com.garralin.cloudquery_leader.mgr;

import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 网格巡查: the main screen's entry lists the server's inspection records of the user's region. */
@RunWith(RobolectricTestRunner.class)
public class GridInspectionListTest {
  private AppHarness h;

  @Before
  public void signIn() throws Exception {
    h = AppHarness.start();
  }

  @After
  public void stop() {
    h.stop();
  }

  @Test
  public void theEntryListsTheRegionsInspections() throws Exception {
    MainActivity main = h.signIn();
    main.findViewById(R.id.map_inspection).performClick();
    // Only the first text is waited for; once it appears, the other texts of the same record are
    // checked without waiting.
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "张掖路网格")));
    assertTrue(AppHarness.shows(main, "李四"));
    assertTrue(AppHarness.shows(main, "调查员,审核员"));
  }
}
