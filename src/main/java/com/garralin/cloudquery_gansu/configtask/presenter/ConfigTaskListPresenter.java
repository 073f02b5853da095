/*
 * Builds queries over one task table and hands pages of at most PAGESIZE ConfigTaskTuban rows to
 * the ConfigTaskListMgr. initDatas and searchDatas always read from offset 0 and pass the rows to
 * setRecyclerDatas. loadMoreDatas uses the number of rows already shown as the offset and tells
 * the manager through onLoadMoreResult whether a full page came back. When a FilterBean is
 * present, the inner FilterQuery turns its status labels, sort order and optional keyword into a
 * where clause, arguments and an order clause for ConfigTaskDataManager. Deleting and counting go
 * to the same data manager, while field definitions come from ParserConfigTaskManager.
 */
package com.garralin.cloudquery_gansu.configtask.presenter;

import android.text.TextUtils;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_gansu.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_gansu.gallery.bean.FilterBean;
import com.garralin.cloudquery_gansu.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 任务表
 */
public class ConfigTaskListPresenter implements ConfigTaskListContact {

    private ConfigTaskListMgr mgr;

    /**
     * Runs every select, count and delete on tableName within dbPath; it is built once in the
     * constructor with the caller's field list.
     */
    private ConfigTaskDataManager taskDataManager;

    private String tableName;

    private String dbPath;

    /**
     * One buffer shared by every query call; nothing in this class reads or clears it, so messages
     * accumulate across calls.
     */
    private StringBuffer errorMsg;

    /**
     * Rows per page, used both in each LIMIT and in the full-page test of loadMoreDatas.
     */
    private static final int PAGESIZE = 20;

    //待调查
    private String WDC;
    //已调查
    private String YDC;
    //变更调查
    private String BCDC;
    //未上传
    private String WTJ;
    //已上传
    private String YTJ;

    /**
     * The five status labels are read once from string resources. FilterQuery compares filter
     * entries against them ignoring case, and only an entry equal to one of them produces a
     * condition.
     */
    public ConfigTaskListPresenter(ConfigTaskListMgr mgr, String dbPath, String tableName, List<TaskField> fields) {
        errorMsg = new StringBuffer();

        this.mgr = mgr;
        this.tableName = tableName;
        this.dbPath = dbPath;
        taskDataManager = new ConfigTaskDataManager(mgr.mContext, dbPath, tableName, fields);
        WDC = mgr.mContext.getResources().getString(R.string.wdc);
        YDC = mgr.mContext.getResources().getString(R.string.ydc);
        BCDC = mgr.mContext.getResources().getString(R.string.bcdc);
        WTJ = mgr.mContext.getResources().getString(R.string.wtj);
        YTJ = mgr.mContext.getResources().getString(R.string.ytj);
    }

    /**
     * With a filter, the keyword goes into FilterQuery, where an empty keyword adds no text
     * condition. Without a filter, a non-empty keyword is matched against f_tbmc as a bound
     * argument, with no ordering.
     */
    @Override
    public void searchDatas(String keyword, FilterBean filterBean) {
        List<ConfigTaskTuban> datas;
        String sql;
        // With no filter and no keyword, the first 20 rows come back in table order.
        sql = "select * from " + tableName + " Limit " + PAGESIZE + " offset 0";
        if (filterBean == null){
            if (TextUtils.isEmpty(keyword)) {
                datas = taskDataManager.selectDatas(sql, errorMsg);
            } else {
                // The keyword is wrapped in % on both sides; for example, abc becomes %abc%, so
                // any f_tbmc containing abc matches.
                datas = taskDataManager.selectDatas(" f_tbmc like ? ", new String[]{"%" + keyword + "%"}, null, "Limit " + PAGESIZE + " offset 0", errorMsg);
            }
        }else {
            FilterQuery query;
            query = new FilterQuery(filterBean, keyword);
            datas = taskDataManager.selectDatas(query.whereClause, query.selectionArgs, query.orderClause, "Limit " + PAGESIZE + " offset 0", errorMsg);
        }

        mgr.setRecyclerDatas(datas, true);
    }

