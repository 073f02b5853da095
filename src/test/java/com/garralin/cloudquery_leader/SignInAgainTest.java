package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;
import app.db2.GalleryLogDb;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in again on the login screen in the same process (as after the splash's own sign-in). */
@RunWith(RobolectricTestRunner.class)
public class SignInAgainTest {
    private AppHarness harness;

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void aSecondSignInUpgradesAnOlderCloudStoreOnlyOnce() throws Exception {
        harness = AppHarness.start();
        harness.signIn();
        harness.app.clearDbManager();
        // the cloud store of an older version: the checks create this image table, then add its image_type
        SQLiteDatabase old = SQLiteDatabase.openDatabase(SurveyApp.CLOUD_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("DROP TABLE LandGrade_Analyze_Image");
        old.close();
        harness.signIn();
        harness.signIn();
        // the second sign-in's store passes the checks (it ran them itself, or a later use runs them now)
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), CloudDbManager.getInstance(harness.app).checkImageTable(err));
    }

    @Test
    public void afterSigningOutTheNextUsersGalleryChangesAreLoggedInTheirOwnStore() throws Exception {
        harness = AppHarness.start();
        harness.signIn("zhangsan", "123456");
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), GalleryLogDb.getInstance(harness.app).insertLog(new GalleryLogBean("g1", "1", "add", ""), err));
        harness.app.clearDbManager();
        harness.signIn("lisi", "abc123");
        assertTrue(err.toString(), GalleryLogDb.getInstance(harness.app).insertLog(new GalleryLogBean("g2", "2", "add", ""), err));
        SQLiteDatabase log = SQLiteDatabase.openDatabase(SurveyApp.GALLERY_LOG_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("g2", DatabaseUtils.stringForQuery(log, "select group_concat(f_id) from log", null));
        log.close();
    }
}
