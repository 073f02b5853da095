package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Database read and write methods for task records.
public class TaskDao {
    private Context context;
    private Media3DTable helper;
    private static SQLiteDatabase db;
    private String colorColumn = "f_color";

    /**
     * 获取指定项目业务的非主宗类图斑
     */
    public boolean getLzgdTbsNotMainByPrjIdFromDb(String prjId, List<TaskLzgdTb> tbs, StringBuffer fail) {
        // The buffer is cleared first, so after this call it is non-empty only if this call
        // failed; callers can read it together with the boolean result.
        fail.setLength(0);
        if (prjId == null) {
            fail.append("getLzgdTbsNotMainByPrjIdFromDb prjId cannot be null");
            return false;
        }
        // A list passed in is emptied before rows are added, so repeated calls do not pile up
        // results.
        if (null == tbs) {
            tbs = new ArrayList<>();
        } else {
            tbs.clear();
        }
        Cursor cursor = null;
        try {
            // Only the constant table name is formatted into the SQL; prjId is bound through the ?
            // placeholder.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_prjid = ? and f_ismain <> 1 order by f_createtime",
                    "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{prjId});
            // Columns other than f_tbmj1 and f_needhc are looked up without a check. If one is
            // absent, getColumnIndex gives -1, the read throws, and the method returns false with
            // the rows added so far still in the list.
            while (cursor.moveToNext()) {
                TaskLzgdTb tb = new TaskLzgdTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Every row read here gets the same fixed biz id, whatever is stored in the table.
                tb.setBizid("-7");
                tb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                // This column may be absent from the table; then tbmj1 keeps the bean's default
                // instead of failing the whole read.
                if (cursor.getColumnIndex("f_tbmj1") != -1)
                    tb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                tb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                tb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                tb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                // A NULL integer column reads as 0, so NULL flags below end up false.
                tb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // In this table the yes/no columns count as true only when they hold 2; f_ismain
                // below uses 1.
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
                tb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", "")); // 统一社会信用代码
                tb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                tb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", "")); // 法人代表
                tb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));

                tb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);

