/*
 * Appends rows to the log table of a SQLite file at SurveyApp.GALLERY_LOG_DB_PATH. Getting an
 * instance runs the constructor, which calls PubDef.exportAssetFile for the galleryLog.db asset
 * when the file is missing. insertLog then opens the file read-write, inserts one row from a
 * GalleryLogBean and closes it again, so no connection is held between calls.
 */
package app.db2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;

import java.io.File;

public class GalleryLogDb {
    public static GalleryLogDb instance;
    private Context context;
    public static String dbPath = SurveyApp.GALLERY_LOG_DB_PATH;
    private static String tableName = "log";

    /**
     * Caches the new object only once the database file exists. Otherwise it still returns the
     * object, uncached, so the next call builds another and retries the asset export.
     */
    public static GalleryLogDb getInstance(Context context) {
        if (instance == null) {
            synchronized (GalleryLogDb.class) {
                if (instance == null) {
                    GalleryLogDb created = new GalleryLogDb(context);
                    if (new File(dbPath).exists()) {
                        instance = created;
                    }
                    return created;
                }
            }
        }

        return instance;
    }

    private GalleryLogDb(Context context) {
        this.context = context;
        // the signed-in user's log, as each new instance (one per sign-in) reads it
        dbPath = SurveyApp.GALLERY_LOG_DB_PATH;

        StringBuffer errMsg = new StringBuffer();

        if (!ensureDbExists(context, SurveyApp.GALLERY_LOG_DB_PATH, errMsg)) {
            instance = null;
        }
    }

    /**
     * Returns true only when the file at dbPath exists after the optional asset export. A null
     * path fails at once.
     */
    private boolean ensureDbExists(Context context, String dbPath, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (dbPath == null) {
            return false;
        }

        File f = new File(dbPath);
        if (!f.exists()) {
            PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH, "galleryLog.db");
        }

        if (!f.exists()) {
            return false;
        }

        return true;
    }

    /**
     * Returns true after one insert. A null bean or any SQLite error returns false with the reason
     * in errMsg. Values bind in column order f_id, f_time, f_action, f_sql.
     */
    public boolean insertLog(GalleryLogBean galleryLogBean, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (galleryLogBean != null) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

                String insertSql = "insert into " + tableName + " " +
                        "(f_id,f_time,f_action,f_sql) " +
                        "values " +
                        "(?,?,?,?)";

                db.execSQL(insertSql, new Object[]{
                        galleryLogBean.getF_id(),
                        galleryLogBean.getF_time(),
                        galleryLogBean.getF_action(),
                        galleryLogBean.getF_sql()
                });

                db.close();

                return true;
            } catch (Exception e) {
                // The failure path also closes the handle, because each call opens its own
                // connection.
                if (db != null && db.isOpen()) {
                    db.close();
                }
                errMsg.append(e.getMessage());
            }
        } else {
            errMsg.append("日志内容为NULL！");
        }

        return false;
    }
}
