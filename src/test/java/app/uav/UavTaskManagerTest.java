/*
 * Drives UavTaskManager's import of UAV photo results into the attachment table of a saved take
 * record. The record in TakeRecordStore names the database, the table and the field mapping, and
 * importAsync writes each accepted photo as a row of that table. importGroup builds the
 * LAND_BUNDLE intent, calls prepare before each import, and pumps the main looper until the
 * callback sets a nonzero code. The test expects code 10 for an accepted photo. It expects 17 when
 * the hash or the certificate is refused, and then no row is added.
 */
package app.uav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.mitavan.onemap.db.base.TakeRecordBean;
import com.mitavan.onemap.db.bean.SqlBean;
import com.mitavan.zxjg.common.base.ActivityTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.db.DbManager;
import app.db.TakeRecordStore;

/** The UAV app's results come back to the H5 page's attachment table of the take they belong to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UavTaskManagerTest {
    /**
     * Maps each attachment role to a column of the test's FJ table, so a stored row can be read
     * back by these short names; for example FJKEY goes to K and FJBLOB to B.
     */
    private static final String FIELDS = "{\"FJPATH\":\"P\",\"FJBLOB\":\"B\",\"FJTYPE\":\"T\",\"FJJYM\":\"J\",\"FJLOCATION\":\"L\","
            + "\"FJTIME\":\"TM\",\"FJKEY\":\"K\",\"FJNAME\":\"N\",\"EXIF\":\"E\",\"FJSUBTYPE\":\"S\"}";

    private static SqlBean sql(String text) {
        SqlBean bean = new SqlBean();
        bean.sql = text;
        return bean;
    }

    /**
     * Returns the import's result code, or 0 if no result arrived within the wait.
     */
    private static int importGroup(File data, String hash, String certificate) throws Exception {
        JSONObject info = new JSONObject().put("FJHXZ", hash).put("ZSDM", certificate).put("Longitude", 116.1)
                .put("Latitude", 30.1).put("PSFYJ", -90).put("PSJD", 10).put("PSSJ", "2024-05-01 10:00:00");
        // TBBSM equals the take record's uuid tb1, which ties the photo to that record and its
        // table; CHECKCODE is a 128-character value.
        JSONObject group = new JSONObject().put("TBBSM", "tb1").put("DATA_PATH", data.getAbsolutePath())
                .put("CHECKCODE", "c".repeat(128)).put("DATAINFO", info.toString()).put("DATA_TYPE", "JPG");
        Bundle bundle = new Bundle();
        bundle.putString("INFO_JSON", new JSONArray().put(group).toString());
        AtomicInteger result = new AtomicInteger();
        UavTaskManager.getInstance().prepare();
        UavTaskManager.getInstance().importAsync(new Intent().putExtra("LAND_BUNDLE", bundle), result::set);
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s in all, give
        // the background import time to post its result.
        for (int i = 0; i < 250 && result.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void uavPhotosAreStoredWithTheirRecordAndUnsealedOnesRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The import reads the tracker's current activity and app context, so both are set before
        // any import runs.
        ActivityTracker.currentActivity = activity;
        ActivityTracker.appContext = activity.getApplicationContext();
        DbManager.getInstance().init(activity, "");
        String db = new File(activity.getFilesDir(), "uav.db").getAbsolutePath();
        DbManager.getInstance().open(activity, db, "");
        // The columns are the targets named in FIELDS, plus ID, which is filled from the record's
        // Values.
        DbManager.getInstance().executeNonQuery(db, sql("create table FJ (ID text, K text, B blob, J text, P text, L text, T text, S text, TM text, N text, E text)"));
        TakeRecordStore.getInstance().saveRecord(new TakeRecordBean().setUuid("tb1").setDbpath(db).setDbtable("FJ")
                .setTakeparams("{\"UUID\":\"tb1\",\"UserName\":\"u1\",\"Values\":{\"ID\":\"row1\"},\"Fields\":" + FIELDS + "}"));
        File photo = new File(activity.getFilesDir(), "uav_1.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        assertEquals(10, importGroup(photo, "h".repeat(64), "UAV-1"));
        List<HashMap<String, Object>> rows = DbManager.getInstance().query(db, sql("select ID, K, B, T, S, E from FJ"));
        assertEquals(1, rows.size());
        assertEquals("row1", rows.get(0).get("ID"));
        // The hash goes into the key column, the type is IMAGE and the subtype 7, and the EXIF
        // column carries the record's UserName.
        assertEquals("h".repeat(64), rows.get(0).get("K"));
        assertEquals("IMAGE", rows.get(0).get("T"));
        assertEquals("7", rows.get(0).get("S"));
        assertTrue(String.valueOf(rows.get(0).get("E")).contains("\"UserName\":\"u1\""));

        // a short hash or a certificate not issued to a UAV stops the import
        assertEquals(17, importGroup(photo, "short", "UAV-1"));
        assertEquals(17, importGroup(photo, "h".repeat(64), "PHONE-1"));
        // There is still only one row, because the two refused imports wrote nothing.
        assertEquals(1, DbManager.getInstance().query(db, sql("select * from FJ")).size());
        DbManager.getInstance().close(db);
    }
}
