package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Imports rows from older source databases into the current task tables and upgrades gallery rows
 * in the shared database.
 */
public class TaskDao {

    /**
     * Static, so every TaskDao instance reads and writes the same database handle.
     */
    private static SQLiteDatabase db;
    /**
     * One formatter serves all timestamp conversions here, and SimpleDateFormat is not
     * thread-safe, so conversions must not run on several threads at once.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private Context context;
    private DbHelper dbHelper;

    /**
     * Copies one page of project rows into the caller's entity and saves each row. Returns the
     * number saved, or -1 on the first failed save or exception, with the reason in errMsg. Rows
     * saved before a failure stay saved.
     */
    private int importLzgdProjects(SQLiteDatabase srcDb, int pageIndex, int pagesize, TaskJflzPrj entity, StringBuffer errMsg) {
        // Cleared first so errMsg only ever describes this call.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String prjTbName = "tb_app_task_lzgd_prj";
            int totalCount = 0;
            // The offset counts rows, not pages: pageIndex 2 with pagesize 100 gives Offset 200,
            // so rows 201 to 300 are read. An empty page returns 0.
            String querySql = String.format(Locale.getDefault(),
                    "select * from %s Limit %d Offset %d",
                    prjTbName, pagesize, pageIndex * pagesize);
            cursor = srcDb.rawQuery(querySql, null);
            // The same entity is filled and saved for every row. A field set only when its column
            // exists keeps the value from the previous row when that column is missing.
            while (cursor.moveToNext()) {
                entity.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                entity.setBizId("7");//图斑bizId
                entity.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                entity.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                // 区名为空或无该字段时，按区划代码查询区名
                if (cursor.getColumnIndex("f_xzqmc") != -1) {
                    entity.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                    // The region lookup runs only when the name is blank and a code exists. Lookup
                    // errors are dropped, so the name can stay empty.
                    if (TextUtils.isEmpty(entity.getXzqmc()) && !TextUtils.isEmpty(entity.getXzqdm()))
                    {
                        StringBuffer error = new StringBuffer();
                        entity.setXzqmc(RegionDb.getInstance(context).getRegionNameOrEmpty(entity.getXzqdm(), error));
                    }
                } else {
                    // Without the name column, the lookup runs even when the code is empty.
                    entity.setXzqmc(RegionDb.getInstance(context).getRegionNameOrEmpty(entity.getXzqdm(), new StringBuffer()));
                }

                entity.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                entity.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                if (cursor.getColumnIndex("f_zu") != -1) {
                    entity.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                }
                if (cursor.getColumnIndex("f_mph") != -1) {
                    entity.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                }
                // The area is read as a number and stored as its text form, so 12.5 becomes
                // "12.5".
                entity.setArea(StringUtil.getStringIgnoreCase(String.valueOf(cursor.getDouble(cursor.getColumnIndex("f_tbmj"))), "null", ""));
                entity.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                if (cursor.getColumnIndex("f_sjpc") != -1) {
                    entity.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                }
                if (cursor.getColumnIndex("f_sjbh") != -1) {
                    entity.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                }
                entity.setState(0);
                entity.setTjState(0);
                entity.setIsmycreate(false);
                entity.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                entity.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                entity.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                entity.setRequestid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                if (cursor.getColumnIndex("f_type") != -1) {
                    entity.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }

                if (cursor.getColumnIndex("f_mpjg") != -1) {
                    entity.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }

                if (cursor.getColumnIndex("f_bzqczzfwyy") != -1) {
                    entity.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                }

                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    entity.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }

                entity.setChangeshape(1);

                // A save failure stops the page at once rather than skipping that row.
                if (saveJflzPrj(entity, false, errMsg)) {
                    totalCount++;
                } else {
                    return -1;
                }
            }
            return totalCount;
        } catch (Exception ex) {
            errMsg.append(ex.getMessage());
        } finally {
            // The finally block also runs on the early -1 return inside the loop, so the cursor is
            // closed on every path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return -1;
    }

    //region 升级检测更新影像分享字段
    private boolean updateGalleryShareType() {
        try {
            // Rows with a NULL id, an empty id, or the literal text 'null' are left unchanged.
            String sql = "update basic set f_gallery_type = '907' where f_fromId is NOT NULL and f_fromId != '' and f_fromId != 'null'";
            db.execSQL(sql);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "updataShareGralleryType error: " + e.getMessage());
            return false;
        }
    }
    //endregion

    //region 从老版的信访举报库中迁移数据
    private boolean importComplaintTasks(SQLiteDatabase srcDb,
                                         String uid, String userid,
                                         List<String> prjIds, List<String> taskIds,
                                         List<String> requestIds, List<String> bizids,
                                         List<Gallery> galleryList,
                                         StringBuffer errMsg) {
        // Cleared first. A null source then returns false with errMsg still empty.
        errMsg.setLength(0);

        if (null == srcDb)
            return false;

        Cursor xfjbCursor = null;
        Cursor xfjbPrjCursor = null;

        String complaintPrjTbName = "tb_task_complaint_prj";
        String complaintTbName = "tb_task_complaint";

        try {
            //信访举报项目表数据导入
            if (DbUtil.sqlTableIsExist(srcDb, complaintPrjTbName, errMsg)) {
                List<TaskXfjbPrj> srcPrjList = new ArrayList<>();

                String complaintPrjSql = String.format(Locale.getDefault(), "select * from %s", complaintPrjTbName);

                xfjbPrjCursor = srcDb.rawQuery(complaintPrjSql, null);

                while (xfjbPrjCursor.moveToNext()) {
                    TaskXfjbPrj prj = new TaskXfjbPrj();

                    prj.setId(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_id")), "null", ""));
                    if (xfjbPrjCursor.getColumnIndex("f_name") != -1) {
                        prj.setPrjName(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_name")), "null", ""));
                    }
                    prj.setCode(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_code")), "null", ""));
                    prj.setXzqdm(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_xzqdm")), "null", ""));
                    prj.setAddress(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_address")), "null", ""));
                    prj.setSource(xfjbPrjCursor.getInt(xfjbPrjCursor.getColumnIndex("f_source")));
                    prj.setDesc(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_desc")), "null", ""));
                    prj.setArea(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_mj")), "null", ""));
                    prj.setBizId(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_bizid")), "null", ""));

                    // Source times are text in the dateFormat pattern and are stored as stamps
                    // converted by TimeUtil.
                    prj.setCreateTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    prj.setUserid(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_userid")), "null", ""));

                    srcPrjList.add(prj);
                }

                if (CollectionUtil.isNotEmpty(srcPrjList)) {
                    if (!insertXfjbPrjList(srcPrjList, errMsg))
                        return false;
                }
            }

            //信访举报任务数据导入

            if (DbUtil.sqlTableIsExist(srcDb, complaintTbName, errMsg)) {
                List<TaskXfjbTb> srcTaskList = new ArrayList<>();
                String xfjbSql = String.format(Locale.getDefault(), "select * from %s", complaintTbName);
                xfjbCursor = srcDb.rawQuery(xfjbSql, null);

                String strId = "";

                while (xfjbCursor.moveToNext()) {
                    strId = StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_id")), "null", "");
                    // Rows with an empty id are skipped and are not added to taskIds.
                    if (TextUtils.isEmpty(strId))
                        continue;
                    TaskXfjbTb tb = new TaskXfjbTb();

                    tb.setId(strId);/*本地数据判断*/
                    tb.setBizid("5");/*本地数据判断*/

                    tb.setPrjid(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_prjid")), "null", ""));

                    tb.setShape(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_shape")), "null", ""));
                    tb.setMj(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_mj")), "null", ""));
                    tb.setJudgeResultImage(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugeresult_image")), "null", ""));
                    tb.setJudgeResultInside(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugeresult_inside")), "null", ""));
                    tb.setJudgeResultOutside(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugeresult_outside")), "null", ""));
                    tb.setJudgeDescInside(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugedesc_inside")), "null", ""));
                    tb.setJudgeDescOutside(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugedesc_outside")), "null", ""));
                    tb.setBuildtime(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_buildtime")), "null", ""));

                    tb.setAssigntime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_assigntime")), dateFormat), "null", ""));
                    tb.setCreatTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    tb.setUserid(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_userid")), "null", ""));

                    if (xfjbCursor.getColumnIndex("f_requestid") != -1) {
                        tb.setRequestId(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_requestid")), "null", ""));
                    }

                    tb.setTaskState(0);/*本地数据判断*/
                    tb.setMyCreate(false);/*本地数据判断*/
                    tb.setUploaded(false);
                    srcTaskList.add(tb);

                    // Ids are collected before saveTaskList runs, so taskIds keeps them even if
                    // the save then fails.
                    if (taskIds != null)
                        taskIds.add(strId);

                    // "5" is added at most once, however many rows are read.
                    if (bizids != null && !bizids.contains("5"))
                        bizids.add("5");
                }

                if (CollectionUtil.isNotEmpty(srcTaskList)) {
                    if (!saveTaskList(srcTaskList, errMsg))
                        return false;

                    // galleryList must be non-null once any task exists. Otherwise the exception
                    // makes the method return false after the tasks are already saved.
                    galleryList.addAll(srcTaskList);
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "importXfjbTask error: " + ex.getMessage());
        } finally {
            // The project cursor stays open while the task query runs and is closed only here, on
            // every exit path.
            if (null != xfjbPrjCursor) {
                xfjbPrjCursor.close();
            }

            if (null != xfjbCursor) {
                xfjbCursor.close();
            }
        }

        return false;
    }
    //endregion
}
