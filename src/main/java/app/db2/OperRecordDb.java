/*
 * Keeps a lazily opened SQLite handle to Gallery_OperRecord.db and rewrites that file from a list
 * of OperRecord objects. rebuildDb deletes the file and drops the handle. openDb then asks
 * PubDef.exportAssetFile for the Gallery_OperRecord.db asset and reopens the file. saveRecord
 * upserts each record by f_id, and rebuildDb closes the handle at the end. The static
 * collectObjIds works apart from the database, reducing records to distinct object ids.
 */
package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import app.log.LogUtils2;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class OperRecordDb {
    private SQLiteDatabase database;
    private Context context;

    private int offset = 0;
    private int pageSize = 10240;
    private int count = 0;
    private Media media = new Media();

    private static OperRecordDb instance = null;

    /**
     * Refills objIds with ids from records of type 1 (their objId) or type 3 (their parentObjId).
     * Other types add nothing, blank ids are skipped, and the contains check keeps each id once in
     * first-seen order. Example: records (1, A), (3, parent A), (2, B) give [A]. Both return paths
     * give true.
     */
    public static boolean collectObjIds(List<OperRecord> recordList, List<String> objIds, StringBuffer errMsg) {
        errMsg.setLength(0);

        if(objIds != null) {
            objIds.clear();
        }

        // An empty list leaves objIds cleared and still reports success.
        if(CollectionUtil.isEmpty(recordList)) {
            return true;
        }

        for(OperRecord operRecord : recordList) {
            String objIdString = null;

            if(operRecord.getObjType() == 1) {
                objIdString = operRecord.getObjId();
                objIdString = StringUtil.getString(objIdString, "null", "");
            } else if ( operRecord.getObjType() == 3 ) {
                objIdString = operRecord.getParentObjId();
                objIdString = StringUtil.getString(objIdString, "null", "");
            }

            if (!TextUtils.isEmpty(objIdString) && !objIds.contains(objIdString)) {
                objIds.add(objIdString);
            }
        }

        return true;
    }

    /**
     * Not synchronized. The Context from the first call is kept for later asset exports and crash
     * logs.
     */
    public static OperRecordDb getInstance(Context context) {
        if (instance == null) {
            instance = new OperRecordDb(context);
        }

        return instance;
    }

    private OperRecordDb(Context context) {
        this.context = context;
    }

    /**
     * Does nothing while a handle is held. Otherwise it requests the asset when the file is
     * missing, fails if the file is still absent, and reports an open failure both in errMsg and
     * in the crash log.
     */
    private boolean openDb(Context context, String dbPath, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (this.database == null) {
            File f = new File(dbPath);
            if (!f.exists()) {
                PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH, "Gallery_OperRecord.db");
            }

            if (!f.exists()) {
                return false;
            }

            try {
                this.database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                errMsg.append("initDb: " + e.getMessage());
                LogUtils2.writeCrashLog(context, "initDb: " + e.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Upserts one record and relies on openDb having set database. A lookup by f_id chooses
     * between updating every other column and a full insert. String fields go through
     * StringUtil.getString with an empty default. A null record or blank id fails before any
     * query.
     */
    private boolean saveRecord(OperRecord operRecord, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (operRecord == null || TextUtils.isEmpty(operRecord.getId())) {
            errMsg.append("insertOperRecordToDb: operRecord cannot be null");
            return false;
        }

        Cursor cursor = null;

        try {
            String isExistsSql = String.format(Locale.getDefault(), "select * from %s" +
                    " where f_id = ?", "operrecord");
            cursor = this.database.rawQuery(isExistsSql, new String[]{operRecord.getId()});

            String sql = "";
            Object[] args;
            if (cursor.moveToNext()) {
                String updateSql = String.format(Locale.getDefault(),
                    "update %s set " +
                            "f_objtype = ?, " +
                            "f_objid = ?, " +
                            "f_parentobjid = ?, " +
                            "f_opttime = ?, " +
                            "f_optuserid = ?, " +
                            "f_optori = ?, " +
                            "f_opttype = ?, " +
                            "f_data = ?" +
                            " where f_id = ?",
                    "operrecord");
                // The id comes last here so that it binds the where clause after the eight set
                // values.
                args = new Object[]{
                    operRecord.getObjType(),
                    StringUtil.getString(operRecord.getObjId(), ""),
                    StringUtil.getString(operRecord.getParentObjId(), ""),
                    StringUtil.getString(operRecord.getOperTime(), ""),
                    StringUtil.getString(operRecord.getOperUserid(), ""),
                    operRecord.getOperOri(),
                    operRecord.getOperType(),
                    StringUtil.getString(operRecord.getData(), ""),
                    operRecord.getId()};

                sql = updateSql;
            } else {
                String insertSql = String.format(Locale.getDefault(),
                    "insert into %s(" +
                            "f_id, " +
                            "f_objtype, " +
                            "f_objid, " +
                            "f_parentobjid, " +
                            "f_opttime, " +
                            "f_optuserid, " +
                            "f_optori, " +
                            "f_opttype, " +
                            "f_data)" +
                            " values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    "operrecord");
                args = new Object[]{
                    operRecord.getId(),
                    operRecord.getObjType(),
                    StringUtil.getString(operRecord.getObjId(), ""),
                    StringUtil.getString(operRecord.getParentObjId(), ""),
                    StringUtil.getString(operRecord.getOperTime(), ""),
                    StringUtil.getString(operRecord.getOperUserid(), ""),
                    operRecord.getOperOri(),
                    operRecord.getOperType(),
                    StringUtil.getString(operRecord.getData(), "")};

                sql = insertSql;
            }

            this.database.execSQL(sql, args);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertOperRecordToDb error: " + e.getMessage());
        } finally {
            // Closes the lookup cursor on both the success and the failure path.
            if(cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Replaces the file's contents with recordList. The handle is dropped before reopening because
     * openDb skips all work while database is non-null. The loop stops at the first failing
     * record, keeping rows saved before it and that record's error in errMsg. A null or empty list
     * inserts nothing.
     */
    public boolean rebuildDb(List<OperRecord> recordList, StringBuffer errMsg) {
        errMsg.setLength(0);

        String dbFilePath = SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db";
        File file = new File(dbFilePath);
        // Deleting the file first makes openDb request a new copy of the asset.
        if(file.exists()) {
            file.delete();
        }

        if(this.database != null) {
            this.database.close();
            this.database = null;
        }

        if(!openDb(this.context, SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db", errMsg)) {
            return false;
        }

        if (CollectionUtil.isNotEmpty(recordList)) {
            for (OperRecord operRecord : recordList) {
                if (!this.saveRecord(operRecord, errMsg)) {
                    return false;
                }
            }
        }

        if(this.database != null) {
            this.database.close();
        }

        return true;
    }
}
