package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every method clears bufMsg first and reports failure through it together with its return value.
 * db is static, so all instances work on the same database.
 */
public class TaskDao {
    private Context context;
    private static SQLiteDatabase db;
    private Media3DTable helper;

    //所有表的f_color的列名
    private String colorColumn = "f_color";

    /**
     * 在一个事务中处理某个图斑的多个表记录
     *
     * @param bizId  图斑所属业务id
     * @param galid  图斑id
     * @param bufMsg 保存错误信息
     * @return 是否处理成功
     */
    public boolean updateInTransaction(String bizId, String galid, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        db.beginTransaction();//开启事物
        boolean success = true;
        if (!deleteGalleryOperRecords(galid, bufMsg)) {
            success = false;
        } else {
            // The sync time is only touched after the operation records were deleted successfully.
            if (!updateSyntime(bizId, galid, bufMsg)) {
                success = false;
            }
        }
        // Both steps must have returned true; if either failed, endTransaction discards whatever
        // the other step already wrote for this gallery.
        if (success) {
            db.setTransactionSuccessful();//有异常的话，没有这句则回滚
        }
        db.endTransaction();
        return success;
    }

    /**
     * 查询某个业务的所有图斑
     *
     * @param prjId     项目id，不为空查询该项目下的所有图斑，为空查询所有图斑
     * @param galleries 数据查询后存放的容器
     * @param bufMsg    保存错误信息
     * @return 数据库中的图斑总数，-1表示失败
     */
    public int queryGalleriesFromDb(String prjId, SortType sortType, TaskState taskState, String filterTbbh, int page, List<Gallery> galleries, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        // galleries is cleared up front, so after any later failure it may hold a partial page.
        if (galleries == null) {
            bufMsg.append("getYbrwTbsFromDb galleryList cannot be null");
            return -1;
        } else {
            galleries.clear();
        }

        Cursor cursor = null;
        Cursor countCursor = null;
        try {
            String sql;
            String countSql;
            // Arguments are added in the order their placeholders appear in the SQL; any new
            // filter must keep that order.
            List<String> args = new ArrayList<>();
            if (TextUtils.isEmpty(prjId)) {
                // f_bizid is always matched against "1"; only f_prjid varies between the two
                // branches.
                sql = String.format("select * from %s where f_bizid = '%s' ", "tb_app_task", "1");
                countSql = String.format("select count(*) as num from %s where f_bizid = '%s' ", "tb_app_task", "1");
            } else {
                sql = String.format("select * from %s where f_bizid = '%s' and f_prjid = ? ", "tb_app_task", "1");
                countSql = String.format("select count(*) as num from %s where f_bizid = '%s' and f_prjid = ? ", "tb_app_task", "1");
                args.add(prjId);
            }

            StringBuilder sqlSpliceBuilder = new StringBuilder();
            // A state of 9 adds no state filter.
            if (null != taskState && taskState.getState() != 9) {
                sqlSpliceBuilder.append(String.format(Locale.getDefault(), " and f_task_state = %d ", taskState.getState()));
            }
            String[] selectionArgs = null;
            if (!TextUtils.isEmpty(filterTbbh)) {
                sqlSpliceBuilder.append(" and f_tbbh like ? ");
                args.add("%" + filterTbbh + "%");
            }
            if (!args.isEmpty()) {
                selectionArgs = args.toArray(new String[0]);
            }
            // The count query takes the filters before ordering and paging are appended, so it
            // returns the total of all matching rows, not the size of one page.
            countSql += sqlSpliceBuilder.toString();

            // A null sort type, or any other value, adds no order by clause.
            String orderBy = "";
            if (SortType.Desc == sortType) {
                orderBy = " order by f_lastmodifytime desc ";
                sqlSpliceBuilder.append(orderBy);
            } else if (SortType.Asc == sortType) {
                orderBy = " order by f_lastmodifytime asc ";
                sqlSpliceBuilder.append(orderBy);
            }

            //每页20条
            if(page >= 0){
                int offset = page * 20;
                sqlSpliceBuilder.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(offset));
            }
            sql += sqlSpliceBuilder.toString();
            cursor = db.rawQuery(sql, selectionArgs);
            // Both queries share selectionArgs; this works only because they contain the same
            // placeholders in the same order, f_prjid first and f_tbbh second.
            countCursor = db.rawQuery(countSql, selectionArgs);

            while (cursor.moveToNext()) {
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
                gallery.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                gallery.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                gallery.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                gallery.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                gallery.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                gallery.setDroneState(cursor.getInt(cursor.getColumnIndex("f_drone_state")));
                gallery.setDroneTime(cursor.getLong(cursor.getColumnIndex("f_drone_time")));
                // A failure here returns -1 with galleries already holding the rows read so far;
                // finally still closes both cursors.
                if (!loadLastPicPath(gallery, bufMsg)) {
                    return -1;
                }
                galleries.add(gallery);
            }

            // If the count query yields no row, the total stays 0.
            int count = 0;
            if(countCursor.moveToNext()){
                count = countCursor.getInt(countCursor.getColumnIndex("num"));
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("getYbrwTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getYbrwTbsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return -1;
    }

    /**
     * 任务项目信息写入数据库
     *
     * @param prj    需要写入数据库的对象
     * @param bufMsg 保存错误信息
     * @return 是否写入成功
     */
    public boolean insertPrjToDb(TaskPrj prj, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        if (prj == null || TextUtils.isEmpty(prj.getId())) {
            bufMsg.append("insertYbrwPrjToDb prj or id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task_prj");
            cursor = db.rawQuery(sql, new String[]{prj.getId()});
            Object[] bindArgs;
            // An existing f_id is updated in place, otherwise a new row is inserted. The bind
            // arrays must follow their column lists: f_id is last for the update and first for the
            // insert.
            if (cursor.moveToNext()) {
                //该记录存在
                sql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_mj = ?, f_createtime = ?, f_assigntime = ?, f_userid = ? where f_id = ?",
                        "tb_app_task_prj");
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getPrjName(), ""), StringUtil.getString(prj.getPrjNum(), ""),
                        StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getAssignTime(), ""),
                        StringUtil.getString(prj.getUserid(), ""), StringUtil.getString(prj.getId(), "")};
            } else {
                //该记录不存在
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_name, f_num, f_mj, f_createtime, f_assigntime, f_userid) values (?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_app_task_prj");
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getPrjName(), ""),
                        StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getAssignTime(), ""), StringUtil.getString(prj.getUserid(), "")};
            }
            db.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("insertYbrwPrjToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "insertYbrwPrjToDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 任务项目列表信息批量写入数据库
     *
     * @param prjList 需要写入数据库的list
     * @param bufMsg  保存错误信息
     * @return 是否写入成功
     */
    public boolean insertPrjListToDb(List<TaskPrj> prjList, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        // A null list counts as success and writes nothing.
        if (prjList == null) {
            return true;
        }

        // Null entries and entries without an id are skipped. The first failed write stops the
        // loop, and projects written before it stay in the table; bufMsg then holds only that
        // failure's message because insertPrjToDb clears it each call.
        for (TaskPrj prj : prjList) {
            if (prj != null && !TextUtils.isEmpty(prj.getId())) {
                if (!insertPrjToDb(prj, bufMsg)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 工单项目更新提交状态
     * @param taskStateTj 最新提交状态
     * @param prjId 项目id
     * @param bufMsg  保存错误信息
     * @return 保存结果
     */
    public boolean updateLzgdTjState(int taskStateTj, String prjId, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_app_task_lzgd_prj",
                    taskStateTj);
            // String.valueOf turns a null prjId into the text "null". The call returns true even
            // when no row matched.
            db.execSQL(sql, new Object[]{String.valueOf(prjId)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("updateLzgdTjState error: ");
            bufMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateLzgdTjState error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 根据图斑id更新其所属工单项目的提交状态
     * @param taskStateTj 最新提交状态
     * @param tbId 图斑id
     * @param bufMsg  保存错误信息
     * @return 保存结果
     */
    public boolean updateLzgdTjStateByTbId(int taskStateTj, String tbId, StringBuffer bufMsg) {
        bufMsg.setLength(0);

        Cursor cursor = null;
        String prjid = null;
        try {
            String sql = String.format(Locale.getDefault(), "select f_prjid from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(tbId)});
            if (cursor.moveToNext()) {
                prjid = StringUtil.getString(cursor.getString(0), "null", "");
            }

            // If the tb has no row, or its f_prjid is empty, nothing is updated and true is still
            // returned.
            if (!TextUtils.isEmpty(prjid)) {
                sql = String.format(Locale.getDefault(),
                        "update %s set f_task_state_tj = %d where f_id = ?",
                        "tb_app_task_lzgd_prj",
                        taskStateTj);
                db.execSQL(sql, new Object[]{prjid});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("updateLzgdTjStateByTbId error: ");
            bufMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateLzgdTjStateByTbId error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 把指定项目下的巡查图斑信息从数据库中读取到taskXcJgTb中（有多条记录时保留最后一条）
     *
     * @param prjId      项目id
     * @param taskXcJgTb 查询结果
     * @param bufMsg     保存错误信息
     * @return 是否查询成功
     */
    public boolean queryRcxcTbsByPrjId(String prjId, TaskXcJgTb taskXcJgTb, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        if (null == prjId) {
            bufMsg.append("getRcxcTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (null == taskXcJgTb) {
            bufMsg.append("getRcxcTbsByPrjIdFromDb taskXcJgTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_prjid = ?",
                    "tb_task_rcxc");

            cursor = db.rawQuery(sql, new String[]{prjId});
            // Every row overwrites the same object, so with several rows the last one wins; with
            // none, taskXcJgTb keeps its previous values and true is still returned.
            while (cursor.moveToNext()) {
                taskXcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskXcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                taskXcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                taskXcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskXcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskXcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                taskXcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskXcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                // Unlike the other integer columns, f_task_state is read as text and falls back to
                // 0 when StringUtil.getInt cannot use it.
                taskXcJgTb.setTaskState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0));
                taskXcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("getRcxcTbsByPrjIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcTbsByPrjIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获取数据库中已保存的图斑个数
     *
     * @param bufMsg 保存错误信息
     * @return 图斑个数，-1失败
     */
    public int getGallerySize(StringBuffer bufMsg) {
        bufMsg.setLength(0);
        Cursor cursor = null;
        try {
            // count(*) always yields one row, so an empty table gives 0 and -1 only follows an
            // exception.
            cursor = db.rawQuery("select count(*) as result  from basic", null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count;
            }
        } catch (Exception e) {
            bufMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getGallerySize error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 把图斑表中不是时间戳的createTime转换为时间戳，解析失败时填充默认值
     *
     * @param bufMsg 保存错误信息
     * @return 是否写入成功
     */
    public boolean fixCreateTimes(StringBuffer bufMsg) {
        bufMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format("select f_id, f_createtime from %s", "basic");

            cursor = db.rawQuery(sql, null);
            // Each row is updated on its own while the cursor is still open; an exception stops
            // the loop, and rows already rewritten stay rewritten.
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String createtime = cursor.getString(1);
                long time = StringUtil.getLong(createtime, 0L);
                if(time == 0){
                    // Text in "yyyy-MM-dd HH:mm:ss" form is read in the device's default time zone
                    // and stored as epoch milliseconds. Any value for which getLong yields 0 lands
                    // here, and a null value makes parse throw, so it gets the fallback.
                    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = ft.parse(createtime);
                        createtime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        //解析失败时使用默认时间戳
                        createtime = "1546142400000";
                    }
                    sql = String.format("update %s set f_createtime = ? where f_id = ?", "basic");
                    db.execSQL(sql, new Object[]{createtime, String.valueOf(id)});
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("handleCreateTimeInDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "handleCreateTimeInDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 对operrecord表进行清空
     *
     * @param bufMsg 保存错误信息
     * @return 是否删除成功
     */
    public boolean clearOperRecordFromDb(StringBuffer bufMsg) {
        bufMsg.setLength(0);
        try {
            // where 1=1 matches every row, so the table is emptied but kept.
            String sql = String.format(Locale.getDefault(),
                    "delete from %s where 1=1",
                    "operrecord");
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("clearOperRecordFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "clearOperRecordFromDb error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 获取某个图斑已上传的upload的type
     *
     * @param galleryId 图斑id
     * @param typeList  查询结果集
     * @param bufMsg    保存错误信息
     * @return 是否获取成功
     */
    public boolean getGalleryUploadTypeList(String galleryId, List<Integer> typeList, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        // typeList must not be null; it is cleared even when galleryId is null.
        typeList.clear();

        if (null == galleryId) {
            return true;
        }

        Cursor cursor = null;
        try {
            String sql = "select f_type from uploadrecord where f_id = ? order by f_uploadtime desc";
            cursor = db.rawQuery(sql, new String[]{galleryId});

            // Rows come newest first and each type is kept only at its first sighting, so the
            // types end up ordered by their latest upload.
            while (cursor.moveToNext()) {
                int uploadType = cursor.getInt(cursor.getColumnIndex("f_type"));
                if (!typeList.contains(uploadType)) {
                    typeList.add(Integer.valueOf(uploadType));
                }
            }
            return true;
        } catch (Exception e) {
            bufMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getGalleryUploadTypeList error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

}
