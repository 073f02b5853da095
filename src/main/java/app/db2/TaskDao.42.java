package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

// Local database access for task, gallery and sync records.
public class TaskDao {
    private Context context;
    private Media3DTable helper;
    /**
     * Static, so every TaskDao instance reads and writes through the same database handle.
     */
    private static SQLiteDatabase db;

    /**
     * Fills the caller's gallery from the tb_app_task row with this id. It returns false with
     * errMsg set on null input or failure. When no row matches it returns true and leaves gallery
     * unchanged, and when several match the last row's values win.
     */
    public boolean loadGallery(String tbId, Gallery gallery, StringBuffer errMsg) {
        Cursor cursor = null;
        // errMsg is cleared first so that after the call it holds only this call's message.
        errMsg.setLength(0);
        if (tbId == null) {
            errMsg.append("getYbrwTbByIdFromDb tbId cannot be null");
            return false;
        } else if (gallery == null) {
            errMsg.append("getYbrwTbByIdFromDb gallery cannot be null");
            return false;
        } else {
            try {
                cursor = db.rawQuery(String.format("select * from %s where f_id = ? ", new Object[]{"tb_app_task"}), new String[]{tbId});
                while (cursor.moveToNext()) {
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
                    boolean z = false;
                    // Flags are stored as integers. Only exactly 1 reads as true, and any other
                    // value reads as false.
                    gallery.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                    if (cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1) {
                        z = true;
                    }
                    gallery.setUploaded(z);
                    gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                    // The last picture path is loaded per row after the fields are set. A failure
                    // there ends the load with false, but the fields already copied into gallery
                    // stay set.
                    if (!loadLastPicPath(gallery, errMsg)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("getYbrwTbByIdFromDb error: " + e.getMessage());
                LogUtils2.writeCrashLog(this.context, "getYbrwTbByIdFromDb error: " + e.getMessage());
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Inserts a tb_task_xmjg row when none has this id, otherwise updates that row. A null item
     * counts as success with nothing written, while a null id is an error.
     */
    public boolean saveXmjgTb(TaskXcJgTb xmjgTb, StringBuffer errMsg) {
        Cursor cursor = null;
        errMsg.setLength(0);
        if (xmjgTb == null) {
            return true;
        }
        if (xmjgTb.getId() == null) {
            errMsg.append("insertXmjgTbToDb id cannot be null");
            return false;
        }
        try {
            cursor = db.rawQuery(String.format(Locale.getDefault(), "select * from %s where f_id = ?", new Object[]{"tb_task_xmjg"}), new String[]{xmjgTb.getId()});
            // The cursor only serves this existence check. It stays open through the write and is
            // closed in finally.
            boolean exists = cursor.moveToNext();
            String sql = !exists ? String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx, f_wyjl, f_sign, f_createtime, f_assigntime, f_shape, f_shape1, f_mj, f_cloudid, f_vipcloudid, f_webcloudid, f_task_state, f_ismycreate, f_requestid,f_task_to_task_from_type,f_task_to_task_orgid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{"tb_task_xmjg"}) : String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_prjid = ?, f_wyjg = ?, f_wylx = ?, f_wyjl = ?, f_sign = ?, f_createtime = ?, f_assigntime = ?, f_shape = ?, f_shape1 = ?, f_mj = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, f_task_state = ? , f_ismycreate = ?, f_requestid = ?, f_task_to_task_from_type = ? ,f_task_to_task_orgid = ?  where f_id = ?", new Object[]{"tb_task_xmjg"});
            // Argument order must follow the placeholders. The id comes first for the insert but
            // last for the update, where it binds the where clause. Both arrays hold 20 values,
            // and booleans are written as 1 or 0.
            Object[] args = !exists ? new Object[]{StringUtil.getString(xmjgTb.getId(), ""), StringUtil.getString(xmjgTb.getBizid(), ""), StringUtil.getString(xmjgTb.getPrjid(), ""), StringUtil.getString(xmjgTb.getWyjg(), ""), StringUtil.getString(xmjgTb.getWylx(), ""), StringUtil.getString(xmjgTb.getWyjl(), ""), StringUtil.getString(xmjgTb.getSign(), ""), StringUtil.getString(xmjgTb.getCreatTime(), ""), StringUtil.getString(xmjgTb.getAssigntime(), ""), StringUtil.getString(xmjgTb.getShape(), ""), StringUtil.getString(xmjgTb.getShape1(), ""), StringUtil.getString(xmjgTb.getMj(), ""), StringUtil.getString(xmjgTb.getCloudId(), ""), StringUtil.getString(xmjgTb.getVipCloudId(), ""), StringUtil.getString(xmjgTb.getWebCloudId(), ""), Integer.valueOf(xmjgTb.getTaskState()), Integer.valueOf(xmjgTb.isMyCreate() ? 1 : 0), StringUtil.getString(xmjgTb.getRequestId(), ""), Integer.valueOf(xmjgTb.getTask2TaskfromType()), StringUtil.getString(xmjgTb.getTask2Taskorgid(), "")} : new Object[]{StringUtil.getString(xmjgTb.getBizid(), ""), StringUtil.getString(xmjgTb.getPrjid(), ""), StringUtil.getString(xmjgTb.getWyjg(), ""), StringUtil.getString(xmjgTb.getWylx(), ""), StringUtil.getString(xmjgTb.getWyjl(), ""), StringUtil.getString(xmjgTb.getSign(), ""), StringUtil.getString(xmjgTb.getCreatTime(), ""), StringUtil.getString(xmjgTb.getAssigntime(), ""), StringUtil.getString(xmjgTb.getShape(), ""), StringUtil.getString(xmjgTb.getShape1(), ""), StringUtil.getString(xmjgTb.getMj(), ""), StringUtil.getString(xmjgTb.getCloudId(), ""), StringUtil.getString(xmjgTb.getVipCloudId(), ""), StringUtil.getString(xmjgTb.getWebCloudId(), ""), Integer.valueOf(xmjgTb.getTaskState()), Integer.valueOf(xmjgTb.isMyCreate() ? 1 : 0), StringUtil.getString(xmjgTb.getRequestId(), ""), Integer.valueOf(xmjgTb.getTask2TaskfromType()), StringUtil.getString(xmjgTb.getTask2Taskorgid(), ""), StringUtil.getString(xmjgTb.getId(), "")};
            db.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertXmjgTbToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.context, "insertXmjgTbToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates each item's code by its id. An empty list succeeds at once. A failing item does not
     * stop the loop, so every item is tried and the result is false if any one failed.
     */
    public boolean saveXfjbList(List<XfjbBackEntitiy> list, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean result = true;
        if (CollectionUtil.isEmpty(list)) {
            return true;
        }
        for (XfjbBackEntitiy item : list) {
            if (!updateLzgdPrjCode(StringUtil.getString(item.getId(), "null", ""), StringUtil.getString(item.getCode(), "null", ""), errMsg)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Clears the operation records and updates the sync time as one unit. The && skips
     * updateSyntime when clearing fails.
     */
    public boolean runInTransaction(String guid, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean result = false;
        db.beginTransaction();
        if (clearOperRecordFromDb(errMsg) && updateSyntime(guid, errMsg)) {
            db.setTransactionSuccessful();
            result = true;
        }
        // Without setTransactionSuccessful, endTransaction rolls the transaction back, so a false
        // from either step undoes both.
        db.endTransaction();
        return result;
    }

    /**
     * Returns the cloud id from the newest upload record for this gallery. Null means a null id,
     * no record, or an error, and only the error case leaves text in errMsg.
     */
    public String getGalleryServerId(String galleryId, StringBuffer errMsg) {
        Cursor cursor = null;
        errMsg.setLength(0);
        if (galleryId == null) {
            return null;
        }
        try {
            // Sorting by f_uploadtime descending puts the latest upload first, and the loop
            // returns on that first row.
            cursor = db.rawQuery(String.format(Locale.getDefault(), "select f_cloudid from %s where f_id = ? order by f_uploadtime desc", new Object[]{"uploadrecord"}), new String[]{galleryId});
            while (cursor.moveToNext()) {
                String string = StringUtil.getString(cursor.getString(0), "null", "");
                return string;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getGalleryServerIdById error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.context, "getGalleryServerIdById error: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads tb_task_rcxc, not the tb_task_xmjg table that saveXmjgTb writes. No match returns true
     * with xcJgTb unchanged, and with several matches the last row wins.
     */
    public boolean loadRcxcTb(String tbId, TaskXcJgTb xcJgTb, StringBuffer errMsg) {
        Cursor cursor = null;
        errMsg.setLength(0);
        if (xcJgTb == null) {
            errMsg.append("getRcxcTbByIdFromDb xcJgTb cannot be null");
            return false;
        }
        try {
            // String.valueOf turns a null tbId into the text "null", so a null id is queried
            // rather than rejected.
            cursor = db.rawQuery(String.format(Locale.getDefault(), "select * from %s where f_id = ?", new Object[]{"tb_task_rcxc"}), new String[]{String.valueOf(tbId)});
            while (cursor.moveToNext()) {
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
                xcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getRcxcTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.context, "getRcxcTbsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
