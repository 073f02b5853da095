/*
 * End-to-end Robolectric tests that drive the app from its main screen through AppHarness. The
 * tests seed and read the harness's server: its tables, files and SMS codes. Helpers at the end
 * sign in, open a business from the task list by its visible name, click views by their text and
 * collect map labels. Most waits go through AppHarness.settle with a condition. The field main is
 * set only by signIn, and openBusiness calls signIn first when main is null, so any helper that
 * reads main needs one of the two called first. Each test starts and stops its own harness.
 */
package com.garralin.cloudquery_leader.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.ConfigTaskJobTest;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.ImageLoseDialog;
import com.garralin.cloudquery_leader.view.PhoneVerifyDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.mobile.components.Layers;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElementVector;
import app.db2.TaskDao;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The task screens from the main screen: a new parcel drawn, filled in, photographed at two fixes and submitted (成果提交),
 * a task download, the transfer forms.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {
  /**
   * A new harness for each test. Its server field is the backend that each test seeds before or
   * after signing in.
   */
  private AppHarness harness;
  /**
   * Null until signIn runs. openBusiness calls signIn itself when main is still null.
   */
  private MainActivity main;

  @Before
  public void start() throws Exception {
    harness = AppHarness.start();
  }

  @After
  public void stop() {
    harness.stop();
  }

  /**
   * The ConfigTaskJobTest.Lens shadow is installed only for this test, the one that takes photos.
   */
  @Test
  @Config(shadows = ConfigTaskJobTest.Lens.class)
  public void aDrawnParcelIsPhotographedSavedOnBackAndSubmittedWithItsPhotos() throws Exception {
    openBusiness("调查执法");
    click("新增地块");
    click("确定（调整）地块边界");
    // drawTriangle traces a shape on the map view. The area label checked next comes from that
    // drawing.
    AppHarness.drawTriangle(main.getMapView());
    click("勾绘完成"); // the parcel is stored and its detail comes back with the photo fragment
    // Because settle's result is asserted, it reports whether the condition became true while it
    // waited.
    assertTrue(AppHarness.settle(() -> shown("177.5亩")));

    ((EditText) main.findViewById(R.id.etName)).setText("东岗地块");
    click("现场照片");
    RecyclerView grid = main.findViewById(R.id.medies_recycler);
    assertTrue(grid.isShown());
    // Each call taps the grid's first cell, so both photos come from the same slot. The two
    // longitudes are the values the server check at the end expects back.
    for (double lon : new double[] {103.831, 103.832}) { // two photos, each at its own fix
      harness.photograph(main, grid.getChildAt(0).findViewById(R.id.item_img), lon, 36.06); // 整治前拍照
    }
    main.onBackPressed(); // the form's sub-page is closed, so back saves the parcel
    // Choosing the deferred-submit button in the dialog that back raised leaves the parcel stored
    // as not uploaded, which is what the DAO query below reads.
    AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后提交")).performClick();
    List<TaskDczfPrj> saved = new ArrayList<>();
    // Only this one parcel has been created, so the first entry of the not-uploaded list is the
    // new parcel.
    TaskDao.getInstance(main).getUploadDczfPrjsFromDb(TaskUploadActivity.WEI_UPLOAD, saved, new StringBuffer());
    assertFalse(saved.get(0).isAddrEdit()); // the looked-up address was never edited, so a new lookup may replace it
    // The tab label shows a count of one for the user's own parcels after the save.
    click("我的(1)");
    assertTrue(AppHarness.settle(() -> shown("东岗地块")));
    click("成果提交");
    // follow yields the activity that the last click started, which here is the upload screen.
    Activity upload = harness.follow();
    AppHarness.tapRow(upload.findViewById(R.id.expand_wei_upload_exlist), "东岗地块"); // chosen
    AppHarness.click(upload, "提交");
    AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")).performClick();
    // Media records on the server that carry a userId key are counted. Two are expected, one for
    // each photo taken.
    assertTrue(AppHarness.settle(() -> harness.server.where("media", m -> m.containsKey("userId")).size() == 2));
    Set<Double> fixes = new HashSet<>();
    // sentFix reads the position sent with each record. Its first element is compared to the
    // longitudes used above.
    for (JSONObject sent : harness.server.where("media", m -> m.containsKey("userId"))) { // its own key, bytes and fix
      fixes.add(harness.sentFix(sent).get(0));
    }
    // A set is compared, so the order in which the photos were sent does not matter.
    assertEquals(new HashSet<>(Arrays.asList(103.831, 103.832)), fixes);
  }

  @Test
  public void aTaskDownloadAsksForTheTextedCodeAndSyncs() throws Exception {
    // The business, the package file and the message are all seeded before signIn, so the sign-in
    // and sync see them.
    harness.server.insert("biz", JSONObject.parseObject("{\"id\": \"7\", \"name\": \"宅基地流转\"}"));
    harness.server.files.put("jflz/h1.db", new byte[] {1}); // a house transfer package handed out
    // The message's data points at the package file just stored, through the server's own URL.
    harness.server.insert("message", JSONObject.parseObject("{\"id\": \"m7\", \"userId\": \"u1\", \"kind\": \"task\", \"bizId\": \"7\","
        + " \"action\": 1, \"count\": 1, \"time\": \"1704153600000\", \"data\": \"" + harness.server.url() + "/files/jflz/h1.db\"}"));
    signIn();
    main.findViewById(R.id.map_iv_user).performClick();
    AppHarness.settle(() -> AppHarness.shows(main, "zhangsan"));
    main.findViewById(R.id.user_task_dataload).performClick();
    Activity load = harness.follow();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(load, "调查执法")));
    AppHarness.clickable(AppHarness.find(load.getWindow().getDecorView(), "调查执法")).performClick();
    AppHarness.settle(() -> true);
    // Confirming the full sync of the first business brings up the phone verification dialog
    // checked next.
    ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick(); // 确认 the full sync
    AppHarness.settle(() -> true);

    Dialog verify = ShadowDialog.getLatestDialog();
    assertTrue(verify instanceof PhoneVerifyDialog);
    verify.findViewById(R.id.btn_ok).performClick();
    // With no code typed, OK shows the empty-code toast instead of syncing.
    assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
    verify.findViewById(R.id.tv_send_code).performClick();
    // Sending asks the server for a code for this number. The test then types the exact code the
    // server recorded.
    assertTrue(AppHarness.settle(() -> harness.server.lastSmsCode("13800000001") != null));
    ((EditText) verify.findViewById(R.id.et_verify_code)).setText(harness.server.lastSmsCode("13800000001"));
    verify.findViewById(R.id.btn_ok).performClick();
    assertTrue(AppHarness.settle(() -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast())));
    // The date is formatted in the same year-month-day pattern the screen uses, with the default
    // locale.
    String today = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date());
    // The result of this wait is ignored because the list is rebuilt after the toast. The
    // assertion that follows checks the settled screen.
    AppHarness.settle(() -> AppHarness.shows(load, "最新更新时间：" + today)); // the list is read again after the toast
    assertTrue(AppHarness.shows(load, "最新更新时间：" + today)); // the business's sync is recorded
    assertEquals(1, TaskDao.getInstance(main).getDczfPrjSize(new StringBuffer())); // the project handed out, imported
    // The toast is cleared so that the wait below cannot match the first business's completion
    // toast.
    ShadowToast.reset();
    AppHarness.clickable(AppHarness.find(load.getWindow().getDecorView(), "宅基地流转")).performClick();
    AppHarness.settle(() -> true);
    ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick(); // the code is kept
    assertTrue(AppHarness.settle(() -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()))); // its package counted
    // Closing the load screen and going back from the user page returns to the map, where
    // openBusiness can start.
    load.finish();
    main.onBackPressed(); // the user page
    openBusiness("调查执法");
    click("核实任务(1)");
    assertTrue(AppHarness.settle(() -> shown("城关区2024年度变更调查"))); // listed under its assignments
    // Read right after the listing settled, with no wait of its own.
    assertTrue(shown("19.75亩")); // the area of its parcels, summed
  }

  @Test
  public void configTasksAfterAnEmptyOneAreListedWhenEmptyOnesAreHidden() throws Exception {
    signIn();
    // Deleting ct1's parcels on the server before the sync leaves the first config task empty. The
    // preference saved next asks for empty tasks to be hidden.
    harness.server.delete("tb", t -> "ct1".equals(t.getString("bizId"))); // the first config task has no parcels
    SharedPrefrencesUtil.saveData(main, "user", "task_visible_all", false);
    main.findViewById(R.id.map_iv_user).performClick();
    AppHarness.settle(() -> AppHarness.shows(main, "zhangsan"));
    main.findViewById(R.id.user_task_dataload).performClick();
    Activity load = harness.follow();
    // The two later config tasks must appear and the emptied one must not. Only the first check
    // waits; the other two read the same settled screen.
    assertTrue(AppHarness.settle(() -> AppHarness.shows(load, "动态巡查")));
    assertTrue(AppHarness.shows(load, "问题图斑处置"));
    assertFalse(AppHarness.shows(load, "耕地保护核查"));
  }

  @Test
  public void landTransferParcelsOpenTheirHouseForms() throws Exception {
    // Both transfer businesses, ids -7 and 7, are seeded the same way and walked through the same
    // add-house steps.
    for (String[] biz : new String[][] {{"-7", "流转耕地"}, {"7", "宅基地流转"}}) {
      JSONObject row = new JSONObject();
      row.put("id", biz[0]);
      row.put("name", biz[1]);
      harness.server.insert("biz", row);
    }
    for (String name : new String[] {"流转耕地", "宅基地流转"}) {
      openBusiness(name);
      click("新增房屋");
      assertTrue(AppHarness.settle(() -> shown("是否分宗"))); // the basic info
      click("房屋信息");
      assertTrue(shown("建设类型"));
      // Two backs return to the business list, so the next round of the loop starts from the same
      // place.
      main.onBackPressed(); // the parcel list
      AppHarness.settle(() -> true);
      main.onBackPressed(); // the businesses
      AppHarness.settle(() -> true);
    }
  }

  @Test
  public void aHouseAreaOfABareDecimalPointIsSavedOnBack() throws Exception {
    JSONObject row = new JSONObject();
    row.put("id", "-7");
    row.put("name", "流转耕地");
    harness.server.insert("biz", row);
    openBusiness("流转耕地");
    click("新增房屋");
    click("房屋信息");
    // Picking the residential type shows the house's further details, where the area field is.
    main.findViewById(R.id.tv_jslx).performClick(); // 建设类型: 住宅类 shows the house's other details
    AppHarness.clickable(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "住宅类")).performClick();
    main.findViewById(R.id.tv_fwqtxx).performClick(); // 展开
    ((EditText) main.findViewById(R.id.et_fwjzmj)).setText("."); // the area begun with its point
    main.onBackPressed(); // the form is checked and saved
    assertTrue(AppHarness.settle(() -> shown("FW0001") && shown("新增房屋"))); // back on the list with the house
  }

  @Test
  public void aDrawnSubParcelOpensItsFormAndItsRowOpensItAgain() throws Exception {
    JSONObject row = new JSONObject();
    row.put("id", "-7");
    row.put("name", "流转耕地");
    harness.server.insert("biz", row);
    openBusiness("流转耕地");
    click("新增房屋");
    // Choosing yes for the split question is what offers the add-sub-parcel button on the house
    // page.
    main.findViewById(R.id.view_fz_yes).performClick(); // 是否分宗: 是
    click("房屋信息");
    click("新增宗地");
    AppHarness.drawTriangle(main.getMapView());
    click("勾绘完成"); // the sub-parcel's form opens
    assertTrue(AppHarness.settle(() -> shown("宗地编号")));
    main.findViewById(R.id.view_fz_back).performClick(); // closed: stored and listed
    // Tapping the listed row must reopen the same form.
    click("房屋1：0001"); // its row
    assertTrue(AppHarness.settle(() -> shown("宗地编号")));
    main.findViewById(R.id.view_fz_back).performClick();
    assertTrue(AppHarness.settle(() -> shown("房屋1：0001")));
  }

  @Test
  public void aMalformedIdNumberThatIsNotSavedIsNoChangeOfAHouseOrSubParcel() throws Exception {
    signIn();
    TaskLzgdTb tb = new TaskLzgdTb();
    tb.setId("z1");
    // Two forms are checked the same way, the house form and the sub-parcel form, both built on
    // the same parcel tb.
    for (BaseWithAudioFragment form : new BaseWithAudioFragment[] {new LZGDWyxxFragment(new TaskLzgdPrj(), tb, new ArrayList<>(), false),
        new LZGDWyxxFzFragment((SurveyApp) main.getApplication(), null, new TaskLzgdPrj(), tb, false)}) {
      // commitNow attaches the form at once, so getView is ready on the next line.
      main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
      form.save(tb); // the house as its form stores it
      ((EditText) form.getView().findViewById(R.id.et_jszt_sfzh)).setText("123"); // not an ID number: save keeps the stored one
      assertFalse(form.checkChange()); // so closing the form stores nothing new
    }
  }

  @Test
  public void theUploadListHandsOutThePendingHouseAsItsChild() throws Exception {
    JSONObject row = new JSONObject();
    row.put("id", "7");
    row.put("name", "宅基地流转");
    harness.server.insert("biz", row);
    signIn();
    TaskJflzPrj prj = new TaskJflzPrj(); // a surveyed house, not yet submitted
    prj.setId("p1");
    prj.setType("FW");
    prj.setXzqdm("620102");
    TaskJflzFw fw = new TaskJflzFw();
    fw.setId("f1");
    fw.setPrjid("p1");
    fw.setTaskState(1);
    StringBuffer err = new StringBuffer();
    // && stops at the first false, so a failed project save skips the house save and fails the
    // assertion.
    assertTrue(TaskDao.getInstance(main).saveJflzPrj(prj, true, err) && TaskDao.getInstance(main).saveLzgdTb(fw, true, err));
    openBusiness("宅基地流转");
    click("成果提交");
    ExpandableListView list = harness.follow().findViewById(R.id.expand_wei_upload_exlist);
    // Position 0 is the group row and position 1 its first child. That child must be the Gallery
    // carrying the house's id.
    assertEquals("f1", ((Gallery) list.getItemAtPosition(1)).getId()); // the row under the group
  }

  @Test
  public void aHouseWhosePhotosAreAllGoneKeepsThemWhenItsSubmissionIsCancelled() throws Exception {
    JSONObject row = new JSONObject();
    row.put("id", "7");
    row.put("name", "宅基地流转");
    harness.server.insert("biz", row);
    signIn();
    TaskJflzPrj prj = new TaskJflzPrj();
    prj.setId("p1");
    prj.setType("FW");
    prj.setXzqdm("620102");
    prj.setTbbh("FW0001");
    TaskJflzFw fw = new TaskJflzFw(); // a surveyed house whose one photo, sent before, is gone from the device
    fw.setId("f1");
    fw.setPrjid("p1");
    fw.setTaskState(1);
    Media photo = new Media();
    photo.setId("m1");
    // The photo belongs to house f1. Its local file does not exist in the test, while a server
    // path is set.
    photo.setGalleryOrDailyTaskId("f1");
    photo.setLocalPath("/sdcard/gone.jpg");
    photo.setServerpath("media/m1.jpg");
    StringBuffer err = new StringBuffer();
    assertTrue(TaskDao.getInstance(main).saveJflzPrj(prj, true, err) && TaskDao.getInstance(main).saveLzgdTb(fw, true, err)
        && TaskDao.getInstance(main).saveMediaToDb(photo, null, false, err));
    openBusiness("宅基地流转");
    click("成果提交");
    Activity upload = harness.follow();
    AppHarness.tapRow(upload.findViewById(R.id.expand_wei_upload_exlist), "FW0001");
    AppHarness.click(upload, "提交");
    // The cast requires the dialog raised by submit to be an ImageLoseDialog, and Cancel is chosen
    // in it.
    AppHarness.clickable(AppHarness.find(((ImageLoseDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), "取消")).performClick();
    List<Media> kept = new ArrayList<>();
    TaskDao.getInstance(main).loadMediaListByGalleryId("f1", kept, err);
    assertEquals(1, kept.size()); // nothing submitted, nothing deleted
  }

  @Test
  public void aSearchWithoutMatchesLeavesNoLandTransferParcelOnTheMap() throws Exception {
    JSONObject row = new JSONObject();
    row.put("id", "7");
    row.put("name", "宅基地流转");
    harness.server.insert("biz", row);
    signIn();
    // A closed square around the point 103.83, 36.06, used as the shape of both the project and
    // its main house.
    String square = "POLYGON((103.829 36.059,103.831 36.059,103.831 36.061,103.829 36.061,103.829 36.059))";
    TaskJflzPrj prj = new TaskJflzPrj(); // a parcel and its main part, on the map
    prj.setId("p1");
    prj.setType("ZD");
    prj.setTbbh("ZD0001");
    prj.setShape(square);
    TaskJflzFw fw = new TaskJflzFw();
    fw.setId("f1");
    fw.setPrjid("p1");
    fw.setIsmain(true);
    fw.setLon(103.83);
    fw.setLat(36.06);
    fw.setShape(square);
    StringBuffer err = new StringBuffer();
    assertTrue(TaskDao.getInstance(main).saveJflzPrj(prj, true, err) && TaskDao.getInstance(main).saveLzgdTb(fw, true, err));
    openBusiness("宅基地流转");
    click("地图");
    // awaitStartup serves as the wait for the map to be drawn before its labels are read.
    harness.awaitStartup();
    assertTrue(mapLabels().contains("ZD0001"));
    ((EditText) main.findViewById(R.id.task_tb_map_et_key)).setText("ZD9");
    click("搜索");
    harness.awaitStartup(); // the map is drawn again
    assertFalse(mapLabels().contains("ZD0001"));
  }

  @Test
  public void aGroupWithoutSubgroupsOffersItsHiddenBusinessesAfterOneWithSubgroups() throws Exception {
    signIn();
    main.findViewById(R.id.map_iv_task).performClick();
    click("快捷任务"); // a group with a subgroup: its settings list the hidden by subgroup
    main.findViewById(R.id.task_list_top_setting).performClick();
    assertTrue(AppHarness.settle(() -> main.findViewById(R.id.view_more_work).isShown()));
    // At most four backs are tried, stopping once the map's question button is shown. This way the
    // test does not depend on exactly how many pages are stacked.
    for (int i = 0; i < 4 && !main.findViewById(R.id.map_question).isShown(); i++) {
      main.onBackPressed(); // the settings, the group's tasks, the groups: back on the map
      AppHarness.settle(() -> true);
    }
    main.findViewById(R.id.map_question).performClick(); // 问题处置, a group without subgroups
    AppHarness.settle(() -> true);
    main.findViewById(R.id.task_list_top_setting).performClick();
    AppHarness.settle(() -> true);
    // The setting page of a group without subgroups must show the grid of hidden businesses.
    assertTrue(main.findViewById(R.id.grid_view_invisible).isShown()); // the hidden ones, to be shown again
  }

  @Test
  public void aFriendRequestIsCountedOnceOnTheBadgeWhenTwoMessagesArrive() throws Exception {
    JSONObject request = new JSONObject();
    request.put("id", "f2");
    request.put("fromId", "u2"); // lisi asks zhangsan
    request.put("toId", "u1");
    request.put("reason", "");
    request.put("status", 0);
    // The pending request is seeded before sign-in, so the startup lookup finds and counts it.
    harness.server.insert("friend", request);
    signIn();
    main.findViewById(R.id.map_question).performClick(); // a task list, with the message badge
    harness.awaitStartup(); // the request is looked up and counted
    TextView badge = main.findViewById(R.id.task_list_top_tv_msg_num);
    // The badge text after startup is the baseline for comparison.
    String counted = badge.getText().toString();
    main.sendBroadcast(new Intent(ChatActivity.BROADCAST_ACTION)); // two chat messages, one after the other
    main.sendBroadcast(new Intent(ChatActivity.BROADCAST_ACTION));
    harness.awaitStartup();
    // Two broadcasts leave the badge unchanged, so the one friend request was not counted again
    // for each message.
    assertEquals(counted, badge.getText().toString());
  }

  /**
   * Signs in and waits for the start-up work, then waits until the DAO holds at least one
   * business. The assertion fails the test if none arrive while settle waits.
   */
  private void signIn() throws Exception {
    main = harness.signIn();
    harness.awaitStartup(); // the start's sync empties and refills the businesses
    assertTrue(AppHarness.settle(() -> { // the businesses the sign-in fetches
      List<TaskBiz> bizs = new ArrayList<>();
      TaskDao.getInstance(main).getAllBizs(bizs, new StringBuffer());
      return !bizs.isEmpty();
    }));
  }

  /**
   * Opens a business by its visible name. If the task list is not showing, it first reaches the
   * quick-task list from the map.
   */
  private void openBusiness(String name) throws Exception {
    if (main == null) signIn();
    // findViewById returns null before the list is inflated, so both the null case and the hidden
    // case lead to opening the list.
    if (main.findViewById(R.id.task_list_recyclerview) == null || !main.findViewById(R.id.task_list_recyclerview).isShown()) {
      main.findViewById(R.id.map_iv_task).performClick();
      click("快捷任务");
    }
    RecyclerView list = main.findViewById(R.id.task_list_recyclerview);
    // At most eight scroll steps, stopping as soon as the name is on screen. A business further
    // down the list than that is never reached.
    for (int i = 0; i < 8 && !shown(name); i++) {
      list.scrollToPosition(i); // the user scrolls to it
      AppHarness.settle(() -> true);
    }
    AppHarness.clickable(AppHarness.find(list, name)).performClick(); // the list's row, not the current business above it
    AppHarness.settle(() -> true);
  }

  /**
   * Collects the text of every Text element in each vector layer backed by a
   * LocalVectorDataSource. Other layers and other element types are skipped.
   */
  private List<String> mapLabels() {
    List<String> labels = new ArrayList<>();
    Layers layers = main.getMapView().getLayers();
    for (int i = 0; i < layers.count(); i++) {
      if (layers.get(i) instanceof VectorLayer && ((VectorLayer) layers.get(i)).getDataSource() instanceof LocalVectorDataSource) {
        VectorElementVector all = ((LocalVectorDataSource) ((VectorLayer) layers.get(i)).getDataSource()).getAll();
        for (int j = 0; j < all.size(); j++) {
          if (all.get(j) instanceof Text) labels.add(((Text) all.get(j)).getText());
        }
      }
    }
    return labels;
  }

  /**
   * Looks for the text in the main activity through AppHarness.shows, so main must already be set.
   */
  private boolean shown(String text) {
    return AppHarness.shows(main, text);
  }

  private void click(String text) throws InterruptedException {
    AppHarness.click(main, text);
  }
}
