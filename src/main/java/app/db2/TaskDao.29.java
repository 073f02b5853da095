package app.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Data access for task tables in one SQLite database. The handle is static, so every instance
 * shares it. Each method clears errMsg first, so after a call errMsg holds only that call's error
 * text.
 */
public class TaskDao {
    private static SQLiteDatabase db;
    private String colorColumn = "f_color";
    private Context context;
    private Media3DTable helper;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    /**
     * 保存任务图层的配置信息
     */
    public boolean saveTaskLayerConfig(TaskLayerConfig layerConfig,StringBuffer errMsg){
        // Fails with a message when the database or the config is null. Otherwise one task id
        // keeps one task_layer row: an existing row is deleted and a fresh one inserted.
        errMsg.setLength(0);
        if(db == null){
            errMsg.append("addTaskLayerConfig--m_DbGallery isNull");
            return false;
        }
        if(layerConfig == null){
            errMsg.append("addTaskLayerConfig--layerConfig isNull");
            return false;
        }

        String subSql = "select * from task_layer where f_taskid = ?";
        Cursor cursor = db.rawQuery(subSql, new String[]{String.valueOf(layerConfig.getTaskId())});
        if(cursor.moveToNext()){
            cursor.close();
            //存在则删除
            subSql = "delete from task_layer where f_taskid = ?";
            db.execSQL(subSql, new Object[]{String.valueOf(layerConfig.getTaskId())});
        }

        String sql = "insert into task_layer("
                + " f_taskid,f_taskname,f_bz,f_xsxg,f_color) "
                + "values(?,?,?,?,?)";
        db.execSQL(sql, new Object[]{layerConfig.getTaskId(), layerConfig.getTaskName(),
                layerConfig.getIsBz(), layerConfig.getXsxg(), layerConfig.getColor()
        });

        return true;
    }

