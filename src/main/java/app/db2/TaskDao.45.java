package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * 任务数据库操作类
 */
public class TaskDao {
    // 图斑、复绘任务主表
    public static final String STR_TABLE_NAME_TASK = "tb_app_task";
    // 耕地流转任务主表
    public static final String STR_TABLE_NAME_TASK_PRJ_LZGD = "tb_app_task_lzgd_prj";

    private static SQLiteDatabase db;
    private Context context;
    private String colorColumn = "f_color";

    private Media2DTable taskHelper;
    private Media3DTable helper;

    /**
     * Clears and refills the given list with distinct batch values from the farmland transfer
     * project table, keeping query order. Returns false when the list is null or the query throws,
     * with the reason in info.
     */
    public boolean loadBatchFilters(List<BatchFilterBean> lzgdBatchList, StringBuffer info) {
        info.setLength(0);
        if (lzgdBatchList == null) {
            info.append("getJflzBatchList error: getLzgdBatchList cannot be null");
            return false;
        }

        lzgdBatchList.clear();
        boolean isSuccess = false;
        Cursor cursor = null;
        try {
            String sql;

            sql = String.format(Locale.getDefault(), "select f_sjpc from %s where f_bizid = '%s'",
                    STR_TABLE_NAME_TASK_PRJ_LZGD, "7");
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String sjpc = StringUtil.getStringIgnoreCase(cursor.getString(0), "null", "");
                BatchFilterBean lzgdBatchInfo = null;
                if (!TextUtils.isEmpty(sjpc)) {
                    lzgdBatchInfo = new BatchFilterBean(sjpc, false);
                } else {
                    lzgdBatchInfo = new BatchFilterBean("其他", false);// 以null和空字符串作为“其他”批次
                }

                // Linear scan keeps only the first bean per batch name, and the match is
                // case-sensitive. Every empty batch collapses into the single "其他" entry.
                boolean isExist = false;
                for (BatchFilterBean info2 : lzgdBatchList) {
                    if (lzgdBatchInfo.getBatch().equals(info2.getBatch())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    lzgdBatchList.add(lzgdBatchInfo);
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("getJflzBatchList error: ");
            info.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzBatchList error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isSuccess;
    }

    /**
     * Reads only the first project row for prjId and loads its last picture into gallery. Returns
     * false when either id is null, when the type maps to no table or to the main task table, or
     * when no row matches.
     */
    public boolean loadTaskLastPic(String prjId, String prjType, Gallery gallery, StringBuffer info) {
        if (prjId == null) {
            return false;
        }
        if (prjType == null) {
            return false;
        }

        boolean isSuccess = false;
        Cursor cursor = null;
        try {
            String tempTable = getTableName(prjType);
            if (!TextUtils.isEmpty(tempTable) && !tempTable.equals(STR_TABLE_NAME_TASK)) {
                String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", tempTable);
                cursor = db.rawQuery(sql, new String[]{prjId});
                // 只取第一条记录
                if (cursor.moveToNext()) {
                    String id = StringUtil.getString(
                            cursor.getString(cursor.getColumnIndex("f_id")), "null", "");
                    // A Gallery created here is only a local reference, so the caller learns only
                    // the success flag.
                    if (gallery == null) {
                        gallery = new Gallery();
                    }
                    gallery.setId(id);
                    isSuccess = loadLastPicPath(gallery, info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "getTaskLastPicFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isSuccess;
    }

    // 批量处理云端被删任务的已下载关联信息
    public boolean handleDczfWebDelInfo(List<String> downCopyIds, StringBuffer info) {
        info.setLength(0);
        // An empty or null id list is a no-op that counts as success.
        if (CollectionUtil.isEmpty(downCopyIds)) {
            return true;
        }

        String sql;
        boolean isSuccess = false;
        Cursor cursor1 = null;
        Cursor cursor2 = null;
        // Per-project failures below are only logged. The method returns false only when an
        // exception escapes, so true does not mean every project was handled.
        try {
            // f_ismytask = 0 的任务：直接删除
            sql = String.format(Locale.getDefault(), "select f_id from %s where f_ismytask = 0",
                    "tb_task_dczf_prj");
            cursor1 = db.rawQuery(sql, null);
            String id;
            while (cursor1.moveToNext()) {
                id = StringUtil.getString(cursor1.getString(0), "null", "");
                // A project is deleted only when it is both not my task and listed in downCopyIds.
                if (downCopyIds.contains(id)) {
                    if (!deletePrjAndTb(id, "6", info)) {
                        Log.e("haha", "handleDczfWebDelInfo: " + info);
                    }
                }
            }

            // f_ismytask = 1 的任务：改为我创建的任务，并更新其过程记录的媒体关联
            sql = String.format(Locale.getDefault(), "select f_id from %s where f_ismytask = 1",
                    "tb_task_dczf_prj");
            cursor2 = db.rawQuery(sql, null);
            while (cursor2.moveToNext()) {
                id = StringUtil.getString(cursor2.getString(0), "null", "");
                // Projects marked as my task are kept and switched to my creation. Only after that
                // switch succeeds are the media links of their process records updated.
                if (downCopyIds.contains(id)) {
                    if (changeDczfTaskToMyCreate(id, false, info)) {
                        sql = String.format(Locale.getDefault(), "select f_id from %s where f_prjid = ?",
                                "tb_task_dczf");
                        Cursor cursor3 = db.rawQuery(sql, new String[]{id});
                        while (cursor3.moveToNext()) {
                            // From here on, id holds record ids, not the project id. The project
                            // id is no longer needed for this loop pass.
                            id = StringUtil.getString(cursor3.getString(0), "null", "");
                            if (!TextUtils.isEmpty(id)) {
                                if (!updateGalleryMediaApply(id, false, info)) {
                                    Log.e("haha", "handleDczfWebDelInfo: " + info);
                                }
                            }
                        }
                        cursor3.close();
                    } else {
                        Log.e("haha", "handleDczfWebDelInfo: " + info);
                    }
                }

            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("handleDczfWebDelInfo error: " + e.getMessage());
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return isSuccess;
    }

    // 判断是否存在带任务类型的旧任务相册记录
    public boolean isExistOldTaskGallery(StringBuffer info) {
        info.setLength(0);
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where f_gallery_type = '%s' and f_tasktype is not null and f_tasktype <> ''",
                    "basic", 908);
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            info.setLength(0);
            LogUtils2.writeCrashLog(context, "isExistOldTaskGallery error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 更新媒体标记位
    public boolean updateMediaMarkState(String mediaId, boolean isMark, StringBuffer info) {
        info.setLength(0);
        try {
            // The flag is stored as 1 for marked and 0 for unmarked.
            String sql = String.format(Locale.getDefault(), "update %s set f_mark = %d  where f_id = ?",
                    "media", isMark ? 1 : 0);
            db.execSQL(sql, new Object[]{mediaId});
        } catch (Exception e) {
            info.append("updateMediaMarkState " + mediaId + " error: ");
            info.append(e.toString());
            LogUtils2.writeCrashLog(context, info.toString());
            return false;
        }
        return true;
    }

    // 删除作业记录
    public boolean delMediaOperRecordFromDb(String objId, String parentObjId, StringBuffer info) {
        info.setLength(0);
        try {
            // Both ids must match the same row. In SQLite a bound null never equals anything, so a
            // null id deletes nothing.
            String sqlFormat = "delete from %s where f_objid = ? and f_parentobjid = ?";
            String sql = String.format(Locale.getDefault(), sqlFormat, "operrecord");
            db.execSQL(sql, new Object[]{objId, parentObjId});
        } catch (Exception e) {
            e.printStackTrace();
            info.append("delMediaOperRecordFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "delMediaOperRecordFromDb error: " + e.getMessage());
            return false;
        }
        return true;
    }
}
