/*
 * Before each test, starts the harness, signs in, opens the user page and waits for the signed-in
 * name to appear. open clicks a view on a page and returns the activity that the click started,
 * taken from h.follow(). firstRow runs pending main-thread work and then lays out a list, so that
 * its rows exist to be read or clicked. Each test drives a page and then checks both sides: what
 * the test server stored through h.server, and what the screen shows from the server's answers.
 */
package com.garralin.cloudquery_leader.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.FilePdfActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.ModifyJobRankActivity;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.cloudquery_leader.repository.RepositoryActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 我的: the user manual, feedback (帮助) and the rank of the person info, each run from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UserPageServicesTest {
  private AppHarness h;
  private MainActivity main;

  @Before
  public void start() throws Exception {
    h = AppHarness.start();
    main = h.signIn();
    main.findViewById(R.id.map_iv_user).performClick();
    // Waits until the user page shows the login name, so that its rows are in place before any
    // test clicks them.
    AppHarness.settle(() -> AppHarness.shows(main, "zhangsan"));
  }

  @After
  public void stop() {
    h.stop();
  }

  /**
   * The activity returned is whatever h.follow() yields after the click.
   */
  private Activity open(Activity from, int id) throws Exception {
    from.findViewById(id).performClick();
    return h.follow();
  }

  /** The first row of a list, laid out as on the screen. */
  private static View firstRow(RecyclerView list) {
    // Idling the main looper first lets adapter updates posted by network callbacks land before
    // layout. The exact 480 by 800 pass then creates the rows. The result is null if the list is
    // still empty.
    ShadowLooper.idleMainLooper();
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    return list.getChildAt(0);
  }

  @Test
  public void theUserManualDownloadsAStandardAndOpensIt() throws Exception {
    Activity manual = open(main, R.id.user_manual);
    assertTrue(manual instanceof RepositoryActivity);
    RecyclerView list = manual.findViewById(R.id.activity_repository_recyclerview);
    // The 技术标准 click is repeated on every poll, because the server's list may arrive after an
    // earlier click has already been handled.
    assertTrue(AppHarness.settle(() -> { // the server's list comes in, then 技术标准 is chosen
      manual.findViewById(R.id.ll_jsbz).performClick();
      return firstRow(list) != null && AppHarness.shows(firstRow(list), "第三次全国国土调查技术规程");
    }));
    firstRow(list).findViewById(R.id.item_repository_download_iv).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_right).performClick(); // 确定下载
    // The row's button changes to 查看 once the download has finished.
    assertTrue(AppHarness.settle(() -> AppHarness.shows(firstRow(list), "查看")));
    firstRow(list).findViewById(R.id.item_repository_seedetail_tv).performClick();
    Activity pdf = h.follow();
    assertTrue(pdf instanceof FilePdfActivity);
    byte[] file = Files.readAllBytes(new File((String) pdf.getIntent().getSerializableExtra("path")).toPath());
    // ISO-8859-1 maps each byte to exactly one char, so the header check holds for binary PDF
    // content.
    assertTrue(new String(file, StandardCharsets.ISO_8859_1).startsWith("%PDF-")); // the server's document
  }

  @Test
  public void feedbackIsSentAndListedInTheRecords() throws Exception {
    Activity help = open(main, R.id.user_help);
    assertTrue(help instanceof HelpActivity);
    ((EditText) help.findViewById(R.id.et_problem_content)).setText("离线地图下载后不显示");
    // two photos picked on the add tile's 选择照片; the first tile's 删除 leaves the other
    RecyclerView photos = help.findViewById(R.id.phote_recycler);
    // Clicking the add tile opens the source dialog, and its choose button starts the picker for a
    // result.
    firstRow(photos).findViewById(R.id.core_photo_image).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dlg_pic_choose_btn).performClick();
    ArrayList<String> picked = new ArrayList<>();
    for (String name : new String[] {"kept.jpg", "deleted.jpg"}) {
      File photo = new File(h.app.getCacheDir(), name);
      try (FileOutputStream out = new FileOutputStream(photo)) {
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
      }
      picked.add(photo.getPath());
    }
    // Hands the help page the picker's answer, with both file paths under picker_result, as if the
    // picker had returned them.
    shadowOf(help).receiveResult(shadowOf(help).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("picker_result", picked));
    firstRow(photos).findViewById(R.id.core_photo_delete).performClick(); // deleted.jpg: the last picked shows first
    help.findViewById(R.id.ll_problem_severity).performClick();
    ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_typesel_content);
    // Arguments are the row view, position 2 and id 2.
    levels.performItemClick(levels.getAdapter().getView(2, null, levels), 2, 2); // 严重
    // the records' first load (started as the page opened) is in before the send: its answer refills the records
    AppHarness.settle(() -> !((SwipeRefreshLayout) help.findViewById(R.id.sfl_help_problem)).isRefreshing());
    help.findViewById(R.id.bt_problem_send).performClick();
    assertTrue(AppHarness.settle(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
    assertEquals("离线地图下载后不显示", h.server.one("feedback", "userId", "u1").getString("content"));
    // Exactly one feedback upload reaches the server, and it is the kept photo, so the deleted one
    // is not sent.
    List<JSONObject> sent = h.server.where("upload", "kind", "feedback");
    assertEquals(1, sent.size());
    assertEquals("kept.jpg", sent.get(0).getString("name"));
    ((ViewGroup) help.findViewById(R.id.activity_help_segcontrol)).getChildAt(1).performClick(); // 反馈记录
    assertTrue(AppHarness.shows(firstRow(help.findViewById(R.id.problem_recyclerview)), "离线地图下载后不显示"));
  }

  @Test
  public void anAnsweredFeedbackShowsItsAnswer() throws Exception {
    // The answered record, with status 1, is stored before the help page opens, so the page's
    // first load of the records already includes it.
    h.server.insert("feedback", JSONObject.parseObject("{\"userId\": \"u1\", \"content\": \"轨迹不显示\", \"level\": 0,"
        + " \"status\": 1, \"answer\": \"请在图层中打开轨迹\", \"replytime\": \"2026-12-01 10:00\"}"));
    Activity help = open(main, R.id.user_help);
    ((ViewGroup) help.findViewById(R.id.activity_help_segcontrol)).getChildAt(1).performClick(); // 反馈记录
    RecyclerView records = help.findViewById(R.id.problem_recyclerview);
    // Rows exist only after the records load, so the null check guards firstRow while waiting.
    assertTrue(AppHarness.settle(() -> firstRow(records) != null && AppHarness.shows(firstRow(records), "轨迹不显示")));
    firstRow(records).performClick();
    Activity answer = h.follow();
    View reply = firstRow(answer.findViewById(R.id.question_detail_answers_recyclerview));
    assertTrue(AppHarness.shows(reply, "请在图层中打开轨迹"));
    assertTrue(AppHarness.shows(reply, "2026-12-01 10:00"));
  }

  @Test
  public void aRankTappedIsSavedAsTheUsersRank() throws Exception {
    Activity info = open(main, R.id.user_viewpager);
    info.findViewById(R.id.activity_personinfo_zwzc).performClick();
    // The request intent is kept so the rank page's result can be handed back to the person-info
    // page at the end, as the system would.
    Intent asked = shadowOf(info).peekNextStartedActivityForResult().intent;
    Activity ranks = h.follow();
    assertTrue(ranks instanceof ModifyJobRankActivity);
    RecyclerView list = ranks.findViewById(R.id.recycler);
    // Waits for the three ranks served by the test server.
    assertTrue(AppHarness.settle(() -> list.getAdapter().getItemCount() == 3));
    // Lays out the list so that the second row exists to be clicked.
    firstRow(list);
    list.getChildAt(1).performClick(); // 科长
    // The rank page finishes once the chosen rank has been saved.
    assertTrue(AppHarness.settle(() -> ranks.isFinishing()));
    assertEquals("科长", h.server.one("user", "loginName", "zhangsan").getString("jobRank"));
    // Delivers the rank page's result to the person-info page, which then shows the new rank.
    shadowOf(info).receiveResult(asked, Activity.RESULT_OK, shadowOf(ranks).getResultIntent());
    assertTrue(AppHarness.shows(info, "科长"));
  }
}