    /**
     * Fills the given object from tb_task_dczf rows for prjId. Each row overwrites the same
     * object, so with several rows the last one read wins. With no rows the object is left as it
     * was and the result is still true. Returns false with errMsg set on null input or a query
     * error.
     */
    public boolean loadDczfTbsByPrjId(String prjId, TaskDczfTb taskDczfTb,
                               StringBuffer errMsg) {
        errMsg.setLength(0);
        if (prjId == null) {
            errMsg.append("getDczfTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (taskDczfTb == null) {
            errMsg.append("getDczfTbsByPrjIdFromDb taskDczfTb cannot be null");
            return false;
        }


        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid" + " = ?", "tb_task_dczf");
            cursor = db.rawQuery(sql, new String[]{prjId});
            while (cursor.moveToNext()) {
                taskDczfTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Biz id is always set to "6" here, whatever the row holds.
                taskDczfTb.setBizid("6");
                taskDczfTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskDczfTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskDczfTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskDczfTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskDczfTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskDczfTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskDczfTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskDczfTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskDczfTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskDczfTb.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                taskDczfTb.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                taskDczfTb.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                taskDczfTb.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                taskDczfTb.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                taskDczfTb.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                taskDczfTb.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                taskDczfTb.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                taskDczfTb.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                taskDczfTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                taskDczfTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskDczfTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskDczfTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskDczfTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                taskDczfTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                taskDczfTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskDczfTb.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                taskDczfTb.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                taskDczfTb.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                taskDczfTb.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));

                taskDczfTb.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));

                taskDczfTb.setDroneState(cursor.getInt(cursor.getColumnIndex("f_drone_state")));
                taskDczfTb.setDroneTime(cursor.getLong(cursor.getColumnIndex("f_drone_time")));

                // getColumnIndex returns -1 when a column is absent, so f_shape_g and f_shape_b
                // are read only when the table has them.
                int indexShapeg = cursor.getColumnIndex("f_shape_g");
                if (indexShapeg != -1)
                    taskDczfTb.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));

                int indexShapeB = cursor.getColumnIndex("f_shape_b");
                if (indexShapeB != -1)
                    taskDczfTb.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getDczfTbsByPrjIdFromDb error: "
                    + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfTbsByPrjIdFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Counts media rows of a gallery whose f_type is 1 or 2. A query error also returns 0, so only
     * errMsg tells an error from an empty gallery. A null galleryId is bound as the text "null".
     */
    public int getMediaCountByGalleryId2(String galleryId, StringBuffer errMsg) {
        errMsg.setLength(0);
        int size = 0;
        Cursor cursor = null;
        String sql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_galleryid=? and (f_type = %d or f_type = %d )", "media", 1, 2);
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            while(cursor.moveToNext()){
                size = cursor.getInt(0);
                return size;
            }
        } catch (Exception ex) {
            errMsg.append("getMediaSizeByGalleryIdFromDb error: ");
            errMsg.append(ex.toString());
            LogUtils2.writeCrashLog(context, "getMediaSizeByGalleryIdFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Loads one page of complaint projects with bizid "5" into the cleared list. Returns the total
     * count, or -1 on a null list or an error.
     */
    public int loadXfjbPrjs(List<TaskXfjbPrj> xfjbPrjList, FilterBean filter, String searchCode,
                              int pageNo, StringBuffer errMsg) {

        errMsg.setLength(0);
        if (xfjbPrjList == null) {
            errMsg.append("getXfjbPrjsFromDb xfjbPrjList cannot be null");
            return -1;
        }
        xfjbPrjList.clear();


        Cursor cursor = null;
        Cursor subCursor = null;
        try {
            String subSql;
            int total = 0;
            // sql and subSql share the same single optional placeholder, so one selectionArgs
            // array serves both. The total from subSql counts by bizid and search code only; the
            // filter, sort and page clauses go into sql alone.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' ", "tb_task_complaint_prj" , "5");
            subSql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s' ", "tb_task_complaint_prj"  , "5");
            String[] selectionArgs = null;
            if( !TextUtils.isEmpty(searchCode) ){
                sql = sql + " and f_code like ? ";
                subSql = subSql + " and f_code like ? ";
                selectionArgs = new String[]{"%" + searchCode + "%"};
            }
            // Source filters become "and ( f_ismycreate like '%1%'  or ... )". Each clause is
            // followed by " or".
            StringBuffer filtersBuffer = new StringBuffer();
            if (filter != null) {
                if (null != filter.getFilters() && filter.getFilters().size() > 0) {
                    filtersBuffer.append("and (");
                    boolean existWhere = false;
                    boolean existLikeSql = false;
                    for (String item : filter.getFilters()) {
                        if (item.equals("外业新增")) {
                            filtersBuffer.append(" f_ismycreate like '%1%' ");
                            filtersBuffer.append(" or");
                            existWhere = true;
                        } else if ( item.equals("web端下发" )) {
                            filtersBuffer.append(" f_ismycreate like '%0%' ");
                            filtersBuffer.append(" or");
                            existWhere = true;
                        }

                        if (item.equals("未调查") || item.equals("已调查") || item.equals("已提交")) {
                            existLikeSql = true;
                        }
                    }
                    // These three deletions strip the trailing " or" after the last clause.
                    filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                    filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                    filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                    // With no source filter the buffer is only "and (". The three deletions above
                    // plus the two below remove all five characters, leaving it empty.
                    if (existWhere) {
                        filtersBuffer.append(" ) ");
                    }else{
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                        //去掉"("
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                    }

                    // State filters add a subquery on tb_task_complaint. Not investigated maps to
                    // state 0, investigated to 1, submitted to 2, joined by or. Example: both the
                    // first two give "f_task_state = 0 or f_task_state = 1".
                    if(existLikeSql){
                        filtersBuffer.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_complaint"));
                        for (String item : filter.getFilters()) {
                            if (item.equals("未调查")) {
                                filtersBuffer.append(" f_task_state = ");
                                filtersBuffer.append(0);
                            } else if (item.equals("已调查")) {
                                filtersBuffer.append(" f_task_state = ");
                                filtersBuffer.append(1);
                            } else if (item.equals("已提交")) {
                                filtersBuffer.append(" f_task_state = ");
                                filtersBuffer.append(2);
                            } else{
                                continue;
                            }
                            filtersBuffer.append(" or");
                        }
                        // Strip the trailing " or" before closing the subquery.
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                        filtersBuffer.append(" ) ");
                    }
                }

                // Ordering is by f_createtime whenever a sort field is set, whatever that field
                // is. Only ASC and DESC add an order clause.
                if (null != filter.getSortField()) {
                    if (filter.getSort() == FilterBean.SortInfo.ASC) {
                        //根据时间排序
                        filtersBuffer.append(" order by f_createtime ");
                    } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                        //根据时间排序
                        filtersBuffer.append(" order by f_createtime desc ");
                    }
                }
            }

            // Pages hold 20 rows. pageNo 2 gives Limit 20 Offset 40. A negative pageNo adds no
            // limit and loads every matching row.
            if (pageNo >= 0) {
                filtersBuffer.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(pageNo * 20));
            }

            sql += filtersBuffer.toString();
            cursor = db.rawQuery(sql, selectionArgs);
            subCursor = db.rawQuery(subSql, selectionArgs);
            while (cursor.moveToNext()) {
                TaskXfjbPrj taskXfjbPrj = new TaskXfjbPrj();
                taskXfjbPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXfjbPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskXfjbPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                taskXfjbPrj.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
                taskXfjbPrj.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                taskXfjbPrj.setAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
                taskXfjbPrj.setSource(cursor.getInt(cursor.getColumnIndex("f_source")));
                taskXfjbPrj.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                taskXfjbPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXfjbPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXfjbPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskXfjbPrj.setMyCreate( cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                // 加载状态
                loadTbState(taskXfjbPrj, errMsg);

                xfjbPrjList.add(taskXfjbPrj);
            }

            // A count query returns one row. If it returns none, total stays 0.
            if (subCursor.moveToNext()) {
                total = subCursor.getInt(subCursor.getColumnIndex("num"));
            }

            return total;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getXfjbPrjsFromDb error: "
                    + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjsFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (subCursor != null) {
                subCursor.close();
            }
        }
        return -1;
    }

    /**
     * Inserts the record into tb_app_task_lzgd_zd or, when isTj is set, updates the existing row
     * with the same f_id. A null record counts as success with nothing written. An empty id fails.
     */
    public boolean saveLzgdTb(TaskJflzFw taskJflzFw, boolean isTj,StringBuffer errMsg){
        errMsg.setLength(0);
        if( taskJflzFw == null){
            return true;
        }
        if( TextUtils.isEmpty(taskJflzFw.getId()) ){
            errMsg.append("insertLzgdTbToDb id cannot be null");
            return false;
        }

        boolean isRes = true;
        Cursor cursor = null;

        try{
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?" , "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{taskJflzFw.getId()});

            boolean isExist = cursor.moveToNext();

            ContentValues contentValues = toContentValues(taskJflzFw);
            // When the row exists and isTj is false, nothing is written and the result stays true.
            if(isExist){

                if(isTj){
                    int res = (int) db.update( "tb_app_task_lzgd_zd", contentValues, " f_id  =? " ,
                            new String[]{taskJflzFw.getId()});
                    if (res == -1) {
                        isRes = false;
                        errMsg.append("更新数据失败!");
                    }
                }

            }else{
                // SQLiteDatabase.insert returns -1 when the row cannot be inserted.
                long id = db.insert("tb_app_task_lzgd_zd", null, contentValues);
                if (id == -1) {
                    isRes = false;
                    errMsg.append("插入数据失败!");
                }
            }

        }catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("insertJflzTbToDb error:");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "insertJflzTbToDb error: " + ex.getMessage());
            isRes = false;
        }finally {
            if( null != cursor){
                cursor.close();
            }
        }

        return isRes;
    }

    /**
     * Sets f_iscollect on the basic row with this id to 1 or 0. The flag goes into the SQL text,
     * and only the id is bound.
     */
    public boolean updateIsCollectById(String imgID,boolean isCollect,StringBuffer errMsg){
        errMsg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_iscollect=%d  where f_id = ?","basic",
                    isCollect?1:0);
            db.execSQL(sql, new Object[]{String.valueOf(imgID)});
        } catch (Exception ex) {
            errMsg.append("updateIsCollectByID error: ");
            errMsg.append(ex.toString());
            LogUtils2.writeCrashLog(context, "updateIsCollectByID error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Appends one upload record. A null database or record returns false without writing errMsg.
     */
    public boolean addUploadRecord(UploadRecordBean uprecord, StringBuffer errMsg){
        errMsg.setLength(0);
        if( null == db ){
            return false;
        }
        if(null == uprecord){
            return false;
        }
        String sql = "insert into uploadrecord (f_id,f_type,f_uploadtime,f_cloudid) " + "values (?,?,?,?)";
        try {
            db.execSQL(sql,new Object[]{
                    uprecord.getF_id(),uprecord.getType(),uprecord.getUpTime(),uprecord.getServiceCloudId()
            });
            return true;
        }catch (Exception ex){
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "addUploadGalleryRecord error: " + ex.getMessage());
        }
        return false;
    }

}
