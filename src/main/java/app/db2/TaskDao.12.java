package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Data access for task and gallery records. The shared database handle is static, so every
 * instance reads and writes the same database.
 */
public class TaskDao {

    private static SQLiteDatabase db;
    private Media3DTable helper;
    private Context context;
    /**
     * Used by importDczfTask to turn f_createtime text into a timestamp. SimpleDateFormat keeps
     * state while it parses, so two imports on one instance should not run at the same time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 导入调查制服——从任务数据库读取调查制服的项目和图斑，跳过已导入的记录后保存
     *
     * @param dbPath      任务数据库路径
     * @param prjTypeList 需跳过的已导入记录id
     * @param prjIdList   [out] 读取到的项目id
     * @param tbIdList    [out] 读取到的图斑id
     * @param resultList  [out] 保存成功的图斑
     * @param errorBuffer 错误信息
     * @return 是否成功
     */
    public boolean importDczfTask(String dbPath, List<String> prjTypeList, List<String> prjIdList, List<String> tbIdList, List<Gallery> resultList, StringBuffer errorBuffer) {
        // The error text is reset on each call, so after a failure it holds only this call's
        // message.
        errorBuffer.setLength(0);
        if (TextUtils.isEmpty(dbPath)) {
            errorBuffer.append("任务db路径为空！");
            return false;
        }
        // The id lists are cleared first, so after the call they hold only what this import read.
        if (prjIdList != null) {
            prjIdList.clear();
        }
        if (tbIdList != null) {
            tbIdList.clear();
        }
        boolean succeed = true;
        // 打开db
        int flag = SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        SQLiteDatabase dbTemp = null;
        Cursor prjCursor = null;
        Cursor tbCursor = null;
        try {
            dbTemp = SQLiteDatabase.openDatabase(dbPath, null, flag);
            // 先判断数据库有无表
            if (!DbUtil.sqlTableIsExist(dbTemp, "tb_task_dczf_prj", errorBuffer)) {
                succeed = true;
            } else {
                // 遍历项目表流程，过滤已导入的项目
                List<TaskDczfPrj> prjList = new ArrayList<>();
                prjCursor = dbTemp.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf_prj"), null);
                while (prjCursor.moveToNext()) {
                    TaskDczfPrj prj = new TaskDczfPrj();
                    prj.setId(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_id")), "null", ""));
                    // prjTypeList holds ids that are already imported. It is checked against both
                    // project ids and plot ids, so one list must cover both kinds.
                    if (CollectionUtil.isNotEmpty(prjTypeList) && prjTypeList.contains(prj.getId())) {
                        continue;
                    }
                    prj.setBizId(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_bizid")), "null", ""));
                    prj.setXzqdm(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqdm")), "null", ""));
                    prj.setXzqmc(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqmc")), "null", ""));
                    prj.setPrjName(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_name")), "null", ""));
                    prj.setCode(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_code")), "null", ""));
                    prj.setAddress(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_address")), "null", ""));
                    prj.setDesc(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_desc")), "null", ""));
                    prj.setKgjs(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_kgsj")), "null", ""));
                    prj.setKgdl(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_kgdl")), "null", ""));
                    prj.setInnerresult(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_innerresult")), "null", ""));
                    prj.setArea(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_mj")), "null", ""));
                    prj.setCreateTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(prjCursor.getString(prjCursor.getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    prj.setUserid(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_userid")), "null", ""));
                    prj.setSourceType(2);
                    // Optional columns are read only when present. getColumnIndex returns -1 for a
                    // missing column, and reading index -1 would throw, so older task databases
                    // without them still import. Required columns like f_id are not checked: if
                    // one is missing, the import fails.
                    if (prjCursor.getColumnIndex("f_level") != -1) {
                        prj.setLevel(StringUtil.getInt(prjCursor.getString(prjCursor.getColumnIndex("f_level")), 0));
                    }
                    if (prjCursor.getColumnIndex("f_batch") != -1) {
                        prj.setBatch(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_batch")), "null", ""));
                    }
                    prjList.add(prj);
                    prjIdList.add(prj.getId());
                }
                if (CollectionUtil.isNotEmpty(prjList)) {
                    boolean saveRes = saveDczfPrjs(prjList, false, errorBuffer);
                    if (!saveRes) {
                        if (prjCursor != null) {
                            prjCursor.close();
                        }
                        dbTemp.close();
                        return false;
                    }
                }
            }

            // 遍历图斑表流程，过滤已导入的图斑
            if (!DbUtil.sqlTableIsExist(dbTemp, "tb_task_dczf", errorBuffer)) {
                succeed = true;
            } else {
                List<TaskDczfTb> tbList = new ArrayList<>();
                tbCursor = dbTemp.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf"), null);
                while (tbCursor.moveToNext()) {
                    TaskDczfTb tb = new TaskDczfTb();
                    String tbId = StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_id")), "null", "");
                    // Plots with an empty id are dropped. Projects are not checked this way.
                    if (TextUtils.isEmpty(tbId)) {
                        continue;
                    }
                    if (CollectionUtil.isNotEmpty(prjTypeList) && prjTypeList.contains(tbId)) {
                        continue;
                    }
                    tb.setId(tbId);
                    // Every plot imported here gets bizid "6" and starts not uploaded and not
                    // created by this user, whatever the source row says.
                    tb.setBizid("6");
                    tb.setPrjid(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_prjid")), "null", ""));
                    tb.setMj(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_mj")), "null", ""));
                    tb.setShape(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_shape")), "null", ""));
                    tb.setCreatTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(tbCursor.getString(tbCursor.getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    tb.setUserid(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_userid")), "null", ""));

                    if (tbCursor.getColumnIndex("f_requestid") != -1) {
                        tb.setRequestId(StringUtil.getString(tbCursor.getString(tbCursor.getColumnIndex("f_requestid")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_ms_zzq") != -1) {
                        tb.setOutDescBefore(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_ms_zzq")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_time_zzq") != -1) {
                        tb.setOutDateBefore(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_time_zzq")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_ms_zzh") != -1) {
                        tb.setOutDescAfter(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_ms_zzh")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_time_zzh") != -1) {
                        tb.setOutDateAfter(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_time_zzh")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_shape_g") != -1) {
                        tb.setShapeG(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_shape_g")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_shape_b") != -1) {
                        tb.setShapeB(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_shape_b")), "null", ""));
                    }

                    tb.setTaskState(0);
                    tb.setMyCreate(false);
                    tb.setUploaded(false);
                    tbList.add(tb);
                    tbIdList.add(tb.getId());
                }

                // Plots reach resultList only after checkTbList succeeds. On failure, the method
                // returns false and resultList is left unchanged.
                if (CollectionUtil.isNotEmpty(tbList)) {
                    boolean saveRes = checkTbList(tbList, false, errorBuffer);
                    if (!saveRes) {
                        if (prjCursor != null) {
                            prjCursor.close();
                        }
                        tbCursor.close();
                        dbTemp.close();
                        return false;
                    }
                }
                resultList.addAll(tbList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorBuffer.append("importDczfTask error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorBuffer.toString());
            succeed = false;
        } finally {
            if (prjCursor != null) {
                prjCursor.close();
            }
            if (tbCursor != null) {
                tbCursor.close();
            }
            if (dbTemp != null) {
                dbTemp.close();
            }
        }
        return succeed;
    }

    /**
     * 插入任务加载记录到数据库
     * @param record      加载记录
     * @param errorBuffer 错误信息
     * @return 是否成功
     */
    public boolean saveTaskLoadRecord(TaskLoadRecord record, StringBuffer errorBuffer) {
        boolean succeed = true;
        errorBuffer.setLength(0);
        try {
            String insertSql = String.format(Locale.getDefault(), "insert into %s (time, bizId, startTime, endTime) values (?, ?, ?, ?)",
                    "task_load_record");
            // Values are passed as bind arguments. The three time values are stored as their
            // decimal text, for example 1700000000000 becomes "1700000000000".
            db.execSQL(insertSql, new Object[]{
                    String.valueOf(record.getTime()),
                    StringUtil.getString(record.getBizId(), ""),
                    String.valueOf(record.getStartTime()),
                    String.valueOf(record.getEndTime())});
        } catch (Exception e) {
            e.printStackTrace();
            errorBuffer.append("saveTaskLoadRecord error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorBuffer.toString());
            succeed = false;
        }
        return succeed;
    }

    /**
     * 在同一事务中依次执行两步处理，两步都成功才提交
     *
     * @param dbFilePath  数据库路径
     * @param bizId       业务id
     * @param errorBuffer 错误信息
     * @return 是否成功
     */
    public boolean importAll(String dbFilePath, String bizId, StringBuffer errorBuffer) {
        errorBuffer.setLength(0);

        boolean success = false;
        // Both steps run in one transaction. If either returns false, setTransactionSuccessful is
        // never called, and endTransaction rolls back the first step too.
        db.beginTransaction();
        if (deleteMediaById(dbFilePath, null, bizId, false, false, errorBuffer)) {
            if (delMediaOperRecordFromDb(dbFilePath, bizId, errorBuffer)) {
                success = true;
                db.setTransactionSuccessful();
            }
        }
        db.endTransaction();
        return success;
    }

    /**
     * @param list         list[out]
     * @param startTime    起始时间
     * @param endTime      结束时间
     * @param filter       类型过滤及排序条件
     * @param isCollect    是否只要收藏的记录
     * @param errorInfo    错误信息
     * @param bizId        是否查询 f_isapply=1 的记录
     * @param resultCount  分页参数，作为 limit 的起始位置
     * @param resultOffset 分页参数
     * @param clearList    是否先清空 list
     * @return 是否成功
     */
    public boolean loadGalleryList(List<Gallery> list, long startTime, long endTime, FilterBean filter, boolean isCollect,
                                   StringBuffer errorInfo, boolean bizId, int resultCount, int resultOffset, boolean clearList) {
        errorInfo.setLength(0);
        if (clearList) {
            list.clear();
        }
        String f_gallery_type = "f_gallery_type";
        // Both ends of the time range are excluded, because the tests are strict. startTime and
        // endTime are written into the text as plain numbers, not bound.
        String sql = String.format("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect," +
                        "f_isapply ,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName" +
                        ",f_isMyCreate ,f_lon ,f_lat , f_fromId," + f_gallery_type + ",f_tbbh, f_tbmj" +
                        ",f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime" +
                        ",f_state,f_taskname,f_tblx, " +
                        "oriType, oriId, f_requestid, f_mj  from %s where (f_createtime > %s and f_createtime < %s) ",
                "basic", startTime, endTime);
        StringBuffer whereBuffer = new StringBuffer();
        List<String> selectionArgs = new ArrayList<>();
        if (filter != null && filter.getFilters() != null && filter.getFilters().size() > 0) {
            whereBuffer.append(" and (");
            if (bizId) {
                whereBuffer.append(" f_isapply=1 ");
            } else {
                whereBuffer.append(" f_isapply=0 ");
            }
            for (int i = 0; i < filter.getFilters().size(); i++) {
                if (filter.getFilters().get(i).equals("其他")) {
                    if (filter.getFilters().size() > 1) {
                        whereBuffer.append(" (");
                    }
                    whereBuffer.append(" f_type != '" + "实地调研" + "' and  f_type != '" + "检查督导" + "' and f_type !='" + "农房审批" + "' and f_type !='" + "批后监管" + "'" +
                            " and f_type != '" + "耕地保护" + "' and f_type != '" + "整治项目跟踪" + "'" + "and f_type != '" + "土地违法巡查" + "'" + "and f_type != '" + "矿山违法巡查" + "'" + "and f_type != '" + "地质灾害隐患点巡查" + "'" +
                            "and f_type != '" + "测量标志点巡查" + "'");
                    if (filter.getFilters().size() > 1) {
                        whereBuffer.append(" )");
                    }
                } else {
                    whereBuffer.append(" f_type= ?");
                    selectionArgs.add(String.valueOf(filter.getFilters().get(i)));
                }

                if (i != filter.getFilters().size() - 1) {
                    whereBuffer.append(" or ");
                }
            }
            whereBuffer.append("  ) ");
            if (isCollect) {
                whereBuffer.append(" and f_iscollect=1 ");
            }
        } else {
            // With no type filters, asking for favourites replaces the f_isapply test. With type
            // filters, both the f_isapply test and f_iscollect=1 apply.
            if (isCollect) {
                whereBuffer.append(" and f_iscollect=1 ");
            } else {
                if (bizId) {
                    whereBuffer.append(" and f_isapply=1 ");
                } else {
                    whereBuffer.append(" and f_isapply=0 ");
                }
            }
        }
        // The select always contains "where", so this branch runs. It puts the f_gallery_type !=
        // '908' test ahead of the time range, so those rows are excluded under every filter.
        if (sql.contains("where")) {
            sql = sql.replace("where", " where " + f_gallery_type + " != '908' and ");
        } else if (sql.contains("basic")) {
            sql = sql.replace("basic", "basic" + " where " + f_gallery_type + " != '908'");
        }
        // The sort clause must follow the whole where clause and come before the limit. That is
        // why it is appended to whereBuffer only after all conditions.
        if (filter != null && filter.getSortField() != null) {
            if (filter.getSort() == FilterBean.SortInfo.ASC) {
                whereBuffer.append(" order by " + quoteIdentifier(filter.getSortField()));
            } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                whereBuffer.append(" order by " + quoteIdentifier(filter.getSortField()) + " desc ");
            }
        }
        sql += whereBuffer.append(" limit " + resultCount + "," + (resultCount + resultOffset)).toString();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs.toArray(new String[0]));

            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));
                String createTime = cursor.getString(2);
                // A createTime that does not parse as a number is treated as "yyyy-MM-dd HH:mm:ss"
                // text in the device time zone. If that parse also fails, the fixed fallback value
                // is used.
                if (StringUtil.getLong(createTime, 0L) == 0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = sdf.parse(createTime);
                        createTime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        createTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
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
                gallery.setLon(cursor.getDouble(20));
                gallery.setLat(cursor.getDouble(21));
                gallery.setFromId(StringUtil.getString(cursor.getString(22), "null", ""));
                // Column numbers here follow the order of the select list above. A new column must
                // go at the end of that list, or every index after it shifts. A null or
                // non-numeric f_gallery_type throws here, and then the whole load returns false.
                gallery.setGalleryType(Integer.valueOf(cursor.getString(23)));
                // 获取并设置图斑号、图斑面积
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

                list.add(gallery);
            }
            cursor.close();
        } catch (Exception e) {
            errorInfo.append("getUploadSnapGalleryListFromDb error: ");
            LogUtils2.writeCrashLog(context, "getUploadSnapGalleryListFromDb error: " + e.getMessage());
            errorInfo.append(e.toString());
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        return true;
    }

    /**
     * Wraps a caller-supplied sort field so it is read as one identifier, and doubles any embedded
     * quote: a"b becomes "a""b". Surrounding spaces are trimmed first.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.trim().replace("\"", "\"\"") + "\"";
    }

    /**
     * 设置当前的bizId
     *
     * @param bizId       业务id
     * @param errorBuffer 错误信息
     * @return 是否成功
     */
    public boolean setCurrentBizId(String bizId, StringBuffer errorBuffer) {
        errorBuffer.setLength(0);
        // An empty bizId leaves the current marker as it is and still reports success.
        if (TextUtils.isEmpty(bizId)) {
            return true;
        }
        boolean succeed = false;
        // Both updates share one transaction, so readers never see the new record marked current
        // while another is still marked. If bizId matches no row, every row ends with f_iscurrent
        // = 0.
        db.beginTransaction();
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_iscurrent = 1 where f_id = ?", "task_biz");
            db.execSQL(sql, new Object[]{bizId});
            // 其余记录置为非当前
            String sql2 = String.format(Locale.getDefault(), "update %s set f_iscurrent = 0 where f_id != ?",
                    "task_biz");
            db.execSQL(sql2, new Object[]{bizId});
            db.setTransactionSuccessful();
            succeed = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorBuffer.append("setCurrentBizId error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "setCurrentBizId error: " + e.getMessage());
            succeed = false;
        }
        db.endTransaction();
        return succeed;
    }
}
