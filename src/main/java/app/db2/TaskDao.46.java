package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskDao {
    private Media3DTable helper;
    private Context context;
    /**
     * Static, so every TaskDao instance shares one connection; it must be open before any query
     * runs.
     */
    private static SQLiteDatabase db;

    /**
     * Fills lzgdBeanList with one page of joined project/zd rows and returns the total match
     * count, or -1 with a message in error.
     */
    public int queryJflzBeans(List<TaskJflzBean> lzgdBeanList, com.garralin.cloudquery_leader.gallery.bean.FilterBean filter, List<BatchFilterBean> batchFilterBeanList, String key, int page, String dcLimitSql, StringBuffer error) {
        int totalCount = 0;
        // Cleared first so a message from an earlier call never survives a successful one.
        error.setLength(0);

        if (lzgdBeanList == null) {
            error.append("getJflzBeansFromDb lzgdBeanList cannot be null");
            return -1;
        }

        lzgdBeanList.clear();

        Cursor cursor = null;
        Cursor countCursor = null;

        try {
            // 以第一个含"图斑"或"房屋"的筛选项确定查询类型
            int queryType = 0;
            for (String str : filter.getFilters()) {
                if (str.contains("图斑")) {
                    queryType = 1;
                    break;
                }
                else if (str.contains("房屋")) {
                    queryType = 2;
                    break;
                }
            }
            String strSqlQuery = "";
            String strSqlCount = "";
            if (queryType == 2) {
                // House query starts from the zd table: it keeps rows whose project is FW, or
                // non-FW projects with f_sffz = 1 where the zd row is not the main one.
                strSqlQuery =     String.format(Locale.getDefault(), "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status, a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_sjbh, a.f_createtime, a.f_fromid, a.f_type, a.f_mpjg, a.f_bzqczzfwyy,a.f_updatetime, a.f_shape, a.f_shape_g, a.f_requestid, a.f_zu, a.f_mph, a.f_changeshape, b.f_id as tb_id, b.f_fwbh as tb_tbbh, b.f_sjbh as tb_sjbh, b.f_shape as tb_shape, b.f_shape_g as tb_shape_g, b.f_lon as tb_lon, b.f_lat as tb_lat, b.f_taskState as tb_dcstate, b.f_tjState as tb_tjstate, b.f_needhc as tb_needhc " +
                        " from %s b left join %s a on b.f_tbid = a.f_id where  ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) )", "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
                strSqlCount =     String.format(Locale.getDefault(), "select count(1) as num from %s b left join %s a on b.f_tbid = a.f_id where ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) )", "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
            }
            else{
                // Parcel query, used for queryType 0 and 1, keeps only the main zd row of each
                // non-FW project. Both base queries end in a condition, so every later fragment
                // must begin with " and".
                strSqlQuery =     String.format(Locale.getDefault(), "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status, a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_sjbh, a.f_createtime, a.f_fromid, a.f_type, a.f_mpjg, a.f_bzqczzfwyy, a.f_updatetime, a.f_shape, a.f_shape_g, a.f_requestid, a.f_zu, a.f_mph, a.f_changeshape, b.f_id as tb_id, b.f_fwbh as tb_tbbh, b.f_sjbh as tb_sjbh, b.f_shape as tb_shape, b.f_shape_g as tb_shape_g, b.f_lon as tb_lon, b.f_lat as tb_lat, b.f_taskState as tb_dcstate, b.f_tjState as tb_tjstate, b.f_needhc as tb_needhc  from %s a left join %s b on a.f_id = b.f_tbid where b.f_ismain = 1 and a.f_type <> 'FW' ", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
                strSqlCount =     String.format(Locale.getDefault(), "select count(1) as num  from %s a left join %s b on a.f_id = b.f_tbid where b.f_ismain = 1  and a.f_type <> 'FW'", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
            }

            if (!TextUtils.isEmpty(key))
            {
                // Doubling single quotes keeps the key inside the SQL literal; % and _ in the key
                // still act as LIKE wildcards.
                String safeKey = key.replace("'", "''");
                if (queryType == 2) {
                    strSqlQuery += " and b.f_fwbh like '%" + safeKey + "%' ";
                    strSqlCount += " and b.f_fwbh like '%" + safeKey + "%' ";
                }
                else {
                    strSqlQuery += " and a.f_tbbh like '%" + safeKey + "%' ";
                    strSqlCount += " and a.f_tbbh like '%" + safeKey + "%' ";
                }
            }

            StringBuffer strWhere = new StringBuffer();

            if (batchFilterBeanList != null && batchFilterBeanList.size() > 0) {
                List<BatchFilterBean> filterBeans = new ArrayList<>();
                for (BatchFilterBean bean : batchFilterBeanList) {
                    if (bean.isSelect())
                        filterBeans.add(bean);
                }
                if (filterBeans.size() > 0) {
                    if (filterBeans.size() == 1) {
                        // "其他" selects rows with no batch, meaning an empty or null f_sjpc. A
                        // single batch needs no parentheses.
                        String sjpc = filterBeans.get(0).getBatch().equals("其他") ?
                                " and (a.f_sjpc = '' or a.f_sjpc is null) " :
                                String.format(" and a.f_sjpc = '%s' ", filterBeans.get(0).getBatch().replace("'", "''"));
                        strWhere.append(sjpc);
                    }
                    else {
                        strWhere.append(" and ( ");
                        for(BatchFilterBean bean : filterBeans) {
                            if (bean.getBatch().equals("其他")) {
                                strWhere.append(" a.f_sjpc = '' or a.f_sjpc is null or");
                            }
                            else {
                                strWhere.append(String.format(" a.f_sjpc = '%s' ", bean.getBatch().replace("'", "''")));
                                strWhere.append(" or");
                            }
                        }
                        // Each batch term ends in " or", including the "其他" term, so three deleted
                        // characters remove exactly the last " or" before the closing parenthesis.
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.append(" ) ");
                    }
                }
            }

            // A null or empty filter list adds no status, type or reset conditions.
            if (filter.getFilters() != null &&  filter.getFilters().size()>0) {

                // 多条件查询：我的、调查状态、提交状态、任务类型、是否重置
                if (filter.getFilters().contains("我的")) {
                    // "我的" matches rows created locally or whose status is not 0.
                    strWhere.append(" and ( a.f_ismycreate = 1 or a.f_status <> ");
                    strWhere.append(0);
                    strWhere.append(" ) ");
                }

                boolean needfilter_para_dcstate = false;
                boolean needfilter_para_tjstate = false;
                boolean needfilter_para_taskType = false;
                boolean needfilter_para_fz = false;

                for(String filterName: filter.getFilters()) {
                    if (filterName.contains("下发任务") || filterName.contains("本地新增")) {
                        needfilter_para_taskType = true;
                    }
                    if (Gallery.getDcStateCode(filterName) != -1) {
                        needfilter_para_dcstate = true;
                    }
                    if (Gallery.getTjStateCode(filterName) != -1) {
                        needfilter_para_tjstate = true;
                    }
                    // Any filter whose name contains 是 or 否 turns on the f_reset condition.
                    if (filterName.contains("是") || filterName.contains("否")) {
                        needfilter_para_fz = true;
                    }
                }

                // The flag is set only when at least one filter yields a code, so the loop below
                // appends at least one " or" and the three deletions never eat into " and ( ".
                if (needfilter_para_dcstate) {
                    String dcFieldName = "";
                    // House queries filter on the zd row's own state, parcel queries on the
                    // project's state; the same applies to the submit state below.
                    if (queryType == 2) {
                        dcFieldName = "b.f_taskState";
                    }else{
                        dcFieldName = "a.f_status";
                    }
                    strWhere.append(" and ( ");
                    for(String filterName: filter.getFilters())
                    {
                        int tmpitem = Gallery.getDcStateCode(filterName);
                        if(tmpitem != -1){
                            strWhere.append(" ");
                            strWhere.append(dcFieldName);
                            strWhere.append(" = ");
                            strWhere.append(tmpitem);
                            strWhere.append(" or");
                        }
                    }
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.append(")");
                }

                if (needfilter_para_tjstate)
                {
                    String tjFieldName = "";
                    if (queryType == 2) {
                        tjFieldName = "b.f_tjState";
                    }else{
                        tjFieldName = "a.f_task_state_tj";
                    }
                    strWhere.append(" and ( ");
                    for(String filterName: filter.getFilters())
                    {
                        int tmpitem = Gallery.getTjStateCode(filterName);
                        if(tmpitem != -1){
                            strWhere.append(" ");
                            strWhere.append(tjFieldName);
                            strWhere.append(" = ");
                            strWhere.append(tmpitem);
                            strWhere.append(" or");
                        }
                    }
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.append(")");
                }

                // Selecting both task types joins them with or, so together they match every row.
                if (needfilter_para_taskType) {
                    strWhere.append(" and ( ");
                    for(String filterName: filter.getFilters()) {
                        if (filterName.contains("下发任务")) {
                            strWhere.append(" a.f_ismycreate <> 1");
                            strWhere.append(" or");
                        }
                        if (filterName.contains("本地新增")) {
                            strWhere.append(" a.f_ismycreate = 1");
                            strWhere.append(" or");
                        }
                    }
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.append(")");
                }

                if (needfilter_para_fz) {
                    strWhere.append(" and ( ");
                    for(String filterName: filter.getFilters()) {
                        if (filterName.contains("是")) {
                            strWhere.append(" b.f_reset <> 0");
                            strWhere.append(" or");
                        }
                        if (filterName.contains("否")) {
                            strWhere.append(" b.f_reset = 0");
                            strWhere.append(" or");
                        }
                    }
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.append(")");
                }
            }

            // The count SQL is fixed here, before ordering and paging are appended, so the
            // returned total counts every matching row rather than just the current page.
            final String sqlQueryCount = strSqlCount + strWhere.toString();
            // A negative page turns off ordering and paging; dcLimitSql is then appended as raw
            // SQL text, so it must start with a valid clause or be empty.
            if (page < 0) {
                strWhere.append(" ");
                strWhere.append(dcLimitSql);
            }
            else {
                String tbTable = "a";
                if (queryType == 2) {
                    tbTable = "b";
                }
                // Ordering is applied only when a sort field is set, but the column is always
                // f_createtime; a sort that is neither ASC nor DESC adds no order by.
                if (filter.getSortField() != null) {
                    tbTable = tbTable + ".";
                    if (filter.getSort() == FilterBean.SortInfo.ASC)  {
                        strWhere.append(" order by ");
                        strWhere.append(tbTable);
                        strWhere.append("f_createtime");
                        strWhere.append(" ");
                    }
                    else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                        strWhere.append(" order by ");
                        strWhere.append(tbTable);
                        strWhere.append("f_createtime");
                        strWhere.append(" desc ");
                    }
                }
                // Fixed page size of 20; page 3 gives Offset 60, i.e. rows 61 to 80.
                strWhere.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20));
            }
            final String sqlQueryFilter = strSqlQuery + strWhere.toString();

            cursor = db.rawQuery(sqlQueryFilter, null);
            countCursor = db.rawQuery(sqlQueryCount, null);

                while (cursor.moveToNext()) {

                    TaskJflzPrj prjBj = new TaskJflzPrj();
                    prjBj.setId(
                            StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                    prjBj.setBizId(
                            StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                    prjBj.setTbbh(
                            StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                    prjBj.setXzqdm(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                    prjBj.setXzqmc(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                    prjBj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                    prjBj.setXzqdmsys(
                            StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                    prjBj.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                    prjBj.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                    prjBj.setArea(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                    prjBj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                    prjBj.setSjpc(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                    prjBj.setSjbh(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                    prjBj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                    prjBj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                    prjBj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                    prjBj.setCreateTime(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                    prjBj.setUpdatetime(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                    prjBj.setShape(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                    if (cursor.getColumnIndex("f_shape_g") != -1) {
                        prjBj.setShapeG(StringUtil.getStringIgnoreCase(
                                cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                    }
                    prjBj.setRequestid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                    prjBj.setFromId(
                            StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                    prjBj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                    prjBj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));

                    prjBj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                    prjBj.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));

                    TaskJflzFw tbData = new TaskJflzFw();
                    tbData.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_id")), "null", ""));
                    tbData.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_tbbh")), "null", ""));
                    tbData.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_sjbh")), "null", ""));
                    tbData.setShape(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("tb_shape")), "null", ""));
                    tbData.setShapeG(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("tb_shape_g")), "null", ""));
                    tbData.setLon(cursor.getDouble(cursor.getColumnIndex("tb_lon")));
                    tbData.setLat(cursor.getDouble(cursor.getColumnIndex("tb_lat")));

                    tbData.setTaskState(cursor.getInt(cursor.getColumnIndex("tb_dcstate")));
                    tbData.setTjState(cursor.getInt(cursor.getColumnIndex("tb_tjstate")));
                    tbData.setNeedhc(cursor.getInt(cursor.getColumnIndex("tb_needhc")) == 1);

                    // A zd row without its own number takes the project's tbbh.
                    if (TextUtils.isEmpty(tbData.getTbbh())) {
                        tbData.setTbbh(prjBj.getTbbh());
                    }
                    TaskJflzBean tlgbd = new TaskJflzBean();
                    tlgbd.setPrj(prjBj);
                    tlgbd.setTb(tbData);
                    // Type records the query path; 0 means no filter named 图斑 or 房屋, and those
                    // rows were read with the parcel query.
                    tlgbd.setType(queryType);
                    lzgdBeanList.add(tlgbd);
                }

                // The count query always returns one row; totalCount stays 0 only if it does not.
                if (countCursor.moveToNext()) {
                    totalCount = countCursor.getInt(countCursor.getColumnIndex("num"));
                }
                cursor.close();
                countCursor.close();
                return totalCount;

        } catch (Exception e) {
            // On failure the list may already hold rows read before the error; callers should rely
            // only on the -1 result.
            e.printStackTrace();
            error.append("getJflzBeansFromDb error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context,"getJflzBeansFromDb error: "+e.getMessage());
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
            if (countCursor != null)
                countCursor.close();
        }
    }
}
