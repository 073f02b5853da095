/*
 * Exercises the 兴趣点 screens against the harness server, which is started fresh for each test
 * method. Each test signs in and mostly waits for the first sync, which the default group shows as
 * holding the seed's single point. The tests add a point by tapping the map, create a group, check
 * the synced coordinates, and delete a point from a group. Each checks both the UI and the rows
 * the server stores for user u1.
 */
package app.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.ListView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 兴趣点: the main screen's entry lists the user's points kept on the server; a point tapped on the map and named is stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class InterestPointsTest {
  /**
   * Started in start and stopped in stop, so every test method begins from the same seeded server.
   */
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
  public void aPointTappedOnTheMapIsStoredOnTheServerAndListed() throws Exception {
    MainActivity main = h.signIn();
    // settle's result is not asserted here; the wait only gives the sync time to finish.
    AppHarness.settle(() -> MainActivity.firstLaunch); // the favourite points are synced first
    main.findViewById(R.id.my_interest).performClick();
    // The latest toast is used as the failure message, so a load that fails shows what the app
    // reported.
    assertTrue(ShadowToast.getTextOfLatestToast(), AppHarness.settle(() -> AppHarness.shows(main, "默认组（1）")));
    main.findViewById(R.id.add_new_interest_point).performClick();

    CapMapView mapView = main.getMapView();
    // The view is centred on longitude 103.83, latitude 36.06, converted from WGS84 into the base
    // projection. A duration of 0 applies the move and the zoom at once, and idling the looper
    // lets them take effect.
    mapView.setFocusPos(mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(103.83, 36.06)), 0);
    mapView.setZoom(15, 0);
    ShadowLooper.idleMainLooper();
    // The touch lands at the view's centre, which is the focus position set above. A down and an
    // up at the same spot, 50 ms apart, read as a tap at that place.
    float x = mapView.getWidth() / 2f;
    float y = mapView.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    mapView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    mapView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    ShadowLooper.idleMainLooper();
    main.findViewById(R.id.new_interest_point_ok_tv).performClick();

    ((EditText) main.findViewById(R.id.edit_et)).setText("张掖路口");
    // The star list is measured and laid out by hand because a RecyclerView that has not been laid
    // out has no child views, and getChildAt(0) would return null.
    ViewGroup stars = main.findViewById(R.id.star_chose_recycler);
    stars.measure(0, 0);
    stars.layout(0, 0, 600, 100);
    stars.getChildAt(0).findViewById(R.id.star_img).performClick();
    main.findViewById(R.id.ok).performClick();
    assertTrue(AppHarness.settle(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast())));

    // Two rows are expected: the seed's point and the new one, which comes second.
    List<JSONObject> stored = h.server.where("interestPoint", "userId", "u1");
    assertEquals(2, stored.size());
    assertEquals("张掖路口", stored.get(1).getString("name"));
    assertEquals(36.06, stored.get(1).getDoubleValue("lat"), 0.01); // where it was tapped, as the seed's point
    assertEquals(103.83, stored.get(1).getDoubleValue("lon"), 0.01);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "默认组（2）")));
  }

  @Test
  public void thePointsSyncedFromTheServerKeepTheirPlace() throws Exception {
    MainActivity main = h.signIn();
    // The wait ends once the local default group has a point. The 1e-6 tolerance makes any loss of
    // precision in the synced coordinates fail the test.
    AppHarness.settle(() -> !InterestDb.getInstance(main).queryDefaultGroupPoints(new StringBuffer()).isEmpty());
    InterestBean.InterestPointBean point = InterestDb.getInstance(main).queryDefaultGroupPoints(new StringBuffer()).get(0);
    assertEquals(36.057, point.getLat(), 1e-6); // the seed's 城关区政府
    assertEquals(103.834, point.getLon(), 1e-6);
  }

  @Test
  public void aGroupNamedLikeABuildingIsStoredOnTheServerUnderItsWholeName() throws Exception {
    MainActivity main = h.signIn();
    AppHarness.settle(() -> MainActivity.firstLaunch);
    main.findViewById(R.id.my_interest).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "默认组（1）")));
    main.findViewById(R.id.add_new_interest_point_group).performClick();
    ((EditText) main.findViewById(R.id.edit_et)).setText("3#楼");
    main.findViewById(R.id.ok).performClick();
    assertTrue(AppHarness.settle(() -> "新建成功！".equals(ShadowToast.getTextOfLatestToast())));
    // The group name contains '#', and the whole name, including that character and what follows
    // it, must be stored on the server.
    assertEquals("3#楼", h.server.where("interestGroup", "userId", "u1").get(0).getString("groupName"));
  }

  @Test
  public void aGroupListsItsPointsAndOneChosenIsDeleted() throws Exception {
    MainActivity main = h.signIn();
    AppHarness.settle(() -> MainActivity.firstLaunch);
    main.findViewById(R.id.my_interest).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "默认组（1）")));
    main.findViewById(R.id.main_detail).performClick(); // 收藏点管理
    // follow gives the activity that the click opened.
    Activity groups = h.follow();
    // The group list is the first child of the frame.
    ListView list = (ListView) ((ViewGroup) groups.findViewById(R.id.interest_main_frame)).getChildAt(0);
    // A row view is built for position 0 so that performItemClick has a view to pass.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // 默认组（1）
    Activity group = h.follow();
    assertTrue(group instanceof InterestGroupDetailActivity);
    assertTrue(AppHarness.shows(group, "城关区政府"));
    group.findViewById(R.id.manager_group_detail).performClick(); // 管理
    group.findViewById(R.id.select_iv).performClick();
    // Leaving manage mode through 完成 must drop the pick made before it, so that the delete below
    // has nothing selected.
    group.findViewById(R.id.manager_group_detail).performClick(); // 完成 drops the pick
    group.findViewById(R.id.manager_group_detail).performClick(); // 管理
    ShadowLooper.idleMainLooper();
    group.findViewById(R.id.del_bottom_tv).performClick();
    assertEquals("请选择删除的收藏点！", ShadowToast.getTextOfLatestToast());
    group.findViewById(R.id.select_iv).performClick();
    ((RecyclerView) group.findViewById(R.id.interest_recycler)).getAdapter().notifyDataSetChanged(); // bound again, as when scrolled back
    ShadowLooper.idleMainLooper();
    assertTrue(group.findViewById(R.id.select_iv).isSelected());
    group.findViewById(R.id.del_bottom_tv).performClick();
    assertTrue(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick());
    assertTrue(AppHarness.settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
    // The seed held only one point for u1, so no row may remain after the delete.
    assertTrue(h.server.where("interestPoint", "userId", "u1").isEmpty());
  }
}
