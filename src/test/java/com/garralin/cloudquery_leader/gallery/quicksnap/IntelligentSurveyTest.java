package com.garralin.cloudquery_leader.gallery.quicksnap;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 智能调查: the main screen's entry lists the snap types; a type's page fetches that type's galleries from the server and lists them. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentSurveyTest {
  private AppHarness h;

  @Before
  public void start() throws Exception {
    h = AppHarness.start();
  }

  @After
  public void stop() {
    h.stop();
  }

  @Test
  public void aSnapTypeListsItsGalleriesFromTheServer() throws Exception {
    MainActivity main = h.signIn();
    main.findViewById(R.id.map_quick_snap).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "耕地保护")));
    RecyclerView types = main.findViewById(R.id.recycler);
    types.getChildAt(0).findViewById(R.id.iv_bg).performClick(); // 耕地保护
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "雁滩村北地块")));
  }
}
