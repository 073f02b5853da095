/*
 * Takes a cloud query from filing to local listing through SurveyLogic and CloudDbManager
 * directly, with no screens involved. The steps follow the order the sync needs: file the query,
 * fetch the finished results, record each result's basic info, download its database to
 * CLOUD_TEMP_PATH/<id>.db, import that file against the query items, then read the roots and
 * values back. Two further tests write the result file themselves, one with an identifier too
 * large for an int and one that is not a database at all. The CloudDbManager singleton is cleared
 * after each test so the next one starts from its own context.
 */
package com.garralin.cloudquery_leader.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A cloud query from request to the local list, as the cloud list page's sync does it: the server
 * places and analyses the query, the app downloads the result database, imports it and lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudQueryRoundTripTest {
    private AppHarness harness;
    private SurveyLogic logic;
    private Context context;
    /**
     * A single buffer collects error text across calls and serves as the assertion message, so a
     * failing step reports why.
     */
    private final StringBuffer err = new StringBuffer();

    @Before
    public void connect() throws Exception {
        harness = AppHarness.start();
        harness.signIn();
        context = harness.app;
        logic = harness.app.getSurveyLogic();
    }

    @After
    public void disconnect() {
        harness.stop();
        // Without clearing, the next test would reuse a manager tied to this test's app context
        // and database.
        CloudDbManager.getInstance(context).clearInstance();
    }

    @Test
    public void aQueryIsAnalysedDownloadedImportedAndListed() throws Exception {
        List<CloudNode> nodes = harness.app.getCloudNodeList(); // the main screen fetches the query items
        assertTrue(AppHarness.settle(() -> !nodes.isEmpty()));
        StringBuffer id = new StringBuffer();
        assertTrue(err.toString(), logic.addNewCloudQuery("", "n1", "", "基础查询", 0, "1", "{}", 103.83, 36.06,
                CloudMod.Normal, new StringBuffer(), new StringBuffer(), id, err));

        List<CloudService> done = new ArrayList<>();
        assertTrue(logic.getCloudResult(done, err));
        // Only one query was filed in this test, so exactly one finished result is expected.
        assertEquals(1, done.size());
        CloudService service = done.get(0);
        CloudDbManager db = CloudDbManager.getInstance(context);
        assertTrue(err.toString(), db.addCloudBasicInfoToDb(service, err));
        assertTrue(err.toString(), logic.downloadCloudResult(service.id, service.url, err));
        // The import reads the file the download just wrote, named after the service id, and
        // matches its tables against nodes.
        assertTrue(err.toString(), db.importCloudFromDownload(nodes,
                SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db", err));

        List<CloudServiceRoot> roots = new ArrayList<>();
        assertTrue(err.toString(), db.getRootCloudQuerysFromDb(roots, 0, false, null, SortType.Desc, 0, 0, 20, err));
        assertEquals(1, roots.size());
        // The listed root must be the filed query, identified by the requestId the server gave the
        // result; its state is compared with 1.
        assertEquals(service.requestId, roots.get(0).getRequestId());
        assertEquals(1, roots.get(0).getState());

        List<CommonValue> rows = new ArrayList<>();
        // Asks for the imported values of the first item of the first node for this result, and
        // expects exactly one row.
        assertTrue(err.toString(), db.getCommonValueByCloudQueryItem(service.id, rows, nodes.get(0).getItems().get(0), err));
        assertEquals(1, rows.size());
    }

    @Test
    public void aLongIdentifierInTheResultIsImportedWhole() throws Exception {
        List<CloudNode> nodes = harness.app.getCloudNodeList();
        assertTrue(AppHarness.settle(() -> !nodes.isEmpty()));
        File result = new File(SurveyApp.CLOUD_TEMP_PATH, "q1.db");
        result.getParentFile().mkdirs();
        SQLiteDatabase download = SQLiteDatabase.openOrCreateDatabase(result, null);
        // The table mirrors a downloaded result's layout; bsm is declared INTEGER, which SQLite
        // stores as up to eight bytes.
        download.execSQL("CREATE TABLE DLTB_Analyze (id NVARCHAR2, dlbm NVARCHAR2, dlmc NVARCHAR2, mj DOUBLE, bsm INTEGER)");
        // 620102000000123 is far above Integer.MAX_VALUE, 2147483647, so any int step in the
        // import would corrupt it.
        download.execSQL("INSERT INTO DLTB_Analyze VALUES ('q1', '0101', '水田', 2.5, 620102000000123)");
        download.close();
        assertTrue(err.toString(), CloudDbManager.getInstance(context).importCloudFromDownload(nodes, result.getPath(), err));

        // The row is read back through the manager's static handle to the imported database, not
        // through the file written above.
        try (Cursor c = CloudDbManager.m_DbCloud.rawQuery("select bsm from DLTB_Analyze where dlmc = ?", new String[]{"水田"})) {
            assertTrue(c.moveToFirst());
            assertEquals(620102000000123L, c.getLong(0));
        }
    }

    @Test
    public void aResultFileThatIsNoDatabaseIsNotImported() throws Exception {
        File bad = new File(SurveyApp.CLOUD_TEMP_PATH, "q0.db");
        bad.getParentFile().mkdirs();
        Files.write(bad.toPath(), "not a database".getBytes("UTF-8"));
        // Plain text under a .db name must make the import report failure rather than throw.
        assertFalse(CloudDbManager.getInstance(context).importCloudFromDownload(new ArrayList<>(), bad.getPath(), err));
    }
}