    /**
     * Without a filter the keyword is not used, and the first page of the table is read
     * unfiltered; with a filter, an empty keyword selects the one-argument FilterQuery.
     */
    @Override
    public void initDatas(String keyword, FilterBean filterBean) {
        String sql = "select * from " + tableName + " Limit " + PAGESIZE + " offset 0";
        List<ConfigTaskTuban> datas;
        if (filterBean == null){
            datas = taskDataManager.selectDatas(sql, errorMsg);
        }else {
            FilterQuery query;
            if (TextUtils.isEmpty(keyword)) {
                query = new FilterQuery(filterBean);
            } else {
                query = new FilterQuery(filterBean, keyword);
            }
            datas = taskDataManager.selectDatas(query.whereClause, query.selectionArgs, query.orderClause, "Limit " + PAGESIZE + " offset 0", errorMsg);
        }

        mgr.setRecyclerDatas(datas, true);
    }

    @Override
    public void loadMoreDatas(String keyword, List<ConfigTaskTuban> datas, FilterBean filterInfo) {

        // A null list reports no further data with a null result and skips the query.
        if (datas ==null){
            mgr.onLoadMoreResult(false, null);
            return;
        }
        List<ConfigTaskTuban> loadResult;
        if (filterInfo == null){
            // The offset is the number of rows already shown; for example, 40 loaded rows give
            // Limit 20 offset 40, the 41st to 60th rows. This branch passes no where clause and no
            // order clause.
            loadResult = taskDataManager.selectDatas(null, null, null, "Limit " + PAGESIZE + " offset " + String.valueOf(datas.size()), errorMsg);
        }else {

            FilterQuery query;
            if (TextUtils.isEmpty(keyword)) {
                query = new FilterQuery(filterInfo);
            } else {
                //有筛选有关键字
                query = new FilterQuery(filterInfo, keyword);
            }

            loadResult = taskDataManager.selectDatas(query.whereClause, query.selectionArgs, query.orderClause, "Limit " + PAGESIZE + " offset " + String.valueOf(datas.size()), errorMsg);
        }
        // A full page of 20 signals that more may follow, and a short page signals the end. When
        // the total is an exact multiple of 20, the last full page still reports true; the next
        // call then returns an empty list with false.
        if (loadResult.size() == PAGESIZE) {
            mgr.onLoadMoreResult(true, loadResult);
        } else {
            mgr.onLoadMoreResult(false, loadResult);
        }

    }

    @Override
    public void shareTuban(ConfigTaskTuban tuban) {
    }

    /**
     * Takes the TaskField list of the first key the map's iterator yields and ignores any other
     * keys. It returns null when the map is null or empty, or when that key maps to null.
     */
    @Override
    public List<TaskField> getNoValueFields() {

        ConfigTaskInfo mConfigTaskInfo = null;
        List<TaskField> taskFields = null;
        Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (configInfos != null && configInfos.size() > 0){
            Iterator<ConfigTaskInfo> it = configInfos.keySet().iterator();
            while(it.hasNext()){
                mConfigTaskInfo = it.next();
                taskFields = configInfos.get(mConfigTaskInfo);
                break;
            }
        }

        return taskFields;
    }

    /**
     * Delegates the count to ConfigTaskDataManager.selectDatasSize; no filter or keyword is
     * applied here.
     */
    @Override
    public int getTubanSize() {

        return taskDataManager.selectDatasSize();
    }

    /**
     * 删除图斑
     */
    @Override
    public boolean deleteConfigTaskTuban(ConfigTaskTuban currTuban,StringBuffer error) {
        // The record's id is the value of the first TaskField named f_id. A missing record,
        // missing field list or missing f_id field appends a message and returns false.
        boolean delOk = false;
        if (currTuban != null && currTuban.getTaskFields() != null){

            //图斑id
            String id = null;
            List<TaskField> taskFields = currTuban.getTaskFields();
            for (TaskField field : taskFields){
                if (field.f_fieldname.equals("f_id")){
                    id = String.valueOf(field.getValue());
                    break;
                }
            }

            if (id == null){
                error.append("需要删除的图斑id为NULL!");
            }else {
                // The id is bound as the argument of f_id = ?. The method returns true once
                // deleteData has been called, without reading any result from it.
                taskDataManager.deleteData(" f_id  =? ", new String[]{id});
                delOk = true;
            }
        }else {
            error.append("需要删除的图斑为NULL!");
        }
        return delOk;
    }

    /**
     * 筛选查询条件
     */
    private class FilterQuery {
        /**
         * All three stay null until applyFilter assigns them. whereClause and selectionArgs remain
         * null when no filter entry matches a status label and no keyword is given.
         */
        private String orderClause;
        private String whereClause;
        private String[] selectionArgs;

        public FilterQuery(FilterBean filterBean) {
            applyFilter(filterBean);
        }

