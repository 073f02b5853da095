package app.configtask.list;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import app.db2.RegionDb;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 巡查 → 全部线索: the patrol task's clues from the server; a clue opens its approval page over the map. */
@RunWith(RobolectricTestRunner.class)
public class PatrolApprovalTest {
  private AppHarness h;
  private MainActivity main;

  @Before
  public void signIn() throws Exception {
    h = AppHarness.start();
    main = h.signIn();
    StringBuffer err = new StringBuffer();
    assertTrue(AppHarness.settle(() -> RegionDb.getInstance(main).getRegionByCode("620102", err) != null));
  }

  @After
  public void stop() {
    h.stop();
  }

  @Test
  public void aClueOpensItsApprovalPageWithItsTabs() throws Exception {
    // the patrol task (class 17) as the download receives it, and one clue of it on the server
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "xc.db");
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("create table table_info (f_bizid text, f_bizname text, f_tablename text, f_tableversion int, f_mode int,"
        + " f_tableid text, f_parentobjid text, f_classid text)");
    db.execSQL("insert into table_info values ('ct1', '耕地保护巡查', 'xcrw', 1, 0, 't1', '', '17')");
    db.execSQL("create table task_fields (f_tablename text, f_fieldname text, f_alias text, f_fieldtype text)");
    db.execSQL("insert into task_fields values ('xcrw', 'f_id', '编号', '2'), ('xcrw', 'f_status', '状态', '8')");
    db.execSQL("create table xcrw (f_id text, f_status int)");
    db.close();
    assertTrue(ParserConfigTaskManager.getInstance().parserTask("ct1", false, 0, 0, file.getPath()));
    JSONObject clue = new JSONObject();
    clue.put("id", "ap1");
    clue.put("f_id", "ap1");
    clue.put("taskId", "ct1");
    clue.put("status", 1);
    clue.put("regionCode", "620102001");
    clue.put("f_tbmc", "雁滩违建线索");
    clue.put("f_szqy", "雁滩村");
    clue.put("shape", "POLYGON((103.82 36.05,103.84 36.05,103.84 36.07,103.82 36.07,103.82 36.05))");
    h.server.insert("approve", clue);

    main.findViewById(R.id.map_patrol).performClick();
    click("全部线索");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "雁滩村")));
    click("雁滩违建线索");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "办理信息")));
    assertTrue(AppHarness.shows(main, "照片") && AppHarness.shows(main, "外业信息") && AppHarness.shows(main, "基本信息"));
    click("照片");
    assertNotNull(main.findViewById(R.id.medies_recycler));
    assertFalse(AppHarness.shows(main, "全部线索")); // the list is hidden under the page
  }

  private void click(String text) throws InterruptedException {
    AppHarness.click(main, text);
  }
}
