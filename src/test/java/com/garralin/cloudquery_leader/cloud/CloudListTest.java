/*
 * Exercises the cloud query list through the real main screen under Robolectric. Each test signs
 * in through AppHarness, and syncedList files one query straight through the survey logic, opens
 * the list and taps its sync button until a row showing 完成 appears. The tests then act on that
 * first row: opening its result tabs, deleting it, or marking and unmarking it under a
 * favourites-only filter. Each test then checks either the test server's cloudQuery table or the
 * text the screen shows. Every text check goes through shows, which lays the decor view out first
 * so that newly added rows are counted.
 */
package com.garralin.cloudquery_leader.cloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 云查询's list: the user's queries synced from the server, each row with its own 删除. */
@RunWith(RobolectricTestRunner.class)
public class CloudListTest {
    /**
     * Started fresh for each test and stopped after it; it carries the app, the test server the
     * assertions read, and the settle helper the waits go through.
     */
    private AppHarness h;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        h = AppHarness.start();
        // The main screen returned by signing in is the root of every view lookup in this class.
        main = h.signIn("lisi", "abc123");
    }

    @After
    public void stop() {
        h.stop();
    }

    /** The user's query on the server, synced into 云查询's list with its 同步云盘. */
    private RecyclerView syncedList() throws Exception {
        // The main screen fills this list by itself, and the query filed below needs its items, so
        // the helper waits until the list is no longer empty.
        List<CloudNode> nodes = h.app.getCloudNodeList();
        assertTrue(AppHarness.settle(() -> !nodes.isEmpty()));
        // Files a query named 1 at 103.83, 36.06; the four trailing buffers receive the call's
        // outputs and error text, which this helper ignores.
        assertTrue(h.app.getSurveyLogic().addNewCloudQuery("", "n1", "", "基础查询", 0, "1", "{}", 103.83, 36.06,
                CloudMod.Normal, new StringBuffer(), new StringBuffer(), new StringBuffer(), new StringBuffer()));
        main.findViewById(R.id.map_cloud).performClick();
        main.findViewById(R.id.cloudservices_right).performClick(); // 同步云盘
        // Waiting for 完成 makes sure the synced query is on screen, so callers can take child 0 as
        // its row.
        assertTrue(AppHarness.settle(() -> shows("完成")));
        return main.findViewById(R.id.cloudservice_rv);
    }

    @Test
    public void theResultsPictureTabsSwitchBetweenThePictureAndTheMap() throws Exception {
        // Tapping the row's content opens its result page; the wait for the 智能图 tab shows that the
        // page has loaded.
        syncedList().getChildAt(0).findViewById(R.id.item_cloudservice_content).performClick();
        assertTrue(AppHarness.settle(() -> shows("智能图")));
        View picture = main.findViewById(R.id.cloudservice_detail_pic_content);
        assertTrue(picture.isShown()); // 照片分析图 first
        clickText("智能图");
        assertFalse(picture.isShown()); // the map shows through
        clickText("专题图");
        assertTrue(picture.isShown());
    }

    @Test
    public void aRowsOwnDeleteRemovesTheQueryFromTheServerAndTheList() throws Exception {
        RecyclerView list = syncedList();
        list.getChildAt(0).findViewById(R.id.item_cloudservice_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        // The server keeps the row and flags it deleted, so the test polls that flag instead of
        // the row count.
        assertTrue(AppHarness.settle(() -> h.server.table("cloudQuery").get(0).getBooleanValue("deleted")));
        // The list held only this query, so once the deletion reaches the list no row shows 完成.
        assertTrue(AppHarness.settle(() -> !shows("完成")));
    }

    @Test
    public void aQueryUnmarkedWhileOnlyMarkedOnesShowLeavesTheList() throws Exception {
        RecyclerView list = syncedList();
        list.getChildAt(0).findViewById(R.id.item_cloudservice_favorite).performClick(); // marked
        main.findViewById(R.id.cloudservice_filter).performClick();
        // Filtering to favourites while the row is marked keeps it listed, which the wait on 完成
        // below confirms.
        main.findViewById(R.id.cloudservice_filter_favorite_content).performClick(); // 仅显示收藏
        main.findViewById(R.id.cloudservice_filter_ok).performClick();
        assertTrue(AppHarness.settle(() -> shows("完成")));
        list.getChildAt(0).findViewById(R.id.item_cloudservice_favorite).performClick(); // unmarked
        // Unmarking under the favourites-only filter must drop the row at once, without reopening
        // the filter.
        assertTrue(AppHarness.settle(() -> !shows("完成")));
    }

    @Test
    public void aDeleteConfirmedAfterTheListReloadedDeletesTheTappedQuery() throws Exception {
        syncedList().getChildAt(0).findViewById(R.id.item_cloudservice_delete).performClick();
        // The dialog is kept now, because the later broadcast reloads the list and ShadowDialog's
        // latest dialog could then differ.
        Dialog confirm = ShadowDialog.getLatestDialog();
        Thread.sleep(1000); // the list puts the newest request first by the second it was sent in
        // a newer query: its result comes in as the main screen brings results in, under the open dialog
        StringBuffer err = new StringBuffer();
        StringBuffer id = new StringBuffer();
        assertTrue(h.app.getSurveyLogic().addNewCloudQuery("", "n1", "", "基础查询", 0, "东岗地块", "{}", 103.83, 36.06,
                CloudMod.Normal, new StringBuffer(), new StringBuffer(), id, err));
        // These are the fetch, record, download and import steps the list's sync runs, done by
        // hand so the newer result reaches the local database while the dialog stays open.
        List<CloudService> done = new ArrayList<>();
        assertTrue(h.app.getSurveyLogic().getCloudResult(done, err));
        // Picks the result whose id the filing call wrote into id; get throws if the server
        // returned no such result.
        CloudService service = done.stream().filter(d -> id.toString().equals(d.id)).findFirst().get();
        CloudDbManager db = CloudDbManager.getInstance(h.app);
        assertTrue(err.toString(), db.addCloudBasicInfoToDb(service, err));
        assertTrue(err.toString(), h.app.getSurveyLogic().downloadCloudResult(service.id, service.url, err));
        assertTrue(err.toString(), db.importCloudFromDownload(h.app.getCloudNodeList(),
                SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db", err));
        // This broadcast makes the list reload, which puts 东岗地块 above the query the user tapped.
        main.sendBroadcast(new Intent("new.cloud.result"));
        assertTrue(AppHarness.settle(() -> shows("东岗地块"))); // on top, the tapped query second
        confirm.findViewById(R.id.dlg_logoff_btn_ok).performClick();
        // Row 0 is the query syncedList filed and whose delete was tapped; it must be the one
        // flagged, and the newer row 1 must stay unflagged.
        assertTrue(AppHarness.settle(() -> h.server.table("cloudQuery").get(0).getBooleanValue("deleted")));
        assertFalse(h.server.table("cloudQuery").get(1).getBooleanValue("deleted"));
    }

    private void clickText(String text) throws InterruptedException {
        AppHarness.find(main.getWindow().getDecorView(), text).performClick();
        // The condition is already true and the result is ignored; this call is made only for the
        // work settle runs before returning.
        AppHarness.settle(() -> true);
    }

    /** Whether the main screen, laid out as a frame would lay it out, shows text. */
    private boolean shows(String text) {
        View root = main.getWindow().getDecorView();
        // Measuring at the window's current size and laying out at the origin gives children their
        // bounds; RecyclerView adds its row views only during layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return AppHarness.shows(main, text);
    }
}
