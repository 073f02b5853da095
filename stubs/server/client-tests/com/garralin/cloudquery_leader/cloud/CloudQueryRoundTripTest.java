package com.garralin.cloudquery_leader.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garralin.cloudquery_leader.app.PubDef;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import surveyserver.SurveyServer;

/**
 * A cloud query from request to the local list, as the cloud list page's sync does it: the server
 * places and analyses the query, the app downloads the result database, imports it and lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudQueryRoundTripTest {
    private SurveyServer server;
    private SurveyLogic logic;
    private Context context;
    private final StringBuffer err = new StringBuffer();

    @Before
    public void connect() throws Exception {
        server = SurveyServer.start(0);
        context = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("cloud").toFile();
        SurveyApp.USER_PATH = dir.getPath();
        SurveyApp.CLOUD_TEMP_PATH = new File(dir, "temp").getPath();
        SurveyApp.CLOUD_DB_PATH = new File(dir, "cloud.db").getPath();
        new File(SurveyApp.CLOUD_TEMP_PATH).mkdirs();
        logic = new SurveyLogic(context);
        logic.clearSessions();
        assertTrue(logic.getIpInfoFromServerUrl(server.url(), err));
        PubDef.GwLoginInfo info = new PubDef.GwLoginInfo();
        info.loginName = "zhangsan";
        info.passWord = "123456";
        assertTrue(err.toString(), logic.login("1.0", null, info, "imei", "guid", null, new ArrayList<>(),
                new PubDef.UserAccount(), err));
    }

    @After
    public void disconnect() {
        server.stop();
        CloudDbManager.getInstance(context).clearInstance();
    }

    @Test
    public void aQueryIsAnalysedDownloadedImportedAndListed() {
        List<CloudNode> nodes = new ArrayList<>();
        assertTrue(logic.getCloudQueryItems(nodes, 0, err));
        StringBuffer id = new StringBuffer();
        assertTrue(err.toString(), logic.addNewCloudQuery("", "n1", "", "dltb", 0, "1", "{}", 103.83, 36.06,
                CloudMod.Normal, new StringBuffer(), new StringBuffer(), id, err));

        List<CloudService> done = new ArrayList<>();
        assertTrue(logic.getCloudResult(done, err));
        assertEquals(1, done.size());
        CloudService service = done.get(0);
        CloudDbManager db = CloudDbManager.getInstance(context);
        assertTrue(err.toString(), db.addCloudBasicInfoToDb(service, err));
        assertTrue(err.toString(), logic.downloadCloudResult(service.id, service.url, err));
        assertTrue(err.toString(), db.importCloudFromDownload(nodes,
                SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db", err));

        List<CloudServiceRoot> roots = new ArrayList<>();
        assertTrue(err.toString(), db.getRootCloudQuerysFromDb(roots, 0, false, null, SortType.Desc, 0, 0, 20, err));
        assertEquals(1, roots.size());
        assertEquals(service.requestId, roots.get(0).getRequestId());
        assertEquals(1, roots.get(0).getState());

        List<CommonValue> rows = new ArrayList<>();
        assertTrue(err.toString(), db.getCommonValueByCloudQueryItem(service.id, rows, nodes.get(0).getItems().get(0), err));
        assertEquals(1, rows.size());
    }

    @Test
    public void aResultFileThatIsNoDatabaseIsNotImported() throws Exception {
        File bad = new File(SurveyApp.CLOUD_TEMP_PATH, "q0.db");
        Files.write(bad.toPath(), "not a database".getBytes("UTF-8"));
        assertFalse(CloudDbManager.getInstance(context).importCloudFromDownload(new ArrayList<>(), bad.getPath(), err));
    }
}
