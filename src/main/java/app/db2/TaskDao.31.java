package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every method clears error first. It returns true on success, or false with a message in error
 * plus a crash-log entry. db is static, so all instances share one handle. If it is null, the
 * NullPointerException is caught like any other failure.
 */
public class TaskDao {
    private static SQLiteDatabase db;
    private Media3DTable helper;
    private Context context;
    private String bzColumn = "f_bz";
    private String colorColumn = "f_color";

    /**
     * Rejects a null prjId or a null target with a message in error, before touching the database.
     */
    public boolean loadXfjbTbByPrjId(String prjId, TaskXfjbTb taskXfjbTb, StringBuffer error) {
        error.setLength(0);

        if (prjId == null) {
            error.append("getXfjbTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }

        if (taskXfjbTb == null) {
            error.append("getXfjbTbsByPrjIdFromDb taskXfjbTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", "tb_task_complaint");
            cursor = db.rawQuery(sql, new String[]{prjId});
            // Every matching row writes over the same object, so the last row the cursor returns
            // wins. With no match the object keeps its old values and true is still returned.
            while (cursor.moveToNext()) {
                taskXfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // bizid is always set to "5" and is not read from the row.
                taskXfjbTb.setBizid("5");
                taskXfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskXfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                taskXfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                taskXfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                taskXfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                taskXfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));
                taskXfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                taskXfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                taskXfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskXfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                // If a column is missing, getColumnIndex returns -1 and the getter throws. The
                // catch below then returns false.
                taskXfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Only a stored value of exactly 1 gives true. 0 or any other integer gives false.
                taskXfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                taskXfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskXfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getXfjbTbsByPrjIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbTbsByPrjIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * A null list counts as success. Null entries and entries with an empty id are skipped. The
     * first failing entry stops the loop and returns false, and entries handled before it are not
     * undone here.
     */
    public boolean saveTaskPrjs(List<TaskLzgdPrj> taskLzgdPrjList, boolean isMyCreate, StringBuffer error) {
        error.setLength(0);

        if (taskLzgdPrjList == null) {
            return true;
        }

        for (TaskLzgdPrj taskLzgdPrj : taskLzgdPrjList) {
            if (taskLzgdPrj == null || TextUtils.isEmpty(taskLzgdPrj.getId())) {
                continue;
            }

            if (!saveLzgdPrj(taskLzgdPrj, isMyCreate, error)) {
                return false;
            }
        }

        return true;
    }

    /**
     * changeShape is written into the SQL as an integer literal and zdId is bound. When no row has
     * that id, the method still returns true.
     */
    public boolean updateFwChangeShape(int changeShape, String zdId, StringBuffer error) {
        error.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_changeshape = %d where f_id = ?",
                    "tb_app_task_lzgd_zd", changeShape);
            db.execSQL(sql, new Object[]{zdId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            error.append("updateJflzFwChangeShape error: ");
            error.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzFwChangeShape error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Moves a record from state 2 to state 3 and, for bizid "-7" and "7", also moves the linked
     * row in tb_app_task_lzgd_prj from f_status 2 to 3. Every update keeps its old state in the
     * WHERE clause, so a row in any other state is left alone and calling this again changes
     * nothing. Returns true even when no row matched.
     */
    public boolean changeTaskTbStateFromAppliedToBcdtj(String taskTbId, String bizid, StringBuffer error) {
        error.setLength(0);

        Cursor cursor = null;
        Cursor cursor2 = null;
        String prjid = null;

        try {
            String sql;
            if ("-7".equals(bizid)) {
                sql = String.format(Locale.getDefault(), "select f_prjid set from %s where f_id = ? ", "tb_app_task_lzgd_zd");
                cursor = db.rawQuery(sql, new String[]{String.valueOf(taskTbId)});
                if (cursor.moveToNext()) {
                    prjid = StringUtil.getString(cursor.getString(0), "null", "");
                }

                // With no parent id there is nothing to update further, so this counts as success
                // and not as an error.
                if (TextUtils.isEmpty(prjid)) {
                    return true;
                }

                sql = String.format(Locale.getDefault(), "update %s set f_status = %d where f_id = ? and f_status = %d"
                        , "tb_app_task_lzgd_prj", 3, 2);
                db.execSQL(sql, new Object[]{prjid});
            } else if ("7".equals(bizid)) {
                sql = String.format(Locale.getDefault(), "update %s set f_taskState = %d, f_tjState = %d where f_id = ? and f_tjState = %d"
                        , "tb_app_task_lzgd_zd", 3, 0, 2);
                db.execSQL(sql, new Object[]{taskTbId});
                // The value read back here is f_tbid, not f_prjid, and it is then used as the f_id
                // of the tb_app_task_lzgd_prj row.
                sql = String.format(Locale.getDefault(), "select f_tbid set from %s where f_id = ? ", "tb_app_task_lzgd_zd");
                cursor2 = db.rawQuery(sql, new String[]{String.valueOf(taskTbId)});
                if (cursor2.moveToNext()) {
                    prjid = StringUtil.getString(cursor2.getString(0), "null", "");
                }

                if (TextUtils.isEmpty(prjid)) {
                    return true;
                }

                sql = String.format(Locale.getDefault(), "update %s set f_status = %d where f_id = ? and f_status = %d"
                        , "tb_app_task_lzgd_prj", 3, 2);
                db.execSQL(sql, new Object[]{prjid});
            } else {
                String bizTableName;
                bizTableName = getTableName(bizid);
                // A null or empty bizid, or one that getTableName maps to an empty name, skips the
                // update and still returns true.
                if (!TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(bizTableName)) {
                    sql = String.format(Locale.getDefault(), "update %s set f_task_state = %d where f_id = ? and f_task_state = %d"
                            , bizTableName, 3, 2);
                    db.execSQL(sql, new Object[]{taskTbId});
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("changeTaskTbStateFromAppliedToBcdtj error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "changeTaskTbStateFromAppliedToBcdtj error: " + e.getMessage());
        } finally {
            // Each branch opens at most one of the two cursors. Both are closed here, and this
            // also runs on the early returns inside the try.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (cursor2 != null && !cursor2.isClosed()) {
                cursor2.close();
            }
        }

        return false;
    }

    public boolean loadDelGalleryOperRecords(List<OperRecord> operRecords, StringBuffer error) {
        error.setLength(0);

        // The given list is cleared before filling, so after a failure it may hold only part of
        // the rows.
        if (operRecords != null) {
            operRecords.clear();
        } else {
            operRecords = new ArrayList<>();
        }

        Cursor cursor = null;
        try {
            // The three filter values are written into the SQL as literals, so the query takes no
            // bound arguments.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_objtype = %s and f_optori = %s and f_opttype = %s"
                    , "operrecord", 1, 1, 3);
            cursor = db.rawQuery(sql, null);

            String id ;
            OperRecord operRecord;
            while (cursor.moveToNext()) {
                operRecord = new OperRecord();
                // Rows without an id are skipped. The record created just above is then discarded.
                id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "");
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                operRecord.setId(id);
                operRecord.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                operRecord.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                operRecord.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                operRecord.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                operRecord.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                operRecord.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                operRecord.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                operRecord.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
                operRecords.add(operRecord);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getDelGalleryOperRecordsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDelGalleryOperRecordsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Collects ids of gallery type 909 or 907 that do not appear in oldGalleryList and marks them
     * for upload. A null or empty old list lets every row through.
     */
    public boolean loadNewGalleryFromDb(List<SynGalleryNetBean.RowsBean> newGalleryList,
                                        List<SynGalleryNetBean.RowsBean> oldGalleryList,
                                        StringBuffer error) {
        error.setLength(0);

        if (newGalleryList == null) {
            newGalleryList = new ArrayList<>();
        }
        newGalleryList.clear();

        Cursor cursor = null;
        try {
            String sql = "select * from basic";
            // The gallery types are compared as quoted text values.
            String whereStr = " where f_gallery_type = '909' or f_gallery_type = '907'";
            sql += whereStr;
            cursor = db.rawQuery(sql, null);

            String id;
            SynGalleryNetBean.RowsBean tmp;
            boolean exist;
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex("f_id"));
                exist = false;
                if (!CollectionUtil.isEmpty(oldGalleryList)) {
                    // This is a linear scan for every cursor row, so the cost grows with rows
                    // times old entries. A null element, or an element with a null id, throws and
                    // the method returns false.
                    for (SynGalleryNetBean.RowsBean it : oldGalleryList) {
                        if (it.getId().equals(id)) {
                            exist = true;
                            break;
                        }
                    }

                    if (exist) {
                        continue;
                    }
                }

                tmp = new SynGalleryNetBean.RowsBean();
                tmp.setId(id);
                tmp.setNeedUpload(true);

                newGalleryList.add(tmp);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "getNewGalleryFromDb error: " + e.getMessage());
            error.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * taskState 9 drops the state filter and an empty prjId drops the project filter, giving four
     * query shapes. For example, prjId "" with taskState 2 gives "select * from tb_task_complaint
     * where f_task_state = 2" with no arguments. prjId "p1" with taskState 9 gives "... where
     * f_prjid = ?" with args {"p1"}.
     */
    public boolean loadXfjbTbs(String prjId, int taskState, List<TaskXfjbTb> xfjbTbList, StringBuffer error) {
        error.setLength(0);

        if (xfjbTbList == null) {
            error.append("getXfjbTbsFromDb xfjbTbList cannot be null");
            return false;
        }

        xfjbTbList.clear();

        Cursor cursor = null;
        try {
            String sql = "select * from %s";
            String[] args = null;
            if (TextUtils.isEmpty(prjId)) {
                if (taskState == 9) {
                    sql = String.format(Locale.getDefault(), sql, "tb_task_complaint");
                } else {
                    // The clause is appended before formatting, so a single String.format fills
                    // both the table name and the state.
                    sql += " where f_task_state = %d";
                    sql = String.format(Locale.getDefault(), sql, "tb_task_complaint", taskState);
                }
            } else {
                if (taskState == 9) {
                    sql += " where f_prjid = ?";
                    sql = String.format(Locale.getDefault(), sql, "tb_task_complaint");
                } else {
                    sql += " where f_prjid = ? and f_task_state = %d";
                    sql = String.format(Locale.getDefault(), sql, "tb_task_complaint", taskState);
                }
                // Arguments are passed only in the branches whose SQL contains a placeholder. The
                // others pass null.
                args = new String[]{prjId};
            }
            cursor = db.rawQuery(sql, args);
            TaskXfjbTb taskXfjbTb;
            while (cursor.moveToNext()) {
                taskXfjbTb = new TaskXfjbTb();
                taskXfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXfjbTb.setBizid("5");
                taskXfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskXfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                taskXfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                taskXfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                taskXfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                taskXfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));
                taskXfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                taskXfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                taskXfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskXfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                taskXfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                taskXfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                taskXfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskXfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xfjbTbList.add(taskXfjbTb);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getXfjbTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbTbsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

}
