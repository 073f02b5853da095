package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Task data access over the shared static db. Each method clears message first, returns false on
 * failure and puts the error text in message.
 */
public class TaskDao {
    private Context context;
    private Media3DTable helper;

    private static SQLiteDatabase db;

    public SQLiteDatabase database = null;

    public boolean deleteMediaByGalleryId(String galleryId, StringBuffer message) {
        message.setLength(0);
        Cursor cursorMedia = null, cursorCount = null;
        try {
            //获取 媒体文件全路径
            String filePath = null;
            String sql = String.format("select f_localpath from %s where  f_galleryid = ?", "media");
            cursorMedia = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});

            // Only the path from the last row survives this loop, so a gallery whose media sit in
            // several folders has only one of them checked for cleanup.
            while (cursorMedia.moveToNext()) {
                filePath = StringUtil.getString(cursorMedia.getString(cursorMedia.getColumnIndex("f_localpath")), "null", "");
            }
            if (!TextUtils.isEmpty(filePath)) {
                //查询 该文件存在的数量
                sql = String.format(Locale.getDefault(), "select count(*) from %s where f_localpath = ?", "media");
                cursorCount = db.rawQuery(sql, new String[]{filePath});
                int resultCount = 0;
                // The count is taken before the rows are deleted, so 1 means this gallery's row is
                // the last one that uses the file. Compare deleteMediaById, which deletes first
                // and so tests for 0.
                while (cursorCount.moveToNext()) {
                    resultCount = cursorCount.getInt(0);
                }
                //数量为1   则说明只剩该项，直接删除
                if (resultCount == 1) {
                    // Deletes the whole folder that holds the file, not just the file, and only
                    // when the count above is exactly 1. A path with no "/" makes lastIndexOf
                    // return -1 and substring throw, so the method returns false before any row is
                    // deleted.
                    String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
                    FileUtil.deleteAllFilesOfDir(dirPath, true);
                }
            }
            sql = String.format("delete from %s where f_galleryid = ?", "media");
            db.execSQL(sql, new Object[]{String.valueOf(galleryId)});
            return true;
        } catch (Exception ex) {
            message.append("deleteMediaByGalleryId error: ");
            message.append(ex.toString());
            LogUtils2.writeCrashLog(context, "deleteMediaByGalleryId error: " + ex.getMessage());
            return false;
        } finally {
            if (cursorMedia != null) {
                cursorMedia.close();
            }
            if (cursorCount != null) {
                cursorCount.close();
            }
        }
    }

    public boolean getLastSynTime(StringBuffer lastSyncTime, String TABLE_NAME, StringBuffer message) {
        message.setLength(0);
        lastSyncTime.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select f_syntime_new from %s where f_id = ?", "basic");
            // TABLE_NAME is used as the f_id key of a row in basic, not as a table name. If no row
            // matches, the method still returns true and lastSyncTime stays empty.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(TABLE_NAME)});

            if (cursor.moveToNext()) {
                lastSyncTime.append(StringUtil.getString(cursor.getString(0), ""));
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            message.append("getLastSynTimeFromDb error: " + ex.toString());
            LogUtils2.writeCrashLog(context, "getLastSynTimeFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns one page of galleries. currentPage and count go straight into the limit clause, and
     * clearList false appends to what galleries already holds.
     */
    public boolean loadGalleries(List<Gallery> galleries, FilterBean filter, boolean isCollect,
                                 StringBuffer message, boolean isUpload, int currentPage, int count, boolean clearList) {
        message.setLength(0);
        if (clearList) {
            galleries.clear();
        }
        Cursor cursor = null;
        String format = "select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply ,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName,f_isMyCreate ,f_lon ,f_lat , f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj  from %s";
        String sql = String.format(format, "basic");
        StringBuffer whereStr = new StringBuffer();
        List<String> whereArgs = new ArrayList<>();
        if (filter != null && filter.getFilters() != null && filter.getFilters().size() > 0) {
            whereStr.append(" where (");
            if (isUpload) {
                whereStr.append(" f_isapply=1 ");
            } else {
                whereStr.append(" f_isapply=0 ");
            }
            for (int i = 0; i < filter.getFilters().size(); i++) {
                // "其他" stands for every type outside the fixed list below. Brackets are added when
                // there is more than one filter, so the and-chain stays one operand of the
                // surrounding "or".
                if (filter.getFilters().get(i).equals("其他")) {
                    if (filter.getFilters().size() > 1) {
                        whereStr.append(" (");
                    }
                    //除了项目，其余类型
                    whereStr.append(" f_type != '" + "实地调研" + "' and " + " f_type != '" + "检查督导" + "' and" +
                            " f_type !='" + "农房审批" + "' and" +
                            " f_type !='" + "批后监管" + "' and f_type != '" + "耕地保护" + "' and f_type != '" +
                            "整治项目跟踪" + "'and f_type != '" +
                            "土地违法巡查" + "'and f_type != '" +
                            "矿山违法巡查" + "'and f_type != '" +
                            "地质灾害隐患点巡查" + "'and f_type != '" +
                            "测量标志点巡查" + "'");
                    if (filter.getFilters().size() > 1) {
                        whereStr.append(" )");
                    }
                } else {
                    // Ordinary type names are bound as arguments. Only the sort field further down
                    // is pasted into the SQL text.
                    whereStr.append(" f_type= ?");
                    whereArgs.add(filter.getFilters().get(i));
                }
                if (i != filter.getFilters().size() - 1) {
                    whereStr.append(" or ");
                }
            }
            whereStr.append("  ) ");
            if (isCollect) {
                whereStr.append(" and f_iscollect=1 ");
            }
        } else {
            if (isCollect) {
                whereStr.append(" where f_iscollect=1 ");
            } else if (isUpload) {
                whereStr.append(" and f_isapply=1 ");
            } else {
                whereStr.append(" and f_isapply=0 ");
            }
        }

        //去除临时任务   任务id
        if (sql.contains("where")) {
            sql = sql.replace("where", " where f_gallery_type != '908' and ");
        } else if (sql.contains("basic")) {
            sql = sql.replace("basic", "basic where f_gallery_type != '908'");
        }
        // 排序信息
        if (filter != null && filter.getSortField() != null) {
            if (filter.getSort() == FilterBean.SortInfo.ASC) {
                whereStr.append(" order by " + filter.getSortField());
            } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                whereStr.append(" order by " + filter.getSortField() + " desc ");
            }
        }
        sql = sql + whereStr.append(" limit " + currentPage + "," + currentPage +
                count).toString();
        try {
            cursor = db.rawQuery(sql, whereArgs.toArray(new String[0]));
            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                // Column indexes follow the select list in format. Adding or reordering a column
                // there means renumbering every read below.
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));
                String creatTime = cursor.getString(2);
                // f_createtime may hold epoch milliseconds or "yyyy-MM-dd HH:mm:ss" text. A value
                // that getLong turns into 0 is parsed as text, so "2019-01-01 08:00:00" becomes
                // its epoch-millisecond string in the device time zone. Unparseable text gets the
                // fixed fallback value.
                if (StringUtil.getLong(creatTime, 0) == 0) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = dateFormat.parse(creatTime);
                        creatTime = String.valueOf(date.getTime());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        creatTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(creatTime);
                gallery.setLastModifyTime(cursor.getString(3));
                gallery.setSynTime(cursor.getString(4));
                gallery.setDeleteTime(cursor.getString(5));
                gallery.setType(cursor.getString(6));
                gallery.setDesc(cursor.getString(7));
                gallery.setShape(cursor.getString(8));
                gallery.setSyn(cursor.getInt(9) == 1);
                gallery.setDel(cursor.getInt(10) == 1);
                gallery.setCollect(cursor.getInt(11) == 1);
                gallery.setApply(cursor.getInt(12) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(14), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(15), "null", ""));
                gallery.setDrawShape(cursor.getInt(16) == 1);
                gallery.setEnableDrawShape(cursor.getInt(17) == 1);
                gallery.setGalleryName(StringUtil.getString(cursor.getString(18), "null", ""));
                gallery.setMyCreate(cursor.getInt(19) == 1);
                //取出数据库中存储时的坐标
                gallery.setLon(cursor.getDouble(20));
                gallery.setLat(cursor.getDouble(21));
                gallery.setFromId(StringUtil.getString(cursor.getString(22), "null", ""));
                // A null or non-numeric f_gallery_type throws here. The whole load then returns
                // false, and galleries keeps any rows added before it.
                gallery.setGalleryType(Integer.valueOf(cursor.getString(23)));
                gallery.setTbbh(StringUtil.getString(cursor.getString(24), "null", ""));
                gallery.setTbmj(StringUtil.getString(cursor.getString(25), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(26), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(27), "null", ""));
                gallery.setTaskType(StringUtil.getString(cursor.getString(28), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(29), "null", ""));
                gallery.setStatu(cursor.getInt(30));
                gallery.setTaskName(StringUtil.getString(cursor.getString(31), "null", ""));
                gallery.setTblx(StringUtil.getString(cursor.getString(32), "null", ""));
                gallery.setOriType(StringUtil.getString(cursor.getString(33), "null", ""));
                gallery.setOriId(StringUtil.getString(cursor.getString(34), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(35), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(36), "null", ""));
                galleries.add(gallery);
            }
            return true;
        } catch (Exception ex) {
            message.append("getUploadSnapGalleryListFromDb error: ");
            LogUtils2.writeCrashLog(context, "getUploadSnapGalleryListFromDb error: " + ex.getMessage());
            message.append(ex.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized boolean commitGallery(String TABLE_NAME, StringBuffer message) {
        message.setLength(0);
        // If opening fails, database is not closed here. After an import, successful or not, it is
        // closed and cleared so the next call starts fresh. Being synchronized keeps two commits
        // from sharing the field.
        if (!openGalleryDownloadDb(TABLE_NAME, message)) {
            return false;
        }
        if (!importAllGalleries(message)) {
            if (database != null) {
                database.close();
                this.database = null;
            }
            return false;
        }
        if (database != null) {
            database.close();
            this.database = null;
        }
        return true;
    }

    public boolean setTbNumToPrj(TaskPrj taskPrj, StringBuffer message) {
        message.setLength(0);
        if (taskPrj == null) {
            message.append("setTbNumToPrj prj cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            //查询任务数
            String tableName = getTableName(taskPrj.getBizId());
            String prjId = String.valueOf(taskPrj.getId());
            // One row comes back. tb_num counts all of the project's rows and num_wdc counts only
            // those with f_task_state 0. prjId is bound twice, once for the subquery and once for
            // the outer count.
            String sql = String.format("select (select count(*) as result from %s where f_prjid = ?) as tb_num, count(*) as num_wdc from %s where f_prjid = ? and f_task_state = %s", tableName, tableName, 0);
            cursor = db.rawQuery(sql, new String[]{prjId, prjId});
            while (cursor.moveToNext()) {
                int resultCount = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("tb_num")), 0);
                taskPrj.setTbNum(resultCount);
                int countWDC = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_wdc")), 0);
                taskPrj.setTbNumWdc(countWDC);
            }
            return true;
        } catch (Exception ex) {
            message.append("setTbNumToPrj error: ");
            message.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "setTbNumToPrj error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean deleteMediaById(String imageId, Gallery gallery,
                                   String galleryid, boolean b, boolean isNewTask, StringBuffer message) {
        message.setLength(0);
        Cursor mediaCursor = null, cursorCount = null;
        try {
            //获取 媒体文件全路径
            String filePath = "";
            String sql = String.format(Locale.getDefault(), "select f_localpath from %s where f_id = ? and f_galleryid = ?", "media");
            mediaCursor = db.rawQuery(sql, new String[]{String.valueOf(imageId), String.valueOf(galleryid)});

            if (mediaCursor.moveToNext()) {
                filePath = StringUtil.getString(mediaCursor.getString(0), "null", "");
                //写入日志库的删除语句
                sql = String.format("delete from %s where f_id = '%s' and f_galleryid = '%s'", "media",
                        imageId, galleryid);
                // The row is deleted before the count below, so a count of 0 means no other media
                // row still points at the same file.
                db.execSQL(String.format("delete from %s where f_id = ? and f_galleryid = ?", "media"),
                        new Object[]{String.valueOf(imageId), String.valueOf(galleryid)});

                if (!TextUtils.isEmpty(filePath)) {
                    //查询 该文件存在的数量
                    String countSql = String.format(Locale.getDefault(), "select count(*) from %s where f_localpath = ?", "media");
                    cursorCount = db.rawQuery(countSql, new String[]{filePath});
                    int resultCount = 0;
                    while (cursorCount.moveToNext()) {
                        resultCount = cursorCount.getInt(0);
                    }
                    //数量为0   说明库中已经没有了，直接删除掉对应文件
                    if (resultCount == 0) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                //修改文件夹最后修改时间为当前时间
                long currentTimeMillis = System.currentTimeMillis();
                // The gallery's last-modify time is updated only when b is set. Any failure only
                // lands in message and does not change the result.
                if (b && gallery != null) {
                    updateLastModifyTimeById(gallery.getBizid(), galleryid, String.valueOf(currentTimeMillis), message);
                }

                //更新任务状态  检测是否完成
                if (gallery != null && !TextUtils.isEmpty(gallery.getBizid())) {
                    Gallery taskGallery = getTaskByType(gallery.getBizid(), gallery.getId(), message);
                    boolean isNeedUpdate = false;
                    if (taskGallery != null) {
                        List<Media> mediaList = new ArrayList<>();
                        TaskPrj prj = loadPrjByType(taskGallery.getBizid(), taskGallery.getPrjid(), message);
                        if (prj != null && loadMediaListByGalleryId(taskGallery.getId(), mediaList, message)) {
                            if (Constant.checkTaskTbStateAfterInfoChange(taskGallery, prj, mediaList)) {
                                isNeedUpdate = true;
                            }
                        }
                        // isNeedUpdate can only be true when prj was loaded, so prj is non-null in
                        // the "-7" branch.
                        if (isNeedUpdate) {
                            updateTaskTbState(taskGallery.getTaskState(), taskGallery.getId(), taskGallery.getBizid(), message);
                            if ("6".equals(taskGallery.getBizid())) {
                                updateDczfTjState(taskGallery.getTjState(), taskGallery.getId(), message);
                            } else if ("-7".equals(taskGallery.getBizid())) {
                                updateLzgdTjState(prj.getTjState(), prj.getId(), message);
                            }
                        }
                    }
                }

                //是否需要修改操作记录
                if (isNewTask) {
                    OperRecord record = getMediaOperRecord(imageId, message);
                    if (record == null) {
                        record = new OperRecord();
                        record.setId(UUID.randomUUID().toString());
                        record.setObjType(3);
                        record.setObjId(imageId);
                        record.setParentObjId(galleryid);
                        record.setOperTime(String.valueOf(currentTimeMillis));
                        record.setOperUserid((String) SharedPrefrencesUtil.getData(context, "user", "userId", ""));
                        record.setOperOri(1);
                        record.setOperType(3);
                        if (!insertOperRecordToDb(record, message)) {
                            Log.e("haha", "deleteMediaByID: " + message);
                        }
                    } else if (!deleteOperRecord(record, message)) {
                        Log.e("haha", "deleteMediaByID: " + message);
                    }
                }

                //插入删除信息到日志库
                GalleryLogBean logBean = new GalleryLogBean(galleryid, "" + System.currentTimeMillis(),
                        "删除媒体信息", sql);
                GalleryLogDb logDb = GalleryLogDb.getInstance(context);
                logDb.insertLog(logBean, message);
            }
            // Also returns true when no row matched, with nothing changed. message may still hold
            // errors from the helper calls above, because they share the buffer.
            return true;
        } catch (Exception ex) {
            message.append("deleteMediaByID error: ");
            message.append(ex.toString());
            LogUtils2.writeCrashLog(context, "deleteMediaByID error: " + ex.getMessage());
        } finally {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
            if (cursorCount != null) {
                cursorCount.close();
            }
        }
        return false;
    }

    /**
     * 找到同步时间最早的时间，并收集每个任务的同步时间。
     *
     * @param timeBuffer  执行后包含最早的同步时间
     * @param syncDataMap 以任务Id为键，其同步时间为值
     * @param message     错误信息
     * @return 查询是否成功
     */
    public boolean loadSynTimes(StringBuffer timeBuffer, HashMap<String, String> syncDataMap, StringBuffer message) {
        message.setLength(0);
        timeBuffer.setLength(0);
        syncDataMap.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select f_syntime_new, f_id from %s where f_syntime_new is not null and f_syntime_new <> '' order by f_syntime_new asc", "basic");
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String time = StringUtil.getString(cursor.getString(0), "");
                String taskId = StringUtil.getString(cursor.getString(1), "");
                if (timeBuffer.length() == 0) {
                    timeBuffer.append(time);
                }
                // A repeated f_id keeps the time from the later row, which is the larger one in
                // this ordering.
                syncDataMap.put(taskId, time);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            message.append("getLastSynTimeFromDb error: " + ex.toString());
            LogUtils2.writeCrashLog(context, "getLastSynTimeFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 按上传状态加载任务项目
     *
     * @param wjbsPrjList 任务列表
     */
    public boolean loadUploadPrjs(int uploadType, List<TaskWjbsPrj> wjbsPrjList, StringBuffer message) {
        message.setLength(0);
        if (wjbsPrjList == null) {
            message.append("getUploadWjbsPrjsFromDb wjbsPrjList cannot be null");
            return false;
        }
        wjbsPrjList.clear();
        List<TaskWjbsTb> wjbsTbList = new ArrayList<>();

        //查找出所有上传失败或未上传的 任务

        if (uploadType == TaskUploadActivity.WEI_UPLOAD) {
            List<Integer> stateList = new ArrayList<>();
            stateList.add(1);
            stateList.add(3);
            if (!queryWjbsTbsByState(null, stateList, wjbsTbList, message)) {
                return false;
            }
        } else {
            if (!queryWjbsTbs(null, 2, wjbsTbList, message)) {
                return false;
            }
        }
        //遍历检测 工作项目是否已经记录
        for (TaskWjbsTb wjbsTb : wjbsTbList) {
            boolean hasExsit = false;
            for (TaskWjbsPrj wjbsPrj : wjbsPrjList) {
                if (wjbsPrj.getId().equals(wjbsTb.getPrjid())) {
                    hasExsit = true;
                }
            }
            if (!hasExsit) {
                TaskWjbsPrj wjbsPrj = new TaskWjbsPrj();
                // A failed project lookup aborts the whole call and leaves the projects already
                // added in wjbsPrjList.
                if (!getWjbsPrj(wjbsTb.getPrjid(), wjbsPrj, message)) {
                    return false;
                }
                // Projects that come back with an empty id are skipped. Every id kept in the list
                // is therefore non-empty, which the equals check above relies on.
                if (!TextUtils.isEmpty(wjbsPrj.getId())) {
                    wjbsPrjList.add(wjbsPrj);
                }
            }
        }
        return true;
    }
}
