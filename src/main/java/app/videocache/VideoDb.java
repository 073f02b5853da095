/*
 * Stores video call requests in the SQLite table video and reads them back as a queue. getInstance
 * opens the database file at VIDEO_DB_DIR_PATH, exporting video.db from assets when that file is
 * absent, and caches the instance only when the open succeeded. saveVideoInfo writes rows,
 * loadPendingVideo reads the oldest row with f_state 1, and existsVideo and deleteVideoById look
 * up or remove rows. Methods that take a StringBuffer clear it first and, on failure, return false
 * with the error text appended.
 */
package app.videocache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;

import java.io.File;
import java.util.Locale;

import app.log.LogUtils2;
import com.garralin.cloudquery_leader.VideoCallRequest;

/**
 * 视频记录数据库
 */
public class VideoDb {

    private static Context appContext;
    /**
     * Null when openDb fails; the query methods use it without a null check, so a failed instance
     * shows up only as false returns from their catch blocks.
     */
    private SQLiteDatabase database;
    public static VideoDb instance = null;


    /**
     * A failed open only logs through openDb; callers always get an instance back from getInstance
     * and must expect later queries to fail. Such an instance is not kept, so the next call tries
     * again.
     */
    private VideoDb(Context context) {
        appContext = context;

        StringBuffer msg = new StringBuffer();
        if (!openDb(context, SurveyApp.VIDEO_DB_DIR_PATH, msg)) {
            instance = null;
            return;
        }

    }

    public static VideoDb getInstance(Context context) {
        // The first check skips locking once an instance exists; the second, under the class lock,
        // keeps two threads from both creating one.
        if (instance == null) {
            synchronized (VideoDb.class) {
                if (instance == null) {
                    VideoDb db = new VideoDb(context);
                    if (db.database == null) {
                        return db;
                    }
                    instance = db;
                }
            }
        }
        return instance;
    }

    /***
     * 功能：打开数据库
     ***/
    private boolean openDb(Context context, String dbPath, StringBuffer msg) {
        msg.setLength(0);
        if (dbPath == null)
            return false;

        File dbFile = new File(dbPath);
        //将assets中的数据库文件拷贝到某路径下
        if (!dbFile.exists()) {
            // The asset is exported into DAILYTASK_DB_DIR_PATH, and dbPath is then checked again,
            // so opening proceeds only if that second check finds the file.
            String dirPath = SurveyApp.DAILYTASK_DB_DIR_PATH;
            String fileName = "video.db";
            PubDef.exportAssetFile(context, dirPath, fileName);
        }

        if (!dbFile.exists()) {
            return false;
        }
        try {
            // Opened read-write; a failure is recorded in msg and in the crash log and is not
            // thrown.
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception mapEx) {
            msg.append("initDb: " + mapEx.getMessage());
            LogUtils2.writeCrashLog(context, "initDb: " + mapEx.getMessage());
            return false;
        }

        return true;
    }


    public boolean deleteVideoById(String id, StringBuffer msg) {
        msg.setLength(0);
        try {
            //删除
            String sql = String.format("delete from %s where f_id = ?",
                    "video");
            // String.valueOf turns a null id into the text "null", matching how saveVideoInfo
            // stores null fields; the call returns true whether or not any row matched.
            database.execSQL(sql, new Object[]{String.valueOf(id)});
        } catch (Exception e) {
            msg.append("deleteVideoByID error: ");
            msg.append(e.toString());
            return false;
        }
        return true;
    }

    /**
     * 按照顺序取出第一条记录，作为待执行任务
     */

    public boolean loadPendingVideo(VideoCallRequest pendingRequest, StringBuffer msg) {
        msg.setLength(0);

        // Only rows with f_state 1 are considered, oldest f_requestTime first, and only the first
        // row is copied.
        String sql = String.format(Locale.getDefault(),
                "select f_id, f_tbId, f_tbbh, f_bizId, f_proId, f_name, f_userId, f_requestTime " +
                        "   from %s where f_state = %d order by f_requestTime asc",
                "video", 1);

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            // With no matching row the method still returns true and pendingRequest keeps its
            // previous fields, so callers need their own check, such as a preset id, to detect an
            // empty queue.
            if (cursor.moveToNext()) {
                pendingRequest.id = cursor.getString(0);
                pendingRequest.tbId = cursor.getString(1);
                pendingRequest.tbbh = cursor.getString(2);
                pendingRequest.bizId = cursor.getString(3);
                pendingRequest.proId = cursor.getString(4);
                pendingRequest.name = cursor.getString(5);
                pendingRequest.userId = cursor.getString(6);
                pendingRequest.requestTime = cursor.getString(7);

            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            msg.append("getVideoInfoFromDb error: ");
            msg.append(e.toString());
            return false;
        } finally {
            // Both earlier paths already closed the cursor, so the isClosed check prevents a
            // second close.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return true;

    }


    //判断缓存是否存在
    public boolean existsVideo(String bizId, String tbId) {
        Cursor cursor = null;
        try {
            String sql = String.format("select * from %s where f_bizId = ? and  f_tbId = ?",
                    "video");
            // Null arguments are bound as the text "null"; any exception, including one from a
            // database that never opened, returns false, the same answer as no match.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(bizId), String.valueOf(tbId)});

            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }


        return false;

    }


    /**
     * 添加记录
     */

    public boolean saveVideoInfo(VideoCallRequest newRequest, StringBuffer msg) {
        msg.setLength(0);
        try {


            // Eleven placeholders match the eleven columns; state is bound as given, so a request
            // saved with state 1 is the kind loadPendingVideo returns.
            String strSql = String.format(Locale.getDefault(),
                    "insert into %s(f_id, f_tbId, f_tbbh, f_bizId, f_proId,f_name, f_userId, f_startTime, f_endTime,f_requestTime ,f_state " +
                            ")values (?,?, ?, ?, ?,   ?, ?, ?,?,?,?) ",
                    "video");
            // 空值按字符串 "null" 写入
            database.execSQL(strSql, new Object[]{
                    String.valueOf(newRequest.id), String.valueOf(newRequest.tbId), String.valueOf(newRequest.tbbh),
                    String.valueOf(newRequest.bizId), String.valueOf(newRequest.proId), String.valueOf(newRequest.name),
                    String.valueOf(newRequest.userId), String.valueOf(newRequest.startTime), String.valueOf(newRequest.endTime),
                    String.valueOf(newRequest.requestTime), newRequest.state});
        } catch (Exception e) {
            msg.append("saveVideoInfoFromDb error: ");
            msg.append(e.toString());
            // When the insert fails, the message goes to msg and nothing is thrown to the caller.
            return false;
        }
        return true;
    }


}
