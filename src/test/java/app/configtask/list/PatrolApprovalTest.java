/*
 * Drives the patrol screen the way a user would. Before each run the test signs in and waits for
 * the region database. The run seeds the patrol task's configuration, opens a clue's approval page
 * and reads its tabs, then submits an approval record from a background thread and checks the
 * refreshed list and handling record. Finally it hands the handling-info fragment two photos that
 * share a file name. The harness and main activity are created anew before every test method and
 * stopped after it.
 */
package app.configtask.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.adapter.ScanImgAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.patrol.fragment.ApproveHandleInfoFragment;
import app.db2.RegionDb;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 巡查 → 全部线索: the patrol task's clues from the server; a clue opens its approval page over the map with its fields,
 * and once approved its 办理信息 shows the record.
 */
@RunWith(RobolectricTestRunner.class)
public class PatrolApprovalTest {
  /**
   * Set in signIn and released in stop, so no state carries over from one test method to the next.
   */
  private AppHarness h;
  private MainActivity main;

  @Before
  public void signIn() throws Exception {
    h = AppHarness.start();
    main = h.signIn();
    StringBuffer err = new StringBuffer();
    // Sign-in counts as done only once code 620102 resolves to a region. err only collects the
    // lookup's error text and is never read.
    assertTrue(AppHarness.settle(() -> RegionDb.getInstance(main).getRegionByCode("620102", err) != null));
  }

  @After
  public void stop() {
    h.stop();
  }

  @Test
  public void aSeededClueShowsItsFieldsAndItsApprovalRecord() throws Exception {
    // the patrol task (class 17) as the download receives it; the server holds two clues of it
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "xc.db");
    // The file built in the cache folder holds three tables. table_info names task ct2 with data
    // table dtxc and class 17. task_fields gives the aliases and type codes of dtxc's two fields.
    // dtxc itself is the empty data table.
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("create table table_info (f_bizid text, f_bizname text, f_tablename text, f_tableversion int, f_mode int,"
        + " f_tableid text, f_parentobjid text, f_classid text)");
    db.execSQL("insert into table_info values ('ct2', '动态巡查', 'dtxc', 1, 0, 't1', '', '17')");
    db.execSQL("create table task_fields (f_tablename text, f_fieldname text, f_alias text, f_fieldtype text)");
    db.execSQL("insert into task_fields values ('dtxc', 'f_id', '编号', '2'), ('dtxc', 'f_status', '状态', '8')");
    db.execSQL("create table dtxc (f_id text, f_status int)");
    db.close();
    // parserTask must accept the file for ct2 before the patrol entry is opened, otherwise the
    // clue list has no task to show.
    assertTrue(ParserConfigTaskManager.getInstance().parserTask("ct2", false, 0, 0, file.getPath()));

    main.findViewById(R.id.map_patrol).performClick();
    click("全部线索");
    // The clue list loads asynchronously, so settle keeps polling until both clue names appear.
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "雁滩违建线索") && AppHarness.shows(main, "东岗村堆土线索")));
    click("雁滩违建线索");
    // The 办理信息 tab appearing is the sign that the approval page has opened.
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "办理信息")));
    click("基本信息");
    assertTrue(AppHarness.shows(main, "线索名称：雁滩违建线索") && AppHarness.shows(main, "所在区域：雁滩村"));
    click("外业信息");
    assertTrue(AppHarness.shows(main, "问题描述：耕地上新建房屋"));
    click("照片");
    assertNotNull(main.findViewById(R.id.medies_recycler));
    assertFalse(AppHarness.shows(main, "全部线索")); // the list is hidden under the page

    // approved as the page's 办结 sends it (its form shows only in the reviewers' list, which the app does not open)
    ApproveRecordBean record = new ApproveRecordBean();
    record.setOption(1);
    record.setRemark("违建属实，推送执法");
    // The submission runs off the test thread so that settle can keep polling for its toast. The
    // 违法 and 已推送 later expected under 办理信息 come from this record's option and remark.
    new Thread(() -> main.pageManager.getTaskPlotMgr().submitApproveRecord2(1, record)).start();
    assertTrue(AppHarness.settle(() -> "处理完成！".equals(ShadowToast.getTextOfLatestToast())));
    // 已办结 showing means the list reloaded after the approval and now shows the clue's new state.
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "已办结"))); // the list, refreshed
    click("雁滩违建线索");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "办理信息")));
    click("办理信息");
    assertTrue(AppHarness.shows(main, "违建属实，推送执法") && AppHarness.shows(main, "违法") && AppHarness.shows(main, "已推送"));

    // two photos of one name from two folders, as the picker hands them over, stay two pieces of evidence
    ApproveHandleInfoFragment info = null;
    // Only a visible ApproveHandleInfoFragment is taken. If none is found, info stays null and the
    // calls below fail.
    for (Fragment f : main.getSupportFragmentManager().getFragments()) {
      if (f instanceof ApproveHandleInfoFragment && f.isVisible()) info = (ApproveHandleInfoFragment) f;
    }
    ArrayList<String> picked = new ArrayList<>();
    // Both files are named 1.jpg but sit in folders a and b. Each holds its folder's letter, so
    // the two can be told apart by content.
    for (String dir : new String[] {"a", "b"}) {
      File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), dir + "/1.jpg");
      photo.getParentFile().mkdirs();
      Files.write(photo.toPath(), dir.getBytes());
      picked.add(photo.getPath());
    }
    // The picked paths are delivered with request code 1111 under the key picker_result, as the
    // picker's result.
    info.onActivityResult(1111, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
    RecyclerView evidence = info.getView().findViewById(R.id.media_recycler);
    List<Media> media = ((ScanImgAdapter) evidence.getAdapter()).getDatas();
    // The second medium must still be the file from folder b. If the photos had collapsed into one
    // entry, or one had overwritten the other, get(1) would throw or the content would read "a".
    assertEquals("b", new String(Files.readAllBytes(new File(media.get(1).getLocalPath()).toPath())));
  }

  /**
   * Clicks the first view in the main activity that shows this text.
   */
  private void click(String text) throws InterruptedException {
    AppHarness.click(main, text);
  }
}
