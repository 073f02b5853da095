package com.garralin.cloudquery_leader.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.util.GarrotoUtil;
import com.garroto.vmssdk.tieta.ChannelTreeActivity;
import com.garroto.vmssdk.tieta.VideoActivity;
import com.garroto.vmssdk.util.SDKError;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 监控: the main screen's entry opens the camera panel over the map; its camera list (opened from a camera card's
 * list button, as here) signs in to the video platform, which cannot be reached, and says so, while the title
 * shows the online count that the app's own server gives. A channel's video leads to the channel tree.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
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
  public void theCameraListSaysThePlatformCannotBeReached() throws Exception {
    MainActivity main = h.signIn();
    main.findViewById(R.id.map_watch).performClick();
    WatchMapPanel panel = main.pageManager.getCloudDrawPanel();
    assertTrue(panel.isVisible() && panel.isCameraMode());
    assertEquals(View.VISIBLE, main.findViewById(R.id.camera_viewpager).getVisibility());

    main.pageManager.getWatchPanel().showSearch(null, new ArrayList<>());
    String unreachable = SDKError.getMsgByCode(SDKError.IC_ERROR_SOCKETCONNECT.code());
    assertTrue(AppHarness.settle(() -> unreachable.equals(ShadowToast.getTextOfLatestToast())));
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "摄像头列表(在线:1)")));
    assertFalse(main.isFinishing());
  }

  @Test
  public void aChannelsVideoOpensTheChannelTreeToSelectFrom() throws Exception {
    MainActivity main = h.signIn("lisi", "abc123"); // user level 2: picks the channels to play on the tree
    main.findViewById(R.id.map_watch).performClick();
    // what a camera card's tap starts for its channel (the unreachable platform lists none)
    GarrotoUtil.getInstance().startPlayActivity(main, "p1", 0);
    Activity video = h.follow();
    assertTrue(video instanceof VideoActivity);
    video.findViewById(R.id.select_btn).performClick();
    Activity tree = h.follow();
    assertTrue(tree instanceof ChannelTreeActivity);
    assertTrue(AppHarness.shows(tree, "选择通道"));
  }
}
