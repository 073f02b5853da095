package app.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import com.google.gson.Gson;
import com.mitavan.onemap.db.bean.InsertOrUpdateBean;
import com.mitavan.onemap.db.bean.SqlBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The databases the H5 task pages keep on the device, by name: the base database (take records,
 * opened by init) and the ones the pages create or open. A name that is an absolute path is that
 * file; any other name is a file under the app's h5db folder. Queries come as SqlBean (sql with
 * its ? parameters); a blob query's first column of its first row is the blob. The pages' keys
 * are accepted, but the files are plain SQLite: no encrypting database library is served.
 */
public class DbManager {
    private static final DbManager INSTANCE = new DbManager();
    private static final String BASE_DB = "mitavanSdkBaseDB.db";
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();
    private final Gson gson = new Gson();
    private Context context;
    private SQLiteDatabase baseDb;

    public static DbManager getInstance() {
        return INSTANCE;
    }

    /** Opens (creating when needed) the base database that keeps the take records. */
    public synchronized void init(Activity activity, String key) {
        context = activity.getApplicationContext();
        if (baseDb == null || !baseDb.isOpen()) {
            baseDb = SQLiteDatabase.openOrCreateDatabase(file(BASE_DB), null);
        }
    }

    public synchronized SQLiteDatabase getBaseDatabase() {
        return baseDb;
    }

    public synchronized Boolean open(Activity activity, String dbName, String pwd) {
        context = activity.getApplicationContext();
        db(dbName);
        return Boolean.TRUE;
    }

    public synchronized void close(String dbName) {
        SQLiteDatabase db = databases.remove(dbName);
        if (db != null) {
            db.close();
        }
    }

    /** Inserts one row; returns its row id, -1 when the insert failed. */
    public long insert(String dbPath, String table, ContentValues values) {
        return db(dbPath).insertOrThrow(table, null, values);
    }

    public Boolean executeNonQuery(String dbName, SqlBean bean) {
        db(dbName).execSQL(bean.sql, args(bean));
        return Boolean.TRUE;
    }

    /** Runs all statements in one transaction: all or none. */
    public void executeBatch(String dbName, List<SqlBean> beans) {
        SQLiteDatabase db = db(dbName);
        db.beginTransaction();
        try {
            for (SqlBean bean : beans) {
                db.execSQL(bean.sql, args(bean));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The first column of the first row as text; null when there is no row. */
    public String executeScalar(String dbName, SqlBean bean) {
        try (Cursor c = db(dbName).rawQuery(bean.sql, bean.params)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public HashMap executeScalarBatch(String dbName, List<SqlBean> beans) {
        HashMap<String, String> result = new HashMap<>();
        for (SqlBean bean : beans) {
            result.put(bean.qid, executeScalar(dbName, bean));
        }
        return result;
    }

    /** Every row as a map of column name to value (text, number, or Base64 for a blob). */
    public List query(String dbName, SqlBean bean) {
        List<HashMap<String, Object>> rows = new ArrayList<>();
        try (Cursor c = db(dbName).rawQuery(bean.sql, bean.params)) {
            while (c.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row.put(c.getColumnName(i), c.getLong(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: row.put(c.getColumnName(i), c.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_BLOB: row.put(c.getColumnName(i), Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP)); break;
                        case Cursor.FIELD_TYPE_NULL: row.put(c.getColumnName(i), null); break;
                        default: row.put(c.getColumnName(i), c.getString(i));
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public HashMap queryBatch(String dbName, List<SqlBean> beans) {
        HashMap<String, List> result = new HashMap<>();
        for (SqlBean bean : beans) {
            result.put(bean.qid, query(dbName, bean));
        }
        return result;
    }

    /**
     * Writes each entity into its table in one transaction: operator "insert" inserts, "update"
     * updates the rows the condition selects, any other updates them and inserts when none matched.
     */
    public Boolean insertOrUpdate(String dbName, List<InsertOrUpdateBean> beans) {
        SQLiteDatabase db = db(dbName);
        db.beginTransaction();
        try {
            for (InsertOrUpdateBean bean : beans) {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, String> e : bean.entity.entrySet()) {
                    values.put(e.getKey(), e.getValue());
                }
                int updated = 0;
                if (!"insert".equalsIgnoreCase(bean.operator) && bean.condition != null && !bean.condition.isEmpty()) {
                    updated = db.update(bean.name, values, bean.condition, bean.params);
                }
                if (!"update".equalsIgnoreCase(bean.operator) && updated == 0) {
                    db.insertOrThrow(bean.name, null, values);
                }
            }
            db.setTransactionSuccessful();
            return Boolean.TRUE;
        } finally {
            db.endTransaction();
        }
    }

    /** Sets the given columns (a blob among them) on the rows of table that sqlWhere selects. */
    public Boolean updateBlob(String dbName, String table, ContentValues values, String sqlWhere) {
        return db(dbName).update(table, values, sqlWhere, null) > 0;
    }

    /** The blob the query (SqlBean JSON) selects; null when there is no row. */
    public byte[] getBlob(String dbName, String param) {
        SqlBean bean = gson.fromJson(param, SqlBean.class);
        try (Cursor c = db(dbName).rawQuery(bean.sql, bean.params)) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    /** Writes the blob the query selects to filePath. */
    public Boolean saveBlobToFile(String dbName, String param, String filePath) throws Exception {
        byte[] bytes = getBlob(dbName, param);
        if (bytes == null) {
            return Boolean.FALSE;
        }
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(bytes);
        }
        return Boolean.TRUE;
    }

    /** A small JPEG of the image blob the query selects: data (Base64), width and height. */
    public HashMap getThumbnail(String dbName, String param) {
        byte[] bytes = getBlob(dbName, param);
        return bytes == null ? new HashMap() : thumbnail(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    /** Like getThumbnail, from the first frame of the video blob the query selects. */
    public HashMap getVideoThumbnail(String dbName, String param) throws Exception {
        byte[] bytes = getBlob(dbName, param);
        if (bytes == null) {
            return new HashMap();
        }
        File video = File.createTempFile("h5video", ".mp4", context.getCacheDir());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
            out.close();
            retriever.setDataSource(video.getPath());
            return thumbnail(retriever.getFrameAtTime(0));
        } finally {
            retriever.release();
            video.delete();
        }
    }

    private HashMap thumbnail(Bitmap image) {
        HashMap<String, Object> result = new HashMap<>();
        if (image == null) {
            return result;
        }
        float scale = Math.min(1f, 200f / Math.max(image.getWidth(), image.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() * scale)),
                Math.max(1, (int) (image.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 80, out);
        result.put("data", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        result.put("width", small.getWidth());
        result.put("height", small.getHeight());
        return result;
    }

    private Object[] args(SqlBean bean) {
        return bean.params == null ? new Object[0] : bean.params;
    }

    private synchronized SQLiteDatabase db(String dbName) {
        SQLiteDatabase db = databases.get(dbName);
        if (db == null || !db.isOpen()) {
            db = SQLiteDatabase.openOrCreateDatabase(file(dbName), null);
            databases.put(dbName, db);
        }
        return db;
    }

    private File file(String dbName) {
        File f = new File(dbName);
        if (f.isAbsolute()) {
            f.getParentFile().mkdirs();
            return f;
        }
        File dir = new File(context.getFilesDir(), "h5db");
        dir.mkdirs();
        return new File(dir, dbName);
    }
}
