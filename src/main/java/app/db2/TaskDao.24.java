package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Each public method clears err on entry and reports failure by returning false with a message in
 * err.
 */
public class TaskDao {
    private Context context;

    private Media3DTable helper;
    private String colorColumn = "f_color";

    /**
     * This is shared by all instances. If it is not set, each query throws inside its try, and the
     * method returns false.
     */
    private static SQLiteDatabase database;




    /**
     * Fills wjbsTbList with tb_task_wjbs rows whose f_bizid is '2', optionally narrowed by project
     * and state. A null or empty prjId matches every project. Returns false only when the list is
     * null, the query throws, or a picture path fails to load.
     */
    public boolean queryWjbsTbs(String prjId, int taskState, List<TaskWjbsTb> wjbsTbList, StringBuffer err) {
        err.setLength( 0);

        if( wjbsTbList == null) {
            err.append("getWjbsTbsFromDb wjbsTbList cannot be null");
            return false;
        }
        // Cleared first so the list holds only rows from this call.
        wjbsTbList.clear();

        Cursor cursor = null;

        try {
            String sql;
            // Stays null when the SQL has no placeholder, because the argument count must match
            // the number of ? marks.
            String[] args = null;
            // state 9 applies no filter on f_task_state
            if( TextUtils.isEmpty(prjId)) {
                if( taskState == 9)
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_wjbs", "2");
                else
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_task_state = %d", "tb_task_wjbs", "2", taskState);
            }
            else {
                if( taskState == 9)
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_wjbs", "2");
                else
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and f_task_state = %d", "tb_task_wjbs", "2", taskState);
                // prjId is bound as an argument rather than formatted in, so quotes in it cannot
                // change the statement.
                args = new String[]{prjId};

            }

            // select * means every column read below must exist. A missing column gives index -1,
            // the read throws, and the method returns false.
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                TaskWjbsTb tb = new TaskWjbsTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                tb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                tb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                tb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));

                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                tb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                tb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                tb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                tb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                tb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                tb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Flags are stored as integers, and any value other than 1 reads as false.
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1 ? true : false);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 ? true : false);

                // A failure here ends the whole query with false and the message loadLastPicPath
                // left in err. The list keeps the rows added before this one, and the finally
                // block still closes the cursor.
                if( !loadLastPicPath( tb, err)) {
                    return false;
                }

                wjbsTbList.add( tb);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            err.append("getWjbsTbsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsTbsFromDb error: " + ex.getMessage());
            return false;
        }
        finally {
            // This runs on every path, including the early return inside the loop.
            if( cursor != null)
                cursor.close();
        }

        return true;
    }



    /**
     * Despite the name, this passes every entry with a non-empty id to insertBizToDb. Null entries
     * and empty ids are skipped, and a null list counts as success. It stops at the first failure;
     * entries before it have already been passed on and are not undone here.
     */
    public boolean validateTaskBizList(List<TaskBiz> taskBizList, StringBuffer err) {
        err.setLength( 0);

        if( taskBizList == null)
            return true;

        for( TaskBiz it: taskBizList) {
            if( it == null || TextUtils.isEmpty(it.getId()))
                continue;

            if( !insertBizToDb( it, err))
                return false;
        }

        return true;
    }

    /**
     * A null id or requestId is bound as the text "null" by String.valueOf. An update that matches
     * no row is not an error and still returns true.
     */
    public boolean updateGalleryRequestId(String id, String requestId, StringBuffer err){
        err.setLength( 0);

        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_requestId = ? where f_id = ?", "tb_task_dczf");
            database.execSQL(sql, new Object[]{String.valueOf(requestId), String.valueOf(id)});
        }
        catch (Exception ex){
            ex.printStackTrace();
            err.append("updateGalleryRequestId error: ");
            err.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateGalleryRequestId error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Collects the distinct batch values of tb_task_dczf_prj rows with f_bizid '6', in first-seen
     * order, each with a false flag. Batches B1, B2, B1 give two entries, B1 and B2. A batch that
     * comes back empty is collected under one fixed label, so all empty batches share a single
     * entry.
     */
    public boolean queryDczfBatches(List<BatchFilterBean> batchFilterList, StringBuffer err){
        err.setLength( 0);

        if( batchFilterList == null) {
            err.append("getDczfBatch error: batchFilterList cannot be null");
            return false;
        }
        batchFilterList.clear();

        Cursor cursor = null;

        try {
            String sql = String.format(Locale.getDefault(), "select f_batch from %s where f_bizid = '%s'", "tb_task_dczf_prj", "6");

            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String batch = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_batch")), "null", "");

                BatchFilterBean exist = null;
                if( !TextUtils.isEmpty(batch)) {
                    exist = new BatchFilterBean(batch, false);
                }
                else {
                    exist = new BatchFilterBean("其他", false);
                }

                boolean find = false;
                // This is a linear scan per row, comparing with equals, so duplicates are caught
                // without a set.
                for (BatchFilterBean it : batchFilterList) {
                    if (exist.getBatch().equals(it.getBatch())) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    batchFilterList.add(exist);
                }
            }

            // The finally block still closes the cursor after this return.
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            err.append("getDczfBatch error: ");
            err.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfBatch error: " + ex.getMessage());
            return false;
        }
        finally {
            if( cursor != null)
                cursor.close();
        }
    }

    /**
     * Columns are read by position, so the select list must keep this order for indexes 0 to 14.
     * If no row matches both ids, mediaReturn is left untouched and the method still returns true.
     * If several rows match, the last one wins.
     */
    public boolean queryMediaById(String id, String galleryId, Media mediaReturn, StringBuffer err) {
        err.setLength( 0);

        Cursor cursor = null;

        try {
            String sql = String.format("select f_type, f_time, f_localpath, f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_serverpath " +
                    ",f_mediatimelength " +
                    "  ,f_mediasize" +
                    ", f_mark " +
                    ",f_type_type, f_isApply from %s where f_id=? and f_galleryid=?", "media");
            // String.valueOf turns a null id or galleryId into the text "null", which is what gets
            // bound.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(galleryId)});
            while (cursor.moveToNext()) {
                mediaReturn.setId(StringUtil.getString(id, "null", ""));
                mediaReturn.setGalleryOrDailyTaskId(StringUtil.getString(galleryId, "null", ""));
                mediaReturn.setType(cursor.getInt(0));
                mediaReturn.setTime(StringUtil.getString(cursor.getString(1), "null", ""));
                mediaReturn.setLocalPath(StringUtil.getString(cursor.getString(2), "null", ""));
                mediaReturn.setLon(cursor.getDouble(3));
                mediaReturn.setLat(cursor.getDouble(4));
                mediaReturn.setAzimuth(StringUtil.getString(cursor.getString(5), "null", ""));
                mediaReturn.setPitch(StringUtil.getString(cursor.getString(6), "null", ""));
                mediaReturn.setShape(StringUtil.getString(cursor.getString(7), "null", ""));
                mediaReturn.setVideorecord(StringUtil.getString(cursor.getString(8), "null", ""));
                mediaReturn.setServerpath(StringUtil.getString(cursor.getString(9), "null", ""));
                mediaReturn.setTimeLength(cursor.getInt(10));
                mediaReturn.setMediaSize(cursor.getInt(11));
                mediaReturn.setMark(cursor.getInt(12) == 1 ? true : false);
                mediaReturn.setTypeType(cursor.getInt(13));
                mediaReturn.setApplied(cursor.getInt(14) == 1 ? true : false);
            }

            return true;

        }
        catch (Exception ex){
            ex.printStackTrace();
            err.append("getMediaByIdFromDb error: ");
            err.append(ex.toString());
            LogUtils2.writeCrashLog(context, "getMediaByIdFromDb error: " + ex.getMessage());
            return false;
        }
        finally {
            if( cursor != null)
                cursor.close();
        }

    }

    /**
     * Works like queryWjbsTbs but takes a set of states. A null or empty list applies no state
     * filter, just as a list holding 9 does.
     */
    public boolean queryWjbsTbsByState(String prjId, List<Integer> taskState, List<TaskWjbsTb> wjbsTbList, StringBuffer err){
        err.setLength( 0);

        if( wjbsTbList == null) {
            err.append("getWjbsTbsFromDb wjbsTbList cannot be null");
            return false;
        }
        wjbsTbList.clear();

        Cursor cursor = null;

        try {
            String sql;
            String[] args = null;
            // a list holding state 9 applies no filter on f_task_state
            if( TextUtils.isEmpty(prjId)) {
                if( CollectionUtil.isEmpty(taskState) || taskState.contains(9)) {
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_wjbs", "2");
                }
                else {
                    // States are Integer values written as number text into the SQL, not bound as
                    // arguments.
                    StringBuilder stateCondition = new StringBuilder();
                    for (Integer state : taskState) {
                        if (stateCondition.length() > 0) {
                            stateCondition.append(" or ");
                        }

                        stateCondition.append(" f_task_state = ");
                        stateCondition.append(state);
                    }
                    // The parentheses keep the OR chain inside the AND. For states [1, 3] the tail
                    // reads "and ( f_task_state = 1 or  f_task_state = 3)". Without them, a row in
                    // any bizid could match the second state.
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and (%s)", "tb_task_wjbs", "2", stateCondition.toString());
                }
            }
            else {
                if( CollectionUtil.isEmpty(taskState) || taskState.contains(9)) {
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_wjbs", "2");
                }
                else {
                    StringBuilder stateCondition = new StringBuilder();
                    for (Integer state : taskState) {
                        if (stateCondition.length() > 0) {
                            stateCondition.append(" or ");
                        }

                        stateCondition.append(" f_task_state = ");
                        stateCondition.append(state);
                    }
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and (%s)", "tb_task_wjbs", "2", stateCondition.toString());
                }
                args = new String[]{prjId};

            }

            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                TaskWjbsTb tb = new TaskWjbsTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                tb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                tb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                tb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));

                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                tb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                tb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                tb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                tb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                tb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                tb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1 ? true : false);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 ? true : false);

                if( !loadLastPicPath( tb, err)) {
                    return false;
                }

                wjbsTbList.add( tb);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            err.append("getWjbsTbsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsTbsFromDb error: " + ex.getMessage());
            return false;
        }
        finally {
            if( cursor != null)
                cursor.close();
        }

        return true;
    }

}
