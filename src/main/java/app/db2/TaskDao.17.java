package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DAO for the daily-task tables. Every method clears msg first and reports failure by return
 * value, with the reason left in msg. Queries run on the static db connection, so all instances
 * share it.
 */
public class TaskDao
{
    private static SQLiteDatabase db;
    private Media3DTable helper;
    private String colorColumn = "f_color";

    private Context context;

    //获取待上传的图斑，根据prjid和需要的图斑类型
    // 未/已  --   1/3   2
    public boolean getUploadGalleries(String prjId, int uploadType,
                                      List<Gallery> galleryList, StringBuffer msg)
    {
        // Cleared first so the caller reads only this call's message, even on success.
        msg.setLength(0);
        if (galleryList == null)
        {
            msg.append("getUploadYbrwGalleryListFromDb galleryList cannot be null");
            return false;
        }
        // The list is emptied, not appended to, so a failed call leaves it empty or holding only
        // the rows read before the error.
        galleryList.clear();

        String sql = "";
        String[] sqlArgs = null;
        Cursor cursor = null;
        try
        {
            List<Integer> recStateList = new ArrayList<>();
            if (uploadType == TaskUploadActivity.WEI_UPLOAD)
            {
                recStateList.add(1);
                recStateList.add(3);
            }
            else
            {
                recStateList.add(2);
            }

            // Builds e.g. " f_task_state = 1 or  f_task_state = 3"; with a single state there is
            // no " or ".
            StringBuilder taskStateCondition = new StringBuilder();
            for (int recState: recStateList)
            {
                if (taskStateCondition.length() > 0)
                {
                    taskStateCondition.append(" or ");
                }
                taskStateCondition.append(" f_task_state = ");
                taskStateCondition.append(recState);
            }

            // With no prjId the condition is the whole WHERE clause, so it needs no parentheses
            // and sqlArgs stays null.
            if (TextUtils.isEmpty(prjId))
            {
                sql = String.format(Locale.getDefault(), "select * from %s where %s order by f_lastmodifytime desc",
                        "tb_app_task", taskStateCondition.toString());
            }
            else
            {
                // The parentheses keep "and f_prjid = ?" applying to every state; without them,
                // state-1 rows from any project would match. prjId is bound as a parameter, not
                // formatted in.
                sql = String.format(Locale.getDefault(), "select * from %s where (%s) and f_prjid = ?  order by f_lastmodifytime desc",
                        "tb_app_task", taskStateCondition.toString());
                sqlArgs = new String[]{prjId};
            }
            cursor = db.rawQuery(sql, sqlArgs);
            // Rows come newest first by f_lastmodifytime. No rows gives an empty list and true.
            while (cursor.moveToNext())
            {
                Gallery gallery = new Gallery();
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                gallery.setTbbh(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                gallery.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                gallery.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                gallery.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                gallery.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                gallery.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                gallery.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                gallery.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));

                galleryList.add(gallery);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("getUploadYbrwGalleryListFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getUploadYbrwGalleryListFromDb error: " + e.getMessage());
            return false;
        }
        finally
        {
            // Runs on every exit, including the early return in catch, so the cursor is never left
            // open.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Imports two tables from an external task database at dbPath. Returns false on an empty path,
     * a page result of -1, or any exception.
     */
    public boolean importJflzTask(String dbPath, StringBuffer msg)
    {
        msg.setLength(0);

        if (TextUtils.isEmpty(dbPath))
        {
            msg.append("任务db路径为空！");
            return false;
        }

        SQLiteDatabase sourceDb = null;

        try
        {
            // No CREATE_IF_NECESSARY flag, so a missing file throws and is reported through the
            // catch. NO_LOCALIZED_COLLATORS opens it without setting up the LOCALIZED collator.
            sourceDb = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            //1、导入项目数据
            if (DbUtil.sqlTableIsExist(sourceDb, "tb_app_task_lzgd_prj", msg))
            {
                TaskJflzPrj taskJflzPrj = new TaskJflzPrj();
                int result = 0;
                int items = 0;
                // Paged read, 500 rows per call, with items going up by one per pass (0, 1, 2 …).
                // A return of exactly 500 is taken as a full page and asks for the next one.
                // Anything else ends the loop, e.g. 1234 rows gives 500, 500, 234.
                do
                {
                    result = importLzgdProjects(sourceDb, items, 500, taskJflzPrj, msg);

                    items++;
                } while (result == 500);

                // Only -1 aborts. Any other short count ends normally, and a failure here means
                // the task table below is never read.
                if (result == -1)
                {
                    return false;
                }
            }

            //2、导入任务数据
            if (DbUtil.sqlTableIsExist(sourceDb, "tb_app_task_lzgd_zd", msg))
            {
                TaskJflzFw taskJflzFw = new TaskJflzFw();
                int result = 0;
                int items = 0;
                // Same paging rule as the project import: continue while a call returns exactly
                // 500.
                do
                {
                    result = loadTaskPage(sourceDb, items, 500, taskJflzFw, msg);
                    items++;
                } while (result == 500);

                if (result == -1)
                {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("importJflzTask error: ");
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, msg.toString());
            return false;
        }
        finally
        {
            // Closes the source database on every path, including the early false returns inside
            // the try.
            if (sourceDb != null)
            {
                sourceDb.close();
            }
        }

        return true;
    }

    /**
     * Looks up one record by oid in the table chosen by bizid. If bizid, mainflag or oid is empty,
     * or bizid is not "1" to "6", nothing is read and true is returned. mainflag is only checked
     * for emptiness.
     */
    public boolean getBizGallery(String bizid, String mainflag, String oid, Gallery gallery, StringBuffer msg)
    {
        msg.setLength(0);
        if (gallery == null)
        {
            msg.append("getBizGalleryFromDb galleryList cannot be null");
            return false;
        }

        if (!TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(mainflag) && !TextUtils.isEmpty(oid))
        {
            // Only this branch writes into the caller's gallery.
            if ("1".equals(bizid))
            {
                if (!loadGallery(oid, gallery, msg))
                {
                    return false;
                }
            }
            else if ("3".equals(bizid))
            {
                TaskXcJgTb taskXcJgTb = new TaskXcJgTb();
                // Each remaining branch returns false when its loader fails for oid.
                if (!loadRcxcTb(oid, taskXcJgTb, msg))
                {
                    return false;
                }
            }
            else if ("2".equals(bizid))
            {
                TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
                if (!getWjbsTbById(oid, taskWjbsTb, msg))
                {
                    return false;
                }
            }
            else if ("4".equals(bizid))
            {
                TaskXcJgTb taskXfjbTb = new TaskXcJgTb();
                if (!loadXmjgTbById(oid, taskXfjbTb, msg))
                {
                    return false;
                }
            }
            else if ("5".equals(bizid))
            {
                TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
                if (!loadXfjbTbById(oid, taskXfjbTb, msg))
                {
                    return false;
                }
            }
            else if ("6".equals(bizid))
            {
                TaskDczfTb taskDczfTb = new TaskDczfTb();
                if (!loadDczfTbById(oid, taskDczfTb, msg))
                {
                    return false;
                }
            }
        }

        return true;

    }

    /**
     * Fills taskLzgdPrj from the row with f_id = prjid and fixed f_bizid "-7". With no match the
     * object is left unchanged and true is returned. With several matches the last row's values
     * remain.
     */
    public boolean getLzgdPrj(String prjid, TaskLzgdPrj taskLzgdPrj, StringBuffer msg)
    {
        msg.setLength(0);

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_app_task_lzgd_prj", "-7");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjid)});
            while (cursor.moveToNext()) {
                taskLzgdPrj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskLzgdPrj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskLzgdPrj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                taskLzgdPrj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                taskLzgdPrj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                taskLzgdPrj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                taskLzgdPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                taskLzgdPrj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                taskLzgdPrj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                taskLzgdPrj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                taskLzgdPrj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                taskLzgdPrj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskLzgdPrj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                taskLzgdPrj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskLzgdPrj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));

                taskLzgdPrj.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));
                taskLzgdPrj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")), "null", ""));
                // getColumnIndex returns -1 for a column the table lacks. These three fields are
                // read only when present, so tables without them still load.
                if (cursor.getColumnIndex("f_type") != -1)
                {
                    taskLzgdPrj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }
                if (cursor.getColumnIndex("f_mpjg") != -1)
                {
                    taskLzgdPrj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }
                if (cursor.getColumnIndex("f_result") != -1)
                {
                    taskLzgdPrj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("getLzgdPrjByPrjid error: ");
            msg.append(e.getMessage());
            // The logged text differs from the one put in msg.
            LogUtils2.writeCrashLog(context, "getXfjbPrjByPrjid error: " + e.getMessage());
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }

    //获取待上传的项目
    public boolean getUploadPrjs(int uploadType, List<TaskPrj> prjList, StringBuffer msg)
    {
        msg.setLength(0);

        if (prjList == null)
        {
            msg.append("getUploadYbrwPrjListFromDb prjList cannot be null");
            return false;
        }
        // Cleared so the result replaces earlier contents; a failure leaves only the rows read
        // before the error.
        prjList.clear();

        String sql = "";
        Cursor cursor = null;
        try
        {
            List<Integer> recStateList = new ArrayList<>();
            if (uploadType == TaskUploadActivity.WEI_UPLOAD)
            {
                recStateList.add(1);
                recStateList.add(3);
            }
            else
            {
                recStateList.add(2);
            }

            StringBuilder taskStateCondition = new StringBuilder();
            for (int recState: recStateList)
            {
                if (taskStateCondition.length() > 0)
                {
                    taskStateCondition.append(" or ");
                }
                taskStateCondition.append(" f_task_state = ");
                taskStateCondition.append(recState);
            }

            // The IN subquery lists each project once, however many of its tasks match. The
            // condition is built only from integer states, so no arguments are bound.
            sql = String.format(Locale.getDefault(),"select * from %s where f_id in (select f_prjid from %s where (%s))",
                    "tb_app_task_prj", "tb_app_task", taskStateCondition.toString());
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                TaskPrj taskPrj = new TaskPrj();
                taskPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                taskPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                taskPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskPrj.setAssignTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                prjList.add(taskPrj);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("getUploadYbrwPrjListFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getUploadYbrwPrjListFromDb error: " + e.getMessage());
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }



    /**
     * A failed lookup returns 0, the same value as no matches; only msg tells them apart. The list
     * is built in full just to count it.
     */
    public int countBizGalleries(TaskBiz taskBiz, int pattern,
                                  StringBuffer msg)
    {
        msg.setLength(0);

        List<Gallery> galleryList = new ArrayList<>();
        if (!getBizGalleryList(taskBiz, pattern, galleryList, msg))
        {
            return 0;
        }

        return galleryList.size();
    }

    /**
     * Counts projects with f_bizid "-7". Returns -1 on error.
     */
    public int countLzgdPrjs(StringBuffer msg)
    {
        msg.setLength(0);
        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s'", "tb_app_task_lzgd_prj", "-7");
            cursor = db.rawQuery(sql, null);
            // count(*) always yields one row, so this returns on the first pass. The -1 after the
            // loop is reached only if no row comes back.
            while (cursor.moveToNext())
            {
                return cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdPrjSize error: " + e.getMessage());
            return -1;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Fills taskWjbsPrj from the row with f_id = prjid and fixed f_bizid "2". With no match the
     * object is left unchanged and true is returned. With several matches the last row wins.
     */
    public boolean getWjbsPrj(String prjid, TaskWjbsPrj taskWjbsPrj, StringBuffer msg)
    {
        msg.setLength(0);

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?", "tb_task_wjbs_prj",
                    "2");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjid)});
            while (cursor.moveToNext()) {
                taskWjbsPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskWjbsPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskWjbsPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                taskWjbsPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                taskWjbsPrj.setZl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zl")), "null", ""));
                taskWjbsPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskWjbsPrj.setStqlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_stqlx")), "null", ""));
                taskWjbsPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskWjbsPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                // The f_comprjid column goes into the XfjbPrjId field.
                taskWjbsPrj.setXfjbPrjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_comprjid")), "null", ""));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("getWjbsPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsPrjByPrjid error: " + e.getMessage());
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }
}
