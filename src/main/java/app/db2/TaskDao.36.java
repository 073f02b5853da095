package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This is data access for task projects, task rows and galleries. The database handle is static,
 * so every instance shares one connection. Each method clears the caller's StringBuffer first,
 * writes an error text into it on failure, and reports success as a boolean.
 */
public class TaskDao {
    private static SQLiteDatabase db;
    private Context context;
    private Media3DTable helper;

    //根据框选的文件名称查询项目
    public boolean loadPrjByOldName(String fileName, TaskPrj taskPrj, StringBuffer sbErr){
        boolean result = false;
        Cursor cursor = null;
        // The error buffer is cleared up front, so after the call it holds only this call's
        // message, or nothing on success.
        sbErr.setLength(0);
        if(taskPrj == null){
            sbErr.append("getPrjByOldPrjNameFromDb prj cannot be null");
            return result;
        }
        String sqlStr =String.format(Locale.getDefault(),"select * from %s where f_name = ? and f_bizid = ?", "tb_app_task_prj");
        try{
            // String.valueOf turns a null fileName into the text "null". The query then looks for
            // a project with that literal name instead of failing. Only rows with f_bizid "1" can
            // match.
            cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(fileName), "1"});
            // Only the first matching row is read. Finding no row still returns true with taskPrj
            // unchanged, so a true result does not mean a project was found.
            if (cursor.moveToNext()){
                taskPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")),  "null", ""));
                taskPrj.setBizId(StringUtil.getString(cursor.getString( cursor.getColumnIndex("f_bizid")), "null", ""));
                taskPrj.setPrjName(StringUtil.getString(cursor.getString( cursor.getColumnIndex("f_name")), "null", ""));
                taskPrj.setPrjNum(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                taskPrj.setArea(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskPrj.setCreateTime(StringUtil.getString(cursor.getString(  cursor.getColumnIndex("f_createtime")), "null", ""));
                taskPrj.setAssignTime(StringUtil.getString(cursor.getString(  cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskPrj.setUserid(StringUtil.getString(cursor.getString(  cursor.getColumnIndex("f_userid")), "null", ""));
            }
            result =true;
        }catch (Exception e){
            e.printStackTrace();
            sbErr.append("getPrjByOldPrjNameFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getPrjByOldPrjNameFromDb error: " + e.getMessage());
            result =  false;
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
    public boolean loadXmjgTbsByPrjId(String prjId, TaskXcJgTb taskXcJgTb, StringBuffer errMsg) {
        Cursor cursor = null;
        boolean result = false;

        errMsg.setLength(0);
        if (prjId == null) {
            errMsg.append("getXmjgTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }

        if (taskXcJgTb == null) {
            errMsg.append("getXmjgTbsByPrjIdFromDb taskXcJgTb cannot be null");
            return false;
        }

        String tempSql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", "tb_task_xmjg");
        try {
            cursor = db.rawQuery(tempSql, new String[]{prjId});
            // Every matching row writes into the same object, so when several rows share prjId,
            // the values of the last row are the ones left. With no rows the object is untouched,
            // yet the method still returns true.
            while (cursor.moveToNext()) {
                taskXcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXcJgTb.setBizid(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskXcJgTb.setPrjid(StringUtil.getString(cursor.getString( cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXcJgTb.setWyjg(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                taskXcJgTb.setWylx(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                taskXcJgTb.setWyjl(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskXcJgTb.setSign(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskXcJgTb.setCreatTime(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXcJgTb.setAssigntime(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXcJgTb.setShape(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXcJgTb.setShape1(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXcJgTb.setMj(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXcJgTb.setCloudId(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXcJgTb.setVipCloudId(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXcJgTb.setWebCloudId(StringUtil.getString( cursor.getString( cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXcJgTb.setRequestId(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // f_ismycreate and f_isuploaded are stored as integers, and only the value 1
                // counts as true.
                taskXcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskXcJgTb.setTaskState(StringUtil.getInt( cursor.getString(cursor.getColumnIndex("f_task_state")), 0));
                taskXcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
            }

            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getXmjgTbsByPrjIdFromDb error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getXmjgTbsByPrjIdFromDb error: " + e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    public boolean saveWjbsTb(TaskWjbsTb wjbsTb, StringBuffer errMsg){
        boolean result = false;
        Cursor cursor = null;
        String tempSql = "";
        Object[] bindArgs;

        errMsg.setLength(0);
        // A null row counts as success with nothing written, but a row whose id is null is an
        // error.
        if (wjbsTb == null)
            return true;
        if (wjbsTb.getId() == null) {
            errMsg.append("insertWjbsTbToDb id cannot be null");
            return false;
        }

        try {
            tempSql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_wjbs");
            cursor = db.rawQuery(tempSql, new String[]{wjbsTb.getId()});
            // This is an upsert keyed on f_id: insert when no row has the id, update otherwise.
            // Both statements must list columns in the same order as their bindArgs arrays. The
            // insert has 26 columns and 26 placeholders. The update binds 25 columns and puts the
            // id last for the where clause.
            if (!cursor.moveToNext()) {
                tempSql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_prjid, f_bslx, "
                               + "f_xmyt, f_wyhcjl, f_sign, f_createtime, "
                               + "f_assigntime, f_shape, f_shape1, f_mj, f_js_mj, f_js_sl, "
                               + "f_ys_jzmj, f_ys_sl, f_rz_jzmj, f_rz_sl, f_cloudid, "
                               + "f_vipcloudid, f_webcloudid, f_task_state, f_ismycreate,f_requestid,f_task_to_task_from_type,f_task_to_task_orgid) values (?, ?, ?, ?, ?, ?, ?, ?,"
                                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_task_wjbs");
                bindArgs = new Object[]{StringUtil.getString(wjbsTb.getId(), ""), StringUtil.getString(wjbsTb.getBizid(), ""), StringUtil.getString(wjbsTb.getPrjid(), ""), StringUtil.getString(wjbsTb.getBslx(), ""),
                        StringUtil.getString(wjbsTb.getXmyt(), ""), StringUtil.getString(wjbsTb.getWyhcjl(), ""), StringUtil.getString(wjbsTb.getSign(), ""), StringUtil.getString(wjbsTb.getCreatTime(), ""),
                        StringUtil.getString(wjbsTb.getAssigntime(), ""), StringUtil.getString(wjbsTb.getShape(), ""), StringUtil.getString(wjbsTb.getShape1(), ""), StringUtil.getString(wjbsTb.getMj(), ""), StringUtil.getString(wjbsTb.getJsmj(), ""),
                        StringUtil.getString(wjbsTb.getJssl(), ""), StringUtil.getString(wjbsTb.getYsmj(), ""), StringUtil.getString(wjbsTb.getYssl(), ""), StringUtil.getString(wjbsTb.getRzmj(), ""), StringUtil.getString(wjbsTb.getRzsl(), ""),
                        StringUtil.getString(wjbsTb.getCloudId(), ""), StringUtil.getString(wjbsTb.getVipCloudId(), ""), StringUtil.getString(wjbsTb.getWebCloudId(), ""), wjbsTb.getTaskState(), wjbsTb.isMyCreate() ? 1 : 0,
                        StringUtil.getString(wjbsTb.getRequestId(), ""),wjbsTb.getTask2TaskfromType(),String.valueOf(wjbsTb.getTask2Taskorgid())};
            }
            else {
                tempSql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_prjid = ?, f_bslx = ?, f_xmyt = ?, "
                                 + "f_wyhcjl = ?, f_sign = ?, f_createtime = ?, f_assigntime = ?, f_shape = ?, f_shape1 = ?, f_mj = ?, f_js_mj = ?, f_js_sl = ?, "
                                 + "f_ys_jzmj = ?, f_ys_sl = ?, f_rz_jzmj = ?, f_rz_sl = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, "
                                 + "f_task_state = ? , f_ismycreate = ?, f_requestid = ? ,f_task_to_task_from_type = ? ,f_task_to_task_orgid = ? "
                                 + "where f_id = ?",
                        "tb_task_wjbs");
                bindArgs = new Object[]{StringUtil.getString(wjbsTb.getBizid(), ""), StringUtil.getString(wjbsTb.getPrjid(), ""), StringUtil.getString(wjbsTb.getBslx(), ""),
                        StringUtil.getString(wjbsTb.getXmyt(), ""), StringUtil.getString(wjbsTb.getWyhcjl(), ""), StringUtil.getString(wjbsTb.getSign(), ""), StringUtil.getString(wjbsTb.getCreatTime(), ""),
                        StringUtil.getString(wjbsTb.getAssigntime(), ""), StringUtil.getString(wjbsTb.getShape(), ""), StringUtil.getString(wjbsTb.getShape1(), ""), StringUtil.getString(wjbsTb.getMj(), ""), StringUtil.getString(wjbsTb.getJsmj(), ""),
                        StringUtil.getString(wjbsTb.getJssl(), ""), StringUtil.getString(wjbsTb.getYsmj(), ""), StringUtil.getString(wjbsTb.getYssl(), ""), StringUtil.getString(wjbsTb.getRzmj(), ""), StringUtil.getString(wjbsTb.getRzsl(), ""),
                        StringUtil.getString(wjbsTb.getCloudId(), ""), StringUtil.getString(wjbsTb.getVipCloudId(), ""), StringUtil.getString(wjbsTb.getWebCloudId(), ""), wjbsTb.getTaskState(), wjbsTb.isMyCreate() ? 1 : 0,
                        StringUtil.getString(wjbsTb.getRequestId(), ""), wjbsTb.getTask2TaskfromType(), String.valueOf(wjbsTb.getTask2Taskorgid()), StringUtil.getString(wjbsTb.getId(), "")};
            }
            db.execSQL(tempSql, bindArgs);
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertWjbsTbToDb error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "insertWjbsTbToDb error: " + e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }
    public boolean updateJflzTjState(int taskState, String prjId, StringBuffer errMsg) {
        boolean result = false;

        errMsg.setLength(0);
        try {
            String tempSql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = ? where f_id = ?", "tb_app_task_lzgd_prj");
            // A null prjId is bound as the text "null". execSQL reports no row count, so an id
            // that matches nothing still returns true.
            db.execSQL(tempSql, new Object[]{taskState, String.valueOf(prjId)});
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            errMsg.append("updateJflzTjState error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzTjState error: " + e.getMessage());
        }

        return result;
    }
    public boolean loadGalleryByShareId(Gallery gallery, StringBuffer errMsg) {
       boolean result = false;
        Cursor cursor = null;

        errMsg.setLength(0);
        String tempSql = String.format("select  f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, " +
                "f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect," +
                " f_cloudId, f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, " +
                "f_GalleryName, f_isMyCreate, f_lon, f_lat, f_fromId, " +
                "f_requestid, f_mj from %s where f_id=  ?", "basic");
        String fromId = String.valueOf(gallery.getFromId());
        try {
            // The lookup matches the stored f_id against the incoming gallery's fromId. The fields
            // read below then overwrite the gallery, including fromId itself.
            cursor = db.rawQuery(tempSql, new String[]{fromId});
            while (cursor.moveToNext()) {
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));

                String tempCreateTime = cursor.getString(2);
                // A stored creation time is either epoch milliseconds or text in the form
                // "yyyy-MM-dd HH:mm:ss". A value that reads as a non-zero number is kept as it is.
                // Otherwise it is parsed as a date and turned into milliseconds, for example
                // "2020-01-02 03:04:05" becomes that instant's millis in the default time zone.
                if (StringUtil.getLong(tempCreateTime, 0) == 0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date creatDate = sdf.parse(tempCreateTime);
                        tempCreateTime = String.valueOf(creatDate.getTime());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // When the text fits neither form, a fixed fallback value is stored, so
                        // the gallery always has a numeric creation time.
                        tempCreateTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(tempCreateTime);
                gallery.setLastModifyTime(cursor.getString(3));
                gallery.setSynTime(cursor.getString(4));
                gallery.setDeleteTime(cursor.getString(5));
                gallery.setType(cursor.getString(6));
                gallery.setDesc(cursor.getString(7));
                gallery.setShape(cursor.getString(8));
                gallery.setSyn(cursor.getInt(9) == 1);
                gallery.setDel(cursor.getInt(10) == 1);
                gallery.setCollect(cursor.getInt(11) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(12), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(14), "null", ""));
                gallery.setDrawShape(cursor.getInt(15) == 1);
                gallery.setEnableDrawShape(cursor.getInt(16) == 1);
                // This runs between the column reads. If it fails, the method returns false with
                // the error that loadLastPicPath wrote, and the fields after this point stay
                // unset.
                if (!loadLastPicPath(gallery, errMsg))
                    return false;

                gallery.setGalleryName(cursor.getString(17));
                gallery.setMyCreate(cursor.getInt(18) == 1);
                gallery.setLon(cursor.getDouble(19));
                gallery.setLat(cursor.getDouble(20));
                gallery.setFromId(StringUtil.getString(cursor.getString(21), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(22), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(23), "null", ""));
                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), errMsg), "null", ""));
            }
            result = true;
            // The cursor is closed here on success and in the catch block on failure, because this
            // method has no finally block.
            cursor.close();
        }
        catch (Exception e) {
            if (cursor != null)
                cursor.close();
            errMsg.append("getGalleryByShareIdInDb error: ");
            // This path records e.toString(), which includes the exception class, while the crash
            // log below records only the message.
            errMsg.append(e.toString());
            LogUtils2.writeCrashLog(context, "getGalleryByShareIdInDb error: " + e.getMessage());
        }

        return result;
    }

    /**
     * This maps a type code to the matching project class and loader. Codes "3" and "4" both build
     * a TaskXcJgPrj but read it through different loaders. An unknown code, or a loader that
     * returns false, gives null. For an unknown code errMsg stays empty, which tells it apart from
     * a load failure.
     */
    public TaskPrj loadPrjByType(String type, String prjId, StringBuffer errMsg) {
        errMsg.setLength(0);
        if ("2".equals(type)) {
            TaskWjbsPrj taskWjbsPrj = new TaskWjbsPrj();
            if (getWjbsPrj(prjId, taskWjbsPrj, errMsg))
                return taskWjbsPrj;
        }
        else if ("3".equals(type)) {
            TaskXcJgPrj taskXcPrj = new TaskXcJgPrj();
            if (getRcxcPrjById(prjId, taskXcPrj, errMsg))
                return taskXcPrj;
        }
        else if ("4".equals(type)) {
            TaskXcJgPrj taskXcPrj = new TaskXcJgPrj();
            if (getXmjgPrjByPrjid(prjId, taskXcPrj, errMsg))
                return taskXcPrj;
        }
        else if ("5".equals(type)) {
            TaskXfjbPrj taskXfjbPrj = new TaskXfjbPrj();
            if (loadXfjbPrjById(prjId, taskXfjbPrj, errMsg))
                return taskXfjbPrj;
        }
        else if ("6".equals(type)) {
            TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
            if (loadPrjById(prjId, taskDczfPrj, errMsg))
                return taskDczfPrj;
        }
        else if ("1".equals(type)) {
            TaskPrj taskYbrwPrj = new TaskPrj();
            if (getYbrwPrjByPrjid(prjId, taskYbrwPrj, errMsg))
                return taskYbrwPrj;
        }
        else if("-7".equals(type)){
            TaskLzgdPrj taskLzgdPrj = new TaskLzgdPrj();
            if (getLzgdPrj(prjId, taskLzgdPrj, errMsg))
                return taskLzgdPrj;
        }
        return null;
    }
    public boolean loadXmjgTbs(String prjId, int taskState, List<TaskXcJgTb> xcjgTbList, StringBuffer errMsg) {
        boolean result = false;
        Cursor cursor = null;
        String tempSql = "";

        errMsg.setLength(0);
        if (xcjgTbList == null) {
            errMsg.append("getXmjgTbsFromDb xcjgTbList cannot be null");
            return false;
        }

        // The list is cleared before the query. If reading fails partway, it keeps the rows added
        // so far while the method returns false, so callers should use the list only on true.
        xcjgTbList.clear();
        try {
            if (TextUtils.isEmpty(prjId)) {
                // A taskState of 9 means "any state", so the state filter is dropped. Any other
                // value must equal f_task_state exactly. An empty or null prjId searches every
                // project.
                if (taskState == 9) //全查
                    tempSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_xmjg", "4");
                else
                    tempSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_task_state = %d", "tb_task_xmjg", "4", taskState);
                // With no prjId there is nothing to bind, so the arguments are null. The fixed
                // bizid and the state are formatted into the SQL text itself.
                cursor = db.rawQuery(tempSql, null);
            }
            else {
                if (taskState == 9) //全查
                    tempSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_xmjg", "4");
                else
                    tempSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and f_task_state = %d", "tb_task_xmjg", "4", taskState);
                cursor = db.rawQuery(tempSql, new String[]{prjId});
            }
            while (cursor.moveToNext()) {
                TaskXcJgTb xcJgTb = new TaskXcJgTb();
                xcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // Here f_task_state is read straight as an int. loadXmjgTbsByPrjId instead reads
                // it through StringUtil.getInt with 0 as the default.
                xcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                xcjgTbList.add(xcJgTb);
            }
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getXmjgTbsFromDb error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getXmjgTbsFromDb error: " + e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }
}
