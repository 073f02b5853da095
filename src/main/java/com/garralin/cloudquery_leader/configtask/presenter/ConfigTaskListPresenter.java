/*
 * Serves a list screen of ConfigTaskTuban rows held in one table. It turns paging, filter, search
 * and bulk requests from ConfigTaskListMgr into queries on a ConfigTaskDataManager, then hands the
 * rows back through mgr callbacks such as setRecyclerDatas, onLoadMoreResult and receiveFinished.
 * The inner FilterQuery turns a FilterBean's filter labels, the chosen regions and a keyword into
 * a selection string, bind arguments and an order clause. initDatas and searchDatas keep the last
 * FilterQuery they build, and the bulk methods reuse it, so one of them must first run with a
 * non-null FilterBean. Other methods build region trees from RegionDb and the table's region-code
 * columns for the filter UI, or pass calls straight to the data manager.
 */
package com.garralin.cloudquery_leader.configtask.presenter;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.db2.RegionDb;

/**
 * Implements ConfigTaskListContact. One instance is bound at construction to a single table,
 * database path, mode and data manager, and none of these change afterwards.
 */
public class ConfigTaskListPresenter implements ConfigTaskListContact{
    /**
     * Rows per page, used both for the first page and for each loadMoreDatas call. loadMoreDatas
     * reports that more may follow only when a page comes back holding exactly this many rows.
     */
    private static final int PAGESIZE = 20;
    private ConfigTaskDataManager taskDataManager;
    private ConfigTaskListMgr mgr;
    private String tableName;
    /**
     * Shared error buffer passed to the data-manager calls that get no buffer from their caller.
     * Methods that take their own StringBuffer argument use that buffer instead of this one.
     */
    private StringBuffer errorMsg = new StringBuffer();
    /**
     * Last FilterQuery built by initDatas or searchDatas with a non-null FilterBean. It stays null
     * until then, and unfiltered loads leave it unchanged. getAllData, getAllDataSize,
     * checkReceiveData, deleteAllSelectData and receiveAllChosenTuban all read it.
     */
    private FilterQuery mQueryBean;
    /**
     * WDC through DW hold strings read from resources in the constructor. FilterQuery compares
     * each filter item against them while ignoring case, to pick the condition it adds. ISMY and
     * XF are instead tested with List.contains, which is an exact match.
     */
    private String WDC;
    private String YDC;
    private String BCDC;
    private String WTJ;
    private String YTJ;
    private String ISMY;
    private String XF;
    private String NCZJD;
    private String GGSSNYD;
    private String YWCSYD;
    private String KJYD;
    private String QT;
    private String GR;
    private String DW;

    /**
     * Column used for LIKE matching on region codes. It is f_xzqdm by default, or f_xzqdmsys when
     * the configured fields include a field of that name.
     */
    private String XZQDM;
    /**
     * When 2, the "mine" conditions test f_ismy = 1 or f_ismycreate. Any other value tests
     * f_status <> 2 in place of f_ismy, both here and in the count methods.
     */
    private int mode;

    private String dbPath;

    /**
     * Builds the data manager for dbPath and tableName through the factory and reads every filter
     * label from mgr.mContext resources, so mgr and its context must already be usable.
     * configFields must be non-null, because it is iterated below to choose the region column.
     */
    public ConfigTaskListPresenter(ConfigTaskListMgr mgr, int mode, String dbPath, String tableName,List<TaskField> configFields){
        this.mgr = mgr;
        this.tableName = tableName;
        this.dbPath = dbPath;
        this.mode = mode;
        this.taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mgr.mContext,dbPath,tableName,configFields);
        this.WDC = mgr.mContext.getResources().getString(R.string.wdc);
        this.YDC = mgr.mContext.getResources().getString(R.string.ydc);
        this.BCDC = mgr.mContext.getResources().getString(R.string.bcdc);
        this.WTJ = mgr.mContext.getResources().getString(R.string.wtj);
        this.YTJ = mgr.mContext.getResources().getString(R.string.ytj);
        this.ISMY = mgr.mContext.getResources().getString(R.string.str_task_filter_my);
        this.XF = mgr.mContext.getResources().getString(R.string.str_task_filter_xf);
        this.NCZJD = mgr.mContext.getResources().getString(R.string.nczjd);
        this.GGSSNYD = mgr.mContext.getResources().getString(R.string.ggssnyd);
        this.YWCSYD = mgr.mContext.getResources().getString(R.string.ywcsyd);
        this.KJYD = mgr.mContext.getResources().getString(R.string.kjyd);
        this.QT = mgr.mContext.getResources().getString(R.string.qt);
        this.GR = mgr.mContext.getResources().getString(R.string.gr);
        this.DW = mgr.mContext.getResources().getString(R.string.dw);

