package com.garralin.cloudquery_leader.configtask.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.view.ImageLoseDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.components.Layers;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;
import com.sun.net.httpserver.HttpServer;
import io.reactivex.plugins.RxJavaPlugins;
import app.db2.RegionDb;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A configured task from the main screen's 任务 list: its parcels, a parcel's detail with its photo grid, a photo
 * in the viewer, the parcel camera; a task with a generated form opens its list and filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskScreensTest {
  private AppHarness h;
  private MainActivity main;

  @Before
  public void signIn() throws Exception {
    h = AppHarness.start();
    main = h.signIn();
    StringBuffer err = new StringBuffer();
    // the start's sync (the region database, the server's task list) is done before the task arrives
    h.awaitStartup();
    assertTrue(AppHarness.settle(() -> RegionDb.getInstance(main).getRegionByCode("620102", err) != null));
  }

  @After
  public void stop() {
    h.stop();
    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask("ct1"); // the next test's device has not received the task yet
  }

  @Test
  public void aParcelShowsItsPhotoAndItsCameraWaitsForAFix() throws Exception {
    receiveTask(false, "");
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.jpg");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
    }
    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("insert into media (f_id, f_galleryid, f_type, f_time, f_localpath, f_lon, f_lat) values ('m1', 'p1', 1, ?, ?, 103.83, 36.06)",
        new Object[] {String.valueOf(System.currentTimeMillis()), photo.getPath()});
    db.close();

    openTask();
    click("雁滩北地块");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "实地照片") && AppHarness.shows(main, "外业信息")));
    RecyclerView grid = (RecyclerView) shown(main.getWindow().getDecorView(), R.id.medies_recycler);
    assertNotNull(grid);
    assertTrue(AppHarness.settle(() -> grid.getChildCount() >= 2)); // the take tile, then the photo
    grid.getChildAt(1).findViewById(R.id.item_img).performClick();
    AppHarness.settle(() -> true);
    assertNotNull("the photo opens in the viewer", shown(main.getWindow().getDecorView(), R.id.show_layout));
    assertEquals(View.GONE, grid.getVisibility());
    AppHarness.clickable(AppHarness.find(main.findViewById(R.id.bottom_action_layout), "返回")).performClick(); // the viewer's bar
    AppHarness.settle(() -> true);
    assertTrue(grid.isShown());

    assertTrue(AppHarness.shows(grid.getChildAt(0), "拍照")); // the take tile says what it takes, the photo nothing
    assertFalse(AppHarness.shows(grid.getChildAt(1), "拍照"));
    grid.getChildAt(0).findViewById(R.id.item_img).performClick();
    Activity camera = h.follow();
    assertNotNull(camera);
    assertTrue(AppHarness.shows(camera, "方位角"));
    camera.findViewById(R.id.btn_shutter_camera).performClick();
    assertEquals("暂未定位到您的位置，请稍后重试！", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aClosedParcelDetailLeavesTheMapRunning() throws Exception {
    receiveTask(false, "");
    openTask();
    click("雁滩北地块");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "实地照片") && AppHarness.shows(main, "外业信息")));
    main.onBackPressed();
    AppHarness.settle(() -> true);
    assertFalse(AppHarness.shows(main, "外业信息"));
    main.getWindow().getDecorView().requestLayout();
    AppHarness.settle(() -> true); // the next layout pass of the map screen
  }

  @Test
  public void aParcelsBaseInfoSyncedFromTheCloudKeepsAnIntegerFieldTheCloudHoldsAsADecimal() throws Exception {
    receiveTask(false, "");
    JSONObject cloud = new JSONObject();
    cloud.put("id", "p1");
    cloud.put("f_tbmc", "雁滩北地块二");
    cloud.put("f_cs", 2.5);
    h.server.insert("tb", cloud);
    openTask();
    click("雁滩北地块");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "实地照片")));
    main.findViewById(R.id.iv_task_detail_sync).performClick();
    View sync = org.robolectric.Shadows.shadowOf(h.app).getLatestPopupWindow().getContentView();
    sync.findViewById(R.id.iv_syn_task_base).performClick();
    sync.findViewById(R.id.tv_syn_confirm).performClick();
    assertTrue(AppHarness.settle(() -> "信息同步成功".equals(ShadowToast.getTextOfLatestToast())));
    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READONLY);
    try (android.database.Cursor c = db.rawQuery("select f_tbmc from gdxc where f_id = 'p1'", null)) {
      assertTrue(c.moveToFirst());
      assertEquals("雁滩北地块二", c.getString(0)); // the cloud's name is saved beside the kept field
    }
    db.close();
  }

  @Test
  public void aHomesteadPhotoDeletedInTheViewerIsGoneFromTheViewer() throws Exception {
    receiveTask(false, "zjd"); // a homestead task: its grid holds the house photos (201)
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.jpg");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
    }
    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READWRITE);
    for (String id : new String[] {"m1", "m2"}) {
      db.execSQL("insert into media (f_id, f_galleryid, f_type, f_typetype, f_time, f_localpath, f_lon, f_lat)"
          + " values (?, 'p1', 1, 201, ?, ?, 103.83, 36.06)", new Object[] {id, id.equals("m1") ? "1" : "2", photo.getPath()});
    }
    db.close();

    openTask();
    click("620102001"); // a homestead parcel is listed by its number
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "实地照片")));
    click("实地照片");
    RecyclerView grid = (RecyclerView) shown(main.getWindow().getDecorView(), R.id.medies_recycler);
    assertTrue(AppHarness.settle(() -> grid.getChildCount() == 5)); // three take tiles, then m2 and m1
    grid.getChildAt(3).findViewById(R.id.item_img).performClick(); // m2
    AppHarness.settle(() -> true);
    ViewGroup pager = main.findViewById(R.id.view_img_vp);
    List<View> pagesBefore = new ArrayList<>();
    for (int i = 0; i < pager.getChildCount(); i++) pagesBefore.add(pager.getChildAt(i));
    main.findViewById(R.id.del_photo_real).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    AppHarness.clickable(AppHarness.find(confirm.getWindow().getDecorView(), "确定")).performClick();
    assertTrue(AppHarness.settle(() -> grid.isShown() && grid.getChildCount() == 4));

    grid.getChildAt(3).findViewById(R.id.item_img).performClick(); // m1, now the only photo
    AppHarness.settle(() -> true);
    assertFalse("no arrow steps back to the deleted photo", main.findViewById(R.id.left_img).isShown());
    for (int i = 0; i < pager.getChildCount(); i++) {
      assertFalse("the viewer shows no page of the deleted photo", pagesBefore.contains(pager.getChildAt(i)));
    }
  }

  @Test
  public void aTaskWithAGeneratedFormListsAndFiltersItsParcels() throws Exception {
    receiveTask(true, "");
    openTask();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "新增地块") && AppHarness.shows(main, "成果提交")));
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "全部(1)"))); // the parcel, counted under the region tree's root
    click("筛选");
    assertTrue(AppHarness.shows(main, "调查状态") && AppHarness.shows(main, "未调查") && AppHarness.shows(main, "已提交"));
    assertNotNull(shown(main.getWindow().getDecorView(), R.id.filter_config_recyclerview));
    click("确定");
    assertFalse(AppHarness.shows(main, "调查状态"));
  }

  @Test
  public void aHomesteadTaskFilteredBySurveyStatusAndOwnerTypeListsItsParcel() throws Exception {
    receiveTask(false, "zjd");
    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("alter table gdxc add column f_tdyt int");
    db.execSQL("alter table gdxc add column f_qlrlx int");
    db.execSQL("update gdxc set f_tdyt = 1, f_qlrlx = 1"); // a homestead of a person
    db.close();
    openTask();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "620102001"))); // the parcel, by its number
    click("筛选");
    View filter = main.findViewById(R.id.filter_frame);
    AppHarness.find(filter, "未调查").performClick(); // the chip, not the row's status
    AppHarness.find(filter, "个人").performClick();
    click("确定");
    assertTrue(AppHarness.shows(main, "620102001")); // not surveyed, a person's: still listed
  }

  @Test
  public void aGeneratedFormShowsALinkedFieldOnlyForTheAnswerThatCallsForIt() throws Exception {
    rule = "[{\"targetFiled\":\"f_bz\",\"conditions\":["
        + "{\"fields\":\"f_dcjg\",\"condition\":\"f_dcjg=='一致'\",\"effects\":[{\"targetFiled\":\"f_bz\",\"visiable\":1}]},"
        + "{\"fields\":\"f_dcjg\",\"condition\":\"f_dcjg=='不一致'\",\"effects\":[{\"targetFiled\":\"f_yy\",\"visiable\":1}]},"
        + "{\"fields\":\"f_dcjg\",\"condition\":\"f_dcjg=='灭失'\"}]}]"; // an answer that changes nothing
    receiveTask(true, "");
    openTask();
    click("雁滩北地块");
    click("基本信息");
    assertTrue(AppHarness.shows(main, "调查结果:"));
    assertFalse(AppHarness.shows(main, "备注:"));
    shownEdit(main.getWindow().getDecorView()).setText("一致");
    AppHarness.settle(() -> true);
    assertTrue(AppHarness.shows(main, "备注:"));
    shownEdit(main.getWindow().getDecorView()).setText("已拆除"); // none of the rule's answers
    AppHarness.settle(() -> true);
    assertFalse(AppHarness.shows(main, "备注:"));
    assertFalse(AppHarness.shows(main, "原因:"));
  }

  @Test
  public void aVoiceNoteStillDownloadingWhenItsParcelIsClosedCrashesNothing() throws Exception {
    CountDownLatch closed = new CountDownLatch(1);
    HttpServer files = AppHarness.heldFileServer("/a1.mp3", closed); // answers (not found) once the parcel is closed
    List<Throwable> uncaught = new ArrayList<>();
    RxJavaPlugins.setErrorHandler(uncaught::add);
    try {
      rule = "[]"; // a parcel of the task opens its form, here with a voice note
      receiveTask(true, "");
      SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READWRITE);
      db.execSQL("insert into tbtsk_group values ('g8', 'f_speak', 'gdxc', '202', '基本信息', 't1', 1, 9, '语音', 1, '1', null)");
      db.execSQL("insert into media (f_id, f_galleryid, f_type, f_time, f_downloadurl) values ('a1', 'p1', 3, '1', ?)",
          new Object[] {"http://127.0.0.1:" + files.getAddress().getPort() + "/a1.mp3"});
      db.close();
      openTask();
      click("雁滩北地块");
      click("基本信息");
      shown(main.getWindow().getDecorView(), R.id.time_length).performClick(); // not on the device: downloaded first
      main.onBackPressed();
      AppHarness.settle(() -> true);
      closed.countDown();
      Thread.sleep(500); // the download's failure reaches the main thread
      AppHarness.settle(() -> true);
      assertEquals(new ArrayList<Throwable>(), uncaught);
    } finally {
      RxJavaPlugins.setErrorHandler(null);
      closed.countDown();
      files.stop(0);
    }
  }

  /** A linkage rule on 调查结果, for the tab's 备注 and 原因 (hidden until a rule shows them), or null. */
  private String rule;

  /** A boundary redrawn on a GCJ-02 map is stored in f_shape as WGS84, as every reader of f_shape takes it. */
  @Test
  public void aBoundaryDrawnOnAGcjMapIsStoredInWgs84() throws Exception {
    receiveTask(false, "");
    openTask();
    click("雁滩北地块");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "外业信息")));
    main.findViewById(R.id.dikuai_img).performClick();
    AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认调整")).performClick();
    h.app.is_gcj02 = true;
    AppHarness.drawTriangle(main.getMapView()); // centred on 103.83 across the map, in the map's GCJ-02 frame
    main.findViewById(R.id.plot_area_iv_ok).performClick();
    AppHarness.settle(() -> true);

    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READONLY);
    String shape;
    try (Cursor c = db.rawQuery("select f_shape from gdxc where f_id = 'p1'", null)) {
      assertTrue(c.moveToFirst());
      shape = c.getString(0);
    } finally {
      db.close();
    }
    String[] points = shape.replaceAll("[^0-9., ]", "").trim().split(", ?");
    double lon = 0;
    for (int i = 0; i < 3; i++) {
      lon += Double.parseDouble(points[i].trim().split(" ")[0]) / 3;
    }
    assertEquals(GCJ02Util.gcj02ToGps84(new MapPos(103.83, 36.06)).getX(), lon, 1e-4);
  }

  /**
   * A refused split leaves the sketch as drawn: a ring's last vertex can still be moved, and a line refused on a
   * GCJ-02 map (it ended in the parcel), then drawn on, cuts along its taps in WGS84.
   */
  @Test
  public void aRefusedSplitLeavesTheSketchAsDrawn() throws Exception {
    rule = "[]"; // a parcel of the task opens its form
    receiveTask(true, "");
    openTask();
    click("雁滩北地块");
    shown(main.getWindow().getDecorView(), R.id.iv_task_operate).performClick();
    AppHarness.settle(() -> true);
    ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Base_Center_Dialog"))
        .getDialog().findViewById(R.id.tv_spilt).performClick();
    AppHarness.settle(() -> true);
    CapMapView map = main.getMapView();
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.83, 36.06)), 0);
    map.setZoom(13, 0);

    main.findViewById(R.id.geometry_split_iv_switch_type).performClick(); // rings
    AppHarness.tap(map, 0.4f, 0.4f);
    AppHarness.tap(map, 0.6f, 0.4f);
    AppHarness.tap(map, 0.5f, 0.5f);
    main.findViewById(R.id.geometry_split_iv_multiline).performClick();
    AppHarness.tap(map, 0.45f, 0.45f);
    AppHarness.tap(map, 0.6f, 0.6f);
    AppHarness.tap(map, 0.4f, 0.6f);
    main.findViewById(R.id.geometry_split_finish).performClick();
    assertEquals("分割不合法，地块产生了相交", ShadowToast.getTextOfLatestToast());
    main.findViewById(R.id.iv_adjust_point).performClick();
    AppHarness.tap(map, 0.4f, 0.6f); // the last vertex
    long t = SystemClock.uptimeMillis();
    main.findViewById(R.id.iv_move_right).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
    main.findViewById(R.id.iv_move_right).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
    main.findViewById(R.id.iv_move_close).performClick();

    main.findViewById(R.id.geometry_split_iv_switch_type).performClick(); // lines
    h.app.is_gcj02 = true;
    AppHarness.tap(map, 0.05f, 0.5f);
    AppHarness.tap(map, 0.5f, 0.5f); // 103.83, 36.06 in the map's GCJ-02 frame
    main.findViewById(R.id.geometry_split_finish).performClick();
    assertEquals("分割不合法，起止点应在图斑范围外", ShadowToast.getTextOfLatestToast());
    AppHarness.tap(map, 0.95f, 0.55f);
    main.findViewById(R.id.geometry_split_finish).performClick();
    AppHarness.settle(() -> true);
    assertEquals("分割成功！", ShadowToast.getTextOfLatestToast());
    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READONLY);
    String shape;
    try (Cursor c = db.rawQuery("select f_shape from gdxc where f_id = 'p1'", null)) {
      assertTrue(c.moveToFirst());
      shape = c.getString(0);
    } finally {
      db.close();
    }
    MapPos tap = GCJ02Util.gcj02ToGps84(new MapPos(103.83, 36.06));
    double nearest = Double.MAX_VALUE;
    for (String point : shape.replaceAll("[^0-9., ]", "").trim().split(", ?")) {
      String[] xy = point.trim().split(" ");
      nearest = Math.min(nearest, Math.hypot(Double.parseDouble(xy[0]) - tap.getX(), Double.parseDouble(xy[1]) - tap.getY()));
    }
    assertEquals(0, nearest, 1e-6);
  }

  /** A rights parcel's vertex placed by a long press, on a Mercator map, lies under the finger as it drags. */
  @Test
  public void aLongPressedVertexOfARightsParcelLiesUnderTheFinger() throws Exception {
    CapMapView map = drawRightsParcel();

    float x = map.getWidth() * 0.4f;
    float y = map.getHeight() * 0.4f;
    long t = SystemClock.uptimeMillis();
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y, 0));
    assertEquals(0, nearestVertex(map, x, y), 1); // metres
  }

  /**
   * A rights parcel's long press refused as it would cross the sketch adds no vertex, and dragging on moves none:
   * the sketch's last vertex stays where it was tapped.
   */
  @Test
  public void aRefusedLongPressOfARightsParcelMovesNoEarlierVertex() throws Exception {
    CapMapView map = drawRightsParcel();
    AppHarness.drawTriangle(map); // its last vertex at (0.5, 0.6)

    float x = map.getWidth() * 0.5f;
    long t = SystemClock.uptimeMillis();
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, map.getHeight() * 0.1f, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, map.getHeight() * 0.1f, 0)); // its edge would cross the first
    assertEquals("绘制的多边形不合法", ShadowToast.getTextOfLatestToast());
    map.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, map.getWidth() * 0.2f, map.getHeight() * 0.8f, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, map.getWidth() * 0.2f, map.getHeight() * 0.8f, 0));
    assertEquals(0, nearestVertex(map, x, map.getHeight() * 0.6f), 1); // metres
  }

  /** After an undone vertex of a rights parcel, the closing edge picked for its length is that edge, not the first. */
  @Test
  public void aRightsParcelsClosingEdgeRebuiltByAnUndoOpensItsOwnLength() throws Exception {
    assertTheClosingEdgeRebuiltByAnUndoOpensItsOwnLength(drawRightsParcel());
  }

  /** After an undone vertex of a homestead, the closing edge picked for its length is that edge, not the first. */
  @Test
  public void aHomesteadsClosingEdgeRebuiltByAnUndoOpensItsOwnLength() throws Exception {
    assertTheClosingEdgeRebuiltByAnUndoOpensItsOwnLength(drawHomestead());
  }

  /** A homestead's long press refused inside a saved ring adds no vertex, and dragging it out of the ring moves none. */
  @Test
  public void aLongPressRefusedInASavedRingOfAHomesteadMovesNoVertex() throws Exception {
    CapMapView map = drawHomestead();
    AppHarness.drawTriangle(map);
    main.findViewById(R.id.iv_multipolygon).performClick(); // the ring is saved

    long t = SystemClock.uptimeMillis();
    float x = map.getWidth() * 0.5f;
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, map.getHeight() * 0.4f, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, map.getHeight() * 0.4f, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, map.getHeight() * 0.8f, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, map.getHeight() * 0.8f, 0));
    assertTrue(main.findViewById(R.id.plot_area_back_step).isShown());
  }

  /** Two parcels merged on the map become a new parcel with the first one's photo; the first keeps its own. */
  @Test
  public void twoMergedParcelsMakeANewParcelAndTheFirstKeepsItsPhoto() throws Exception {
    rule = "[]"; // a parcel of the task opens its form
    receiveTask(true, "");
    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("insert into gdxc (f_id, f_shape, f_status, f_ismy, f_ismycreate, f_createtime, f_xzqdm, f_tbbh, f_tbmc) values "
        + "('p2', 'POLYGON((103.84 36.05,103.86 36.05,103.86 36.07,103.84 36.07,103.84 36.05))', 2, 1, 0, 1704067200000,"
        + " '620102002', '620102002', '雁滩东地块')");
    db.execSQL("alter table gdxc add column f_lon double");
    db.execSQL("alter table gdxc add column f_lat double");
    db.execSQL("update gdxc set f_lon = case f_id when 'p1' then 103.83 else 103.85 end, f_lat = 36.06"); // the map's extent finds them
    db.execSQL("insert into media (f_id, f_galleryid, f_type, f_time, f_localpath) values ('m1', 'p1', 1, '1', 'p1.jpg')");
    db.close();
    openTask();
    click("雁滩北地块");
    shown(main.getWindow().getDecorView(), R.id.iv_task_operate).performClick();
    AppHarness.settle(() -> true);
    ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Base_Center_Dialog"))
        .getDialog().findViewById(R.id.tv_merge).performClick();
    AppHarness.settle(() -> true);
    main.findViewById(R.id.iv_merge).performClick();
    CapMapView map = main.getMapView();
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.84, 36.06)), 0);
    map.setZoom(12, 0);
    Layers layers = map.getLayers();
    assertTrue(AppHarness.settle(() -> { // both parcels are drawn
      for (int i = 0; i < layers.count(); i++) {
        if (layers.get(i) instanceof VectorLayer && ((VectorLayer) layers.get(i)).getDataSource() instanceof LocalVectorDataSource
            && ((LocalVectorDataSource) ((VectorLayer) layers.get(i)).getDataSource()).getAll().size() == 2) return true;
      }
      return false;
    }));
    for (double lon : new double[] {103.83, 103.85}) { // the first parcel, then the second
      ScreenPos at = map.mapToScreen(map.getOptions().getBaseProjection().fromWgs84(new MapPos(lon, 36.06)));
      AppHarness.tap(map, at.getX() / map.getWidth(), at.getY() / map.getHeight());
    }
    main.findViewById(R.id.iv_merge).performClick();
    AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认")).performClick();
    AppHarness.settle(() -> true);

    db = taskDb(SQLiteDatabase.OPEN_READONLY);
    try (Cursor c = db.rawQuery("select f_id, (select count(*) from media where f_galleryid = gdxc.f_id) from gdxc", null)) {
      assertEquals(2, c.getCount()); // the first parcel and the merged one; the second is gone
      while (c.moveToNext()) {
        assertFalse(c.getString(0).equals("p2"));
        assertEquals(1, c.getInt(1));
      }
    } finally {
      db.close();
    }
  }

  /** A merge that cannot read a parcel's shape fails and keeps it; a later merge of other parcels keeps it too. */
  @Test
  public void aMergeThatCannotReadAShapeKeepsThatParcelThroughALaterMerge() throws Exception {
    rule = "[]";
    receiveTask(true, "");
    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("insert into task_fields values ('gdxc', 'f_shape1', '图形1', '9', 50, 1, '12', 0, 0, 0)");
    db.execSQL("alter table gdxc add column f_shape1 text");
    db.execSQL("alter table gdxc add column f_lon double");
    db.execSQL("alter table gdxc add column f_lat double");
    db.execSQL("insert into gdxc (f_id, f_shape, f_shape1, f_status, f_ismy, f_ismycreate, f_createtime, f_xzqdm, f_tbmc, f_lon, f_lat) values "
        + "('p2', 'POLYGON((103.84 36.05,103.86 36.05,103.86', 'POLYGON((103.84 36.05,103.86 36.05,103.86 36.07,103.84 36.07,103.84 36.05))',"
        + " 2, 1, 0, 1704067200000, '620102002', '雁滩东地块', 103.85, 36.06), ('p3', 'POLYGON((103.86 36.05,103.88 36.05,103.88 36.07,103.86 36.07,103.86 36.05))',"
        + " '', 2, 1, 0, 1704067200000, '620102003', '雁滩南地块', 103.87, 36.06)");
    db.execSQL("update gdxc set f_lon = 103.83, f_lat = 36.06 where f_id = 'p1'");
    db.close();
    openTask();
    click("雁滩北地块");
    shown(main.getWindow().getDecorView(), R.id.iv_task_operate).performClick();
    AppHarness.settle(() -> true);
    ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Base_Center_Dialog"))
        .getDialog().findViewById(R.id.tv_merge).performClick();
    AppHarness.settle(() -> true);
    main.findViewById(R.id.iv_merge).performClick();
    CapMapView map = main.getMapView();
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.85, 36.06)), 0);
    map.setZoom(12, 0);
    Layers layers = map.getLayers();
    assertTrue(AppHarness.settle(() -> {
      for (int i = 0; i < layers.count(); i++) {
        if (layers.get(i) instanceof VectorLayer && ((VectorLayer) layers.get(i)).getDataSource() instanceof LocalVectorDataSource
            && ((LocalVectorDataSource) ((VectorLayer) layers.get(i)).getDataSource()).getAll().size() == 3) return true;
      }
      return false;
    }));
    for (double[] merge : new double[][] {{103.83, 103.85}, {103.85, 103.87}}) { // p1 and p2; then p2 let go and p3 chosen
      for (double lon : merge) {
        ScreenPos at = map.mapToScreen(map.getOptions().getBaseProjection().fromWgs84(new MapPos(lon, 36.06)));
        AppHarness.tap(map, at.getX() / map.getWidth(), at.getY() / map.getHeight());
      }
      main.findViewById(R.id.iv_merge).performClick();
      AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认")).performClick();
      AppHarness.settle(() -> true);
      db = taskDb(SQLiteDatabase.OPEN_READONLY);
      try (Cursor c = db.rawQuery("select count(*) from gdxc where f_id = 'p2'", null)) {
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
      } finally {
        db.close();
      }
    }
    db = taskDb(SQLiteDatabase.OPEN_READONLY);
    try (Cursor c = db.rawQuery("select count(*) from gdxc where f_id = 'p3'", null)) {
      assertTrue(c.moveToFirst());
      assertEquals(0, c.getInt(0)); // the second merge took p3
    } finally {
      db.close();
    }
  }

  /** Without a fix, a grading parcel's first boundary is drawn from the account's centre, on a GCJ-02 map in GCJ-02. */
  @Test
  public void aGradingParcelsFirstBoundaryStartsAtTheAccountCentreOnAGcjMap() throws Exception {
    receiveTask(false, "gdzlpd");
    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("update gdxc set f_shape = null"); // no boundary yet: drawing opens at once
    db.close();
    h.app.getMyAccount().dCenterLon = 103.83f;
    h.app.getMyAccount().dCenterLat = 36.06f;
    openTask();
    click("雁滩北地块");
    h.app.is_gcj02 = true;
    main.findViewById(R.id.dikuai_img).performClick();
    AppHarness.settle(() -> true);
    CapMapView map = main.getMapView();
    MapPos focus = map.getOptions().getBaseProjection().toWgs84(map.getFocusPos());
    MapPos centre = GCJ02Util.gps84ToGcj02(new MapPos(103.83f, 36.06f));
    assertEquals(centre.getX(), focus.getX(), 1e-5);
    assertEquals(centre.getY(), focus.getY(), 1e-5);
  }

  @Test
  public void aPhotoDeletedInAGradingTasksViewerIsGoneFromTheViewer() throws Exception {
    receiveTask(false, "gdzlpd"); // a farmland quality grading task: photos by tab, here two on the server only
    SQLiteDatabase db = taskDb(SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("insert into media (f_id, f_galleryid, f_type, f_typetype, f_time, f_serverpath, f_mediasize) values"
        + " ('m1', 'p1', 1, 1, '1704067200000', 'media/m1.jpg', 100), ('m2', 'p1', 1, 1, '1704153600000', 'media/m2.jpg', 200)");
    db.close();

    openTask();
    click("雁滩北地块");
    click("照片视频");
    RecyclerView grid = (RecyclerView) shown(main.getWindow().getDecorView(), R.id.medies_recycler);
    assertTrue(AppHarness.settle(() -> grid.getChildCount() == 4)); // the tab's tile, the newer photo, the older, the cloud tile
    grid.getChildAt(1).findViewById(R.id.item_img).performClick();
    AppHarness.settle(() -> true);
    click("删除照片");
    AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")).performClick();
    assertTrue(AppHarness.settle(() -> grid.isShown() && grid.getChildCount() == 3));

    grid.getChildAt(1).findViewById(R.id.item_img).performClick(); // the older photo, in the viewer
    AppHarness.settle(() -> true);
    View pager = main.findViewById(R.id.view_img_vp);
    assertTrue(AppHarness.shows(pager, "查看原图（100.0K）"));
    assertFalse("the deleted photo has no page", AppHarness.shows(pager, "查看原图（200.0K）"));
  }

  @Test
  public void cloudPhotosShownAgainAfterAReloadOpenInAGradingTasksViewer() throws Exception {
    receiveTask(false, "gdzlpd");
    JSONObject cloud = new JSONObject();
    cloud.put("id", "c1");
    cloud.put("galleryId", "p1");
    cloud.put("type", 1);
    cloud.put("typeType", 1);
    cloud.put("path", "media/p1/c1.jpg");
    cloud.put("time", "1704067200000");
    h.server.insert("media", cloud);

    openTask();
    click("雁滩北地块");
    click("照片视频");
    RecyclerView grid = (RecyclerView) shown(main.getWindow().getDecorView(), R.id.medies_recycler);
    assertTrue(AppHarness.settle(() -> grid.getChildCount() == 2 && AppHarness.shows(grid.getChildAt(1), "查看云端")));
    grid.getChildAt(1).findViewById(R.id.item_img).performClick(); // the cloud photos, fetched
    assertTrue(AppHarness.settle(() -> grid.getChildCount() == 3));
    grid.getChildAt(2).findViewById(R.id.item_img).performClick(); // hidden
    assertTrue(AppHarness.settle(() -> grid.getChildCount() == 2));
    main.findViewById(R.id.view_tab1).performClick(); // the tab again: the grid reloads
    AppHarness.settle(() -> true);
    assertTrue(AppHarness.settle(() -> grid.getChildCount() == 2 && AppHarness.shows(grid.getChildAt(1), "查看云端")));
    grid.getChildAt(1).findViewById(R.id.item_img).performClick(); // shown again, as fetched before
    assertTrue(AppHarness.settle(() -> grid.getChildCount() == 3));
    grid.getChildAt(1).findViewById(R.id.item_img).performClick(); // the cloud photo, in the viewer
    AppHarness.settle(() -> true);
    ViewPager pager = main.findViewById(R.id.view_img_vp);
    assertTrue(pager.isShown());
    assertEquals("the cloud photo has its page", 1, pager.getAdapter().getCount());
    assertEquals(1, pager.getChildCount());
  }

  @Test
  public void galleryPhotosStopAtTheCountTheirPhotoTypeAllows() throws Exception {
    receiveTask(true, "");
    SQLiteDatabase task = taskDb(SQLiteDatabase.OPEN_READWRITE);
    task.execSQL("alter table table_info add column f_pic_isdefault int");
    task.execSQL("alter table table_info add column f_pic_config text");
    task.execSQL("alter table table_info add column f_classid text");
    task.execSQL("alter table tbtsk_group add column f_code text default '1'"); // the form's fields are editable
    task.execSQL("update table_info set f_classid = '12', f_pic_isdefault = 0, f_pic_config = ?", new Object[] {
        "[{\"id\":\"c1\",\"type\":\"现场照片\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1,\"isUpload\":1}]"});
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.jpg");
    new FileOutputStream(photo).close();
    task.execSQL("insert into media (f_id, f_galleryid, f_type, f_typetype, f_time, f_localpath) values ('m1', 'p1', 1, 1, '1', ?)",
        new Object[] {photo.getPath()}); // the one 现场照片 allowed
    task.close();

    openTask();
    click("雁滩北地块");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "现场照片")));
    RecyclerView grid = (RecyclerView) shown(main.getWindow().getDecorView(), R.id.medies_recycler);
    grid.getChildAt(0).findViewById(R.id.item_img).performClick(); // the 现场照片 tile
    AppHarness.settle(() -> true);
    AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择")).performClick();
    Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
    File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
    new FileOutputStream(picked).close();
    shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(List.of(picked.getPath()))));
    AppHarness.settle(() -> true);

    task = taskDb(SQLiteDatabase.OPEN_READONLY);
    try (Cursor c = task.rawQuery("select count(*) from media where f_galleryid = 'p1' and f_typetype = 1", null)) {
      assertTrue(c.moveToFirst());
      assertEquals(1, c.getInt(0));
    }
    task.close();
  }

  @Test
  public void aParcelWhosePhotosAreAllGoneKeepsThemWhenItsSubmissionIsCancelled() throws Exception {
    receiveTask(false, "");
    SQLiteDatabase task = taskDb(SQLiteDatabase.OPEN_READWRITE);
    task.execSQL("update gdxc set f_status = 3"); // surveyed, to be submitted
    task.execSQL("insert into media (f_id, f_galleryid, f_type, f_time, f_localpath) values ('m1', 'p1', 1, '1', '/sdcard/gone.jpg')");
    task.close(); // its one photo is gone from the device

    openTask();
    click("成果提交");
    Activity upload = h.follow();
    View row = AppHarness.find(upload.findViewById(R.id.expand_wei_upload_exlist), "雁滩北地块");
    while (row.findViewById(R.id.item_upload_task_sel_iv) == null) row = (View) row.getParent();
    row.findViewById(R.id.item_upload_task_sel_iv).performClick(); // chosen
    AppHarness.click(upload, "提交");
    AppHarness.clickable(AppHarness.find(((ImageLoseDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), "取消")).performClick();

    task = taskDb(SQLiteDatabase.OPEN_READONLY);
    try (Cursor c = task.rawQuery("select count(*) from media where f_galleryid = 'p1'", null)) {
      assertTrue(c.moveToFirst());
      assertEquals(1, c.getInt(0)); // nothing submitted, nothing deleted
    }
    task.close();
  }

  @Test
  public void aDroneResultShowsOnceWhenTheTabsAreSwitchedQuickly() throws Exception {
    receiveTask(false, "gdzlhc");
    h.server.insert("flyResult", new JSONObject().fluentPut("id", "d1").fluentPut("galleryId", "p1").fluentPut("format", "jpg")
        .fluentPut("viewurl", h.server.url() + "/d1.jpg"));
    openTask();
    click("雁滩北地块");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "照片视频")));
    click("照片视频");
    RecyclerView grid = (RecyclerView) shown(main.getWindow().getDecorView(), R.id.medies_recycler);
    h.awaitStartup(); // the drone results are fetched
    assertEquals(3, grid.getAdapter().getItemCount()); // the take tile, the drone photo, the cloud tile
    shown(main.getWindow().getDecorView(), R.id.view_tab2).performClick();
    shown(main.getWindow().getDecorView(), R.id.view_tab1).performClick(); // back before the drone results of tab 2 come
    h.awaitStartup();
    assertEquals(3, grid.getAdapter().getItemCount());
  }

  /** The task's template as the server sends it, received as the download does (ParserConfigTaskManager). */
  private void receiveTask(boolean generatedForm, String remark) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ct1.db");
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("create table table_info (f_bizid text, f_bizname text, f_tablename text, f_tableversion int, f_mode int,"
        + " f_tableid text, f_parentobjid text, f_allownew int, f_allownedit int, f_remark text)");
    db.execSQL("insert into table_info values ('ct1', '耕地保护巡查', 'gdxc', 1, 0, 't1', '', 1, 1, ?)", new Object[] {remark});
    db.execSQL("create table task_fields (f_tablename text, f_fieldname text, f_alias text, f_fieldtype text, f_length double,"
        + " f_nullable int, f_order text, f_isbase int, f_isedit int, f_isoutwork int)");
    String[][] fields = {{"f_id", "编号", "2", "0", "0"}, {"f_shape", "图形", "9", "0", "0"}, {"f_status", "状态", "8", "0", "0"},
        {"f_ismy", "是否我的", "8", "0", "0"}, {"f_ismycreate", "是否我建", "8", "0", "0"}, {"f_createtime", "创建时间", "5", "0", "0"},
        {"f_xzqdm", "行政区代码", "2", "1", "0"}, {"f_tbbh", "图斑编号", "2", "1", "0"}, {"f_tbmc", "图斑名称", "2", "1", "0"},
        {"f_dcjg", "调查结果", "2", "0", "1"}, {"f_cs", "层数", "int", "1", "0"}};
    StringBuilder cols = new StringBuilder();
    for (int i = 0; i < fields.length; i++) {
      String[] f = fields[i];
      db.execSQL("insert into task_fields values ('gdxc', ?, ?, ?, 50, 1, ?, ?, 1, ?)", new Object[] {f[0], f[1], f[2], String.valueOf(i), f[3], f[4]});
      cols.append(i == 0 ? "" : ", ").append(f[0]).append(f[2].equals("8") || f[2].equals("5") ? " int" : " text");
    }
    db.execSQL("create table gdxc (" + cols + ")");
    db.execSQL("insert into gdxc (f_id, f_shape, f_status, f_ismy, f_ismycreate, f_createtime, f_xzqdm, f_tbbh, f_tbmc) values "
        + "('p1', 'POLYGON((103.82 36.05,103.84 36.05,103.84 36.07,103.82 36.07,103.82 36.05))', 2, 1, 0, 1704067200000,"
        + " '620102001', '620102001', '雁滩北地块')");
    if (generatedForm) { // the list shows the parcel's number and name; its form has one tab
      db.execSQL("create table tbtsk_group (f_id text, f_fieldname text, f_tablename text, f_groupcode text, f_subgroupname text,"
          + " f_subgroupcode text, f_controltype int, f_fieldorder int, f_alias text, f_visible int)");
      db.execSQL("insert into tbtsk_group values ('g1', 'f_tbbh', 'gdxc', '100', '', '', 0, 1, '图斑编号', 1),"
          + " ('g2', 'f_tbmc', 'gdxc', '100', '', '', 0, 2, '图斑名称', 1), ('g3', 'f_dcjg', 'gdxc', '202', '基本信息', 't1', 1, 1, '调查结果', 1)");
    }
    if (rule != null) { // a parcel of the task opens its form
      db.execSQL("alter table table_info add column f_classid text");
      db.execSQL("update table_info set f_classid = ''");
      db.execSQL("insert into task_fields values ('gdxc', 'f_bz', '备注', '2', 50, 1, '10', 0, 1, 1), ('gdxc', 'f_yy', '原因', '2', 50, 1, '11', 0, 1, 1)");
      db.execSQL("alter table gdxc add column f_bz text");
      db.execSQL("alter table gdxc add column f_yy text");
      db.execSQL("alter table tbtsk_group add column f_code text"); // editable
      db.execSQL("alter table tbtsk_group add column f_connection text");
      db.execSQL("insert into tbtsk_group values ('g4', 'f_bz', 'gdxc', '202', '基本信息', 't1', 1, 2, '备注', 0, '1', null),"
          + " ('g5', 'f_yy', 'gdxc', '202', '基本信息', 't1', 1, 3, '原因', 0, '1', null)");
      db.execSQL("update tbtsk_group set f_code = '1', f_connection = ? where f_id = 'g3'", new Object[] {rule});
    }
    if ("gzlq".equals(remark)) { // rights type and registration papers chosen, as drawing a boundary asks
      db.execSQL("insert into task_fields values ('gdxc', 'f_qllx', '权利类型', '2', 50, 1, '12', 0, 1, 1), ('gdxc', 'f_sfydjzl', '登记资料', '2', 50, 1, '13', 0, 1, 1)");
      db.execSQL("alter table gdxc add column f_qllx text");
      db.execSQL("alter table gdxc add column f_sfydjzl text");
      db.execSQL("update gdxc set f_qllx = '集体', f_sfydjzl = '0'");
      db.execSQL("insert into tbtsk_group values ('g6', 'f_qllx', 'gdxc', '202', '基本信息', 't1', 1, 4, '权利类型', 1, '1', null),"
          + " ('g7', 'f_spot', 'gdxc', '202', '基本信息', 't1', 1, 5, '地块', 1, '1', null)"); // the tab that draws the boundary
    }
    db.close();
    assertTrue(ParserConfigTaskManager.getInstance().parserTask("ct1", false, 0, 0, file.getPath()));
  }

  /** 任务 → 快捷任务 → the task, after the server's businesses in the list. */
  private void openTask() throws Exception {
    main.findViewById(R.id.map_iv_task).performClick();
    click("快捷任务");
    RecyclerView tasks = main.findViewById(R.id.task_list_recyclerview);
    assertTrue(AppHarness.settle(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() >= 2));
    tasks.scrollToPosition(tasks.getAdapter().getItemCount() - 1);
    click("耕地保护巡查");
  }

  private static EditText shownEdit(View v) {
    if (v instanceof EditText && v.isShown()) return (EditText) v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      EditText found = shownEdit(((ViewGroup) v).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  private void click(String text) throws InterruptedException {
    AppHarness.click(main, text);
  }

  /** The received task's own database. */
  private static SQLiteDatabase taskDb(int flags) {
    return SQLiteDatabase.openDatabase(AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("ct1").locaDbpath, null, flags);
  }

  private static View shown(View v, int id) {
    if (v.getId() == id && v.isShown()) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = shown(((ViewGroup) v).getChildAt(i), id);
      if (found != null) return found;
    }
    return null;
  }

  /** A rights parcel (gzlq) opened for drawing its boundary. */
  private CapMapView drawRightsParcel() throws Exception {
    rule = "[]"; // a parcel of the task opens its form
    receiveTask(true, "gzlq");
    openTask();
    click("雁滩北地块");
    click("基本信息");
    shown(main.getWindow().getDecorView(), R.id.dikuai_img).performClick();
    return boundaryStep();
  }

  /** A homestead parcel (zjd) opened for drawing its boundary. */
  private CapMapView drawHomestead() throws Exception {
    receiveTask(false, "zjd");
    openTask();
    click("620102001");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "实地照片")));
    main.findViewById(R.id.dikuai_img).performClick();
    return boundaryStep();
  }

  /** The redraw confirmed and the centre placed at 103.83, 36.06 (zoom 15): the map on the boundary step. */
  private CapMapView boundaryStep() throws InterruptedException {
    AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认调整")).performClick();
    CapMapView map = main.getMapView();
    map.setFocusPos(map.getOptions().getBaseProjection().fromWgs84(new MapPos(103.83, 36.06)), 0);
    map.setZoom(15, 0);
    main.findViewById(R.id.plot_area_next_step).performClick(); // the centre lies in the work area
    assertTrue(AppHarness.settle(() -> main.findViewById(R.id.plot_area_back_step).isShown()));
    return map;
  }

  /** A fourth vertex tapped and undone; the length tool's tap on the rebuilt closing edge offers that edge's length. */
  private void assertTheClosingEdgeRebuiltByAnUndoOpensItsOwnLength(CapMapView map) throws InterruptedException {
    AppHarness.drawTriangle(map);
    AppHarness.tap(map, 0.3f, 0.6f);
    main.findViewById(R.id.plot_area_iv_revoke).performClick(); // the triangle again, closed from (0.5, 0.6) to (0.3, 0.3)
    main.findViewById(R.id.plot_area_iv_tool).performClick();
    main.findViewById(R.id.iv_adjust_len).performClick();
    AppHarness.tap(map, 0.42f, 0.48f); // on the closing edge
    MapPos from = map.getOptions().getBaseProjection().toWgs84(map.screenToMap(new ScreenPos(map.getWidth() * 0.5f, map.getHeight() * 0.6f)));
    MapPos to = map.getOptions().getBaseProjection().toWgs84(map.screenToMap(new ScreenPos(map.getWidth() * 0.3f, map.getHeight() * 0.3f)));
    double length = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(from), PubDef.MapPos84ToGeoPoint(to));
    assertEquals(length, Double.parseDouble(shownEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getText().toString()), 0.1);
  }

  /** The distance, in map units (metres), from the screen point (x, y) to the nearest point drawn on the map. */
  private static double nearestVertex(CapMapView map, float x, float y) {
    MapPos finger = map.screenToMap(new ScreenPos(x, y));
    Layers layers = map.getLayers();
    double nearest = Double.MAX_VALUE;
    for (int i = 0; i < layers.count(); i++) {
      if (layers.get(i) instanceof VectorLayer && ((VectorLayer) layers.get(i)).getDataSource() instanceof LocalVectorDataSource) {
        VectorElementVector all = ((LocalVectorDataSource) ((VectorLayer) layers.get(i)).getDataSource()).getAll();
        for (int j = 0; j < all.size(); j++) {
          VectorElement e = all.get(j);
          if (e instanceof Point) {
            nearest = Math.min(nearest, Math.hypot(((Point) e).getPos().getX() - finger.getX(), ((Point) e).getPos().getY() - finger.getY()));
          }
        }
      }
    }
    return nearest;
  }
}
