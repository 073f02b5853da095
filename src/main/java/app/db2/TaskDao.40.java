package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskDao {
    private static SQLiteDatabase db;
    private Context context;
    private Media3DTable helper;

    /**
     * 根据视图类型查询列表，返回总条数，失败返回 -1
     */
    public int queryGalleries(int viewType, List<Gallery> lstGallery, FilterBean filterBean, String strKey,
                              boolean bFavorites, int index, StringBuffer error) {
        // Both out-parameters are reset first, so a failed call leaves an empty list and only this
        // call's message.
        error.setLength(0);
        lstGallery.clear();
        // Row fields below are read by position, so the column order here must match the indices 0
        // to 37 used in the read loop. Neither this list nor the table name may contain "where" or
        // "basic" a second time, because the view-type clause is added by replacing every
        // occurrence of those words.
        String sql = String.format("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj, f_step_index from %s ", "basic");
        String countSql = String.format("select count(*) as num from %s ", "basic");
        StringBuffer queryBuffer = new StringBuffer();
        List<String> queryArgs = new ArrayList<>();
        //根据名字筛选条件
        if (null != filterBean && null != filterBean.getFilters() && filterBean.getFilters().size() > 0) {
            List<String> nameFiterList = new ArrayList<>();
            List<String> syncFilterList = new ArrayList<>();
            List<String> myFilterList = new ArrayList<>();
            for (String item : filterBean.getFilters()) {
                if (item.equals("我的") || item.equals("分享")) {
                    myFilterList.add(item);
                } else if (item.equals("已同步/已提交") || item.equals("未同步/未提交")) {
                    syncFilterList.add(item);
                } else {
                    nameFiterList.add(item);
                }
            }

            // Type filters apply only to view types 1009 and 1007. For other view types the third
            // group is ignored.
            if (viewType == 1009) {
                //实地调研条件
                if (nameFiterList.size() != 0) {
                    queryBuffer.append("where (");
                    for (int i = 0; i < nameFiterList.size(); i++) {
                        // "其他" stands for every row whose f_type is none of the listed types. It
                        // is wrapped in brackets only when other labels are also chosen, so that
                        // its ANDs stay grouped within the OR list.
                        if (nameFiterList.get(i).equals("其他")) {
                            if (nameFiterList.size() > 1) {
                                queryBuffer.append(" (");
                            }
                            queryBuffer.append(" f_type != '实地调研' and "+
                                    " f_type != '检查督导' and "+
                                    "f_type !='农房审批' and "+
                                    "f_type !='批后监管' and "+
                                    "f_type != '耕地保护' and "+
                                    "f_type != '整治项目跟踪'"+
                                    "and f_type != '土地违法巡查'"+
                                    "and f_type != '矿山违法巡查'"+
                                    "and f_type != '地质灾害隐患点巡查'"+
                                    "and f_type != '测量标志点巡查'");
                            if (nameFiterList.size() > 1) {
                                queryBuffer.append(" )");
                            }
                        } else {
                            // Values are bound with "?" and collected in queryArgs in the same
                            // order as their placeholders.
                            queryBuffer.append(" f_type= ?");
                            queryArgs.add(nameFiterList.get(i));
                        }
                        if (i != nameFiterList.size() - 1) {
                            queryBuffer.append(" or ");
                        }

                    }
                    queryBuffer.append("  ) ");
                }
            } else if (viewType == 1007) {
                //日常巡查条件
                //任务类型筛选
                if (nameFiterList.size() != 0){
                    queryBuffer.append("where (");
                    for (int i = 0; i < nameFiterList.size(); i++) {
                        queryBuffer.append(" f_tasktype= ?");
                        queryArgs.add(nameFiterList.get(i));
                        if (i != nameFiterList.size() - 1) {
                            queryBuffer.append(" or ");
                        }
                    }
                    queryBuffer.append("  ) ");
                }
            }
            StringBuffer syncBuffer = new StringBuffer();
            if (syncFilterList.size() != 0) {
                // The chosen sync states are joined with OR. The unsynced state also matches rows
                // where f_isapply is NULL.
                for (String item : syncFilterList) {
                    if (item.equals("已同步/已提交")) {
                        if (syncBuffer.length() == 0) {
                            syncBuffer.append(" f_isapply =1 ");
                        } else {
                            syncBuffer.append(" or f_isapply =1 ");
                        }
                    } else {
                        if (syncBuffer.length() == 0) {
                            syncBuffer.append(" f_isapply =0 or f_isapply isNull ");
                        } else {
                            syncBuffer.append(" or f_isapply =0 or f_isapply isNull ");
                        }
                    }
                }
            }

            //只选了"我的"或"分享"其中之一时，切换视图类型
            if (myFilterList.size() != 0) {
                // Only one ownership label switches the view type. When both are chosen, or
                // neither, the view type passed in is kept.
                if(myFilterList.size() == 1){
                    for (int i = 0; i < myFilterList.size(); i++) {
                        if (myFilterList.get(i).equals("我的")) {
                            viewType = 1008;
                        } else {
                            viewType = 1006;
                        }
                    }
                }
            }

            if (syncBuffer.length() != 0) {
                if (queryBuffer.length() == 0) {
                    queryBuffer.append(" where ");
                    queryBuffer.append("(");
                } else {
                    queryBuffer.append(" and (");
                }
                queryBuffer.append(syncBuffer);
                queryBuffer.append(")");
            }
            if (bFavorites) {
                queryBuffer.append(" and f_iscollect=1 ");
            }

            if (!TextUtils.isEmpty(strKey)) {
                queryBuffer.append(" and f_GalleryName like '%");
                // Single quotes are doubled so the key stays inside the SQL literal. Any % or _ in
                // the key still works as a LIKE wildcard.
                queryBuffer.append(strKey.replace("'", "''"));
                queryBuffer.append("%' ");
            }
        } else {
            if (!TextUtils.isEmpty(strKey)) {
                queryBuffer.append(" where f_GalleryName like '%");
                queryBuffer.append(strKey.replace("'", "''"));
                queryBuffer.append("%' ");
                if (bFavorites) {
                    queryBuffer.append(" and f_iscollect=1 ");
                }
            } else {
                if (bFavorites) {
                    queryBuffer.append(" where f_iscollect=1 ");
                }
            }
        }

        // The count query takes the condition before ORDER BY and LIMIT are added. That way it
        // returns the total number of matches, not the size of one page.
        String strCondition = queryBuffer.toString();
        countSql += strCondition;
        //排序
        if(null != filterBean && null != filterBean.getSortField()){
            if(filterBean.getSort() == FilterBean.SortInfo.ASC){
                // The sort field is added to the SQL as given, not bound as a parameter.
                queryBuffer.append(" order by " + filterBean.getSortField());
            }
            else if(filterBean.getSort() == FilterBean.SortInfo.DESC){
                queryBuffer.append(" order by " + filterBean.getSortField() + " desc ");
            }
        }

        // A negative index returns all rows. Otherwise pages hold 20 rows; for example, index 2
        // gives "Limit 20 Offset 40".
        if(index >= 0){
            int offset = 20;
            queryBuffer.append("  Limit " + String.valueOf(offset) +
                    " Offset " + String.valueOf(offset * index));
        }

        strCondition = queryBuffer.toString();
        sql += strCondition;
        // The view-type condition goes into both queries the same way. It is inserted ahead of the
        // existing conditions and joined with "and", or after the table name when there is no
        // WHERE yet.
        if (viewType == 1009) {
            //实地调研：排除日常巡查类型(908)
            if (!sql.contains("where")) {
                if (sql.contains("basic")) {
                    sql = sql.replace("basic", "basic where f_gallery_type != '908'");
                    countSql = countSql.replace("basic", "basic where f_gallery_type != '908'");
                }
            } else {
                sql = sql.replace("where", " where f_gallery_type != '908' and ");
                countSql = countSql.replace("where", " where f_gallery_type != '908' and ");
            }

        } else if (viewType == 1008) {
            //我的
            if (!sql.contains("where")) {
                if (sql.contains("basic")) {
                    sql = sql.replace("basic", "basic where f_gallery_type = '909'");
                    countSql = countSql.replace("basic", "basic where f_gallery_type = '909'");
                }
            } else {
                sql = sql.replace("where", " where f_gallery_type = '909' and ");
                countSql = countSql.replace("where", " where f_gallery_type = '909' and ");
            }
        } else if(viewType == 1007) {
            //日常巡查类型查询
            if(sql.contains("where")){
                sql = sql.replace("where", " where f_gallery_type = '908' and ");
                countSql = countSql.replace("where", " where f_gallery_type = '908' and ");
            }else {
                if(sql.contains("basic")){
                    sql = sql.replace("basic", "basic where f_gallery_type = '908'");
                    countSql = countSql.replace("basic", "basic where f_gallery_type = '908'");
                }
            }
        } else if (viewType == 1006) {
            //分享
            if (!sql.contains("where")) {
                if (sql.contains("basic")) {
                    sql = sql.replace("basic", "basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' ");
                    countSql = countSql.replace("basic", "basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' ");
                }
            } else {
                sql = sql.replace("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  ");
                countSql = countSql.replace("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  ");
            }

        }
        Log.i("sql", sql);
        Log.i("sql", countSql);
        Cursor cur = null;
        Cursor countCur = null;
        try {
            // Both queries use the same args array. This works because "?" appears only in the
            // shared condition text, never in ORDER BY or LIMIT.
            String[] args = queryArgs.toArray(new String[0]);
            cur = db.rawQuery(sql, args);
            countCur = db.rawQuery(countSql, args);
            while (cur.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(cur.getString(0));
                gallery.setName(StringUtil.getString(cur.getString(1), "null", ""));
                String strTime = cur.getString(2);
                // f_createtime may hold epoch milliseconds or a "yyyy-MM-dd HH:mm:ss" string. A
                // value that does not read as a number gives 0 and is parsed as a date in the
                // device's time zone.
                long time = StringUtil.getLong(strTime, 0L);
                if(time == 0){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try{
                        Date dt = sdf.parse(strTime);
                        strTime = String.valueOf(dt.getTime());
                    }catch (Exception ex){
                        ex.printStackTrace();
                        // A date that cannot be parsed gets a fixed fallback timestamp instead of
                        // failing the query.
                        strTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(strTime);
                gallery.setLastModifyTime(cur.getString(3));
                gallery.setSynTime(cur.getString(4));
                gallery.setDeleteTime(cur.getString(5));
                gallery.setType(cur.getString(6));
                gallery.setDesc(cur.getString(7));
                gallery.setShape(cur.getString(8));
                gallery.setSyn(cur.getInt(9) == 1);
                gallery.setDel(cur.getInt(10) == 1);
                gallery.setCollect(cur.getInt(11) == 1);
                gallery.setApply(cur.getInt(12) == 1);
                //云平台id
                gallery.setCloudId(StringUtil.getString(cur.getString(13), "null", ""));
                //vip平台id
                gallery.setVipCloudId(StringUtil.getString(cur.getString(14), "null", ""));
                //web平台id
                gallery.setWebCloudId(StringUtil.getString(cur.getString(15), "null", ""));
                //是否设置标注
                gallery.setDrawShape(cur.getInt(16) == 1);
                //是否可以设置编辑
                gallery.setEnableDrawShape(cur.getInt(17) == 1);

                // If loading the picture path fails, the whole query returns -1, and the list
                // keeps the rows already added.
                if (!loadLastPicPath(gallery, error))
                    return -1;
                gallery.setGalleryName(StringUtil.getString(cur.getString(18), "null", ""));
                gallery.setMyCreate(cur.getInt(19) == 1);
                gallery.setLon(cur.getDouble(20));
                gallery.setLat(cur.getDouble(21));
                gallery.setFromId(StringUtil.getString(cur.getString(22), "null", ""));
                // A NULL f_gallery_type makes this throw, and the catch turns that into -1.
                gallery.setGalleryType(Integer.valueOf(cur.getString(23)));
                gallery.setTbbh(StringUtil.getString(cur.getString(24), "null", ""));
                gallery.setTbmj(StringUtil.getString(cur.getString(25), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cur.getString(26), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cur.getString(27), "null", ""));
                gallery.setTaskType(StringUtil.getString(cur.getString(28), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cur.getString(29), "null", ""));
                gallery.setStatu(cur.getInt(30));
                gallery.setTaskName(StringUtil.getString(cur.getString(31), "null", ""));
                gallery.setTblx(StringUtil.getString(cur.getString(32), "null", ""));
                gallery.setOriType(StringUtil.getString(cur.getString(33), "null", ""));
                gallery.setOriId(StringUtil.getString(cur.getString(34), "null", ""));
                gallery.setRequestId(StringUtil.getString(cur.getString(35), "null", ""));
                gallery.setMj(StringUtil.getString(cur.getString(36), "null", ""));
                gallery.setStepIndex(cur.getInt(37));
                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), error), "null", ""));
                lstGallery.add(gallery);
            }
            int count = 0;
            // An empty count cursor leaves the total at 0.
            if (countCur.moveToNext()) {
                int idx = countCur.getColumnIndex("num");
                count = countCur.getInt(idx);
            }
            return count;
        } catch (Exception e) {
            error.append("getGalleryListFromDb error: ");
            error.append(e.getMessage());
            LogUtils2.writeCrashLog(context, error.toString());
            return -1;
        } finally {
            if (null != cur)
                cur.close();
            if (null != countCur)
                countCur.close();
        }
    }

    /**
     * 按id查询日常巡查项目
     */
    public boolean getRcxcPrjById(String bizId, TaskXcJgPrj project, StringBuffer error) {
        // Each row overwrites the fields of project, so the last row wins. When no row matches,
        // the method still returns true and project is left unchanged.
        error.setLength(0);
        Cursor cur = null;
        try {
            // The f_bizid value is fixed by the format argument "3", and the bizId parameter is
            // bound to f_id.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_task_rcxc_prj", "3");
            cur = db.rawQuery(sql, new String[]{String.valueOf(bizId)});
            while (cur.moveToNext()) {
                project.setId(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_id")), "null", ""));
                project.setBizId(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_bizid")), "null", ""));
                project.setPrjName(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_name")), "null", ""));
                project.setPrjNum(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_num")), "null", ""));
                project.setZone(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_zone")), "null",""));
                project.setXclx(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_xclx")), "null", ""));
                project.setArea(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_mj")), "null",""));
                project.setBz(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_bz")), "null", ""));
                project.setCreateTime(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_createtime")), "null",""));
                project.setUserid(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_userid")), "null", ""));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getRcxcPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcPrjByPrjid error: " + e.getMessage());
        } finally {
            if (null != cur)
                cur.close();
        }
        return false;
    }

    /**
     * Returns null when no row matches or the query fails. On failure the error is only logged,
     * and the error buffer stays empty.
     */
    public String getYbrwPrjNameById(String taskId, StringBuffer error) {
        error.setLength(0);
        String prjName = null;
        Cursor cur = null;
        try {
            String sql = String.format(Locale.getDefault(), "select f_name from %s where f_id = ?",
                    "tb_app_task_prj");
            cur = db.rawQuery(sql, new String[]{String.valueOf(taskId)});
            if (cur.moveToNext()) {
                prjName = StringUtil.getString(cur.getString(0), "null", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "getYbrwPrjNameByIdFromDb error: " + e.getMessage());
        } finally {
            if (null != cur)
                cur.close();
        }

        return prjName;
    }

    /**
     * A null list counts as success. Null items and items with an empty id are skipped. The loop
     * stops at the first failed save, and items saved before it stay saved because there is no
     * transaction.
     */
    public boolean saveTaskList(List<TaskXfjbTb> mbs, StringBuffer error){
        error.setLength(0);
        if(mbs == null){
            return true;
        }
        for (TaskXfjbTb item : mbs){
            if(item != null && !TextUtils.isEmpty(item.getId())){
                if(!saveXfjbTb(item, error)){
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 新时间晚于库中记录时，更新最后修改时间
     *
     * @param id             记录id
     * @param lastmodifiTime 最后修改时间
     */
    public  boolean updateLastModifyTimeById(String strBizId, String id, String lastmodifiTime, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            // An empty bizId always uses the "basic" table. If no table name can be resolved, the
            // call does nothing and reports success.
            String tab = getTableName(strBizId);
            if(TextUtils.isEmpty(strBizId)){
                tab = "basic";
            }

            if(TextUtils.isEmpty(tab)){
                return true;
            }

            String modTime = "";
            String sql = String.format(Locale.getDefault(),"select f_lastmodifytime from %s where f_id = ?",
                    tab);
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            // If several rows share the id, the value from the last row is the one compared.
            while (cursor.moveToNext()){
                modTime = cursor.getString(0);
            }
            // Both times are compared as numbers, and the update happens only when the new time is
            // strictly later. Equal or older times are never written.
            if(StringUtil.getLong(modTime) < StringUtil.getLong(lastmodifiTime)){
                sql = String.format("update %s set f_lastmodifytime=?  where f_id = ?",
                        tab);
                db.execSQL(sql, new Object[]{String.valueOf(lastmodifiTime), String.valueOf(id)});
            }
            return true;
        } catch (Exception e) {
            error.append("updateLastModifyTimeByID error: ");
            error.append(e.toString());
            LogUtils2.writeCrashLog(context, "updateLastModifyTimeByID error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Removes every row in task_biz, with no condition.
     */
    public boolean clearBizs(StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s",
                    "task_biz");
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("clearBizsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "clearBizsFromDb error: " + e.getMessage());
            return false;
        }
    }

    public boolean getGalleryName(SurveyApp app, double latitude, double longitude, StringBuffer name, StringBuffer error) {
        error.setLength(0);
        name.setLength(0);
        // The server is asked only when the device has a network connection and the app is logged
        // in online. Otherwise only the local region lookup is used.
        if (ConnectUtil.isNetworkConnected(context) && app.isOnlineLogin()) {
            //从服务端获取所在行政区划名称
            if (!app.getSurveyLogic().getRegionNameFromServer(latitude, longitude, name,
                    error) || TextUtils.isEmpty(name.toString().trim())) {
                //如果从服务端获取失败，则从本地获取所在行政区域
                List<String> regionNameList = new ArrayList<>();
                if (RegionDb.getInstance(context).getRegionNamesByLocation(latitude, longitude, regionNameList,
                        error)) {
                    if (regionNameList.size() > 0) {
                        // Only the first local match is used. No match returns false with a
                        // message.
                        name.append(regionNameList.get(0));
                    } else {
                        error.append("getGalleryName error: ");
                        error.append("获取失败！ ");
                        return false;
                    }
                } else {
                    // When the local lookup fails, the error text comes from the lookup itself.
                    return false;
                }
            }
        } else {
            //从本地获取所在行政区域
            List<String> regionNameList = new ArrayList<>();
            if (RegionDb.getInstance(context).getRegionNamesByLocation(latitude, longitude, regionNameList,
                    error)) {
                if (regionNameList.size() > 0) {
                    name.append(regionNameList.get(0));
                } else {
                    error.append("getGalleryName error: ");
                    error.append("获取失败！ ");
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

}
