package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Data access for daily-task records. Queries run on the static db, so every instance shares one
 * database handle.
 */
public class TaskDao {

    private static SQLiteDatabase db;
    private Media3DTable helper;
    private Context context;

    /**
     * 按筛选条件分页查询
     * @param lzgdPrjList 查询结果
     * @param filterBean 筛选及排序条件
     * @param batchList 批次筛选
     * @param key 关键词
     * @param index 分页
     * @param errmsg 错误信息
     * @return 总数，出错时为 -1
     */
    public int getLzgdBeansFromDb(List<TaskLzgdBean> lzgdPrjList, FilterBean filterBean, List<BatchFilterBean> batchList, String key, int index, StringBuffer errmsg){
        // Returns the total of matching rows across all pages, 0 when nothing matches, and -1 on
        // any failure with the reason in errmsg.
        int totalCount = 0;
        Cursor cursor = null;
        Cursor cursorNum = null;
        errmsg.setLength(0);
        if(lzgdPrjList == null){
            errmsg.append("getLzgdBeansFromDb rzgdPrjList cannot be null");
            return -1;
        }
        // The list is cleared here but filled row by row below, so a failure part-way through can
        // leave some rows in it while -1 is returned.
        lzgdPrjList.clear();
        try {
            String querysql = "";
            String queryCountSql = "";
            int lzgdtype = 0;
            // The first filter that names 图斑 or 房屋 fixes the task type and later ones are ignored,
            // so when both are present the list order decides. With no match the type stays 0.
            Iterator<String> filtertypeit = filterBean.getFilters().iterator();
            while(filtertypeit.hasNext()){
                String filter = filtertypeit.next();
                if(filter.contains("图斑")){
                    lzgdtype = 1; //图斑任务
                    break;
                }
                if(filter.contains("房屋")){
                    lzgdtype = 2; //房屋任务
                    break;
                }
            }
            // House tasks start from the zd table. They keep FW projects plus every non-main zd
            // row that needs checking, and for those rows the a columns come back null when no
            // project matches.
            if(lzgdtype == 2){
                querysql = String.format(Locale.getDefault(),
                        "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status," +
                                " a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_createtime, a.f_fromid, a.f_yhlevel, a.f_yhxzqdm, a.f_type," +
                                " a.f_mpjg, a.f_result, b.f_id as tb_id, b.f_tbbh as tb_tbbh from %s b left join %s a on b.f_prjid = a.f_id where" +
                                " ( a.f_type = 'FW' or (b.f_ismain = 0 and b.f_needhc = 1) )",
                        "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
                queryCountSql = String.format(Locale.getDefault(), "select count(1) as num from %s b left join %s a on b.f_prjid = a.f_id where ( a.f_type = 'FW' or (b.f_ismain = 0 and b.f_needhc = 1) )",
                        "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
            }else {
                // The condition on b.f_ismain makes the left join act as an inner one. Projects
                // without a main zd row are dropped, and a project appears once per main row.
                querysql = String.format(Locale.getDefault(),
                        "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status," +
                                " a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_createtime, a.f_fromid, a.f_yhlevel, a.f_yhxzqdm, a.f_type, " +
                                "a.f_mpjg, a.f_result, b.f_id as tb_id, b.f_tbbh as tb_tbbh from %s a left join %s b on a.f_id = b.f_prjid where b.f_ismain = 1 ", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
                queryCountSql =  String.format(Locale.getDefault(), "select count(1) as num  from %s a left join %s b on a.f_id = b.f_prjid where b.f_ismain = 1 ", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
                if(lzgdtype == 1){
                    // <> also excludes rows whose f_type is null, not only FW.
                    querysql += " and a.f_type <> 'FW'";
                    queryCountSql += " and a.f_type <> 'FW'";
                }
            }

            // args is shared by both statements, and sb is appended to both. Values must therefore
            // be added here in the same order as their placeholders: keyword first, then batches.
            List<String> args = new ArrayList<>();
            if(!TextUtils.isEmpty(key)){
                // 关键词作为参数绑定，两条语句的占位符一致
                args.add("%" + key + "%");
                if(lzgdtype == 2) {
                    querysql += " and b.f_tbbh like ? ";
                    queryCountSql += " and b.f_tbbh like ? ";
                }else{
                    querysql += " and a.f_tbbh like ? ";
                    queryCountSql += " and a.f_tbbh like ? ";
                }
            }

            StringBuffer sb = new StringBuffer();
            if(batchList != null && batchList.size() > 0){
                List<BatchFilterBean> selectedList = new ArrayList<>();
                Iterator<BatchFilterBean> batchIt = batchList.iterator();
                while(batchIt.hasNext()){
                    BatchFilterBean batchFilterBean = batchIt.next();
                    if(batchFilterBean.isSelect()){
                        selectedList.add(batchFilterBean);
                    }
                }
                if(selectedList.size() > 0){
                    if(selectedList.size() == 1){
                        // "其他" selects projects with no batch, so it binds no argument.
                        if(selectedList.get(0).getBatch().equals("其他")){
                            sb.append(" and (a.f_sjpc = '' or a.f_sjpc is null) ");
                        }else{
                            sb.append(" and a.f_sjpc = ? ");
                            args.add(selectedList.get(0).getBatch());
                        }
                    }else{
                        // Every term ends with " or", and the three deleteCharAt calls strip the
                        // last one before the group is closed. For example, " a.f_sjpc = ?  or"
                        // becomes " a.f_sjpc = ? ".
                        sb.append(" and ( ");
                        Iterator<BatchFilterBean> selComIt = selectedList.iterator();
                        while(selComIt.hasNext()){
                            BatchFilterBean tmpFilterBean = selComIt.next();
                            if(tmpFilterBean.getBatch().equals("其他")){
                                sb.append(" a.f_sjpc = '' or a.f_sjpc is null or");
                            }else {
                                sb.append(" a.f_sjpc = ? ");
                                args.add(tmpFilterBean.getBatch());
                                sb.append(" or");
                            }
                        }
                        sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                        sb.append(" ) ");
                    }
                }
            }


            if(filterBean.getFilters() != null){
                if(filterBean.getFilters().size() > 0){
                    if(filterBean.getFilters().contains("我的")){
                        // "我的" keeps tasks created here, or tasks whose status is no longer 0.
                        sb.append(" and ( a.f_ismycreate = 1 or a.f_status <> ");
                        sb.append(0);
                        sb.append(" ) ");
                    }

                    Iterator<String> filterIt = filterBean.getFilters().iterator();
                    boolean bexistdcfilter = false;
                    boolean bexistMyFilter = false;
                    boolean bexistTjFilter = false;
                    while(filterIt.hasNext()){
                        String filter = filterIt.next();
                        if(filter.contains("下发") || filter.contains("新增")){
                            bexistMyFilter = true;
                        }
                        int pstate = Gallery.getDcStateCode(filter);
                        if(pstate != -1){
                            bexistdcfilter = true;
                        }
                        int tjStateCode = Gallery.getTjStateCode(filter);
                        if(tjStateCode != -1){
                            bexistTjFilter = true;
                        }
                        if(filter.contains("图斑")){
                        }
                        if(filter.contains("房屋")){
                        }
                    }

                    // Each group opens only when the scan above found a matching filter, so there
                    // is at least one " or" to trim. Without that guard the trim would eat into
                    // the opening " ( ".
                    if(bexistdcfilter){
                        sb.append(" and ( ");
                        Iterator<String> tmpIt = filterBean.getFilters().iterator();
                        while(tmpIt.hasNext()){
                            String filter = tmpIt.next();
                            int pstate = Gallery.getDcStateCode(filter);
                            if(pstate != -1){
                                // State codes are ints from Gallery. They are inlined instead of
                                // bound and add nothing to args.
                                sb.append(" a.f_status = ");
                                sb.append(pstate);
                                sb.append(" or");
                            }
                        }
                        sb.deleteCharAt(sb.length()-1).deleteCharAt(sb.length()-1).deleteCharAt(sb.length()-1);
                        sb.append(")");
                    }

                    if(bexistTjFilter){
                        sb.append(" and ( ");
                        Iterator<String> tmpIt = filterBean.getFilters().iterator();
                        while(tmpIt.hasNext()){
                            String filter = tmpIt.next();
                            int tjCode = Gallery.getTjStateCode(filter);
                            if(tjCode != -1){
                                sb.append(" a.f_task_state_tj = ");
                                sb.append(tjCode);
                                sb.append(" or");
                            }
                        }
                        sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                        sb.append(")");
                    }

                    if(bexistMyFilter){
                        sb.append(" and ( ");
                        Iterator<String> tmpIt = filterBean.getFilters().iterator();
                        while(tmpIt.hasNext()){
                            String filter = tmpIt.next();
                            if(filter.contains("下发")){
                                sb.append(" a.f_ismycreate <> 1");
                                sb.append(" or");
                            }
                            if(filter.contains("新增")){
                                sb.append(" a.f_ismycreate = 1");
                                sb.append(" or");
                            }
                        }
                        sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                        sb.append(")");
                    }
                }
            }

            // Any non-null sort field sorts by creation time; only the direction comes from the
            // filter. If the direction is neither ASC nor DESC, no order by is added.
            if(filterBean.getSortField() != null) {
                if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                    sb.append(" order by a.f_createtime ");
                } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                    sb.append(" order by a.f_createtime desc ");
                }
            }

            // The count query takes the filters before the paging clause, so it counts every
            // match, not one page.
            queryCountSql += sb.toString();

            // Pages hold 20 rows, so index 2 gives Limit 20 Offset 40. A negative index returns
            // every row.
            if(index >= 0) {
                int LIMIT = 20;
                sb.append("  Limit " + String.valueOf(LIMIT) + " Offset " + String.valueOf(index * LIMIT));
            }

            querysql += sb.toString();

            // Both statements get the same array because their placeholders match. null is passed
            // when nothing is bound.
            String[] selectionArgs = args.isEmpty() ? null : args.toArray(new String[0]);
            cursor = db.rawQuery(querysql, selectionArgs);
            cursorNum = db.rawQuery(queryCountSql, selectionArgs);
            while(cursor.moveToNext()){
                TaskLzgdPrj prj = new TaskLzgdPrj();
                // getColumnIndex drops everything up to the last dot, so "a.f_id" resolves to the
                // f_id result column.
                prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_id")), "null", ""));
                prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_bizid")), "null", ""));
                prj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_tbbh")),"null", ""));
                prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_xzqdm")),"null", ""));
                prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_xzqmc")),"null", ""));
                prj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_fwzl")),"null", ""));
                prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_xzqdmsys")),"null", ""));
                prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_tbmj")),"null", ""));
                prj.setSffz(cursor.getInt(cursor.getColumnIndex("a.f_sffz")));
                prj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_sjpc")), "null", ""));
                prj.setState(cursor.getInt(cursor.getColumnIndex("a.f_status")));
                int ismycreate = cursor.getInt(cursor.getColumnIndex("a.f_ismycreate"));
                prj.setIsmycreate(ismycreate==1);
                prj.setTjState(cursor.getInt(cursor.getColumnIndex("a.f_task_state_tj")));
                prj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_createtime")),"null", ""));
                prj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("a.f_fromid")),"null", ""));
                prj.setYhlevel(cursor.getInt(cursor.getColumnIndex("a.f_yhlevel")));
                prj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_yhxzqdm")),"null", ""));
                // When the lookup returns -1, the bean keeps its default instead of reading a
                // column that is absent.
                if(cursor.getColumnIndex("a.f_type") != -1) {
                    prj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_type")), "null", ""));
                }
                if(cursor.getColumnIndex("a.f_mpjg") != -1){
                    prj.setMpjg(cursor.getInt(cursor.getColumnIndex("a.f_mpjg")));
                }
                if(cursor.getColumnIndex("a.f_result") != -1){
                    prj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_result")), "null", ""));
                }
                TaskLzgdTb tb = new TaskLzgdTb();
                // The zd columns are aliased because their plain names, f_id and f_tbbh, would
                // collide with the project's columns.
                tb.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_id")), "null",""));
                tb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_tbbh")), "null",""));

                TaskLzgdBean lzgdBean = new TaskLzgdBean();
                lzgdBean.setPrj(prj);
                lzgdBean.setTb(tb);
                // Type is 0 (no type filter), 1 (图斑) or 2 (房屋), as chosen above.
                lzgdBean.setType(lzgdtype);

                lzgdPrjList.add(lzgdBean);
            }
            // If the count query returns no row, the total stays 0.
            if(cursorNum.moveToNext()){
                int count = cursorNum.getInt(cursorNum.getColumnIndex("num"));
                totalCount = count;
            }

            cursor.close();
            cursorNum.close();
            // The cursors are nulled after closing so the finally block does not close them again.
            // On an exception, the finally block closes whichever cursors were opened.
            cursor = null;
            cursorNum = null;

        }catch(Exception e){
            e.printStackTrace();
            errmsg.append("getLzgdBeansFromDb error: ");
            errmsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdBeansFromDb error: " + e.getMessage());
            totalCount = -1;
        }finally {
            if(cursor != null){
                cursor.close();
            }
            if(cursorNum != null){
                cursorNum.close();
            }
        }
        return totalCount;
    }

}
