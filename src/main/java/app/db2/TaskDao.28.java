package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes task, gallery, media and operation-record rows through the shared static db.
 * Each method reports failure through its return value and puts the error text in the caller's msg
 * buffer.
 */
public class TaskDao {

    /**
     * Static, so every TaskDao instance works on the same database handle.
     */
    private static SQLiteDatabase db;
    private Media3DTable helper;
    private Context context;
    Map<String, String> cache = new HashMap<>();

    /**
     * 增加media表字段
     */
    public boolean addMediaColumn(String f, String fType, StringBuffer msg) {
        // Returns false without touching the database when the media table does not exist.
        if (DbUtil.sqlTableIsExist(db, "media", msg)) {
            String addPicturesSql = "ALTER TABLE media ADD COLUMN " + f + " " + fType;
            // f and fType are concatenated into the statement, so they must form a valid SQLite
            // column name and type. Exceptions from execSQL are not caught here, so an ALTER that
            // fails, for example because the column already exists, reaches the caller.
            db.execSQL(addPicturesSql);
            return true;
        }
        return false;
    }

    private String colorColumn = "f_color";

    /**
     * @description 修改指定Id的任务的状态
     */
    public boolean updateGalleryTaskState(String id, int state, StringBuffer msg) {
        // msg is cleared on entry, so after a call it holds only this call's error text.
        msg.setLength(0);
        try {
            // The state is written into the SQL text with %d, and the id is bound; the call
            // reports success even when no row has that id.
            String sql = String.format(Locale.getDefault(), "update %s set f_task_state = %d where f_id = ?", "basic", state);
            db.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("updateGalleryTaskState error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateGalleryTaskState error: " + e.getMessage());
            return false;
        }
    }

