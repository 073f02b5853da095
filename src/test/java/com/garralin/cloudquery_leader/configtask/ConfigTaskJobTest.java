package com.garralin.cloudquery_leader.configtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Configured tasks from the app's start: 我的 → 任务数据下载 fetches a task the server hands out into the user's tasks
 * (confirmed, and verified by texted code); 业务 → 日常任务 lists it under its group, its parcel's form is filled, a
 * photo taken at a fix, and 成果提交 sends the chosen parcel: the photo reaches the object store, the parcel is marked
 * submitted and its photo is listed back. 巡查 opens the patrol task once it is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskJobTest {
  private AppHarness h;
  private MainActivity main;

  @Before
  public void signIn() throws Exception {
    h = AppHarness.start();
    main = h.signIn();
  }

  @After
  public void stop() {
    h.stop();
    AllConfigTaskInfoHelper.clear(); // a new process: the registry of the next test's user
  }

  private static Dialog shownWith(int id) {
    for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
      if (d.isShowing() && d.findViewById(id) != null) return d;
    }
    throw new AssertionError("no dialog shows view " + id);
  }

  private void click(String text) throws InterruptedException {
    AppHarness.click(main, text);
  }

  private static void clickIn(Dialog dialog, String text) throws InterruptedException {
    AppHarness.clickable(AppHarness.find(dialog.getWindow().getDecorView(), text)).performClick();
    AppHarness.settle(() -> true);
  }

  private static EditText shownEdit(View v) {
    if (v instanceof EditText && v.isShown()) return (EditText) v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      EditText found = shownEdit(((ViewGroup) v).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  /** The task's full sync on the data-load page; returns the user's task it made. */
  private LownerConfigInfo download(String name, String lowerId) throws Exception {
    main.findViewById(R.id.map_iv_user).performClick();
    main.findViewById(R.id.user_task_dataload).performClick();
    Activity load = h.follow();
    RecyclerView list = load.findViewById(R.id.task_load_recyclerview);
    assertTrue(AppHarness.settle(() -> {
      list.measure(0, 0);
      list.layout(0, 0, 1000, 2000);
      return AppHarness.shows(list, name);
    }));
    for (int i = 0; i < list.getChildCount(); i++) {
      if (AppHarness.shows(list.getChildAt(i), name)) list.getChildAt(i).performClick();
    }
    shownWith(R.id.dlg_logoff_btn_ok).findViewById(R.id.dlg_logoff_btn_ok).performClick(); // 确认 the full sync
    Dialog verify = shownWith(R.id.et_verify_code);
    ((EditText) verify.findViewById(R.id.et_phone)).setText("13800000001");
    verify.findViewById(R.id.tv_send_code).performClick();
    assertTrue(AppHarness.settle(() -> h.server.lastSmsCode("13800000001") != null));
    ((EditText) verify.findViewById(R.id.et_verify_code)).setText(h.server.lastSmsCode("13800000001"));
    verify.findViewById(R.id.btn_ok).performClick();
    assertTrue(AppHarness.settle(() -> {
      LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowerId);
      return task != null && task.locaDbpath != null && new File(task.locaDbpath).exists();
    }));
    assertTrue(AppHarness.settle(() -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()))); // over an earlier test's copy too
    load.finish();
    main.onBackPressed(); // the user page
    AppHarness.settle(() -> true);
    return AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowerId);
  }

  /** The camera's lens: what it sees is a small picture (Robolectric's camera hands over no bytes). */
  @Implements(Camera.class)
  public static class Lens extends ShadowCamera {
    @RealObject private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
      jpeg.onPictureTaken(out.toByteArray(), camera);
    }
  }

  @Test
  @Config(shadows = Lens.class)
  public void aDownloadedTaskIsListedUnderItsGroupAndItsParcelIsSurveyedPhotographedAndSubmitted() throws Exception {
    download("耕地保护核查", "ct1");
    main.onBackPressed(); // the map
    main.findViewById(R.id.map_business).performClick();
    click("日常任务");
    ((EditText) main.findViewById(R.id.task_list_top_searchkey)).setText("耕地保护"); // among the tasks downloaded
    click("耕地保护核查"); // the server's task, listed under its group
    click("6201020010010101"); // its parcel
    click("外业调查");
    EditText note = shownEdit(main.getWindow().getDecorView());
    note.setText("耕地未改变用途");

    click("实地照片");
    RecyclerView grid = main.findViewById(R.id.medies_recycler);
    assertTrue(AppHarness.settle(() -> grid.getChildCount() > 0));
    h.photograph(main, grid.getChildAt(0).findViewById(R.id.item_img), 103.838, 36.058); // the take tile, at a fix
    int tiles = grid.getChildCount();
    assertTrue(AppHarness.settle(() -> grid.getChildCount() > tiles)); // the photo, in the parcel's grid

    main.findViewById(R.id.back_config_task_detail).performClick(); // saved on leaving, surveyed
    clickIn(ShadowDialog.getLatestDialog(), "稍后提交");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "已调查")));
    click("成果提交");
    Activity upload = h.follow();
    AppHarness.click(upload, "我知道了");
    View row = AppHarness.find(upload.getWindow().getDecorView(), "6201020010010101");
    while (row.findViewById(R.id.item_upload_task_sel_iv) == null) row = (View) row.getParent();
    row.findViewById(R.id.item_upload_task_sel_iv).performClick(); // the parcel's row, chosen
    AppHarness.click(upload, "提交");
    clickIn(ShadowDialog.getLatestDialog(), "确定");
    assertTrue(AppHarness.settle(() -> h.server.one("tb", "id", "ct1-1").getIntValue("status") == 4)); // submitted
    assertEquals("耕地未改变用途", h.server.one("tb", "id", "ct1-1").getString("bz")); // with its form

    List<Media> listed = new ArrayList<>();
    boolean[] fetched = {false};
    new Thread(() -> fetched[0] = h.app.getSurveyLogic().getCloudMediaByTbId("ct1-1", listed, new StringBuffer())).start();
    assertTrue(AppHarness.settle(() -> fetched[0]));
    assertEquals(1, listed.size()); // the photo, listed back at its place, where the object store serves it
    assertEquals(103.838, listed.get(0).getLon(), 1e-6);
    String key = listed.get(0).getDownloadUrl().substring(listed.get(0).getDownloadUrl().indexOf("/files/") + 7);
    assertNotNull(BitmapFactory.decodeByteArray(h.server.files.get(key), 0, h.server.files.get(key).length));
  }

  @Test
  public void aParcelSubmittedAfterAnotherListsBothAsSubmitted() throws Exception {
    LownerConfigInfo task = download("耕地保护核查", "ct1");
    SQLiteDatabase db = SQLiteDatabase.openDatabase(task.locaDbpath, null, SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("update gdbhhc set f_status = 3 where f_id = 'ct1-1'"); // surveyed
    db.execSQL("insert into gdbhhc (f_id, f_tbbh, f_xzqdm, f_status) values ('ct1-0', '6201020010010100', '620102', 4)"); // submitted before
    db.close();
    main.onBackPressed(); // the map
    main.findViewById(R.id.map_business).performClick();
    click("日常任务");
    ((EditText) main.findViewById(R.id.task_list_top_searchkey)).setText("耕地保护");
    click("耕地保护核查");
    click("成果提交");
    Activity upload = h.follow();
    AppHarness.click(upload, "我知道了");
    View row = AppHarness.find(upload.getWindow().getDecorView(), "6201020010010101");
    while (row.findViewById(R.id.item_upload_task_sel_iv) == null) row = (View) row.getParent();
    row.findViewById(R.id.item_upload_task_sel_iv).performClick();
    AppHarness.click(upload, "提交");
    clickIn(ShadowDialog.getLatestDialog(), "确定");
    assertTrue(AppHarness.settle(() -> h.server.one("tb", "id", "ct1-1").getIntValue("status") == 4));
    upload.findViewById(R.id.tv_yi_upload).performClick();
    ListView submitted = upload.findViewById(R.id.data_yi_upload_lv);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(submitted, "6201020010010101"))); // the one just sent
    assertTrue(AppHarness.shows(submitted, "6201020010010100")); // and the one submitted before
  }

  /** The view with id in the list row that shows text. */
  private View inRow(String text, int id) {
    View row = AppHarness.find(main.getWindow().getDecorView(), text);
    while (row.findViewById(id) == null) row = (View) row.getParent();
    return row.findViewById(id);
  }

  @Test
  public void aParcelDeletedFromItsRowIsNoLongerCountedAsChosen() throws Exception {
    LownerConfigInfo task = download("耕地保护核查", "ct1");
    SQLiteDatabase db = SQLiteDatabase.openDatabase(task.locaDbpath, null, SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("update gdbhhc set f_ismycreate = 1 where f_id = 'ct1-1'"); // the user's own parcel
    db.close();
    main.onBackPressed(); // the map
    main.findViewById(R.id.map_business).performClick();
    click("日常任务");
    ((EditText) main.findViewById(R.id.task_list_top_searchkey)).setText("耕地保护");
    click("耕地保护核查");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "6201020010010101")));
    main.findViewById(R.id.iv_manage).performClick(); // 管理
    AppHarness.settle(() -> true);
    inRow("6201020010010101", R.id.iv_sel).performClick(); // chosen
    AppHarness.settle(() -> true);
    TextView chosen = main.findViewById(R.id.tv_sel_num);
    assertEquals("已选择1项", chosen.getText().toString());
    main.onBackPressed(); // out of 管理, the choice kept
    AppHarness.settle(() -> true);
    inRow("6201020010010101", R.id.btnDelete).performClick();
    clickIn(ShadowDialog.getLatestDialog(), "是");
    assertTrue(AppHarness.settle(() -> !AppHarness.shows(main, "6201020010010101")));
    main.findViewById(R.id.iv_manage).performClick();
    AppHarness.settle(() -> true);
    assertEquals("已选择0项", chosen.getText().toString());
  }

  @Test
  public void theGroupedLoadPageListsTasksAfterAnEmptyOneAndSyncsARevokedOne() throws Exception {
    download("耕地保护核查", "ct1"); // its database is on the device
    h.server.delete("tb", t -> "ct2".equals(t.getString("bizId"))); // the second task has no parcels
    SharedPrefrencesUtil.saveData(main, "user", "task_visible_all", false);
    JSONObject revoke = (JSONObject) h.server.one("message", "id", "m3").clone();
    revoke.put("id", "m6");
    revoke.put("action", 2); // 撤销
    revoke.put("data", "ct1-1");
    h.server.insert("message", revoke);
    main.findViewById(R.id.map_iv_user).performClick();
    main.findViewById(R.id.ll_myworkgroup).performClick();
    Activity contacts = h.follow();
    contacts.findViewById(R.id.user_setting).performClick();
    Activity settings = h.follow();
    settings.findViewById(R.id.user_data_load).performClick(); // task groups there: the grouped load page
    Activity load = h.follow();
    ExpandableListView groups = load.findViewById(R.id.task_load_expand);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(groups, "日常任务")));
    AppHarness.tapRow(groups, "日常任务");
    assertTrue(AppHarness.shows(load, "问题图斑处置")); // listed after the empty one
    AppHarness.click(load, "耕地保护核查");
    ShadowToast.reset(); // the first download's toast
    shownWith(R.id.dlg_logoff_btn_ok).findViewById(R.id.dlg_logoff_btn_ok).performClick(); // 确认 the full sync
    assertTrue(AppHarness.settle(() -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast())));
  }

  @Test
  public void patrolOpensThePatrolTaskOnceDownloaded() throws Exception {
    openPatrolTask();
    assertTrue(main.pageManager.getPatrolQuickSnapMgr().isLayoutInStack()); // the task's page
  }

  @Test
  public void aPatrolFilterStaysWithTheTabItWasSetOn() throws Exception {
    openPatrolTask();
    main.findViewById(R.id.snap_filter).performClick();
    main.findViewById(R.id.ytj_tv).performClick(); // 全部's 已提交
    main.findViewById(R.id.ok).performClick();
    AppHarness.settle(() -> true);
    main.findViewById(R.id.snap_my_rl).performClick(); // 我的: no filter of its own
    main.findViewById(R.id.snap_filter).performClick();
    assertFalse(main.findViewById(R.id.ytj_tv).isSelected());
    main.findViewById(R.id.filter_frame).performClick();
    main.findViewById(R.id.snap_task_all_rl).performClick(); // back on 全部, its filter is kept
    main.findViewById(R.id.snap_filter).performClick();
    assertTrue(main.findViewById(R.id.ytj_tv).isSelected());
  }

  /** 巡查 → the year 2024 → the first task: the patrol task's page. */
  private void openPatrolTask() throws Exception {
    download("动态巡查", "ct2");
    main.findViewById(R.id.map_patrol).performClick();
    main.findViewById(R.id.view_filter_year).performClick();
    AppHarness.settle(() -> true);
    View years = org.robolectric.Shadows.shadowOf(h.app).getLatestPopupWindow().getContentView();
    View year = AppHarness.find(years, "2024");
    while (!year.hasOnClickListeners()) year = (View) year.getParent();
    year.performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "一月巡查")));
    RecyclerView tasks = main.findViewById(R.id.recycler_view);
    tasks.measure(0, 0);
    tasks.layout(0, 0, 1000, 2000);
    tasks.getChildAt(0).performClick();
    AppHarness.settle(() -> true);
  }

  @Test
  public void problemHandlingListsItsGroupsTaskOnceDownloadedAndOpensIt() throws Exception {
    download("问题图斑处置", "ct3"); // the server's task of group 18
    main.findViewById(R.id.map_question).performClick();
    RecyclerView list = main.findViewById(R.id.task_list_recyclerview);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "问题图斑处置")));
    list.getChildAt(0).performClick();
    assertTrue(AppHarness.settle(() -> main.pageManager.getConfigTaskAutoListMgr().isLayoutInStack()));
  }
}
