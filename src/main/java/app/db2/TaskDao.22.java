package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskDao {
    /**
     * This connection is static, so all instances share it, and every query here needs it to be
     * open before the call.
     */
    private static SQLiteDatabase db = null;

    private Context context;

    private Media3DTable helper;

    /**
     * Returns null for an empty id, when no row matches, when f_name is NULL, or on error. Reason
     * is filled only in the error case.
     */
    public String getBizNameById(String bizID, StringBuffer reason) {
        reason.setLength(0);
        if (TextUtils.isEmpty(bizID)) return null;

        Cursor cursor = null;
        try {
            // Only the fixed table name is formatted into the SQL; caller values are always bound
            // through the ? argument.
            String sql = String.format(Locale.getDefault(),
                    "select f_name from %s where f_id = ?",
                    "task_biz");
            cursor = db.rawQuery(sql, new String[]{bizID});
            // Only the first matching row is used; the return inside the loop still runs the
            // finally block, so the cursor is closed.
            while (cursor.moveToNext()) {
                String f_name = cursor.getString(0);
                return f_name;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("getBizNameByBizId error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getBizNameByBizId error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Reads all rows for one project, oldest f_createtime first. Reason is reset on every call and
     * filled only when false is returned.
     */
    public boolean getLzgdTbsByPrjId(String prjId, List<TaskLzgdTb> lzgdTbList, StringBuffer reason) {
        reason.setLength(0);
        if (prjId == null) {
            reason.append("getLzgdTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (lzgdTbList == null) {
            lzgdTbList = new ArrayList<>();
        }
        else {
            // Clearing first means the list holds only this project's rows. If an exception
            // happens partway, rows added before it stay in the list while the method returns
            // false.
            lzgdTbList.clear();
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_prjid = ? order by f_createtime",
                    "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{prjId});
            while (cursor.moveToNext()) {
                TaskLzgdTb tb = new TaskLzgdTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The business id comes from this fixed value, not from a column, so every row
                // gets the same id.
                tb.setBizid("-7");//业务的id为-7
                tb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                tb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                // f_tbmj1 may be missing from the table. getColumnIndex gives -1 for an absent
                // column and reading index -1 throws, so the guard leaves the bean's default
                // instead of failing the whole list.
                if (cursor.getColumnIndex("f_tbmj1") != -1) {
                    tb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                }
                tb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                tb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));

                // getInt and getDouble return 0 for a NULL column, so a NULL number here cannot be
                // told apart from a stored 0.
                tb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // Flags in this table count as true only when stored as 2; 1, 0 or NULL all read
                // as false. Lines 126 and 136 use 1 for true instead, so check which encoding a
                // column uses before adding one.
                tb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw")) == 2);
                tb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")), "null", ""));
                tb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                tb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                tb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                tb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                tb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")), "null", ""));
                tb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                tb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")), "null", ""));
                tb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")), "null", ""));
                tb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")), "null", ""));
                tb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")), "null", ""));

                tb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")), "null", ""));
                tb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                tb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                tb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                tb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")), "null", ""));
                tb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")), "null", ""));
                tb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                tb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")), "null", ""));
                tb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")), "null", ""));
                tb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm")) == 2);
                tb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                tb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")), "null", ""));
                tb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")), "null", ""));
                tb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                tb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                tb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                tb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                tb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")), "null", ""));
                tb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                tb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                tb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", ""));
                tb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                tb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", ""));
                tb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));

                tb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                tb.setShape1(StringUtil.getStringIgnoreCase(
                        cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setShapeG(StringUtil.getStringIgnoreCase(
                        cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                tb.setShapeB(StringUtil.getStringIgnoreCase(
                        cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                tb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                tb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                // f_needhc is optional in the same way as f_tbmj1.
                if (cursor.getColumnIndex("f_needhc") != -1) {
                    tb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                }

                lzgdTbList.add(tb);
            }
            // An empty result still returns true with an empty list.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("getLzgdTbsByPrjIdFromDb error: ");
            reason.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdTbsByPrjIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Copies one row into the caller's bean. False means only a null bean or a query error, never
     * "not found".
     */
    public boolean getWjbsTbById(String id, TaskWjbsTb wjbsTb, StringBuffer reason) {
        reason.setLength(0);
        if (wjbsTb == null) {
            reason.append("getWjbsTbByIdFromDb wjbsTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?",
                    "tb_task_wjbs");
            // String.valueOf turns a null id into the text "null", so a null id queries for f_id =
            // 'null' rather than failing.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            // If several rows share the id, each one overwrites the bean and the last row wins. If
            // no row matches, the bean is left untouched and the method still returns true.
            while (cursor.moveToNext()) {
                wjbsTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                wjbsTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                wjbsTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                wjbsTb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                wjbsTb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                wjbsTb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));
                wjbsTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                wjbsTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                wjbsTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                wjbsTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                wjbsTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                wjbsTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                wjbsTb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                wjbsTb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                wjbsTb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                wjbsTb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                wjbsTb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                wjbsTb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));
                wjbsTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                wjbsTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                wjbsTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                wjbsTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                wjbsTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                wjbsTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                wjbsTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("getWjbsTbByIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsTbByIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Returns true only when every entity was updated. Null id and code values go through
     * StringUtil.getString before the update.
     */
    public boolean checkXfjbBackEntities(List<XfjbBackEntitiy> xfjbBackEntities, StringBuffer reason) {
        reason.setLength(0);

        boolean ok = true;
        // A null or empty list has nothing to update and counts as success.
        if (CollectionUtil.isEmpty(xfjbBackEntities)) {
            return true;
        }

        // Every entity is attempted even after a failure. One failed update turns the overall
        // result false without stopping the rest.
        for (XfjbBackEntitiy backEntitiy : xfjbBackEntities) {
            if (!updateDczfPrjCode(
                    StringUtil.getString(backEntitiy.getId(), "null", ""),
                    StringUtil.getString(backEntitiy.getCode(), "null", ""),
                    reason)) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Loads every business ordered by f_id, replacing the list's previous contents. False means a
     * null list or a query error.
     */
    public boolean getAllBizs(List<TaskBiz> bizList, StringBuffer reason) {
        reason.setLength(0);
        if (bizList == null) {
            reason.append("getBizsFromDb bizList cannot be null");
            return false;
        }

        // On an exception the list keeps the rows read so far and the method returns false.
        bizList.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s order by f_id",
                    "task_biz");
            // No arguments are bound because this query has no placeholders.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                TaskBiz biz = new TaskBiz();
                biz.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                biz.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                biz.setOri(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ori")), "null", ""));
                biz.setRemark(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_remark")), "null", ""));
                biz.setStarttime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_starttime")), "null", ""));
                biz.setEndtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_endtime")), "null", ""));
                biz.setImg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_img")), "null", ""));
                biz.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                biz.setLoadtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_loadtime")), "null", ""));

                // The same reason buffer is passed for every row and its result is not checked, so
                // the row is added either way. Text it leaves in reason is not cleared before this
                // method returns true.
                loadTbNums(biz, reason);
                bizList.add(biz);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("getBizsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getBizsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }
}
