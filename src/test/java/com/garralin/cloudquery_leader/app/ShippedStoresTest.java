package com.garralin.cloudquery_leader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The first sign-in copies the cloud query store out of the assets, and the query list keeps a query in it. */
@RunWith(RobolectricTestRunner.class)
public class ShippedStoresTest {
    private final SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();

    @After
    public void closeTheStore() {
        CloudDbManager.getInstance(app).clearInstance();
    }

    @Test
    public void theFirstSignInCopiesTheCloudStoreAndKeepsAQuery() {
        app.setUserID("first-user");
        // a store another test left open is closed, so this sign-in finds no file yet
        CloudDbManager.getInstance(app).clearInstance();
        new File(SurveyApp.CLOUD_DB_PATH).delete();
        StringBuffer err = new StringBuffer();
        app.initDbManager(err);
        assertTrue(new File(SurveyApp.CLOUD_DB_PATH).exists());

        CloudDbManager db = CloudDbManager.getInstance(app);
        CloudService query = new CloudService();
        query.id = "q1";
        query.requestId = "q1";
        query.locationName = "城关区";
        assertTrue(err.toString(), db.addCloudBasicInfoToDb(query, err));
        CloudService back = new CloudService();
        assertTrue(err.toString(), db.getBasicCloudQueryFromDb("q1", back, err));
        // a new top-level query gets the next number after the stored ones
        assertEquals("1", back.bh);
        assertEquals("城关区", back.locationName);
    }
}
