package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Reads and writes the task tables and the basic table. Each method clears the msg buffer it is
 * given and reports errors there instead of throwing.
 */
public class TaskDao {
    private static final String TABLE_WORK_LZGD_ZD = "tb_app_task_lzgd_zd";
    private static final String TABLE_WORK_LZGD_PRJ = "tb_app_task_lzgd_prj";

    private static final String TABLE_BASIC = "basic";


    private Media3DTable helper;
    /**
     * Static, so every TaskDao instance reads and writes through the same connection.
     */
    private static SQLiteDatabase db;
    private Context context;
    private String colorColumn = "f_color";


    /**
         * 非居民地落宗：按类型（图斑或房屋）统计本地数量
         *
         * @return 数量
         */
        public int countJflzTb(TaskBiz taskBiz, String type, StringBuffer msg) {
            // msg is cleared first so it holds only this call's error. 0 is also returned on every
            // error, so only msg tells an empty count from a failure.
            msg.setLength(0);
            if (taskBiz == null) {
                msg.append("getJflzTbNumFromDb biz cannot be null");
                return 0;
            }
            if (TextUtils.isEmpty(type)) {
                msg.append("getJflzTbNumFromDb strType cannot be null");
                return 0;
            }
            Cursor query = null;
            try {
                int tbNum = 0, strType = 0;
                // "图斑" is checked before "房屋", so a type containing both counts patches. A type
                // with neither word leaves strType at 0 and is counted by the patch query below
                // rather than rejected.
                if (type.contains("图斑"))
                    strType = 1;
                else if (type.contains("房屋"))
                    strType = 2;

                String sql;
                // Houses are ZD rows whose PRJ row is of type FW, plus non-main ZD rows (f_ismain
                // = 0) under a non-FW PRJ with f_sffz = 1. ZD rows with no PRJ match fail both
                // conditions and are not counted.
                if (strType == 2) {
                    sql = String.format(Locale.getDefault(),
                            "select count(1) as num from %s b left join %s a on b.f_tbid = a.f_id where " +
                                    "( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) )",
                            TABLE_WORK_LZGD_ZD, TABLE_WORK_LZGD_PRJ);
                } else {
                    // Only non-FW PRJ rows that have a ZD row with f_ismain = 1 are counted,
                    // because the WHERE filter on b drops PRJ rows with no ZD match.
                    sql = String.format(Locale.getDefault(),
                            "select count(1) as num  from %s a left join %s b on a.f_id = b.f_tbid " +
                                    "where b.f_ismain = 1 and a.f_type <> 'FW' ",
                            TABLE_WORK_LZGD_PRJ, TABLE_WORK_LZGD_ZD);
                }
                // count(1) always yields one row, so tbNum stays 0 only if reading it fails.
                query = db.rawQuery(sql, null);
                if (query.moveToNext()) {
                    tbNum = query.getInt(query.getColumnIndex("num"));
                }

                return tbNum;
            } catch (Exception e) {
                msg.append("getJflzTbNumFromDb: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "getJflzTbNumFromDb error: "+e.getMessage());
                return 0;
            }finally {
                if(query!=null)
                    query.close();
            }
        }




    //非居民地落宗：获取待上传或已上传的房屋数据
    public boolean loadUploadJflzFws(int type, List<TaskJflzFw> fwList, StringBuffer msg) {
        msg.setLength(0);
        if (fwList == null) {
            msg.append("getUploadJflzFwsFromDb fwList cannot be null");
            return false;
        }
        // The list is cleared before querying. If reading fails part way, the rows added before
        // the failure stay in the list and false is returned.
        fwList.clear();
        Cursor query = null;
        try {
            String sql;
            // Only WEI_UPLOAD selects pending rows: f_tjState 0, f_taskState not 0, and a
            // non-empty f_xzqdm on the project. Every other type value selects rows with f_tjState
            // 2.
            if (type == TaskUploadActivity.WEI_UPLOAD) {
                // The project's f_tbbh and f_createtime are aliased a_tbbh and a_createtime so
                // they do not clash with b.f_createtime and can be read as fallbacks below. This
                // WHERE also takes main ZD rows under a non-FW PRJ whose f_sffz is not 1, which
                // the house count in countJflzTb leaves out.
                sql = String.format(Locale.getDefault(),
                        "select a.f_tbbh as a_tbbh, a.f_createtime as a_createtime, " +
                                "    b.f_id , b.f_tbid, b.f_fwbh ,     b.f_jslx, b.f_fwmj, b.f_fwlx, " +
                                "    b.f_xmmc, b.f_grxm, b.f_grsf, " +
                                "    b.f_sfbccm, b.f_dwmc, b.f_tdly, " +
                                "    b.f_jfyy,  b.f_kgsj, b.f_fwsfcs, " +
                                "    b.f_sffhyhyz, b.f_yhdzyy, b.f_fwzdmj, " +
                                "    b.f_zygdmj, b.f_zyyjjbntmj, b.f_ccbdqzjdmzmj," +
                                "    b.f_zygdlx, b.f_sffhcxgh, b.f_sffhtdlyztghqk," +
                                "    b.f_ydsxqk, b.f_myhfhgydsxyy, b.f_sfzcxzcf," +
                                "    b.f_sfsqfyqzzx, b.f_fysfsl, b.f_fwyt," +
                                "    b.f_jsztmc, b.f_jszt_xz, b.f_sffpxm," +
                                "    b.f_sfsjbmymqyq, b.f_bmmc, b.f_lyqk," +
                                "    b.f_ybcncpdscxg, b.f_hsjg, b.f_bcsm," +
                                "    b.f_sjbh, b.f_sjpc, b.f_fwzl," +
                                "    b.f_createtime, b.f_updatetime, b.f_submittime," +
                                "    b.f_ismain, b.f_shape1, b.f_lon," +
                                "    b.f_lat, b.f_shape_b, b.f_lon_b," +
                                "    b.f_lat_b, b.f_shape_g, b.f_lon_g," +
                                "    b.f_lat_g, b.f_sign, b.f_shape, " +
                                "    b.f_dcrymc, b.f_dcsj, b.f_requestid," +
                                "    b.f_drone_state, b.f_drone_time," +
                                "    b.f_task_to_task_from_type, b.f_task_to_task_orgid," +
                                "    b.f_status, b.f_needhc," +
                                "    b.f_tjState, b.f_taskState, b.f_changeshape, b.f_idcard, b.f_reset  "+
                                "from %s b left join %s a on b.f_tbid = a.f_id where  ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) " +
                                " or (a.f_type <> 'FW' and b.f_ismain = 1 and a.f_sffz <> 1)" +
                                ") and b.f_tjState = %d and b.f_taskState != %d and a.f_xzqdm <> '' and a.f_xzqdm is not null",
                        TABLE_WORK_LZGD_ZD, TABLE_WORK_LZGD_PRJ,
                        0,
                        0);
            }else {
                sql = String.format(Locale.getDefault(),
                        "select a.f_tbbh as a_tbbh, a.f_createtime as a_createtime, " +
                                "    b.f_id , b.f_tbid, b.f_fwbh ,     b.f_jslx, b.f_fwmj, b.f_fwlx, " +
                                "    b.f_xmmc, b.f_grxm, b.f_grsf, " +
                                "    b.f_sfbccm, b.f_dwmc, b.f_tdly, " +
                                "    b.f_jfyy,  b.f_kgsj, b.f_fwsfcs, " +
                                "    b.f_sffhyhyz, b.f_yhdzyy, b.f_fwzdmj, " +
                                "    b.f_zygdmj, b.f_zyyjjbntmj, b.f_ccbdqzjdmzmj," +
                                "    b.f_zygdlx, b.f_sffhcxgh, b.f_sffhtdlyztghqk," +
                                "    b.f_ydsxqk, b.f_myhfhgydsxyy, b.f_sfzcxzcf," +
                                "    b.f_sfsqfyqzzx, b.f_fysfsl, b.f_fwyt," +
                                "    b.f_jsztmc, b.f_jszt_xz, b.f_sffpxm," +
                                "    b.f_sfsjbmymqyq, b.f_bmmc, b.f_lyqk," +
                                "    b.f_ybcncpdscxg, b.f_hsjg, b.f_bcsm," +
                                "    b.f_sjbh, b.f_sjpc, b.f_fwzl," +
                                "    b.f_createtime, b.f_updatetime, b.f_submittime," +
                                "    b.f_ismain, b.f_shape1, b.f_lon," +
                                "    b.f_lat, b.f_shape_b, b.f_lon_b," +
                                "    b.f_lat_b, b.f_shape_g, b.f_lon_g," +
                                "    b.f_lat_g, b.f_sign, b.f_shape, " +
                                "    b.f_dcrymc, b.f_dcsj, b.f_requestid," +
                                "    b.f_drone_state, b.f_drone_time," +
                                "    b.f_task_to_task_from_type, b.f_task_to_task_orgid," +
                                "    b.f_status, b.f_needhc," +
                                "    b.f_tjState, b.f_taskState, b.f_changeshape, b.f_idcard, b.f_reset  "+
                                "from %s b left join %s a on b.f_tbid = a.f_id where  ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) " +
                                " or (a.f_type <> 'FW' and b.f_ismain = 1 and a.f_sffz <> 1)" +
                                ") and b.f_tjState = %d",
                        TABLE_WORK_LZGD_ZD, TABLE_WORK_LZGD_PRJ,
                        2);

            }
            query = db.rawQuery(sql, null);

            while (query.moveToNext()) {
                TaskJflzFw item = new TaskJflzFw();
                fillJflzFw(item, query, msg);
                // 任务开始时间、图斑编号，用项目图斑的备用一下
                if (TextUtils.isEmpty(item.getCreatTime())) {
                    item.setCreatTime(
                             StringUtil.getStringIgnoreCase(query.getString(query.getColumnIndex("a_createtime")), "null", ""));
                }
                if (TextUtils.isEmpty(item.getTbbh())) {
                    item.setTbbh(
                            StringUtil.getStringIgnoreCase(query.getString(query.getColumnIndex("a_tbbh")), "null", ""));
                }
                fwList.add(item);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getUploadJflzFwsFromDb error: ");
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getUploadJflzFwsFromDb error: "+e.getMessage());
            return false;
        } finally {
            if(query!=null)
                query.close();
        }
    }





    /**
     * 导入任务：打开任务数据库，依次导入各类任务数据
     */
    public boolean importDailyTask(String dbPath,String prjCode, String prjname, List<String> infoList,
                                   List<String> prjCodeList, List<String> tbCodeList,
                                   List<String> uploadTypeList, List<Gallery> taskFootprintList, StringBuffer msg) {
        // Non-null output lists are emptied before the path check, so a rejected call also leaves
        // them empty.
        msg.setLength(0);
        if (prjCodeList != null)
            prjCodeList.clear();
        if (tbCodeList != null)
            tbCodeList.clear();
        if (uploadTypeList != null)
            uploadTypeList.clear();

        if (dbPath == null || dbPath.equals("")) {
            msg.append("任务db路径为空！");
            return false;
        }

        boolean res = false;
        SQLiteDatabase importDb = null;
        try {
            importDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // The imports run in this order and stop at the first that returns false; later ones
            // are not run and msg keeps what the failing step wrote. The finally block still
            // closes importDb on these early returns.
            if(!importYbrwTask(importDb, prjCode, prjname, infoList, prjCodeList, tbCodeList, uploadTypeList, taskFootprintList, msg))
                return false;

            if(!importComplaintTasks(importDb, prjCode, prjname, infoList, prjCodeList, tbCodeList, uploadTypeList, taskFootprintList, msg))
                return false;

            if(!importDczfTasks(importDb, prjCode, prjname, infoList, prjCodeList, tbCodeList, uploadTypeList, taskFootprintList, msg))
                return false;

            res = true;

        } catch (Exception e) {
            // Any exception leaves res false, so the method returns false with the error in msg.
            msg.append("importDailyTask error: "+e.getMessage());
            LogUtils2.writeCrashLog(context, msg.toString());
        }
        finally  {
            if (importDb != null && importDb.isOpen())
                importDb.close();
        }

        return res;
    }

    /**
     * 保存或更新云调查记录，并按需更新操作记录
     */
    public boolean saveOrUpdateGallery(Gallery gallery, boolean updateRecords, StringBuffer msg) {
        msg.setLength(0);

        // A null gallery skips this block and then fails on getId below, ending in the catch block
        // with false.
        if(gallery!=null &&
                TextUtils.isEmpty(gallery.getMj()) && !TextUtils.isEmpty(gallery.getShape())){
            //若面积为空，则根据图形重新计算面积
            DecimalFormat df = new DecimalFormat("##0.0");
            // Area from the shape is divided by 666.66 and formatted to one decimal with the
            // default HALF_EVEN rounding, e.g. 1000 / 666.66 = 1.50002 gives "1.5" and 2000 gives
            // "3.0". The separator follows the default locale, so some locales write "1,5".
            String newMj = String.valueOf(df.format(MapUtil.getArea(gallery.getShape())/666.66));
            gallery.setMj(newMj);
        }

        Cursor query = null;
        try {
            // This lookup decides between insert and update here, and the operation type of a new
            // record further down.
            String sql = String.format("select * from %s where f_id = ?", TABLE_BASIC);
            query = db.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
            boolean isExist = query.moveToNext();
            query.close(); //每次使用完，立刻释放
            final int isEnableDrawShape = gallery.isEnableDrawShape() ? 1 : 0;

            if(!isExist) {
                sql = String.format(Locale.getDefault(),
                            "insert into %s(" +
                                    "f_id, " +
                                    "f_name, " +
                                    "f_createtime, " +
                                    "f_syntime," +
                                    "f_deletetime, " +
                                    "f_type, " +
                                    "f_desc, " +
                                    "f_shape, " +
                                    "f_issyned, " +
                                    "f_isdeled," +
                                    "f_iscollect," +
                                    "f_cloudId," +
                                    "f_vipCloudId, " +
                                    "f_webCloudId," +
                                    "f_GalleryName," +
                                    "f_isMyCreate ," +
                                    "f_lon ," +
                                    "f_lat," +
                                    "f_fromId, " +
                                    "f_enableDrawShape," +
                                    "f_gallery_type, " +
                                    "f_tbbh, " +
                                    "f_tbmj, " +
                                    "f_xzqdm, " +
                                    "f_xzqmc, " +
                                    "f_tasktype, " +
                                    "f_assigntime," +
                                    "f_state, " +
                                    "f_taskname, " +
                                    "f_tblx, " +
                                    "oriType, " +
                                    "oriId, " +
                                    "f_requestid," +
                                    "f_task_to_task_from_type , " +
                                    "f_task_to_task_orgid, " +
                                    "f_mj " +

                    ")values (?,?, ?, ?, ?,  " +
                                    "?, ?, ?,?, ?, ? ," +
                                    "?, ?, ?, ?,?,?,?,?, ?," +
                                    "?,?,?,?,?," +
                                    "?,?,?,?,?,?,?," +
                                    "?," +

                                    "?," +
                                    "?, " +
                                    "?" +
                                    ") ",
                            TABLE_BASIC);
                // Values must stay in the same order as the 36 columns above. String.valueOf turns
                // a null into the text "null", so those columns hold "null" rather than an empty
                // string.
                Object[] insertArgs = new Object[]{
                            String.valueOf(gallery.getId()),
                            String.valueOf(gallery.getName()),
                            String.valueOf(gallery.getCreatTime()),
                            String.valueOf(gallery.getSynTime()),
                            String.valueOf(gallery.getDeleteTime()),
                            String.valueOf(gallery.getType()),
                            String.valueOf(gallery.getDesc()),
                            String.valueOf(gallery.getShape()),
                            gallery.isSyn() ? 1 : 0,
                            gallery.isDel() ? 1 : 0,
                            gallery.isCollect() ? 1 : 0,
                            StringUtil.getString(gallery.getCloudId(),""),
                            StringUtil.getString(gallery.getVipCloudId(),""),
                            StringUtil.getString(gallery.getWebCloudId(),""),
                            String.valueOf(gallery.getGalleryName()),
                            gallery.isMyCreate()?1:0,
                            gallery.getLon(),
                            gallery.getLat(),
                            StringUtil.getString(gallery.getFromId(),""),
                            isEnableDrawShape,
                            String.valueOf(gallery.getGalleryType()),
                            StringUtil.getString(gallery.getTbbh(),""),
                            StringUtil.getString(gallery.getTbmj(),""),
                            StringUtil.getString(gallery.getXzqdm(),""),
                            StringUtil.getString(gallery.getXzqmc(),""),
                            StringUtil.getString(gallery.getTaskType(),""),
                            StringUtil.getString(gallery.getAssigntime(),""),
                            gallery.getStatu(),
                            StringUtil.getString(gallery.getTaskName(),""),
                            StringUtil.getString(gallery.getTblx(),""),
                            StringUtil.getString(gallery.getOriType(),""),
                            StringUtil.getString(gallery.getOriId(),""),
                            StringUtil.getString(gallery.getRequestId(),""),
                            gallery.getTask2TaskfromType(),
                            StringUtil.getString(gallery.getTask2Taskorgid(),""),

                            StringUtil.getString(gallery.getMj(), "")

                            };

                db.execSQL(sql, insertArgs);
                // The log stores the SQL text with its ? placeholders, not the bound values.
                GalleryLogDb.getInstance(context).insertLog(
                        new GalleryLogBean(gallery.getId(), System.currentTimeMillis()+"", "保存云调查", sql), msg);


            } else {
                // f_createtime is not in this list, so an update keeps the creation time from the
                // first insert.
                sql = String.format(Locale.getDefault(),
                        "update %s set " +
                                " f_name=?, " +
                                "f_syntime=?," +
                                "f_deletetime=?, " +
                                "f_type=?, " +
                                "f_desc=?," +
                                "f_shape=?," +
                                "f_issyned=?," +
                                "f_isdeled=?, " +
                                "f_iscollect=?, " +
                                "f_cloudId=?, " +
                                "f_vipCloudId=?, " +
                                "f_webCloudId=?, " +
                                "f_GalleryName=?," +
                                "f_isMyCreate=? ," +
                                "f_lon =?," +
                                "f_lat =? ," +
                                "f_fromId=?," +
                                " f_enableDrawShape = ? ," +
                                "f_gallery_type=?," +
                                "f_tbbh=?," +
                                "f_tbmj=?," +
                                "f_xzqdm=?," +
                                "f_xzqmc=?," +
                                "f_tasktype=?," +
                                "f_assigntime=?," +
                                "f_state=?," +
                                "f_taskname=?," +
                                "f_tblx=?," +
                                "oriType=?," +
                                "oriId=?," +
                                " f_requestid=? ," +
                                "f_task_to_task_from_type = ? ," +
                                "f_task_to_task_orgid = ?, "+
                                "f_mj = ? "+
                                "where f_id = ?",
                        TABLE_BASIC);
                // Same order as the SET list, with the id last for the WHERE clause.
                Object[] updateArgs = new Object[]{
                        String.valueOf(gallery.getName()),
                        String.valueOf(gallery.getSynTime()),
                        String.valueOf(gallery.getDeleteTime()),
                        String.valueOf(gallery.getType()),
                        String.valueOf(gallery.getDesc()),
                        String.valueOf(gallery.getShape()),
                        gallery.isSyn() ? 1 : 0,
                        gallery.isDel() ? 1 : 0,
                        gallery.isCollect() ? 1 : 0,
                        StringUtil.getString(gallery.getCloudId(),""),
                        StringUtil.getString(gallery.getVipCloudId(),""),
                        StringUtil.getString(gallery.getWebCloudId(),""),
                        String.valueOf(gallery.getGalleryName()),
                        gallery.isMyCreate()?1:0,
                        gallery.getLon(),
                        gallery.getLat(),
                        StringUtil.getString(gallery.getFromId(),""),
                        isEnableDrawShape,
                        String.valueOf(gallery.getGalleryType()),
                        StringUtil.getString(gallery.getTbbh(),""),
                        StringUtil.getString(gallery.getTbmj(),""),
                        StringUtil.getString(gallery.getXzqdm(),""),
                        StringUtil.getString(gallery.getXzqmc(),""),
                        StringUtil.getString(gallery.getTaskType(),""),
                        StringUtil.getString(gallery.getAssigntime(),""),
                        gallery.getStatu(),
                        StringUtil.getString(gallery.getTaskName(),""),
                        StringUtil.getString(gallery.getTblx(),""),
                        StringUtil.getString(gallery.getOriType(),""),
                        StringUtil.getString(gallery.getOriId(),""),
                        StringUtil.getString(gallery.getRequestId(),""),
                        gallery.getTask2TaskfromType(),
                        StringUtil.getString(gallery.getTask2Taskorgid(),""),
                        StringUtil.getString(gallery.getMj(), ""),
                        String.valueOf(gallery.getId())};
                db.execSQL(sql, updateArgs);
                GalleryLogDb.getInstance(context).insertLog(
                        new GalleryLogBean(gallery.getId(), System.currentTimeMillis()+"", "更新云调查", sql), msg);

            }

            // The result of updateLastModifyTimeById is not checked; the method still returns true
            // if it fails.
            if (!TextUtils.isEmpty(gallery.getLastModifyTime())) {
                updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), msg);
            }
            //更新操作记录
            if (updateRecords) {

                OperRecord operRecord = getGalleryOperRecord(gallery.getId(), msg);

                long currentTime = System.currentTimeMillis();
                // An existing record keeps its operation type, so one still marked 1 (新增) stays an
                // insert after later edits; only its time and data are refreshed.
                if (operRecord != null) {
                    operRecord.setOperTime(String.valueOf(currentTime));
                    if (operRecord.getOperType() == 1) {
                        operRecord.setOperType(1);
                    } else if (operRecord.getOperType() == 2) {
                        operRecord.setOperType(2);
                    }
                    operRecord.setData(StringUtil.getString(gallery.getOperJsonString(), ""));
                } else {
                    //新增操作
                    operRecord = new OperRecord();
                    operRecord.setId(UUID.randomUUID().toString());
                    operRecord.setObjType(1);
                    operRecord.setObjId(gallery.getId());
                    String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                    operRecord.setOperUserid(userId);
                    operRecord.setOperTime(String.valueOf(currentTime));
                    operRecord.setOperOri(1);
                    // For a new record the type follows whether the basic row existed before this
                    // call.
                    if (!isExist) {
                        operRecord.setOperType(1); //新增
                    } else {
                        operRecord.setOperType(2); //修改
                    }
                    operRecord.setData(StringUtil.getString(gallery.getOperJsonString(), ""));
                }

                // A failed record write is only logged; the save still returns true.
                if (!insertOperRecordToDb(operRecord, msg)) {
                    Log.e("haha", "saveAndUpdateGalleryFromDb error: "+msg);
                }
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            if(query!=null)
                query.close();
            msg.append("saveAndUpdateGalleryFromDb error: ");
            msg.append(e.toString());
            LogUtils2.writeCrashLog(context, "saveAndUpdateGalleryFromDb error: "+e.getMessage());
            return false;
        }
    }

    //信访举报提交返回数据处理
    public boolean saveXfjbBacks(List<XfjbBackEntitiy> data, StringBuffer msg) {
        msg.setLength(0);
        if(CollectionUtil.isEmpty(data))
            return true;
        boolean res = true;
        // Every item is tried even after a failure; the result is false if any update failed. An
        // empty list returns true with msg cleared.
        for(XfjbBackEntitiy item: data){
            if(!updateXfjbPrjCode(StringUtil.getString(item.getId(),"null",""),
                    StringUtil.getString(item.getCode(),"null",""), msg)){
                res = false;
            }
        }

        return res;
    }

    /**
     * 根据id删除云调查记录
     */
    public boolean deleteGallery(String id, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql = String.format("delete from %s where f_id = ?",
                    TABLE_BASIC);
            // A null id is bound as the text "null". The call returns true even when no row
            // matched.
            db.execSQL(sql, new Object[]{String.valueOf(id)});

            return true;
        } catch (Exception e) {
            msg.append("deleteGalleryByID error: ");
            msg.append(e.toString());
            LogUtils2.writeCrashLog(context, "deleteGalleryByID error: " + e.getMessage());
            return false;
        }
    }

 }
