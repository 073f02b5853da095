/*
 * Builds a template database as the server sends it and hands it to
 * ParserConfigTaskManager.parserTask. The task that registers is looked up through
 * AllConfigTaskInfoHelper. Its field list is read from the local copy with ConfigTaskHelper, and
 * ConfigTaskDataManagerFactory supplies a manager that inserts and selects parcels and media. The
 * signed-in user is set before each test, since the task registry belongs to that user.
 */
package com.garralin.cloudquery_leader.configtask.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** A downloaded task template parsed into the user's tasks, and its parcels through the data manager. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTemplateTest {
    /**
     * Collects error text from the data manager calls; it also serves as the assertion message
     * when one fails.
     */
    private final StringBuffer err = new StringBuffer();
    private SurveyApp app;

    @Before
    public void signedIn() {
        app = (SurveyApp) RuntimeEnvironment.getApplication();
        app.setUserID("u9"); // what the sign-in does: the user's folders and task registry
    }

    /** A template as the server sends it: the task (table_info), its fields and one parcel. */
    private String template(String bizId) {
        // One file per bizId, so each test parses its own template.
        File file = new File(app.getCacheDir(), bizId + ".db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A single row: the business id, its name, the parcel table gdxc and version 3.
        db.execSQL("create table table_info (f_bizid text, f_bizname text, f_tablename text, f_tableversion int, f_mode int, f_tableid text, f_parentobjid text)");
        db.execSQL("insert into table_info values (?, '耕地巡查', 'gdxc', 3, 0, 'tb1', '')", new Object[]{bizId});
        // Declares gdxc's columns f_id then f_mj; parcel() relies on that order, index 0 and index
        // 1.
        db.execSQL("create table task_fields (f_tablename text, f_fieldname text, f_fieldtype text)");
        db.execSQL("insert into task_fields values ('gdxc', 'f_id', 'varchar'), ('gdxc', 'f_mj', 'double')");
        db.execSQL("create table gdxc (f_id text, f_mj double)");
        db.execSQL("insert into gdxc values ('A', 1.5)");
        db.close();
        return file.getPath();
    }

    @Test
    public void aTemplateBecomesATaskWhoseParcelsAreReadAndWritten() throws Exception {
        // The first argument is the expected business id; it matches f_bizid, so parsing succeeds.
        assertTrue(ParserConfigTaskManager.getInstance().parserTask("tpl1", false, 0, 0, template("tpl1")));
        LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("tpl1");
        // The local path is named after the table (gdxc.db), not the business id.
        assertEquals(SurveyApp.CONFIG_TASK_PATH + File.separator + "gdxc.db", task.locaDbpath);
        assertEquals(3, task.tableVersion);

        List<TaskField> fields = new ConfigTaskHelper(task.locaDbpath).getTaskFieldsByTableName(TaskField.class, "gdxc");
        ConfigTaskDataManager data = ConfigTaskDataManagerFactory.getConfigTaskDataManager(app, task.locaDbpath, "gdxc", fields);
        // A already exists with 1.5; inserting the same id replaces the value with 2.5 instead of
        // adding a row. With B this gives 2 rows.
        assertTrue(err.toString(), data.insertData(parcel(data, "A", 2.5), err)); // the same id: updated
        assertTrue(err.toString(), data.insertData(parcel(data, "B", 4.0), err));
        List<ConfigTaskTuban> rows = data.selectDatas("select * from gdxc order by f_id", err);
        assertEquals(2, rows.size());
        // A delta of 0 requires exactly 2.5, read back as a Double.
        assertEquals(2.5, (Double) rows.get(0).getTaskFields().get(1).getValue(), 0);
        assertEquals("B", rows.get(1).getTaskFields().get(0).getValue());
    }

    @Test
    public void aPhotoOfANewTasksParcelIsStoredAndListed() throws Exception {
        assertTrue(ParserConfigTaskManager.getInstance().parserTask("tpl3", false, 0, 0, template("tpl3")));
        LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("tpl3");
        List<TaskField> fields = new ConfigTaskHelper(task.locaDbpath).getTaskFieldsByTableName(TaskField.class, "gdxc");
        ConfigTaskDataManager data = ConfigTaskDataManagerFactory.getConfigTaskDataManager(app, task.locaDbpath, "gdxc", fields);
        Media photo = new Media();
        photo.setId("m1");
        // The gallery id ties the photo to parcel A.
        photo.setGalleryOrDailyTaskId("A");
        photo.setType(1);
        photo.setMediaSize(12);
        // The template itself creates no media table; the parsed task's database is expected to
        // hold one.
        assertTrue(err.toString(), data.insertMedia(photo, err));
        List<Media> listed = data.selectMedias("select * from media", err);
        assertEquals(err.toString(), 1, listed.size());
        assertEquals("A", listed.get(0).getGalleryOrDailyTaskId());
    }

    @Test
    public void aTemplateOfAnotherBusinessIsRefused() throws Exception {
        // "other" differs from the template's f_bizid tpl2, so parsing fails and nothing registers
        // under tpl2.
        assertFalse(ParserConfigTaskManager.getInstance().parserTask("other", false, 0, 0, template("tpl2")));
        assertNull(AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("tpl2"));
    }

    /**
     * Fills the data manager's field list with f_id at index 0 and f_mj at index 1.
     */
    private static ConfigTaskTuban parcel(ConfigTaskDataManager data, String id, double mj) {
        ConfigTaskTuban parcel = new ConfigTaskTuban();
        parcel.setTaskFields(data.copyTaskFiled());
        parcel.getTaskFields().get(0).setValue(id);
        parcel.getTaskFields().get(1).setValue(mj);
        return parcel;
    }
}
