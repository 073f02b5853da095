package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Locale;

/**
 * 采集任务数据库帮助包
 */
public class TaskDao {

    /**
     * Static, so every instance shares the same database handle.
     */
    private static SQLiteDatabase db;
    private Context context;
    private Media3DTable helper;

    //野外采集任务填写颜色
    private String colorColumn = "f_color";

    /**
     * Upserts one row of tb_task_complaint keyed by f_id. Returns true on success. On failure it
     * returns false and leaves the reason in errMsg.
     */
    public boolean saveXfjbTb(TaskXfjbTb taskXfjbTb, StringBuffer errMsg) {
        boolean result = false;
        // Cleared first so the caller only sees a message from this call.
        errMsg.setLength(0);
        // A null record is treated as nothing to save: it returns true with errMsg empty.
        if (taskXfjbTb == null) {
            return true;
        } else if (taskXfjbTb.getId() == null) {
            errMsg.append("insertXfjbTbToDb id cannot be null");
            return result;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_complaint");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(taskXfjbTb.getId())});
            Object[] bindArgs;
            // An existing row with this f_id selects the update branch, otherwise a new row is
            // inserted. In the update, f_id is the last bind argument; in the insert it is the
            // first. Each bindArgs array must list values in the same order as its placeholders.
            if (cursor.moveToNext()) {
                sql = String.format(Locale.getDefault(), "update %s set " +
                                "f_prjid = ?, f_shape = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, "
                                + "f_mj = ?, f_judgeresult_image = ?, f_judgeresult_inside = ?, f_judgeresult_outside = ?, "
                                + "f_judgedesc_inside = ?, f_judgedesc_outside = ?, f_buildtime = ?, f_assigner_id = ?, "
                                + "f_assigntime = ?, f_createtime = ?, "
                                + "f_userid = ?, f_task_state = ? , f_ismycreate = ?, f_shape1 = ?, f_sign = ?, f_requestid = ? ,"
                                + "f_task_to_task_from_type = ? ,"
                                + "f_task_to_task_orgid = ? "
                                + " where f_id = ?",
                        "tb_task_complaint");
                // Null strings are bound as "". f_ismycreate is stored as 1 or 0.
                bindArgs = new Object[]{StringUtil.getString(taskXfjbTb.getPrjid(), ""), StringUtil.getString(taskXfjbTb.getShape(), ""), StringUtil.getString(taskXfjbTb.getCloudId(), ""), StringUtil.getString(taskXfjbTb.getVipCloudId(), ""), StringUtil.getString(taskXfjbTb.getWebCloudId(), ""),
                        StringUtil.getString(taskXfjbTb.getMj(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultImage(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultInside(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultOutside(), ""),
                        StringUtil.getString(taskXfjbTb.getJudgeDescInside(), ""), StringUtil.getString(taskXfjbTb.getJudgeDescOutside(), ""), StringUtil.getString(taskXfjbTb.getBuildtime(), ""), StringUtil.getString(taskXfjbTb.getAssignerId(), ""),
                        StringUtil.getString(taskXfjbTb.getAssigntime(), ""), StringUtil.getString(taskXfjbTb.getCreatTime(), ""),
                        StringUtil.getString(taskXfjbTb.getUserid(), ""), taskXfjbTb.getTaskState(), taskXfjbTb.isMyCreate() ? 1 : 0, StringUtil.getString(taskXfjbTb.getShape1(), ""), StringUtil.getString(taskXfjbTb.getSign(), ""), StringUtil.getString(taskXfjbTb.getRequestId(), ""),
                        taskXfjbTb.getTask2TaskfromType(), String.valueOf(taskXfjbTb.getTask2Taskorgid()), StringUtil.getString(taskXfjbTb.getId(), "")};
            } else {
                sql = String.format(Locale.getDefault(), "insert into %s (f_id, f_prjid, f_shape, f_cloudid, f_vipcloudid, f_webcloudid, "
                                + "f_mj, f_judgeresult_image, f_judgeresult_inside, f_judgeresult_outside, f_judgedesc_inside, f_judgedesc_outside, "
                                + "f_buildtime, f_assigner_id, f_assigntime, f_createtime, "
                                + "f_userid, f_task_state, f_ismycreate, f_shape1, f_sign, f_requestid,f_task_to_task_from_type,"
                                + "f_task_to_task_orgid)"
                                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                                + " ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)",
                        "tb_task_complaint");
                bindArgs = new Object[]{StringUtil.getString(taskXfjbTb.getId(), ""), StringUtil.getString(taskXfjbTb.getPrjid(), ""), StringUtil.getString(taskXfjbTb.getShape(), ""), StringUtil.getString(taskXfjbTb.getCloudId(), ""), StringUtil.getString(taskXfjbTb.getVipCloudId(), ""), StringUtil.getString(taskXfjbTb.getWebCloudId(), ""),
                        StringUtil.getString(taskXfjbTb.getMj(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultImage(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultInside(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultOutside(), ""),
                        StringUtil.getString(taskXfjbTb.getJudgeDescInside(), ""), StringUtil.getString(taskXfjbTb.getJudgeDescOutside(), ""), StringUtil.getString(taskXfjbTb.getBuildtime(), ""), StringUtil.getString(taskXfjbTb.getAssignerId(), ""),
                        StringUtil.getString(taskXfjbTb.getAssigntime(), ""), StringUtil.getString(taskXfjbTb.getCreatTime(), ""),
                        StringUtil.getString(taskXfjbTb.getUserid(), ""), taskXfjbTb.getTaskState(), taskXfjbTb.isMyCreate() ? 1 : 0, StringUtil.getString(taskXfjbTb.getShape1(), ""), StringUtil.getString(taskXfjbTb.getSign(), ""), StringUtil.getString(taskXfjbTb.getRequestId(), ""),
                        taskXfjbTb.getTask2TaskfromType(), StringUtil.getString(taskXfjbTb.getTask2Taskorgid(), "")};
            }

            db.execSQL(sql, bindArgs);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertXfjbTbToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "insertXfjbTbToDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    // 标记图斑已提交，并据此汇总所属项目的提交状态
    public boolean updateJflzYtb(String tbId, StringBuffer errMsg) {
        boolean result = false;
        errMsg.setLength(0);
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        try {
            //1，将该图斑的提交状态置为 5
            String sql = String.format(Locale.getDefault(), "update %s set f_tjState = %d where f_id = ?", "tb_app_task_lzgd_zd", 5);
            // The tile is set to 5 before the project's tiles are counted, so it counts as
            // submitted if it falls in the counted set. The steps do not run in one transaction,
            // so a later failure leaves this update in place and the project state unchanged.
            db.execSQL(sql, new Object[]{String.valueOf(tbId)});

            sql = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(tbId)});
            String prjId = null;
            // Only the first matching row is read.
            while (cursor.moveToNext()) {
                prjId = StringUtil.getString(cursor.getString(0), "null", "");
                break;
            }

            // With no project link the tile update still stands and the call reports success. The
            // finally block still closes the cursors.
            if (TextUtils.isEmpty(prjId)) {
                return true;
            }

            sql = String.format(Locale.getDefault(), "select f_sffz from %s where f_id = ?", "tb_app_task_lzgd_prj");
            cursor2 = db.rawQuery(sql, new String[]{prjId});

            int isSffz = 0;
            while (cursor2.moveToNext()) {
                isSffz = cursor2.getInt(0);
                break;
            }

            // When f_sffz is 1 only non-main tiles (f_ismain = 0) are counted; otherwise only main
            // tiles. A project with no row keeps isSffz at 0 and counts main tiles.
            if (isSffz == 1) {
                sql = String.format(Locale.getDefault(), "select f_tjState from %s where f_tbid = ? and f_ismain = 0", "tb_app_task_lzgd_zd");
            } else {
                sql = String.format(Locale.getDefault(), "select f_tjState from %s where f_tbid = ? and f_ismain = 1 ", "tb_app_task_lzgd_zd");
            }
            cursor3 = db.rawQuery(sql, new String[]{prjId});
            int weitijiao = 0;
            int weishenhe = 0;
            // States other than 0 and 2 do not affect the result.
            while (cursor3.moveToNext()) {
                if (cursor3.getInt(0) == 0) {
                    weitijiao++;
                } else if (cursor3.getInt(0) == 2) {
                    weishenhe++;
                }
            }

            // 没有未提交或未审核的图斑时，项目状态沿用 5
            int zMystate = 5;
            // 0 takes precedence over 2. For example, counted states {5, 2, 0} give 0, {5, 2} give
            // 2, and {5, 5} or no rows give 5.
            if (weitijiao > 0) {
                zMystate = 0;
            } else if (weishenhe > 0) {
                zMystate = 2;
            }

            sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?", "tb_app_task_lzgd_prj", zMystate);

            db.execSQL(sql, new Object[]{prjId});

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("updateJflzYtb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzYtb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (cursor3 != null) {
                cursor3.close();
            }
        }

        return result;
    }

}
