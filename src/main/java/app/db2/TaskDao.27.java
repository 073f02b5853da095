package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.DczfHsjgDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 日常任务dao
 */

public class TaskDao {
    private Context context;
    // 数据库
    private static SQLiteDatabase db;
    private Media3DTable helper;
    public SQLiteDatabase database = null;
    private String colorColumn = "f_color";

    /**
     * 修改无人机状态和无人机飞行时间
     *
     * @param field      业务类型
     * @param id         记录id
     * @param state      新无人机状态
     * @param droneTime  新无人机飞行时间
     * @param errorInfo  错误信息
     * @return 是否成功
     */
    public boolean updateDroneStateAndTime(String field, String id, int state, long droneTime, StringBuffer errorInfo) {
        // errorInfo is cleared first, so after a call it holds only this call's message.
        errorInfo.setLength(0);
        String tableName = getTableName(field);
        // The fallback depends on field being empty, not on what getTableName returned.
        if (TextUtils.isEmpty(field)) {
            //field为空时默认一个表名，防止出现表名为空的错误
            tableName = "basic";
        }
        // droneTime is written as a quoted string. state is inlined, and only the record id is
        // bound.
        String strSql = String.format(Locale.getDefault(), "update %s set f_drone_state = %d, f_drone_time = '%s' where f_id = ?",
                tableName, state, droneTime);
        try {
            db.execSQL(strSql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("updateDroneStateAndTime: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateDroneStateAndTime error: " + e.getMessage());
            return false;
        }
    }
    public int getDczfPrjSize2(StringBuffer errorInfo) {
        errorInfo.setLength(0);
        // -1 is returned only when the query throws. count(*) always yields exactly one row, so on
        // success the loop sets the count once.
        int result = -1;
        Cursor cursor = null;

        String strSql = "select count(*) as result ";
        strSql += " from %s where f_bizid = '%s' ";
        strSql = String.format(Locale.getDefault(), strSql,
                "tb_task_dczf_prj",
                "6");

        try {
            cursor = db.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            errorInfo.append(e.getMessage());
            LogUtils2
                    .writeCrashLog(context, "getDczfPrjSize error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * 根据画廊id，加载该画廊下的所有媒体
     *
     * @param galleryId  画廊id
     * @param mediaList  媒体列表，结果存入其中
     * @param errorInfo  错误信息
     * @return 是否成功
     */
    public boolean getMediaListByGalleryIdFromDb(String galleryId, List<Media> mediaList, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        // The caller's list is cleared before querying, so on failure it holds only the rows read
        // before the exception.
        mediaList.clear();
        String strSql = "select f_id, f_galleryid, f_type, f_time, f_lon, f_lat,f_azimuth,f_pitch, f_shape, f_videorecord,";
        strSql += "f_serverpath,f_mediatimelength,f_mediasize ,f_mark,f_typetype ";
        strSql += " from %s where f_galleryid=?";
        strSql = String.format(strSql, "media");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(strSql, new String[]{galleryId});
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(0));
                media.setGalleryOrDailyTaskId(cursor.getString(1));
                // The query filters on f_galleryid = galleryId, so this overwrites column 1 with
                // the same value.
                media.setGalleryOrDailyTaskId(galleryId);
                media.setType(cursor.getInt(2));
                media.setTime(cursor.getString(3));
                media.setLon(cursor.getDouble(4));
                media.setLat(cursor.getDouble(5));
                media.setAzimuth(cursor.getString(6));
                media.setPitch(cursor.getString(7));
                media.setShape(cursor.getString(8));
                media.setVideorecord(cursor.getString(9));
                media.setServerpath(cursor.getString(10));
                media.setTimeLength(cursor.getInt(11));
                media.setMediaSize(cursor.getInt(12));
                // f_mark is stored as an integer. Only 1 maps to true; any other value is false.
                media.setMark(cursor.getInt(13) == 1);
                media.setTypeType(cursor.getInt(14));
                mediaList.add(media);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            errorInfo.append("getMediaListByGalleryIdFromDb error: ");
            errorInfo.append(e.toString());
            LogUtils2.writeCrashLog(context, "getMediaListByGalleryIdFromDb error: " + e.getMessage());
            return false;
        }
    }
    /**
     * 从数据库中获取非我创建的项目个数
     *
     * @return 项目个数, -1: 出错
     */
    public int getXfLzgdPrjSize(StringBuffer errorInfo) {
        errorInfo.setLength(0);
        // Same contract as the other count: -1 on failure, otherwise the count of projects with
        // bizid "-7" and f_ismycreate 0.
        int result = -1;
        Cursor cursor = null;

        String strSql = "select count(*) as result ";
        strSql += " from %s where f_bizid = '%s' and f_ismycreate = 0";
        strSql = String.format(Locale.getDefault(), strSql, "tb_app_task_lzgd_prj", "-7");

        try {
            cursor = db.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            errorInfo.append("getXfLzgdPrjSize error: ");
            errorInfo.append(e.getMessage());
            LogUtils2.writeCrashLog(context, errorInfo.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    // 逐个写入有id的图斑，遇到失败即返回false
    public boolean checkTbList(List<TaskDczfTb> list, boolean mustLoadData, StringBuffer errorInfo) {
        errorInfo.setLength(0);

        // A null list counts as nothing to write and reports success.
        if (list == null) {
            return true;
        }

        for (TaskDczfTb tb : list) {
            // Entries that are null or have an empty id are skipped without reporting anything.
            if (tb != null && !TextUtils.isEmpty(tb.getId())) {
                // The loop stops at the first failed insert. Later entries are not attempted, and
                // errorInfo keeps that insert's message.
                if (!insertDczfTb(tb, mustLoadData, errorInfo)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 根据画廊id，更新该画廊下所有媒体的申请状态
     *
     * @param galleryId  画廊id
     * @param isApply    是否已申请
     * @param errorInfo  错误信息
     * @return 是否成功
     */
    public boolean updateGalleryMediaApply(String galleryId, boolean isApply, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        String strSql = "update %s set f_isApply = %d where f_galleryid = ?";
        // isApply is stored as 1 or 0. The gallery id is bound, so the update covers every media
        // row in that gallery.
        strSql = String.format(Locale.getDefault(), strSql, "media", isApply ? 1 : 0);
        try {
            db.execSQL(strSql, new Object[]{galleryId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("updateGalleryMediaApply " + galleryId + " error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorInfo.toString());
            return false;
        }
    }

    /**
     * 从数据库中获取地村综复项目
     *
     * @param dczfPrjList  项目list
     * @param filterBean   过滤信息
     * @param typeFilters  批次过滤
     * @param keyword      关键词
     * @param page         页码
     * @param errorInfo    错误信息
     * @return 项目总数, -1: 出错
     */
    public int getDczfPrjsFromDb(List<TaskDczfPrj> dczfPrjList, FilterBean filterBean, List<BatchFilterBean> typeFilters,
                                 String keyword, int page, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        // A null target list is reported as an error with -1, because results cannot be returned
        // through it.
        if (dczfPrjList == null) {
            errorInfo.append("getDczfPrjsFromDb dczfPrjList cannot be null");
            return -1;
        }
        // The list is cleared before querying, so a failure leaves it holding only the projects
        // read before the error.
        dczfPrjList.clear();

        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            //查询地村综复项目列表sql
            String strSql = "select * from %s where f_bizid = '%s' ";
            strSql = String.format(Locale.getDefault(), strSql,
                    "tb_task_dczf_prj",
                    "6");

            //查询项目总数sql
            String strSql2 = "select count(*) as num ";
            strSql2 += " from %s where f_bizid = '%s' ";
            strSql2 = String.format(Locale.getDefault(), strSql2,
                    "tb_task_dczf_prj", "6");

            //关键词搜索
            if (!TextUtils.isEmpty(keyword)) {
                // Doubling single quotes keeps the keyword inside its string literal. % and _ in
                // the keyword still act as LIKE wildcards.
                String safeKeyword = keyword.replace("'", "''");
                strSql += " and ( " +
                        "f_address" + " like '%" + safeKeyword + "%' " +
                        " or " + "f_code" + " like '%" + safeKeyword + "%' " +
                        " or " + "f_name" + " like '%" + safeKeyword + "%' " +
                        ") ";

                strSql2 += " and ( " +
                        "f_address" + " like '%" + safeKeyword + "%' " +
                        " or " + "f_code" + " like '%" + safeKeyword + "%' " +
                        " or " + "f_name" + " like '%" + safeKeyword + "%' " +
                        ") ";
            }

            StringBuffer sqlFilter = new StringBuffer();
            List<String> filterArgs = new ArrayList<>();

            //获取已经选中的
            if (typeFilters != null && typeFilters.size() > 0) {
                List<BatchFilterBean> alredayChecked = new ArrayList<>();
                for (BatchFilterBean bean : typeFilters) {
                    if (bean.isSelect()) {
                        alredayChecked.add(bean);
                    }
                }

                //选中的大于0
                if (alredayChecked.size() > 0) {
                    //只有一个执行等于
                    if (alredayChecked.size() == 1) {
                        //其他批次
                        if (alredayChecked.get(0).getBatch().equals("\u5176\u4ed6")) {
                            // With a single selection, the special batch literal matches empty or
                            // null f_batch and binds no argument. Only real batch names add
                            // entries to filterArgs.
                            sqlFilter.append(" and (f_batch = '' or f_batch is null) ");
                        } else {
                            sqlFilter.append(" and f_batch = ? ");
                            filterArgs.add(alredayChecked.get(0).getBatch());
                        }
                    } else {
                        //有两个及以上 执行or
                        sqlFilter.append(" and ( ");
                        for (BatchFilterBean bean : alredayChecked) {
                            if (bean.getBatch().equals("\u5176\u4ed6")) {
                                sqlFilter.append(" f_batch = '' or f_batch is null or");
                                continue;
                            }
                            sqlFilter.append(" f_batch = ? ");
                            filterArgs.add(bean.getBatch());
                            sqlFilter.append(" or");
                        }
                        // Every branch of the loop ends with " or". The three deletions strip that
                        // trailing operator before the group is closed. With two or more selected
                        // batches the loop always runs, so there is always an " or" to strip.
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                        sqlFilter.append(" ) ");
                    }
                }
            }

            //地村综复还有筛选条件
            if (filterBean != null) {
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    // The "my" filter adds its own f_ismytask condition, which is ANDed with the
                    // grouped conditions built below.
                    if (filterBean.getFilters().contains("\u6211\u7684")) {  //包含我的
                        sqlFilter.append(String.format(" and f_ismytask = 1 "));
                    }

                    sqlFilter.append("and (");
                    boolean containHsjg = false;
                    boolean containDc = false;
                    boolean containTz = false;
                    boolean containXfHz = false;

                    //判断含有哪些筛选条件
                    for (String filter : filterBean.getFilters()) {
                        if (filter.contains("\u4e0b\u53d1") || filter.contains("\u65b0\u589e")) {
                            containXfHz = true;
                        }
                        if (DczfHsjgDef.getHsjgCode(filter) != null) {
                            containHsjg = true;
                        }
                        if (Gallery.getDcStateCode(filter) != -1) {
                            containDc = true;
                        }
                        if (Gallery.getTjStateCode(filter) != -1) {
                            containTz = true;
                        }
                    }
                    // These five deletions remove exactly the "and (" appended above, so that
                    // append has no net effect. The append and the deletions must change together,
                    // or the SQL breaks.
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 (
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 空格
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 d
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 n
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 a


                    if (containHsjg) {   //核实结果
                        sqlFilter.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_dczf"));

                        //拼接核实结果查询条件
                        for (String filter : filterBean.getFilters()) {
                            String result = DczfHsjgDef.getHsjgCode(filter);
                            if (!TextUtils.isEmpty(result)) {
                                sqlFilter.append(String.format(" f_result = '%s'", result));
                                sqlFilter.append(" or");
                            } else {
                                sqlFilter.append(" (f_result = '' or f_result is null) or");
                            }
                        }
                        // The loop always appends at least one " or" when there is any filter, so
                        // this trim leaves a complete OR list.
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                        sqlFilter.append(" ) ");
                    }

                    // Each category becomes its own "f_id in (...)" subquery. Alternatives inside
                    // a category are ORed, and the categories are ANDed. Result filters and state
                    // filters may therefore match through different task rows of the same project.
                    if (containXfHz || containDc || containTz) { //除了核实结果，还有其他条件
                        sqlFilter.append(String.format(" and f_id in ( select f_prjid from %s where ",
                                "tb_task_dczf"));

                        //拼接调查状态查询条件
                        if (containDc) {
                            sqlFilter.append("(");

                            for (String filter : filterBean.getFilters()) {
                                int state = Gallery.getDcStateCode(filter);
                                if (state != -1) {
                                    sqlFilter.append(" f_task_state = ");
                                    sqlFilter.append(state);
                                    sqlFilter.append(" or");
                                }
                            }
                            // containDc means at least one filter has a survey state code other
                            // than -1. So the loop appends at least one " or", and trimming three
                            // characters is always valid.
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                            sqlFilter.append(")");
                        }

                        if (containTz) {
                            if (containDc) {
                                sqlFilter.append(" and ");
                            }
                            sqlFilter.append("(");
                            for (String filter : filterBean.getFilters()) {
                                int state = Gallery.getTjStateCode(filter);
                                if (state != -1) {
                                    sqlFilter.append(" f_task_state_tj = ");
                                    sqlFilter.append(state);
                                    sqlFilter.append(" or");
                                }
                            }
                            // Same guarantee as the survey state group: containTz means at least
                            // one filter has a code other than -1, so there is always a trailing "
                            // or" to trim.
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                            sqlFilter.append(")");
                        }

                        if (containXfHz) {
                            if (containDc || containTz) {
                                sqlFilter.append(" and ");
                            }

                            sqlFilter.append("(");
                            for (String filter : filterBean.getFilters()) {
                                if (filter.contains("\u4e0b\u53d1")) {
                                    sqlFilter.append(" f_ismycreate = 0");
                                    sqlFilter.append(" or");
                                }
                                if (filter.contains("\u65b0\u589e")) {
                                    sqlFilter.append(" f_ismycreate = 1");
                                    sqlFilter.append(" or");
                                }
                            }
                            // containXfHz is set only when some filter holds one of the two
                            // literals tested here. So at least one " or" is appended before this
                            // trim.
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                            sqlFilter.append(")");
                        }

                        sqlFilter.append(" ) ");
                    }
                }

                //排序
                if (filterBean.getSortField() != null) {
                    // Sorting applies only when a sort field is set. It always orders by
                    // f_createtime, whatever the field. Any other sort value adds no ordering.
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        //升序
                        sqlFilter.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        //降序
                        sqlFilter.append(" order by f_createtime desc ");
                    }
                }
            }

            // This is captured before Limit/Offset is added. The count query sees the full
            // filtered set, not one page.
            String sqlFilterStr = sqlFilter.toString();
            //总数计算
            strSql2 += sqlFilterStr;
            // A negative page disables paging. Otherwise pages hold 20 rows, so page 2 reads rows
            // 40 to 59.
            if (page >= 0) {
                sqlFilter.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20));
            }

            strSql += sqlFilter.toString();

            // Both queries carry the same sqlFilter placeholders, so one argument array fits both.
            // The keyword is inlined rather than bound, so it does not shift the argument
            // positions.
            String[] selectionArgs = filterArgs.toArray(new String[0]);
            cursor = db.rawQuery(strSql, selectionArgs);

            cursor2 = db.rawQuery(strSql2, selectionArgs);
            while (cursor.moveToNext()) {
                TaskDczfPrj prj = new TaskDczfPrj();
                prj.setId(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_id")),
                        "null", ""));
                prj.setPrjName(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_name")),
                        "null", ""));
                prj.setBizId(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_bizid")),
                        "null", ""));
                prj.setXzqdm(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_xzqdm")),
                        "null", ""));
                prj.setXzqmc(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_xzqmc")),
                        "null", ""));
                prj.setCode(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_code")),
                        "null", ""));
                prj.setAddress(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_address")),
                        "null", ""));
                prj.setTbAddress(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_tbaddress")),
                        "null", ""));
                prj.setAddrEdit((cursor.getInt(cursor.getColumnIndex("f_addredit")) == 1));

                prj.setDesc(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_desc")),
                        "null", ""));
                prj.setKgjs(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_kgsj")),
                        "null", ""));
                prj.setKgdl(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_kgdl")),
                        "null", ""));
                prj.setInnerresult(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_innerresult")),
                        "null", ""));
                prj.setSourceType(cursor.getInt(cursor.getColumnIndex("f_sourcetype")));
                prj.setArea(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_mj")),
                        "null", ""));

                prj.setCreateTime(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_createtime")),
                        "null",
                        ""));
                prj.setUserid(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_userid")),
                        "null",
                        ""));

                // errorInfo is passed to loadTbState inside the row loop while this method is
                // still running.
                loadTbState(prj, errorInfo);
                dczfPrjList.add(prj);
                prj.setMyTask(cursor.getInt(cursor.getColumnIndex("f_ismytask")) == 1);
                prj.setLevel(cursor.getInt(cursor.getColumnIndex("f_level")));
                // The query uses select *, so f_batch is read only when the table actually has
                // that column.
                if (cursor.getColumnIndex("f_batch") != -1) {
                    prj.setBatch(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_batch")),
                            "null", ""));
                }
            }
            int pageCount = 0;
            // The count query returns one row. pageCount holds the total number of matching
            // projects, not a number of pages.
            if (cursor2.moveToNext()) {
                pageCount = cursor2.getInt(cursor2.getColumnIndex("num"));
            }
            cursor.close();
            cursor2.close();
            return pageCount;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getDczfPrjsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfPrjsFromDb error: " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
    }

}
