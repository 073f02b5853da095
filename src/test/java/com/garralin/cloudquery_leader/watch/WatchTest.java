package com.garralin.cloudquery_leader.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import com.garroto.vmssdk.tieta.ChannelTreeActivity;
import com.garroto.vmssdk.tieta.VideoActivity;
import com.garroto.vmssdk.util.AsyncTaskUtil;
import com.garroto.vmssdk.yzd.YzdActivity;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 监控: the main screen's entry opens the camera panel over the map with a card for each of the platform's cameras
 * in the map's view; a card's list button opens the camera list, which signs in to the video platform (its stand-in,
 * stubs/video/platform.json) and lists and searches the platform's channels; a channel's 查看 plays it on the video
 * page, whose 选择 opens the platform's channel tree and whose PTZ control leads to the camera's preset points.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
  private AppHarness h;
  /** The pool the video SDK's calls run on. */
  private final ThreadPoolExecutor sdk = ReflectionHelpers.getStaticField(AsyncTaskUtil.class, "EXECUTOR");

  @Before
  public void start() throws Exception {
    h = AppHarness.start();
  }

  @After
  public void stop() {
    h.stop();
  }

  /** 监控's camera list, opened by a camera card's list button, as lisi (user level 2: picks channels on the tree). */
  private MainActivity cameraList() throws Exception {
    MainActivity main = h.signIn("lisi", "abc123");
    main.findViewById(R.id.map_watch).performClick();
    WatchMapPanel panel = main.pageManager.getCloudDrawPanel();
    assertTrue(panel.isVisible() && panel.isCameraMode());
    // the platform's cameras in the map's view are cards over the map
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "城关区1号")));
    AppHarness.click(main, "摄像头列表");
    assertFalse(panel.isVisible());
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "城关区1号") && AppHarness.shows(main, "城关区2号")
        && AppHarness.shows(main, "摄像头列表(在线:1)") && sdk.getActiveCount() == 0));
    return main;
  }

  /** Searches the list for word, as the keyboard's search key does, until the platform's answer is shown. */
  private void search(Activity main, String word) throws InterruptedException {
    long answered = sdk.getCompletedTaskCount() + 2; // the sign-in to the platform and the search
    EditText edit = main.findViewById(R.id.yjg_search_et);
    edit.setText(word);
    edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    assertTrue(AppHarness.settle(() -> sdk.getCompletedTaskCount() >= answered && shadowOf(Looper.getMainLooper()).isIdle()));
  }

  /** The video page of 城关区1号, opened by its card's 查看. */
  private Activity video(MainActivity main) throws Exception {
    search(main, "1号");
    AppHarness.click(main, "查看");
    Activity video = h.follow();
    assertTrue(video instanceof VideoActivity);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(video, "视频监控") && AppHarness.shows(video, "城关区1号")));
    return video;
  }

  /** Waits for child to close and hands its result to parent, which started it. */
  private static void returnTo(Activity parent, Activity child) throws InterruptedException {
    assertTrue(AppHarness.settle(child::isFinishing));
    shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
  }

  @Test
  public void theCameraListSearchesThePlatformsChannelsAndPlaysOneToPickMoreOnItsTree() throws Exception {
    MainActivity main = cameraList();
    search(main, "2号");
    assertTrue(AppHarness.shows(main, "城关区2号"));
    assertFalse(AppHarness.shows(main, "城关区1号"));
    search(main, "西固");
    assertFalse(AppHarness.shows(main, "城关区2号"));

    Activity video = video(main);
    video.findViewById(R.id.select_btn).performClick();
    Activity tree = h.follow();
    assertTrue(tree instanceof ChannelTreeActivity);
    AppHarness.click(tree, "兰州市");
    AppHarness.click(tree, "城关区");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(tree, "城关区1号") && AppHarness.shows(tree, "城关区2号")
        && AppHarness.shows(tree, "(1/2)")));
    tree.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    assertFalse(tree.isFinishing()); // the volume key leaves the tree open
    assertFalse(video.isFinishing());
  }

  /** A finger put down on v at (x0, y), moved to (x1, y) and lifted. */
  private static void drag(View v, float x0, float x1, float y) {
    long t = SystemClock.uptimeMillis();
    for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
      MotionEvent ev = MotionEvent.obtain(t, t, e[0], e[1] == 0 ? x0 : x1, y, 0);
      v.dispatchTouchEvent(ev);
      ev.recycle();
    }
  }

  @Test
  public void underPtzControlASwipeTurnsTheCameraAndALaterTapDoesNot() throws Exception {
    Activity video = video(cameraList());
    AppHarness.click(video, "云台");
    View tile = ((ViewGroup) video.findViewById(R.id.draggird)).getChildAt(0);
    assertTrue(AppHarness.settle(() -> sdk.getActiveCount() == 0));
    long sent = sdk.getTaskCount();
    drag(tile, 300, 100, 300);
    assertTrue(AppHarness.settle(() -> sdk.getCompletedTaskCount() == sent + 2 && sdk.getActiveCount() == 0)); // turn, stop
    Thread.sleep(300); // two touches within 200 ms are a double tap, which leaves PTZ control
    drag(tile, 300, 300, 300);
    AppHarness.settle(() -> true);
    assertEquals(sent + 2, sdk.getTaskCount());
  }

  @Test
  public void theCameraCardsLeaveWhenTheMapMovesWhereNoCameraIs() throws Exception {
    MainActivity main = h.signIn("lisi", "abc123");
    CapMapView map = main.getMapView();
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.85, 36.06)), 0);
    map.setZoom(12, 0);
    main.findViewById(R.id.map_watch).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "城关区1号")));
    Thread.sleep(600); // the panel reloads at most once in 500 ms
    long t = SystemClock.uptimeMillis();
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(100, 30)), 0);
    assertTrue(AppHarness.settle(() -> !AppHarness.shows(main, "城关区1号")));
  }

  @Test
  public void theCameraCardsLeaveWhenOneDragTakesTheMapWhereNoCameraIs() throws Exception {
    MainActivity main = h.signIn("lisi", "abc123");
    CapMapView map = main.getMapView();
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.85, 36.06)), 0);
    map.setZoom(12, 0);
    ShadowLooper.idleMainLooper(); // the map reports these moves before the panel opens
    main.findViewById(R.id.map_watch).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "城关区1号")));
    Thread.sleep(600); // the panel reloads at most once in 500 ms
    ThreadPoolExecutor app = ReflectionHelpers.getStaticField(ThreadUtil.class, "CACHED");
    long t = SystemClock.uptimeMillis();
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 200, 0));
    ShadowLooper.idleMainLooper(); // the map reports the drag's first step
    for (int i = 0; i < 500 && (app.getCompletedTaskCount() < app.getTaskCount() || sdk.getCompletedTaskCount() < sdk.getTaskCount()); i++) {
      shadowOf(Looper.getMainLooper()).idle(); // the load that step started reads the view; the clock stands still
      Thread.sleep(20);
    }
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -3000, 200, 0)); // 120 km east
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -3000, 200, 0));
    assertTrue(AppHarness.settle(() -> !AppHarness.shows(main, "城关区1号")));
  }

  @Test
  public void theCamerasPresetsAreAddedRenamedAndDeleted() throws Exception {
    Activity video = video(cameraList());
    AppHarness.click(video, "云台");
    assertTrue(AppHarness.shows(video, "关闭云台")); // the button that leaves PTZ control
    video.findViewById(R.id.iv_manage_presets).performClick();
    Activity presets = h.follow();
    assertTrue(presets instanceof YzdActivity);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(presets, "区政府大门")));

    AppHarness.click(presets, "添加");
    Activity add = h.follow();
    AppHarness.click(add, "确定");
    assertEquals("请输入预置点名称", ShadowToast.getTextOfLatestToast());
    ((EditText) add.findViewById(R.id.addName)).setText("区政府大门");
    AppHarness.click(add, "确定");
    assertEquals("预置点名称重复", ShadowToast.getTextOfLatestToast());
    ((EditText) add.findViewById(R.id.addName)).setText("北门");
    AppHarness.click(add, "确定");
    returnTo(presets, add);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(presets, "北门")));

    ((View) AppHarness.find(presets.getWindow().getDecorView(), "北门").getParent()).findViewById(R.id.edit).performClick();
    Activity rename = h.follow();
    ((EditText) rename.findViewById(R.id.addName)).setText("区政府大门");
    AppHarness.click(rename, "确定");
    assertEquals("预置点名称重复", ShadowToast.getTextOfLatestToast());
    ((EditText) rename.findViewById(R.id.addName)).setText("北门广场");
    AppHarness.click(rename, "确定");
    returnTo(presets, rename);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(presets, "北门广场") && sdk.getActiveCount() == 0));

    AppHarness.clickable(AppHarness.find(presets.getWindow().getDecorView(), "北门广场")).performLongClick();
    assertTrue(AppHarness.settle(() -> !AppHarness.shows(presets, "北门广场") && AppHarness.shows(presets, "区政府大门")
        && sdk.getActiveCount() == 0));
    // the platform's cruise plan visits 区政府大门: the page keeps it
    AppHarness.clickable(AppHarness.find(presets.getWindow().getDecorView(), "区政府大门")).performLongClick();
    assertEquals("预置点已在巡航计划中.不可删除", ShadowToast.getTextOfLatestToast());
  }
}