                tb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                tb.setShapeB(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                tb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                tb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));

                // This column is optional in the same way as f_tbmj1.
                if (cursor.getColumnIndex("f_needhc") != -1)
                    tb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);

                tbs.add(tb);
            }
            // No matching rows still gives true, with an empty list.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = "getLzgdTbsNotMainByPrjIdFromDb error: " + ex.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            // The finally block closes the cursor on every path, including the returns inside try.
            if (cursor != null) cursor.close();
        }
        return false;
    }

    /**
     * 获取指定项目的 TaskWjbsTb 数据
     */
    public boolean getWjbsTbsByPrjIdFromDb(String prjId, TaskWjbsTb wjbsTb, StringBuffer fail) {
        fail.setLength(0);
        if (prjId == null) {
            fail.append("getWjbsTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        // The caller must pass the bean to fill; it is filled in place.
        if (null == wjbsTb) {
            fail.append("getWjbsTbsByPrjIdFromDb taskWjbsTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?",
                    "tb_task_wjbs");
            cursor = db.rawQuery(sql, new String[]{prjId});
            // Every matching row is written into the same bean, so with several rows the last
            // row's values remain. With no rows the bean is left unchanged and the method still
            // returns true.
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
                // Here 1 means true, unlike the 2 used for flags in the lzgd table.
                wjbsTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                // 处理任务相关的信息
                wjbsTb.setTaskState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0));
                wjbsTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                // If loading the picture path fails, the method returns false at once and keeps
                // the message that call put in fail. Fields from the current row are already set
                // on the bean.
                if (!loadLastPicPath(wjbsTb, fail))
                    return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "getWjbsTbsByPrjIdFromDb error: " + e.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    /**
     * 向数据库插入或更新业务对象
     */
    public boolean insertBizToDb(TaskBiz biz, StringBuffer fail) {
        fail.setLength(0);
        // An empty id is refused as well, since the id is the key the insert-or-update decides on.
        if (null == biz || TextUtils.isEmpty(biz.getId())) {
            fail.append("insertBizToDb biz or id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            // 查询biz
            String qsql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "task_biz");
            cursor = db.rawQuery(qsql, new String[]{biz.getId()});
            String sql = "";
            Object[] args;
            // With no row for this id the record is inserted; otherwise it is updated. f_iscurrent
            // and f_loadtime are not written on either path.
            if (!cursor.moveToNext()) {
                sql = String.format(Locale.getDefault(), "insert into %s (f_id, f_name, f_ori, f_remark, " +
                                "f_starttime, f_endtime, f_img, f_type) values (?, ?, ?, ?, ?, ?, ?, ?)",
                        "task_biz");
                // The argument order must match the column list in the insert, with f_id first.
                args = new Object[]{StringUtil.getString(biz.getId(), ""), StringUtil.getString(biz.getName(), ""),
                        StringUtil.getString(biz.getOri(), ""), StringUtil.getString(biz.getRemark(), ""), StringUtil.getString(biz.getStarttime(), ""),
                        StringUtil.getString(biz.getEndtime(), ""), StringUtil.getString(biz.getImg(), ""), biz.getType()};
            } else {
                sql = String.format(Locale.getDefault(), "update %s set f_name = ?, f_ori=?, f_remark=?, " +
                                "f_starttime=?, f_endtime=?, f_img=?, f_type=? where f_id = ?",
                        "task_biz");
                // In the update the id comes last, to match the placeholder in the where clause.
                args = new Object[]{StringUtil.getString(biz.getName(), ""),
                        StringUtil.getString(biz.getOri(), ""), StringUtil.getString(biz.getRemark(), ""),
                        StringUtil.getString(biz.getStarttime(), ""), StringUtil.getString(biz.getEndtime(), ""),
                        StringUtil.getString(biz.getImg(), ""), biz.getType(), StringUtil.getString(biz.getId(), "")};
            }
            // The select's cursor is still open here; it is closed only in finally.
            db.execSQL(sql, args);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = "insertBizToDb error: " + ex.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }


    /**
     * 获取当前业务
     */
    public TaskBiz getCurrentBizFromDb(StringBuffer fail) {
        fail.setLength(0);
        Cursor cursor = null;
        // A null return means either that no row is marked current or that the read failed. An
        // empty fail buffer tells the two apart.
        try {
            // 查询biz
            String qsql = String.format(Locale.getDefault(), "select * from %s where f_iscurrent = 1",
                    "task_biz");
            cursor = db.rawQuery(qsql, null);
            if (cursor.moveToNext()) {
                TaskBiz biz = new TaskBiz();
                biz.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                biz.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                biz.setOri(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ori")), "null", ""));
                biz.setRemark(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_remark")), "null", ""));
                biz.setStarttime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_starttime")), "null", ""));
                biz.setEndtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_endtime")), "null", ""));
                biz.setImg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_img")), "null", ""));
                biz.setType(cursor.getInt(cursor.getColumnIndex("f_type")));

                // f_loadtime is read here but never written by insertBizToDb.
                biz.setLoadtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_loadtime")), "null", ""));
                return biz;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = "getCurrentBizFromDb error: " + ex.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * 获取指定项目业务的次宗类图斑数量
     */
    public int getLzgdTbsNotMainSizeByPrjId(String prjId, StringBuffer fail) {
        fail.setLength(0);
        // 0 is returned for a null id, for a failed query and for no matching rows alike; only
        // fail shows which case occurred.
        if (null == prjId) {
            fail.append("getLzgdTbsNotMainSizeByPrjId prjId cannot be null");
            return 0;
        }
        Cursor cursor = null;
        try {
            // The filter matches the one in getLzgdTbsNotMainByPrjIdFromDb, so for the same prjId
            // the count equals the length of the list that method fills.
            String csql = String.format(Locale.getDefault(),
                    "select count(*) from %s where f_prjid = ? and f_ismain <> 1",
                    "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(csql, new String[]{prjId});
            // count(*) always yields exactly one row, so this branch is taken whenever the query
            // runs.
            if (cursor.moveToNext())
                return cursor.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = "getLzgdTbsNotMainSizeByPrjId error: " + ex.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

}
