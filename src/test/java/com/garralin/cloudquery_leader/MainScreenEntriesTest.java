package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.mobile.core.MapPos;
import app.db2.RegionDb;
import app.dialog.ConfirmDialog;
import app.dialog.SuccessDialog;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The entries of the main screen, each opened as the user opens it, showing what the stand-in server holds. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenEntriesTest {
  private AppHarness harness;
  private MainActivity main;

  @Before
  public void signIn() throws Exception {
    harness = AppHarness.start();
    main = harness.signIn();
    harness.awaitStartup(); // the start's sync empties and refills the businesses that 任务 lists
  }

  @After
  public void stop() {
    harness.stop();
  }

  @Test
  public void theMapSwitchesItsTypeZoomsLocatesAndListsTheUsersRegions() throws Exception {
    CapMapView map = main.getMapView();
    assertAt(map, 103.83, 36.06); // opened over the account's work-area centre
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(100, 30)), 0);
    main.findViewById(R.id.map_iv_locate_work_area).performClick(); // 工作区域
    assertAt(map, 103.83, 36.06);

    main.findViewById(R.id.map_iv_layer).performClick();
    PopupMenu types = ShadowPopupMenu.getLatestPopupMenu();
    MenuItem street = types.getMenu().getItem(1);
    shadowOf(types).getOnMenuItemClickListener().onMenuItemClick(street);
    assertEquals(2, main.getMapMgr().getCurMapType());

    float zoom = map.getZoom();
    main.findViewById(R.id.map_zoom_in).performClick();
    assertEquals(zoom + 1, map.getZoom(), 0.01);

    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(36.07);
    fix.setLongitude(103.78);
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
        .simulateLocation(fix);
    AppHarness.settle(() -> true);
    main.findViewById(R.id.map_iv_locate).performClick();
    assertAt(map, 103.78, 36.07);

    StringBuffer err = new StringBuffer();
    assertTrue(AppHarness.settle(() -> RegionDb.getInstance(main).getRegionByCode("620102", err) != null)); // downloaded at start
    main.findViewById(R.id.map_iv_user_zone).performClick(); // the user's county and its towns
    AppHarness.settle(() -> true);
    PopupWindow zones = shadowOf(harness.app).getLatestPopupWindow();
    List<String> names = texts(zones.getContentView());
    assertTrue(names.toString(), names.contains("城关区") && names.contains("张掖路街道"));

    harness.signOut();
    main = harness.signIn("sunqi", "sq2024"); // an account without a work-area centre
    main.findViewById(R.id.map_iv_locate_work_area).performClick();
    assertEquals("未设置工作区域", ShadowToast.getTextOfLatestToast());
  }

  private static void assertAt(CapMapView map, double lon, double lat) {
    MapPos at = map.getOptions().getBaseProjection().toWgs84(map.getFocusPos());
    assertEquals(lon, at.getX(), 0.02);
    assertEquals(lat, at.getY(), 0.02);
  }

  @Test
  public void tasksListTheServersBusinessesAndANewParcelOpensItsDetail() throws Exception {
    main.findViewById(R.id.map_iv_task).performClick();
    click("快捷任务");
    assertTrue(AppHarness.settle(() -> shown("调查执法"))); // the server's business 6
    click("调查执法");
    // its parcel list; the server's assignment of a project is imported by the list itself, before or after this
    assertTrue(AppHarness.settle(() -> (shown("核实任务(0)") || shown("核实任务(1)")) && shown("新增地块")));
    click("新增地块");
    assertTrue(shown("确定（调整）地块边界")); // the new parcel's detail, at its first step
  }

  @Test
  public void problemHandlingOpensTheTaskListOfItsGroup() throws Exception {
    main.findViewById(R.id.map_question).performClick();
    AppHarness.settle(() -> true);
    View list = main.findViewById(R.id.task_list_recyclerview);
    assertNotNull(list);
    assertTrue(list.isShown());
    assertTrue(main.pageManager.getDailyTaskListMgr().isLayoutInStack());
  }

  @Test
  public void businessListsTheServersTaskGroups() throws Exception {
    main.findViewById(R.id.map_business).performClick();
    assertTrue(shown("业务应用中心"));
    assertTrue(AppHarness.settle(() -> shown("日常任务"))); // the server's group g1
  }

  @Test
  public void aNewCloudQueryReachesTheServerAndItsResultOpens() throws Exception {
    main.findViewById(R.id.map_cloud).performClick();
    main.findViewById(R.id.tv_add).performClick();
    assertTrue(AppHarness.settle(() -> shown("基础查询") && shown("高级查询"))); // the query kinds, by name
    click("基础查询"); // chosen and kept so
    assertTrue(chosen("基础查询") && !chosen("高级查询"));
    CapMapView map = main.getMapView();
    AppHarness.drawTriangle(map);
    main.findViewById(R.id.new_cloud_btn_send).performClick();
    assertTrue(AppHarness.settle(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog)); // sent
    assertEquals(1, harness.server.table("cloudQuery").size());

    main.onBackPressed();
    main.findViewById(R.id.type_query).performClick();
    assertTrue(AppHarness.settle(() -> shown("NO.1") && shown("完成"))); // analysed, downloaded, listed
    click("NO.1"); // the newest query comes first
    assertTrue(AppHarness.settle(() -> shown("水田"))); // the land use the server found in the drawn range
    assertTrue(AppHarness.settle(() -> map.getZoom() != 15)); // the map is fitted to the query (500 ms after its page opens)
    String whole = landUseArea(0);
    assertTrue(shown(whole)); // its area, clipped to the drawn triangle
    assertTrue(AppHarness.shows(main.findViewById(R.id.cloud_detail_table_recycle_view), "土地利用现状")); // its analysis type, named
    assertTrue(main.findViewById(R.id.activity_cloudservice_detail_layer_pic).isShown()); // 照片分析图: the server's picture of it

    main.findViewById(R.id.iv_edit).performClick(); // renamed on its page, the list shows the new name
    View rename = shadowOf(harness.app).getLatestPopupWindow().getContentView();
    ((EditText) rename.findViewById(R.id.et_edit)).setText("东岗地块");
    rename.findViewById(R.id.tv_confirm).performClick();
    assertTrue(AppHarness.settle(() -> "东岗地块".equals(harness.server.table("cloudQuery").get(0).getString("bh"))));
    main.onBackPressed();
    assertTrue(AppHarness.settle(() -> shown("东岗地块")));

    // a smaller triangle over the same parcel: a smaller area
    main.findViewById(R.id.tv_add).performClick();
    AppHarness.settle(() -> shown("基础查询"));
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.83, 36.06)), 0); // back over the parcel
    map.setZoom(15, 0);
    AppHarness.tap(map, 0.45f, 0.4f);
    AppHarness.tap(map, 0.55f, 0.4f);
    AppHarness.tap(map, 0.5f, 0.5f);
    Dialog firstSent = ShadowDialog.getLatestDialog();
    main.findViewById(R.id.new_cloud_btn_send).performClick();
    assertTrue(AppHarness.settle(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
        && ShadowDialog.getLatestDialog() != firstSent)); // sent
    assertEquals(2, harness.server.table("cloudQuery").size());
    String part = landUseArea(1);
    assertTrue(Double.parseDouble(part) < Double.parseDouble(whole));
    main.onBackPressed();
    main.findViewById(R.id.type_query).performClick();
    String second = "NO." + harness.server.table("cloudQuery").get(1).getString("bh"); // numbered after the renamed one
    assertTrue(AppHarness.settle(() -> shown(second)));
    click(second);
    assertTrue(AppHarness.settle(() -> shown(part) && map.getZoom() != 15)); // and the map fitted to it, as the first

    // 高级查询 across 雁滩村's and 东岗村's parcels (they meet at 103.84): 权属分析 lists both owners, by their
    // parcels' ownership kinds, with the server's areas, adding up to its 合计
    main.onBackPressed();
    main.findViewById(R.id.tv_add).performClick();
    click("高级查询"); // beside 基础查询, which stays chosen
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.84, 36.06)), 0);
    map.setZoom(15, 0);
    AppHarness.tap(map, 0.3f, 0.3f);
    AppHarness.tap(map, 0.7f, 0.3f);
    AppHarness.tap(map, 0.5f, 0.6f);
    Thread.sleep(1000); // the list puts the newest request first by the second it was sent in
    main.findViewById(R.id.new_cloud_btn_send).performClick();
    assertTrue(AppHarness.settle(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog)); // both kinds sent
    main.onBackPressed();
    main.findViewById(R.id.type_query).performClick();
    click("NO." + harness.server.table("cloudQuery").get(3).getString("bh"));
    click("高级查询");
    click("权属分析");
    String[] owners = {"雁滩村(集体)", "东岗村(国有)"}; // the parts of lu1 and lu2
    double sum = 0;
    View row = null;
    for (int i = 0; i < owners.length; i++) {
      row = (View) AppHarness.find(main.getWindow().getDecorView(), owners[i]).getParent();
      String area = ((TextView) row.findViewById(R.id.item_cloud_detail_table_right)).getText().toString();
      assertEquals(Constant.DF_CLOUD_RESULT_DISPLAY.format(harness.server.table("cloudQuery").get(3)
          .getJSONArray("landUse").getJSONObject(i).getDoubleValue("mj")), area);
      sum += Double.parseDouble(area);
    }
    while (row.findViewById(R.id.cloud_detail_table_areas) == null) row = (View) row.getParent(); // its page
    assertEquals(((TextView) row.findViewById(R.id.cloud_detail_table_areas)).getText().toString(),
        Constant.DF_CLOUD_RESULT_DISPLAY.format(sum));
    // 基本农田分析: 东岗村's part is the range's 非基本农田 (雁滩村's is 基本农田)
    click("基本农田分析");
    row = (View) AppHarness.find(main.getWindow().getDecorView(), "非基本农田").getParent();
    assertEquals(Constant.DF_CLOUD_RESULT_DISPLAY.format(harness.server.table("cloudQuery").get(3).getJSONArray("landUse")
        .getJSONObject(1).getDoubleValue("mj")), ((TextView) row.findViewById(R.id.item_cloud_detail_table_mid)).getText().toString());
    // its 基本农田 rows gone from the local result: opened again, the page says it could not read them
    main.onBackPressed();
    CloudDbManager.m_DbCloud.execSQL("alter table JBNTFX_Analyze rename to JBNTFX_Analyze_gone");
    click("高级查询");
    assertTrue(AppHarness.settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("JBNTFX_Analyze")));
  }

  @Test
  public void onTheGoogleMapAnAnalysisIsSentWhereAQueryOfTheSameRangeIs() throws Exception {
    harness.signOut(); // signed in again on the Google imagery (GCJ-02) the user chose before
    harness.app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("map_type", 6).commit();
    main = harness.signIn();
    harness.awaitStartup();
    CapMapView map = drawABasicQuery();
    main.findViewById(R.id.new_cloud_btn_send).performClick();
    assertTrue(AppHarness.settle(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog)); // sent
    AppHarness.drawTriangle(map); // the same range, now analysed (the server's one analysis, 地类分析)
    main.findViewById(R.id.new_cloud_btn_analyse).performClick();
    assertTrue(AppHarness.settle(() -> harness.server.table("cloudQuery").size() == 2));
    assertEquals(harness.server.table("cloudQuery").get(0).getString("wkt"), harness.server.table("cloudQuery").get(1).getString("wkt"));
  }

  @Test
  public void aVertexNudgedLeftIsSentOneMetreWest() throws Exception {
    CapMapView map = drawABasicQuery();
    main.findViewById(R.id.iv_adjust_point).performClick();
    AppHarness.tap(map, 0.5f, 0.6f); // the third vertex, chosen
    View left = main.findViewById(R.id.iv_move_left);
    long t = SystemClock.uptimeMillis();
    left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
    left.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
    main.findViewById(R.id.iv_move_close).performClick();
    main.findViewById(R.id.new_cloud_btn_send).performClick();
    assertTrue(AppHarness.settle(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog)); // sent
    String wkt = harness.server.table("cloudQuery").get(0).getString("wkt");
    double[] third = {0, 90}; // the southernmost vertex, drawn under the map's centre (103.83)
    for (String xy : wkt.replaceAll("[^0-9., ]", "").trim().split(" *, *")) {
      String[] v = xy.trim().split(" +");
      if (Double.parseDouble(v[1]) < third[1]) third = new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1])};
    }
    double metre = 1 / (111319.49 * Math.cos(Math.toRadians(third[1]))); // a metre of longitude there
    assertEquals(wkt, 103.83 - metre, third[0], metre / 10);
  }

  @Test
  public void aPositionTappedAfterAdjustingIsQueriedInMultiplePositionMode() throws Exception {
    harness.signOut();
    main = harness.signIn("lisi", "abc123"); // an account of its own: its queries stay out of the others' cloud lists
    main.findViewById(R.id.map_cloud).performClick();
    main.findViewById(R.id.tv_add).performClick();
    assertTrue(AppHarness.settle(() -> shown("基础查询")));
    main.findViewById(R.id.title_multiple_tb).performClick(); // 多图斑查询
    CapMapView map = main.getMapView();
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.83, 36.06)), 0);
    map.setZoom(15, 0);
    AppHarness.tap(map, 0.5f, 0.5f);
    main.findViewById(R.id.iv_adjust_point).performClick();
    main.findViewById(R.id.iv_move_close).performClick();
    AppHarness.tap(map, 0.45f, 0.5f); // a second position, after adjusting
    main.findViewById(R.id.new_cloud_btn_send).performClick();
    assertTrue(AppHarness.settle(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog)); // the last position done
    assertEquals(2, harness.server.table("cloudQuery").stream().map(q -> q.getString("requestId")).distinct().count());
  }

  /** Opens a new 基础查询 and draws the triangle on its map. */
  private CapMapView drawABasicQuery() throws Exception {
    main.findViewById(R.id.map_cloud).performClick();
    main.findViewById(R.id.tv_add).performClick();
    assertTrue(AppHarness.settle(() -> shown("基础查询")));
    click("基础查询");
    CapMapView map = main.getMapView();
    AppHarness.drawTriangle(map);
    return map;
  }

  /** The land-use area (mu) the server found for its query number i. */
  private String landUseArea(int i) {
    return String.valueOf(harness.server.table("cloudQuery").get(i).getJSONArray("landUse").getJSONObject(0).getDoubleValue("mj"));
  }

  @Test
  public void patrolListsTheServersTasksOfTheChosenYear() throws Exception {
    main.findViewById(R.id.map_patrol).performClick();
    assertTrue(shown("我的巡查"));
    main.findViewById(R.id.view_filter_year).performClick();
    AppHarness.settle(() -> true);
    View years = shadowOf(harness.app).getLatestPopupWindow().getContentView();
    AppHarness.clickable(AppHarness.find(years, "2024")).performClick();
    assertTrue(AppHarness.settle(() -> shown("一月巡查") && shown("(2024-01-01至2024-01-31)")));
  }

  /** Whether the new-query strip ticks the kind. */
  private boolean chosen(String kind) {
    ImageView tick = AppHarness.clickable(AppHarness.find(main.getWindow().getDecorView(), kind)).findViewById(R.id.item_cloud_tag_iv);
    return shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.icon_check_rec_sel_white;
  }

  private boolean shown(String text) {
    return AppHarness.shows(main, text);
  }

  private void click(String text) throws InterruptedException {
    AppHarness.click(main, text);
  }

  private static List<String> texts(View v) {
    List<String> out = new ArrayList<>();
    if (v instanceof TextView) out.add(((TextView) v).getText().toString());
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
    }
    return out;
  }
}
