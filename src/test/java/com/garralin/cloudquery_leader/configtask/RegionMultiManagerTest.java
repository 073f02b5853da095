/*
 * Exercises RegionMultiManager against a region database built in a temporary folder: table xj
 * holds a district and two of its children. One test reads the children of a parent code and then
 * a name by code. The other points the manager at a file that was never created and expects null,
 * with the reason written into the StringBuffer passed in.
 */
package com.garralin.cloudquery_leader.configtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.RegionMultiManager;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The area tree of a task read from a region database (table xj). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegionMultiManagerTest {

    /**
     * A fresh directory for each test, so region.db from one test is absent when the other looks
     * for none.db.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void childRegionsComeWithCodeNameLevelAndParent() throws Exception {
        File file = new File(tmp.getRoot(), "region.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Judging by the assertions, xzqdm is the code, xzqmc the name, level the depth and pcode
        // the parent's code.
        db.execSQL("create table xj (xzqdm text, xzqmc text, level integer, pcode text)");
        // The parent 620102 at level 3 (its own pcode 620100), then two level-4 rows under 620102,
        // the second with a null name.
        db.execSQL("insert into xj values ('620102','城关区',3,'620100'), ('620102001','酒泉路街道',4,'620102'),"
                + " ('620102002',null,4,'620102')");
        db.close();

        RegionMultiManager manager = new RegionMultiManager(file.getPath());
        StringBuffer message = new StringBuffer();
        // Only rows whose pcode is 620102 match: 620102001 and 620102002, so the size is 2 and
        // 620102 itself is excluded.
        List<RegionEntity> towns = manager.getRegionListByPCode("620102", message);
        assertEquals(2, towns.size());
        assertEquals("620102001", towns.get(0).getCode());
        assertEquals("酒泉路街道", towns.get(0).getName());
        assertEquals(4, towns.get(0).getLevel());
        assertEquals("620102", towns.get(0).getPcode());
        // A null xzqmc comes back as an empty string, not null.
        assertEquals("", towns.get(1).getName());
        // Lookup by xzqdm, so 620102 yields its own name here rather than its children.
        assertEquals("城关区", manager.getRegionNameByCode("620102", message));
        manager.close();
    }

    @Test
    public void missingDatabaseAnswersNullWithAMessage() {
        StringBuffer message = new StringBuffer();
        // The manager answers null rather than an empty list when it cannot open the file.
        assertNull(new RegionMultiManager(new File(tmp.getRoot(), "none.db").getPath()).getRegionListByPCode("1", message));
        assertEquals("初始化db失败", message.toString());
    }
}