    /**
     * @description 从tb_task_complaint_prj中读取指定id的信访举报项目
     **/
    public boolean loadXfjbPrjById(String prjId, TaskXfjbPrj prj, StringBuffer msg) {
        msg.setLength(0);
        Cursor cursor = null;
        try {
            // The bizid '5' is placed into the SQL text, while prjId is bound as a parameter.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?", "tb_task_complaint_prj", "5");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjId)});
            // If no row matches, prj is left as passed in and the method still returns true; if
            // several rows match, the last one read wins.
            while (cursor.moveToNext()) {
                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
                prj.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                prj.setAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
                // f_source and f_ismycreate are read as integers; a stored 1 is the only value
                // that makes isMyCreate true.
                prj.setSource(cursor.getInt(cursor.getColumnIndex("f_source")));
                prj.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                prj.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getXfjbPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjByPrjid error: " + e.getMessage());
            return false;
        } finally {
            // The cursor is closed on every path, including the early returns and exceptions.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * @description 获取tb_task_complaint_prj中信访举报项目的数量，失败时返回-1
     **/
    public int getXfjbPrjCount(StringBuffer msg) {
        msg.setLength(0);
        Cursor cursor = null;
        try {
            // count(*) yields exactly one row, so the -1 below is reached only if that row is
            // missing; -1 otherwise means the query threw and msg holds the reason.
            String sql = String.format(Locale.getDefault(), "select count(*) as result  from %s where f_bizid = '%s'", "tb_task_complaint_prj", "5");
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return -1;
        } catch (Exception e) {
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjSize error: " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * @description 将jflz中的信息数据存入tb_app_task_lzgd_prj中。
     * 已存在时更新，isOverride为false时保留库中原有的f_status。
     */
    public boolean saveJflzPrj(TaskJflzPrj prj, boolean isOverride, StringBuffer msg) {
        // Null prj is treated as nothing to save and succeeds, but a prj without an id fails,
        // because f_id is the key used both to find the existing row and in the update's where
        // clause.
        msg.setLength(0);
        if (prj == null) return true;
        if (prj.getId() == null) {
            msg.append("insertJflzPrjToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            // Reads the stored f_status first so the update branch can keep it when isOverride is
            // false; the same query also decides between insert and update.
            String sql = String.format(Locale.getDefault(), "select f_id, f_status from %s where f_id = ?", "tb_app_task_lzgd_prj");
            cursor = db.rawQuery(sql, new String[]{prj.getId()});
            boolean haveThis = false;
            int exist_status = 0;
            if (cursor.moveToNext()) {
                haveThis = true;
                exist_status = cursor.getInt(cursor.getColumnIndex("f_status"));
            }

            Object[] bindArgs;
            if (!haveThis) {
                // The column list and the placeholder list both hold 26 entries, and bindArgs must
                // follow the column order exactly; adding a column means adding it in all three
                // places.
                sql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm, f_xzqmc, f_fwzl, f_xzqdmsys, f_tbmj, f_sffz, f_status, f_task_state_tj, f_ismycreate, f_sjpc, f_createtime, f_fromid, " +
                                " f_type, f_mpjg, f_bzqczzfwyy,f_updatetime, f_shape, f_requestid, f_sjbh, f_zu, f_mph, f_shape_g, f_changeshape) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_app_task_lzgd_prj");
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getId(), ""), // 0
                        StringUtil.getString(prj.getBizId(), ""), // 1
                        StringUtil.getString(prj.getTbbh(), ""), // 2
                        StringUtil.getString(prj.getXzqdm(), ""), // 3
                        StringUtil.getString(prj.getXzqmc(), ""), // 4
                        StringUtil.getString(prj.getFwzl(), ""), // 5
                        StringUtil.getString(prj.getXzqdmsys(), ""), // 6
                        StringUtil.getString(prj.getArea(), ""), // 7
                        prj.getSffz(), // 8
                        prj.getState(), // 9
                        prj.getTjState(), // 10
                        prj.ismycreate() ? 1 : 0, // 11
                        StringUtil.getString(prj.getSjpc(), ""), // 12
                        StringUtil.getString(prj.getCreateTime(), ""), // 13
                        StringUtil.getString(prj.getFromId(), ""), // 14
                        StringUtil.getString(prj.getType(), "null", ""), // 15
                        prj.getMpjg(), // 16
                        StringUtil.getString(prj.getResult(), "null", ""), // 17
                        StringUtil.getString(prj.getUpdatetime(), "null", ""),
                        StringUtil.getString(prj.getShape(), "null", ""),
                        StringUtil.getString(prj.getRequestid(), "null", ""),
                        StringUtil.getString(prj.getSjbh(), "null", ""),
                        StringUtil.getString(prj.getZu(), "null", ""),
                        StringUtil.getString(prj.getMph(), "null", ""),
                        StringUtil.getString(prj.getShapeG(), "null", ""),
                        prj.getChangeshape()};
            } else {
                // With isOverride false the row keeps the status already in the table and every
                // other column is still overwritten from prj, e.g. stored 2 and prj state 0 leaves
                // f_status at 2.
                int status = 0;
                if (isOverride) {
                    status = prj.getState();
                } else {
                    status = exist_status;
                }
                sql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_tbbh = ?, f_xzqdm = ?, f_xzqmc = ?,  f_fwzl = ?, f_xzqdmsys = ?, " +
                                "f_tbmj = ?, f_sffz = ?, f_status = ?, f_task_state_tj = ?, f_ismycreate = ?,f_sjpc = ?, f_createtime = ?, f_fromid = ?, f_type = ?," +
                                "f_mpjg = ?, f_bzqczzfwyy = ?, f_updatetime = ?, f_shape = ?, f_requestid = ?, f_sjbh = ?,f_zu = ?, f_mph = ?, f_shape_g = ?, f_changeshape = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                // Same values as the insert except f_id, which moves to the end of the array to
                // bind the trailing "where f_id = ?"; the slot comments keep the insert numbering.
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""), // 1
                        StringUtil.getString(prj.getTbbh(), ""), // 2
                        StringUtil.getString(prj.getXzqdm(), ""), // 3
                        StringUtil.getString(prj.getXzqmc(), ""), // 4
                        StringUtil.getString(prj.getFwzl(), ""), // 5
                        StringUtil.getString(prj.getXzqdmsys(), ""), // 6
                        StringUtil.getString(prj.getArea(), ""), // 7
                        prj.getSffz(), // 8
                        status, // 9
                        prj.getTjState(), // 10
                        prj.ismycreate() ? 1 : 0, // 11
                        StringUtil.getString(prj.getSjpc(), ""), // 12
                        StringUtil.getString(prj.getCreateTime(), ""), // 13
                        StringUtil.getString(prj.getFromId(), ""), // 14
                        StringUtil.getString(prj.getType(), "null", ""), // 15
                        prj.getMpjg(), // 16
                        StringUtil.getString(prj.getResult(), "null", ""), // 17
                        StringUtil.getString(prj.getUpdatetime(), "null", ""),
                        StringUtil.getString(prj.getShape(), "null", ""),
                        StringUtil.getString(prj.getRequestid(), "null", ""),
                        StringUtil.getString(prj.getSjbh(), "null", ""),
                        StringUtil.getString(prj.getZu(), "null", ""),
                        StringUtil.getString(prj.getMph(), "null", ""),
                        StringUtil.getString(prj.getShapeG(), "null", ""),
                        prj.getChangeshape(),
                        StringUtil.getString(prj.getId(), "")};
            }
            // One execSQL runs either the insert or the update built above; the cursor from the
            // lookup stays open until the finally block.
            db.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("insertJflzPrjToDb error: ");
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "insertJflzPrjToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * @description 从tb_task_dczf中读取指定id的图斑
     **/
    public boolean loadDczfTbById(String tbId, TaskDczfTb dczfTb, StringBuffer msg) {
        msg.setLength(0);
        if (dczfTb == null) {
            msg.append("getDczfTbByIdFromDb dczfTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_dczf");

            cursor = db.rawQuery(sql, new String[]{String.valueOf(tbId)});
            // No matching row leaves dczfTb unchanged and still returns true, so callers cannot
            // tell "not found" from "loaded" by the result alone.
            while (cursor.moveToNext()) {
                dczfTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The bizid is fixed to "6" here and not read from the row.
                dczfTb.setBizid("6");
                dczfTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                dczfTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                dczfTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                dczfTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                dczfTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                dczfTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                dczfTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                dczfTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                dczfTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                dczfTb.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                dczfTb.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                dczfTb.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                dczfTb.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                dczfTb.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                dczfTb.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                dczfTb.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                dczfTb.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                dczfTb.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                dczfTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                dczfTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                dczfTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                dczfTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                dczfTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                dczfTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                dczfTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                dczfTb.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                dczfTb.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                dczfTb.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                dczfTb.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));
                dczfTb.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                // getColumnIndex returns -1 for a column the table lacks, so these two optional
                // columns are read only when present; every column read without this check must
                // exist, otherwise the read throws and the method returns false.
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    dczfTb.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }
                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    dczfTb.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getDczfTbByIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfTbByIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * 获取影像对应的操作记录
     */
    public OperRecord getMediaOperRecord(String mediaId, StringBuffer msg) {
        msg.setLength(0);
        Cursor cursor = null;
        try {
            // Only records with f_objtype 3 are searched; the object type is written into the SQL
            // text and mediaId is bound.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_objtype = %d and f_objid = ?", "operrecord", 3);
            cursor = db.rawQuery(sql, new String[]{String.valueOf(mediaId)});
            while (cursor.moveToNext()) {
                OperRecord record = new OperRecord();
                record.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
                record.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                record.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                record.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                record.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                record.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                record.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                record.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                record.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
                // Returns the first matching row only; any further records for the same media are
                // ignored.
                return record;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getMediaOperRecordFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getMediaOperRecordFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        // Null means either no record or a failed query; msg is empty in the first case and holds
        // the error in the second.
        return null;
    }

    /**
     * Counts media rows whose f_galleryid matches; returns 0 both when none match and when the
     * query fails, and only msg tells the two apart.
     */
    public int getMediaCountByGalleryId(String galleryId, StringBuffer msg) {
        msg.setLength(0);
        Cursor cursor = null;

        try {
            String sql = String.format("select count(*) as num from %s where f_galleryid=? ", "media");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            msg.append("getMediaListSizeByGalleryIdFromDb error: ");
            msg.append(e.toString());
            LogUtils2.writeCrashLog(context, "getMediaListSizeByGalleryIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /**
     * @Description：将操作记录中的影像保存到数据库，并更新其最后修改时间
     */
    public boolean insertGalleryFromOperRecord(OperRecordListNetBean.OperRecordNetBean operRecordBean, StringBuffer msg) {
        msg.setLength(0);
        // A null bean or a bean without a gallery counts as nothing to do and succeeds.
        if (operRecordBean == null) return true;
        Gallery galleryFindByOp = operRecordBean.getGallery();
        if (galleryFindByOp == null) return true;
        // These flags are set on the gallery object before it is saved, so the stored row always
        // has them whatever the server sent.
        galleryFindByOp.setApply(true);
        galleryFindByOp.setDrawShape(false);
        galleryFindByOp.setEnableDrawShape(false);
        galleryFindByOp.setSyn(true);
        galleryFindByOp.setSynTime(System.currentTimeMillis() + "");
        boolean res = saveOrUpdateGallery(galleryFindByOp, false, msg);
        if (!res) {
            return false;
        } else {
            // A separate buffer keeps the last-modify-time error out of msg; a failure there is
            // only logged and the method still returns true once the save succeeded.
            StringBuffer tmp = new StringBuffer();
            boolean download = updateLastModifyTimeById(galleryFindByOp.getBizid(), galleryFindByOp.getId(), galleryFindByOp.getLastModifyTime(), tmp);
            if (!download) {
                Log.e("haha", "insertGalleryToDbByOperRecord: " + tmp);
            }
            return true;
        }
    }

    /**
     * @Description：更新应用到工作空间的状态
     */
    public boolean updateIsApplyById(String galleryId, boolean isApply, StringBuffer msg) {
        msg.setLength(0);
        String sql = null;
        try {
            // The boolean is stored as 1 or 0 in f_isapply; galleryId is bound, and the flag is
            // written into the SQL text.
            sql = String.format(Locale.getDefault(), "update %s set f_isapply=%d  where f_id = ?", "basic", isApply ? 1 : 0);
            db.execSQL(sql, new Object[]{galleryId});
            Log.i("haha", "updateIsApplyByID: " + sql);
            return true;
        } catch (Exception e) {
            msg.append("updateIsApplyByID error: ");
            msg.append(e.toString());
            LogUtils2.writeCrashLog(context, "updateIsApplyByID error: " + e.getMessage());
            return false;
        }
    }

}
