package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * 任务数据操作类
 * @ClassName TaskDao
 */
public class TaskDao {

    /**
     * Shared by every instance. Each method uses it without a null check, so a missing database
     * shows up as an exception inside the method's try block and yields the failure result.
     */
    private static SQLiteDatabase db;

    private Context context;

    /**
     * Only addMedia uses this.
     */
    private Media3DTable helper;

    /** 颜色字段 **/
    private String colorColumn = "f_color";

    /** 任务id字段 **/
    private String taskIdColumn = "f_taskid";

    /**
     * 获取所有行政区代码为空且图形不为空的任务信息
     * @param rzgdPrjList 查询回来的任务集合
     * @param errorDesc 查询失败原因集合
     * @return true 查询成功
     */
    public boolean getEmptyXzqdmJflzPrjs(List<TaskJflzPrj> rzgdPrjList, StringBuffer errorDesc) {
        // Clearing the buffer first means a non-empty errorDesc after the call always describes
        // this call, not an earlier one.
        errorDesc.setLength(0);

        if (rzgdPrjList == null) {
            errorDesc.append("getEmptyXzqdmJflzPrjs rzgdPrjList cannot be null");
            return false;
        }
        // The list is emptied first, so on success it holds exactly the rows of this query.
        rzgdPrjList.clear();

        Cursor cursor = null;
        try {
            // Only rows with bizid 7 and an empty or NULL f_xzqdm are returned, and only if
            // f_shape holds a non-empty value.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and " +
                    "(f_xzqdm = '' or f_xzqdm is null) and (f_shape <> '' and f_shape is not null)", "tb_app_task_lzgd_prj", "7");
            cursor = db.rawQuery(sql, null);

            // If a column is missing, getColumnIndex gives -1 and the read throws. The catch then
            // returns false, but rows added before the failure stay in the list.
            while (cursor.moveToNext()) {
                TaskJflzPrj rzgdPrj = new TaskJflzPrj();
                rzgdPrj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                rzgdPrj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                rzgdPrj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                rzgdPrj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                rzgdPrj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                rzgdPrj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                rzgdPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                rzgdPrj.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                rzgdPrj.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                rzgdPrj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                rzgdPrj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                rzgdPrj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                rzgdPrj.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                rzgdPrj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                // Only a stored value of exactly 1 counts as created by me. Any other value gives
                // false.
                rzgdPrj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 ? true : false);
                rzgdPrj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                rzgdPrj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                rzgdPrj.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                rzgdPrj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                rzgdPrj.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                rzgdPrj.setRequestid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                rzgdPrj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null",""));
                rzgdPrj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                rzgdPrj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null",""));
                rzgdPrj.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null",""));
                rzgdPrj.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));
                rzgdPrjList.add(rzgdPrj);
            }

            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("getEmptyXzqdmJflzPrjs error: ");
            errorDesc.append(er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getEmptyXzqdmJflzPrjs error: " + er.getMessage());
            return false;
        } finally {
            // The finally block closes the cursor on every path, including a success return from
            // inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取旧项目影像
     * @param tbPrj 查询的任务对象
     * @param galleryList 查询回来的影像集合
     * @param errorDesc 查询失败原因集合
     * @return true 查询成功
     */
    public boolean getOldPrjGallerys(TaskPrj tbPrj, List<Gallery> galleryList, StringBuffer errorDesc) {
        // Unlike the other list queries, this one does not clear galleryList, so new rows are
        // appended after any entries already in it.
        errorDesc.setLength(0);

        if (galleryList == null) {
            errorDesc.append("getOldPrjGallerys galleryList cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            // f_tasktype is matched against the project name, not its id, and f_gallery_type is
            // fixed at 908. A null name is bound as the text "null" through String.valueOf.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_tasktype = ? and f_gallery_type = ?",
                    "basic");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(tbPrj.getPrjName()), String.valueOf(908)});

            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null",  ""));
                gallery.setTbbh(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null",  ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null",  ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null",  ""));
                gallery.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null",  ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null",  ""));
                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null",  ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null",  ""));
                gallery.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null",  ""));
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null",  ""));
                gallery.setTbmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null",  ""));
                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudId")), "null",  ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipCloudId")), "null",  ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webCloudId")), "null",  ""));
                // The request id comes from the cloud id, or else from the web cloud id. The VIP
                // cloud id is never used for it, and if both are empty the request id keeps the
                // value Gallery starts with.
                if (!TextUtils.isEmpty(gallery.getCloudId())) {
                    gallery.setRequestId(gallery.getCloudId());

                } else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
                    gallery.setRequestId(gallery.getWebCloudId());
                }
                // Biz id and project id come from the passed task, not from the row, so every
                // gallery returned shares them.
                gallery.setBizid(StringUtil.getString(tbPrj.getBizId(), ""));
                gallery.setPrjid(StringUtil.getString(tbPrj.getId(), ""));

                int isApply = cursor.getInt(cursor.getColumnIndex("f_isapply"));
                // Only f_isapply == 1 changes the task state, to 2. For other values the state
                // stays at the Gallery default.
                if (isApply == 1) {
                    gallery.setTaskState(2);

                }
                gallery.setMyCreate(false);
                galleryList.add(gallery);
            }
            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("getOldPrjGallerys error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getOldPrjGallerys error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据id获取巡查记录
     * @param prjId 任务id
     * @param task 巡查对象
     * @param errorDesc 查询失败原因集合
     * @return true 查询成功
     */
    public boolean getXmjgPrjByPrjid(String prjId, TaskXcJgPrj task, StringBuffer errorDesc) {
        // There is no null check on task. If a row matches, the resulting exception is caught and
        // false is returned.
        errorDesc.setLength(0);

        Cursor cursor = null;
        try {
            // bizid is fixed at 4, so a matching f_id under another bizid is not found.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_task_xmjg_prj", "4");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjId)});

            // Every matching row overwrites the same object, so the last row wins. With no match
            // the task is left untouched and the result is still true.
            while (cursor.moveToNext()) {
                task.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                task.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                task.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null",  ""));
                task.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null",  ""));
                task.setZone(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zone")), "null",  ""));
                task.setXclx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xclx")), "null",  ""));
                task.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null",  ""));
                task.setBz(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bz")), "null",  ""));
                task.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null",  ""));
                task.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null",  ""));
            }
            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("getXmjgPrjByPrjid error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getXmjgPrjByPrjid error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 操作日志信息入库
     * @param operRecord 操作日志对象
     * @param errorDesc 插入失败原因集合
     * @return true 插入成功
     */
    public boolean insertOperRecordToDb(OperRecord operRecord, StringBuffer errorDesc) {
        errorDesc.setLength(0);

        // An empty id is rejected as well as a null record, even though the message only mentions
        // null.
        if (operRecord == null || TextUtils.isEmpty(operRecord.getId())) {
            errorDesc.append("insertOperRecordToDb: operRecord cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "operrecord");
            // This is an upsert: the existing id is looked up first, then either updated or
            // inserted. The lookup and the write are two separate statements.
            cursor = db.rawQuery(sql, new String[]{operRecord.getId()});

            String operSql;
            Object[] operArgs;
            if (cursor.moveToNext()) {
                operSql = String.format(Locale.getDefault(), "update %s set f_objtype = ?, f_objid = ?, " +
                                "f_parentobjid = ?, f_opttime = ?, f_optuserid = ?, f_optori = ?, " +
                                "f_opttype = ?, f_data = ? where f_id = ?", "operrecord");
                // Argument order must follow the placeholders. Here the id comes last, for the
                // WHERE clause.
                operArgs = new Object[]{operRecord.getObjType(),
                        StringUtil.getString(operRecord.getObjId(), ""),
                        StringUtil.getString(operRecord.getParentObjId(), ""),
                        StringUtil.getString(operRecord.getOperTime(), ""),
                        StringUtil.getString(operRecord.getOperUserid(), ""),
                        operRecord.getOperOri(),
                        operRecord.getOperType(),
                        StringUtil.getString(operRecord.getData(), ""),
                        operRecord.getId()};

            } else {
                operSql = String.format(Locale.getDefault(), "insert into %s(f_id, f_objtype, f_objid, f_parentobjid, f_opttime, " +
                                "f_optuserid, f_optori, f_opttype, f_data) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "operrecord");
                // In the insert the id comes first, matching the column list.
                operArgs = new Object[]{operRecord.getId(),
                        operRecord.getObjType(),
                        StringUtil.getString(operRecord.getObjId(), ""),
                        StringUtil.getString(operRecord.getParentObjId(), ""),
                        StringUtil.getString(operRecord.getOperTime(), ""),
                        StringUtil.getString(operRecord.getOperUserid(), ""),
                        operRecord.getOperOri(),
                        operRecord.getOperType(),
                        StringUtil.getString(operRecord.getData(), "")};

            }

            Log.i("haha", "insertOperRecordToDb: " + operSql);

            db.execSQL(operSql, operArgs);
            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("insertOperRecordToDb error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "insertOperRecordToDb error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 保存返回的编码
     * @param backEntitiys 返回的编码对象集合
     * @param errorDesc 修改失败原因集合
     * @return true 全部修改成功
     */
    public boolean saveXfjbBacks2(List<XfjbBackEntitiy> backEntitiys, StringBuffer errorDesc) {
        errorDesc.setLength(0);

        // A null or empty list counts as success and writes nothing.
        if (CollectionUtil.isEmpty(backEntitiys)) return true;
        boolean isSuccess = true;
        // Every entry is attempted even after an earlier one fails. The result is true only if all
        // calls succeed. The same errorDesc buffer is passed to each call.
        for (XfjbBackEntitiy backEntitiy : backEntitiys) {
            if (!updateJflzPrjCode(StringUtil.getString(backEntitiy.getId(), "null",  ""), StringUtil.getString(backEntitiy.getCode(), "null", ""), errorDesc)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /***
     * 查询当前任务是否存在本地数据库中
     * @param rwgdData 查询的任务对象
     * @param errorDesc 查询失败原因集合
     * @return true 存在
     */
    public boolean checkDczfTaskByShareIdInDb(TaskPrj rwgdData, StringBuffer errorDesc) {
        // false means either "not found" or "query failed". Only a non-empty errorDesc after the
        // call tells the two apart.
        errorDesc.setLength(0);

        boolean hasPrj = false;
        String sql = String.format("select * from %s where f_id=  ?",
                "tb_task_dczf_prj");
        Cursor cursor = null;
        try {
            // The lookup matches the task's fromId against f_id, not the task's own id.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(rwgdData.getFromId())});

            // One row is enough to prove existence, so the loop stops after the first.
            while (cursor.moveToNext()) {
                hasPrj = true;
                break;
            }

        } catch (Exception e) {
            if (cursor != null) cursor.close();
            errorDesc.append("checkDczfTaskByShareIdInDb error: ");
            errorDesc.append(e.toString());
            LogUtils2.writeCrashLog(this.context, "checkDczfTaskByShareIdInDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasPrj;
    }

    /**
     * 通过helper处理任务的媒体信息
     */
    public boolean addMedia(String prjid, Media media) {
        // Returns whatever load3DMediaInfo reports.
        boolean b = helper.load3DMediaInfo(prjid, media);
        return b;
    }

    /**
     * 根据任务id从数据库里面查询操作日志
     * @param prjId 任务id
     * @param operRecordList 查询回来的操作日志集合
     * @param errorDesc 查询失败原因集合
     * @return true 查询成功
     */
    public boolean getGalleryOperRecordFromDb(String prjId, List<OperRecord> operRecordList, StringBuffer errorDesc) {
        errorDesc.setLength(0);

        if (operRecordList != null)  operRecordList.clear();

        Cursor cursor = null;
        try {
            // Matches records whose object id or parent object id equals prjId. This returns both
            // the records for the item itself and those for its children.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_objid = ? or f_parentobjid = ?",
                    "operrecord");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjId), String.valueOf(prjId)});
            while (cursor.moveToNext()) {
                OperRecord operRecord = new OperRecord();
                operRecord.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
                // objtype, optori and opttype are read as ints. A NULL in those columns comes back
                // as the cursor's default int.
                operRecord.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                operRecord.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                operRecord.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                operRecord.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                operRecord.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                operRecord.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                operRecord.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                operRecord.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
                operRecordList.add(operRecord);
            }

            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("getGalleryOperRecordFromDb error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getOperRecordsByGalleryIdFromDb error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取巡查记录的数量
     * @param errorDesc 查询失败原因集合
     * @return -1 查询失败, 其他 表的总记录数
     */
    public int getXmjgPrjSize(StringBuffer errorDesc) {
        // -1 signals failure. Any other value is the row count for bizid 4.
        errorDesc.setLength(0);

        int size = -1;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select count(*) as result  from %s where f_bizid = '%s'",
                    "tb_task_xmjg_prj", "4");
            cursor = db.rawQuery(sql, null);

            // count(*) always yields one row, so on success size is the count, 0 included.
            if (cursor.moveToNext()) {
                size = cursor.getInt(0);
            }

            return size;

        } catch (Exception er) {
            // Only the bare exception message is stored here, without the method-name prefix the
            // other methods add.
            errorDesc.append(er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getXmjgPrjSize error: " + er.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 巡查任务插入到数据库
     * @param task 插入的巡查对象
     * @param errorDesc 插入失败原因集合
     * @return true 插入成功
     */
    public boolean insertRcxcPrjToDb(TaskXcJgPrj task, StringBuffer errorDesc) {
        errorDesc.setLength(0);

        // A null task is treated as nothing to write and reported as success.
        if (task == null) return true;

        // Only null is rejected. An empty id passes and is written as an empty f_id.
        if (task.getId() == null) {
            errorDesc.append("insertRcxcPrjToDb id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            // Despite the xmjg variable names, both the lookup and the write target
            // tb_task_rcxc_prj.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_task_rcxc_prj");
            cursor = db.rawQuery(sql, new String[]{task.getId()});

            String xmjgSql;
            Object[] xmjgArgs;
            // Same upsert pattern as the operation log: update when the id exists, otherwise
            // insert.
            if (cursor.moveToNext()) {
                xmjgSql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_zone = ?, f_xclx = ?, f_mj = ?, f_bz = ?, f_createtime = ?, f_userid = ? where f_id = ?",
                        "tb_task_rcxc_prj");
                // The id is the last argument here, for the WHERE clause. Since it was checked for
                // null above, the "" fallback never applies to it.
                xmjgArgs = new Object[]{
                        StringUtil.getString(task.getBizId(), ""),
                        StringUtil.getString(task.getPrjName(), ""),
                        StringUtil.getString(task.getPrjNum(), ""),
                        StringUtil.getString(task.getZone(), ""),
                        StringUtil.getString(task.getXclx(), ""),
                        StringUtil.getString(task.getArea(), ""),
                        StringUtil.getString(task.getBz(), ""),
                        StringUtil.getString(task.getCreateTime(), ""),
                        StringUtil.getString(task.getUserid(), ""),
                        StringUtil.getString(task.getId(), "")};

            } else {
                xmjgSql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_name, f_num, f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid) values " +
                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_task_rcxc_prj");
                // The id is the first argument, matching f_id first in the insert column list.
                xmjgArgs = new Object[]{
                        StringUtil.getString(task.getId(), ""),
                        StringUtil.getString(task.getBizId(), ""),
                        StringUtil.getString(task.getPrjName(), ""),
                        StringUtil.getString(task.getPrjNum(), ""),
                        StringUtil.getString(task.getZone(), ""),
                        StringUtil.getString(task.getXclx(), ""),
                        StringUtil.getString(task.getArea(), ""),
                        StringUtil.getString(task.getBz(), ""),
                        StringUtil.getString(task.getCreateTime(), ""),
                        StringUtil.getString(task.getUserid(), "")};

            }

            db.execSQL(xmjgSql, xmjgArgs);
            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("insertRcxcPrjToDb error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "insertRcxcPrjToDb error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
