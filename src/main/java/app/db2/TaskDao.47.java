package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class TaskDao {

    /**
     * Shared by every TaskDao instance. Only loadTaskLayerConfig checks it for null; the other
     * methods use it directly.
     */
    private static SQLiteDatabase db; //数据库
    private Context context;
    private Media2DTable helper;
    private Media3DTable taskHelper;
    private String colorColumn = "f_color";

    public boolean loadTaskLayerConfig(TaskLayerConfig config, StringBuffer desc)
    {
        boolean result = false;
        desc.setLength(0);
        if (db == null) {
            desc.append("addTaskLayerConfig--m_DbGallery isNull");
            return result;
        } else if (config == null) {
            desc.append("addTaskLayerConfig--config isNull");
            return result;
        }
        String strSQL = "select * from task_layer where f_taskid = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strSQL, new String[]{String.valueOf(config.getTaskId())});
            if (cursor.moveToNext()) {
                String taskId = cursor.getString(cursor.getColumnIndex("f_taskid"));
                String taskName = cursor.getString(cursor.getColumnIndex("f_taskname"));
                int isBz = cursor.getInt(cursor.getColumnIndex("f_bz"));
                int xsxg = cursor.getInt(cursor.getColumnIndex("f_xsxg"));
                int color = cursor.getInt(cursor.getColumnIndex("f_color"));
                config.setTaskId(taskId);
                config.setTaskName(taskName);
                config.setIsBz(isBz);
                config.setXsxg(xsxg);
                config.setColor(color);
            }
            // True even when no row matches. In that case config keeps the values it came in with,
            // and only the first matching row is read.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils2.writeCrashLog(context, "getTaskLayerConfig error: " + ex.getMessage());
            desc.append(ex.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean deleteDczfWebInfo(List<String> galleryids, boolean isWebDel, StringBuffer desc)
    {
        desc.setLength(0);
        // An empty or missing list counts as success and leaves desc empty.
        if(CollectionUtil.isEmpty(galleryids))
            return true;
        boolean result = false;
        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select f_id from %s where f_sourcetype != %d",
                    "tb_task_dczf_prj", 1);
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String galleryid = cursor.getString(0);
                galleryid = StringUtil.getString(galleryid, "null", "");
                // Only ids from the caller's list are handled. Rows whose f_sourcetype is 1 are
                // never selected by the query above.
                if (!galleryids.contains(galleryid)) continue;

                if (isWebDel) {
                    // A failure on one id is only logged and does not stop the loop or change the
                    // result, so true means the scan finished, not that every id was handled.
                    if (!deletePrjAndTb(galleryid, "6", desc)) {
                        Log.e("haha", "handleDczfWebDelInfo: " + desc);
                    }
                } else {
                    if (!changeDczfTaskToMyCreate(galleryid, true, desc)) {
                        Log.e("haha", "handleDczfWebDelInfo: " + desc);
                    }
                }
            }
            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            desc.append("handleDczfWebDelInfo error: " + ex.getMessage());
            result = false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    public boolean hasMediaColumn(String column,StringBuffer desc){
        String sql = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", "media");
        // The query runs outside the try, so an exception from it reaches the caller.
        Cursor cursor = db.rawQuery(sql,null);
        String str = null;
        try {
            if(cursor != null && cursor.moveToFirst())
            {
                //只有一行
                str = cursor.getString(cursor.getColumnIndex("sql"));
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        // This is a substring test on the table's CREATE statement, so a column name that is part
        // of a longer name also counts as present.
        return str != null && str.contains(column);
    }

    /**
     * 更新记录的阶段索引
     */
    public boolean updateStepIndex(String galleryid, int stepIndex, StringBuffer desc) {
        boolean result = false;
        desc.setLength(0);
        try {
            // stepIndex is formatted into the SQL text and the id is bound. The result is true
            // even if no row has that id.
            String strSQL = String.format(Locale.getDefault(), "update %s set f_step_index=%d  where f_id = ?", "basic", stepIndex);
            db.execSQL(strSQL, new Object[]{String.valueOf(galleryid)});
            result = true;
        } catch (Exception ex) {
            desc.append("updateStepIndexByID error: ");
            desc.append(ex.toString());
            LogUtils2.writeCrashLog(context, "updateStepIndexByID error: " + ex.getMessage());
            result = false;
        }
        return result;
    }


    public boolean deleteOperRecord(OperRecord operRecord,StringBuffer desc)
    {
        desc.setLength(0);
        boolean result = false;
        if (operRecord == null)
        {
            desc.append("delOperRecordFromDb: operRecord cannot be null");
            return result;
        }
        try
        {
            String sql = String.format(Locale.getDefault(), "delete from %s where f_id = ?", "operrecord");
            db.execSQL(sql, new Object[]{StringUtil.getString(operRecord.getId(), "")});
            // Succeeds even when no row had that id.
            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            desc.append("delOperRecordFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "delOperRecordFromDb error: " + ex.getMessage());
            result = false;
        }
        return result;
    }

    public boolean getJflzById(String galleryid, TaskJflzFw taskDczfTb, StringBuffer desc)
    {
        boolean result = false;
        desc.setLength(0);
        if (galleryid == null) {
            desc.append("getJflzById id cannot be null");
            return result;
        } else if (taskDczfTb == null) {
            desc.append("getJflzById taskDczfTb cannot be null");
            return result;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{galleryid});
            if (cursor.moveToNext()) {
                fillJflzFw(taskDczfTb, cursor, desc);
            }
            // True also when no row has this id. In that case taskDczfTb is left unfilled.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            desc.append("getJflzById error: ");
            desc.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzById error: " + ex.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public TaskPrj createTaskPrj(String type, String prjId, StringBuffer desc) {
        TaskPrj taskPrj = null;
        // "1" and any unknown code give null with desc untouched. A loader that returns false also
        // gives null, and its reason is left in desc. type must not be null, because the first
        // comparisons call equals on it.
        if (type.equals("1"))
        {
        } else if (type.equals("3")){
            taskPrj = new TaskXcJgPrj();
            if (!getRcxcPrjById(prjId, (TaskXcJgPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if (type.equals("4")){
            taskPrj = new TaskXcJgPrj();
            if (!getXmjgPrjByPrjid(prjId, (TaskXcJgPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if (type.equals("2")) {
            taskPrj = new TaskWjbsPrj();
            if (!getWjbsPrj(prjId, (TaskWjbsPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if (type.equals("5")){
            taskPrj = new TaskXfjbPrj();
            if (!loadXfjbPrjById(prjId, (TaskXfjbPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if (type.equals("6")) {
            taskPrj = new TaskDczfPrj();
            if (!loadPrjById(prjId, (TaskDczfPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if ("-7".equals(type)){
            taskPrj = new TaskLzgdPrj();
            if (!getLzgdPrj(prjId, (TaskLzgdPrj)taskPrj, desc)) {
                taskPrj = null;
            }
        } else if ("7".equals(type)){
            taskPrj = new TaskJflzPrj();
            if (!getJflzPrjByPrjid(prjId, (TaskJflzPrj)taskPrj, desc)) {
                taskPrj = null;
            }
        }
        return taskPrj;
    }

    //判断basic表中是否存在该记录
    public boolean isGalleryExist(String id, StringBuffer desc) {
        desc.setLength(0);

        String strSQL = String.format("select  * from %s where f_id = ?", "basic");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strSQL, new String[]{String.valueOf(id)});
            // True if at least one basic row has this id.
            return cursor.moveToNext();
        } catch (Exception ex) {
            desc.append("isGalleryExistInDb error: ");
            LogUtils2.writeCrashLog(context, "isGalleryExistInDb error: " + ex.getMessage());
            desc.append(ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, so false means either "absent" or "failed". Only a
        // non-empty desc tells them apart.
        return false;
    }

    //更新basic表的同步时间
    public boolean updateSyntime(String syntime,StringBuffer desc)
    {
        desc.setLength(0);
        boolean result = false;
        try
        {
            String strSQL = String.format(Locale.getDefault(), "update %s set f_syntime_new = ?", "basic");
            // There is no where clause, so every row of basic gets the same f_syntime_new.
            db.execSQL(strSQL, new Object[]{StringUtil.getString(syntime, "null", "")});
            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            desc.append("updateSyntime error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateSyntime error: " + ex.getMessage());
            result = false;
        }
        return result;
    }

}
