package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Task data access in the local database: queries and writes for dczf, complaint, lzgd and basic-table records.
public class TaskDao {
    private Media3DTable helper;
    /**
     * The handle is static, so every TaskDao instance shares one database handle.
     */
    private static SQLiteDatabase db;
    private String colorColumn = "f_color";

    private Context context;

    /**
     * Fills list with tb_task_dczf rows, optionally filtered by project and task state. It returns
     * false with errorMsg set when list is null or the query fails. After a failure, list may
     * already hold the rows read before the error.
     */
    public boolean queryDczfTbs(String prjId, int taskState, List<TaskDczfTb> list, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        if (list == null) {
            errorMsg.append("getDczfTbsFromDb dczfTbList cannot be null");
            return false;
        }

        // The list is cleared first so it holds only this call's rows, even when the query matches
        // nothing.
        list.clear();
        Cursor cursor = null;

        try {
            String format;
            String[] args = null;
            // taskState 9 means no filter on the task state
            if (TextUtils.isEmpty(prjId)) {
                if (taskState == 9) {
                    format = String.format(Locale.getDefault(), "select * from %s",
                            "tb_task_dczf");
                } else {
                    format = String.format(Locale.getDefault(), "select * from %s where f_task_state = %d",
                            "tb_task_dczf", taskState);
                }
            } else {
                if (taskState == 9) {
                    format = String.format(Locale.getDefault(),
                            "select * from %s where f_prjid = ?",
                            "tb_task_dczf");
                } else {
                    format = String.format(Locale.getDefault(),
                            "select * from %s where f_prjid = ? and f_task_state = %d",
                            "tb_task_dczf", taskState);
                }
                // Only the project id is bound. taskState is an int formatted into the SQL.
                // Without a prjId, args stays null because the SQL then has no placeholder.
                args = new String[]{prjId};
            }
            cursor = db.rawQuery(format, args);
            while (cursor.moveToNext()) {
                TaskDczfTb tb = new TaskDczfTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The biz id is fixed and not read from the row, so every record from this table
                // reports "6".
                tb.setBizid("6");
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));

                tb.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                tb.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                tb.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                tb.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                tb.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                tb.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                tb.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                tb.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                tb.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));

                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                tb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                // A flag is true only when stored as 1. Any other value, including 0, reads as
                // false.
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                tb.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                tb.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                tb.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                tb.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));
                tb.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                // f_shape_g and f_shape_b may be missing from the table. getColumnIndex then
                // returns -1 and those fields stay unset. Every other column must exist, because a
                // -1 index makes the read fail and the whole call return false.
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    tb.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }

                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    tb.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                }
                list.add(tb);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append("getDczfTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfTbsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts dczf projects with biz id "6" and f_ismytask of 1. It returns -1 on failure so
     * callers can tell an error from an empty table.
     */
    public int countMyDczfPrj(StringBuffer errorMsg) {
        errorMsg.setLength(0);
        Cursor cursor = null;
        try {
            String format = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s' and f_ismytask = 1 ",
                    "tb_task_dczf_prj", "6");
            cursor = db.rawQuery(format, null);
            // A count query always yields one row, so the final -1 is reached only after an
            // exception.
            if (cursor.moveToNext()) {
                int i = cursor.getInt(0);
                cursor.close();
                return i;
            }
            cursor.close();
        } catch (Exception e) {
            errorMsg.append("getMyDczfPrjSize error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Copies the complaint row with the given id into xfjbTb. A missing row still returns true and
     * leaves xfjbTb untouched. If several rows match, the last one wins.
     */
    public boolean loadXfjbTbById(String id, TaskXfjbTb xfjbTb, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        if (xfjbTb == null) {
            errorMsg.append("getXfjbTbByIdFromDb xfjbTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String format = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_complaint");
            // String.valueOf turns a null id into the text "null", so the query looks for that
            // literal id instead of failing.
            cursor = db.rawQuery(format, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                xfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The biz id is fixed at "5" for complaint records, whatever the stored row holds.
                xfjbTb.setBizid("5");
                xfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                xfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                xfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                xfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                xfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                xfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));

                xfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                xfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                xfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                xfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                xfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                xfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
            }
            return true;
        } catch (Exception e) {
            // Fields set before the error stay set on xfjbTb.
            e.printStackTrace();
            errorMsg.append("getXfjbTbByIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbTbByIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public boolean saveLzgdPrj(TaskLzgdPrj prj, boolean isSaveState, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        // A null project counts as nothing to save, so it returns success with errorMsg left
        // empty.
        if (prj == null) {
            return true;
        }
        // The id is both the lookup key and the update's where value, so a null id is rejected
        // before any query runs.
        if (prj.getId() == null) {
            errorMsg.append("insertLzgdPrjToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;

        try {
            int prjState = 0;
            boolean hasPrj = false;
            String sql = String.format(Locale.getDefault(), "select f_id, f_status from %s where f_id = ?",
                    "tb_app_task_lzgd_prj");
            cursor = db.rawQuery(sql, new String[]{prj.getId()});
            // prjState is used only on the update path. When no row exists it stays 0, and the
            // insert takes the state from prj instead.
            if (cursor.moveToNext()) {
                prjState = cursor.getInt(cursor.getColumnIndex("f_status"));
                hasPrj = true;
            }
            //不存在则新建；已存在则按入参决定是否更新状态，否则保留本地原有状态
            String updateSql;
            Object[] bindArgs;
            if (!hasPrj) {
                updateSql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm, f_xzqmc, " +
                                "f_fwzl, f_xzqdmsys, f_tbmj, f_sffz, f_status, " +
                                "f_task_state_tj, f_ismycreate, f_sjpc, f_createtime, " +
                                "f_fromid, f_yhlevel, f_yhxzqdm, f_type, f_mpjg, f_result) values (?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_app_task_lzgd_prj");
                // The order follows the insert column list: getArea() goes to f_tbmj, and
                // ismycreate is stored as 1 or 0, which is how countMyLzgdPrj tests it.
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getId(), ""),
                        StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getTbbh(), ""),
                        StringUtil.getString(prj.getXzqdm(), ""),
                        StringUtil.getString(prj.getXzqmc(), ""),
                        StringUtil.getString(prj.getFwzl(), ""),
                        StringUtil.getString(prj.getXzqdmsys(), ""),
                        StringUtil.getString(prj.getArea(), ""),
                        prj.getSffz(),
                        prj.getState(),
                        prj.getTjState(),
                        prj.ismycreate() ? 1 : 0,
                        StringUtil.getString(prj.getSjpc(), ""),
                        StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getFromId(), ""),
                        prj.getYhlevel(),
                        StringUtil.getString(prj.getYhxzqdm(), ""),
                        StringUtil.getString(prj.getType(), "null", ""),
                        prj.getMpjg(),
                        StringUtil.getString(prj.getResult(), "null", "")};

            } else {
                updateSql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_tbbh = ?, f_xzqdm = ?, f_xzqmc = ?, " +
                                " f_fwzl = ?, f_xzqdmsys = ?, f_tbmj = ?, f_sffz = ?, " +
                                "f_status = ?, f_task_state_tj = ?, f_ismycreate = ?," +
                                "f_sjpc = ?, f_createtime = ?, f_fromid = ?, f_yhlevel = ?," +
                                " f_yhxzqdm = ?, f_type = ?," +
                                "f_mpjg = ?, f_result = ? " +
                                "where f_id = ?",
                        "tb_app_task_lzgd_prj");
                // The order matches the insert without f_id. f_id moves to the end so it binds the
                // where clause.
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getTbbh(), ""),
                        StringUtil.getString(prj.getXzqdm(), ""),
                        StringUtil.getString(prj.getXzqmc(), ""),
                        StringUtil.getString(prj.getFwzl(), ""),
                        StringUtil.getString(prj.getXzqdmsys(), ""),
                        StringUtil.getString(prj.getArea(), ""),
                        prj.getSffz(),
                        isSaveState ? prj.getState() : prjState,
                        prj.getTjState(),
                        prj.ismycreate() ? 1 : 0,
                        StringUtil.getString(prj.getSjpc(), ""),
                        StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getFromId(), ""),
                        prj.getYhlevel(),
                        StringUtil.getString(prj.getYhxzqdm(), ""),
                        StringUtil.getString(prj.getType(), "null", ""),
                        prj.getMpjg(),
                        StringUtil.getString(prj.getResult(), "null", ""),
                        StringUtil.getString(prj.getId(), "")};
            }

            // Exactly 20 values are bound to 20 placeholders in both branches. Adding a column
            // means editing the SQL text and the same position in the matching bindArgs array
            // together.
            db.execSQL(updateSql, bindArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append("insertLzgdPrjToDb error: ");
            errorMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "insertLzgdPrjToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets f_isDrawShape and f_enableDrawShape in table basic to the same value, 1 or 0, for the
     * row with basicId. A null id becomes the text "null". execSQL reports no row count, so this
     * returns true even when no row matches.
     */
    public boolean updateIsDrawShape(String basicId, boolean newEnabled, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        try {
            String updateSql = String.format(Locale.getDefault(),
                    "update %s set f_isDrawShape=%d, f_enableDrawShape = %d where f_id = ?", "basic",
                    newEnabled ? 1 : 0,
                    newEnabled ? 1 : 0);

            db.execSQL(updateSql, new Object[]{String.valueOf(basicId)});
            return true;
        } catch (Exception e) {
            errorMsg.append("updateIsDrawShapeByID error: ");
            // errorMsg gets e.toString(), which includes the exception class, while the crash log
            // keeps only the message.
            errorMsg.append(e.toString());
            LogUtils2.writeCrashLog(context, "updateIsDrawShapeByID error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Counts dczf rows with f_task_state_tj of 0 and f_task_state other than 0. It returns 0 on
     * failure, unlike the other counters, so only a non-empty errorMsg tells an error apart from
     * no rows.
     */
    public int countDczfWtj(StringBuffer errorMsg) {
        errorMsg.setLength(0);
        new ArrayList<>();
        Cursor cursor = null;
        try {
            String format = String.format(Locale.getDefault(),
                    "select count(*) from %s where f_task_state_tj = %d and f_task_state != %d",
                    "tb_task_dczf",
                    0,
                    0);
            cursor = db.rawQuery(format, null);
            if (cursor.moveToNext()) {
                // The unaliased result column is named after its expression text, so this lookup
                // must match count(*) exactly as written in the select.
                return cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append("getDczfWtjCount error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfWtjCount error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts lzgd projects with biz id "-7" that the user created or whose f_status is non-zero.
     * It returns -1 on failure. The biz id is quoted into the SQL, so it is compared as the text
     * '-7'.
     */
    public int countMyLzgdPrj(StringBuffer errorMsg) {
        errorMsg.setLength(0);
        Cursor cursor = null;
        try {
            String format = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s' and (f_ismycreate = 1 or f_status <> 0)",
                    "tb_app_task_lzgd_prj", "-7");
            cursor = db.rawQuery(format, null);
            if (cursor.moveToNext()) {
                int i = cursor.getInt(0);
                cursor.close();
                return i;
            }
            cursor.close();
        } catch (Exception e) {
            errorMsg.append("getMyLzgdPrjSize error: ");
            errorMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, errorMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

}
