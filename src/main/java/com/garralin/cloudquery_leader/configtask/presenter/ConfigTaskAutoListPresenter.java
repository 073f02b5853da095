/*
 * Runs the paged list of records (tubans) for one configured task. It turns status labels,
 * enumerated-field selections, region selections and search text into SQL where-clauses, runs them
 * through a ConfigTaskDataManager, and returns the rows to ConfigTaskAutoListMgr. initDatas,
 * searchDatas and loadMoreDatas query on a worker thread through ThreadUtil. Depending on a shared
 * preference, they can then ask the server for record states, write those states to local rows,
 * query again, and post the page to the UI thread. The count methods build region-restricted
 * conditions over xzqdmColumn, which the constructor picks once, and the region helpers turn flat
 * region lists into trees for the filter UI. Many entry points recreate taskDataManager from the
 * factory when clear() has set it to null, while the others use the field as it stands.
 */
package com.garralin.cloudquery_leader.configtask.presenter;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TuBanStatusBean;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import app.db2.RegionDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements ConfigTaskListContact for the automatic task list. One instance stays bound to a
 * single task table (dbPath plus tableName) and to a single ConfigTaskAutoListMgr, whose context
 * supplies resources and whose callbacks receive every query result.
 */
public class ConfigTaskAutoListPresenter implements ConfigTaskListContact {

    /**
     * Rows per page. initDatas and searchDatas fetch with offset 0, and loadMoreDatas uses the
     * number of rows already shown as its offset. The UI treats a page of exactly this size as a
     * hint that more rows may follow.
     */
    private static final int PAGESIZE = 20;
    /**
     * Data access for the task table. The constructor sets it and clear() sets it to null; the
     * methods that check for null rebuild it through the factory with mgr.mContext as the context.
     */
    private ConfigTaskDataManager taskDataManager;
    private ConfigTaskAutoListMgr mgr;
    private SurveyApp mApp;
    /**
     * Shared error sink passed to the manager queries made by the list, media and lookup methods.
     * It is only appended to and is never reset in this class, so messages pile up across calls
     * and across the worker threads.
     */
    private StringBuffer errorMsg = new StringBuffer();
    /**
     * 当前参加的任务
     */
    private ConfigTaskInfo taskInfo;
    private String dbPath;
    private String tableName;
    private String dbVersion;
    /**
     * Last FilterQuery built by initDatas when a filterBean was supplied. getAllData and
     * getAllDataSize run it again without a page limit, and they return null and 0 while it is
     * still unset.
     */
    private FilterQuery mQueryBean;
    /**
     * Compared with 2 to choose the "my" condition: in mode 2 it is based on f_ismy or
     * f_ismycreate, in other modes on f_status <> 2 or f_ismycreate.
     */
    private int mode;
    /**
     * Fields whose f_filedname the free-text search matches with LIKE. An empty or null list
     * disables the text search in FilterQuery.
     */
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskField> mTaskFields;
    /**
     * Column searched by the LIKE, prefix and equality region queries. It is f_xzqdmsys when the
     * task defines that field and f_xzqdm otherwise. The tree-region clauses always compare
     * f_xzqdmsys, whatever this holds.
     */
    private String xzqdmColumn;

    /**
     * Localized label texts loaded from resources. FilterQuery compares each entry of
     * FilterBean.getFilters() against them, ignoring case, to decide which f_status condition to
     * emit and which value to bind.
     */
    private String notDoneFilter;
    private String doneFilter;
    private String supplementFilter;
    private String unsubmittedFilter;
    private String submittedFilter;
    private String reportedFilter;
    private String passedFilter;
    private String failedFilter;
    /**
     * Labels for the "my" and xf filters. FilterQuery checks them with List.contains, which is an
     * exact, case-sensitive match, unlike the status labels.
     */
    private String ismyFilterName;
    private String xfFilterName;

    /**
     * Stores the task context and opens the data manager through the factory with the app as
     * context. It reads every filter label from mgr.mContext resources and picks xzqdmColumn. mgr
     * and mTaskFields must be non-null here, because both are dereferenced at once.
     */
    public ConfigTaskAutoListPresenter(SurveyApp app,
                                       ConfigTaskInfo taskInfo,
                                       ConfigTaskAutoListMgr mgr,
                                       int mode, String dbPath,
                                       String tableName, String dbVersion,
                                       List<TaskGroupInfo> searchGroupInfos,
                                       List<TaskField> mTaskFields) {
        this.mApp = app;
        this.taskInfo = taskInfo;
        this.mgr = mgr;
        this.tableName = tableName;
        this.dbVersion = dbVersion;
        this.dbPath = dbPath;
        this.mode = mode;
        this.searchGroupInfos = searchGroupInfos;
        this.mTaskFields = mTaskFields;

        // This first manager is built with the SurveyApp as context. Later rebuilds in other
        // methods pass mgr.mContext instead, with the same path, table and fields.
        this.taskDataManager = ConfigTaskDataManagerFactory.
                getConfigTaskDataManager(app, dbPath, tableName, mTaskFields);
        notDoneFilter = mgr.mContext.getResources().getString(R.string.wdc);
        doneFilter = mgr.mContext.getResources().getString(R.string.ydc);
        supplementFilter = mgr.mContext.getResources().getString(R.string.bcdc);

        unsubmittedFilter = mgr.mContext.getResources().getString(R.string.wtj);
        submittedFilter = mgr.mContext.getResources().getString(R.string.ytj);
        reportedFilter = mgr.mContext.getResources().getString(R.string.ytb);

        passedFilter = mgr.mContext.getResources().getString(R.string.s);
        failedFilter = mgr.mContext.getResources().getString(R.string.f);

        ismyFilterName = mgr.mContext.getResources().getString(R.string.str_task_filter_my);
        xfFilterName = mgr.mContext.getResources().getString(R.string.str_task_filter_xf);

        //先判断是否有xzqdmsys字段，如果有，就用xzqdmsys字段查询
        xzqdmColumn = "f_xzqdm";
        // Example: fields [f_id, f_xzqdm, f_xzqdmsys] make the loop stop at the third entry and
        // switch to f_xzqdmsys. A task without that field keeps f_xzqdm. A field whose f_fieldname
        // is null is simply skipped by the equals call.
        for (TaskField taskField : mTaskFields) {
            if ("f_xzqdmsys".equals(taskField.f_fieldname)) {
                xzqdmColumn = "f_xzqdmsys";
                break;
            }
        }
    }

