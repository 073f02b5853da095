package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data access for daily-task records. All instances share the one static database handle, so
 * transactions begun here span every TaskDao.
 */
public class TaskDao {
    private static SQLiteDatabase db = null;
    private Media2DTable taskHelper = null;
    private Media3DTable helper = null;
    private Context context;
    // 处理老代码升级的图集
    public boolean handleOldTaskGallery(StringBuffer sb) {
        boolean success = false;
        sb.setLength(0);
        try {
            if (isExistOldTaskGallery(sb)) {
                List<String> oldPrjNames = new ArrayList<>();
                if (getOldGalleryPrjNames(oldPrjNames, sb)) {
                    for (String prjName : oldPrjNames) {
                        // 获取对应项目
                        TaskPrj prj = new TaskPrj();
                        if (loadPrjByOldName(prjName, prj, sb)) {
                            // A name that loads no project leaves the id empty. It is skipped
                            // rather than treated as a failure.
                            if (!TextUtils.isEmpty(prj.getId())) {
                                // 获取老项目图集
                                List<Gallery> galleryList = new ArrayList<>();
                                if (getOldPrjGallerys(prj, galleryList, sb)) {
                                    for (Gallery gallery : galleryList) {
                                        // 转存成新任务图集
                                        db.beginTransaction();
                                        // setTransactionSuccessful is reached only when both steps
                                        // succeed. Otherwise endTransaction below rolls back the
                                        // saved copy, so no gallery ends up both saved and
                                        // undeleted.
                                        if (saveAppTask(gallery, sb)) {
                                            // 删除老图集
                                            if (deleteGallery(gallery.getId(), sb)) {
                                                db.setTransactionSuccessful();
                                            }
                                        }
                                        db.endTransaction();
                                    }
                                }
                                else {
                                    return false;
                                }
                            }

                        }
                        else {
                            return false;
                        }
                    }
                    success = true;
                }
                else {
                    return false;
                }
            }
            else {
                success = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            sb.append("handleOldTaskGallery error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "handleOldTaskGallery error: " + e.getMessage());
        }
        return success;
    }
    /**
     * Sets the uploaded flag, 1 or 0, on one row of the table chosen by bizId. A bizId that maps
     * to no table updates nothing and still returns true.
     */
    public boolean updateTaskTbUploaded(boolean uploaded, String tbId, String bizId, StringBuffer sb) {
        boolean success = false;
        sb.setLength(0);
        try
        {
            String tableName = getTableName(bizId);
            if(!TextUtils.isEmpty(tableName)) {
                // The table name cannot be a bound parameter, so it is formatted into the SQL.
                // Only the id is bound.
                String strSql = String.format(Locale.getDefault(), "update %s set f_isuploaded = %d where f_id = ?",
                        tableName, uploaded ? 1 : 0);
                // String.valueOf turns a null tbId into the text "null", which is then bound as
                // the id.
                db.execSQL(strSql, new Object[]{String.valueOf(tbId)});
            }
            success = true;
        }
        catch (Exception e)
        {
            success = false;
            e.printStackTrace();
            sb.append("updateTaskTbUploaded error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateTaskTbUploaded error: " + e.getMessage());
        }
        return  success;
    }

    public void clearTaskData(String taskno, StringBuffer sb)
    {
        taskHelper.delete2DMediaInfos(taskno, sb);
    }
   

    /**
     * Loads the project with bizid 7 and the given id into jflzPrj. When several rows match, the
     * last one wins. When no row matches, jflzPrj is left as it was and true is still returned.
     */
    public boolean getJflzPrjByPrjid(String prjId, TaskJflzPrj jflzPrj, StringBuffer sb) {
        boolean success = false;
        Cursor cursor = null;
        sb.setLength(0);
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?", "tb_app_task_lzgd_prj",
                    "7");
            cursor = db.rawQuery(strSql, new String[]{String.valueOf(prjId)});
            while (cursor.moveToNext()) {
                jflzPrj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                jflzPrj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                jflzPrj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                jflzPrj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                jflzPrj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                jflzPrj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                jflzPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                jflzPrj.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                jflzPrj.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                jflzPrj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                jflzPrj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                jflzPrj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                jflzPrj.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                jflzPrj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                jflzPrj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                jflzPrj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                jflzPrj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                jflzPrj.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                
                jflzPrj.setFromId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                jflzPrj.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                
                jflzPrj.setRequestid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                
                // These three columns are read only when the table has them, so tables without
                // them still load. All other columns are read unconditionally.
                if(cursor.getColumnIndex("f_type")!= -1) {
                    jflzPrj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }
                if(cursor.getColumnIndex("f_mpjg")!= -1) {
                    jflzPrj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }
                if(cursor.getColumnIndex("f_bzqczzfwyy")!= -1) {
                    jflzPrj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                }
                jflzPrj.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                jflzPrj.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));
            }
            success = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            sb.append("getJflzPrjByPrjid error: ");
            sb.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzPrjByPrjid error: " + e.getMessage());
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return success;
    }

    /**
     * Fills dczfPrjList with the distinct projects that own the matching tb_task_dczf rows. The
     * list is cleared first, and null is rejected. Any type other than WEI_UPLOAD selects rows
     * with f_task_state_tj = 2. WEI_UPLOAD selects rows with f_task_state_tj = 0 and a nonzero
     * f_task_state.
     */
    public boolean getUploadDczfPrjsFromDb(int type, List<TaskDczfPrj> dczfPrjList, StringBuffer sb) {
        boolean success = false;
        Cursor cursor = null;
        List<TaskDczfTb> dczfTbList = new ArrayList<>();
        sb.setLength(0);
        if(dczfPrjList == null) {
            sb.append("getUploadDczfPrjsFromDb dczfPrjList cannot be null");
            return false;
        }
        dczfPrjList.clear();
        try {
            String strSql = "";
            if(type != TaskUploadActivity.WEI_UPLOAD)
            {
                strSql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d", "tb_task_dczf", 2);
            }
            else
            {
                strSql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d and f_task_state != %d",
                        "tb_task_dczf", 0, 0);
            }

            cursor = db.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                TaskDczfTb task = new TaskDczfTb();
                task.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Rows from this table always get bizid "6"; it is not read from the row.
                task.setBizid("6");
                task.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                task.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                task.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                task.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                task.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                task.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                task.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                task.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                task.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                task.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                task.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                task.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                task.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                task.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                task.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                task.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                task.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                task.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                task.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                task.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                task.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                task.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                task.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                task.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                // 是否是我发起的变更
                task.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                task.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                task.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                task.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                task.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));

                if(cursor.getColumnIndex("f_shape_g")!= -1){
                    task.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }
                if(cursor.getColumnIndex("f_shape_b")!= -1) {
                    task.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                }

                dczfTbList.add(task);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            sb.append("getUploadDczfPrjsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getUploadDczfPrjsFromDb error: " + e.getMessage());
            return true;
        }
        finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Loads each project only once. For example, rows with project ids A, A, B give two loads
        // and a list of A, B. If a load fails, the method returns false and keeps the projects
        // added so far. A project that loads with an empty id is left out.
        for(TaskDczfTb dczfTb:dczfTbList) {
            boolean had = false;
            for(TaskDczfPrj prj:dczfPrjList) {
                if(prj.getId().equals(dczfTb.getPrjid())) {
                    had = true;
                }
            }
            if(!had) {
                TaskDczfPrj dczfPrj = new TaskDczfPrj();
                success = loadPrjById(dczfTb.getPrjid(), dczfPrj, sb);
                if(!success) {
                    return false;
                }
                if(!TextUtils.isEmpty(dczfPrj.getId())) {
                    dczfPrjList.add(dczfPrj);
                }
            }
        }

        return true;
    }

    /**
     * Reports whether table basic has a row with this id. A failed query also returns false, with
     * the message in sb.
     */
    public boolean hasGalleryInDb(String nGalleryId, StringBuffer sb){
        boolean success = false;
        Cursor cursor = null;
        boolean bFind = false;
        sb.setLength(0);
        try
        {
            String strSql = String.format(Locale.getDefault(),"select * from %s where f_id = ?", "basic");
            cursor = db.rawQuery(strSql, new String[]{String.valueOf(nGalleryId)});
            if (cursor.moveToNext()) {
                bFind = true;
            }
            success = true;
        } catch (Exception e) {
            bFind = false;
            success = false;
            e.printStackTrace();
            sb.append("hasGalleryInDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "hasGalleryInDb error: " + e.getMessage());
        }finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bFind;
    }

    /**
     * Resets the lzgd project and the lzgd_zd rows tied to prjTbId. The lzgd_zd rows are matched
     * both by their own id and by f_tbid, and all of them are marked f_reset = 1. Then the project
     * named by that row's f_tbid is reset as well.
     */
    public boolean resetJflzStates(String prjTbId, StringBuffer sb) {
        boolean success = false;
        String tbid = null;
        sb.setLength(0);
        Cursor cursor = null;
        try {
            Object[] idArgs = new Object[]{String.valueOf(prjTbId)};
            String sql_jflzprj = String.format(Locale.getDefault(), "update %s set f_status = 0, f_task_state_tj = 0 where f_id = ?",
                    "tb_app_task_lzgd_prj");
            String sql_jflztb = String.format(Locale.getDefault(), "update %s set f_taskState = 0, f_tjState = 0 where f_id = ?",
                    "tb_app_task_lzgd_zd");

            String sql_jflztb_bybhid = String.format(Locale.getDefault(), "update %s set f_taskState = 0, f_tjState = 0 where f_tbid = ?",
                    "tb_app_task_lzgd_zd");

            String sql_jflztb_reset = String.format(Locale.getDefault(), "update %s set f_reset = 1 where f_id = ?",
                    "tb_app_task_lzgd_zd");

            String sql_jflztb_reset_bybhid = String.format(Locale.getDefault(), "update %s set f_reset = 1 where f_tbid = ?",
                    "tb_app_task_lzgd_zd");

            // All five statements bind the same prjTbId. The lookup below reads f_tbid, which none
            // of these updates change, so running it afterwards sees the same value.
            db.execSQL(sql_jflzprj, idArgs);
            db.execSQL(sql_jflztb, idArgs);
            db.execSQL(sql_jflztb_bybhid, idArgs);
            db.execSQL(sql_jflztb_reset, idArgs);
            db.execSQL(sql_jflztb_reset_bybhid, idArgs);

            // 查询关联的图斑id
            String sql_jflzprj2 = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ?",
                    "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql_jflzprj2, new String[]{String.valueOf(prjTbId)});
            if(cursor.moveToNext()) {
                tbid = StringUtil.getString(cursor.getString(0), "null", "");
            }
            // 有关联图斑时同样重置其状态
            if(!TextUtils.isEmpty(tbid)) {
                String sql_jflzprj3 = String.format(Locale.getDefault(), "update %s set f_status = 0, f_task_state_tj = 0 where f_id = ?",
                        "tb_app_task_lzgd_prj");
                db.execSQL(sql_jflzprj3, new Object[]{tbid});
            }
            success = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            sb.append("resetJflzStates error: ");
            sb.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "resetJflzStates error: " + e.getMessage());
        } finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
                cursor = null;
            }
        }
        return  success;
    }

    /**
     * A null prjid returns true without touching the database. A null projCode is stored as an
     * empty string.
     */
    public boolean updateXfjbPrjCode(String prjid, String projCode, StringBuffer sb){
        boolean success = false;
        sb.setLength(0);
        if(prjid == null) {
            return true;
        }
        try {
            String strSql_prj = String.format(Locale.getDefault(), "update %s set f_code = ? where f_id = ?",
                    "tb_task_complaint_prj");
            success = true;
            db.execSQL(strSql_prj, new Object[]{StringUtil.getString(projCode, ""), prjid});

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            sb.append("updateXfjbPrjCode error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateXfjbPrjCode error: " + e.getMessage());
        }
        return success;
    }

    /**
     * Deletes the gallery and its operation records in one transaction. Returns true only when
     * both deletes succeed. If either fails, both are rolled back.
     */
    public boolean processInTransaction(String id, StringBuffer sb) {
        boolean success = false;
        sb.setLength(0);
        db.beginTransaction();
        if (deleteGalleryByID(id, sb)) {
            if(deleteGalleryOperRecords(id, sb)) {
                // 提交事务
                db.setTransactionSuccessful();
                success = true;
            }
        }
        db.endTransaction();
        return success;
    }

}
