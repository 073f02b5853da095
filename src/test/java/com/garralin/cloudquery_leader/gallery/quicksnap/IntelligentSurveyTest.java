package com.garralin.cloudquery_leader.gallery.quicksnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.configtask.ConfigTaskJobTest;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.mobile.core.MapPos;
import app.db2.TaskDao;
import app.db2.UptmpDbManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 智能调查: the main screen's entry lists the snap types; a type's page fetches that type's galleries from the server
 * and lists them, one opens with its photo grid, whose take tile opens the camera; a new snap made there at a GPS fix
 * opens its detail, is photographed, saved, listed and sent to the organisation with its photo; a photo of a gallery,
 * uploaded as the upload page does it, reaches the object store and is listed back.
 */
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

    // the snap opens over the map with its tabs; its photo grid's take tile opens the camera, which wants a fix
    RecyclerView snaps = main.findViewById(R.id.snap_recycler);
    assertEquals(0, snaps.getChildAt(0).getScrollX()); // the row shows its content; its delete menu waits for a swipe
    snaps.getChildAt(0).findViewById(R.id.list_item_layout).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "照片") && AppHarness.shows(main, "基本信息")));
    RecyclerView grid = main.findViewById(R.id.medies_recycler);
    assertTrue(AppHarness.settle(() -> grid.getChildCount() > 0));
    assertTrue(AppHarness.shows(grid.getChildAt(0), "拍照"));
    grid.getChildAt(0).findViewById(R.id.item_img).performClick();
    Activity camera = h.follow();
    assertTrue(camera instanceof com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity);
    assertTrue(AppHarness.shows(camera, "方位角"));
    camera.findViewById(R.id.btn_shutter_camera).performClick();
    assertEquals("暂未定位到您的位置，请稍后重试！", ShadowToast.getTextOfLatestToast());
  }

  /** With the server out of reach, a snap type's page still closes its sync dialog, which nothing else closes. */
  @Test
  public void aSnapTypeOpenedWithTheServerDownClosesItsSyncDialog() throws Exception {
    MainActivity main = h.signIn();
    h.awaitStartup();
    main.findViewById(R.id.map_quick_snap).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "耕地保护")));
    h.server.stop();
    RecyclerView types = main.findViewById(R.id.recycler);
    types.getChildAt(0).findViewById(R.id.iv_bg).performClick(); // 耕地保护
    Dialog sync = ShadowDialog.getLatestDialog();
    assertTrue(sync.isShowing());
    assertTrue(AppHarness.settle(() -> !sync.isShowing()));
  }

  /** A snap's boundary drawn on a GCJ-02 map and kept by its 确定 is stored in f_shape as WGS84. */
  @Test
  public void aSnapBoundaryDrawnOnAGcjMapIsStoredInWgs84() throws Exception {
    MainActivity main = h.signIn();
    main.findViewById(R.id.map_quick_snap).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "耕地保护")));
    RecyclerView types = main.findViewById(R.id.recycler);
    types.getChildAt(0).findViewById(R.id.iv_bg).performClick(); // 耕地保护
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "雁滩村北地块")));
    RecyclerView snaps = main.findViewById(R.id.snap_recycler);
    snaps.getChildAt(0).findViewById(R.id.list_item_layout).performClick(); // gl2
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "基本信息")));
    main.findViewById(R.id.dikuai_img).performClick();
    h.app.is_gcj02 = true;
    AppHarness.drawTriangle(main.getMapView()); // centred on 103.83 across the map, in the map's GCJ-02 frame
    main.findViewById(R.id.plot_area_iv_ok).performClick();
    AppHarness.settle(() -> true);
    Dialog far = ShadowDialog.getLatestDialog(); // a photo of gl2 that another test of this JVM kept lies over 1 km off
    if (far.isShowing() && far.findViewById(R.id.ok_tv) != null) {
      far.findViewById(R.id.ok_tv).performClick();
      AppHarness.settle(() -> true);
    }

    Gallery gallery = new Gallery();
    gallery.setId("gl2");
    assertTrue(TaskDao.getInstance(h.app).getGalleryByIdFromDb(gallery, new StringBuffer()));
    String[] points = gallery.getShape().replaceAll("[^0-9., ]", "").trim().split(", ?");
    double lon = 0;
    for (int i = 0; i < 3; i++) {
      lon += Double.parseDouble(points[i].trim().split(" ")[0]) / 3;
    }
    assertEquals(GCJ02Util.gcj02ToGps84(new MapPos(103.83, 36.06)).getX(), lon, 1e-4);
  }

  @Test
  public void theViewersLeftArrowStaysSafeAfterTheSnapIsReloaded() throws Exception {
    MainActivity main = h.signIn();
    main.findViewById(R.id.map_quick_snap).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "耕地保护")));
    RecyclerView types = main.findViewById(R.id.recycler);
    types.getChildAt(0).findViewById(R.id.iv_bg).performClick(); // 耕地保护
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "雁滩村北地块")));
    StringBuffer err = new StringBuffer();
    Gallery gallery = new Gallery();
    gallery.setId("gl2");
    assertTrue(err.toString(), TaskDao.getInstance(h.app).getGalleryByIdFromDb(gallery, err));
    for (String id : new String[] {"p1", "p2"}) { // two photos of the snap
      Media media = new Media();
      media.setId(id);
      media.setType(1);
      media.setTime(String.valueOf(System.currentTimeMillis()));
      media.setLocalPath(new File(h.app.getCacheDir(), id + ".jpg").getPath());
      media.setGalleryOrDailyTaskId("gl2");
      assertTrue(err.toString(), TaskDao.getInstance(h.app).saveMediaToDb(media, gallery, false, err));
    }
    RecyclerView snaps = main.findViewById(R.id.snap_recycler);
    snaps.getChildAt(0).findViewById(R.id.list_item_layout).performClick();
    assertTrue(AppHarness.settle(() -> main.findViewById(R.id.medies_recycler) != null));
    RecyclerView grid = main.findViewById(R.id.medies_recycler);
    assertTrue(AppHarness.settle(() -> grid.getChildCount() >= 3)); // 拍照 and the photos
    grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.item_img).performClick(); // the last, in the viewer
    View viewer = main.findViewById(R.id.show_layout);
    assertTrue(AppHarness.settle(() -> viewer.isShown()));
    main.pageManager.getSnapDetailMgr().refreshGallery(); // as a sync ends: the grid reloads under the viewer
    viewer.findViewById(R.id.left_img).performClick();
    assertTrue(viewer.isShown());
  }

  @Test
  @Config(shadows = ConfigTaskJobTest.Lens.class)
  public void aNewFieldSurveySnapOpensNamedByTheServerIsSavedAndSubmittedWithItsPhoto() throws Exception {
    MainActivity main = h.signIn("lisi", "abc123"); // 审核员: a new snap opens its detail
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(36.06);
    fix.setLongitude(103.83);
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    main.findViewById(R.id.map_quick_snap).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "实地调研")));
    RecyclerView types = main.findViewById(R.id.recycler);
    types.getChildAt(1).findViewById(R.id.iv_bg).performClick(); // 实地调研
    main.findViewById(R.id.new_add_snap).performClick();
    // its fragments show the name of the server's village at the fix
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "甘肃省兰州市城关区张掖路街道金塔社区")));
    assertTrue(AppHarness.shows(main, "01号"));
    ((EditText) main.findViewById(R.id.desc_tv)).setText("耕地上新建大棚");
    AppHarness.click(main, "快拍类型："); // its type row opens the choice of snap types
    assertTrue(h.follow() instanceof com.garralin.cloudquery_leader.SnapTypeActivity);
    AppHarness.click(main, "照片");
    RecyclerView grid = main.findViewById(R.id.medies_recycler);
    assertTrue(AppHarness.settle(() -> grid.getChildCount() > 0));
    h.photograph(main, grid.getChildAt(0).findViewById(R.id.item_img), 103.84, 36.05); // 拍照, a little further on
    main.findViewById(R.id.snap_detail_save).performClick();
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    assertEquals(1, TaskDao.getInstance(main).getGallerySize(new StringBuffer()));
    main.onBackPressed(); // the list of the type shows it
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "01号") && AppHarness.shows(main, "新增云调查")));
    // 提交成果 lists it to submit; the bottom bar's 全选, count and three submit buttons fit the 320dp screen
    main.findViewById(R.id.up_could_snap).performClick();
    Activity upload = h.follow();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(upload, "01号") && AppHarness.shows(upload, "提交至单位")));
    View bar = upload.findViewById(R.id.rl_upload_btn);
    assertEquals(320, bar.getWidth());
    assertTrue(upload.findViewById(R.id.upload_tv).getRight() <= bar.getWidth());
    assertTrue(AppHarness.shows(bar, "选择：0") && AppHarness.shows(bar, "全选"));

    AppHarness.tapRow(upload.findViewById(R.id.expand_wei_upload_exlist), "01号"); // chosen, and sent to the organisation
    AppHarness.click(upload, "提交至单位");
    AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")).performClick();
    assertTrue(AppHarness.settle(() -> h.server.where("media", m -> m.containsKey("userId")).size() == 1));
    JSONObject sent = h.server.where("media", m -> m.containsKey("userId")).get(0); // its own key, bytes and fix
    assertEquals(Arrays.asList(103.84, 36.05), h.sentFix(sent));
  }

  /** 提交成果's submitted tab loads its next page each time its list is scrolled to the end, up to the last gallery. */
  @Test
  public void theSubmittedListPagesOnToItsLastGallery() throws Exception {
    MainActivity main = h.signIn();
    StringBuffer err = new StringBuffer();
    for (int i = 0; i < 30; i++) { // submitted galleries, more than two pages of 13
      Gallery gallery = new Gallery();
      gallery.setId("sub" + i);
      gallery.setName("成果" + i);
      gallery.setGalleryType(909);
      assertTrue(err.toString(), TaskDao.getInstance(main).saveOrUpdateGallery(gallery, false, err));
      assertTrue(err.toString(), TaskDao.getInstance(main).updateIsApplyById(gallery.getId(), true, err));
    }
    main.findViewById(R.id.map_quick_snap).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "耕地保护")));
    ((RecyclerView) main.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.iv_bg).performClick();
    main.findViewById(R.id.up_could_snap).performClick();
    Activity upload = h.follow();
    upload.findViewById(R.id.tv_yi_upload).performClick();
    ListView list = upload.findViewById(R.id.data_yi_upload_lv);
    for (int page = 0; page < 2; page++) { // the first page is shown; the end of the list loads each next one
      int shown = list.getCount() - list.getFooterViewsCount();
      list.setSelection(list.getCount() - 1);
      AppHarness.settle(() -> list.getCount() - list.getFooterViewsCount() > shown);
    }
    // an earlier test of the class may have submitted a gallery of its own
    assertTrue(list.getCount() - list.getFooterViewsCount() >= 30);
  }

  @Test
  public void aSnapPhotoIsUploadedToTheObjectStoreAndListedBack() throws Exception {
    aSnapTypeListsItsGalleriesFromTheServer(); // the server's gallery gl2, now on the device
    StringBuffer err = new StringBuffer();
    Gallery gallery = new Gallery();
    gallery.setId("gl2");
    assertTrue(err.toString(), TaskDao.getInstance(h.app).getGalleryByIdFromDb(gallery, err));
    // a photo of the gallery, kept as the camera keeps it
    File photo = new File(h.app.getCacheDir(), "snap.jpg");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    Media media = new Media();
    media.setId("snap-1");
    media.setType(1);
    media.setTime(String.valueOf(System.currentTimeMillis()));
    media.setLocalPath(photo.getPath());
    media.setGalleryOrDailyTaskId("gl2");
    media.setServerpath("media/u1/gl2/" + media.getTime() + "/1/" + photo.getName());
    assertTrue(err.toString(), TaskDao.getInstance(h.app).saveMediaToDb(media, gallery, false, err));

    // the upload page's upload to the organisation: the packed galleries, then their photos and the database
    int[] outcome = {0};
    Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(android.os.Message msg) {
        if (msg.what == 11 || msg.what == 12) outcome[0] = msg.what;
      }
    };
    List<Gallery> chosen = Collections.singletonList(gallery);
    new Thread(() -> {
      if (UptmpDbManager.getInstance(h.app).exportGalleryToUptmpDb(err, null, chosen, null)) {
        UptmpDbManager.getInstance(h.app).startUpload(h.app, null, 2, false, chosen, null, handler, err);
      }
    }).start();
    assertTrue(err.toString(), AppHarness.settle(() -> outcome[0] != 0));
    assertEquals(err.toString(), 11, outcome[0]);
    assertEquals("gl2", UptmpDbManager.getInstance(h.app).getOrgNetBackEntities().get(0).getNewId()); // filed under its own id

    List<Media> listed = new ArrayList<>();
    boolean[] fetched = {false};
    new Thread(() -> fetched[0] = h.app.getSurveyLogic().getCloudMediaByTbId("gl2", listed, new StringBuffer())).start();
    assertTrue(AppHarness.settle(() -> fetched[0]));
    assertEquals(1, listed.size()); // the photo, where the object store serves it
    String url = listed.get(0).getDownloadUrl();
    assertEquals(photo.length(), h.server.files.get(url.substring(url.indexOf("/files/") + 7)).length);
  }
}
