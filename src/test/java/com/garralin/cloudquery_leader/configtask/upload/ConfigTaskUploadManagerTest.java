/*
 * Builds a small task database on disk and lets DealAndUpateHelper add its media tables. It then
 * fills in parcels and media and runs ConfigTaskUploadManager in order: initUploadDb,
 * removeGdzldjInitValue, initUploadDbDatas. Finally it reads upload/t1.db, created beside the
 * source. The expected rows show which parcels, field values, media and table_info rows pass into
 * the upload copy. A single StringBuffer collects error text and serves as each assertion's
 * message.
 */
package com.garralin.cloudquery_leader.configtask.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.DealAndUpateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which parcels and media a configured task's upload database receives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTaskUploadManagerTest {
    /**
     * The shared error sink for every call. Its text is the assertion message, so a failure shows
     * the reason the code recorded.
     */
    private final StringBuffer err = new StringBuffer();

    @Test
    public void onlyTheChosenParcelsAndTheirMediaNotUploadedYetGoUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "config_task");
        dir.mkdirs();
        String dbPath = new File(dir, "t1.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        // table_info ties task table t1 to business id biz1. The upload copy is expected to carry
        // this row unchanged.
        db.execSQL("create table table_info (f_tablename text, f_bizid text)");
        db.execSQL("insert into table_info values ('t1', 'biz1')");
        db.execSQL("create table t1 (f_id text primary key, f_status int, f_mj double)");
        db.close();
        DealAndUpateHelper helper = new DealAndUpateHelper(dbPath, null);
        // The method is called twice, and the second call must also succeed once the media tables
        // already exist.
        assertTrue(helper.addMediaTables(err));
        assertTrue(helper.addMediaTables(err));
        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        for (String id : new String[]{"A", "B", "C"}) {
            // Three parcels with identical stored values: status 0 and f_mj 1.5. Only A and B are
            // chosen below.
            db.execSQL("insert into t1 values (?, 0, 1.5)", new Object[]{id});
        }
        // Each row gives id, parcel, type and upload flag. The expected upload keeps a-new and
        // b-video. It leaves out a-sent (flag 1), a-fly (type 5) and c-new (parcel C is not
        // chosen).
        Object[][] media = {{"a-new", "A", 1, 0}, {"a-sent", "A", 1, 1}, {"a-fly", "A", 5, 0}, {"b-video", "B", 2, 0}, {"c-new", "C", 1, 0}};
        for (Object[] m : media) {
            db.execSQL("insert into media (f_id, f_galleryid, f_type, f_isApply, f_mediasize) values (?, ?, ?, ?, 0)", m);
        }
        db.close();

        ConfigTaskUploadManager manager = ConfigTaskUploadManager.getInstance(app);
        // A path with no database file must fail before the real path succeeds.
        assertFalse(manager.initUploadDb(new File(dir, "none.db").getPath(), dir.getPath(), err));
        assertTrue(err.toString(), manager.initUploadDb(dbPath, dir.getPath(), err));
        // Parcel A is given f_mj 0 and parcel B is given 2.5.
        List<ConfigTaskTuban> chosen = Arrays.asList(tuban("A", 0), tuban("B", 2.5));
        assertTrue(err.toString(), manager.removeGdzldjInitValue(chosen, err));
        assertTrue(err.toString(), manager.initUploadDbDatas(chosen, err));

        SQLiteDatabase upload = SQLiteDatabase.openDatabase(new File(dir, "upload/t1.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // A's f_mj comes out null, although 1.5 was stored and the page held 0. B's becomes 2.5.
        // f_status stays 0 for both parcels, and C is absent.
        assertEquals(Arrays.asList("A|0|null", "B|0|2.5"), rows(upload, "select f_id, f_status, f_mj from t1 order by f_id"));
        assertEquals(Arrays.asList("a-new", "b-video"), rows(upload, "select f_id from media order by f_id"));
        assertEquals(Arrays.asList("t1|biz1"), rows(upload, "select * from table_info"));
        upload.close();
    }

    /** A parcel as the pages hold it: f_status (a system field) 0, the survey field f_mj given. */
    private static ConfigTaskTuban tuban(String id, double mj) {
        List<TaskField> fields = new ArrayList<>();
        fields.add(field("f_id", "varchar", 0, id));
        fields.add(field("f_status", "int", 0, 0));
        fields.add(field("f_mj", "double", 1, mj));
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        tuban.setTaskFields(fields);
        return tuban;
    }

    /**
     * Sets a field's name, type name, outwork flag and value. Only f_mj is built with the flag set
     * to 1.
     */
    private static TaskField field(String name, String type, int outwork, Object value) {
        TaskField field = new TaskField();
        field.f_fieldname = name;
        field.f_fieldtype = type;
        field.f_isoutwork = outwork;
        field.setValue(value);
        return field;
    }

    /**
     * Turns each result row into its column strings joined by "|". A SQL null comes back from
     * getString as null, and StringBuilder.append writes a null String as the word "null", giving
     * rows such as "A|0|null".
     */
    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        // try-with-resources closes the cursor on every exit, including an exception thrown while
        // reading.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                out.add(row.toString());
            }
        }
        return out;
    }
}