        /**
         * Same status filter and sort as the one-argument form, plus an AND-ed match on f_tbmc
         * when keyword is non-empty.
         */
        public FilterQuery(FilterBean filterBean, String keyword) {
            applyFilter(filterBean, keyword);
        }

        /**
         * 生成筛选条件
         */
        private void applyFilter(FilterBean filterBean) {
            // Only DESC gives newest f_createtime first; any other sort value gives ascending
            // order.
            if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                orderClause = " order by f_createtime desc";
            } else {
                orderClause = " order by f_createtime asc";
            }

            List<String> filters = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(filters)) {
                // Slot i of selectionArgs belongs to filter entry i until unmatched slots are dropped.
                selectionArgs = new String[filters.size()];
                // Each label maps to a status condition: WDC to f_status 2, YDC to 3, BCDC to 5,
                // YTJ to 4, and WTJ to any status other than 4. Entries that match no label add no
                // condition and leave their slot null.
                for (int i = 0; i < filters.size(); i++) {
                    String selectStr = filters.get(i);
                    if (WDC.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[i] = "2";
                    } else if (YDC.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[i] = "3";
                    } else if (BCDC.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[i] = "5";
                    } else if (YTJ.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[i] = "4";
                    } else if (WTJ.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status <> ? or");
                        selectionArgs[i] = "4";
                    }
                }

                // Dropping null slots keeps the arguments in the same order as the placeholders
                // appended to sb; for example, filters [WDC, other, YTJ] give slots [2, null, 4]
                // and arguments [2, 4].
                selectionArgs = nonNullArgs(selectionArgs);
                if (sb.length() > 0) {
                    String filterWhere = sb.toString();
                    // Removes the last or: ' f_status = ? or f_status = ? or' becomes ' f_status =
                    // ? or f_status = ? '. Conditions are joined by OR, so a row with any of the
                    // chosen statuses matches.
                    if (filterWhere.endsWith("or")) {
                        filterWhere = filterWhere.substring(0, filterWhere.length() - 2);
                    }
                    whereClause = filterWhere;
                }
            }
        }


        /**
         * 生成筛选条件
         *
         * @param keyword    搜索的关键词，可以为null
         */
        private void applyFilter(FilterBean filterBean, String keyword) {
            if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                orderClause = " order by f_createtime desc";
            } else {
                orderClause = " order by f_createtime asc";
            }

            List<String> filters = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(filters)) {
                // Builds the status conditions and arguments the same way as the one-argument
                // applyFilter.
                selectionArgs = new String[filters.size()];
                for (int i = 0; i < filters.size(); i++) {
                    String selectStr = filters.get(i);
                    if (WDC.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[i] = "2";
                    } else if (YDC.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[i] = "3";
                    }
                    else if (BCDC.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[i] = "5";
                    } else if (YTJ.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[i] = "4";
                    } else if (WTJ.equalsIgnoreCase(selectStr)) {
                        sb.append(" f_status <> ? or");
                        selectionArgs[i] = "4";
                    }
                }

                selectionArgs = nonNullArgs(selectionArgs);
                if (sb.length() > 0) {
                    String filterWhere = sb.toString();
                    if (filterWhere.endsWith("or")) {
                        filterWhere = filterWhere.substring(0, filterWhere.length() - 2);
                    }
                    whereClause = filterWhere;
                }
            }
            // The keyword is written into the SQL text rather than bound, so selectionArgs still
            // lines up with the status placeholders. Parentheses keep the status ORs from mixing
            // with the AND; for example, WDC plus keyword abc gives ' ( f_status = ? ) and f_tbmc
            // like '%abc%' '.
            if (!TextUtils.isEmpty(keyword)){
                // 转义单引号，防止关键词破坏 SQL 语句
                String safeKeyword = keyword.replace("'", "''");
                if (whereClause == null || whereClause.length() == 0){
                    whereClause = " f_tbmc like '%" + safeKeyword + "%' ";
                }else {
                    whereClause = " (" + whereClause + ") and f_tbmc like '%" + safeKeyword + "%' ";
                }
            }
        }

        /**
         * Returns the non-null entries in their original order, or null when none remain, so a
         * filter that matched no label passes no arguments.
         */
        private String[] nonNullArgs(String[] args) {
            List<String> kept = new ArrayList<>();
            for (String arg : args) {
                if (arg != null) {
                    kept.add(arg);
                }
            }
            return kept.isEmpty() ? null : kept.toArray(new String[0]);
        }
    }
}
