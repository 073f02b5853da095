package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean.OperRecordNetBean;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskDao {

    /**
     * A static handle, so it is shared by every TaskDao instance.
     */
    private static SQLiteDatabase db;
    private static final String TB_NAME_APP_TASK = "tb_app_task";
    private static final String TB_NAME_APP_TASK_PRJ = "tb_app_task_prj";
    private static final String TB_NAME_APP_TASK_LZGD_ZD = "tb_app_task_lzgd_zd";
    private static final String TB_NAME_APP_TASK_LZGD_PRJ = "tb_app_task_lzgd_prj";
    private static final String TB_NAME_WJBS = "tb_task_wjbs";
    private static final String TB_NAME_CPC = "tb_task_rcxc";
    private static final String TB_NAME_XMJG = "tb_task_xmjg";
    private static final String TB_NAME_COMPLAINT = "tb_task_complaint";
    private static final String TB_NAME_DCZF = "tb_task_dczf";
    private static final String TB_NAME_DCZF_PRJ = "tb_task_dczf_prj";

    private String colorColumn = "f_color";
    private Context context;
    private MediaDbHelper helper;


    /**
     * Maps biz ids "1" to "6" to their task tables. Ids "7" and "-7", empty and any other value
     * give null.
     */
    public String getTableName(String bizId){
        if (TextUtils.isEmpty(bizId)){
            return null;
        }

        if (bizId.equals("1")) {
            return TB_NAME_APP_TASK;
        } else if (bizId.equals("2")) {
            return TB_NAME_WJBS;
        } else if (bizId.equals("3")) {
            return TB_NAME_CPC;
        } else if (bizId.equals("4")) {
            return TB_NAME_XMJG;
        } else if (bizId.equals("5")) {
            return TB_NAME_COMPLAINT;
        }else if(bizId.equals("6")){
            return TB_NAME_DCZF;
        }
        return null;
    }

    /**
     * Always clears the message and returns false, whatever arguments it gets.
     */
    public boolean resetAndFail( String prjId, String result,StringBuffer message) {
        message.setLength(0);
        return false;
    }

    /**
     * 根据项目Id 删除taskReocrd以及对应的Prj
     *
     * @param prjId
     * @param result
     * @return
     */
    public boolean deletePrjAndTb( String prjId, String result,StringBuffer message) {
        // Deletes the project row, its task rows, the media of every child task and then the
        // project's own media. Each statement runs on its own, with no transaction around them. An
        // unmatched result leaves both table names empty, so the first statement throws and the
        // method returns false.
        message.setLength(0);
        Cursor cursor= null;
        try {
            String prjTableName = "", tbTableName = "";
            if ("2".equals(result)) {
                prjTableName = "tb_task_wjbs_prj";
                tbTableName = "tb_task_wjbs";
            } else if ("3".equals(result)) {
                prjTableName = "tb_task_rcxc_prj";
                tbTableName = "tb_task_rcxc";
            } else if ("4".equals(result)) {
                prjTableName = "tb_task_xmjg_prj";
                tbTableName = "tb_task_xmjg";
            } else if ("5".equals(result)) {
                prjTableName = "tb_task_complaint_prj";
                tbTableName = "tb_task_complaint";
            }else if("6".equals(result)){
                prjTableName = "tb_task_dczf_prj";
                tbTableName = "tb_task_dczf";
            }else if("-7".equals(result)
                    || "7".equals(result)){
                prjTableName = "tb_app_task_lzgd_prj";
                tbTableName = "tb_app_task_lzgd_zd";
            }

            List<String> childIds=new ArrayList<String>();

            String col="f_prjid";
            // For result "7", task rows point at their owner through f_tbid rather than f_prjid.
            // The same column drives both the select and the delete.
            if("7".equals(result)) {
                col="f_tbid";
            }

            // Child ids are read before any delete, because once the rows are gone their media can
            // no longer be found.
            String sql_sel = String.format("select f_id from %s where %s = ?",tbTableName,col);
            cursor = db.rawQuery(sql_sel,new String[]{String.valueOf(prjId)});
            if(cursor!=null)
            {
                while(cursor.moveToNext())
                {
                    String fid=cursor.getString(cursor.getColumnIndex("f_id"));
                    fid = StringUtil.getString(fid,"null","");
                    if(!TextUtils.isEmpty(fid))
                    {
                        childIds.add(fid);
                    }
                }
            }
            String sql_del_prj = String.format("delete from %s where f_id = ?", prjTableName);
            String sql_del_tb = String.format("delete from %s where %s = ?", tbTableName,col);
            db.execSQL(sql_del_prj, new Object[]{String.valueOf(prjId)});
            db.execSQL(sql_del_tb, new Object[]{String.valueOf(prjId)});

            if(childIds!=null && childIds.size()>0)
            {
                for(String item: childIds)
                {
                    // The shared message buffer is passed along and the return value is ignored,
                    // so a failing media delete does not change the result of this method.
                    deleteMediaByGalleryId(item,message);
                }
            }

            deleteMediaByGalleryId(prjId,message);
            return true;
        }catch(Exception err){
            message.append("delPrjAndTbById error: ");
            message.append(err.toString());
            LogUtils2.writeCrashLog(context, "delPrjAndTbById error: " + err.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 根据项目ID获取调查范围
     *
     * @param prj_id
     * @return
     */
    public boolean loadJflzFwsByPrjId(String prj_id, List<TaskJflzFw>jflzTbLst, StringBuffer message) {
        message.setLength(0);
        if (prj_id == null) {
            message.append("getJflzFwsByPrjIdFromDb prjId cannot be null");
            return false;
        }

        // A null list is replaced by a local one, which the caller never receives. A list that is
        // passed in is cleared and then refilled.
        if (jflzTbLst==null) {
            jflzTbLst = new ArrayList<>();
        } else {
            jflzTbLst.clear();
        }

        Cursor cursor =null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_tbid = ? order by f_createtime desc",TB_NAME_APP_TASK_LZGD_ZD);
            cursor = db.rawQuery(sql, new String[]{prj_id});
            while(cursor.moveToNext()) {
                TaskJflzFw tb = new TaskJflzFw();
                fillJflzFw(tb,cursor,message);
                jflzTbLst.add(tb);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getJflzFwsByPrjIdFromDb error: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzFwsByPrjIdFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询任务对应的tb 的数量
     *
     * @param  bizId
     */
    public boolean loadTbNums(TaskBiz bizId, StringBuffer message) {
        message.setLength(0);
        if (bizId == null) {
            message.append("getTbNumFromDb biz cannot be null");
            return false;
        }
        // Biz "7" is answered entirely by countJflzTb, once for each kind, and never reaches the
        // summary query below.
        if("7".equals(bizId.getId()))
        {
            int numTb = countJflzTb(bizId, "图斑", message);
            int numFw = countJflzTb(bizId, "房屋", message);
            bizId.setNumJflzTb(numTb);
            bizId.setNumJflzFw(numFw);
            return true;
        }

        Cursor cursor=null;
        Cursor cursor_tb=null;
        try {
            String sql = "";
            String prjTableName = "", tbTableName = "";

            if ("2".equals(bizId.getId()))
            {
                tbTableName = TB_NAME_WJBS;
            } else if ("3".equals(bizId.getId()))
            {
                tbTableName = TB_NAME_CPC;
            } else if ("4".equals(bizId.getId()))
            {
                tbTableName = TB_NAME_XMJG;
            } else if ("1".equals(bizId.getId()))
            {
                prjTableName = TB_NAME_APP_TASK_PRJ;
                tbTableName = TB_NAME_APP_TASK;
            } else if ("5".equals(bizId.getId()))
            {
                tbTableName = TB_NAME_COMPLAINT;
            }else if("6".equals(bizId.getId()))
            {
                prjTableName = TB_NAME_DCZF_PRJ;
                tbTableName = TB_NAME_DCZF;
            }else if("-7".equals(bizId.getId()))
            {
                prjTableName = TB_NAME_APP_TASK_LZGD_PRJ;
                tbTableName = TB_NAME_APP_TASK_LZGD_ZD;
            }

            if ("1".equals(bizId.getId())) {
                // Biz "1" counts only projects that still own at least one task row, and this
                // query yields no num_submit column, so the submitted count is worked out per
                // project further down.
                sql = String.format("select (select count(*) as result from %s where f_id in (select distinct f_prjid from %s )) as num_all", prjTableName, tbTableName);
            }  else if ("6".equals(bizId.getId())) {
                // For biz "6", num_wttz, num_wdc, num_new and num_submit count rows of the task
                // table, while num_mytask counts rows of the project table with f_ismytask = 1.
                sql = String.format("select (select count(*) as result from %s) as num_all, " +
                                "(select count(*) as result from %s where f_result = '%s') as num_wttz, " +
                                "(select count(*) as result from %s where f_task_state = %s) as num_wdc, " +
                                "(select count(*) as result from %s where f_ismycreate = 1) as num_new, " +
                                "(select count(*) as result from %s where f_ismytask = 1) as num_mytask, " +
                                "count(*) as num_submit from %s where f_task_state = %s", tbTableName, tbTableName, "3",
                        tbTableName, 0, tbTableName,prjTableName,
                        tbTableName, 2);
            } else if ("-7".equals(bizId.getId())) {
                // For biz "-7" every count comes from the project table: num_wdc is f_status = 0,
                // num_mytask is f_status other than 0 or created locally, and num_submit is
                // f_task_state_tj = 2.
                sql = String.format("select (select count(*) as result from %s) as num_all, " +
                                "(select count(*) as result from %s where f_status = %s) as num_wdc, " +
                                "(select count(*) as result from %s where f_status <> %s or f_ismycreate = 1) as num_mytask, " +
                                "count(*) as num_submit from %s where f_task_state_tj = %s",
                        prjTableName, prjTableName, 0,
                        prjTableName, 0,
                        prjTableName,
                        2);
            } else {
                sql = String.format("select (select count(*) as result from %s) as num_all, (select count(*) as result from %s where f_task_state = %s) as num_wdc, count(*) as num_submit from %s where f_task_state = %s", tbTableName, tbTableName, 0, tbTableName, 2);
            }

            cursor = db.rawQuery(sql, null);
            // Each aggregate query returns exactly one row, so this loop body runs once.
            while(cursor.moveToNext()) {
                int numAll = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_all")),0);
                bizId.setNumAll(numAll);
                // The column set differs per biz, so each count is read only if its alias exists.
                // A counter whose column is missing keeps its previous value on bizId.
                if (cursor.getColumnIndex("num_submit") != -1) {
                    int numSubmit = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_submit")),0);
                    bizId.setNumsubmit(numSubmit);
                } else if ("1".equals(bizId.getId())) {
                    String sql_prj = String.format(Locale.getDefault(), "select * from %s where f_id in (select distinct f_prjid from %s)", TB_NAME_APP_TASK_PRJ, TB_NAME_APP_TASK);
                    cursor_tb = db.rawQuery(sql_prj, null);
                    int numSubmit = 0;
                    if(cursor_tb!=null) {
                        while (cursor_tb.moveToNext()) {
                            TaskPrj prj = new TaskPrj();
                            prj.setId(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_id")),"null",""));
                            prj.setBizId(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_bizid")),"null",""));
                            loadTbState(prj ,message);
                            if (prj.getState() == 2) {
                                numSubmit++;
                            }
                        }
                    }
                    bizId.setNumsubmit(numSubmit);
                }

                if (cursor.getColumnIndex("num_wttz") != -1) {
                    int numWttz = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_wttz")),0);
                    bizId.setNumWttz(numWttz);
                }
                if (cursor.getColumnIndex("num_wdc") != -1) {
                    int numWdc = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_wdc")),0);
                    bizId.setNumWdc(numWdc);
                }
                if (cursor.getColumnIndex("num_new") != -1) {
                    int numNew = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_new")),0);
                    bizId.setNumMyCreate(numNew);
                }
                if (cursor.getColumnIndex("num_mytask") != -1) {
                    int numMyTask = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_mytask")),0);
                    bizId.setNumMyTask(numMyTask);
                }
            }
            if("6".equals(bizId.getId())){
                // Biz "6" also stores the project count from getDczfPrjSize. A failure there does
                // not change the result of this method.
                int numXf = getDczfPrjSize(message);
                bizId.setNumXf(numXf);
            }
            return true;
        } catch (Exception e) {
            message.append("getTbNumFromDb: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getTbNumFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null)
            {
                cursor.close();
            }
            if(cursor_tb != null){
                cursor_tb.close();
            }
        }
        return false;
    }

    public boolean isUploadPending(List<Gallery> galleryList){
        Cursor cursor = null;
        try {
            int count = 0;
            // Returns true as soon as any gallery has no media rows with f_type other than 3. An
            // empty list, or one where every gallery has such media, gives false. So does any
            // exception.
            for (int i = 0; i < galleryList.size(); i++) {

                String sql = String.format("select count(*)  from %s where f_galleryid  = ? and f_type!=3",
                        "media");
                cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryList.get(i).getId())});
                cursor.moveToFirst();
                count = cursor.getInt(0);
                // The cursor is closed inside each pass because the next pass reassigns it.
                cursor.close();

                if(count==0)
                    return true;
            }
        }catch (Exception e){
            LogUtils2.writeCrashLog(context, "isUploadTips error: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新任务的状态
     *
     * @param state
     * @param taskId
     * @param bizId
     */
    public boolean updateTaskTbState(int state, String taskId, String bizId,StringBuffer message) {
        message.setLength(0);
        try {
            String tableName = getTableName(bizId);
            // An unknown biz id updates nothing but still returns true.
            if(!TextUtils.isEmpty(tableName)){
                // The state is formatted into the SQL with %d, while the task id stays a bound
                // argument.
                String sql = String.format(Locale.getDefault(), "update %s set f_task_state = %d where f_id = ?", tableName, state);
                db.execSQL(sql, new Object[]{String.valueOf(taskId)});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("updateTaskTbState error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateTaskTbState error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 根据tbid删除taskrecord
     *
     * @param tbId
     * @param result
     * @return
     */
    public boolean delTbById( String tbId, String result,StringBuffer message) {
        message.setLength(0);
        try {
            // Results "7" and "-7" both map to the lzgd table. Any other unmatched result leaves
            // the name empty, so the delete throws and the method returns false.
            String tableName = "";
            if ("2".equals(result)) {
                tableName = TB_NAME_WJBS;
            } else if ("3".equals(result)) {
                tableName = TB_NAME_CPC;
            } else if ("4".equals(result)) {
                tableName = TB_NAME_XMJG;
            } else if ("5".equals(result)) {
                tableName = TB_NAME_COMPLAINT;
            }else if ("6".equals(result)) {
                tableName = TB_NAME_DCZF;
            }
            else if("-7".equals(result)
                    || "7".equals(result))
            {
                tableName = TB_NAME_APP_TASK_LZGD_ZD;
            }

            String sql = String.format("delete from %s where f_id = ?", tableName);
            db.execSQL(sql, new Object[]{String.valueOf(tbId)});
            // Media is removed only after the row delete succeeds, and it is keyed by the same id.
            deleteMediaByGalleryId(tbId,message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("delTbById error: ");
            message.append(e.toString());
            LogUtils2.writeCrashLog(context, message.toString());
        }
        return false;
    }

    /**
     * 查询项目下非主调查范围
     *
     * @param prj_id
     * @return
     */
    public boolean loadLzgdTbsNotMain(String prj_id,List<TaskJflzFw>jflzTbLst, StringBuffer message) {
        message.setLength(0);
        if (prj_id == null) {
            message.append("getLzgdTbsNotMainByPrjIdFromDb prjId cannot be null");
            return false;
        }
        // A null list is replaced by a local one, which the caller never receives. A list that is
        // passed in is cleared and then refilled.
        if (jflzTbLst==null) {
            jflzTbLst = new ArrayList<>();
        } else {
            jflzTbLst.clear();
        }
        Cursor cursor=null;
        try {
            // Rows with NULL f_ismain are excluded here as well as the main row, because "<> 1" is
            // not true for NULL. Results are ordered newest first by f_createtime.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_tbid = ? and f_ismain <> 1 order by f_createtime desc",TB_NAME_APP_TASK_LZGD_ZD);
            cursor = db.rawQuery(sql, new String[]{prj_id});
            while(cursor.moveToNext()) {
                TaskJflzFw tb = new TaskJflzFw();
                fillJflzFw(tb,cursor,message);
                jflzTbLst.add(tb);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getLzgdTbsNotMainByPrjIdFromDb error: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdTbsNotMainByPrjIdFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null)
            {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询当前记录的上传状态
     */
    public boolean loadTbState(TaskPrj prj,StringBuffer message) {
        message.setLength(0);
        if (prj == null) {
            message.append("getTbStateFromDb biz cannot be null");
            return false;
        }
        Cursor cursor=null;
        try {
            String sql = "";
            String tableName = getTableName(prj.getBizId());

            if("1".equals(prj.getBizId())){
                sql = String.format("select distinct f_task_state from %s where f_prjid = ?", tableName);
            }
            else if ("6".equals(prj.getBizId()))
            {
                sql = String.format("select distinct f_task_state, f_task_state_tj, f_ismycreate, f_isuploaded, f_id, f_drone_state, f_drone_time from %s where f_prjid = ?", tableName);
            }
            else {
                sql = String.format("select distinct f_task_state, f_ismycreate, f_isuploaded, f_id, f_drone_state, f_drone_time from %s where f_prjid = ?", tableName);
            }

            cursor = db.rawQuery(sql, new String[]{String.valueOf(prj.getId())});
            if ("1".equals(prj.getBizId())) {
                List<Integer> stateList = new ArrayList<Integer>();
                while(cursor.moveToNext()) {
                    int state = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0);
                    if (!stateList.contains(state)) {
                        stateList.add(state);
                    }
                }

                // Biz "1" folds the distinct task states into one project state: only 0 gives 0,
                // only 2 gives 2, and anything else gives 1. For example {0, 2} gives 1, and so
                // does a project with no task rows.
                if (stateList.size() == 1 && stateList.get(0) == 0) {
                    prj.setState(0);
                } else if (stateList.size() == 1 && stateList.get(0) == 2) {
                    prj.setState(2);
                } else {
                    prj.setState(1);
                }
            } else {
                // Other bizes copy their fields from each row in turn, so when a project has
                // several rows the last row wins.
                while(cursor.moveToNext()) {
                    prj.setGalleryId(cursor.getString(cursor.getColumnIndex("f_id")));

                    int f_drone_state = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_drone_state")), 0);
                    prj.setDroneState(f_drone_state);

                    long f_drone_time = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_drone_time")), 0L);
                    prj.setDroneTime(f_drone_time);

                    int state = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0);
                    prj.setState(state);
                    // Deletable only when created on this device and not yet uploaded. Biz "6"
                    // then overrides this to always deletable.
                    boolean bWdc = cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 && cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 0;
                    prj.setCanDelete(bWdc);

                    if("6".equals(prj.getBizId())){
                        int tjState = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state_tj")), 0);
                        prj.setTjState(tjState);
                        prj.setCanDelete(true);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            message.append("getTbStateFromDb: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getTbStateFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 将操作记录中的图层保存到数据库
     *
     * @param record 操作历史记录的实体
     */
    public boolean applyGalleryRecord(OperRecordNetBean record,String updateUserId, StringBuffer message) {
        message.setLength(0);
        if (record == null)
            return false;
        Gallery g = record.getGallery();
        if (g == null)
            return false;

        // The gallery is stored as applied, synced and no longer editable, and its sync time is
        // set to the current time in milliseconds.
        g.setApply(true);
        g.setDrawShape(false);
        g.setEnableDrawShape(false);
        g.setSyn(true);
        g.setSynTime(System.currentTimeMillis()+"");

        boolean bSuc = false;
        // Saving the gallery and clearing the operation records commit together. If either one
        // returns false, the transaction ends without being marked successful and both are rolled
        // back.
        db.beginTransaction();
        if(saveOrUpdateGallery(g,false,message))
        {
            if(deleteOperRecord(updateUserId,message))
            {
                db.setTransactionSuccessful();
                bSuc =true;
            }
        }
        db.endTransaction();
        return bSuc;
    }

    /**
     * 清除指定任务的三维媒体信息
     *
     * @param taskId 任务ID
     */
    public void flushTask(String taskId,StringBuffer message){
        // Delegates to the helper, which receives the same message buffer.
        helper.delete3DMediaInfos(taskId,message);
    }


    /**
     * Returns the number of non-main rows for the project. A null id or an error gives 0, which
     * looks the same as an empty result.
     */
    public int countJflzFwsNotMain(String prjId,StringBuffer message) {
        message.setLength(0);
        if (prjId == null) {
            message.append("getJflzFwsNotMainSizeByPrjId prjId cannot be null");
            return 0;
        }

        Cursor cursor =null;
        try {
            // SQL "<> 1" is not true for a NULL f_ismain, so rows with NULL in that column are
            // left out along with the main row.
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_tbid = ? and f_ismain <> 1",TB_NAME_APP_TASK_LZGD_ZD);
            cursor = db.rawQuery(sql, new String[]{prjId});
            while(cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getJflzFwsNotMainSizeByPrjId error: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzFwsNotMainSizeByPrjId error: " + e.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return 0;
    }



    /**
     * 根据gallery的Id 检测媒体影像数量Size
     */
    public int countMediaByType(String galleryId,int mediaType,StringBuffer message) {
        message.setLength(0);
        Cursor cursor=null ;
        String sql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_galleryid=? and f_type = %d", "media",mediaType);
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            while(cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {

            message.append("getMediaListSizeByGalleryIdFromDb error: ");
            message.append(e.toString());
            LogUtils2.writeCrashLog(context, "getMediaListSizeByGalleryIdFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return 0;
    }


}
