package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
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
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import reactive.ObservableEmitter2;
import reactive.ObservableOnSubscribe2;
import reactive.RxObservable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import reactivefunctions.Consumer2;
import app.recycler.LoadMoreAdapter;
import app.db2.TaskDao;

public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_dczf_num_my, tv_dczf_num_all, tv_dczf_num_xf;


    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private RecyclerView recyclerView;
    private GwEditText et_searchkey;
    private CompositeDisposable compositeDisposable;
    private ProgressDialog mProgress;

    private FilterBean mFilterBean;
    private BizRoot mBizRoot;
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    private TaskState currentState;
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    private StringBuffer strErr = new StringBuffer();

    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();


    /***************************   源图斑     ****************************/
    private ConfigTaskDataManager taskDataManager;
    private List<TaskGroupInfo> searchGroupInfos;

    private List<ConfigTaskTuban> tuben = new ArrayList<>();


    /**
     * Appends the next page of rows for the current business root. Every branch uses a page size
     * of 20 and works out the next page from how many rows are already held. Load-more stays on
     * only when a full page of 20 came back.
     */
    private void loadMoreDatas() {
        if (mBizRoot == null) {
            return;
        }
        if (mBizRoot instanceof TaskBiz) {
            //根据bizId 判断数据库查询哪些数据
            if ("1".equals(mTaskBiz.getId())) {
                // Page index is the count already loaded divided by 20. For example, 40 galleries
                // gives page 2. This only lines up because load-more is switched off after any
                // short page. It is captured as final before the query runs on another thread.
                final int pageIndex = galleries.size() / 20;
                // Business "1" is the only branch that queries off the main thread. The gallery
                // query runs in the observable, and the drone-time sync then runs on a further
                // sub-thread before anything is shown.
                Disposable subscribe = RxObservable.create(new ObservableOnSubscribe2<List<Gallery>>() {

                    @Override
                    public void subscribe(ObservableEmitter2<List<Gallery>> emitter) throws Exception {

                        List<Gallery> list_galleries = new ArrayList<>();
                        int result = TaskDao.getInstance(mContext).queryGalleriesFromDb(mTaskPrj.getId(),
                                timeSortType, currentState, et_searchkey.getText().toString().trim(), pageIndex, list_galleries, strErr);
                        // -1 is the failure result from the DAO. The message collected in strErr
                        // becomes the error delivered to the error consumer below.
                        if (result != -1) {
                            emitter.onNext(list_galleries);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable(strErr.toString()));
                        }
                    }
                })
                        .compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer2<List<Gallery>>() {
                            @Override
                            public void accept(List<Gallery> galleries_outside) throws Exception {
                                // An empty or null page means there is nothing more to load, so
                                // the footer is closed and load-more is turned off.
                                if (galleries_outside == null || galleries_outside.size() == 0) {
                                    loadMoreAdapter.loadingComplete();
                                    // RecyclerView rejects adapter changes made while it is
                                    // computing a layout, so in that case the change is posted to
                                    // run afterwards. The same pattern repeats in every branch
                                    // below.
                                    if (recyclerView.isComputingLayout()) {
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadMoreAdapter.setLoadMore(false);
                                            }
                                        });
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }

                                    return;
                                }
                                // Filled by getDroneTime and read by gallery id in the loop below.
                                final HashMap droneTimes = new HashMap<>();
                                // Builds the ids as a comma-separated list. The trailing comma is
                                // removed, so ids a, b, c become "a,b,c".
                                final StringBuilder builder = new StringBuilder();
                                for (Gallery gallery : galleries_outside) {
                                    builder.append(gallery.getId()).append(",");
                                }
                                if (builder.length() > 0) {
                                    builder.deleteCharAt(builder.length() - 1);
                                }

                                // One dialog is reused across pages. It cannot be dismissed by the
                                // user while the drone times are fetched.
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
                                        // The network call runs on a sub-thread. Its result and
                                        // the dialog dismissal are handed back to the UI thread.
                                        final boolean bSuccess = app.getSurveyLogic().getDroneTime(builder.toString(),
                                                droneTimes, strErr);
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != mProgress && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                // When the fetch fails, only the message is shown.
                                                // This page is not added to the list.
                                                if (!bSuccess) {
                                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                } else {
                                                    // 服务端航飞时间更新时，同步更新本地图斑的航飞状态
                                                    for (Gallery gallery : galleries_outside) {
                                                        // A gallery is rewritten only when the server drone
                                                        // time is later than the stored one. The default of
                                                        // 0 is passed for the parsed server value. When the
                                                        // time is newer, the drone state is set to 1 and the
                                                        // new time is stored.
                                                        if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0L)) {
                                                            gallery.setDroneState(1);
                                                            gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0L));

                                                            TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(),
                                                                    gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);
                                                            // The state check is given a project carrying only
                                                            // bizId "1", matching this branch.
                                                            TaskPrj taskPrj = new TaskPrj();
                                                            taskPrj.setBizId("1");
                                                            int mMediaCount = TaskDao.getInstance(mContext).getMediaCountByGalleryId(gallery.getId(), strErr);
                                                            Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mMediaCount);

                                                            // The last-modified time is refreshed to now. A
                                                            // failure here is only logged and does not stop the
                                                            // sync.
                                                            boolean saveSuccssful = TaskDao.getInstance(mContext).
                                                                    updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr);
                                                            if (!saveSuccssful) {
                                                                Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                                            }
                                                            // A gallery in task state 2 is moved to state 3
                                                            // locally only if the database change succeeded.
                                                            if (gallery.getTaskState() == 2) {
                                                                boolean b = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), strErr);
                                                                if (!b) {
                                                                    Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                                                } else {
                                                                    gallery.setTaskState(3);
                                                                }
                                                            }
                                                            // The gallery is saved after its drone and task
                                                            // state fields have been updated.
                                                            TaskDao.getInstance(mContext).saveAppTask(gallery, strErr);
                                                        }

                                                    }

                                                    loadMoreAdapter.loadingComplete();
                                                    if (recyclerView.isComputingLayout()) {
                                                        recyclerView.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The page is appended only after the drone sync, so
                                                                // the galleries shown already carry updated drone
                                                                // state. Fewer than 20 rows means this was the last
                                                                // page.
                                                                loadMoreAdapter.setLoadMore(galleries_outside.size() == 20 ? true : false);
                                                                galleries.addAll(galleries_outside);
                                                                commonAdapter.setItems(galleries);
                                                                loadMoreAdapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                    } else {
                                                        loadMoreAdapter.setLoadMore(galleries_outside.size() == 20 ? true : false);
                                                        galleries.addAll(galleries_outside);
                                                        commonAdapter.setItems(galleries);
                                                        loadMoreAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }, new Consumer2<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                // Kept so the subscription can be disposed with the others.
                compositeDisposable.add(subscribe);
                return;
            } else if ("2".equals(mTaskBiz.getId())) {
                // Businesses "2" to "5" run their queries on the calling thread.
                int pageIndex = taskWjbsPrjs.size() / 20;
                List<TaskWjbsPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(list, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                // The query has already run, but without an adapter nothing is updated.
                if (loadMoreAdapter == null) {
                    return;
                }
                loadMoreAdapter.loadingComplete();
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            //条目不足20条，不开启上拉加载功能
                            loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                            taskWjbsPrjs.addAll(list);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                    // The posted task notifies the adapter itself, so the method ends here. The
                    // non-posted path falls through to the notify at the end of the method.
                    return;
                } else {
                    //条目不足20条，不开启上拉加载功能
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskWjbsPrjs.addAll(list);
                }
            } else if ("3".equals(mTaskBiz.getId())) {
                int pageIndex = taskXcPrjs.size() / 20;
                List<TaskXcJgPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).loadRcxcPrjs(list, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter == null) {
                    return;
                }
                loadMoreAdapter.loadingComplete();
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            //条目不足20条，不开启上拉加载功能
                            loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                            taskXcPrjs.addAll(list);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                } else {
                    //条目不足20条，不开启上拉加载功能
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXcPrjs.addAll(list);
                }
            } else if ("4".equals(mTaskBiz.getId())) {
                int pageIndex = taskJgPrjs.size() / 20;
                List<TaskXcJgPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(list, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter == null) {
                    return;
                }
                loadMoreAdapter.loadingComplete();
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            //条目不足20条，不开启上拉加载功能
                            loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                            taskJgPrjs.addAll(list);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                } else {
                    //条目不足20条，不开启上拉加载功能
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskJgPrjs.addAll(list);
                }
            } else if ("5".equals(mTaskBiz.getId())) {
                int pageIndex = taskXfjbPrjs.size() / 20;
                List<TaskXfjbPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).loadXfjbPrjs(list, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter == null) {
                    return;
                }
                loadMoreAdapter.loadingComplete();
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            //条目不足20条，不开启上拉加载功能
                            loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                            taskXfjbPrjs.addAll(list);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                } else {
                    //条目不足20条，不开启上拉加载功能
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXfjbPrjs.addAll(list);
                }
            } else if ("6".equals(mTaskBiz.getId())) {
                // Business "6" notifies the adapter in both paths. It then refreshes the three tab
                // counts and returns, so it never reaches the final notify.
                int pageIndex = taskDczfPrjs.size() / 20;

                List<TaskDczfPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(list, mFilterBean,
                        null, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                //条目不足20条，不开启上拉加载功能
                                loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                                taskDczfPrjs.addAll(list);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        //条目不足20条，不开启上拉加载功能
                        if (list.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskDczfPrjs.addAll(list);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                // The three counts are queried again on every page load.
                tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr) + ")");
                tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                tv_dczf_num_my.setText("我的(" + TaskDao.getInstance(mContext.getApplicationContext()).countMyDczfPrj(strErr) + ")");
                return;
            } else {
                return;
            }
        } else if (mBizRoot instanceof LownerConfigInfo) {
            //根据图斑类型查询
            List<ConfigTaskTuban> list = null;
            if (null == mFilterBean) {
                // Paging uses the number of rows already held as the offset. With 40 rows held,
                // the clause is "Limit 20 offset 40". When there is no filter, no where or order
                // clause is passed.
                list = taskDataManager.selectDatas(null, null, null, "Limit 20 offset " + String.valueOf(tuben.size()), strErr);
            } else {
                LownerConfigQuery selectCondition = null;
                // With an empty search key, the query is built from the filter alone. Otherwise
                // the group infos and key are added to it.
                if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
                    selectCondition = new LownerConfigQuery(mFilterBean);
                } else {
                    selectCondition = new LownerConfigQuery(mFilterBean, searchGroupInfos, et_searchkey.getText().toString().trim());
                }
                list = taskDataManager.selectDatas(selectCondition.whereClause, selectCondition.whereArgs,
                        selectCondition.orderClause, "Limit 20 offset " + String.valueOf(tuben.size()), strErr);
            }
            if (loadMoreAdapter == null) {
                return;
            }
            // Copied into a final local so the posted runnable can read it. It may be null, which
            // is treated as an empty page.
            final List<ConfigTaskTuban> pageData = list;
            loadMoreAdapter.loadingComplete();
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        //条目不足20条，不开启上拉加载功能
                        loadMoreAdapter.setLoadMore((pageData != null && pageData.size() == 20) ? true : false);

                        // Only a non-empty page is appended, so a null result leaves tuben
                        // unchanged.
                        if (CollectionUtil.isNotEmpty(pageData)) {
                            tuben.addAll(pageData);
                        }
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
                return;
            } else {
                //条目不足20条，不开启上拉加载功能
                if (pageData != null && pageData.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }

                if (CollectionUtil.isNotEmpty(pageData)) {
                    tuben.addAll(pageData);
                }
            }
        } else {
            return;
        }
        // Reached only by the non-posted paths of businesses "2" to "5" and the config branch. All
        // other paths notify on their own or return.
        loadMoreAdapter.notifyDataSetChanged();
    }

  
}