        // Default region column. The loop below switches to f_xzqdmsys at the first configured
        // field with that exact name and then stops.
        this.XZQDM = "f_xzqdm";
        for(TaskField tv : configFields){
            if("f_xzqdmsys".equals(tv.f_fieldname)){
                this.XZQDM = "f_xzqdmsys";
                break;
            }
        }
    }

    /**
     * Returns the field list of whichever ConfigTaskInfo comes first in the map's key iteration,
     * or null when the parser returns a null or empty map. When the map has several entries, all
     * but that first one are ignored.
     */
    @Override
    public List<TaskField> getNoValueFields() {
        Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (map != null && map.size() > 0) {
            // The loop returns on its first pass, so its only job is to fetch one key.
            for (ConfigTaskInfo key : map.keySet()) {
                return map.get(key);
            }
        }
        return null;
    }

    /**
     * Loads the first page (PAGESIZE rows from offset 0) and hands it to mgr. Without a FilterBean
     * it runs a plain select on the table field. With one it builds a FilterQuery, runs it with
     * its selection, arguments and order, and then keeps it in mQueryBean.
     */
    @Override
    public void initDatas(String tableName, FilterBean filterBean) {
        List<ConfigTaskTuban> taskTubans = null;
        // Raw SQL for the unfiltered case. For a table t it reads "select * from t Limit 20 offset
        // 0". It always uses the field tableName, not the argument of the same name.
        String sql = new StringBuilder().append("select * from ").append(this.tableName).append(" Limit ").append(PAGESIZE).append(" offset ").append(0).toString();
        if(filterBean == null){
            taskTubans = taskDataManager.selectDatas(sql, errorMsg);
        }else{
            FilterQuery mQueryBean;
            // The tableName argument fills the search-key slot of FilterQuery. When it is empty,
            // the three-argument constructor adds no keyword condition. Otherwise
            // buildSelectionWithKeyword matches it as a substring of f_tbmc or f_tbbh.
            if(TextUtils.isEmpty(tableName)){
                mQueryBean= new FilterQuery(filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList());
            }else{
                mQueryBean = new FilterQuery(filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList(),tableName);
            }
            // Paging goes to the data manager as a separate clause, "Limit 20 offset 0", alongside
            // the selection, the arguments and the sort order.
            taskTubans = taskDataManager.selectDatas(mQueryBean.selection,mQueryBean.selectionArgs,mQueryBean.sortOrder,"Limit " + PAGESIZE + " offset " + 0,errorMsg);
            // Stored only after the query has run, so later bulk calls act on the same selection
            // and arguments that produced this page.
            this.mQueryBean = mQueryBean;
        }
        mgr.setRecyclerDatas(taskTubans, true);
    }

    /**
     * Follows the same first-page flow as initDatas, but the filtered path always uses the
     * five-argument FilterQuery. configTaskInfo therefore decides how the tableName argument, used
     * as the keyword, is matched; see buildSelectionWithInfo.
     */
    @Override
    public void searchDatas(ConfigTaskInfo configTaskInfo, String tableName, FilterBean filterBean) {
        List<ConfigTaskTuban> taskTubans = null;
        String sql = new StringBuilder().append("select * from ").append(this.tableName).append(" Limit ").append(PAGESIZE).append(" offset ").append(0).toString();
        if(filterBean == null){
            // An unfiltered search ignores both configTaskInfo and the keyword, and leaves
            // mQueryBean as it was.
            taskTubans = taskDataManager.selectDatas(sql,errorMsg);
        }else{
            // configTaskInfo may be null. In that case the builder falls back to the substring
            // match on f_tbmc or f_tbbh.
            FilterQuery mQueryBean = new FilterQuery(configTaskInfo,filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList(),tableName);
            taskTubans = this.taskDataManager.selectDatas(mQueryBean.selection, mQueryBean.selectionArgs,mQueryBean.sortOrder, "Limit " + PAGESIZE + " offset " + 0,errorMsg);
            this.mQueryBean = mQueryBean;
        }
        mgr.setRecyclerDatas(taskTubans, true);
    }

    /**
     * Fetches the next page, using the size of the list already shown as the offset, and reports
     * to mgr whether more rows may follow.
     */
    @Override
    public void loadMoreDatas(ConfigTaskInfo configTaskInfo, String tableName, List<ConfigTaskTuban> taskTubans, FilterBean filterBean) {
        // A null current list is answered at once with no more data and no items, and no query
        // runs.
        if(taskTubans == null){
            mgr.onLoadMoreResult(false,null);
            return;
        }
        List<ConfigTaskTuban> items;
        if(filterBean == null){
            // Unfiltered paging passes null selection, arguments and order to the data manager,
            // whereas the first page in initDatas used raw SQL on the table field. The offset
            // equals the number of rows already shown.
            items = taskDataManager.selectDatas(null,null,null, "Limit " + PAGESIZE + " offset " + taskTubans.size(),errorMsg);
        }else{
            // The query is rebuilt from the arguments rather than taken from mQueryBean. The
            // caller must therefore pass the same info, filter and keyword as for the first page,
            // so that the pages continue one selection.
            FilterQuery filterQuery = new FilterQuery(configTaskInfo,filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList(),tableName);
            items = taskDataManager.selectDatas(filterQuery.selection,filterQuery.selectionArgs,filterQuery.sortOrder, "Limit " + PAGESIZE + " offset " + taskTubans.size(),errorMsg);
        }
        // A page holding exactly PAGESIZE rows means more may follow. For example, 40 rows shown
        // gives offset 40: a return of 20 rows reports true, while 7 rows, an empty list or null
        // report false together with those items.
        if(CollectionUtil.isNotEmpty(items) && items.size() == PAGESIZE){
            mgr.onLoadMoreResult(true,items);
        }else{
            mgr.onLoadMoreResult(false,items);
        }
    }

    @Override
    public int getTubanSize() {
        return taskDataManager.selectDatasSize();
    }

    @Override
    public int getXfTubanSize() {
        return taskDataManager.selectXfDatasSize();
    }

    /**
     * Counts the rows under the "mine" view. Mode 2 uses the data manager's own count. Any other
     * mode counts rows with f_ismycreate = 1 or f_status <> 2, which matches the condition
     * FilterQuery adds for ISMY outside mode 2.
     */
    @Override
    public int getMyTubanSize() {
        if(mode == 2)
            return this.taskDataManager.selectMyDatasSize();
        else
            return this.taskDataManager.selectDatasSize(" f_ismycreate = 1 or f_status <> 2",null);
    }

    /**
     * Marks each given row: a row that has an f_ismy field, with both f_ismy and f_ismycreate at
     * 0, gets f_ismy set to 1 and is written back by f_id. Other rows are left alone.
     * mgr.receiveFinished runs once after all rows, also for an empty list; the list itself must
     * not be null.
     */
    @Override
    public void receiveTubanList(List<ConfigTaskTuban> selectTubans) {
        for(ConfigTaskTuban tuban : selectTubans){
            List<TaskField> taskfields = tuban.getTaskFields();
            boolean hasIsMy = false;
            String fid = "";
            int isMy = 0;
            // A row with no f_ismycreate field is treated as 0 here.
            int ismyCreate = 0;
            for(TaskField item : taskfields){
                // The casts require f_id to hold a String, and f_ismy and f_ismycreate to hold
                // integer values.
                if("f_id".equals(item.f_fieldname)){
                    fid = (String) item.getValue();
                }
                if("f_ismy".equals(item.f_fieldname)){
                    isMy = (int) item.getValue();
                    hasIsMy = true;
                }
                if("f_ismycreate".equals(item.f_fieldname)){
                    ismyCreate = (int) item.getValue();
                }
            }
            // hasIsMy guards rows that have no f_ismy field. Without it isMy would keep its
            // default of 0, and such rows would be updated too.
            if(hasIsMy && isMy == 0 && ismyCreate == 0){
                for(TaskField item : taskfields){
                    if("f_ismy".equals(item.f_fieldname)){
                        item.setValue(1);
                    }
                }
                // Writes the row back, matched on its f_id through a bound argument rather than
                // text placed into the SQL.
                this.taskDataManager.updateData(tuban," f_id =? ",new String[]{fid});
            }
        }
        mgr.receiveFinished();
    }

    @Override
    public void shareTuban(ConfigTaskTuban configTaskTuban) {

    }

    /**
     * 删除图斑数据
     * @param configTaskTuban
     * @param errorMsg
     * @return
     */
    @Override
    public boolean deleteConfigTaskTuban(ConfigTaskTuban configTaskTuban, StringBuffer errorMsg) {
        // Needs a non-null row with a field list. Otherwise a message is appended to errorMsg and
        // false is returned. The first f_id field supplies the id for the cascading delete, and
        // true reflects only that an id was found and the delete was called.
        if(configTaskTuban != null && configTaskTuban.getTaskFields() != null){
            String id = null;
            for (TaskField configVale : configTaskTuban.getTaskFields()) {
                if(configVale.f_fieldname.equals("f_id")){
                    // String.valueOf turns the field value into text whatever its runtime type.
                    id = String.valueOf(configVale.getValue());
                    break;
                }
            }
            if(id != null){
                this.taskDataManager.deleteDataCascadeById(id,false);
            }else{
                // Messages are appended to the caller's buffer, so any earlier text in it is kept.
                errorMsg.append("需要删除的图斑id为NULL!");
                return false;
            }
        }else{
            errorMsg.append("需要删除的图斑为NULL!");
            return false;
        }
        return true;
    }

    /**
     * Reruns the last filtered query with an empty paging clause, so it returns every matching row
     * instead of one page. Returns null when no filtered query has run yet.
     */
    public List<ConfigTaskTuban> getAllData() {
        if (mQueryBean != null) {
            return taskDataManager.selectDatas(mQueryBean.selection, mQueryBean.selectionArgs, mQueryBean.sortOrder, "", errorMsg);
        }
        return null;
    }

    /**
     * Counts the rows matched by the last filtered query, using the same selection and arguments
     * as getAllData. Returns 0 when no filtered query has run.
     */
    public int getAllDataSize() {
        if (mQueryBean != null) {
            return taskDataManager.selectDatasSize(mQueryBean.selection, mQueryBean.selectionArgs);
        }
        return 0;
    }

    /**
     * Looks up rows by f_id through a bound argument and returns the first one, or null when
     * nothing matches or the query yields null. A null id is bound as the text "null", because
     * String.valueOf(Object) turns null into that text.
     */
    public ConfigTaskTuban selectDataById(String id) {
        List<ConfigTaskTuban> taskTubans = taskDataManager.selectDatas(" f_id = ? ", new String[]{String.valueOf(id)}, null, "", errorMsg);
        if (taskTubans != null && taskTubans.size() > 0) {
            return taskTubans.get(0);
        }
        return null;
    }

    /**
     * Counts rows whose region column contains xzqdm, narrowed by the regions chosen in
     * candidates. candidates is read as a two-level list: an entry with no children is itself a
     * leaf, otherwise its children are the leaves.
     */
    public int getTubanSizeByXzqdm(String xzqdm,List<RegionEntity> candidates) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtil.isNotEmpty(candidates)) {
            List<RegionEntity> tempChosen = new ArrayList<>();
            boolean isAllChosen = true;
            for (RegionEntity entity : candidates) {
                // Each chosen leaf is collected, and any unchosen leaf clears isAllChosen.
                if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if (entity.isChosen()) {
                        tempChosen.add(entity);
                    } else {
                        isAllChosen = false;
                    }

                } else {
                    for (RegionEntity temp : entity.getRegionEntityList()) {
                        if (temp.isChosen()) {
                            tempChosen.add(temp);
                        } else {
                            isAllChosen = false;
                        }
                    }
                }

            }
            if (tempChosen.size() > 0) {
                // When every leaf is chosen no narrowing is added, since it would match the same
                // set of regions. An exact f_xzqdmsys test is built only for a partial choice.
                if (!isAllChosen) {
                    for (RegionEntity entity : tempChosen) {
                        // sqlEscapeString wraps each code in single quotes and doubles any quote
                        // inside it. For chosen leaves A and B this gives " f_xzqdmsys = 'A' or
                        // f_xzqdmsys = 'B' or".
                        sb.append(" f_xzqdmsys = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getCode()))).append(" or");
                    }
                    // Dropping the last two characters removes the trailing "or".
                    sb.delete(sb.length() - 2, sb.length());
                }
            }
        }

        // For example, with column f_xzqdm, xzqdm 123 and only leaf A chosen, the condition
        // becomes roughly "f_xzqdm like '%123%' and (  f_xzqdmsys = 'A'  ) ".
        String rsb = XZQDM + " like '%" + xzqdm + "%'";
        if(sb.length() > 0){
            rsb += " and ( "+sb.toString() + " ) ";
        }
        // No bind arguments are passed, because every value is written into the condition text.
        return this.taskDataManager.selectDatasSize(rsb, null);
    }

    /**
     * Applies the same region narrowing as getTubanSizeByXzqdm, combined with the "mine" test
     * chosen by mode.
     */
    public int getMyTubanSizeByXzqdm(String xzqdm,List<RegionEntity> candidates) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtil.isNotEmpty(candidates)) {
            List<RegionEntity> tempChosen = new ArrayList<>();
            boolean isAllChosen = true;
            for (RegionEntity entity : candidates) {
                if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if (entity.isChosen()) {
                        tempChosen.add(entity);
                    } else {
                        isAllChosen = false;
                    }

                } else {
                    for (RegionEntity temp : entity.getRegionEntityList()) {
                        if (temp.isChosen()) {
                            tempChosen.add(temp);
                        } else {
                            isAllChosen = false;
                        }
                    }
                }

            }
            if (tempChosen.size() > 0) {
                if (!isAllChosen) {
                    for (RegionEntity entity : tempChosen) {
                        sb.append(" f_xzqdmsys = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getCode()))).append(" or");
                    }
                    sb.delete(sb.length() - 2, sb.length());
                }
            }
        }

        // The narrowing begins with " and ( " so that it can follow the LIKE test directly. It
        // stays empty when there is no partial choice.
        String rsb = "";
        if (sb.length() > 0) {
            rsb += " and ( "+sb.toString() + " ) ";
        }

        // In mode 2 the count first tests f_ismy = 1. If that count returns -1, a second count
        // runs with the f_status <> 2 test that the other modes use.
        if(mode == 2){
            // For example, xzqdm 123 with column f_xzqdm and no narrowing gives " (f_ismycreate =
            // 1 or f_ismy = 1) and f_xzqdm like '%123%'".
            int xf = this.taskDataManager.selectDatasSize( " (f_ismycreate = 1 or f_ismy = 1) and "+XZQDM +" like '%"+xzqdm+"%'" +rsb,null);
            if(xf == -1){
                xf = this.taskDataManager.selectDatasSize( " (f_ismycreate = 1 or f_status <> 2) and "+XZQDM +" like '%"+xzqdm+"%'" +rsb ,null);
            }
            return xf;
        }else{
            // Other modes count rows with f_ismycreate = 1 or f_status <> 2 inside the region,
            // matching getMyTubanSize.
            int xf = this.taskDataManager.selectDatasSize( " (f_ismycreate = 1 or f_status <> 2) and "+XZQDM +" like '%"+xzqdm+"%'" +rsb ,null);
            return xf;
        }
    }


    /**
     * Holds the three query parts, built once in its constructor: selection without the WHERE
     * keyword, selectionArgs for its ? placeholders, and sortOrder. As a non-static inner class it
     * reads the label fields, mode and XZQDM of the enclosing presenter. Each constructor calls
     * one builder: keyword on f_tbmc/f_tbbh, keyword shaped by ConfigTaskInfo, or no keyword.
     */
    private class FilterQuery {
        /**
         * Stays null when no filter item, region, region filter or keyword adds a condition.
         */
        private String selection;
        /**
         * Null when the filter list is empty. Otherwise it has one slot per filter item, filled
         * from index 0 in the same order as the ? placeholders appear in selection, because bind
         * values are matched to placeholders by position.
         */
        private String[] selectionArgs;
        /**
         * Set to " order by f_createtime desc" or " order by f_createtime asc" from the FilterBean
         * sort, the same way in all three builders. This means filterBean must be non-null.
         */
        private String sortOrder;


        /**
         * Used by searchDatas and loadMoreDatas, with searchKey as the keyword.
         */
        public FilterQuery(ConfigTaskInfo configTaskInfo, FilterBean filterBean, List<RegionEntity> regionEntities,
                           List<RegionEntity> mRegionFilterEntities,String searchKey) {
            buildSelectionWithInfo(configTaskInfo,filterBean, regionEntities,mRegionFilterEntities,searchKey);

        }

        /**
         * Used by initDatas when its tableName argument is non-empty.
         */
        public FilterQuery(FilterBean filterBean, List<RegionEntity> regionEntities, List<RegionEntity> mRegionFilterEntities,String searchKey) {
            buildSelectionWithKeyword(filterBean, regionEntities,mRegionFilterEntities,searchKey);
        }

        /**
         * Used by initDatas when that argument is empty. No keyword condition is built.
         */
        public FilterQuery(FilterBean filterBean, List<RegionEntity> regionEntities,
                           List<RegionEntity> mRegionFilterEntities) {
            buildSelection(filterBean, regionEntities,mRegionFilterEntities);

        }

        /**
         * Builds selection in a fixed order: the status group, the submit group, the f_tdyt group
         * and the f_qlrlx group, each an OR list in parentheses joined by and. Then come the ISMY
         * and XF conditions, the chosen regions, the region filter and finally the keyword. Each
         * later part is joined with and only when selection already has content.
         */
        private void buildSelectionWithKeyword(FilterBean filterBean, List<RegionEntity> regionEntities,
                                   List<RegionEntity> mRegionFilterEntities,String searchKey){
            sortOrder = new StringBuilder().append(" order by ").append("f_createtime").append(filterBean.getSort() == FilterBean.SortInfo.DESC ? " desc": " asc").toString();
            //状态筛选
            List<String> filter = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(filter)) {
                // One slot per filter item. Each matched label adds one ? placeholder and fills
                // the next slot through index.
                selectionArgs = new String[filter.size()];
                // The opening parenthesis is written before it is known whether any status item
                // matches. The later steps either close it or remove it.
                sb.append(" (");
                int index = 0;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    // WDC binds 2 and BCDC binds 5, each as a single f_status test.
                    if (WDC.equalsIgnoreCase(item)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[index] = "2";
                        index++;
                    } else if (YDC.equalsIgnoreCase(item)) {
                        // YDC matches the literal f_status 4 or the bound value 3 inside its own
                        // parentheses, so it still uses only one argument.
                        sb.append(" ( f_status = 4 or f_status = ? ) or");
                        selectionArgs[index] = "3";
                        index++;
                    } else if (BCDC.equalsIgnoreCase(item)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[index] = "5";
                        index++;
                    }

                }
                // Runs only when a status item matched: it drops the trailing "or", closes the
                // group and opens the next one with " and (". With no match sb stays " (", and the
                // submit items then join that same open parenthesis.
                if (index > 0) {
                    sb.delete(sb.length() - 2, sb.length());
                    sb.append(" )");
                    sb.append(" and");
                    sb.append(" (");
                }
                // isEndWith records whether a YTJ or WTJ item was added. YTJ binds f_status = 4
                // and WTJ binds f_status <> 4.
                boolean isEndWith = false;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    if (YTJ.equalsIgnoreCase(item)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[index] = "4";
                        index++;
                        isEndWith = true;
                    } else if (WTJ.equalsIgnoreCase(item)) {
                        sb.append(" f_status <> ? or");
                        selectionArgs[index] = "4";
                        index++;
                        isEndWith = true;
                    }
                }

                String sbContain = sb.toString();
                // With submit items, the trailing "or" is cut and the group is closed. Without
                // them, the dangling " and (" (6 characters) left by the status step is removed,
                // so sb ends with the status group's ")".
                if(isEndWith){
                    if(sbContain.endsWith("or")){
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" )");
                }else{
                    if(sbContain.endsWith("and (")){
                        sb.delete(sb.length() - 6, sb.length());
                    }
                }

                // The next group is opened only after a closed group. If sb is still " (", the
                // f_tdyt items reuse that open parenthesis.
                if(sb.toString().endsWith(")")){
                    sb.append(" and (");
                }

                boolean isendWith = false;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    // Labels NCZJD, GGSSNYD, YWCSYD, KJYD and QT bind f_tdyt to 1 through 5, in
                    // that order.
                    if (NCZJD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "1";
                        index++;
                        isendWith = true;
                    } else if (GGSSNYD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "2";
                        index++;
                        isendWith = true;
                    } else if (YWCSYD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "3";
                        index++;
                        isendWith = true;
                    } else if (KJYD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "4";
                        index++;
                        isendWith = true;
                    }else if (QT.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "5";
                        index++;
                        isendWith = true;
                    }

                }
                String sbCtain2 = sb.toString();
                // Uses the same close-or-drop step as the submit group.
                if(isendWith){
                    if(sbCtain2.endsWith("or")){
                        sb.delete(sb.length() - 2, sb.length());
                    }

                    sb.append(" )");
                }else{
                    if(sbCtain2.endsWith("and (")){
                        sb.delete(sb.length() - 6, sb.length());
                    }
                }

                if(sb.toString().endsWith(")")){
                    sb.append(" and (");
                }

                boolean isendWith2 = false;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    // GR and DW bind f_qlrlx to 1 and 2.
                    if (GR.equalsIgnoreCase(item)) {
                        sb.append(" f_qlrlx = ? or");
                        selectionArgs[index] = "1";
                        index++;
                        isendWith2 = true;
                    } else if (DW.equalsIgnoreCase(item)) {
                        sb.append(" f_qlrlx = ? or");
                        selectionArgs[index] = "2";
                        index++;
                        isendWith2 = true;
                    }
                }
                String sbCtain3 = sb.toString();
                if(isendWith2){
                    if(sbCtain3.endsWith("or")){
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" )");
                }else if(sbCtain3.endsWith("and (")){
                    sb.delete(sb.length() - 5, sb.length());
                }
                // Example: filter [WDC, YTJ, NCZJD] gives roughly " ( f_status = ? ) and (
                // f_status = ? ) and ( f_tdyt = ? )" with args 2, 4, 1. If no label matched, sb is
                // still " (", and selection is left as it was, which is null for a new query.
                if(!" ( )".equals(sb.toString()) && !" (".equals(sb.toString())){
                    selection = sb.toString();
                }
                if (!CollectionUtil.isEmpty(filter)) {
                    // Mode 2 tests f_ismy = 1 or f_ismycreate, and other modes test f_status <> 2
                    // or f_ismycreate, binding 1 in both cases. Example: filter [ISMY] alone in
                    // mode 2 gives " (f_ismy = 1 or f_ismycreate = ?) " with args [1].
                    if (filter.contains(ISMY)) {
                        if(selection == null || selection.length() == 0){
                            //如果selection为null
                            if(mode == 2){
                                selection = " (f_ismy = 1 or f_ismycreate = ?) ";
                            }else{
                                selection = " (f_status <> 2 or f_ismycreate = ?) ";
                            }
                        }else{
                            //添加and 选中我的
                            if(mode == 2){
                                selection += " and (f_ismy = 1  or f_ismycreate = ?)";
                            }else {
                                selection += " and (f_status <> 2 or f_ismycreate = ?)";
                            }
                        }
                        selectionArgs[index] = "1";
                        index++;
                    }
                }

                if (!CollectionUtil.isEmpty(filter)) {
                    // XF adds f_ismycreate = ? bound to 0, joined with and after any ISMY
                    // condition. If ISMY is also present, its argument comes first in the array.
                    if (filter.contains(XF)) {
                        if(selection == null || selection.length() == 0){
                            selection = " f_ismycreate = ? ";
                        }else{
                            selection += " and f_ismycreate = ?";
                        }

                        selectionArgs[index] = "0";
                        index++;
                    }

                }
            }
            //地域
            if (CollectionUtil.isNotEmpty(regionEntities)) {
                // Chosen entries of regionEntities are joined with or as substring matches on
                // XZQDM. Example: A and B chosen, column f_xzqdm and an empty selection give " (
                // f_xzqdm  like '%A%' or f_xzqdm  like '%B%'  )".
                List<RegionEntity> tempChosen = new ArrayList<>();
                for (RegionEntity regionEntity : regionEntities) {
                    if (regionEntity.isChosen()) {
                        tempChosen.add(regionEntity);
                    }
                }
                if (tempChosen.size() > 0) {
                    boolean isContainMy = false;
                    // When selection already has content, the region terms are appended as "and (
                    // ... )". Otherwise they become the whole selection, wrapped in parentheses.
                    if(selection != null && selection.length()!= 0){
                        selection += ("and (");
                        isContainMy = true;
                    }

                    StringBuilder regionSb = new StringBuilder();
                    for (RegionEntity entity : tempChosen) {
                        regionSb.append(" ").append(XZQDM).append("  like '%"+entity.getCode()+"%' or");
                    }
                    regionSb.delete(regionSb.length() - 2, regionSb.length());
                    if(isContainMy){
                        selection += regionSb.toString();
                        selection += ")";
                    }else{
                        selection = " (" + regionSb.toString() + " )";
                    }
                }
            }

            //地域筛选
            if (CollectionUtil.isNotEmpty(mRegionFilterEntities)) {
                // mRegionFilterEntities is the two-level tree built by getRegionFilterList: leaves
                // are parents with no children, or else the children. A condition is added only
                // when some but not all leaves are chosen, using exact f_xzqdmsys matches on
                // quoted codes; when no leaf is chosen nothing is added either.
                List<RegionEntity> tempChosen = new ArrayList<>();
                boolean isAllChosen = true;
                for (RegionEntity entity : mRegionFilterEntities) {
                    if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                        if (entity.isChosen()) {
                            tempChosen.add(entity);
                        } else {
                            isAllChosen = false;
                        }

                    } else {
                        for (RegionEntity temp : entity.getRegionEntityList()) {
                            if (temp.isChosen()) {
                                tempChosen.add(temp);
                            } else {
                                isAllChosen = false;
                            }

                        }
                    }

                }
                if (tempChosen.size() > 0) {
                    if (!isAllChosen) {
                        boolean isContainMy = false;
                        if(selection != null && selection.length()!= 0){
                            selection += ("and (");
                            isContainMy = true;
                        }

                        StringBuilder filterSb = new StringBuilder();
                        for (RegionEntity entity : tempChosen) {
                            filterSb.append(" f_xzqdmsys = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getCode()))).append(" or");
                        }
                        filterSb.delete(filterSb.length() - 2, filterSb.length());
                        if(isContainMy){
                            selection += filterSb.toString();
                            selection += ")";
                        }else{
                            // With no earlier content, the or-list becomes the selection without
                            // surrounding parentheses.
                            selection = filterSb.toString();
                        }

                    }
                }
            }
            //关键字过滤
            if(!TextUtils.isEmpty(searchKey)){
                // Single quotes are doubled so the keyword can sit inside the quoted LIKE pattern.
                // It is then matched as a substring of f_tbmc or f_tbbh.
                searchKey = searchKey.replace("'", "''");
                if(selection == null || selection.length() == 0){
                    selection =" (f_tbmc like '%"+searchKey+"%'  or f_tbbh like '%"+searchKey+"%' )";
                }else{
                    selection +=" and (f_tbmc like '%"+searchKey+"%'  or f_tbbh like '%"+searchKey+"%' )";
                }
            }
        }
        /**
         * Runs the same filter, region and region-filter steps as buildSelectionWithKeyword; only
         * the keyword step differs, taking its columns from configTaskInfo. The region step also
         * keeps the code of the last chosen region for use in that keyword step.
         */
        private void buildSelectionWithInfo(ConfigTaskInfo configTaskInfo,FilterBean filterBean, List<RegionEntity> regionEntities,
                                   List<RegionEntity> mRegionFilterEntities,String searchKey) {
            sortOrder = new StringBuilder().append(" order by ").append("f_createtime").append(filterBean.getSort() == FilterBean.SortInfo.DESC ? " desc": " asc").toString();
            //状态筛选
            List<String> filter = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(filter)) {
                // As in the other builders, the order in which conditions are appended must match
                // the order slots are filled, since each ? takes the array value at the same
                // position.
                selectionArgs = new String[filter.size()];
                sb.append(" (");
                int index = 0;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);

                    if (WDC.equalsIgnoreCase(item)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[index] = "2";
                        index++;
                    } else if (YDC.equalsIgnoreCase(item)) {
                        sb.append(" ( f_status = 4 or f_status = ? ) or");
                        selectionArgs[index] = "3";
                        index++;
                    } else if (BCDC.equalsIgnoreCase(item)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[index] = "5";
                        index++;
                    }

                }
                // Example: WDC and BCDC give " ( f_status = ? or f_status = ? or". Dropping the
                // trailing "or" and appending " ) and (" leaves " ( f_status = ? or f_status = ?
                // ) and (" with args 2 and 5.
                if (index > 0) {
                    sb.delete(sb.length() - 2, sb.length());
                    sb.append(" )");
                    sb.append(" and");
                    sb.append(" (");
                }
                boolean isEndWith = false;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    if (YTJ.equalsIgnoreCase(item)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[index] = "4";
                        index++;
                        isEndWith = true;
                    } else if (WTJ.equalsIgnoreCase(item)) {
                        sb.append(" f_status <> ? or");
                        selectionArgs[index] = "4";
                        index++;
                        isEndWith = true;
                    }
                }

                String sbContain = sb.toString();
                if(isEndWith){
                    if(sbContain.endsWith("or")){
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" )");
                }else{
                    if(sbContain.endsWith("and (")){
                        sb.delete(sb.length() - 6, sb.length());
                    }
                }

                if(sb.toString().endsWith(")")){
                    sb.append(" and (");
                }

                boolean isendWith = false;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    if (NCZJD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "1";
                        index++;
                        isendWith = true;
                    } else if (GGSSNYD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "2";
                        index++;
                        isendWith = true;
                    } else if (YWCSYD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "3";
                        index++;
                        isendWith = true;
                    } else if (KJYD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "4";
                        index++;
                        isendWith = true;
                    }else if (QT.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "5";
                        index++;
                        isendWith = true;
                    }

                }
                String sbCtain2 = sb.toString();
                if(isendWith){
                    if(sbCtain2.endsWith("or")){
                        sb.delete(sb.length() - 2, sb.length());
                    }

                    sb.append(" )");
                }else{
                    if(sbCtain2.endsWith("and (")){
                        sb.delete(sb.length() - 6, sb.length());
                    }
                }

                if(sb.toString().endsWith(")")){
                    sb.append(" and (");
                }

                boolean isendWith2 = false;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    if (GR.equalsIgnoreCase(item)) {
                        sb.append(" f_qlrlx = ? or");
                        selectionArgs[index] = "1";
                        index++;
                        isendWith2 = true;
                    } else if (DW.equalsIgnoreCase(item)) {
                        sb.append(" f_qlrlx = ? or");
                        selectionArgs[index] = "2";
                        index++;
                        isendWith2 = true;
                    }
                }
                String sbCtain3 = sb.toString();
                if(isendWith2){
                    if(sbCtain3.endsWith("or")){
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" )");
                }else if(sbCtain3.endsWith("and (")){
                    sb.delete(sb.length() - 5, sb.length());
                }
                if(!" ( )".equals(sb.toString()) && !" (".equals(sb.toString())){
                    selection = sb.toString();
                }
                if (!CollectionUtil.isEmpty(filter)) {
                    if (filter.contains(ISMY)) {
                        if(selection == null || selection.length() == 0){
                            //如果selection为null
                            if(mode == 2){
                                selection = " (f_ismy = 1 or f_ismycreate = ?) ";
                            }else{
                                selection = " (f_status <> 2 or f_ismycreate = ?) ";
                            }
                        }else{
                            //添加and 选中我的
                            if(mode == 2){
                                selection += " and (f_ismy = 1  or f_ismycreate = ?)";
                            }else {
                                selection += " and (f_status <> 2 or f_ismycreate = ?)";
                            }
                        }

                        selectionArgs[index] = "1";
                        index++;
                    }
                }

                if (!CollectionUtil.isEmpty(filter)) {
                    if (filter.contains(XF)) {
                        if(selection == null || selection.length() == 0){
                            selection = " f_ismycreate = ? ";
                        }else{
                            selection += " and f_ismycreate = ?";
                        }

                        selectionArgs[index] = "0";
                        index++;
                    }

                }
            }
            //地域
            String sqlBuilderForXzqdm = null;
            if (CollectionUtil.isNotEmpty(regionEntities)) {
                List<RegionEntity> tempChosen = new ArrayList<>();
                for (RegionEntity regionEntity : regionEntities) {
                    if (regionEntity.isChosen()) {
                        tempChosen.add(regionEntity);
                    }
                }
                if (tempChosen.size() > 0) {
                    boolean isContainMy = false;
                    if(selection != null && selection.length()!= 0){
                        selection += ("and (");
                        isContainMy = true;
                    }
                    StringBuilder regionSb = new StringBuilder();
                    for (RegionEntity entity : tempChosen) {
                        regionSb.append(" ").append(XZQDM).append("  like '%"+entity.getCode()+"%' or");
                        // Overwritten on each pass, so it ends as the code of the last chosen
                        // region. It stays null when no region is chosen, which turns off the zjd
                        // branch below.
                        sqlBuilderForXzqdm = entity.getCode();
                    }
                    regionSb.delete(regionSb.length() - 2, regionSb.length());
                    if(isContainMy){
                        selection += regionSb.toString();
                        selection += ")";
                    }else{
                        selection = " (" + regionSb.toString() + " )";
                    }
                }
            }

            //地域筛选
            if (CollectionUtil.isNotEmpty(mRegionFilterEntities)) {
                List<RegionEntity> tempChosen = new ArrayList<>();
                boolean isAllChosen = true;
                for (RegionEntity entity : mRegionFilterEntities) {
                    if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                        if (entity.isChosen()) {
                            tempChosen.add(entity);
                        } else {
                            isAllChosen = false;
                        }

                    } else {
                        for (RegionEntity temp : entity.getRegionEntityList()) {
                            if (temp.isChosen()) {
                                tempChosen.add(temp);
                            } else {
                                isAllChosen = false;
                            }

                        }
                    }

                }
                if (tempChosen.size() > 0) {
                    if (!isAllChosen) {
                        boolean isContainMy = false;
                        if(selection != null && selection.length()!= 0){
                            selection += ("and (");
                            isContainMy = true;
                        }

                        StringBuilder filterSb = new StringBuilder();
                        for (RegionEntity entity : tempChosen) {
                            filterSb.append(" f_xzqdmsys = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getCode()))).append(" or");
                        }
                        filterSb.delete(filterSb.length() - 2, filterSb.length());
                        if(isContainMy){
                            selection += filterSb.toString();
                            selection += ")";
                        }else{
                            selection = filterSb.toString();
                        }

                    }
                }
            }
            //关键字过滤
            if(!TextUtils.isEmpty(searchKey)){
                searchKey = searchKey.replace("'", "''");
                // This branch applies when f_remark is exactly "zjd" and a region was chosen. A
                // row matches when f_tbbh starts with that region code and contains the keyword
                // somewhere after it, or when the keyword appears in f_qlr, f_sfzhm, f_zzjgdm or
                // f_zdwz. Example: region code C and keyword k give f_tbbh like 'C%k%'.
                if(configTaskInfo != null && "zjd".equals(configTaskInfo.f_remark) && !TextUtils.isEmpty(sqlBuilderForXzqdm)){
                    if(selection == null || selection.length() == 0){
                        selection =" (f_tbbh like '"+sqlBuilderForXzqdm+"%"+searchKey+"%' or f_qlr like '%"+searchKey+"%' or "
                                + "f_sfzhm like '%"+searchKey+"%' or f_zzjgdm like '%"+searchKey
                                +"%' or f_zdwz like '%"+searchKey+"%' )";
                    }else{
                        selection +=" and (f_tbbh  like '"+sqlBuilderForXzqdm+"%"+searchKey+"%' or f_qlr like '%"+searchKey+"%' or "
                                + "f_sfzhm like '%"+searchKey+"%' or f_zzjgdm like '%"+searchKey
                                +"%' or f_zdwz like '%"+searchKey+"%' )";
                    }
                }else if(configTaskInfo != null && !TextUtils.isEmpty(configTaskInfo.f_configinfo)){
                   // Otherwise f_configinfo is parsed as ListShowConfigInfo JSON with fastjson,
                   // and the keyword is matched as a substring of the column named by its list's
                   // fieldname. That name is written into the SQL as given, so it must be a single
                   // column expression.
                   try{
                       ListShowConfigInfo listConfigInfo = JSON
                               .parseObject(configTaskInfo.f_configinfo,
                                       ListShowConfigInfo.class);
                       if(listConfigInfo.getList() != null){
                           String searchKeys = listConfigInfo.getList().getFieldname();
                           if(!TextUtils.isEmpty(searchKeys)){
                               if(selection == null || selection.length() == 0){
                                   selection =" ("+searchKeys+" like '%"+searchKey+"%' )";
                               }else{
                                   selection +=" and ( "+searchKeys+" like '%"+searchKey+"%' )";
                               }
                           }
                       }
                   }catch (Exception e){
                       // A parse failure is printed and skipped, so the query runs with no keyword
                       // condition. The same result follows when the parsed list or its fieldname
                       // is missing.
                       e.printStackTrace();
                   }

                }else{
                    // Fallback when configTaskInfo is null, or has neither the zjd remark with a
                    // chosen region nor a config string. It uses the same f_tbmc/f_tbbh substring
                    // match as buildSelectionWithKeyword.
                    if(selection == null || selection.length() == 0){
                        selection =" (f_tbmc like '%"+searchKey+"%'  or f_tbbh like '%"+searchKey+"%' )";
                    }else{
                        selection +=" and (f_tbmc like '%"+searchKey+"%'  or f_tbbh like '%"+searchKey+"%' )";
                    }
                }
            }
        }

        /**
         * Runs the same filter, region and region-filter steps as the other builders but has no
         * keyword step. initDatas uses it when its tableName argument is empty.
         */
        private void buildSelection(FilterBean filterBean, List<RegionEntity> regionEntities,
                List<RegionEntity> mRegionFilterEntities) {
            sortOrder = new StringBuilder().append(" order by ").append("f_createtime").append(filterBean.getSort() == FilterBean.SortInfo.DESC ? " desc": " asc").toString();
            //状态筛选
            List<String> filter = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(filter)) {
                selectionArgs = new String[filter.size()];
                sb.append(" (");
                int index = 0;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);

                    if (WDC.equalsIgnoreCase(item)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[index] = "2";
                        index++;
                    } else if (YDC.equalsIgnoreCase(item)) {
                        sb.append(" ( f_status = 4 or f_status = ? ) or");
                        selectionArgs[index] = "3";
                        index++;
                    } else if (BCDC.equalsIgnoreCase(item)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[index] = "5";
                        index++;
                    }

                }
                if (index > 0) {
                    sb.delete(sb.length() - 2, sb.length());
                    sb.append(" )");
                    sb.append(" and");
                    sb.append(" (");
                }
                // Example with WTJ only: sb stays " (", the loop adds " f_status <> ? or" with
                // argument 4, the "or" is cut and " )" closes the group, giving " ( f_status <> ?
                // )".
                boolean isEndWith = false;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    if (YTJ.equalsIgnoreCase(item)) {
                        sb.append(" f_status = ? or");
                        selectionArgs[index] = "4";
                        index++;
                        isEndWith = true;
                    } else if (WTJ.equalsIgnoreCase(item)) {
                        sb.append(" f_status <> ? or");
                        selectionArgs[index] = "4";
                        index++;
                        isEndWith = true;
                    }
                }

                String sbContain = sb.toString();
                if(isEndWith){
                    if(sbContain.endsWith("or")){
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" )");
                }else{
                    if(sbContain.endsWith("and (")){
                        sb.delete(sb.length() - 6, sb.length());
                    }
                }

                if(sb.toString().endsWith(")")){
                    sb.append(" and (");
                }

                boolean isendWith = false;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    if (NCZJD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "1";
                        index++;
                        isendWith = true;
                    } else if (GGSSNYD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "2";
                        index++;
                        isendWith = true;
                    } else if (YWCSYD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "3";
                        index++;
                        isendWith = true;
                    } else if (KJYD.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "4";
                        index++;
                        isendWith = true;
                    }else if (QT.equalsIgnoreCase(item)) {
                        sb.append(" f_tdyt = ? or");
                        selectionArgs[index] = "5";
                        index++;
                        isendWith = true;
                    }

                }
                String sbCtain2 = sb.toString();
                if(isendWith){
                    if(sbCtain2.endsWith("or")){
                        sb.delete(sb.length() - 2, sb.length());
                    }

                    sb.append(" )");
                }else{
                    if(sbCtain2.endsWith("and (")){
                        sb.delete(sb.length() - 6, sb.length());
                    }
                }

                if(sb.toString().endsWith(")")){
                    sb.append(" and (");
                }

                boolean isendWith2 = false;
                for (int i = 0; i < filter.size(); i++) {
                    String item = filter.get(i);
                    if (GR.equalsIgnoreCase(item)) {
                        sb.append(" f_qlrlx = ? or");
                        selectionArgs[index] = "1";
                        index++;
                        isendWith2 = true;
                    } else if (DW.equalsIgnoreCase(item)) {
                        sb.append(" f_qlrlx = ? or");
                        selectionArgs[index] = "2";
                        index++;
                        isendWith2 = true;
                    }
                }
                String sbCtain3 = sb.toString();
                if(isendWith2){
                    if(sbCtain3.endsWith("or")){
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" )");
                }else if(sbCtain3.endsWith("and (")){
                    sb.delete(sb.length() - 5, sb.length());
                }
                // A bare " (" and " ( )" both mean no label condition, so selection stays null for
                // a new query.
                if(!" ( )".equals(sb.toString()) && !" (".equals(sb.toString())){
                    selection = sb.toString();
                }
                if (!CollectionUtil.isEmpty(filter)) {
                    if (filter.contains(ISMY)) {
                        if(selection == null || selection.length() == 0){
                            //如果selection为null
                            if(mode == 2){
                                selection = " (f_ismy = 1 or f_ismycreate = ?) ";
                            }else{
                                selection = " (f_status <> 2 or f_ismycreate = ?) ";
                            }
                        }else{
                            //添加and 选中我的
                            if(mode == 2){
                                selection += " and (f_ismy = 1  or f_ismycreate = ?)";
                            }else {
                                selection += " and (f_status <> 2 or f_ismycreate = ?)";
                            }
                        }

                        selectionArgs[index] = "1";
                        index++;
                    }
                }

                if (!CollectionUtil.isEmpty(filter)) {
                    if (filter.contains(XF)) {
                        if(selection == null || selection.length() == 0){
                            selection = " f_ismycreate = ? ";
                        }else{
                            selection += " and f_ismycreate = ?";
                        }

                        selectionArgs[index] = "0";
                        index++;
                    }

                }
            }
            //地域
            if (CollectionUtil.isNotEmpty(regionEntities)) {
                // Example: with an empty filter list and regions A and B chosen, selectionArgs
                // stays null and the selection is only the region LIKE group.
                List<RegionEntity> tempChosen = new ArrayList<>();
                for (RegionEntity regionEntity : regionEntities) {
                    if (regionEntity.isChosen()) {
                        tempChosen.add(regionEntity);
                    }
                }
                if (tempChosen.size() > 0) {
                    boolean isContainMy = false;
                    if(selection != null && selection.length()!= 0){
                        selection += ("and (");
                        isContainMy = true;
                    }
                    StringBuilder regionSb = new StringBuilder();
                    for (RegionEntity entity : tempChosen) {
                        regionSb.append(" ").append(XZQDM).append("  like '%"+entity.getCode()+"%' or");
                    }
                    regionSb.delete(regionSb.length() - 2, regionSb.length());
                    if(isContainMy){
                        selection += regionSb.toString();
                        selection += ")";
                    }else{
                        selection = " (" + regionSb.toString() + " )";
                    }
                }
            }

            //地域筛选
            if (CollectionUtil.isNotEmpty(mRegionFilterEntities)) {
                List<RegionEntity> tempChosen = new ArrayList<>();
                boolean isAllChosen = true;
                for (RegionEntity entity : mRegionFilterEntities) {
                    if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                        if (entity.isChosen()) {
                            tempChosen.add(entity);
                        } else {
                            isAllChosen = false;
                        }

                    } else {
                        for (RegionEntity temp : entity.getRegionEntityList()) {
                            if (temp.isChosen()) {
                                tempChosen.add(temp);
                            } else {
                                isAllChosen = false;
                            }

                        }
                    }

                }
                // Example: two leaves with only A chosen, and selection already holding S, give S
                // followed by "and ( f_xzqdmsys = 'A' )".
                if (tempChosen.size() > 0) {
                    if (!isAllChosen) {
                        boolean isContainMy = false;
                        if(selection != null && selection.length()!= 0){
                            selection += ("and (");
                            isContainMy = true;
                        }

                        StringBuilder filterSb = new StringBuilder();
                        for (RegionEntity entity : tempChosen) {
                            filterSb.append(" f_xzqdmsys = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getCode()))).append(" or");
                        }
                        filterSb.delete(filterSb.length() - 2, filterSb.length());
                        if(isContainMy){
                            selection += filterSb.toString();
                            selection += ")";
                        }else{
                            selection = filterSb.toString();
                        }

                    }
                }
            }
        }
    }


    /**
     * True when the last filtered query matches at least one row with f_ismy = 0, and false when
     * no filtered query has run. Selection S gives "S and f_ismy = 0 " with the same args, and a
     * null selection gives just " f_ismy = 0 ".
     */
    public boolean checkReceiveData() {
        return mQueryBean != null && taskDataManager.selectDatasSize((mQueryBean.selection == null ? "" : mQueryBean.selection + " and") + " f_ismy = 0 ", mQueryBean.selectionArgs) > 0;
    }

    /**
     * Deletes every row matched by the last filtered query. mQueryBean must be set, because it is
     * dereferenced directly, and a null selection is passed on unchanged.
     */
    public void deleteAllSelectData() {
        this.taskDataManager.deleteData(mQueryBean.selection,mQueryBean.selectionArgs);
    }

    /**
     * Delegates to the data manager and returns its result; the if/return pair gives the same
     * value as returning the call directly. The update wrappers below follow the same pattern.
     */
    public boolean alterFieldXzqdmsys(StringBuffer errorMsg) {
        if(!taskDataManager.alterFieldXzqdmsys(errorMsg)){
            return false;
        }
        return true;
    }

    /**
     * Writes the row using the caller's selection and args, whereas receiveTubanList always
     * matches on f_id.
     */
    public boolean updateTuban(ConfigTaskTuban configTaskTuban, String selection, String[] selectionArgs) {
        return this.taskDataManager.updateData(configTaskTuban,selection,selectionArgs);
    }

    public boolean updateGdzldjState(StringBuffer errorMsg) {
        if(!taskDataManager.updateGdzldjState(errorMsg)){
            return false;
        }
        return true;
    }

    public boolean updateGdzldjCjsj(StringBuffer errorMsg) {
        if(!taskDataManager.updateGdzldjCjsj(errorMsg)){
            return false;
        }
        return true;
    }

    public boolean updateXzqdmsysByTbbh(StringBuffer errorMsg) {
        if(!taskDataManager.updateXzqdmsysByTbbh(errorMsg)){
            return false;
        }
        return true;
    }

    /**
     * Hands the old and new region codes, together with the caller's error buffer, to the data
     * manager and returns its result.
     */
    public boolean updateXzqdmsys(String xzqdmOld, String xzqdmNew,
                                  StringBuffer errorMsg) {
        if(!taskDataManager.updateXzqdmsys(xzqdmOld,xzqdmNew,errorMsg)){
            return false;
        }
        return true;
    }


    public boolean updateZjdYwbhByFid(StringBuffer errorMsg) {
        if(!taskDataManager.updateZjdYwbhByFid(errorMsg)){
            return false;
        }
        return true;
    }


    /**
     * Looks for media rows whose f_localpath contains localpath, with single quotes doubled for
     * the SQL literal. A null path is concatenated as the text "null". The query runs on the media
     * table, not the task table.
     */
    public List<Media> checkMediaExistByLocalPath(String localpath) {
        String sql = "select * from media where f_localpath like '%"+(localpath == null ? null : localpath.replace("'", "''"))+"%'";
        return taskDataManager.selectMedias(sql,errorMsg);
    }

    /**
     * Calls updateIsmy with 1 on the last filtered query's selection and args, then notifies mgr.
     * This requires a filtered query to have run first, since mQueryBean is dereferenced directly.
     */
    public void receiveAllChosenTuban() {
        this.taskDataManager.updateIsmy(1,mQueryBean.selection, mQueryBean.selectionArgs);
        mgr.receiveFinished();
    }

    /**
     * 查询本地新建的图斑
     */
    public List<ConfigTaskTuban> getLocalCreateTuban(StringBuffer errorMsg) {
        // Selects every row of the table with f_ismycreate = 1, with no paging and no order.
        String sql = "select * from "+tableName+" where f_ismycreate  = 1 ";
        return this.taskDataManager.selectDatas(sql,errorMsg);
    }

    /*
    * 得到区域列表
    * */
    public List<RegionEntity> getRegionList(List<String> codeList) {

        //得到xzqdm字段中的code值
        List<String> codeListPure = new ArrayList<>();
        // Builds the region picker tree. Codes come from the table's XZQDM column plus codeList,
        // each code is looked up in RegionDb, and ancestors up the pcode chain are added.
        // Provinces and cities are then filled down to the third level, and parseRegionTree turns
        // the flat list into a tree. Returns null when reading the column fails or no code is
        // found.
        StringBuffer errorMsg = new StringBuffer();
        boolean getCodeResult = taskDataManager.selectXzqdmList(codeListPure, XZQDM,errorMsg);

        // A failed read of the column returns null before codeList is even considered.
        if (!getCodeResult) return null;
        if (CollectionUtil.isNotEmpty(codeList)) {
            for (String code:codeList) {
                String c = code;
                // Extra codes are cut to their first 6 characters and added only if new; for
                // example, 12345678 becomes 123456.
                if (code.length()>6){
                    c = code.substring(0,6);
                }
                if(!codeListPure.contains(c)){
                    codeListPure.add(c);
                }
            }
        }
        // With no codes at all, the method returns null.
        if (CollectionUtil.isNotEmpty(codeListPure)) {

            // 层级
            List<RegionEntity> listOfLevel = new ArrayList<>();
            //所有的地域列表
            List<RegionEntity> regionEntities = new ArrayList<>();

            for (String code : codeListPure) {
                if (!TextUtils.isEmpty(code)) {
                    // Codes that RegionDb cannot resolve are dropped, and duplicates are removed
                    // using RegionEntity equality through contains.
                    RegionEntity re = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(code,errorMsg);
                    if (re != null) {
                        if (!listOfLevel.contains(re))
                            listOfLevel.add(re);
                    }
                }
            }
            //listOfLevel顺层级排序
            Collections.sort(listOfLevel,
                    (o1, o2) -> (o1.getLevel() - o2.getLevel()));
            //再把pcode所对应的reEntity 对象加入到list中

            for (RegionEntity re : listOfLevel) {
                //判断是否有重复的code已经存在了
                boolean leveliscontain = false;
                // Entities are processed in ascending level order after the sort. A province or
                // city expanded earlier therefore already holds the lower codes found later, and
                // this check skips those by code.
                for (RegionEntity re2 : regionEntities) {
                    String code = re.getCode();
                    String code2 = re2.getCode();
                    if (code.equals(code2)) {
                        leveliscontain = true;
                        break;
                    }
                }
                //已存在就跳过
                if (leveliscontain) {
                    continue;
                }
                regionEntities.add(re);
                String pcode = re.getPcode();
                RegionEntity RegionEntity;
                // Walks up the pcode chain, adding each ancestor not yet present. When it reaches
                // one that is already present, pcode is set to "0" for the next lookup. The loop
                // ends only when a lookup returns null.
                while ((RegionEntity = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(pcode,errorMsg)) != null) {
                    //如果pcode列表中有这个对象就不添加了
                    boolean iscontain = false;
                    for (RegionEntity RegionEntity2 : regionEntities) {
                        if (RegionEntity2.getCode().equals(RegionEntity.getCode())) {
                            iscontain = true;
                            break;
                        }
                    }
                    if (!iscontain) {
                        regionEntities.add(RegionEntity);
                        pcode = RegionEntity.getPcode();
                    } else {
                        //如果有重复的就跳出while循环
                        pcode = "0";
                    }
                }
                //填充查询到code之下的全部（只填充到第三级）
                if (re.getLevel()<3){
                    //若查到了省级 填充整个省内的地级与县级
                    if (re.getLevel() == 1){
                        // For a level-1 entity, adds each child and, for children at level 2,
                        // their children too, skipping any code already present.
                        List<RegionEntity> diji = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(re.getCode(),errorMsg);
                        if (CollectionUtil.isNotEmpty(diji)){
                            for (RegionEntity item:
                                    diji) {
                                if (item != null) {
                                    boolean iscontain = false;
                                    for (RegionEntity RegionEntity2 : regionEntities) {
                                        if (RegionEntity2.getCode().equals(item.getCode())) {
                                            iscontain = true;
                                            break;
                                        }
                                    }
                                    if (!iscontain) {
                                        regionEntities.add(item);
                                        if (item.getLevel() == 2){
                                            List<RegionEntity> xianji = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(item.getCode(),errorMsg);
                                            if (CollectionUtil.isNotEmpty(xianji)){
                                                for (RegionEntity item2 :
                                                        xianji) {
                                                    if (item2 != null){
                                                        boolean iscontain2 = false;
                                                        for (RegionEntity RegionEntity2 : regionEntities) {
                                                            if (RegionEntity2.getCode().equals(item2.getCode())) {
                                                                iscontain2 = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!iscontain2) {
                                                            regionEntities.add(item2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }else if (re.getLevel() == 2){
                        //若查到了市级 填充整个市内的县级
                        List<RegionEntity> xianji = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(re.getCode(),errorMsg);
                        // For a level-2 entity, adds its children that are not yet present.
                        // Entities at level 3 or deeper get no fill.
                        if (CollectionUtil.isNotEmpty(xianji)){
                            for (RegionEntity item:
                                    xianji) {
                                if (item != null){
                                    boolean iscontain2 = false;
                                    for (RegionEntity RegionEntity2 : regionEntities) {
                                        if (RegionEntity2.getCode().equals(item.getCode())) {
                                            iscontain2 = true;
                                            break;
                                        }
                                    }
                                    if (!iscontain2) {
                                        regionEntities.add(item);
                                    }
                                }
                            }
                        }
                    }
                }

            }
            //对查询到的数据列表进行树形结构构造
            if (CollectionUtil.isNotEmpty(regionEntities)) {
                // Roots are entries whose pcode is "-1". When no such entry exists, the tree is an
                // empty list rather than null.
                List<RegionEntity> regionTree = ConfigTaskListPresenter.parseRegionTree(regionEntities);
                return regionTree;
            }
        }

        return null;
    }

    //根据地域List列表组织成树形结构
    public static List<RegionEntity> parseRegionTree(List<RegionEntity> list) {
        // Picks the roots with pcode "-1" and attaches children to them recursively from the same
        // list. Entities are reused rather than copied, and their child lists are appended to, so
        // calling this twice on the same entities adds the children again.
        List<RegionEntity> regionEntityList = new ArrayList<>();
        for (RegionEntity regionEntity : list) {
            if ("-1".equals(regionEntity.getPcode())) {
                regionEntityList.add(regionEntity);
            }
        }
        for (RegionEntity item : regionEntityList) {
            recursiveTree(item, list);
        }
        return regionEntityList;
    }

    /**
     * Works depth first: for each item whose pcode equals this entity's code, it builds that
     * item's subtree, then adds it. The whole list is scanned at every node. pcode links must not
     * form a cycle, or the recursion never returns. getRegionEntityList must return a non-null
     * list.
     */
    public static RegionEntity recursiveTree(RegionEntity regionEntity, List<RegionEntity> list) {
        for (RegionEntity item : list) {
            if (regionEntity.getCode().equals(item.getPcode())) {
                RegionEntity regionEntity3 = recursiveTree(item, list);
                regionEntity.getRegionEntityList().add(regionEntity3);
            }
        }
        return regionEntity;
    }

    /*
     * 根据xzqdmsys的值组织地域筛选树，结果填入mRegionFilterEntities
     * */
    public void getRegionFilterList(List<RegionEntity> mRegionFilterEntities, String xzqdm, int length, List<RegionEntity> regionEntityList) {
        // Fills mRegionFilterEntities with a two-level tree of chosen entries for FilterQuery's
        // region filter. Codes come from f_xzqdmsys values read for xzqdm and are grouped under
        // their parent code. A list created here when the argument is null is local and never
        // reaches the caller, so callers must pass a non-null list.
        if(mRegionFilterEntities == null){
            mRegionFilterEntities = new ArrayList<>();
        }else {
            mRegionFilterEntities.clear();
        }

            //按上级code分组的子节点
            Map<String,List<RegionEntity>> tempMap = new HashMap<>();
            StringBuffer errorMsg = new StringBuffer();
            List<String> list = new ArrayList();
            //1.获取f_xzqdmsys字段中的code
            boolean getCodeResult = taskDataManager.selectXzqdmSysList(list,xzqdm,errorMsg);
            // On failure the output list is left cleared and nothing is built.
            if (!getCodeResult)return;
            // 判断长度是几
            if (length>3) {
                    // Runs only when length is above 3. Entries of regionEntityList whose code
                    // contains xzqdm are added as codes when length is 5, or become empty parent
                    // groups when length is 4; other lengths add nothing here.
                    for (RegionEntity re:regionEntityList) {
                        if(TextUtils.isEmpty(re.getCode())){
                            continue;
                        }
                        String parentCode = re.getCode();
                        if (parentCode.contains(xzqdm)) {
                            if (length == 5) {
                                if(!list.contains(parentCode)){
                                    list.add(parentCode);
                                }
                            } else if (length == 4) {
                                List<RegionEntity> regionEntityListTemp = new ArrayList<>();
                                tempMap.put(parentCode,regionEntityListTemp);
                            }
                        }
                    }

            }
            // Grouping runs only when the code list is non-empty, so the empty parent groups from
            // the length-4 step are dropped when no code was found.
            if (CollectionUtil.isNotEmpty(list)) {
                //通过code去RegionDb获取名称和上级code
                int villageCount = 1;
                for (String code : list) {
                    RegionEntity re = new RegionEntity();
                    re.setChosen(true);

                    re.setCode(code);
                    // Empty codes and the text "null" get the fallback name, numbered from the
                    // second one on (name, name2, name3), and are grouped under "0".
                    if (TextUtils.isEmpty(code) || "null".equals(code)) {
                        String name = "其他村";
                        if(villageCount > 1){
                            name+= villageCount;
                        }
                        villageCount +=1;
                        re.setName(name);
                        if (tempMap.containsKey("0")) {
                            tempMap.get("0").add(re);
                        }else {
                            List<RegionEntity> reLists = new ArrayList<>();
                            reLists.add(re);
                            tempMap.put("0",reLists);
                        }
                    }else {
                        // Other codes take their RegionDb name, or the code itself when no name is
                        // found. They are grouped under their parent code, or under "0" when
                        // RegionDb returns none.
                        String name = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(code,errorMsg);
                        if(TextUtils.isEmpty(name)){
                            name = code;
                        }
                        re.setName(name);

                        String pcode = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getParentCode(code,errorMsg);
                        if(TextUtils.isEmpty(pcode)){
                            pcode = "0";
                        }
                        if (tempMap.containsKey(pcode)){
                            tempMap.get(pcode).add(re);
                        }else {
                            List<RegionEntity> reLists = new ArrayList<>();
                            reLists.add(re);
                            tempMap.put(pcode,reLists);
                        }
                    }
                }
                int countSize = 1;
                // Each group becomes a chosen parent entry holding its children. A key with no
                // RegionDb name gets a fallback name, numbered like the village names. HashMap
                // iteration order decides the order of the parents, so that order is not stable.
                Iterator iter =  tempMap.entrySet().iterator();
                while (iter.hasNext()){
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    List<RegionEntity> objValue = (List<RegionEntity>) entry.getValue();
                    RegionEntity parent = new RegionEntity();
                    parent.setChosen(true);
                    parent.setCode(key);
                    String name = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(key,errorMsg);
                    if(TextUtils.isEmpty(name)){
                        name = "其他乡镇";
                        if(countSize > 1){
                            name+= countSize;
                        }
                        countSize +=1;
                    }
                    parent.setName(name);

                    parent.setRegionEntityList(objValue);
                    mRegionFilterEntities.add(parent);
                }

            }
    }

    /**
     * Passes the media row and the caller's error buffer to the data manager and returns its
     * result.
     */
    public boolean insertMedia(Media media,StringBuffer errorMsg) {
        return taskDataManager.insertMedia(media,errorMsg);
    }

    /**
     * Changes the type of the media rows matched by the caller's selection and args to newType,
     * returning the data manager's result.
     */
    public boolean updateMediaType(int newType, String selecionMedia, String[] selectionArgs) {
        return taskDataManager.updateMediaType(newType,selecionMedia,selectionArgs);
    }
}
