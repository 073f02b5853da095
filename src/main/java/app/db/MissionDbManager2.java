/*
 * Wraps one SQLite database that holds tasks (layertype), missions (Mission), and two media
 * tables: Media, and a working copy of it, Media_Copy. Access goes through a process-wide
 * singleton, which getInstance creates by opening the file and adding any missing columns. Each
 * public method runs its own SQL on the shared handle. It reports failure through a boolean or a
 * -1 count plus a StringBuffer that it usually clears first, and fills lists or objects the caller
 * supplies. Media edits go through Media_Copy: rows are copied in from Media on first read,
 * changed there, and written back by saveMediaFromCopyToMedia in one transaction. Composite
 * deletes and syncTasks chain the single-table methods inside one transaction, so a failed step
 * rolls the group back.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.DencryptUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MissionDbManager2 {
    /**
     * Single shared manager. getInstance sets it and closeDatabase clears it, so the next
     * getInstance after a close opens the file again.
     */
    private static MissionDbManager2 instance = null;
    /**
     * Kept only so openDatabase can export the packaged database asset when the file does not
     * exist.
     */
    private Context context;
    /**
     * Handle used by every query. It stays null when openDatabase caught an exception, and
     * getInstance takes that as the sign to discard the new object.
     */
    private SQLiteDatabase database = null;

    /**
     * Opens SurveyApp.MISSION_DB_PATH and, only when that succeeds, runs checkDb. A checkDb
     * failure is only logged and does not undo the open, so the manager is still handed out with
     * whatever columns were added.
     */
    private MissionDbManager2(Context context) {
        this.context = context;

        StringBuffer errMsg = new StringBuffer();

        if (!openDatabase(SurveyApp.MISSION_DB_PATH, errMsg)) {
            // Clearing the static here does not stop getInstance from assigning the new object
            // afterwards; the database == null test there is what drops it.
            instance = null;

        } else if (!checkDb(errMsg))
            Log.e("haha", "WyjzDbManager: " + errMsg);
    }

    /**
     * Lazily builds the singleton and returns null when the file could not be opened, so each
     * caller must check the result before use.
     */
    public static MissionDbManager2 getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MissionDbManager2(context);
            // database is null only when openDatabase caught an exception, so a failed open yields
            // null instead of a manager whose queries would fail.
            if (instance.database == null)
                instance = null;
        }

        return instance;
    }

    /**
     * On any exception it writes the message to errMsg and returns false, leaving database as it
     * was; on success it replaces the shared handle.
     */
    public boolean openDatabase(String strDbPath, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            File file = new File(strDbPath);
            // For a missing file, the packaged wyjz.db asset is exported into
            // SurveyApp.WYJZ_DB_DIR_PATH first. The open below succeeds only if a file then exists
            // at strDbPath, because OPEN_READWRITE without CREATE_IF_NECESSARY does not create
            // one.
            if (!file.exists()) {
                PubDef.exportAssetFile(context, SurveyApp.WYJZ_DB_DIR_PATH, "wyjz.db");
            }

            database = SQLiteDatabase.openDatabase(strDbPath, null,  SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            errMsg.append("initDbMission error : " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Closes the handle and drops the singleton. A manager reference a caller kept now has a null
     * database and must not be used; call getInstance again instead.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
        instance = null;
    }

    // 检查数据库文件
    private boolean checkDb(StringBuffer errMsg) {
        // Upgrades older files in place. For each expected column a table lacks, it runs ALTER
        // TABLE ADD COLUMN, so existing rows keep their data and get NULL in the new column.
        // Returns false when a table is missing or an ALTER fails. The ALTERs run outside any
        // transaction, so those that finished before a failure stay applied.
        if (errMsg != null)
            errMsg.setLength(0);

        Cursor cursor = null;
        Cursor cursorVideoCopy = null;
        Cursor cursorVideo = null;
        try {
            String strSQL;

            // 旧表缺少的列通过 ALTER TABLE 补上，保留原有数据
            strSQL = String.format(Locale.getDefault(), "select * from %s", "layertype");
            // A select with no rows still exposes the table's column names, so getColumnIndex
            // returning -1 means the column is absent, even in an empty table.
            cursor = database.rawQuery(strSQL, null);
            if (cursor.getColumnIndex("startTime") == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN startTime NVARCHAR2", "layertype");
                database.execSQL(strSQL);
            }

            if (cursor.getColumnIndex("endTime") == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN endTime NVARCHAR2", "layertype");
                database.execSQL(strSQL);
            }

            if (cursor.getColumnIndex("requirement") == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN requirement NVARCHAR2", "layertype");
                database.execSQL(strSQL);
            }

            strSQL = String.format(Locale.getDefault(), "select * from %s", "Media_Copy");
            cursorVideoCopy = database.rawQuery(strSQL, null);
            // Media_Copy needs the same extra column as Media. copyMediaToCopy and
            // copyMediasFromCopyToMedia move rows with insert ... select *, which pairs columns by
            // position and needs equal column counts in both tables.
            if (cursorVideoCopy.getColumnIndex("videoInfo") == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN videoInfo NVARCHAR2", "Media_Copy");
                database.execSQL(strSQL);
            }

            strSQL = String.format(Locale.getDefault(), "select * from %s", "Media");
            cursorVideo = database.rawQuery(strSQL, null);
            if (cursorVideo.getColumnIndex("videoInfo") == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN videoInfo NVARCHAR2", "Media");
                database.execSQL(strSQL);
            }
            return true;

        } catch (Exception e) {
            if (errMsg != null) {
                errMsg.append("checkDb error: ");
                if (e.getMessage() != null)
                {
                    errMsg.append(e.getMessage());
                }
            }

            return false;
        } finally {
            // All three cursors are closed here whether or not a query or ALTER threw.
            if (cursor != null)
                cursor.close();
            if (cursorVideoCopy != null)
                cursorVideoCopy.close();
            if (cursorVideo != null)
                cursorVideo.close();
        }
    }

    /**
     * Seeds the working copy with every Media row of one mission, ids included, so
     * loadMediaDataFromCopy can later find each copied row in Media_Copy by the same id. Rows
     * already in Media_Copy for this mission are not removed first.
     */
    public boolean copyMediaToCopy(String strJctbid, StringBuffer errMsg) {
        errMsg.setLength(0);

        // Called inside an outer transaction, this one nests into it on Android; ending it without
        // setTransactionSuccessful makes the outer transaction roll back as a whole.
        database.beginTransaction();
        try {
            String strSQL;

            // Columns are copied by position, so Media and Media_Copy must keep the same column
            // order. The mission id is bound as a parameter.
            strSQL = String.format(Locale.getDefault(), "insert into '%s' select * from media where Jctbid=?", "Media_Copy");
            database.execSQL(strSQL, new Object[]{String.valueOf(strJctbid)});

            database.setTransactionSuccessful();

        } catch (Exception e) {
            errMsg.append("copyFromMediaToCopy error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Writes back only the real media rows (type > 0) of one mission from the working copy into
     * Media; the negative-type marker rows stay in Media_Copy. saveMediaFromCopyToMedia runs it
     * after emptying the mission's Media rows, so the copied ids do not meet old rows with the
     * same id.
     */
    public boolean copyMediasFromCopyToMedia(String strJctbid, StringBuffer errMsg) {
        errMsg.setLength(0);

        // Nests into saveMediaFromCopyToMedia's transaction; a failure here prevents that outer
        // transaction from committing.
        database.beginTransaction();
        try {
            String strSQL;

            strSQL = String.format(Locale.getDefault(),
                    "insert into '%s' select * from '%s' where Jctbid=? and type > 0", "Media", "Media_Copy");

            database.execSQL(strSQL, new Object[]{String.valueOf(strJctbid)});

            database.setTransactionSuccessful();

        } catch (Exception e) {
            errMsg.append("copyMediasFromCopyToMedia error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Removes the single media slot identified by mission id, type, subtype and index from the
     * working copy. Media keeps its row until saveMediaFromCopyToMedia replaces the mission's
     * media.
     */
    public boolean deleteMediaFromCopy(String strJctbid, int type, int subType, int index, StringBuffer errMsg)
    {
        errMsg.setLength(0);

        database.beginTransaction();
        try {
            String strSQL;
            // The three integers are formatted into the SQL text, while the mission id stays a
            // bound parameter. Deleting a slot that does not exist still returns true.
            strSQL = String.format(Locale.getDefault(),
                    "delete from '%s' where Jctbid=? and Type = %d and SubType = %d and MediaIndex = %d",
                    "Media_Copy", type, subType, index);

            database.execSQL(strSQL, new Object[]{String.valueOf(strJctbid)});

            database.setTransactionSuccessful();

        } catch (Exception e) {
            errMsg.append("deleteMediaFromCopy error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Empties the whole working copy of one mission, change marker included, so the next
     * getMissionMediaByMissionIdFromCopy seeds it from Media again.
     */
    public boolean deleteAllMediaFromCopy(String strJctbid, StringBuffer errMsg)
    {
        errMsg.setLength(0);

        database.beginTransaction();
        try {
            String strSQL;
            strSQL = String.format(Locale.getDefault(), "delete from '%s' where Jctbid=?", "Media_Copy");

            database.execSQL(strSQL, new Object[]{String.valueOf(strJctbid)});

            database.setTransactionSuccessful();

        } catch (Exception e) {
            errMsg.append("deleteMediaFromCopy error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Records in Media_Copy whether the mission's media were changed, as a marker row with a
     * negative Type: -2 when bChange is true, -1 otherwise. getCopyMediaChange reads this marker
     * back into media.type.
     */
    public boolean saveMediaChange(String strJctbid, String strJcbh, boolean bChange, String areaCode, StringBuffer errMsg) {
        errMsg.setLength(0);

        // Example: bChange true gives -2, false gives -1. saveMediaFromCopyToMedia passes false,
        // so committing the copy sets the marker to -1.
        int nType = -1;
        if (bChange) {
            nType = -2;
        }

        Cursor cursor = null;

        try {
            String strSQL;
            Object[] bindArgs;

            // Only marker rows (type < 0) are looked at, so the mission's real media rows never
            // decide between update and insert.
            strSQL = String.format(Locale.getDefault(), "select Jctbid, type from '%s' where Jctbid=? and type < 0", "Media_Copy");
            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(strJctbid)});

            // 已有变更记录则更新，否则插入
            if (cursor.moveToNext())
            {
                // The update rewrites every negative-type row of the mission, so if several
                // markers exist they all get the new value.
                strSQL = String.format(Locale.getDefault(), "update '%s' set type = %d where Jctbid=? and Type < 0", "Media_Copy", nType);
                bindArgs = new Object[]{String.valueOf(strJctbid)};

            } else {
                // A new marker carries only jcbh, Jctbid, type and AreaCode. The ids and area code
                // go through String.valueOf, so a null is stored as the text "null".
                strSQL = String.format(Locale.getDefault(), "insert into %s(Jcbh, Jctbid, type, AreaCode) values (?, ?, %d, ?)", "Media_Copy", nType);
                bindArgs = new Object[]{String.valueOf(strJcbh), String.valueOf(strJctbid), String.valueOf(areaCode)};
            }

            // No transaction is opened here, so inside saveMediaFromCopyToMedia this write joins
            // the caller's transaction.
            database.execSQL(strSQL, bindArgs);

        } catch (Exception e) {
            errMsg.append("copyMediaChange error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Copies the mission's change marker into media.type, and leaves it untouched when no marker
     * exists. With several markers, the last row read wins. media.jctbid must be set by the
     * caller.
     */
    public boolean getCopyMediaChange(MissionMedia media, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            String strSQL;
            strSQL = String.format(Locale.getDefault(), "select * from %s where Jctbid = ? and Type < 0", "Media_Copy");
            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(media.jctbid)});
            while (cursor.moveToNext()) {
                media.type = cursor.getInt(cursor.getColumnIndex("Type"));
            }
        } catch (Exception e) {
            errMsg.append("getCopyMissionMediaChange error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Returns the media of one slot kind (type, subType) for a mission from the working copy,
     * filling that copy from Media first when needed. Each hit gets its blobs decrypted with
     * strKey. A video whose file has vanished is deleted from the copy instead of being returned.
     */
    public boolean getMissionMediaByMissionIdFromCopy(String strJctbid, int type, int subType, List<MissionMedia> arrMedias, String strKey, StringBuffer errMsg) {
        errMsg.setLength(0);
        arrMedias.clear();
        MissionMedia media = null;
        Cursor cursor = null;
        Cursor cursorSub = null;
        try {
            //如果Copy表任务内还未存放数据，则从Media表内引入
            String strSQL = String.format(Locale.getDefault(), "select Jctbid from %s where Jctbid=? and Type > 0",
                    "Media_Copy");
            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(strJctbid)});
            // No real media row (Type > 0) means the copy was never filled or has been emptied, so
            // Media's rows are copied in. A mission whose copy holds only a marker row is seeded
            // too.
            if (!cursor.moveToNext()) {
                // copyMediaToCopy clears errMsg and runs its own transaction; its failure ends
                // this read with that message.
                if (!copyMediaToCopy(strJctbid, errMsg))
                    return false;
            }

            strSQL = String.format(Locale.getDefault(), "select id, AreaCode,Jcbh, UpdateTime, Angle, Lon, Lat, MediaIndex from %s where Jctbid = ? and Type = %d and SubType = %d",
                    "Media_Copy", type, subType);
            cursorSub = database.rawQuery(strSQL, new String[]{String.valueOf(strJctbid)});
            while (cursorSub.moveToNext()) {
                media = new MissionMedia();

                media.jctbid = strJctbid;
                media.id = cursorSub.getString(0);
                media.areaCode = cursorSub.getString(1);
                media.jcbh = cursorSub.getString(2);
                // type and subType are taken from the arguments, not the row, because the query
                // filters on exactly those values.
                media.type = type;
                media.updateTime = cursorSub.getString(3);
                media.angle = (float)cursorSub.getDouble(4);
                media.pos.dLon = cursorSub.getDouble(5);
                media.pos.dLat = cursorSub.getDouble(6);
                media.subType = subType;
                media.index = cursorSub.getInt(7);

                // Fills data, dataMini, videoPath and videoFlag from the copy. A decrypt failure
                // aborts with false, and arrMedias keeps the items added so far.
                if (!loadMediaDataFromCopy(media, strKey, errMsg))
                    return false;

                // Type 3 with a path is kept only while its file exists. Type 3 without a path,
                // and any type other than 1, 2 or 3, is skipped without being deleted. For
                // example, a type 3 row whose file was removed is deleted from Media_Copy and is
                // absent from arrMedias.
                if (media.type == 3 && !TextUtils.isEmpty(media.videoPath))
                {
                    File file = new File(media.videoPath);
                    if (file.exists()) {
                        arrMedias.add(media);
                    }else {
                        // The delete's result is ignored. It clears errMsg and may leave a failure
                        // message there even though this method returns true.
                        deleteMediaFromCopy(media.jctbid, media.type, media.subType, media.index, errMsg);
                    }
                }
                else if (media.type == 1 || media.type == 2) {
                    arrMedias.add(media);
                }
            }

        } catch (Exception e) {
            errMsg.append("getMissionMediaByMissionIdFromCopy error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
            if (cursorSub != null)
                cursorSub.close();
        }

        return true;
    }

    /**
     * Reads every media row of a mission straight from Media, all types and subtypes. Each row's
     * data is decrypted through loadMediaData, which for videos replaces data with the decrypted
     * video file. Videos whose file is gone are deleted from Media by id; otherwise the type
     * filter matches getMissionMediaByMissionIdFromCopy.
     */
    public boolean getMissionMediasByMissionId(String strJctbid, List<MissionMedia> arrMedias, String strKey, StringBuffer errMsg) {
        errMsg.setLength(0);
        arrMedias.clear();
        MissionMedia media = null;

        Cursor cursor = null;

        try {
            String strSQL;
            // The format holds only %s, so leaving out a Locale here cannot change the resulting
            // text.
            strSQL = String.format("select id, AreaCode,Jcbh, Type, UpdateTime, Angle, Lon, Lat, SubType, MediaIndex, checkcode, videoInfo from %s where Jctbid = ?",
                    "Media");
            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(strJctbid)});
            while (cursor.moveToNext()) {
                media = new MissionMedia();

                media.jctbid = strJctbid;
                media.id = cursor.getString(0);
                media.areaCode = cursor.getString(1);
                media.jcbh = cursor.getString(2);
                media.type = cursor.getInt(3);
                media.updateTime = cursor.getString(4);
                media.angle = (float)cursor.getDouble(5);
                media.pos.dLon = cursor.getDouble(6);
                media.pos.dLat = cursor.getDouble(7);
                media.subType = cursor.getInt(8);
                media.index = cursor.getInt(9);
                media.checkCode = cursor.getString(10);
                media.videoInfo = cursor.getString(11);

                if (!loadMediaData(media, strKey, errMsg))
                    return false;
                if (media.type == 3 && !TextUtils.isEmpty(media.videoPath))
                {
                    File file = new File(media.videoPath);
                    if (file.exists()) {
                        arrMedias.add(media);
                    }else {
                        // Removes only the Media row by its id; a copy seeded earlier in
                        // Media_Copy may still hold the same row.
                        deleteMissionMedia(media.id, errMsg);
                    }
                }
                else if (media.type == 1 || media.type == 2) {
                    arrMedias.add(media);
                }
            }

        } catch (Exception e) {
            errMsg.append("getMissionMediasByMissionId error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Lists the ids of missions flagged as mine (f_isMyTask = 1) that were not created by this
     * user, skipping empty ids.
     */
    public boolean getMyAllocateMissionIds(List<String> arrMissionIds, StringBuffer errMsg) {
        errMsg.setLength(0);
        arrMissionIds.clear();

        Cursor cursor = null;

        try {
            String strSQL = String.format(Locale.getDefault(), "select f_id, f_isMyCreate from %s where f_isMyTask = 1", "Mission");
            cursor = database.rawQuery(strSQL, null);
            while (cursor.moveToNext()) {
                String strMissionId = cursor.getString(0);
                int nIsMyCreate = cursor.getInt(1);
                // 只保留非本人创建的任务
                if (!TextUtils.isEmpty(strMissionId) && nIsMyCreate != 1)
                    arrMissionIds.add(strMissionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getMyAlocateMissionIds error: ");
            errMsg.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Looks up the district name for a code among Mission rows and writes both name and code into
     * task. An empty code returns true and leaves task untouched. A code with no non-empty name
     * sets the name to "".
     */
    public boolean getAreaNameByCodeFromDb(String strAreaCode, TaskAreaEntity task, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (TextUtils.isEmpty(strAreaCode))
            return true;

        Cursor cursor = null;

        try {
            String strSQL;
            String strAreaName = "";

            strSQL = String.format(Locale.getDefault(), "select distinct f_xzqmc from %s where f_xzqdm = ?",
                    "Mission");
            cursor = database.rawQuery(strSQL, new String[]{strAreaCode});
            // distinct may still return several names for one code; the first non-empty one is
            // taken and the loop stops.
            while (cursor.moveToNext()) {
                String strName = cursor.getString(0);
                if (TextUtils.isEmpty(strName))
                    continue;

                strAreaName = strName;
                break;
            }
            task.setAreaName(strAreaName);
            task.setAreaCode(strAreaCode);

        } catch (Exception e) {
            errMsg.append("getAreaNameByCodeFromDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Collects the distinct district codes of my missions in one task, leaving out rows with
     * f_loadStatus 1. Those are the id-only rows saveNewMissionId inserts with an empty district
     * code. An empty task code yields an empty list and true.
     */
    public boolean getMyTaskAreaCodes(String strTaskCode, List<String> arrAreaCodes, StringBuffer errMsg) {
        errMsg.setLength(0);
        arrAreaCodes.clear();

        if (TextUtils.isEmpty(strTaskCode))
            return true;

        Cursor cursor = null;

        try {
            String strSQL;
            strSQL = String.format(Locale.getDefault(), "select distinct f_xzqdm from %s where f_layerType_code = ? and f_isMyTask = 1 and f_loadStatus != %d",
                    "Mission", 1);
            cursor = database.rawQuery(strSQL, new String[]{strTaskCode});
            while (cursor.moveToNext()) {
                arrAreaCodes.add(cursor.getString(0));
            }
        } catch (Exception e) {
            errMsg.append("getMyTaskAreaListFromDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Builds one TaskAreaEntity per district code of the task. A failed name lookup does not stop
     * the loop: that area keeps an empty name, and errMsg may still hold the lookup's message
     * although true is returned. errMsg is cleared only by the inner calls, not here.
     */
    public boolean getMyTaskAreas(String strTaskCode, List<TaskAreaEntity> arrAreas, StringBuffer errMsg) {
        arrAreas.clear();

        List<String> arrAreaCodes = new ArrayList<>();
        if (!getMyTaskAreaCodes(strTaskCode, arrAreaCodes, errMsg))
        {
            return false;
        }

        for (String strAreaCode : arrAreaCodes) {
            TaskAreaEntity area = new TaskAreaEntity();
            area.setTaskCode(strTaskCode);
            area.setAreaCode(strAreaCode);

            if (!getAreaNameByCodeFromDb(strAreaCode, area, errMsg)) {
                area.setAreaName("");
            }
            arrAreas.add(area);
        }

        return true;
    }

    /**
     * Counts my missions in the task whose f_loadStatus is not 2, the value
     * saveMissionBasicInfoToDb writes once a mission's details are stored. For example, statuses
     * 1, 2 and 3 in one task give 2. Returns 0 for an empty code and -1 on error.
     */
    public int getMyTaskNewMissionNumFromDb(String strTaskCode, StringBuffer errMsg) {
        errMsg.setLength(0);
        if (TextUtils.isEmpty(strTaskCode))
            return 0;

        Cursor cursor = null;
        int nNum = 0;

        try {
            String strSQL;
            strSQL = String.format(Locale.getDefault(), "select count(*) from %s where f_layerType_code = ? and f_loadStatus != %d and f_isMyTask = 1",
                    "Mission", 2);
            cursor = database.rawQuery(strSQL, new String[]{strTaskCode});
            // count(*) yields exactly one row, so the loop body runs once.
            while (cursor.moveToNext()) {
                nNum = cursor.getInt(0);
            }

        } catch (Exception e) {
            errMsg.append("getMyTaskNewMissionNumFromDb error: " + e.toString());
            return -1;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return nNum;
    }

    /**
     * Collects ids of my missions in the task with f_loadStatus 3, skipping empty ids. A null task
     * code is bound as the text "null" and matches nothing real.
     */
    public boolean getNeedUpdateMissionIdList(String strTaskCode, List<String> arrMissionIds, StringBuffer errMsg) {
        errMsg.setLength(0);
        arrMissionIds.clear();

        Cursor cursor = null;

        try {
            String strSQL = String.format(Locale.getDefault(), "select f_id from %s where f_isMyTask = 1 and f_layerType_code = ? and f_loadStatus = %d",
                    "Mission", 3);
            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(strTaskCode)});
            while (cursor.moveToNext()) {
                String strMissionId = cursor.getString(0);
                if (TextUtils.isEmpty(strMissionId))
                    continue;
                arrMissionIds.add(strMissionId);
            }

        } catch (Exception e) {
            errMsg.append("getNeedUpdateMissionIdListFromDb error: " + e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Lists the distinct task codes of my missions. With bRemoveNoDownload true, codes that only
     * have id-only rows (f_loadStatus 1) are left out. Empty codes are skipped.
     */
    public boolean getTaskCodeListFromDb(boolean bRemoveNoDownload, List<String> arrTaskCodes, StringBuffer errMsg) {
        errMsg.setLength(0);
        arrTaskCodes.clear();

        Cursor cursor = null;

        try {
            String strSQL = bRemoveNoDownload ? String.format(Locale.getDefault(), "select distinct f_layerType_code from %s where f_isMyTask = 1 and f_loadStatus != %d",
                    "Mission", 1)
                    : String.format(Locale.getDefault(), "select distinct f_layerType_code from %s where f_isMyTask = 1", "Mission");
            cursor = database.rawQuery(strSQL, null);
            while (cursor.moveToNext()) {
                String strTaskCode = cursor.getString(0);
                if (TextUtils.isEmpty(strTaskCode))
                    continue;
                arrTaskCodes.add(strTaskCode);
            }

        } catch (Exception e) {
            errMsg.append("getTaskCodeListFromDb error: " + e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Expands each code from getTaskCodeListFromDb into a Task read from layertype. The first
     * failure stops the loop and returns false with the list partly filled.
     */
    public boolean getTaskListFromDb(boolean bRemoveNoDownload, List<Task> arrTasks, StringBuffer errMsg) {
        errMsg.setLength(0);
        arrTasks.clear();

        List<String> aryTaskCodes = new ArrayList<>();
        if (!getTaskCodeListFromDb(bRemoveNoDownload, aryTaskCodes, errMsg))
            return false;

        if (aryTaskCodes.size() == 0)
            return true;

        for (String strTaskCode : aryTaskCodes) {
            Task task = new Task();
            // getTaskFromDb sets the code to null when layertype has no row for it, which is what
            // the check below tests.
            if (!getTaskFromDb(strTaskCode, task, errMsg))
                return false;

            // 过滤任务表中不存在的任务
            if (task.getCode() != null)
                arrTasks.add(task);

        }

        return true;
    }

    /**
     * Fills task from the layertype row with that code, passing each column through
     * StringUtil.getString with "" as fallback. When no row matches, the code is set to null. An
     * empty strTaskCode returns true without touching task.
     */
    public boolean getTaskFromDb(String strTaskCode, Task task, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (TextUtils.isEmpty(strTaskCode))
            return true;

        Cursor cursor = null;

        try {
            String strSQL;
            strSQL = String.format(Locale.getDefault(), "select * from %s where code=?", "layertype");
            cursor = database.rawQuery(strSQL, new String[]{strTaskCode});

            if (cursor.moveToNext()) {
                // Columns are looked up by name, so startTime, endTime and requirement must exist,
                // which checkDb ensures for older files. A missing column gives index -1, and the
                // read fails into the catch.
                task.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), ""));
                task.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
                task.setStartTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("startTime")), ""));
                task.setEndTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("endTime")), ""));
                task.setTaskRequirement(StringUtil.getString(cursor.getString(cursor.getColumnIndex("requirement")), ""));
                task.setLoadTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("LoadTime")), ""));
                task.setSubmitTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("SubmitTime")), ""));
                // The current area code is read from var1; saveTaskToDb never writes that column.
                task.setCurAreaCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("var1")), ""));
            }else
                task.setCode(null);

        } catch (Exception e) {
            errMsg.append("getTaskListFromDb error: " + errMsg);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    // 根据多媒体编号获取多媒体
    public boolean getMissionMedia(String strMediaId, MissionMedia media, String strKey, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            String strSQL;
            strSQL = String.format("select id, AreaCode, Jcbh, Jctbid, Type, UpdateTime, Angle, Lon, Lat, SubType, MediaIndex, checkcode from %s where id = ?", "Media");

            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(strMediaId)});
            while (cursor.moveToNext()) {
                media.id = cursor.getString(0);
                media.areaCode = cursor.getString(1);
                media.jcbh = cursor.getString(2);
                media.jctbid = cursor.getString(3);
                media.type = cursor.getInt(4);
                media.updateTime = cursor.getString(5);
                media.angle = (float) cursor.getDouble(6);
                media.pos.dLon = cursor.getDouble(7);
                media.pos.dLat = cursor.getDouble(8);
                media.subType = cursor.getInt(9);
                media.index = cursor.getInt(10);
                media.checkCode = cursor.getString(11);
                // A failure here leaves its message in errMsg but does not change this method's
                // result.
                loadMediaData(media, strKey, errMsg);
                if (media.type == 3 && !TextUtils.isEmpty(media.videoPath))
                {
                    File file = new File(media.videoPath);
                    if (!file.exists()) {
                        deleteMissionMedia(media.id, errMsg);
                        media = null;
                    }
                }
            }

        } catch (Exception e) {
            errMsg.append("getMissionMedia error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * Counts Mission rows in state 1 that are not applied, across all tasks and without the
     * f_isMyTask filter. It returns 0 both on error and when none match, so errMsg must be checked
     * to tell the two apart.
     */
    public int getCgMissionNumFromDb(StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;

        int nNum = 0;

        try {
            String strSql = String.format(Locale.getDefault(), "select count(*) from %s where f_isApply= 0 AND f_state=1", "Mission");
            cursor = database.rawQuery(strSql, null);
            // count(*) always returns one row, so the moveToFirst result need not be checked.
            cursor.moveToFirst();
            nNum = cursor.getInt(0);

        } catch (Exception e) {
            errMsg.append("getCGNumFromDb error: " + e.toString());
            return nNum;

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return nNum + 0;
    }

    /**
     * Counts every row marked mine in the task, whatever its load status, unlike
     * getMyTaskNewMissionNumFromDb. Returns -1 on error.
     */
    public int getMyNewMissionNumFromDb(String strTaskCode, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;
        int nNum = 0;

        try {
            String strSql = String.format(Locale.getDefault(), "select count(*) from %s where f_isMyTask = 1 and f_layerType_code = ?", "Mission");
            cursor = database.rawQuery(strSql, new String[]{String.valueOf(strTaskCode)});
            while (cursor.moveToNext()) {
                nNum = cursor.getInt(0);
            }

        } catch (Exception e) {
            errMsg.append("getMyNewMissionNumFromDb error: " + e.toString());
            return -1;

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return nNum;
    }

    // nFlag 为 1 时查询 f_state 为 1 且未申请的任务，否则查询已申请的任务
    public boolean getUploadListFromDb(int nFlag, String strTaskCode, String strAreaCode, List<Mission> arrMissions, StringBuffer errMsg) {
        // Both branches restrict to my missions of one task and one district. The first also
        // requires f_state 1 and f_isApply 0, while the other returns applied rows in any state.
        errMsg.setLength(0);

        arrMissions.clear();

        Cursor cursor = null;

        try {
            String strSQL;

            if (nFlag == 1) {
                strSQL = String.format(Locale.getDefault(), "select * from %s where f_state = %d and f_isApply = 0 and f_layerType_code = ? and f_xzqdm= ? and f_isMyTask = 1",
                        "Mission", 1);

            } else {
                strSQL = String.format(Locale.getDefault(), "select * from %s where f_isApply = 1 and f_layerType_code = ? and f_xzqdm= ? and f_isMyTask = 1",
                        "Mission");
            }

            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(strTaskCode), String.valueOf(strAreaCode)});
            while (cursor.moveToNext()) {
                // Only the listing fields are filled; the survey fields need getMission. Columns
                // are looked up by name, so the column order of select * does not matter.
                Mission mission = new Mission();

                mission.id = cursor.getString(cursor.getColumnIndex("f_id"));
                mission.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                mission.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                mission.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                mission.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                mission.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                mission.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                mission.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                mission.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                mission.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                // Stored as an integer flag; any value other than 1 reads as false.
                mission.isMyCreate = (cursor.getInt(cursor.getColumnIndex("f_isMyCreate"))) == 1;

                mission.wyjg = cursor.getInt(cursor.getColumnIndex("f_wyjg"));
                mission.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                mission.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));

                arrMissions.add(mission);
            }

        } catch (Exception e) {
            errMsg.append("getUploadListFromDb error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    // 有待上传的任务时在 result 中写入 "true"
    public boolean hasUploadMission(String strTaskCode, StringBuilder result, StringBuffer errMsg) {
        errMsg.setLength(0);
        result.setLength(0);

        Cursor cursor = null;

        try {
            String strSQL;

            strSQL = String.format(Locale.getDefault(), "select * from %s where f_state = %d and f_isApply = 0 and f_layerType_code = ?",
                    "Mission", 1);

            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(strTaskCode)});

            if (cursor.moveToNext()) {
                result.append("true");
            }
        } catch (Exception e) {
            errMsg.append("getUploadListFromDb error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    // 获取导出用的任务列表
    public boolean getExportListFromDb(String strTaskCode, List<Mission> arrMissions, StringBuffer errMsg) {
        // Returns my missions of the task in every state except 0, with the same fields as
        // getUploadListFromDb.
        errMsg.setLength(0);
        arrMissions.clear();

        Cursor cursor = null;

        try {
            String strSQL;

            strSQL = String.format(Locale.getDefault(), "select * from %s where f_state != %d and f_layerType_code = ? and f_isMyTask = 1",
                    "Mission", 0);

            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(strTaskCode)});
            while (cursor.moveToNext()) {
                Mission mission = new Mission();

                mission.id = cursor.getString(cursor.getColumnIndex("f_id"));
                mission.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                mission.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                mission.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                mission.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                mission.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                mission.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                mission.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                mission.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                mission.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                mission.isMyCreate = (cursor.getInt(cursor.getColumnIndex("f_isMyCreate"))) == 1;

                mission.wyjg = cursor.getInt(cursor.getColumnIndex("f_wyjg"));
                mission.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                mission.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));

                arrMissions.add(mission);
            }

        } catch (Exception e) {
            errMsg.append("getExportListFromDb error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * On failure, errMsg holds only the raw exception message, without a method prefix.
     */
    public boolean updateMissionState(String strMissionId, int nState, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            String strSQL = String.format(Locale.getDefault(), "update %s set f_state = %d where f_id = ?", "Mission", nState);
            database.execSQL(strSQL, new Object[]{String.valueOf(strMissionId)});

        } catch (Exception e) {
            errMsg.append(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * errMsg is not cleared first, so a failure message is appended to whatever the caller passed
     * in.
     */
    public boolean updateMissionTbbh(String strTbbh, String strMissionId, StringBuffer errMsg) {
        try {
            String strSQL;
            strSQL = String.format(Locale.getDefault(), "update %s set f_tbbh = ? where f_id = ?", "Mission");
            database.execSQL(strSQL, new Object[]{String.valueOf(strTbbh), String.valueOf(strMissionId)});

        } catch (Exception e) {
            errMsg.append("updateZZBGTbbh error: ");
            errMsg.append(e.toString());
            return false;
        }

        return true;
    }

    /**
     * Blanks the survey result fields of one mission and sets f_state to mission.state; only
     * mission.id and mission.state are used. The blanks are formatted in as '' literals, so
     * f_bjshape becomes an empty string rather than a blob.
     */
    public boolean missionClearJZDb(Mission mission, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            String strSql;
            strSql = String.format(Locale.getDefault(), "update %s set f_wyjg = '%s', f_wylx = '%s', f_wyrddl= '%s', f_tbyzx='%s', f_sfjz = '%s', f_wjzlx = '%s', f_wybz = '%s', f_dcbz = '%s', f_bghqsdwmc = '%s', f_bghqsxz = '%s', f_tbbj = '%s', f_bjshape = '%s', f_wyjl = '%s', f_gdlx = '%s', f_gdxhbz = '%s', f_czcbz = '%s', f_xxtbkd = '%s', f_jzsm = '%s',  f_state= %d where f_id = ?",
                    "Mission", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", mission.state);
            database.execSQL(strSql, new Object[]{String.valueOf(mission.id)});

        } catch (Exception e) {
            errMsg.append("missionClearJZDb error: ");
            errMsg.append(e.toString());
            return false;
        }

        return true;
    }

    /**
     * Saves the survey result fields of a mission, inserting the row if the id is absent and
     * updating it otherwise. Each save sets f_isApply to 0 and f_isMyTask from mission.isMyTask,
     * so a mission marked applied becomes unapplied again.
     */
    public boolean missionSaveJZDB(Mission mission, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            String strSql;
            strSql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "Mission");
            cursor = database.rawQuery(strSql, new String[]{String.valueOf(mission.id)});

            // Booleans become 0/1 integers formatted into the SQL; getMission turns them back with
            // != 0.
            int nIsMyCreat = mission.isMyCreate ? 1 : 0;
            int nIsMyTask = mission.isMyTask ? 1 : 0;
            int nIsApply = 0;

            int nTbak = mission.tbyzx ? 1 : 0;
            int nSjzt = mission.sfjz ? 1 : 0;
            int nGdlx = mission.gdlx ? 1 : 0;

            // Only whether a row exists matters here; the row's content is never read.
            if (!cursor.moveToNext()) {
                // An inserted row gets only these columns, so district, shape and load status stay
                // unset until saveMissionBasicInfoToDb fills them. Placeholders are positional, so
                // the 17 bound values below must stay in the same order as the ? marks.
                strSql = String.format(Locale.getDefault(), "insert into %s(f_id, f_state, f_isApply, f_isMyTask, f_layerType_code, f_wyjg, f_wylx, f_wyrddl, f_tbyzx, f_sfjz, f_wjzlx, f_wybz, f_dcbz, f_bghqsdwmc, f_bghqsxz, f_tbbj, f_wyjl, f_gdlx, f_gdxhbz, f_czcbz, f_xxtbkd, f_jzsm, f_bjshape)values(?, %d, %d, %d, ?, ?, ?, ?, %d, %d, ?, ?, ?, ?, ?, ?, ?, %d, ?, ?, ?, ?, ?)",
                        "Mission", mission.state, nIsApply, nIsMyTask, nTbak, nSjzt, nGdlx);
                // A wyjg of -1 is written as an empty string; getMission reads the column through
                // StringUtil.getInt with -1 as default. bjshape is bound as it is, and getMission
                // reads it back with getBlob.
                database.execSQL(strSql, new Object[]{String.valueOf(mission.id),
                        StringUtil.getString(mission.taskCode,""), mission.wyjg == -1 ? "" : String.valueOf(mission.wyjg),
                        StringUtil.getString(mission.wylx,""), StringUtil.getString(mission.wyrddl,""),
                        StringUtil.getString(mission.wjzlx,""),
                        StringUtil.getString(mission.wybz,""), StringUtil.getString(mission.dcbz,""),
                        StringUtil.getString(mission.bghqsdwmc,""), StringUtil.getString(mission.bghqsxz,""),
                        StringUtil.getString(mission.tbbj,""), StringUtil.getString(mission.wyjl,""),
                        StringUtil.getString(mission.gdxhbz,""),
                        StringUtil.getString(mission.czcbz,""), StringUtil.getString(mission.xxtbkd,""), StringUtil.getString(mission.jzsm,""),
                        mission.bjshape});

            } else {
                // The update binds bjshape first and the mission id last, 18 values in all, in a
                // different order from the insert. Adding a column means keeping this list in step
                // with the SQL.
                strSql = String.format(Locale.getDefault(), "update %s set f_bjshape=?, f_state=%d, f_isApply=%d, f_isMyTask=%d, f_layerType_code=?,f_wyjg = ?, f_wylx = ?,  f_wyrddl=?, f_tbyzx= %d, f_sfjz= %d, f_wjzlx=?, f_wybz=?, f_dcbz=?, f_bghqsdwmc=?, f_bghqsxz=?, f_tbbj=?, f_wyjl=?, f_gdlx= %d, f_gdxhbz=?, f_czcbz=?, f_xxtbkd=?,f_jzsm=? where f_id = ?",
                        "Mission", mission.state, nIsApply, nIsMyTask, nTbak, nSjzt, nGdlx);
                database.execSQL(strSql, new Object[]{mission.bjshape,
                        StringUtil.getString(mission.taskCode,""), mission.wyjg == -1 ? "" : String.valueOf(mission.wyjg),
                        StringUtil.getString(mission.wylx,""), StringUtil.getString(mission.wyrddl,""),
                        StringUtil.getString(mission.wjzlx,""),
                        StringUtil.getString(mission.wybz,""), StringUtil.getString(mission.dcbz,""),
                        StringUtil.getString(mission.bghqsdwmc,""), StringUtil.getString(mission.bghqsxz,""),
                        StringUtil.getString(mission.tbbj,""), StringUtil.getString(mission.wyjl,""),
                        StringUtil.getString(mission.gdxhbz,""),
                        StringUtil.getString(mission.czcbz,""), StringUtil.getString(mission.xxtbkd,""),
                        StringUtil.getString(mission.jzsm,""), StringUtil.getString(mission.id,"")});
            }

        } catch (Exception e) {
            errMsg.append("missionSaveJZDb error: ");
            errMsg.append(e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Fills mission from the row with that id when it is mine and not an id-only row (f_loadStatus
     * 1). No match leaves mission unchanged and still returns true, so callers need another check,
     * such as mission.id, to notice a miss.
     */
    public boolean getMission(String strMissionId, Mission mission, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            String strSQL;

            strSQL = String.format(Locale.getDefault(), "select * from %s where f_id = ? and f_isMyTask = 1 and f_loadStatus != %d",
                    "Mission", 1);
            cursor = database.rawQuery(strSQL, new String[]{String.valueOf(strMissionId)});
            while (cursor.moveToNext())
            {
                mission.id = cursor.getString(cursor.getColumnIndex("f_id"));
                mission.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                mission.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                mission.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                mission.tblx = cursor.getString(cursor.getColumnIndex("f_tblx"));
                mission.isMyTask = (cursor.getInt(cursor.getColumnIndex("f_isMyTask"))) == 1;
                mission.state = cursor.getInt(cursor.getColumnIndex("f_state"));
                mission.isApply = (cursor.getInt(cursor.getColumnIndex("f_isApply"))) == 1;

                mission.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                mission.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                mission.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                mission. center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                mission. shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                mission. tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                mission.bzsm = cursor.getString(cursor.getColumnIndex("f_bzsm"));
                mission.nydlbm = cursor.getString(cursor.getColumnIndex("f_nydlbm"));
                mission.wydlbm = cursor.getString(cursor.getColumnIndex("f_wydlbm"));
                mission.tz = cursor.getString(cursor.getColumnIndex("f_tz"));
                mission.sx = cursor.getString(cursor.getColumnIndex("f_sx"));
                mission.tbjtUrl = cursor.getString(cursor.getColumnIndex("f_tbjtUrl"));
                mission.isMyCreate = (cursor.getInt(cursor.getColumnIndex("f_isMyCreate"))) == 1;
                mission.cjxzqdm = cursor.getString(cursor.getColumnIndex("f_cjxzqdm"));
                mission.cjxzqmc = cursor.getString(cursor.getColumnIndex("f_cjxzqmc"));
                String strSfzyjbnt = cursor.getString(cursor.getColumnIndex("f_sfzyjbnt"));
                // Empty, or the text "null", maps to -1. Anything else must parse as an integer,
                // otherwise NumberFormatException ends in the catch and false is returned with
                // mission partly filled.
                if (TextUtils.isEmpty(strSfzyjbnt) || "null".equals(strSfzyjbnt))
                    mission.sfzyjbnt = -1;
                else
                    mission.sfzyjbnt = Integer.parseInt(strSfzyjbnt);
                String strSfba = cursor.getString(cursor.getColumnIndex("f_sfba"));
                if (TextUtils.isEmpty(strSfba) || "null".equals(strSfba))
                    mission.sfba = -1;
                else
                    mission.sfba = Integer.parseInt(strSfba);
                mission.gzqlxdm = cursor.getString(cursor.getColumnIndex("f_gzqlxdm"));
                // Read through StringUtil.getInt with -1 as default, the counterpart of
                // missionSaveJZDB writing -1 as an empty string.
                mission.wyjg = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_wyjg")), -1);
                mission.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                mission.wyrddl = cursor.getString(cursor.getColumnIndex("f_wyrddl"));
                mission.tbyzx = cursor.getInt(cursor.getColumnIndex("f_tbyzx")) != 0;
                // Unlike wyjg, the default here is 1, so a value that falls back to the default
                // counts as sfjz true.
                mission.sfjz = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_sfjz")), 1) != 0;
                mission.wjzlx = cursor.getString(cursor.getColumnIndex("f_wjzlx"));
                mission.wybz = cursor.getString(cursor.getColumnIndex("f_wybz"));
                mission.dcbz = cursor.getString(cursor.getColumnIndex("f_dcbz"));
                mission.bghqsdwmc = cursor.getString(cursor.getColumnIndex("f_bghqsdwmc"));
                mission.bghqsxz = cursor.getString(cursor.getColumnIndex("f_bghqsxz"));
                mission.tbbj = cursor.getString(cursor.getColumnIndex("f_tbbj"));
                // Read as a blob, matching the bjshape value missionSaveJZDB binds.
                mission.bjshape = cursor.getBlob(cursor.getColumnIndex("f_bjshape"));
                mission.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));
                mission.gdlx = cursor.getInt(cursor.getColumnIndex("f_gdlx")) != 0;
                mission.gdxhbz = cursor.getString(cursor.getColumnIndex("f_gdxhbz"));
                mission.czcbz = cursor.getString(cursor.getColumnIndex("f_czcbz"));
                mission.xxtbkd = cursor.getString(cursor.getColumnIndex("f_xxtbkd"));
                mission.jzsm = cursor.getString(cursor.getColumnIndex("f_jzsm"));
            }
        } catch (Exception e) {
            // errMsg gets only the exception text, without a method prefix.
            errMsg.append("" + e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    // 保存/更新任务
    public boolean saveTaskToDb(Task task, StringBuffer errMsg) {
        // Upserts a task into layertype by code. The update path changes only name, dates and
        // requirement, so LoadTime, SubmitTime and var1 of an existing task are kept.
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            String strSql;
            Object[] bindArgs;
            strSql = String.format(Locale.getDefault(), "select * from %s where code = ?", "layertype");
            // A null code goes through String.valueOf and is matched as the text "null".
            cursor = database.rawQuery(strSql, new String[]{String.valueOf(task.getCode())});

            if (cursor.moveToNext()) {
                strSql = String.format(Locale.getDefault(), "update %s set name = ?, startTime = ?, endTime = ?, requirement = ?  where code = ?", "layertype");
                bindArgs = new Object[]{
                        StringUtil.getString(task.getName(), ""), StringUtil.getString(task.getStartTime(), ""),
                        StringUtil.getString(task.getEndTime(), ""), StringUtil.getString(task.getTaskRequirement(), ""), StringUtil.getString(task.getCode(), "")};
            } else {
                strSql = String.format("insert into %s(code, name, startTime, endTime, requirement) values (?, ?, ?, ?, ?)", "layertype");
                bindArgs = new Object[]{
                        StringUtil.getString(task.getCode(), ""), StringUtil.getString(task.getName(), ""),
                        StringUtil.getString(task.getStartTime(), ""), StringUtil.getString(task.getEndTime(), ""), StringUtil.getString(task.getTaskRequirement(), "")};
            }
            // Only the SQL text is logged; the bound values stay out of the log.
            Log.i("test", "saveTaskToDb: " + strSql);
            database.execSQL(strSql, bindArgs);

        } catch (Exception e) {
            errMsg.append("saveTaskToDb error: " + e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * Stores a mission's basic data. A new id is inserted with f_isMyTask 1 and f_loadStatus 2. An
     * existing row gets the same flags unless it was created by this user; then nothing is written
     * and true is returned. State, apply flag and creator flag are set only on insert.
     */
    public boolean saveMissionBasicInfoToDb(Mission mission, StringBuffer errMsg) {
        errMsg.setLength(0);

        String strX = "", strY = "";

        // A null center stores empty coordinate strings instead of failing.
        if (mission.center != null) {
            strX = String.valueOf(mission.center.dLon);
            strY = String.valueOf(mission.center.dLat);
        }

        Cursor cursor = null;

        try {
            String strSql;
            Object[] bindArgs = null;

            int nIsforEach = 1;
            int nIsMyCreate = 0;
            int nIsMyCreateInDb = 0;
            int isApply = 0;

            strSql = String.format("select f_id, f_isMyCreate from %s where f_id=?", "Mission");
            cursor = database.rawQuery(strSql, new String[]{String.valueOf(mission.id)});

            if (cursor.moveToNext()) {
                // Any nonzero stored value counts as created by me.
                nIsMyCreateInDb = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 0 ? 0 : 1;
                // nIsforEach 0 means the row already exists, so the update branch below applies
                // instead of the insert.
                nIsforEach = 0;
            }

            strSql = "";
            if (nIsforEach == 1) {
                isApply = mission.isApply ? 1 : 0;
                nIsMyCreate = mission.isMyCreate ? 1 : 0;
                // Locale.US keeps %f using a dot; a locale with a decimal comma would put an extra
                // comma into the value list. %f also rounds to six decimals, e.g. tbmj 12.3456789
                // is written as 12.345679.
                strSql = String.format(Locale.US, "insert into %s(f_id, f_layerType_code, f_tbbh, f_tbybh, f_tblx, f_isMyTask, f_state, f_isApply, f_xzqdm, f_xzqmc, f_xzb, f_yzb, f_tbmj, f_bzsm, f_nydlbm, f_wydlbm, f_tz, f_sx, f_tbjtUrl, f_isMyCreate, f_cjxzqdm, f_cjxzqmc, f_sfzyjbnt, f_sfba, f_gzqlxdm, f_shape, f_loadStatus) values " +
                                "(?, ?, ?, ?, ?, %d, %d, %d, ?, ?, ?, ?, %f, ?, ?, ?, ?, ?, ?, %d, ?, ?, ?, ?, ?, ?, %d)",
                        "Mission", 1, mission.state, isApply, mission.tbmj, nIsMyCreate, 2);
                // The 21 bound values follow the ? marks in order. sfzyjbnt and sfba are turned
                // into text and passed to StringUtil.getString together with "-1" and "", the
                // sentinel getMission uses for an empty value.
                bindArgs = new Object[]{StringUtil.getString(mission.id,""), StringUtil.getString(mission.taskCode, ""),
                        StringUtil.getString(mission.tbbh, ""), StringUtil.getString(mission.ylTbbh, ""),
                        StringUtil.getString(mission.tblx, ""), StringUtil.getString(mission.xzqdm, ""), StringUtil.getString(mission.xzqmc, ""),
                        strX, strY, StringUtil.getString(mission.bzsm, ""), StringUtil.getString(mission.nydlbm, ""), StringUtil.getString(mission.wydlbm, ""),
                        StringUtil.getString(mission.tz, ""), StringUtil.getString(mission.sx, ""), StringUtil.getString(mission.tbjtUrl, ""),
                        StringUtil.getString(mission.cjxzqdm, ""), StringUtil.getString(mission.cjxzqmc, ""),
                        StringUtil.getString(String.valueOf(mission.sfzyjbnt), "-1", ""), StringUtil.getString(String.valueOf(mission.sfba), "-1", ""), StringUtil.getString(mission.gzqlxdm, ""),
                        StringUtil.getString(mission.shape, "")};
            } else if (nIsforEach == 0) {
                // 库中已有且为本人创建的任务不覆盖
                if (nIsMyCreateInDb == 0) {
                    // For rows not created by me, the given fields overwrite the stored ones and
                    // f_loadStatus becomes 2. That turns a saveNewMissionId id-only row into a
                    // full mission that getMission returns.
                    strSql = String.format(Locale.US, "update %s set f_layerType_code = ?, f_tbbh = ?, f_tbybh = ?, f_tblx = ?, " +
                                    "f_isMyTask = %d, f_xzqdm = ?, f_xzqmc = ?, f_xzb = ?, f_yzb = ?, " +
                                    "f_tbmj = %f, f_bzsm = ?, f_nydlbm = ?, f_wydlbm = ?, f_tz = ?, f_sx = ?, " +
                                    "f_tbjtUrl = ?, f_cjxzqdm = ?, f_cjxzqmc = ?, f_sfzyjbnt = ?, f_sfba = ?, " +
                                    "f_gzqlxdm = ?, f_shape = ?, f_loadStatus = %d where f_id = ?",
                            "Mission", 1, mission.tbmj, 2);
                    bindArgs = new Object[]{StringUtil.getString(mission.taskCode, ""), StringUtil.getString(mission.tbbh, ""), StringUtil.getString(mission.ylTbbh, ""),
                            StringUtil.getString(mission.tblx, ""), StringUtil.getString(mission.xzqdm, ""), StringUtil.getString(mission.xzqmc, ""),
                            strX, strY, StringUtil.getString(mission.bzsm, ""), StringUtil.getString(mission.nydlbm, ""), StringUtil.getString(mission.wydlbm,""), StringUtil.getString(mission.tz, ""),
                            StringUtil.getString(mission.sx, ""), StringUtil.getString(mission.tbjtUrl, ""), StringUtil.getString(mission.cjxzqdm, ""), StringUtil.getString(mission.cjxzqmc, ""),
                            StringUtil.getString(String.valueOf(mission.sfzyjbnt), "-1", ""), StringUtil.getString(String.valueOf(mission.sfba), "-1", ""),  StringUtil.getString(mission.gzqlxdm, ""),
                            StringUtil.getString(mission.shape, ""), StringUtil.getString(mission.id,"")};
                }
            }

            // strSql stays empty only in the skipped self-created case, so no statement runs
            // there.
            if (!TextUtils.isEmpty(strSql))
                database.execSQL(strSql, bindArgs);

        } catch (Exception e) {
            errMsg.append("saveMissionBasicInfoToDb error: " + e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * Writes one media item into the working copy. With a non-empty media.id the row is updated;
     * otherwise a new UUID is assigned to media.id and a row is inserted. fileName is stored in
     * checkcode. data and dataMini are encrypted with strKey before storage, while videoFlag is
     * stored as given.
     */
    public boolean saveMissionMediaToCopy(MissionMedia media, String strKey, StringBuffer fileName, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {

            String strSql;
            Object[] textArgs;
            if (media.id.length() > 0) {
                // Numbered parameters put the blobs at ?1-?3 and the text values at ?4 onward: ?4
                // videoPath, ?5 updateTime, ?6 fileName as checkcode, ?7 videoInfo, ?8 id.
                // Locale.US keeps the %f decimal point a dot.
                strSql = String.format(Locale.US,
                        "update %s set MediaData = ?1, MediaDataMini = ?2, VideoPath = ?4, VideoFlag = ?3, " +
                                "UpdateTime = ?5, Angle = %f, Lon = %f, Lat = %f, checkcode = ?6, videoInfo = ?7  where id = ?8",
                        "Media_Copy", media.angle, media.pos.dLon, media.pos.dLat);
                // String.valueOf on a null videoPath stores the text "null"; the loaders pass the
                // value they read to StringUtil.getString together with "null" and "".
                textArgs = new Object[]{String.valueOf(media.videoPath), String.valueOf(media.updateTime), fileName.toString(),
                        String.valueOf(media.videoInfo), media.id};
            } else {
                // The generated id is written back into media, so the caller's next save updates
                // this row instead of inserting another.
                media.id = UUID.randomUUID().toString();

                // Insert mapping: ?4 id, ?5 jcbh, ?6 Jctbid, ?7 AreaCode, ?8 UpdateTime, ?9
                // VideoPath, ?10 checkcode from fileName, ?11 videoInfo. Type, subtype and index
                // are formatted in.
                strSql = String.format(Locale.US, "insert into %s(ID, jcbh, Jctbid, AreaCode, Type, UpdateTime, Angle, Lon, Lat, SubType, MediaIndex, MediaData, MediaDataMini, VideoPath, VideoFlag, checkcode, videoInfo) values(?4, ?5, ?6, ?7, %d, ?8, %f, %f, %f, %d, %d, ?1, ?2, ?9, ?3, ?10, ?11)",
                        "Media_Copy", media.type, media.angle, media.pos.dLon, media.pos.dLat, media.subType, media.index);
                textArgs = new Object[]{media.id, String.valueOf(media.jcbh), String.valueOf(media.jctbid), String.valueOf(media.areaCode),
                        String.valueOf(media.updateTime), String.valueOf(media.videoPath), fileName.toString(), String.valueOf(media.videoInfo)};
            }
            byte[] btData = null;
            byte[] btDataMini = null;
            byte[] btVideoFlag = null;

            if (media.data != null) {
                // encrypt is handed an output buffer of the same length as the input. A failed
                // encryption returns false before any SQL runs.
                btData = new byte[media.data.length];
                if (!DencryptUtil.encrypt(media.data, strKey, btData, errMsg))
                    return false;
            }
            if (media.dataMini != null) {
                btDataMini = new byte[media.dataMini.length];
                if (!DencryptUtil.encrypt(media.dataMini, strKey, btDataMini, errMsg))
                    return false;
            }
            if (media.videoFlag != null) {
                btVideoFlag = media.videoFlag;
            }

            // bindArgs[0..2] are the blobs for ?1-?3 and the text values follow from index 3, so
            // textArgs[k] binds to ?(k+4). A null blob binds as SQL NULL.
            Object[] bindArgs = new Object[3 + textArgs.length];
            bindArgs[0] = btData;
            bindArgs[1] = btDataMini;
            bindArgs[2] = btVideoFlag;
            System.arraycopy(textArgs, 0, bindArgs, 3, textArgs.length);
            database.execSQL(strSql, bindArgs);
        } catch (Exception e) {
            errMsg.append("saveMissionMediaToCopy error: ");
            errMsg.append(e.toString());
            return false;
        }

        return true;
    }

    /**
     * Commits a mission's working copy back to Media in one transaction. Existing Media rows are
     * deleted, the copy's media rows (type > 0) are inserted, and the change marker is set to -1.
     * Any failed step returns false before setTransactionSuccessful, so endTransaction rolls all
     * three back.
     */
    public boolean saveMediaFromCopyToMedia(String strJctbid, String strJcbh, String strAreaCode, StringBuffer errMsg) {
        errMsg.setLength(0);

        // copyMediasFromCopyToMedia opens a nested transaction that joins this one; the other two
        // steps have no transaction of their own and run inside it.
        database.beginTransaction();

        try {
            // 如果Media任务下仍有多媒体，先清空数据
            if (!deleteMissionMedias(strJctbid, errMsg))
                return false;

            if (!copyMediasFromCopyToMedia(strJctbid, errMsg))
                return false;

            if (!saveMediaChange(strJctbid, strJcbh, false, strAreaCode, errMsg))
                return false;

            database.setTransactionSuccessful();

        } catch (Exception e) {
            errMsg.append("saveMediaFromCopyToMedia error: ");
            errMsg.append(e.toString());

            return false;

        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Decrypts the two blobs of one Media_Copy row into media and copies videoPath and videoFlag.
     * Unlike loadMediaData it does not read the video file. With no matching row, media is left
     * unchanged.
     */
    public boolean loadMediaDataFromCopy(MissionMedia media, String key, StringBuffer errMsg)
    {
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            String sql = String.format("select MediaData, MediaDataMini, VideoPath, VideoFlag from %s where id = ?", "Media_Copy");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(media.id)});

            while (cursor.moveToNext()) {
                // Columns are read by position in select-list order, with i as a running index.
                int i = 0;
                byte btData[] = cursor.getBlob(i++);

                if (btData != null) {
                    byte[] btDataOut = new byte[btData.length];
                    // A decrypt failure returns false, leaving media.data and dataMini as they
                    // were before this row.
                    if (!DencryptUtil.decrypt(btData, key, btDataOut, errMsg))
                        return false;

                    media.data = btDataOut;
                } else
                    media.data = null;

                byte btDataMini[] = cursor.getBlob(i++);

                if (btDataMini != null) {
                    byte[] btDataOut = new byte[btDataMini.length];
                    if (!DencryptUtil.decrypt(btDataMini, key, btDataOut, errMsg))
                        return false;

                    media.dataMini = btDataOut;
                } else
                    media.dataMini = null;

                media.videoPath = StringUtil.getString(cursor.getString(i++), "null", "");
                media.videoFlag = cursor.getBlob(i++);
            }
        } catch (Exception e) {
            errMsg.append("getMediaDataAndMiniFromCopy error: ");
            errMsg.append(e.toString());
            return false;
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    // 获取MediaData、MediaDataMini、VideoPath、VideoFlag数据
    public boolean loadMediaData(MissionMedia media, String strKey, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            String strSql = String.format("select MediaData, MediaDataMini, VideoPath, VideoFlag from %s where id = ?", "Media");
            cursor = database.rawQuery(strSql, new String[]{String.valueOf(media.id)});

            while (cursor.moveToNext()) {
                int i = 0;
                byte btData[] = cursor.getBlob(i++);

                if (btData != null) {
                    byte[] btDataOut = new byte[btData.length];
                    if (!DencryptUtil.decrypt(btData, strKey, btDataOut, errMsg))
                        return false;

                    media.data = btDataOut;
                } else
                    media.data = null;

                byte btDataMini[] = cursor.getBlob(i++);

                if (btDataMini != null) {
                    byte[] btDataOut = new byte[btDataMini.length];
                    if (!DencryptUtil.decrypt(btDataMini, strKey, btDataOut, errMsg))
                        return false;

                    media.dataMini = btDataOut;
                } else
                    media.dataMini = null;

                media.videoPath = StringUtil.getString(cursor.getString(i++), "null", "");
                media.videoFlag = cursor.getBlob(i++);

                // The file's bytes are decrypted with the same strKey as the blobs before they
                // replace media.data.
                if (!TextUtils.isEmpty(media.videoPath)) {
                    byte btVideoFile[] = FileUtil.getFileBytes(media.videoPath);

                    if (btVideoFile != null) {
                        byte[] btVideoFileOut = new byte[btVideoFile.length];
                        if (!DencryptUtil.decrypt(btVideoFile, strKey, btVideoFileOut, errMsg))
                            return false;

                        media.data = btVideoFileOut;
                    }
                }
            }
        } catch (Exception e) {
            errMsg.append("getMediaDataAndMini error: ");
            errMsg.append(e.toString());
            return false;

        } finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Stores the load time as text in the task's LoadTime column; an empty code is a no-op that
     * returns true. The long is quoted into the SQL, e.g. 1700 becomes '1700'.
     */
    public boolean updateTaskLoadTime(String strCode, long nLoadTime, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (TextUtils.isEmpty(strCode))
            return true;

        try {
            String strSql = String.format(Locale.getDefault(), "update %s set LoadTime = '%s' where code = ?",
                    "layertype", String.valueOf(nLoadTime));
            database.execSQL(strSql, new Object[]{strCode});
        } catch (Exception e) {
            errMsg.append("updateTaskLoadTime error: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Same as updateTaskLoadTime, for the SubmitTime column.
     */
    public boolean updateTaskSubmitTime(String strCode, long nSubmitTime, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (TextUtils.isEmpty(strCode))
            return true;

        try {
            String strSql = String.format(Locale.getDefault(), "update %s set SubmitTime = '%s' where code = ?",
                    "layertype", String.valueOf(nSubmitTime));
            database.execSQL(strSql, new Object[]{strCode});
        } catch (Exception e) {
            errMsg.append("updateTaskSubmitTime error: " + e.toString());
            return false;
        }
        return true;
    }

    // 删除任务
    public boolean deleteTask(String strTaskCode, StringBuffer errMsg) {
        // Removes a task in one transaction: its layertype row, the media of its missions in both
        // media tables, and the missions themselves. The first failing step stops the chain and
        // nothing is committed.
        errMsg.setLength(0);

        boolean bRet = true;

        database.beginTransaction();

        // Order matters: both media deletes find their rows through a subquery on Mission, so the
        // Mission rows must be deleted last or those media would be left behind.
        if (!deleteTaskRecord(strTaskCode, errMsg))
            bRet = false;
        else if (!deleteTaskMissionMediaFromMedia(strTaskCode, errMsg))
            bRet = false;
        else if (!deleteTaskMissionMediaFromCopy(strTaskCode, errMsg))
            bRet = false;
        else if (!deleteTaskMissions(strTaskCode, errMsg))
            bRet = false;

        if (bRet == true) {
            database.setTransactionSuccessful();
        }

        database.endTransaction();

        return bRet;
    }

    /**
     * Deletes Media rows of every mission in the task. A null code returns true, while an empty
     * code is bound and matches only missions whose task code is empty.
     */
    public boolean deleteTaskMissionMediaFromMedia(String strTaskCode, StringBuffer errMsg)
    {
        errMsg.setLength(0);

        if (strTaskCode == null)
            return true;

        try {
            String strSql = String.format(Locale.getDefault(), "delete from %s where jctbid in " +
                            "(select f_id from %s where f_layerType_code = ?)",
                    "Media", "Mission");
            database.execSQL(strSql, new Object[]{strTaskCode});
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("delTaskMissionMedia error: ");
            errMsg.append(e.getMessage());
            return false;
        }

        return true;
    }

    public boolean deleteTaskMissionMediaFromCopy(String strTaskCode, StringBuffer errMsg)
    {
        errMsg.setLength(0);

        if (strTaskCode == null)
            return true;

        try {
            String strSql = String.format(Locale.getDefault(), "delete from %s where jctbid in " +
                            "(select f_id from %s where f_layerType_code = ?)",
                    "Media_Copy", "Mission");
            database.execSQL(strSql, new Object[]{strTaskCode});
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("delTaskMissionMedia error: ");
            errMsg.append(e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Deletes all Mission rows of the task; run it only after the media deletes, which find their
     * rows through these.
     */
    public boolean deleteTaskMissions(String strTaskCode, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (strTaskCode == null)
            return true;

        try {
            String strSql = String.format(Locale.getDefault(), "delete from %s where f_layerType_code = ?", "Mission");
            database.execSQL(strSql, new Object[]{strTaskCode});
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("delTaskMissionMedia error: ");
            errMsg.append(e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Deletes only the layertype row; missions and media of the task stay. syncTasks uses this for
     * stored tasks not in its list.
     */
    public boolean deleteTaskRecord(String strTaskCode, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (strTaskCode == null)
            return true;

        try {
            String strSql = String.format(Locale.getDefault(), "delete from %s where code = ?", "layertype");
            database.execSQL(strSql, new Object[]{strTaskCode});
        } catch (Exception e) {
            errMsg.append("delTaskInDb error: " + errMsg);
            return false;
        }

        return true;
    }

    // 删除任务
    public boolean deleteMission(String strMissionId, StringBuffer errMsg) {
        // Removes one mission, its working-copy rows and its Media rows in one transaction. Steps
        // stop at the first failure. An exception is printed and reported as false without adding
        // errMsg text.
        errMsg.setLength(0);

        database.beginTransaction();

        boolean bRet = true;

        try {
            if (!deleteMissionBasic(strMissionId, errMsg))
                bRet = false;
            else if (!deleteAllMediaFromCopy(strMissionId, errMsg))
                bRet = false;
            else if (!deleteMissionMedias(strMissionId, errMsg))
                bRet = false;

            if (bRet == true) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        } finally {

            database.endTransaction();
        }

        return bRet;
    }

    /**
     * Deletes just the Mission row; media rows are left to the caller, as deleteMission does.
     */
    public boolean deleteMissionBasic(String strMissionId, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            String strSql = String.format("delete from %s where f_id = ?", "Mission");
            database.execSQL(strSql, new Object[]{String.valueOf(strMissionId)});

        } catch (Exception e) {
            errMsg.append("deleteMissionBasic error: ");
            errMsg.append(e.toString());
            return false;
        }

        return true;
    }

    /**
     * Empties Media for one mission; saveMediaFromCopyToMedia runs it before copying back, so the
     * copy fully replaces the old set.
     */
    public boolean deleteMissionMedias(String strMissionId, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            String strSql = String.format(Locale.getDefault(), "delete from %s where Jctbid = ?", "Media");
            database.execSQL(strSql, new Object[]{String.valueOf(strMissionId)});

        } catch (Exception e) {
            errMsg.append("delMissionMedias error: ");
            errMsg.append(e.toString());
            return false;
        }

        return true;
    }

    /**
     * Deletes a single Media row by id; the readers use it when a video row's file is gone.
     */
    public boolean deleteMissionMedia(String strMediaId, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            String strSQL = String.format("delete from %s where id = ?", "Media");
            database.execSQL(strSQL, new Object[]{String.valueOf(strMediaId)});

        } catch (Exception e) {
            errMsg.append("delMissionMedia error: ");
            errMsg.append(e.toString());
            return false;
        }

        return true;
    }

    /**
     * True only when a row with that id exists. A query error also gives false, with errMsg left
     * empty.
     */
    public boolean isMissionExist(String strMissionId, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "Mission");
            cursor = database.rawQuery(strSql, new String[]{String.valueOf(strMissionId)});

            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * A null isApply is unboxed before the try, so it throws to the caller instead of returning
     * false.
     */
    public boolean updateApply(String strMissionId, Boolean isApply, StringBuffer errMsg) {
        int nIsApply = isApply ? 1 : 0;
        errMsg.setLength(0);

        try {
            String strSql = String.format(Locale.getDefault(), "update %s set f_isApply = %d where f_id = ?", "Mission", nIsApply);
            database.execSQL(strSql, new Object[]{String.valueOf(strMissionId)});
        } catch (Exception e) {
            errMsg.append("updateApply error: ");
            errMsg.append(e.toString());
            return false;
        }

        return true;
    }

    /**
     * Update任务的是否已申领标识
     *
     * @param bIsMyTask    true表示申领了的，false表示未申领
     */
    public boolean updateIsMyTask(String strMissionID, boolean bIsMyTask, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            String strSql;
            strSql = String.format(Locale.getDefault(), "update %s set f_isMyTask = %d where f_id = ?", "Mission", bIsMyTask ? 1 : 0);
            database.execSQL(strSql, new Object[]{String.valueOf(strMissionID)});
        } catch (Exception e) {
            errMsg.append("updateIsMyTask error: ");
            errMsg.append(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Registers a mission id as mine. An unknown id gets an id-only row with f_loadStatus 1, an
     * empty district code and f_isMyTask 1. Queries filtering f_loadStatus != 1, and getMission,
     * skip that row until saveMissionBasicInfoToDb sets the status to 2. A known id only gets
     * f_isMyTask set to 1.
     */
    public boolean saveNewMissionId(Mission mission, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "Mission");
            cursor = database.rawQuery(strSql, new String[]{String.valueOf(mission.id)});
            boolean bExist = false;
            Object[] bindArgs;

            // The loop only detects whether any row exists.
            while (cursor.moveToNext()) {
                bExist = true;
            }

            if (bExist == false) {
                strSql = String.format(Locale.getDefault(), "insert into %s(f_id, f_layerType_code, f_loadStatus, f_xzqdm, f_isMyTask) values (?, ?, %d, '%s', %d)",
                        "Mission", 1, "", 1);
                bindArgs = new Object[]{String.valueOf(mission.id), String.valueOf(mission.taskCode)};
            } else {
                strSql = String.format(Locale.getDefault(), "update %s set f_isMyTask = 1 where f_id = ?", "Mission");
                bindArgs = new Object[]{String.valueOf(mission.id)};
            }

            database.execSQL(strSql, bindArgs);
        } catch (Exception e) {
            errMsg.append("saveNewMissionIdToDb error: " + e.toString());
            return false;

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * Makes layertype match newTasks in one transaction. Each task is upserted with saveTaskToDb,
     * then every stored task whose code is not in newTasks has its layertype row deleted. For
     * example, stored A, B, C with newTasks A, D ends with A and D. Any failing step leaves bRet
     * false, so endTransaction rolls everything back.
     */
    public boolean syncTasks(List<Task> newTasks, StringBuffer errMsg) {
        errMsg.setLength(0);

        database.beginTransaction();

        boolean bRet;

        bRet = true;
        for (Task task : newTasks) {
            if (!saveTaskToDb(task, errMsg)) {
                bRet = false;
                break;
            }
        }

        List<Task> allTasks = new ArrayList<>();
        // The read runs after the upserts, so the newly inserted codes are in allTasks and the
        // comparison below keeps them.
        if (!getAllTasks(allTasks, errMsg))
            bRet = false;

        // 对比传入的任务列表，删除库中多余的旧任务
        for (Task taskDb : allTasks) {
            boolean bExist = false;

            // Linear search per stored task, so n stored and m new tasks cost n times m
            // comparisons; getCode must be non-null for each new task.
            for (Task task : newTasks) {
                if (task.getCode().equals(taskDb.getCode())) {
                    bExist = true;
                    break;
                }
            }

            if (bExist)
                continue;

            if (!deleteTaskRecord(taskDb.getCode(), errMsg)) {
                bRet = false;
                break;
            }

        }

        if (bRet == true) {
            database.setTransactionSuccessful();
        }

        database.endTransaction();

        return bRet;
    }

    /**
     * Reads every layertype row into a Task, with the same field mapping as getTaskFromDb.
     */
    public boolean getAllTasks(List<Task> arrTasks, StringBuffer errMsg) {
        errMsg.setLength(0);
        arrTasks.clear();

        Cursor cursor = null;

        try {
            String strSql;
            strSql = String.format(Locale.getDefault(), "select * from %s", "layertype");
            cursor = database.rawQuery(strSql, null);

            while (cursor.moveToNext()) {
                Task task = new Task();

                task.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), ""));
                task.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
                task.setStartTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("startTime")), ""));
                task.setEndTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("endTime")), ""));
                task.setTaskRequirement(StringUtil.getString(cursor.getString(cursor.getColumnIndex("requirement")), ""));
                task.setLoadTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("LoadTime")), ""));
                task.setSubmitTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("SubmitTime")), ""));
                task.setCurAreaCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("var1")), ""));

                arrTasks.add(task);
            }
        } catch (Exception e) {
            errMsg.append("getTaskListFromDb error: " + errMsg);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Takes the code as a StringBuffer and appends the first non-empty name to strTaskName; no
     * match leaves strTaskName empty.
     */
    public boolean getTaskNameByCode(StringBuffer strTaskCode, StringBuffer strTaskName, StringBuffer errMsg) {
        errMsg.setLength(0);
        strTaskName.setLength(0);
        Cursor cursor = null;

        try {
            String strSql = String.format("select name from %s where code=?", "layertype");
            cursor = database.rawQuery(strSql, new String[]{strTaskCode.toString()});
            while (cursor.moveToNext())
            {
                String strName = cursor.getString(0);
                if (TextUtils.isEmpty(strName))
                    continue;

                strTaskName.append(strName);
                break;
            }
        } catch (Exception e) {
            errMsg.append(e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Works like getTaskNameByCode, but takes a String code and does not skip empty names: the
     * first row's name is appended. An empty code returns true with an empty name.
     */
    public boolean getTaskName(String strTaskCode, StringBuffer strTaskName, StringBuffer errMsg) {
        errMsg.setLength(0);

        strTaskName.setLength(0);

        if (TextUtils.isEmpty(strTaskCode))
            return true;

        Cursor cursor = null;

        try {
            String strSql;
            strSql = String.format(Locale.getDefault(), "select * from %s where code=?", "layertype");
            cursor = database.rawQuery(strSql, new String[]{strTaskCode});

            if (cursor.moveToNext()) {
                strTaskName.append(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
            }
        } catch (Exception e) {
            errMsg.append("getTaskListFromDb error: " + errMsg);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }
}
