package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.wenld.multitypeadapter.MultiTypeAdapter;
import app.db2.TaskDao;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.recycler.LoadMoreAdapter;

/**
 * Lists the records of one business type, or of one config table, and loads them in pages of 20.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {

    private MultiTypeAdapter commonAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private FilterBean mFilterBean;
    private ProgressDialog mProgress;
    private List<TaskGroupInfo> searchGroupInfos;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String tableName;
    private ConfigTaskDataManager taskDataManager;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    private TaskPrj mTaskPrj;
    private TaskBiz mTaskBiz;
    private BizRoot mBizRoot;


    private TextView tv_dczf_num_all, tv_dczf_num_xf, tv_dczf_num_my;
    private int count;
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    private GwEditText et_searchkey;
    private TaskState currentState;
    /**
     * Error text buffer passed to every DAO call here; its contents are shown in toasts and logs
     * when a call fails.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Reloads the first page (offset 0) for the current business root and refreshes the list.
     * Nothing happens when the root is null, or when it is a TaskBiz and mTaskBiz is null.
     */
    private void initDatas() {
        if (mBizRoot == null) {
           return;
        }
        if (mBizRoot instanceof TaskBiz) {
            if (mTaskBiz==null){
                return;
            }
            if ("1".equals(mTaskBiz.getId())) {//数据采集
                count = TaskDao.getInstance(mContext)
                        .queryGalleriesFromDb(mTaskPrj.getId(),timeSortType,currentState, et_searchkey.getText().toString().trim(),0,galleries,strErr);
                // A count of -1 means the query failed. checkSendBt is called here because this
                // return skips the call at the end of the method.
                if (count == -1) {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                    checkSendBt();
                    return;
                }
                // An empty list turns load-more off, is shown as is and skips the drone-time
                // lookup. This return also skips checkSendBt.
                if (galleries.size()== 0) {
                    if (loadMoreAdapter != null) {
                        if (galleries.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        commonAdapter.setItems(galleries);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Joins the gallery ids into one comma-separated argument, e.g. ids a, b, c become
                // "a,b,c" once the trailing comma is removed.
                final HashMap<String,String> droneTimes = new HashMap<>();
                final StringBuilder ids = new StringBuilder();
                for(Gallery gallery:galleries){
                    ids.append(gallery.getId());
                    ids.append(",");
                }
                if (ids.length() > 0) {
                    ids.deleteCharAt(ids.length() - 1);
                }
                // One dialog is reused across reloads. It cannot be cancelled, so the list stays
                // blocked until the lookup returns.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                // The drone-time lookup runs off the UI thread. Its results are applied on the UI
                // thread because they change galleries and notify the adapters.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // On success, droneTimes maps a gallery id to its drone time.
                        final boolean droneTime = app.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null) {
                                    if (mProgress.isShowing()) mProgress.dismiss();
                                }
                                // On failure the dialog closes but the adapter is not given the
                                // new galleries.
                                if (!droneTime){
                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                }
                                else {
                                    for (Gallery gallery : galleries) {

                                        // A gallery changes only when the fetched time is newer
                                        // than its stored one. String.valueOf turns a missing
                                        // entry into the text "null", which is passed with a
                                        // fallback of 0.
                                        if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0)) {
                                            gallery.setDroneState(1);
                                            gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0));
                                            TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(),strErr);
                                            // Throwaway project with bizId "1", so the state check
                                            // treats the gallery as data collection.
                                            TaskPrj prj = new TaskPrj();
                                            prj.setBizId("1");
                                            Constant.checkTaskTbStateAfterInfoChange(gallery, prj, TaskDao.getInstance(mContext).getMediaCountByGalleryId(gallery.getId(), strErr));
                                            if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                            }
                                            // State 2 becomes 3 in memory only after the database
                                            // change succeeds, so the object matches the stored
                                            // row.
                                            if (gallery.getTaskState()== 2){
                                                if (!TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), strErr)){
                                                    Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                                }
                                                else{
                                                    //修改成功
                                                    gallery.setTaskState(3);
                                                }
                                            }
                                            // Persists the gallery after all of the in-memory
                                            // changes above.
                                            TaskDao.getInstance(mContext).saveAppTask(gallery, strErr);
                                        }
                                    }
                                    if (loadMoreAdapter != null) {
                                        // A full page of 20 means more rows may exist, so
                                        // load-more stays on. E.g. 13 rows means the end was
                                        // reached and load-more is turned off.
                                        if (galleries.size() == 20) {
                                            loadMoreAdapter.loadingComplete();
                                            loadMoreAdapter.setLoadMore(true);
                                        } else {
                                            loadMoreAdapter.setLoadMore(false);
                                        }
                                        commonAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                });
            }
            else if ("2".equals(mTaskBiz.getId())) {
                // Each branch loads into a temporary list first. If the load fails (count -1), the
                // list on screen keeps its previous contents.
                List<TaskWjbsPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .loadWjbsPrjs(temps, mFilterBean, et_searchkey.getText().toString().trim(),0,strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    // The backing list is cleared and refilled in place, and the adapter is only
                    // notified, without setItems.
                    taskWjbsPrjs.clear();
                    taskWjbsPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
            else if ("3".equals(mTaskBiz.getId())) {//日常巡查
                List<TaskXcJgPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .loadRcxcPrjs(temps, mFilterBean, et_searchkey.getText().toString().trim(),0,strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXcPrjs.clear();
                    taskXcPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
            else if ("4".equals(mTaskBiz.getId())) {//项目监管
                List<TaskXcJgPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .getXmjgPrjsFromDb(temps, mFilterBean, et_searchkey.getText().toString().trim(),0,strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskJgPrjs.clear();
                    taskJgPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
            else if ("5".equals(mTaskBiz.getId())) {
                List<TaskXfjbPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .loadXfjbPrjs(temps,mFilterBean,et_searchkey.getText().toString().trim(),0, strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXfjbPrjs.clear();
                    taskXfjbPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
            else if ("6".equals(mTaskBiz.getId())) {//调查执法

                List<TaskDczfPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .getDczfPrjsFromDb(temps,mFilterBean, null, et_searchkey.getText().toString().trim(),0, strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                // Tab counters are recomputed on every reload, separately from the filtered page.
                tv_dczf_num_all.setText("全部("+TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr)+")");
                tv_dczf_num_xf.setText("核实任务("+TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize

                        (strErr)+")");
                tv_dczf_num_my.setText("我的("+TaskDao.getInstance(mContext.getApplicationContext())
                        .countMyDczfPrj(strErr)+")");
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }

                    taskDczfPrjs.clear();
                    taskDczfPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (mBizRoot instanceof LownerConfigInfo) {
            // This query is used only when there is no filter and reads the first 20 rows of
            // tableName.
            String sql = "select * from " + tableName + " Limit 20 offset 0";
            List<ConfigTaskTuban> datas = null;
            if (mFilterBean == null) {
                datas = taskDataManager.selectDatas(sql, strErr);
                count = taskDataManager.selectDatasSize();
            } else {
                LownerConfigQuery lownerConfigQuery = null;
                // An empty search key builds the query from the filter alone. Otherwise the search
                // groups and the key are added.
                if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())){
                    lownerConfigQuery = new LownerConfigQuery(mFilterBean);
                }
                else{
                   lownerConfigQuery = new LownerConfigQuery(mFilterBean,searchGroupInfos, et_searchkey.getText().toString().trim());
                }

                datas = taskDataManager.selectDatas(lownerConfigQuery.whereClause, lownerConfigQuery.whereArgs, lownerConfigQuery.orderClause, "Limit 20 offset 0", strErr);
                // The count uses the same where clause without the limit, so it is the total
                // number of matches, not the page size.
                count = taskDataManager.selectDatasSize(lownerConfigQuery.whereClause, lownerConfigQuery.whereArgs);
            }
            // Only the config-table path stops the swipe refresh indicator here.
            swipeRefreshLayout.setRefreshing(false);
            if (loadMoreAdapter != null) {

                if (datas != null && datas.size() == 20) {
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                tuben.clear();
                // A null or empty result leaves the list empty after the clear.
                if (CollectionUtil.isNotEmpty(datas))
                tuben.addAll(datas);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        // For biz "1" this runs before the drone-time lookup has finished.
        checkSendBt();

    }
}