    /**
     * Returns the field when it is set. Otherwise it returns a manager freshly obtained from the
     * factory with the app context and does not store it back, so each such call repeats the
     * factory lookup.
     */
    private ConfigTaskDataManager getTaskDataManager() {
        if (taskDataManager == null) {
            return ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mApp, dbPath, tableName, mTaskFields);
        }
        return taskDataManager;
    }

    /**
     * Builds a forest from a flat list. Every entity whose pcode is "-1" becomes a root, and
     * recursiveTree hangs the descendants below by matching code to pcode. Entities with no "-1"
     * ancestor are left out of the result. Example: A(code 1, pcode -1), B(11, pcode 1) and C(111,
     * pcode 11) give [A], with A holding B and B holding C.
     */
    public static List<RegionEntity> parseRegionTree(List<RegionEntity> entityList) {
        //获取所有根节点
        List<RegionEntity> rootNodeList = new ArrayList<>();
        for (RegionEntity entity : entityList) {
            if ("-1".equals(entity.getPcode()))
                rootNodeList.add(entity);
        }
        //递归查找根节点的子节点
        for (RegionEntity item : rootNodeList) {
            recursiveTree(item, entityList);
        }
        return rootNodeList;
    }

    /**
     * Depth-first: each matching child first gets its own subtree and is then appended to node, so
     * the subtree is complete on return. Every level scans the whole list, and codes must be
     * non-null and free of code/pcode cycles. Children are appended to the existing lists, so
     * running this twice on the same entities lists them twice.
     */
    public static RegionEntity recursiveTree(RegionEntity node, List<RegionEntity> entityList) {
        for (RegionEntity child : entityList) {
            if (node.getCode().equals(child.getPcode())) {
                recursiveTree(child, entityList);
                node.getRegionEntityList().add(child);
            }
        }
        return node;
    }

    /**
     * 根据一个本地路径，查询对应图斑中的证据数据
     */
    public List<Media> checkMediaExistByLocalPath(String localPath) {
        // String.valueOf turns a null path into the text "null". Doubling single quotes keeps the
        // value inside the quoted pattern, so "it's" becomes "it''s". Any % or _ in the path still
        // acts as a LIKE wildcard, and the pattern matches media rows whose f_localpath contains
        // the path anywhere.
        String escapedPath = String.valueOf(localPath).replace("'", "''");
        return taskDataManager.selectMedias("select * from media where f_localpath like '%" + escapedPath + "%'", errorMsg);
    }

    /**
     * After this call, only the methods that test taskDataManager for null rebuild it. Methods
     * that use the field directly need one of those to run first.
     */
    public void clear() {
        this.taskDataManager = null;
    }

    @Override
    public boolean deleteConfigTaskTuban(ConfigTaskTuban tuban, StringBuffer errorMsg) {
        if (tuban == null || tuban.getTaskFields() == null) {
            errorMsg.append("需要删除的图斑为NULL!");
            return false;
        }
        String id = null;
        Iterator<TaskField> taskFieldIterator = tuban.getTaskFields().iterator();
        while (taskFieldIterator.hasNext()) {
            TaskField tf = taskFieldIterator.next();
            if (tf.f_fieldname.equals("f_id")) {
                id = String.valueOf(tf.getValue());
                break;
            }
        }
        if (id != null) {
            taskDataManager.deleteDataCascadeById(id, false);
            return true;
        } else {
            errorMsg.append("需要删除的图斑id为NULL!");
            return false;
        }
    }

    /**
     * Deletes the rows whose region column starts with, or equals, workAreaId. Codes shorter than
     * 12 characters match as a prefix: "1234" builds substr(f_xzqdm,1,4) = ? and removes every row
     * under it. Codes of 12 characters or more need an exact match. The method returns true for
     * any non-null id.
     */
    public boolean deleteTubenByWorkAreaId(String workAreaId, StringBuffer errorMsg) {
        if (workAreaId == null) {
            errorMsg.append("需要删除的作业区id为NULL!");
            return false;
        }
        // Rebuilds the manager with mgr.mContext when clear() has set it to null. The same guard
        // repeats in the other methods that can run after clear().
        if (taskDataManager == null) {
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }
        if (workAreaId.length() < 12) {
            taskDataManager.deleteData("substr(" + xzqdmColumn + ",1," + workAreaId.length() + ") = ?", new String[]{workAreaId});
        } else {
            taskDataManager.deleteData(xzqdmColumn + " = ?", new String[]{workAreaId});
        }
        return true;
    }

    @Override
    public int getMyTubanSize() {

        // Mode 2 uses the manager's own "my" count. Other modes count rows that were created
        // locally (f_ismycreate = 1) or whose f_status is not 2. Both branches use taskDataManager
        // directly.
        if (mode == 2) {
            return taskDataManager.selectMyDatasSize();
        } else {
            return taskDataManager.selectDatasSize(" f_ismycreate = 1 or f_status <> 2", null);
        }
    }

    @Override
    public int getTubanSize() {
        if (taskDataManager == null) {
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }
        return taskDataManager.selectDatasSize();
    }

    /**
     * Counts "my" rows whose region column contains xzqdm anywhere (LIKE %xzqdm%), narrowed by the
     * region tree when only part of it is chosen. In mode 2 it first counts f_ismycreate or f_ismy
     * rows. It falls back to the f_status-based condition only if that count is -1. Other modes go
     * straight to the f_status condition.
     */
    public int getMyTubanSizeByXzqdm(String xzqdm, List<RegionEntity> mRegionTreeList) {
        StringBuilder sb = new StringBuilder();
        //地区树
        if (CollectionUtil.isNotEmpty(mRegionTreeList)) {
            List<RegionEntity> mSelRegionEntityList = new ArrayList<>();
            boolean isAllSel = true;
            for (RegionEntity regionEntity : mRegionTreeList) {
                if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                    if (regionEntity.isChosen()) {
                        mSelRegionEntityList.add(regionEntity);
                    } else {
                        isAllSel = false;
                    }
                } else {
                    for (RegionEntity regionEntity2 : regionEntity.getRegionEntityList()) {
                        if (regionEntity2.isChosen()) {
                            mSelRegionEntityList.add(regionEntity2);
                        } else {
                            isAllSel = false;
                        }
                    }
                }
            }
            if (mSelRegionEntityList.size() > 0) {
                if (!isAllSel) {
                    for (RegionEntity regionEntity : mSelRegionEntityList) {
                        sb.append(" f_xzqdmsys = ");
                        // sqlEscapeString wraps the code in single quotes and doubles any inner
                        // quote. A null code therefore becomes the literal 'null'.
                        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(regionEntity.getCode())));
                        sb.append(" or");
                    }
                    // Removes the final "or". Example: codes 101 and 102 chosen but 103 not gives
                    // "f_xzqdmsys = '101' or f_xzqdmsys = '102'". The regionClause below wraps
                    // that as " and ( ... ) ".
                    sb.delete(sb.length() - 2, sb.length());
                }
            }
        }

        String regionClause = "";
        if (sb.length() > 0){
            regionClause = " and ( " + sb.toString() + " ) ";
        }

        if (taskDataManager == null){
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }

        // xzqdm is bound as a parameter, so only the % wildcards are added around it. A null xzqdm
        // produces the pattern %null%.
        String[] likeArgs = new String[]{"%" + xzqdm + "%"};
        if (mode == 2) {
            int size = taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and "
                    + xzqdmColumn + " like ?" + regionClause, likeArgs);
            // A count of -1 is taken as a failed query and triggers the f_status-based condition
            // instead. Any other value, zero included, is returned as is.
            if (size != -1){
                return size;
            }
            return taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_status <> 2) and "
                    + xzqdmColumn + " like ?" + regionClause, likeArgs);
        } else {
            return taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_status <> 2) and "
                    + xzqdmColumn + " like ?" + regionClause, likeArgs);
        }
    }

    /**
     * Multi-code form of getMyTubanSizeByXzqdm. It ORs one LIKE per code and then ANDs the
     * optional tree clause, with the same mode-2 fallback on -1.
     */
    public int getMyTubanSizeByXzqdms(List<String> xzqdms, List<RegionEntity> mRegionTreeList) {
        StringBuilder sb = new StringBuilder();
        //地区树
        if (CollectionUtil.isNotEmpty(mRegionTreeList)) {
            List<RegionEntity> mSelRegionEntityList = new ArrayList<>();
            boolean isAllSel = true;
            for (RegionEntity regionEntity : mRegionTreeList) {
                if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                    if (regionEntity.isChosen()) {
                        mSelRegionEntityList.add(regionEntity);
                    } else {
                        isAllSel = false;
                    }
                } else {
                    for (RegionEntity regionEntity2 : regionEntity.getRegionEntityList()) {
                        if (regionEntity2.isChosen()) {
                            mSelRegionEntityList.add(regionEntity2);
                        } else {
                            isAllSel = false;
                        }
                    }
                }
            }
            if (mSelRegionEntityList.size() > 0) {
                if (!isAllSel) {
                    for (RegionEntity regionEntity : mSelRegionEntityList) {
                        sb.append(" f_xzqdmsys = ");
                        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(regionEntity.getCode())));
                        sb.append(" or");
                    }
                    sb.delete(sb.length() - 2, sb.length());
                }
            }
        }

        // The loop rebuilds the condition at each step. For codes [a, b] it first reads "col like
        // ?", then "col like ? or col like ?", with args %a% and %b%. An empty list leaves the
        // bare column name, so the test becomes "(f_xzqdm)" with no arguments.
        String defaultXzqdm = xzqdmColumn;
        String[] likeArgs = new String[xzqdms.size()];
        for(int i=0; i<xzqdms.size(); i++){
            String prefix = i == 0? "": defaultXzqdm + " or ";
            defaultXzqdm = prefix + xzqdmColumn + " like ?";
            likeArgs[i] = "%" + xzqdms.get(i) + "%";
        }
        String whereStr = "(" + defaultXzqdm + ")";
        if (sb.length() > 0){
            whereStr = whereStr + " and ( " + sb.toString() + " ) ";
        }

        if (taskDataManager == null){
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }

        if (mode == 2) {
            // The region conditions are wrapped in their own parentheses so that their ORs stay
            // inside the "my" condition when the two are joined with and.
            int size = taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and (" + whereStr + " )", likeArgs);
            if (size != -1){
                return size;
            }
            return taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_status <> 2) and (" + whereStr + " )", likeArgs);
        } else {
            return taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_status <> 2) and (" + whereStr + " )", likeArgs);
        }
    }


    /**
     * Counts all rows, with no "my" condition, whose region column contains xzqdm. It applies the
     * same region-tree narrowing as the "my" counts.
     */
    public int getTubanSizeByXzqdm(String xzqdm, List<RegionEntity> mRegionTreeList) {
        StringBuilder sb = new StringBuilder();
        //地区树
        if (CollectionUtil.isNotEmpty(mRegionTreeList)) {
            List<RegionEntity> mSelRegionEntityList = new ArrayList<>();
            boolean isAllSel = true;
            for (RegionEntity regionEntity : mRegionTreeList) {
                if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                    if (regionEntity.isChosen()) {
                        mSelRegionEntityList.add(regionEntity);
                    } else {
                        isAllSel = false;
                    }
                } else {
                    for (RegionEntity regionEntity2 : regionEntity.getRegionEntityList()) {
                        if (regionEntity2.isChosen()) {
                            mSelRegionEntityList.add(regionEntity2);
                        } else {
                            isAllSel = false;
                        }
                    }
                }
            }
            if (mSelRegionEntityList.size() > 0) {
                if (!isAllSel) {
                    for (RegionEntity regionEntity : mSelRegionEntityList) {
                        sb.append(" f_xzqdmsys = ");
                        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(regionEntity.getCode())));
                        sb.append(" or");
                    }
                    sb.delete(sb.length() - 2, sb.length());
                }
            }
        }

        String whereStr = xzqdmColumn + " like ?";
        String[] likeArgs = new String[]{"%" + xzqdm + "%"};
        // The tree clause is ANDed after the LIKE only when some, but not all, considered nodes
        // are chosen.
        if (sb.length() > 0){
            whereStr = whereStr + " and ( " + sb.toString() + " ) ";
        }

        if (taskDataManager == null){
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }

        return taskDataManager.selectDatasSize(whereStr, likeArgs);
    }

    /**
     * All-rows form of the multi-code count, taking copy-on-write lists. Their iterators work on a
     * snapshot, so the for-each walks over the region tree are not disturbed by changes made
     * meanwhile on another thread.
     */
    public int getTubanSizeByXzqdms(CopyOnWriteArrayList<String> xzqdms, CopyOnWriteArrayList<RegionEntity> mRegionTreeList) {
        StringBuilder sb = new StringBuilder();
        //地区树
        if (CollectionUtil.isNotEmpty(mRegionTreeList)) {
            CopyOnWriteArrayList<RegionEntity> mSelRegionEntityList = new CopyOnWriteArrayList<>();
            boolean isAllSel = true;
            for (RegionEntity regionEntity : mRegionTreeList) {
                if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                    if (regionEntity.isChosen()) {
                        mSelRegionEntityList.add(regionEntity);
                    } else {
                        isAllSel = false;
                    }
                } else {
                    for (RegionEntity regionEntity2 : regionEntity.getRegionEntityList()) {
                        if (regionEntity2.isChosen()) {
                            mSelRegionEntityList.add(regionEntity2);
                        } else {
                            isAllSel = false;
                        }
                    }
                }
            }
            if (mSelRegionEntityList.size() > 0) {
                if (!isAllSel) {
                    for (RegionEntity regionEntity : mSelRegionEntityList) {
                        sb.append(" f_xzqdmsys = ");
                        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(regionEntity.getCode())));
                        sb.append(" or ");
                    }
                    // Here the separator is " or " with a trailing space, so three characters are
                    // deleted to drop it. The other count methods append " or" and delete two.
                    sb.delete(sb.length() - 3, sb.length());
                }
            }
        }

        String defaultXzqdm = xzqdmColumn;
        String[] likeArgs = new String[xzqdms.size()];
        for(int i=0; i<xzqdms.size(); i++){
            String prefix = i == 0? "": defaultXzqdm + " or ";
            defaultXzqdm = prefix + xzqdmColumn + " like ?";
            likeArgs[i] = "%" + xzqdms.get(i) + "%";
        }
        String whereStr = "(" + defaultXzqdm + ")";
        if (sb.length() > 0){
            whereStr = whereStr + " and ( " + sb.toString() + " ) ";
        }

        if (taskDataManager == null){
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }

        return taskDataManager.selectDatasSize(whereStr, likeArgs);
    }

    @Override
    public int getXfTubanSize() {
        if (taskDataManager == null) {
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }
        return taskDataManager.selectXfDatasSize();
    }

    /**
     * Runs the query stored by the last filtered initDatas again, with its order clause and an
     * empty limit, so it returns every matching row rather than one page. It returns null if no
     * filtered initDatas has run.
     */
    public List<ConfigTaskTuban> getAllData() {
        if (mQueryBean != null)
            return taskDataManager.selectDatas(mQueryBean.whereClause, mQueryBean.whereArgs, mQueryBean.orderClause, "", errorMsg);
        else return null;
    }

    /**
     * Row count for the same stored query, or 0 if there is none. It uses taskDataManager
     * directly.
     */
    public int getAllDataSize() {
        if (mQueryBean != null)
            return taskDataManager.selectDatasSize(mQueryBean.whereClause, mQueryBean.whereArgs);
        else return 0;
    }

    public List<ConfigTaskTuban> getLocalCreateTuban(StringBuffer errorMsg) {
        // Raw SQL with tableName concatenated into it. It returns every row with f_ismycreate = 1.
        String ql = "select * from " + tableName + " where f_ismycreate  = 1 ";
        return taskDataManager.selectDatas(ql, errorMsg);
    }

    @Override
    public void initDatas(final String searchText, final FilterBean filterBean) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Runnable postRunnable;
                // An empty region list skips every query and posts setRecyclerDatas(null, true,
                // false), so the list shows nothing until regions are known.
                if (CollectionUtil.isEmpty(mgr.getRegionEntityList())) {
                    postRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mgr.setRecyclerDatas(null, true, false);
                        }
                    };
                } else {
                    String sql_select_list;
                    List<ConfigTaskTuban> list;
                    sql_select_list = "select * from " + tableName + " Limit " + PAGESIZE + " offset 0";
                    if (taskDataManager == null) {
                        taskDataManager = ConfigTaskDataManagerFactory.
                                getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
                    }
                    if (filterBean == null) {
                        list = taskDataManager.selectDatas(sql_select_list, errorMsg);
                    } else {
                        FilterQuery filterQuery;
                        if (TextUtils.isEmpty(searchText)) {
                            filterQuery = new FilterQuery(filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList());
                        } else {
                            filterQuery = new FilterQuery(filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList(), searchGroupInfos, searchText);
                        }
                        list = taskDataManager.selectDatas(filterQuery.whereClause, filterQuery.whereArgs,
                                filterQuery.orderClause, "Limit " + PAGESIZE + " offset 0", errorMsg);
                        mQueryBean = filterQuery;
                    }

                    if (mgr == null) {
                        return;
                    }
                    // Collects the page's f_id values for a server status check, with the
                    // tbStatusSync preference deciding which rows count. With "2", only rows whose
                    // getStatus() is 2 are listed. With "3", every row is listed, and rows with
                    // status 5 also go into localRecordsIds. Any other value lists nothing.
                    // Example with "3" and statuses 2 and 5 for ids a and b: ids is "a,b" and
                    // localRecordsIds is [b].
                    StringBuffer ids = new StringBuffer();
                    List<String> localRecordsIds = new ArrayList<>();
                    if (list != null && list.size() != 0) {
                        for (int i = 0; i < list.size(); i++)
                            for (TaskField tf : list.get(i).getTaskFields()) {
                                if (tf.f_fieldname.equals("f_id")) {
                                    if (SharedPrefUtil.getString("tbStatusSync").equals("2")) {
                                        if (list.get(i).getStatus() == 2){
                                            if (!TextUtils.isEmpty(ids.toString())) {
                                                ids.append(",");
                                            }
                                        } else {
                                            break;
                                        }
                                    } else if (SharedPrefUtil.getString("tbStatusSync").equals("3")) {
                                        if (list.get(i).getStatus() == 5) {
                                            localRecordsIds.add((String) tf.getValue());
                                        }
                                        if (!TextUtils.isEmpty(ids.toString())) {
                                            ids.append(",");
                                        }
                                    } else {
                                        break;
                                    }
                                    ids.append((String) tf.getValue());
                                    break;
                                }
                            }
                    }

                    // Skipped when tbStatusSync is "1" or when no ids were gathered.
                    // checkRwStateByIds runs synchronously on this worker thread. A null reply
                    // keeps the first query's rows as the result.
                    if (!SharedPrefUtil.getString("tbStatusSync").equals("1") && !TextUtils.isEmpty(ids.toString())) {
                        TuBanStatusBean tbStatusBean = mApp.getSurveyLogic().checkRwStateByIds(taskInfo.f_bizid, ids.toString(), errorMsg);
                        if (tbStatusBean != null){
                            // Server-reported id lists are joined with commas. The getYtj ids go
                            // to updateYTJStatus together with localRecordsIds, and the getYtb ids
                            // go to updateYtbStatus. Both updates run on taskInfo.f_tablename.
                            if(tbStatusBean.getYtj().size() != 0){
                                getTaskDataManager().updateYTJStatus(String.join(",", tbStatusBean.getYtj()), taskInfo.f_tablename, localRecordsIds);
                            }
                            if(tbStatusBean.getYtb().size() != 0){
                                getTaskDataManager().updateYtbStatus(String.join(",", tbStatusBean.getYtb()), taskInfo.f_tablename);
                            }

                            // The page is queried again so the rows that are posted carry the
                            // statuses just written. In the filtered branch the result of the
                            // extra selectDatasSize call is not used.
                            if (filterBean == null) {
                                list = getTaskDataManager().selectDatas(sql_select_list, errorMsg);
                            } else {
                                FilterQuery filterQuery;
                                if (TextUtils.isEmpty(searchText)) {
                                    filterQuery = new FilterQuery(filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList());
                                } else {
                                    filterQuery = new FilterQuery(filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList(), searchGroupInfos, searchText);
                                }
                                list = getTaskDataManager().selectDatas(filterQuery.whereClause, filterQuery.whereArgs,
                                        filterQuery.orderClause, "Limit " + PAGESIZE + " offset 0", errorMsg);
                                mQueryBean = filterQuery;
                                getTaskDataManager().selectDatasSize(filterQuery.whereClause, filterQuery.whereArgs);
                            }
                        }
                    }

                    // Copied into an effectively final local so the UI-thread Runnable can capture
                    // it.
                    List<ConfigTaskTuban> finalList = list;
                    postRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mgr == null) {
                                return;
                            }
                            // The third argument tells mgr whether more pages may exist. It is
                            // true only for a full page: 20 rows gives true, while 7 rows or a
                            // null list gives false.
                            mgr.setRecyclerDatas(finalList, true, CollectionUtil.isNotEmpty(finalList) && finalList.size() >= PAGESIZE);
                        }
                    };
                }
                // Both outcomes, the empty-region case and the loaded page, reach mgr through
                // runOnUiThread, so mgr's view methods are never called from the worker.
                ThreadUtil.runOnUiThread(postRunnable);
            }
        });
    }

    @Override
    public List<TaskField> getNoValueFields() {
        Map<ConfigTaskInfo, List<TaskField>> mapInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (mapInfos != null && mapInfos.size() > 0) {
            Set<ConfigTaskInfo> nameSets = mapInfos.keySet();
            Iterator<ConfigTaskInfo> iterator = nameSets.iterator();
            if (iterator.hasNext()) {
                ConfigTaskInfo key = iterator.next();
                return mapInfos.get(key);
            }
        }
        return null;
    }

    /**
     * 获取当前区划下得所有地区筛选项
     */
    public void getRegionFilterList(List<RegionEntity> entityList, String xzqdm, int xzqLevel, List<RegionEntity> cqRegionEntityList) {
        // An existing list is cleared, so repeated calls replace its contents instead of adding to
        // them.
        if (entityList == null)
            entityList = new ArrayList<>();
        else
            entityList.clear();

        Map<String, List<RegionEntity>> mapRegions = new HashMap<>();
        List<String> xzqdmsys = new ArrayList<>();
        StringBuffer errorMsg = new StringBuffer();
        // At level 5 it collects the distinct non-empty codes from cqRegionEntityList that contain
        // xzqdm. Each of them later becomes a leaf.
        if (xzqLevel == 5) {
            for (RegionEntity regionEntity : cqRegionEntityList) {
                if (!TextUtils.isEmpty(regionEntity.getCode()) && regionEntity.getCode().contains(xzqdm)) {
                    if (!xzqdmsys.contains(regionEntity.getCode())) {
                        xzqdmsys.add(regionEntity.getCode());
                    }
                }
            }
        } else if (xzqLevel == 4) {
            //如果当前行政级别在乡镇级，则当然就筛选当前地区的筛选项就可以了
            for (RegionEntity regionEntity : cqRegionEntityList) {
                // Each matching code becomes a parent key with an empty child list. xzqdmsys stays
                // empty, so the groups built below come only from these keys.
                if (!TextUtils.isEmpty(regionEntity.getCode()) && regionEntity.getCode().contains(xzqdm)) {
                    List<RegionEntity> list = new ArrayList<>();
                    mapRegions.put(regionEntity.getCode(), list);
                }
            }

        } else {
            // At other levels the manager fills xzqdmsys with the codes under xzqdm. Failures go
            // into the local errorMsg, which is not passed back to the caller.
            taskDataManager.selectXzqdmSysList(xzqdmsys, xzqdm, errorMsg);
        }
        if (CollectionUtil.isNotEmpty(xzqdmsys) || !mapRegions.isEmpty()) {
            int indexCun = 1;
            for (String code : xzqdmsys) {
                RegionEntity entity = new RegionEntity();
                entity.setChosen(true);
                entity.setCode(code);
                // A leaf is grouped under parent key "0" unless RegionDb supplies a parent code
                // for it.
                String pCode = "0";
                if (!TextUtils.isEmpty(code) && !"null".equals(code)) {
                    String regionName = null;
                    // regionName starts as null, so this test always passes and the name always
                    // comes from RegionDb. A code RegionDb does not know is shown as the code
                    // itself.
                    if (TextUtils.isEmpty(regionName))
                        regionName = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(code, errorMsg);
                    if (TextUtils.isEmpty(regionName)) {
                        regionName = code;
                    }
                    entity.setName(regionName);
                    String parentCode = null;
                    if (TextUtils.isEmpty(parentCode)) {
                        parentCode = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getParentCode(code, errorMsg);
                    }
                    if (!TextUtils.isEmpty(parentCode)) {
                        pCode = parentCode;
                    }
                } else {
                    // Empty or "null" codes each get a numbered fallback name: the first gets the
                    // base text, the second the base text plus 2, then plus 3, and so on. indexCun
                    // counts only these codes.
                    String regionName = "其他村";
                    if (indexCun > 1) {
                        regionName = "其他村" + indexCun;
                    }
                    indexCun++;
                    entity.setName(regionName);
                }
                // Groups leaves by parent code and creates a key's list the first time that key
                // appears.
                if (mapRegions.containsKey(pCode)) {
                    mapRegions.get(pCode).add(entity);
                } else {
                    List<RegionEntity> list = new ArrayList<>();
                    list.add(entity);
                    mapRegions.put(pCode, list);
                }
            }
            // Each map key becomes a chosen parent node that holds its leaves. Keys without a
            // RegionDb name, "0" for instance, get numbered fallback town names. Because the map
            // is a HashMap, both that numbering and the order of entityList follow its unspecified
            // iteration order.
            int indexXiang3 = 1;
            for (Map.Entry<String, List<RegionEntity>> entry : mapRegions.entrySet()) {
                String name = entry.getKey();
                RegionEntity xangEntity = new RegionEntity();
                xangEntity.setChosen(true);
                xangEntity.setCode(name);
                String xiangName = null;
                if (TextUtils.isEmpty(xiangName)) {
                    xiangName = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(name, errorMsg);
                }
                if (TextUtils.isEmpty(xiangName)) {
                    xiangName = "其他乡镇";
                    if (indexXiang3 > 1) {
                        xiangName = "其他乡镇" + indexXiang3;
                    }
                    indexXiang3++;
                }
                xangEntity.setName(xiangName);
                xangEntity.setRegionEntityList(entry.getValue());
                entityList.add(xangEntity);
            }
        }
    }

    /**
     * Builds a region tree for a set of task region codes. Codes are cut to their first six
     * characters and deduplicated, so ["123456789", "123456001", "654321"] becomes ["123456",
     * "654321"]. Each is then looked up in RegionDb, and unknown ones are dropped. It returns null
     * for empty input or when nothing resolves to a tree.
     */
    public List<RegionEntity> getRegionList(List<String> xzqdms) {

        List<String> xzqdmList = new ArrayList<>();
        StringBuffer errorMsg = new StringBuffer();
        if (CollectionUtil.isNotEmpty(xzqdms)) {
            for (String code : xzqdms) {
                String newname = code;
                if (newname.length() > 6) {
                    newname = newname.substring(0, 6);
                }
                if (!xzqdmList.contains(newname)) {
                    xzqdmList.add(newname);
                }
            }
        } else {
            return null;
        }
        if (CollectionUtil.isNotEmpty(xzqdmList)) {
            List<RegionEntity> xzqdmRegionList = new ArrayList<>();
            List<RegionEntity> regionEntityList = new ArrayList<>();
            for (String code : xzqdmList) {
                if (!TextUtils.isEmpty(code)) {
                    //判断地区名字, 根据地区代码查询地区数据表
                    RegionEntity regionEntity = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(code, errorMsg);
                    // Only regions that RegionDb resolves move on; contains relies on
                    // RegionEntity.equals for the first round of deduplication.
                    if (regionEntity != null) {
                        if (!xzqdmRegionList.contains(regionEntity)) {
                            xzqdmRegionList.add(regionEntity);
                        }
                    }
                }
            }

            //按级别升序排序
            Collections.sort(xzqdmRegionList, (r1, r2) -> r1.getLevel() - r2.getLevel());
            // The list is processed from the lowest level number up. A region that an earlier
            // entry already added, as an ancestor or as a descendant, is skipped by comparing
            // codes.
            for (RegionEntity entity : xzqdmRegionList) {
                boolean isAdd = true;
                for (RegionEntity temp : regionEntityList) {
                    if (temp.getCode().equals(entity.getCode())) {
                        isAdd = false;
                        break;
                    }
                }
                if (!isAdd) {
                    continue;
                }
                regionEntityList.add(entity);
                String pcode = entity.getPcode();
                // Climbs the ancestors. Each parent not yet listed is added, and the climb
                // continues from that parent's pcode. Meeting a parent that is already listed
                // switches the lookup to code "0". The loop ends only when getRegionByCode returns
                // null.
                while (true) {

                    RegionEntity pregionEntity = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(pcode, errorMsg);
                    if (pregionEntity != null) {
                        isAdd = true;
                        for (RegionEntity tempr : regionEntityList) {
                            if (tempr.getCode().equals(pregionEntity.getCode())) {
                                isAdd = false;
                                break;
                            }
                        }
                        if (isAdd) {
                            regionEntityList.add(pregionEntity);
                            pcode = pregionEntity.getPcode();
                        } else {
                            pcode = "0";
                        }
                    }
                    if (pregionEntity == null) {
                        break;
                    }
                }
                // Only entries with a level below 3 expand downward. Level 1 adds its children
                // and, for each newly added child at level 2, that child's children. Level 2 adds
                // its own children. Every addition is checked by code, so no region appears twice.
                if (entity.getLevel() < 3) {
                    if (entity.getLevel() == 1) {
                        //获取市级的区县子节点
                        List<RegionEntity> quxianEntityList = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(entity.getCode(), errorMsg);
                        if (CollectionUtil.isNotEmpty(quxianEntityList)) {
                            for (RegionEntity quxianEntity : quxianEntityList) {
                                if (null != quxianEntity) {
                                    //判断是否包含此地区
                                    boolean isContained = false;
                                    for (RegionEntity tempEntity : regionEntityList) {
                                        if (tempEntity.getCode().equals(quxianEntity.getCode())) {
                                            isContained = true;
                                            break;
                                        }
                                    }
                                    if (!isContained) {
                                        regionEntityList.add(quxianEntity);
                                        if (quxianEntity.getLevel() == 2) {
                                            //如果是县级则获取该县的乡镇子节点
                                            List<RegionEntity> zhenList = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(quxianEntity.getCode(), errorMsg);
                                            if (CollectionUtil.isNotEmpty(zhenList)) {
                                                for (RegionEntity zhenEntity : zhenList) {
                                                    if (null != zhenEntity) {
                                                        //判断是否包含此地区
                                                        boolean isContained1 = false;
                                                        for (RegionEntity tempEntity : regionEntityList) {
                                                            if (tempEntity.getCode().equals(zhenEntity.getCode())) {
                                                                isContained1 = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!isContained1) {
                                                            regionEntityList.add(zhenEntity);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else if (entity.getLevel() == 2) {
                        //如果是县级则获取该县的乡镇子节点
                        List<RegionEntity> zhenList = RegionDb.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(entity.getCode(), errorMsg);
                        if (CollectionUtil.isNotEmpty(zhenList)) {
                            for (RegionEntity zhenEntity : zhenList) {
                                if (null != zhenEntity) {
                                    //判断是否包含此地区
                                    boolean isContained = false;
                                    for (RegionEntity tempEntity : regionEntityList) {
                                        if (tempEntity.getCode().equals(zhenEntity.getCode())) {
                                            isContained = true;
                                            break;
                                        }
                                    }
                                    if (!isContained) {
                                        regionEntityList.add(zhenEntity);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (CollectionUtil.isNotEmpty(regionEntityList)) {
                // The flat list, ancestors included, is linked into a tree whose roots have pcode
                // -1. Entries without such an ancestor are left out of the result.
                List<RegionEntity> regionEntityTree = parseRegionTree(regionEntityList);
                return regionEntityTree;
            }
        }
        return null;
    }


    @Override
    public void loadMoreDatas(final ConfigTaskInfo taskInfo, final String searchText,
                              final List<ConfigTaskTuban> lastLists, final FilterBean filterBean) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Runnable postRunnable;
                if (CollectionUtil.isEmpty(mgr.getRegionEntityList())) {
                    postRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mgr.onLoadMoreResult(false, null);
                        }
                    };
                } else {
                    // With a non-empty region list, a null lastLists makes the inner emptiness
                    // test fail, so the worker returns here and no result is posted to mgr.
                    if (lastLists == null) {
                        if (CollectionUtil.isEmpty(mgr.getRegionEntityList()))
                            postRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mgr.onLoadMoreResult(false, null);
                                }
                            };
                        else return;
                    } else {
                        List<ConfigTaskTuban> list = null;
                        if (taskDataManager == null) {
                            taskDataManager = ConfigTaskDataManagerFactory.
                                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
                        }
                        if (filterBean == null) {
                            // Example: 40 rows already shown gives "Limit 20 offset 40", which
                            // fetches rows 41 to 60 in the manager's default order.
                            list = taskDataManager.selectDatas(null, null, null,
                                    "Limit " + PAGESIZE + " offset " + lastLists.size(), errorMsg);
                        } else {
                            FilterQuery filterQuery = new FilterQuery(filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList(), searchGroupInfos, searchText);
                            list = taskDataManager.selectDatas(filterQuery.whereClause, filterQuery.whereArgs,
                                    filterQuery.orderClause, "Limit " + PAGESIZE + " offset " + lastLists.size(), errorMsg);
                        }


                        if (mgr == null) {
                            return;
                        }

                        StringBuffer ids = new StringBuffer();
                        List<String> localRecordsIds = new ArrayList<>();
                        if (list != null && list.size() != 0) {
                            for (int i = 0; i < list.size(); i++)
                                for (TaskField tf : list.get(i).getTaskFields()) {
                                    if (tf.f_fieldname.equals("f_id")) {
                                        if (SharedPrefUtil.getString("tbStatusSync").equals("2")) {
                                            if (list.get(i).getStatus() == 2){
                                                if (!TextUtils.isEmpty(ids.toString())) {
                                                    ids.append(",");
                                                }
                                            } else {
                                                break;
                                            }
                                        } else if (SharedPrefUtil.getString("tbStatusSync").equals("3")) {
                                            if (list.get(i).getStatus() == 5) {
                                                localRecordsIds.add((String) tf.getValue());
                                            }
                                            if (!TextUtils.isEmpty(ids.toString())) {
                                                ids.append(",");
                                            }
                                        } else {
                                            break;
                                        }
                                        ids.append((String) tf.getValue());
                                        break;
                                    }
                                }
                        }

                        if (!SharedPrefUtil.getString("tbStatusSync").equals("1") && !TextUtils.isEmpty(ids.toString())) {
                            // The server check, the local status updates and the second query run
                            // in the same order as in initDatas, so the posted page reflects any
                            // updated statuses.
                            TuBanStatusBean tbStatusBean = mApp.getSurveyLogic().checkRwStateByIds(taskInfo.f_bizid, ids.toString(), errorMsg);
                            if (tbStatusBean != null){

                                if(tbStatusBean.getYtj().size() != 0){
                                    getTaskDataManager().updateYTJStatus(String.join(",", tbStatusBean.getYtj()), taskInfo.f_tablename, localRecordsIds);
                                }
                                if(tbStatusBean.getYtb().size() != 0){
                                    getTaskDataManager().updateYtbStatus(String.join(",", tbStatusBean.getYtb()), taskInfo.f_tablename);
                                }
                                if (filterBean == null) {
                                    list = getTaskDataManager().selectDatas(null, null, null,
                                            "Limit " + PAGESIZE + " offset " + lastLists.size(), errorMsg);
                                } else {
                                    FilterQuery filterQuery = new FilterQuery(filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList(), searchGroupInfos, searchText);
                                    list = getTaskDataManager().selectDatas(filterQuery.whereClause, filterQuery.whereArgs,
                                            filterQuery.orderClause, "Limit " + PAGESIZE + " offset " + lastLists.size(), errorMsg);
                                }
                            }
                        }

                        List<ConfigTaskTuban> finalList = list;
                        postRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (mgr == null) {
                                    return;
                                }
                                // Reports more rows only for a page of exactly PAGESIZE rows. A
                                // page of 20 gives true, while 13 rows or a null list gives false.
                                mgr.onLoadMoreResult(!(CollectionUtil.isEmpty(finalList)
                                        || finalList.size() != PAGESIZE), finalList);
                            }

                        };
                    }
                }
                ThreadUtil.runOnUiThread(postRunnable);
            }
        });
    }

    @Override
    public void receiveTubanList(List<ConfigTaskTuban> list) {
        for (ConfigTaskTuban mTaskTuban : list) {
            String id = "";
            int ismyCount = 0;
            int f_ismy = 0;
            int f_ismycreate = 0;
            for (TaskField tf : mTaskTuban.getTaskFields()) {
                if ("f_id".equals(tf.f_fieldname)) {
                    id = (String) tf.getValue();
                }

                if ("f_ismy".equals(tf.f_fieldname)) {
                    ismyCount = 1;
                    // Values are cast to Integer and unboxed, so f_ismy and f_ismycreate must hold
                    // non-null Integers, and f_id must hold a String.
                    f_ismy = (Integer) tf.getValue();
                }
                if ("f_ismycreate".equals(tf.f_fieldname)) {
                    f_ismycreate = (Integer) tf.getValue();
                }
            }
            if (ismyCount != 0 && f_ismy == 0 && f_ismycreate == 0) {

                for (TaskField tf : mTaskTuban.getTaskFields()) {
                    if ("f_ismy".equals(tf.f_fieldname)) {
                        tf.setValue(1);
                    }
                }
                taskDataManager.updateData(mTaskTuban, " f_id =? ", new String[]{id});
            }

        }
        mgr.receiveFinished();
    }

    @Override
    public void searchDatas(final ConfigTaskInfo taskInfo, final String searchText, final FilterBean filterBean) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Runnable postRunnable;
                if (CollectionUtil.isEmpty(mgr.getRegionEntityList())) {
                    postRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mgr.setRecyclerDatas(null, true, false);
                        }
                    };
                } else {
                    String sql_select_list;
                    List<ConfigTaskTuban> list;
                    sql_select_list = "select * from " + tableName + " Limit " + PAGESIZE + " offset 0";
                    if (taskDataManager == null) {
                        taskDataManager = ConfigTaskDataManagerFactory.
                                getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
                    }
                    if (filterBean == null) {
                        list = taskDataManager.selectDatas(sql_select_list, errorMsg);
                    } else {
                        FilterQuery filterQuery = new FilterQuery(filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList(), searchGroupInfos, searchText);
                        list = taskDataManager.selectDatas(filterQuery.whereClause, filterQuery.whereArgs,
                                filterQuery.orderClause, "Limit " + PAGESIZE + " offset 0", errorMsg);
                    }

                    if (mgr == null) {
                        return;
                    }
                    StringBuffer ids = new StringBuffer();
                    List<String> localRecordsIds = new ArrayList<>();
                    if (list != null && list.size() != 0) {
                        for (int i = 0; i < list.size(); i++)
                            for (TaskField tf : list.get(i).getTaskFields()) {
                                if (tf.f_fieldname.equals("f_id")) {
                                    if (SharedPrefUtil.getString("tbStatusSync").equals("2")) {
                                        if (list.get(i).getStatus() == 2){
                                            if (!TextUtils.isEmpty(ids.toString())) {
                                                ids.append(",");
                                            }
                                        } else {
                                            break;
                                        }
                                    } else if (SharedPrefUtil.getString("tbStatusSync").equals("3")) {
                                        if (list.get(i).getStatus() == 5) {
                                            localRecordsIds.add((String) tf.getValue());
                                        }
                                        if (!TextUtils.isEmpty(ids.toString())) {
                                            ids.append(",");
                                        }
                                    } else {
                                        break;
                                    }
                                    ids.append((String) tf.getValue());
                                    break;
                                }
                            }
                    }

                    if (!SharedPrefUtil.getString("tbStatusSync").equals("1") && !TextUtils.isEmpty(ids.toString())) {
                        TuBanStatusBean tbStatusBean = mApp.getSurveyLogic().checkRwStateByIds(taskInfo.f_bizid, ids.toString(), errorMsg);
                        if (tbStatusBean != null){
                            if(tbStatusBean.getYtj().size() != 0){
                                getTaskDataManager().updateYTJStatus(String.join(",", tbStatusBean.getYtj()), taskInfo.f_tablename, localRecordsIds);
                            }
                            if(tbStatusBean.getYtb().size() != 0){
                                getTaskDataManager().updateYtbStatus(String.join(",", tbStatusBean.getYtb()), taskInfo.f_tablename);
                            }

                            if (filterBean == null) {
                                list = getTaskDataManager().selectDatas(sql_select_list, errorMsg);
                            } else {
                                FilterQuery filterQuery = new FilterQuery(filterBean, mgr.getRegionEntityList(), mgr.getRegionFilterList(), searchGroupInfos, searchText);
                                list = getTaskDataManager().selectDatas(filterQuery.whereClause, filterQuery.whereArgs,
                                        filterQuery.orderClause, "Limit " + PAGESIZE + " offset 0", errorMsg);
                            }
                        }
                    }

                    List<ConfigTaskTuban> finalList = list;
                    postRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mgr == null) {
                                return;
                            }
                            mgr.setRecyclerDatas(finalList, true, CollectionUtil.isNotEmpty(finalList) && finalList.size() >= PAGESIZE);
                        }
                    };
                }
                ThreadUtil.runOnUiThread(postRunnable);
            }
        });
    }

    /**
     * 添加图斑证据表
     */
    public boolean insertMedia(Media media, StringBuffer errorMsg) {
        // Passes the media row straight to the manager. taskDataManager must already exist.
        return taskDataManager.insertMedia(media, errorMsg);
    }

    /**
     * 根据id查询图班内容
     */
    public ConfigTaskTuban selectDataById(String tubanId) {
        // Binds the id as a parameter and returns the first match, or null when there is none.
        // String.valueOf turns a null id into the text "null".
        List<ConfigTaskTuban> configTaskTprLocs = taskDataManager.selectDatas(" f_id = ? ",
                new String[]{String.valueOf(tubanId)}, null, "", errorMsg);
        if (configTaskTprLocs != null && configTaskTprLocs.size() > 0) {
            return configTaskTprLocs.get(0);
        }
        return null;
    }

    /**
     * Holds one where clause, its bound arguments and an order clause built from a FilterBean.
     * whereClause stays null when no condition applies. Only the status, "my" and xf parts use ?
     * placeholders; the enum, region and search parts are written into the clause as literals.
     */
    private class FilterQuery {

        private String whereClause;
        private String orderClause;
        private String whereArgs[];

        /**
         * Filter-only form: no text search, so only status, enum and region conditions are built.
         */
        public FilterQuery(FilterBean filterBean, List<RegionEntity> groupRegionFilterEntityList, List<RegionEntity> treeRegionFilterEntityList) {
            initWithSearch(filterBean, groupRegionFilterEntityList, treeRegionFilterEntityList, null, null);
        }

        public FilterQuery(FilterBean filterBean, List<RegionEntity> groupRegionFilterEntityList, List<RegionEntity> treeRegionFilterEntityList, List<TaskGroupInfo> groupInfos, String searchText) {
            initWithSearch(filterBean, groupRegionFilterEntityList, treeRegionFilterEntityList, groupInfos, searchText);
        }


        /**
         * Builds the clause in a fixed order and joins the parts with and. The order is:
         * work-status group, submission group, review group, the "my" and xf flags, enum
         * selections, chosen group regions, chosen tree regions, then text search. Rows are
         * ordered by f_createtime, descending only for SortInfo.DESC.
         */
        private void initWithSearch(FilterBean filterBean,
                                    List<RegionEntity> groupRegionFilterEntityList,
                                    List<RegionEntity> treeRegionFilterEntityList, List<TaskGroupInfo> groupInfos, String searchText) {
            orderClause = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filterList = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            int whereIndex = 0;
            if (!CollectionUtil.isEmpty(filterList)) {
                // The array has one slot per filter label. Each recognised label fills the next
                // slot, in the order its placeholder appears in the clause.
                whereArgs = new String[filterList.size()];
                sb.append(" (");

                // First group ORs work statuses: notDone gives f_status = 2, done gives f_status =
                // 4 or 3, supplement gives f_status = 5.
                for (int i = 0; i < filterList.size(); i++) {
                    String newTbzt = filterList.get(i);
                    if (notDoneFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status = ? or");
                        whereArgs[whereIndex] = "2";
                        whereIndex++;
                    } else if (doneFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" ( f_status = 4 or f_status = ? ) or");
                        whereArgs[whereIndex] = "3";
                        whereIndex++;
                    } else if (supplementFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status = ? or");
                        whereArgs[whereIndex] = "5";
                        whereIndex++;
                    }
                }

                // Example: labels [notDone, supplement] give "( f_status = ? or f_status = ? )"
                // with args 2 and 5, and then " and (" opens the next group.
                if (whereIndex > 0) {
                    sb.delete(sb.length() - 2, sb.length());//去掉最后面的“or”
                    sb.append(" )");

                    sb.append(" and");
                    sb.append(" (");
                }

                // Second group: submitted gives f_status = 4, unsubmitted gives f_status that is
                // neither 4 nor 8, and reported gives f_status = 8.
                boolean hasOrCluse = false;
                for (int i = 0; i < filterList.size(); i++) {
                    String newTbzt = filterList.get(i);
                    if (submittedFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status = ? or");
                        whereArgs[whereIndex] = "4";
                        whereIndex++;
                        hasOrCluse = true;
                    } else if (unsubmittedFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" (f_status <> ? and f_status <> 8) or");
                        whereArgs[whereIndex] = "4";
                        whereIndex++;
                        hasOrCluse = true;
                    } else if (reportedFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status = ? or");
                        whereArgs[whereIndex] = "8";
                        whereIndex++;
                        hasOrCluse = true;
                    }
                }
                // When this group added terms, its trailing "or" is removed and " ) and (" opens
                // the review group, which the next step drops again if no review label follows.
                // Without terms, a dangling " and (" is removed unless a passed or failed label
                // will fill it.
                if (hasOrCluse) {
                    if (sb.toString().endsWith("or")) {
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" ) and (");
                } else {
                    if (sb.toString().endsWith("and (") && !filterList.contains(passedFilter) && !filterList.contains(failedFilter)) {
                        sb.delete(sb.length() - 5, sb.length());
                    }
                }

                // Third group: passed gives f_status = 7 and failed gives f_status <> 7.
                hasOrCluse = false;
                for (int i = 0; i < filterList.size(); i++) {
                    String newTbzt = filterList.get(i);
                    if (passedFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status = ? or");
                        whereArgs[whereIndex] = "7";
                        whereIndex++;
                        hasOrCluse = true;
                    } else if (failedFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status <> ? or");
                        whereArgs[whereIndex] = "7";
                        whereIndex++;
                        hasOrCluse = true;
                    }
                }

                // A review group is closed with " )". Without one, a trailing " and (" left by the
                // second group is removed.
                if (hasOrCluse) {
                    if (sb.toString().endsWith("or")) {
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" )");
                } else {
                    if (sb.toString().endsWith("and (")) {
                        sb.delete(sb.length() - 5, sb.length());
                    }
                }

                // Only the bare shells " (" and " ( )" mean that no status label matched. Any
                // other text becomes the base clause. Example: [submitted] alone leaves "(
                // f_status = ?  )" with args [4].
                if (!" ( )".equals(sb.toString()) && !" (".equals(sb.toString())) {
                    whereClause = sb.toString();
                }

                // The "my" label adds a condition whose f_ismycreate placeholder is bound to 1. In
                // mode 2 it reads f_ismy = 1 or f_ismycreate = 1; otherwise f_status <> 2 or
                // f_ismycreate = 1.
                if (!CollectionUtil.isEmpty(filterList) && filterList.contains(ismyFilterName)) {
                    if (whereClause == null || whereClause.length() == 0) {
                        if (mode == 2) {
                            whereClause = " (f_ismy = 1 or f_ismycreate = ?) ";
                        } else {
                            whereClause = " (f_status <> 2 or f_ismycreate = ?) ";
                        }
                    } else {
                        if (mode == 2) {
                            whereClause = whereClause + " and (f_ismy = 1  or f_ismycreate = ?)";
                        } else {
                            whereClause = whereClause + " and (f_status <> 2 or f_ismycreate = ?)";
                        }
                    }

                    whereArgs[whereIndex] = "1";
                    whereIndex++;
                }

                // The xf label requires f_ismycreate = 0. Its argument is written without
                // advancing whereIndex, so it has to stay the last bound parameter; every later
                // condition is inlined as a literal.
                if (!CollectionUtil.isEmpty(filterList) && filterList.contains(xfFilterName)) {
                    if (whereClause == null || whereClause.length() == 0) {
                        whereClause = " f_ismycreate = ? ";
                    } else {
                        whereClause = whereClause + " and f_ismycreate = ?";
                    }

                    whereArgs[whereIndex] = "0";
                }
            }

            //分组筛选
            String whereCluseOfGroupFilter = buildEnumFilter(filterBean);
            // Enum selections are joined with " and " only when a clause already exists. A null
            // whereClause is first turned into "" so the append works.
            if (!TextUtils.isEmpty(whereCluseOfGroupFilter)) {
                if (whereClause == null) {
                    whereClause = "";
                }

                if (!TextUtils.isEmpty(whereClause)) {
                    whereClause += " and ";
                }
                whereClause += whereCluseOfGroupFilter;
            }

            // Each chosen group region adds a LIKE on xzqdmColumn with the code written into the
            // pattern. The LIKEs are joined with or and grouped in parentheses.
            if (CollectionUtil.isNotEmpty(groupRegionFilterEntityList)) {
                List<RegionEntity> regionFilterSelList = new ArrayList<>();
                for (RegionEntity regionFilterDataEntity : groupRegionFilterEntityList) {
                    if (regionFilterDataEntity.isChosen()) {
                        regionFilterSelList.add(regionFilterDataEntity);
                    }
                }
                if (regionFilterSelList.size() > 0) {
                    if (whereClause != null && whereClause.length() != 0) {
                        whereClause = whereClause + "and (";
                    }
                    StringBuilder xzqdmsb = new StringBuilder();
                    for (RegionEntity regionFilterDataEntity : regionFilterSelList) {
                        xzqdmsb.append(" " + xzqdmColumn + "  like '%");
                        xzqdmsb.append(regionFilterDataEntity.getCode());
                        xzqdmsb.append("%' or");
                    }

                    // Drops the final "or". Example: chosen codes 11 and 12 give "f_xzqdm like
                    // '%11%' or f_xzqdm like '%12%'" inside parentheses.
                    xzqdmsb.delete(xzqdmsb.length() - 2, xzqdmsb.length());
                    if (whereClause != null && whereClause.length() != 0) {
                        whereClause = whereClause + xzqdmsb.toString();
                        whereClause = whereClause + ")";
                    } else {
                        whereClause = " (" + xzqdmsb.toString() + " )";
                    }
                }
            }

            // Tree regions reuse the two-level walk of the count methods. They add an f_xzqdmsys
            // equality list only when some, but not all, considered nodes are chosen, with each
            // code quoted by sqlEscapeString.
            if (CollectionUtil.isNotEmpty(treeRegionFilterEntityList)) {
                List<RegionEntity> mSelRegionEntityList = new ArrayList<>();
                boolean isAllSel = true;
                for (RegionEntity regionEntity : treeRegionFilterEntityList) {
                    if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        if (regionEntity.isChosen()) {
                            mSelRegionEntityList.add(regionEntity);
                        } else {
                            isAllSel = false;
                        }
                    } else {
                        for (RegionEntity regionEntity2 : regionEntity.getRegionEntityList()) {
                            if (regionEntity2.isChosen()) {
                                mSelRegionEntityList.add(regionEntity2);
                            } else {
                                isAllSel = false;
                            }
                        }
                    }
                }
                if (mSelRegionEntityList.size() > 0) {
                    if (!isAllSel) {
                        if (whereClause != null && whereClause.length() != 0) {
                            whereClause = whereClause + "and (";
                        }
                        StringBuilder regionEntitySb = new StringBuilder();
                        for (RegionEntity regionEntity : mSelRegionEntityList) {
                            regionEntitySb.append(" f_xzqdmsys = ");
                            regionEntitySb.append(DatabaseUtils.sqlEscapeString(String.valueOf(regionEntity.getCode())));
                            regionEntitySb.append(" or");
                        }
                        regionEntitySb.delete(regionEntitySb.length() - 2, regionEntitySb.length());
                        if (whereClause != null && whereClause.length() != 0) {
                            whereClause = whereClause + regionEntitySb.toString();
                            whereClause = whereClause + ")";
                        } else {
                            whereClause = regionEntitySb.toString();
                        }
                    }
                }
            }

            // Text search ORs a LIKE over each group field using the quote-doubled text. Example:
            // fields a and b with text x'y give "( a like '%x''y%' or b like '%x''y%' )". It is
            // skipped when either the text or the field list is empty.
            if (!TextUtils.isEmpty(searchText) && groupInfos != null && groupInfos.size() > 0) {
                // 单引号转义，避免搜索内容破坏SQL语句
                String escapedText = searchText.replace("'", "''");
                String searchClause = "";
                for (TaskGroupInfo taskGroupInfo : groupInfos) {
                    String prefix = TextUtils.isEmpty(searchClause) ? searchClause + " (" : searchClause + " or ";
                    searchClause = prefix + taskGroupInfo.f_filedname + " like '%" + escapedText + "%' ";
                }

                if (!TextUtils.isEmpty(searchClause)) {
                    searchClause = searchClause + " )";
                }

                if (whereClause != null && whereClause.length() != 0) {
                    whereClause = whereClause + " and " + searchClause;
                } else {
                    whereClause = searchClause;
                }
            }
        }

        private void initFromBean(FilterBean filterBean,
                                  List<RegionEntity> groupRegionFilterEntityList,
                                  List<RegionEntity> treeRegionFilterEntityList) {

            orderClause = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filterList = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            int whereIndex = 0;
            if (!CollectionUtil.isEmpty(filterList)) {
                whereArgs = new String[filterList.size()];
                sb.append(" (");

                for (int i = 0; i < filterList.size(); i++) {
                    String newTbzt = filterList.get(i);
                    if (notDoneFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status = ? or");
                        whereArgs[whereIndex] = "2";
                        whereIndex++;
                    } else if (doneFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" ( f_status = 4 or f_status = ? ) or");
                        whereArgs[whereIndex] = "3";
                        whereIndex++;
                    } else if (supplementFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status = ? or");
                        whereArgs[whereIndex] = "5";
                        whereIndex++;
                    }
                }


                if (whereIndex > 0) {
                    sb.delete(sb.length() - 2, sb.length());//去掉最后面的“or”
                    sb.append(" )");

                    sb.append(" and");
                    sb.append(" (");
                }
                boolean hasOrCluse = false;
                for (int i = 0; i < filterList.size(); i++) {
                    String newTbzt = filterList.get(i);
                    if (submittedFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status = ? or");
                        whereArgs[whereIndex] = "4";
                        whereIndex++;
                        hasOrCluse = true;
                    } else if (unsubmittedFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" (f_status <> ? and f_status <> 8) or");
                        whereArgs[whereIndex] = "4";
                        whereIndex++;
                        hasOrCluse = true;
                    } else if (reportedFilter.equalsIgnoreCase(newTbzt)) {
                        sb.append(" f_status = ? or");
                        whereArgs[whereIndex] = "8";
                        whereIndex++;
                        hasOrCluse = true;
                    }
                }
                if (hasOrCluse) {
                    if (sb.toString().endsWith("or")) {
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" )");
                } else {
                    if (sb.toString().endsWith("and (")) {
                        sb.delete(sb.length() - 5, sb.length());
                    }
                }

                if (!" ( )".equals(sb.toString()) && !" (".equals(sb.toString())) {
                    whereClause = sb.toString();
                }

                if (!CollectionUtil.isEmpty(filterList) && filterList.contains(ismyFilterName) ) {
                    if (whereClause == null || whereClause.length() == 0) {
                        if (mode == 2) {
                            whereClause = " (f_ismy = 1 or f_ismycreate = ?) ";
                        } else {
                            whereClause = " (f_status <> 2 or f_ismycreate = ?) ";
                        }
                    } else {
                        if (mode == 2) {
                            whereClause = whereClause + " and (f_ismy = 1  or f_ismycreate = ?)";
                        } else {
                            whereClause = whereClause + " and (f_status <> 2 or f_ismycreate = ?)";
                        }
                    }

                    whereArgs[whereIndex] = "1";
                    whereIndex++;
                }

                if (!CollectionUtil.isEmpty(filterList) && filterList.contains(xfFilterName)) {
                    if (whereClause == null || whereClause.length() == 0) {
                        whereClause = " f_ismycreate = ? ";
                    } else {
                        whereClause = whereClause + " and f_ismycreate = ?";
                    }

                    whereArgs[whereIndex] = "0";
                }
            }

            //分组筛选
            String whereCluseOfGroupFilter = buildEnumFilter(filterBean);
            if (!TextUtils.isEmpty(whereCluseOfGroupFilter)) {
                if (whereClause == null) {
                    whereClause = "";
                }

                if (!TextUtils.isEmpty(whereClause)) {
                    whereClause += " and ";
                }
                whereClause += whereCluseOfGroupFilter;
            }

            if (CollectionUtil.isNotEmpty(groupRegionFilterEntityList)) {
                List<RegionEntity> regionFilterSelList = new ArrayList<>();
                for (RegionEntity regionFilterDataEntity : groupRegionFilterEntityList) {
                    if (regionFilterDataEntity.isChosen()) {
                        regionFilterSelList.add(regionFilterDataEntity);
                    }
                }
                if (regionFilterSelList.size() > 0) {
                    if (whereClause != null && whereClause.length() != 0) {
                        whereClause = whereClause + "and (";
                    }
                    StringBuilder xzqdmsb = new StringBuilder();
                    for (RegionEntity regionFilterDataEntity : regionFilterSelList) {
                        xzqdmsb.append(" " + xzqdmColumn + "  like '%");
                        xzqdmsb.append(regionFilterDataEntity.getCode());
                        xzqdmsb.append("%' or");
                    }

                    xzqdmsb.delete(xzqdmsb.length() - 2, xzqdmsb.length());
                    if (whereClause != null && whereClause.length() != 0) {
                        whereClause = whereClause + xzqdmsb.toString();
                        whereClause = whereClause + ")";
                    } else {
                        whereClause = xzqdmsb.toString();
                    }
                }
            }

            if (CollectionUtil.isNotEmpty(treeRegionFilterEntityList)) {
                List<RegionEntity> mSelRegionEntityList = new ArrayList<>();
                boolean isAllSel = true;
                for (RegionEntity regionEntity : treeRegionFilterEntityList) {
                    if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        if (regionEntity.isChosen()) {
                            mSelRegionEntityList.add(regionEntity);
                        } else {
                            isAllSel = false;
                        }
                    } else {
                        for (RegionEntity regionEntity2 : regionEntity.getRegionEntityList()) {
                            if (regionEntity2.isChosen()) {
                                mSelRegionEntityList.add(regionEntity2);
                            } else {
                                isAllSel = false;
                            }
                        }
                    }
                }
                if (mSelRegionEntityList.size() > 0) {
                    if (!isAllSel) {
                        if (whereClause != null && whereClause.length() != 0) {
                            whereClause = whereClause + "and (";
                        }
                        StringBuilder regionEntitySb = new StringBuilder();
                        for (RegionEntity regionEntity : mSelRegionEntityList) {
                            regionEntitySb.append(" f_xzqdmsys = ");
                            regionEntitySb.append(regionEntity.getCode());
                            regionEntitySb.append(" or");
                        }
                        regionEntitySb.delete(regionEntitySb.length() - 2, regionEntitySb.length());
                        if (whereClause != null && whereClause.length() != 0) {
                            whereClause = whereClause + regionEntitySb.toString();
                            whereClause = whereClause + ")";
                        } else {
                            whereClause = regionEntitySb.toString();
                        }
                    }
                }
            }
        }

        /**
         * For each FilterFieldEntity, turns its selected EnumDomain codes into an OR of four LIKE
         * patterns on the group field. A code then matches a value equal to it, or an
         * "&"-separated item at the start, end or middle. Fields are joined with and. Example:
         * field fld with codes A and B gives "( (fld like 'A' or fld like 'A&%' or ...) or (fld
         * like 'B' ...) )". It returns null when no field has a selection.
         */
        private String buildEnumFilter(FilterBean filterBean) {
            if (filterBean == null) {
                return null;
            }

            if (filterBean.getFieldEntityList() == null || filterBean.getFieldEntityList().size() == 0) {
                return null;
            }

            List<FilterFieldEntity> filterFieldEntityList = filterBean.getFieldEntityList();

            boolean hasFilter = false;
            // hasFilter turns true once any field has at least one selected value. The loop keeps
            // scanning after that, but the result cannot change.
            if (filterFieldEntityList != null && filterFieldEntityList.size() > 0) {
                for (FilterFieldEntity filterFieldEntity : filterFieldEntityList) {
                    if (filterFieldEntity.getSelValues() != null && filterFieldEntity.getSelValues().size() > 0) {
                        hasFilter = true;
                    }
                }
            }

            if (!hasFilter) {
                return null;
            }

            String totalCluse = "";
            for (FilterFieldEntity filterFieldEntity : filterFieldEntityList) {
                String whereCluse = "";
                if (filterFieldEntity.getSelValues() != null && filterFieldEntity.getSelValues().size() > 0) {

                    for (EnumDomain enumDomain : filterFieldEntity.getSelValues()) {
                        whereCluse = TextUtils.isEmpty(whereCluse) ? (whereCluse + " (") : whereCluse + " or ";
                        String fieldName = filterFieldEntity.getGroupInfo().f_filedname;
                        String fieldValue = enumDomain.f_code;
                        String fullFieldVslue = " (" + fieldName + " like " + "'" + fieldValue + "' or"
                                + " " + fieldName + " like " + "'" + fieldValue + "&%' or"
                                + " " + fieldName + " like " + "'%&" + fieldValue + "' or"
                                + " " + fieldName + " like " + "'%&" + fieldValue + "&%') ";

                        whereCluse += fullFieldVslue;
                    }
                    whereCluse += " ) ";
                }

                // " and " is added only between two non-empty pieces, so a field with no selection
                // leaves no empty gap in the clause.
                if (!TextUtils.isEmpty(totalCluse) && !TextUtils.isEmpty(whereCluse)) {
                    totalCluse += " and ";
                }
                totalCluse += whereCluse;
            }

            return totalCluse;
        }
    }

    /**
     * 查询所有图斑的f_id
     */
    public List<String> selectFIds() {
        // Returns the f_id column of every row through raw SQL on tableName, rebuilding the
        // manager first if needed.
        if (taskDataManager == null) {
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }
        String sql_select = "select f_id from " + tableName;
        List<String> list = taskDataManager.selectFIds(sql_select, errorMsg);
        return list;
    }

    /**
     * 更新图斑证据表类型
     */
    public boolean updateMediaType(int type, String whereClause, String[] whereArgs) {
        // Forwards the type and condition straight to the manager. taskDataManager must already
        // exist.
        return taskDataManager.updateMediaType(type, whereClause, whereArgs);
    }

    /**
     * 清除图斑上传状态
     */
    public boolean restUploadState() {
        // Rebuilds the manager if needed and then lets it reset the upload state of the table,
        // returning its result.
        if (taskDataManager == null) {
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }
        return taskDataManager.restUploadState();
    }

    /**
     * Returns the manager's result unchanged, with failure details written to err. It uses
     * taskDataManager without rebuilding it.
     */
    public boolean alterFieldXzqdmsys(StringBuffer err){
        if (!taskDataManager.alterFieldXzqdmsys(err)){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes the source field name and column name through to the manager's fill of the system
     * region column. It returns false on failure, with details in err.
     */
    public boolean updateXzqdmsys(String xzqdmFieldName, String xzqdmColumnName, StringBuffer err){
        if (taskDataManager == null) {
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }
        if (!taskDataManager.updateXzqdmsys(xzqdmFieldName, xzqdmColumnName, err)){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same pass-through for the tbbh-based fill of the system region column. It needs an existing
     * manager.
     */
    public boolean updateXzqdmsysByTbbh(StringBuffer err){
        if (!taskDataManager.updateXzqdmsysByTbbh(err)){
            return false;
        } else {
            return true;
        }
    }

    /**
     * 查询图斑证据表
     */
    public TbGstBean selectGstById(String taskBizId, StringBuffer errorMsg) {
        // Rebuilds the manager if needed and looks up the record keyed by the task biz id, with
        // errors written to errorMsg.
        if (taskDataManager == null) {
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }
        return taskDataManager.selectGstById(taskBizId, errorMsg);
    }

    public boolean insertGst(TbGstBean entity, StringBuffer errorMsg) {
        // Rebuilds the manager if needed and inserts the entity, returning the manager's success
        // flag.
        if (taskDataManager == null) {
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }
        return taskDataManager.insertGst(entity, errorMsg);
    }

    /**
     * 更新图班证据表内容
     */
    public boolean updateGst(TbGstBean entity, String whereClause, String[] whereArgs) {
        // Rebuilds the manager if needed and updates the matching rows with the caller's condition
        // and arguments.
        if (taskDataManager == null) {
            taskDataManager = ConfigTaskDataManagerFactory.
                    getConfigTaskDataManager(mgr.mContext, dbPath, tableName, mTaskFields);
        }
        return taskDataManager.updateGst(entity, whereClause, whereArgs);
    }

    /**
     * Empty implementation: sharing a tuban does nothing in this list.
     */
    @Override
    public void shareTuban(ConfigTaskTuban tuban) {
    }
}
