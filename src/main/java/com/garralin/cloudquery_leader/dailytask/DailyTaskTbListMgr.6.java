package com.garralin.cloudquery_leader.dailytask;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.db2.TaskDao;
import app.recycler.LoadMoreAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图斑任务列表管理类
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    /**
     * listview 分页加载控制
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Result of the last first-page query; -1 after a failed query.
     */
    private int count;
    private TaskState currentState;
    private GwEditText et_searchkey;
    private FilterBean mFilterBean;
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_my;
    private TextView tv_dczf_num_xf;
    /**
     * Shared error sink for DAO and network calls, including calls from the worker thread.
     * Messages are appended across calls in this class and never cleared here.
     */
    StringBuffer strErr = new StringBuffer();
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    /**
     * Snapshot of the batches that were selected at the last successful load of the "6", "7" and
     * "-7" lists.
     */
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    private ProgressDialog mProgress;

    /**
     * Reloads the first page (offset 0) of the task list for the business type picked by
     * mTaskBiz's id. With no business selected it only ends the loading indicator, so a pull or
     * load-more gesture does not keep spinning.
     */
    private void initDatas() {
        if(mTaskBiz == null){
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadingComplete();
            }
            return;
        }
        if ("1".equals(mTaskBiz.getId())) { //加载图斑调查任务
            count = TaskDao.getInstance(mContext).queryGalleriesFromDb(mTaskPrj.getId(), timeSortType,
                            currentState, et_searchkey.getText().toString().trim(), 0, galleries, strErr);

            // -1 from the DAO marks a failed query, and strErr then holds the reason. Any other
            // value is kept in count.
            if (count == -1) {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                return;

            }
            // Local rows are still shown when offline. The toast separates offline login from a
            // missing network, and an empty list while online shows no message.
            if (galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                //没有图斑任务或无法联网时不请求航飞时间，重设适配器数据
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    // Pages hold 20 rows. Load-more stays enabled only when a full page came back.
                    // A last page of exactly 20 rows therefore costs one extra, empty load.
                    if (galleries.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    }else{
                        loadMoreAdapter.setLoadMore(false);
                    }
                    commonAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
                return;
            }

            //请求图斑航飞时间
            final HashMap droneTimes = new HashMap<>();
            // Comma-joined ids for the drone time request, e.g. ids 11, 12 and 13 give "11,12,13"
            // once the trailing comma is removed.
            final StringBuilder ids = new StringBuilder();
            for (Gallery bean : galleries) {
                ids.append(bean.getId());
                ids.append(",");
            }
            // Guards deleteCharAt against an empty builder. galleries is non-empty here, so the
            // check only matters if the early return above changes.
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
            }
            // The dialog is created once and reused across reloads. It is made non-cancelable so
            // the list cannot be used while drone times are being fetched.
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍后...");
            mProgress.show();

            // getDroneTime fills droneTimes keyed by id and writes any failure text into the
            // shared strErr. It returns false when the request fails.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {

                    final boolean droneTime = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);

                    // The network call runs on a worker thread; dismissing the dialog and touching
                    // the adapter and TextViews happen back on the UI thread. The database updates
                    // in the loop below therefore also run on the UI thread.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }

                            if (!droneTime) {
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                }
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            } else {
                                for (Gallery bean : galleries) {
                                    // A missing id yields null from the map, and String.valueOf
                                    // turns it into the string "null" before parsing with the
                                    // fallback 0. Only rows whose stored drone time is strictly
                                    // older than the fetched one are touched. For example, stored
                                    // 1000 and fetched 1500 updates the row; equal times are
                                    // skipped.
                                    if (bean.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(bean.getId())), 0)) {  //判断是否有新数据更新
                                        bean.setDroneState(1);
                                        bean.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(bean.getId())), 0));
                                        TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), bean.getId(), bean.getDroneState(), bean.getDroneTime(), strErr);

                                        // A fresh TaskPrj carrying only bizId "1" is the project
                                        // argument for the state check on a plain gallery tb.
                                        TaskPrj task = new TaskPrj();
                                        task.setBizId("1");
                                        int mediaCountByGalleryId = TaskDao.getInstance(mContext).getMediaCountByGalleryId(bean.getId(), strErr);
                                        Constant.checkTaskTbStateAfterInfoChange(bean, task, mediaCountByGalleryId);

                                        // A failed timestamp update is only logged; the remaining
                                        // updates for this row still run.
                                        boolean updateLastModifyTimeById = TaskDao.getInstance(mContext).updateLastModifyTimeById(bean.getBizid(), bean.getId(), String.valueOf(System.currentTimeMillis()), strErr);
                                        if(!updateLastModifyTimeById){
                                            Log.e("haha", "backBtnClick: "+String.valueOf(strErr));
                                        }


                                        // State 2 moves to 3 only after the database change
                                        // succeeds, so the in-memory bean never gets ahead of the
                                        // stored state.
                                        if (bean.getTaskState() == 2) {
                                            boolean b = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(bean.getId(), bean.getBizid(), strErr);
                                            if (!b) {
                                                Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                            } else {
                                                bean.setTaskState(3);
                                            }
                                        }
                                        // Runs after the state checks above, so the saved task
                                        // includes the new drone time, drone state and any task
                                        // state change.
                                        TaskDao.getInstance(mContext).saveAppTask(bean, strErr);
                                    }
                                }

                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                    if (galleries.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    }else{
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

        } else if ("2".equals(mTaskBiz.getId())) {
            List<TaskWjbsPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(beans, mFilterBean,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            // Without an adapter the fetched page is not copied into the list backing the view.
            if (loadMoreAdapter == null) {
                return;
            }
            loadMoreAdapter.loadingComplete();
            if (beans.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            }else{
                loadMoreAdapter.setLoadMore(false);
            }
            // The backing list is cleared and refilled in place rather than replaced, so anything
            // holding this list reference sees the new rows.
            taskWjbsPrjs.clear();
            taskWjbsPrjs.addAll(beans);
            loadMoreAdapter.notifyDataSetChanged();

        } else if ("3".equals(mTaskBiz.getId())) {
            List<TaskXcJgPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).loadRcxcPrjs(beans, mFilterBean,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            }
            loadMoreAdapter.loadingComplete();

            if (beans.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            }else{
                loadMoreAdapter.setLoadMore(false);
            }
            taskXcPrjs.clear();
            taskXcPrjs.addAll(beans);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("4".equals(mTaskBiz.getId())) {

            List<TaskXcJgPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(beans, mFilterBean,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            }
            loadMoreAdapter.loadingComplete();
            if (beans.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            }else{
                loadMoreAdapter.setLoadMore(false);
            }
            taskJgPrjs.clear();
            taskJgPrjs.addAll(beans);
            loadMoreAdapter.notifyDataSetChanged();

        } else if ("5".equals(mTaskBiz.getId())) {
            List<TaskXfjbPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).loadXfjbPrjs(beans, mFilterBean,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            }
            loadMoreAdapter.loadingComplete();

            if (beans.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            }else{
                loadMoreAdapter.setLoadMore(false);
            }
            taskXfjbPrjs.clear();
            taskXfjbPrjs.addAll(beans);
            loadMoreAdapter.notifyDataSetChanged();

        } else if ("6".equals(mTaskBiz.getId())) { //加载调查执法任务
            List<TaskDczfPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(beans, mFilterBean, batchFilterList,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            } else {
                // Takes fresh copies of the currently selected batches, so changing selection
                // flags in batchFilterList later does not alter this snapshot.
                selectBatchFilterList.clear();
                for (BatchFilterBean filter : batchFilterList) {
                    if (filter.isSelect()) {
                        selectBatchFilterList.add(new BatchFilterBean(filter.getBatch(), true));
                    }
                }

                // Counter texts come from the database totals, not from the page just loaded. They
                // are updated only on a successful query.
                tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr) + ")");
                tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                tv_dczf_num_my.setText("我的(" +TaskDao.getInstance(mContext.getApplicationContext()).countMyDczfPrj(strErr) + ")");
            }

            // The same offline and empty-list rule as the gallery branch applies. The drone
            // request is made only when there is something to check and a connection is available.
            if (beans.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                //没有任务或无法联网时不请求航飞时间
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();

                    if (beans.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    }else{
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskDczfPrjs.clear();
                    taskDczfPrjs.addAll(beans);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
                return;
            }


            //请求执法航飞时间
            final HashMap droneTimes = new HashMap<>();
            final StringBuilder ids = new StringBuilder();
            for (TaskDczfPrj bean : beans) {
                // Drone times for enforcement projects are looked up by the gallery id of each
                // project, not the project id. The results are matched back with getGalleryId
                // below.
                ids.append(bean.getGalleryId());
                ids.append(",");
            }
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
            }
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍后...");
            mProgress.show();

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {

                    final boolean droneTime = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }


                            if (!droneTime) {
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                }
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            } else {
                                for (TaskDczfPrj bean : beans) {
                                    if (bean.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(bean.getGalleryId())), 0)) {  //判断是否有新数据更新
                                        bean.setDroneState(1);
                                        bean.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(bean.getGalleryId())), 0));
                                        TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), bean.getGalleryId(), bean.getDroneState(), bean.getDroneTime(), strErr);

                                        // The project's tb record is loaded by project id, so the
                                        // state check and the timestamp update act on that tb's
                                        // own id and bizid.
                                        TaskDczfTb tb = new TaskDczfTb();
                                        TaskDao.getInstance(mContext.getApplicationContext()).loadDczfTbsByPrjId(bean.getId(), tb, strErr);
                                        int mediaCountByGalleryId = TaskDao.getInstance(mContext).getMediaCountByGalleryId(tb.getId(), strErr);
                                        Constant.checkTaskTbStateAfterInfoChange(tb, bean, mediaCountByGalleryId);

                                        boolean updateLastModifyTimeById = TaskDao.getInstance(mContext).updateLastModifyTimeById(tb.getBizid(), tb.getId(), String.valueOf(System.currentTimeMillis()), strErr);
                                        if(!updateLastModifyTimeById){
                                            Log.e("haha", "backBtnClick: "+String.valueOf(strErr));
                                        }


                                        // Projects with newer drone data are marked as the user's
                                        // own task before saving. This is why the "我的" counter is
                                        // read again after this loop.
                                        bean.setMyTask(true);
                                        TaskDao.getInstance(mContext).saveDczfPrj(bean, true, strErr);
                                        TaskDao.getInstance(mContext).insertDczfTb(tb, true, strErr);
                                        // Reloads the survey state into the project after the
                                        // project and its tb record have both been written, so the
                                        // list shows the stored result.
                                        TaskDao.getInstance(mContext).loadTbState(bean, strErr);
                                    }
                                }
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();

                                    if (beans.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    }else{
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    taskDczfPrjs.clear();
                                    taskDczfPrjs.addAll(beans);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }

                                // The counters are refreshed a second time because the saves above
                                // can change the stored totals that were read before the drone
                                // request.
                                tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr) + ")");
                                tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                tv_dczf_num_my.setText("我的("   +TaskDao.getInstance(mContext.getApplicationContext()).countMyDczfPrj(strErr)+ ")");
                            }
                        }
                    });
                }
            });

        } else if ("7".equals(mTaskBiz.getId())) {
            List<TaskJflzBean> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).queryJflzBeans(beans, mFilterBean, batchFilterList,
            et_searchkey.getText().toString().trim(), 0, "", strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadingComplete();

                if (beans.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                }else{
                    loadMoreAdapter.setLoadMore(false);
                }
                taskJflzBeans.clear();
                taskJflzBeans.addAll(beans);
                loadMoreAdapter.notifyDataSetChanged();
            }

            selectBatchFilterList.clear();
            for (BatchFilterBean filter : batchFilterList) {
                if (filter.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(filter.getBatch(), true));
                }
            }

            // This branch splits its totals by the "图斑" and "房屋" types and leaves tv_dczf_num_xf
            // unchanged.
            tv_dczf_num_all.setText("图斑(" +
                    TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz, "图斑", strErr) + ")");
            tv_dczf_num_my.setText("房屋(" +
                    TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz, "房屋", strErr) + ")");
        } else if ("-7".equals(mTaskBiz.getId())) {
            // The "-7" id is a separate business type from "7" and has its own DAO queries and
            // counters.
            List<TaskLzgdBean> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).getLzgdBeansFromDb(beans, mFilterBean, batchFilterList,
            et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadingComplete();

                if (beans.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                }else{
                    loadMoreAdapter.setLoadMore(false);
                }
                taskLzgdBeans.clear();
                taskLzgdBeans.addAll(beans);
                loadMoreAdapter.notifyDataSetChanged();
            }

            selectBatchFilterList.clear();
            for (BatchFilterBean filter : batchFilterList) {
                if (filter.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(filter.getBatch(), true));
                }
            }

            tv_dczf_num_all.setText("全部(" +
                    TaskDao.getInstance(mContext.getApplicationContext()).countLzgdPrjs(strErr) + ")");
            tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr) + ")");
            tv_dczf_num_my.setText("我的(" +
                    TaskDao.getInstance(mContext.getApplicationContext()).countMyLzgdPrj(strErr) + ")");
        }
    }

}
