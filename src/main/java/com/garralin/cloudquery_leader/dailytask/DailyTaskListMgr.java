/*
 * Builds and runs the daily-task home page inside the shared UI container. It lists business
 * categories read from the local task database, together with lower-level config tasks that have a
 * local database file, and filters them by a search key and by a per-item order stored in shared
 * preferences. Each adapter callback then opens the matching list page, detail page or external
 * app. showLayout inflates the view once through addLayout and initUI; initData then reads the
 * current business and the list at once and reads both again after a background task-progress
 * lookup. bizList, taskProgressBeans and taskAdapter are shared by the loaders and click handlers,
 * and TaskDao and server calls report errors into the shared strErr buffer.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.ModifyPersonInfoActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskBizAdapterNew;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.netbean.TaskBizListNetBean;
import com.garralin.cloudquery_leader.dailytask.netbean.TaskPrjListNetBean;
import com.garralin.cloudquery_leader.entity.TaskProgressBean;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.message.TaskAssignActivity;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.db2.TaskDao;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.garralin.cloudquery_leader.util.BadgeUtil;

import io.reactivex.schedulers.Schedulers;

import app.util.FileUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// 日常任务
public class DailyTaskListMgr extends BaseLayout {

    /**
     * Back button in the top bar; its click runs backBtnClick, which destroys this page rather
     * than hiding it.
     */
    private View task_list_top_back;
    /**
     * top_user opens the contacts screen; top_search focuses the search box and raises the soft
     * keyboard.
     */
    private View top_user, top_search;
    /**
     * top_map_iv leaves this page for the default layout; top_user_iv holds the avatar loaded by
     * Glide in refreshUserImg.
     */
    private ImageView top_user_iv, top_map_iv;
    /**
     * Each text change here becomes the trimmed searchKey and reruns the local list read, with no
     * server call.
     */
    private GwEditText et_search;
    private ImageView iv_setting;
    /**
     * Badge that shows msgNum; it is visible only while the count is above zero.
     */
    private TextView top_msgnum_tv;
    /**
     * see_all_view appears only when more than four items are listed; load_view opens the load
     * page; latest_summary_view has an empty click handler.
     */
    private View latest_view, latest_summary_view, latest_none_view, load_view, load_new_view, see_all_view;
    /**
     * latest_name_tv and the two count labels are filled by refreshCurrentBizView from currentBiz.
     */
    private TextView latest_time_tv, latest_name_tv, latest_mynum_tv, latest_weinum_tv;
    private RecyclerView task_recyclerview;   // 任务业务类别

    /**
     * Root of the inflated page. It is null until initUI runs and again after destroyLayout, and
     * the background callbacks check it before touching any view.
     */
    private ViewGroup mDailyTaskListLayout;

    /**
     * Holds Rx subscriptions started from click handlers so destroyLayout can dispose them;
     * showLayout makes a new one whenever it is missing or already disposed.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Created lazily and reused by later clicks on the biz "5" create button; both result handlers
     * dismiss it when it is showing.
     */
    private ProgressDialog mProgress = null;
    /**
     * The four receivers are created in initBroadcast and set back to null in unregistBroadcast,
     * so a non-null field means that receiver is currently registered.
     */
    private UserImgUpdateReceiver mUserImgUpdateReceiver;
    private CurrentBizChangeReceiver mCurrentBizChangeReceiver;
    private UploadedTaskReceiver mUploadBroadcastReceiver;
    private AddTaskReceiver mAddBroadcastReceiver;

    /**
     * Items shown by the adapter: TaskBiz rows and LownerConfigInfo lower tasks, sorted by stored
     * order. getMyBizDataFromDb clears and refills this list rather than reassigning it while the
     * adapter exists.
     */
    private List<BizRoot> bizList;
    private TaskBizAdapterNew taskAdapter;
    /**
     * Business shown in the latest summary. It is read from the database and replaced when a row
     * click or a current.biz.change broadcast selects a different id.
     */
    private TaskBiz currentBiz;
    /**
     * When set, limits lower tasks to this group's class and hides the TaskBiz rows unless the
     * group id contains "empty"; null means the full list. It is cleared only by destroyLayout.
     */
    private TaskGroup taskGroup;
    /**
     * Trimmed search text; null or empty turns name filtering off. destroyLayout resets it to
     * null.
     */
    private String searchKey;
    /**
     * Unread count shown in the badge and sent to BadgeUtil, kept within 0 to 99.
     */
    private int msgNum = 0;
    /**
     * Progress rows handed to the adapter constructor; getTaskProgress refills this same instance
     * instead of assigning a new list.
     */
    private List<TaskProgressBean> taskProgressBeans = new ArrayList<>();
    private boolean isNew = true;

    /**
     * Error text buffer passed to TaskDao and server calls and read after they report failure.
     * Both UI and worker threads use it, and this class never resets it.
     */
    private StringBuffer strErr = new StringBuffer();
    private long backTime = 0;


    /**
     * Only passes the context, container and registry to BaseLayout; views, adapter and receivers
     * are built later, on the first addLayout.
     */
    public DailyTaskListMgr(Context context, ViewGroup ui_container, MgrRegistry ui_manager) {
        super(context, ui_container, ui_manager);
    }

    /**
     * Creates the folder for one project, named by its id under SurveyApp.DAILYTASK_DIR_PATH, with
     * any missing parents, then passes its path to FileUtil2.scanFile. Each create branch calls it
     * with the new project's UUID before the detail page opens.
     */
    private void creatPrjDir(String id) {
        // 任务项目目录文件
        File prjDir = new File(SurveyApp.DAILYTASK_DIR_PATH);
        // 子目录创建
        File subDirF = new File(prjDir.getAbsolutePath() + File.separator + id);
        // mkdirs also creates missing parent folders; an existing folder is left as is.
        if (!subDirF.exists()) subDirF.mkdirs();
        FileUtil2.scanFile(subDirF.getAbsolutePath());
    }

    /**
     * Refreshes the business table from the server, then rebuilds the list from the database. An
     * offline login or a missing network skips the request and reads the local table at once. Each
     * business is inserted on the io thread; the main-thread subscriber counts the items and
     * reloads when the count reaches the list size. Any error shows a toast and still falls back
     * to the local read.
     */
    private void getMyBizData(){
        if(!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)){
            getMyBizDataFromDb();
            return;
        }

        // One-element arrays let the anonymous consumers change the expected total and the running
        // count, which plain captured locals could not.
        final int[] size = {0};
        final int[] i = {0};
        OkhttpUtils.getInstance()
                .getBizList(mApp.getSurveyLogic().getUrlPrefix())
                .map(new Function<String, TaskBizListNetBean>() {
                    @Override
                    public TaskBizListNetBean apply(String s) throws Exception {
                        Log.i("haha", "apply: " + s);
                        TaskBizListNetBean netBean = JSON.parseObject(s, TaskBizListNetBean.class);
                        // A body that parses to null becomes an empty bean, so the next step still
                        // runs, clears the table and emits the placeholder.
                        if(netBean==null)netBean = new TaskBizListNetBean();
                        return netBean;
                    }
                })
                .flatMap(new Function<TaskBizListNetBean, ObservableSource<TaskBiz>>() {
                    @Override
                    public ObservableSource<TaskBiz> apply(TaskBizListNetBean data) throws Exception {
                        List<TaskBiz> bizList = data.getData();
                        // size keeps 0 for a null list, which the subscriber treats as reload at
                        // the first item.
                        if(bizList!=null)size[0] = bizList.size();

                        // Old rows are deleted before inserting, so the table ends up with only
                        // the server's current list; a failed delete is only logged and the
                        // inserts go ahead.
                        if(!TaskDao.getInstance(mContext).clearBizs(strErr)){
                            Log.e("haha", "清空业务表数据失败: " + strErr);
                        }

                        // An empty list still emits one blank TaskBiz so the subscriber runs once
                        // and triggers the local reload; its empty id keeps it out of the
                        // database.
                        if(CollectionUtil.isEmpty(bizList)){
                            return Observable.just(new TaskBiz());
                        }
                        return Observable.fromIterable(bizList);
                    }
                })
                .doOnNext(new Consumer<TaskBiz>() {
                    @Override
                    public void accept(TaskBiz bizInfo) throws Exception {
                        // 将业务信息存到数据库
                        if(bizInfo != null && !TextUtils.isEmpty(bizInfo.getId())){
                            // Only items with a non-empty id reach this insert, so the placeholder
                            // is never stored.
                            if((TaskDao.getInstance(mContext).insertBizToDb(bizInfo, strErr))){
                                // After biz "1" is stored and the DAO reports old task galleries,
                                // getMyYbrwPrjData starts its own request chain from this
                                // io-thread step.
                                if("1".equals(bizInfo.getId())) {
                                    if(TaskDao.getInstance(mContext).isExistOldTaskGallery(strErr))
                                        getMyYbrwPrjData();
                                }
                            }else {
                                // A failed insert ends the stream with strErr's text; the error
                                // consumer shows it and reloads from the database, so rows
                                // inserted before the failure are still listed.
                                throw new Exception(strErr.toString());
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())                                 /*指定主线程*/
                .subscribe(new Consumer<TaskBiz>() {
                    @Override
                    public void accept(TaskBiz bizInfo) throws Exception {
                        // Example: with 3 businesses the reload runs on the third item (i goes 1,
                        // 2, 3). With an empty list size and i both stay 0, so the placeholder
                        // reloads at once.
                        if(size[0]>0)i[0]++;
                        if(i[0]==size[0])getMyBizDataFromDb();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The message may be strErr's text or a network or parse error; the local
                        // read after it still shows whatever the table holds.
                        ToastUtil.showMsg(mContext, throwable.getMessage());
                        getMyBizDataFromDb();
                    }
                });
    }

    /**
     * Rebuilds bizList from local data: TaskBiz rows first, then lower config tasks, then one sort
     * by order. The order comes from SP_BIZ_SETTING keyed by the item id, with 999 as the default,
     * and a negative order hides the item. After sorting, the adapter is notified and the see-all
     * link is shown or hidden. Called by every load path, the search box and the biz-fetch
     * subscriber.
     */
    private void getMyBizDataFromDb(){
        bizList.clear();
        // TaskBiz rows are read only in the full view or for a group whose id contains "empty";
        // when a group is set its id must be non-null here.
        if(taskGroup == null || taskGroup.id.contains("empty")) {
            //获取网络业务
            List<TaskBiz> bizs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getAllBizs(bizs, strErr)) {
                Log.e("haha", "getMyBizDataFromDb: " + strErr);
                // On a read failure no business is listed; the lower tasks still are.
                bizs.clear();
            }
            for (TaskBiz biz : bizs) {
                // The stored setting is cast to Integer, so SP_BIZ_SETTING must hold integers for
                // these ids.
                biz.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", biz.getId(), 999));
                // Besides hidden items, biz "1" is left out while its total count is zero.
                if (biz.getOrder() < 0 || ("1".equals(biz.getId()) && biz.getNumAll() == 0)) continue;
                // The search is a plain substring match and case-sensitive, as String.contains is.
                if(!TextUtils.isEmpty(searchKey) && !biz.getName().contains(searchKey))continue;
                bizList.add(biz);
            }
        }

        // 获取数据库所有下级数据
        List<? extends BizRoot> lowerTasks = null;
        // Without a group every lower task is read; with one, only those of the group's class.
        if(taskGroup==null) {
            lowerTasks = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        } else {
            lowerTasks = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByClass(taskGroup);
        }
        for(BizRoot lowerTask: lowerTasks){
            // The cast relies on the helper returning LownerConfigInfo items.
            LownerConfigInfo lowerInfo = (LownerConfigInfo) lowerTask;
            // Lower tasks whose local database path is empty, or whose file no longer exists, are
            // left out of the list.
            if(TextUtils.isEmpty(lowerInfo.locaDbpath) || !new File(lowerInfo.locaDbpath).exists())continue;
            // Lower tasks look up their order by lowerId, in the same preference file as the
            // businesses.
            lowerInfo.setOrder((Integer)SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", lowerInfo.lowerId, 999));
            if (lowerInfo.getOrder() < 0) continue;
            if(!TextUtils.isEmpty(searchKey) && !lowerInfo.configTaskName.contains(searchKey))continue;
            bizList.add(lowerInfo);
        }

        // 根据选择的顺序排序
        Collections.sort(bizList, new Comparator<BizRoot>() {
            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });

        // bizList is the list the adapter was built with, so a notify is enough to redraw.
        taskAdapter.notifyDataSetChanged();

        // Example: five items show the see-all link; four or fewer hide it.
        if(bizList.size()<=4){
            see_all_view.setVisibility(View.GONE);
        }else {
            see_all_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads the user's project list, stores a non-empty result in the project table, then asks
     * the DAO to handle old task galleries. The subscriber does nothing with the result and any
     * failure is only logged. It is started from getMyBizData's io-thread step once biz "1" is
     * saved.
     */
    private void getMyYbrwPrjData(){
        OkhttpUtils.getInstance().getMyPrjList(mApp.getSurveyLogic().getUrlPrefix())
                .map(new Function<String, TaskPrjListNetBean>() {
                    @Override
                    public TaskPrjListNetBean apply(String s) throws Exception {
                        Log.i("haha", "getPrjData apply: " + s);
                        TaskPrjListNetBean netBean = JSON.parseObject(s, TaskPrjListNetBean.class);
                        return netBean;
                    }
                })
                .doOnNext(new Consumer<TaskPrjListNetBean>() {
                    @Override
                    public void accept(TaskPrjListNetBean data) throws Exception {
                        // 将项目信息存到数据库
                        List<TaskPrj> prjs = data.getData();
                        // A failed insert ends the chain through the logging error handler, so
                        // handleOldTaskGallery is not reached.
                        if(CollectionUtil.isNotEmpty(prjs)){
                            if(!TaskDao.getInstance(mContext).insertPrjListToDb(prjs, strErr))
                                throw new Exception(strErr.toString());
                        }
                        // A failure here is only logged, unlike a failed insert, which ends the
                        // chain.
                        if(!TaskDao.getInstance(mContext).handleOldTaskGallery(strErr)
                        ){
                            Log.e("haha", "accept: " + strErr.toString());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())                                 /*指定主线程*/
                .subscribe(new Consumer<TaskPrjListNetBean>() {
                    @Override
                    public void accept(TaskPrjListNetBean applyMsg) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "getMyYbrwPrjData error: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Fetches the project list of one business by id. Only responses for biz "1" are written to
     * the project table, followed by handleOldTaskGallery; errors are logged with the biz id.
     */
    private void getPrjData(final TaskBiz biz){
        OkhttpUtils.getInstance().getPrjListByBizId(mApp.getSurveyLogic().getUrlPrefix(), biz.getId())
                .map(new Function<String, TaskPrjListNetBean>() {
                    @Override
                    public TaskPrjListNetBean apply(String s) throws Exception {
                        Log.i("haha", "getPrjData apply: " + s);
                        TaskPrjListNetBean netBean = JSON.parseObject(s, TaskPrjListNetBean.class);
                        return netBean;
                    }
                })
                .doOnNext(new Consumer<TaskPrjListNetBean>() {
                    @Override
                    public void accept(TaskPrjListNetBean data) throws Exception {
                        // 将项目信息存到数据库
                        if(biz.getId().equals("1")){
                            // Same storage steps as getMyYbrwPrjData: insert a non-empty list,
                            // then handle old galleries, with only the insert failure ending the
                            // chain.
                            List<TaskPrj> prjs = data.getData();
                            if(CollectionUtil.isNotEmpty(prjs)){
                                if(!TaskDao.getInstance(mContext).insertPrjListToDb(prjs, strErr))
                                    throw new Exception(strErr.toString());
                            }
                            if(!TaskDao.getInstance(mContext).handleOldTaskGallery(strErr)
                            ){
                                Log.e("haha", "accept: " + strErr.toString());

                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())                                 /*指定主线程*/
                .subscribe(new Consumer<TaskPrjListNetBean>() {
                    @Override
                    public void accept(TaskPrjListNetBean applyMsg) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "getTaskPrjListByBizId error: " + biz.getId() + ",   " + throwable.getMessage());
                    }
                });
    }

    // 获取待审核好友个数
    private void getReqFriNum(){
        // Skipped for an offline login or without a network, leaving the badge as refreshMsgView
        // set it.
        if (!mApp.isOnlineLogin()) {
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }

        // baseNum is the badge value at the moment of the call, already capped at 99 by
        // refreshMsgView.
        final int baseNum = msgNum;
        final List<Personal> friends = new ArrayList<>();
        // The server call fills friends on a worker thread; the badge is touched only on the UI
        // thread, and a failed call leaves it unchanged.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean success = mApp.getSurveyLogic().getWaitApplyFriendListFromServer(friends, strErr);
                if(success){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Personal> data = new ArrayList<>();
                            for(Personal f : friends){
                                // Only applications with status 0 are counted as waiting requests.
                                if(f.getFriendApplyStatus() != 0)continue;
                                data.add(f);
                            }
                            // Added to the message total taken when this lookup began, so each
                            // lookup counts the requests once. The sum is capped at 99; 97
                            // messages and 5 requests show 99.
                            msgNum = baseNum + data.size();

                            // The cap runs after the sum; 95 messages and 10 requests show 99.
                            if(msgNum>99){
                                msgNum = 99;
                            }
                            // The launcher badge through BadgeUtil gets the same capped value as
                            // the on-screen badge.
                            if(msgNum>0){
                                top_msgnum_tv.setVisibility(View.VISIBLE);
                                top_msgnum_tv.setText(""+msgNum);
                                BadgeUtil.setCount(mContext, msgNum);
                            }else {
                                top_msgnum_tv.setVisibility(View.INVISIBLE);
                                BadgeUtil.setCount(mContext, 0);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads task progress for the first sub-group of taskGroup on a worker thread, then on the UI
     * thread replaces taskProgressBeans and reruns initCurrentBizData and initMyBizData so the
     * rows show the new numbers. Without a group, or with a group that has no sub-groups, the
     * progress list is emptied instead. Both UI steps stop if the page was destroyed meanwhile.
     */
    private void getTaskProgress(){
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // A group with a null or empty taskGroups list takes the else branch, the same as
                // no group at all.
                if (taskGroup != null && CollectionUtil.isNotEmpty(taskGroup.taskGroups)) {
                    // The first sub-group id must be a decimal integer; Integer.parseInt throws
                    // NumberFormatException on the worker thread otherwise.
                    List<TaskProgressBean> cacheData = mApp.getSurveyLogic().getTaskProgress(Integer.parseInt(taskGroup.taskGroups.get(0).id), strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // destroyLayout sets the root to null, so a result that arrives after
                            // the page is gone changes nothing.
                            if (mDailyTaskListLayout == null) return;
                            // A null or empty result keeps the earlier progress rows instead of
                            // clearing them.
                            if(CollectionUtil.isNotEmpty(cacheData)){
                                taskProgressBeans.clear();
                                taskProgressBeans.addAll(cacheData);
                            }
                            initCurrentBizData();
                            initMyBizData();
                        }
                    });
                }else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDailyTaskListLayout == null) return;
                            // Here the list is emptied on purpose, so rows from an earlier group
                            // do not linger.
                            List<TaskProgressBean> cacheData = new ArrayList<>();
                            taskProgressBeans.clear();
                            taskProgressBeans.addAll(cacheData);
                            initCurrentBizData();
                            initMyBizData();
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers the four receivers for this app's actions. It runs from initUI, once per
     * inflation, and unregistBroadcast undoes it in destroyLayout.
     */
    private void initBroadcast() {
        // 注册广播接收器
        mUserImgUpdateReceiver = new UserImgUpdateReceiver();
        // user.img.update reloads the avatar; current.biz.change, task.uploaded and task.change
        // below trigger data reloads.
        registerAppReceiver(mUserImgUpdateReceiver, new IntentFilter("user.img.update"));

        mCurrentBizChangeReceiver = new CurrentBizChangeReceiver();
        registerAppReceiver(mCurrentBizChangeReceiver, new IntentFilter("current.biz.change"));

        mUploadBroadcastReceiver = new UploadedTaskReceiver();
        registerAppReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));

        mAddBroadcastReceiver = new AddTaskReceiver();
        registerAppReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
    }

    /**
     * With RECEIVER_NOT_EXPORTED the receiver gets broadcasts only from this app or the system;
     * ContextCompat applies the flag on every API level.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Wires the top bar, see-all, load, search and settings controls; runs once per inflation from
     * initUI.
     */
    private void initClick(){
        task_list_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        top_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactsActivity.class);
                mContext.startActivity(intent);
            }
        });

        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_search);
            }
        });

        top_map_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this page for good, drops it from the registry's page stack, re-shows
                // whatever page is now on top, then shows the default layout and saves 6 under
                // SP_LAST_MGR in the user preferences.
                destroyLayout();
                List<BaseLayout> pages = mUiMgr.getPages();
                pages.remove(DailyTaskListMgr.this);
                // With an empty stack no page is re-shown; the default layout below still appears.
                if(pages.size()>0){
                    BaseLayout lastLayout = pages.get(pages.size() - 1);
                    lastLayout.showLayoutFromStack();
                }

                ((MainActivity)mContext).showDefaultLayout();

                SharedPrefrencesUtil.saveData(mContext, "user", "SP_LAST_MGR", 6);
            }
        });

        latest_summary_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        see_all_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page is only hidden, not destroyed, so its views, receivers and list stay
                // for a later return.
                hiddenLayout();
                mUiMgr.getDailyTaskListAllMgr().showLayout();
            }
        });

        load_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getDailyTaskLoad().showLayout();
            }
        });

        et_search.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke reruns the local read with the new key; clearing the box shows
                // the full list again.
                searchKey = editable.toString().trim();
                getMyBizDataFromDb();
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                // The settings page receives the current group when one is set, so the same group
                // scope carries over.
                if(taskGroup==null) {
                    mUiMgr.getDailyTaskListSetting().showLayout();
                }else {
                    mUiMgr.getDailyTaskListSetting().showLayout(taskGroup);
                }
            }
        });
    }

    /**
     * Reads the current business from the database and refreshes the summary labels; a null result
     * leaves the labels as they were.
     */
    private void initCurrentBizData(){
        currentBiz = TaskDao.getInstance(mContext).getCurrentBizFromDb(strErr);
        refreshCurrentBizView();
    }

    /**
     * Shows local data at once; getTaskProgress then loads progress in the background and runs
     * both init steps again when it returns, so the list is built twice per show.
     */
    private void initData(){
        initCurrentBizData();
        initMyBizData();
        getTaskProgress();
    }

    /**
     * Resets bizList, builds the adapter and its click handlers on first use and again after each
     * destroyLayout, and fills the list through getMyBizDataFromDb.
     */
    private void initMyBizData(){
        if(bizList == null)bizList = new ArrayList<>();
        else bizList.clear();

        if (taskAdapter == null) {
            // The adapter receives the same bizList and taskProgressBeans instances that later
            // loads refill in place.
            taskAdapter = new TaskBizAdapterNew(bizList, taskProgressBeans, mContext);
            taskAdapter.setOnItemClickListener(new TaskBizAdapterNew.OnItemClickListener() {
                // Create button. For businesses "2" to "6" it builds a new unsaved project with a
                // random UUID and a first tb that points to it, then hides this page and hands
                // both to the detail page. Other ids and lower config tasks do nothing here.
                @Override
                public void OnCreateClick(BizRoot root, int position) {
                    // Only TaskBiz rows can create projects.
                    if (root instanceof TaskBiz) {
                        TaskBiz tb = (TaskBiz) root;
                        if (tb.getId().equals("2")) {//违建别墅
                            // Biz "2" needs a saved phone number; without one the profile editor
                            // opens with extra_info_type 1 and no project is created.
                            if(TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))){
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }
                            // 创建新的任务项目
                            TaskWjbsPrj newPrj = new TaskWjbsPrj();
                            // The random UUID is both the project id and its folder name under the
                            // task directory.
                            newPrj.setId(UUID.randomUUID().toString());
                            newPrj.setBizId("2");
                            creatPrjDir(newPrj.getId());

                            // The project and its tb share this creation time, stored as a
                            // millisecond string.
                            long current = System.currentTimeMillis();

                            newPrj.setCreateTime(String.valueOf(current));
                            newPrj.setUserid(mApp.getUserID());

                            // 初始化项目名称和项目编号
                            int rcxcSize;
                            // The project number is the existing count plus one, padded to two
                            // digits: 0 gives "01", 8 gives "09", 9 gives "10". A count of -1
                            // means the DAO failed; a toast shows the error and the project keeps
                            // no name or number, but the detail page still opens.
                            rcxcSize = TaskDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                            if (rcxcSize == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + strErr);
                            } else {
                                String prefixNo = "";
                                if (rcxcSize < 9) {
                                    prefixNo = "0" + (rcxcSize + 1);
                                } else {
                                    prefixNo = "" + (rcxcSize + 1);
                                }
                                newPrj.setPrjName(prefixNo + "号");
                                newPrj.setPrjNum(prefixNo);
                            }

                            // 创建任务图斑数据，
                            TaskWjbsTb currentTb = new TaskWjbsTb();
                            // The tb takes its own UUID and links back through prjid and the same
                            // biz id.
                            currentTb.setId(UUID.randomUUID().toString());
                            currentTb.setPrjid(newPrj.getId());
                            currentTb.setBizid("2");
                            currentTb.setCreatTime(String.valueOf(current));
                            // This page is hidden, not destroyed, so the detail page can return to
                            // it.
                            hiddenLayout();

                            // 通知项目任务详情界面显示修改
                            currentTb.setMyCreate(true);
                            // The same argument pattern is used by every create branch: new
                            // project, its tb, true, then falses and nulls.
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(newPrj, currentTb, true,
                                    false, false, null, null, null,
                                    null, null, false);
                        } else if (tb.getId().equals("3")) {//日常巡查
                            // 创建新的任务项目
                            TaskXcJgPrj newPrj = new TaskXcJgPrj();
                            // Biz "3" has no phone check and sets the user id before the folder is
                            // made.
                            newPrj.setId(UUID.randomUUID().toString());
                            newPrj.setBizId("3");
                            newPrj.setUserid(mApp.getUserID());
                            creatPrjDir(newPrj.getId());
                            long current = System.currentTimeMillis();
                            newPrj.setCreateTime(String.valueOf(current));

                            // 初始化项目名称和项目编号
                            int rcxcSize = TaskDao.getInstance(mContext.getApplicationContext()).countRcxcPrjs(strErr);
                            // Same numbering as biz "2", counted with countRcxcPrjs; e.g. 12
                            // existing projects gives "13号".
                            if (rcxcSize == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取日常巡查项目数目出错：" + strErr);
                            } else {
                                String prefixNo = "";
                                if (rcxcSize < 9) {
                                    prefixNo = "0" + (rcxcSize + 1);
                                } else {
                                    prefixNo = "" + (rcxcSize + 1);
                                }
                                newPrj.setPrjName(prefixNo + "号");
                                newPrj.setPrjNum(prefixNo);
                            }

                            // 创建任务图斑数据，
                            TaskXcJgTb currentTb = new TaskXcJgTb();
                            currentTb.setId(UUID.randomUUID().toString());
                            currentTb.setPrjid(newPrj.getId());
                            currentTb.setBizid("3");
                            currentTb.setCreatTime(String.valueOf(current));

                            currentTb.setMyCreate(true);
                            hiddenLayout();
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(newPrj, currentTb, true,
                                    false, false, null, null, null,
                                    null, null, false);
                        } else if (tb.getId().equals("4")) {//项目监管
                            // Biz "4" reuses the TaskXcJgPrj and TaskXcJgTb types with its own biz
                            // id and its own counter from getXmjgPrjSize.
                            TaskXcJgPrj project = new TaskXcJgPrj();
                            project.setId(UUID.randomUUID().toString());
                            project.setBizId("4");
                            project.setUserid(mApp.getUserID());
                            creatPrjDir(project.getId());
                            long current = System.currentTimeMillis();
                            project.setCreateTime(String.valueOf(current));

                            // 初始化项目名称和项目编号
                            int rcxcSize;
                            rcxcSize = TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                            if (rcxcSize == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取项目监管项目数目出错：" + strErr);
                            } else {
                                String prefixNo = "";
                                if (rcxcSize < 9) {
                                    prefixNo = "0" + (rcxcSize + 1);
                                } else {
                                    prefixNo = "" + (rcxcSize + 1);
                                }
                                project.setPrjName(prefixNo + "号");
                                project.setPrjNum(prefixNo);
                            }

                            TaskXcJgTb currentTb = new TaskXcJgTb();
                            currentTb.setId(UUID.randomUUID().toString());
                            currentTb.setPrjid(project.getId());
                            currentTb.setBizid("4");
                            currentTb.setCreatTime(String.valueOf(current));
                            hiddenLayout();
                            currentTb.setMyCreate(true);
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(project, currentTb, true,
                                    false, false, null, null, null,
                                    null, null, false);
                        } else if (tb.getId().equals("5")) {//信访举报
                            // Biz "5" names its project from a prefix that the DAO derives from
                            // the current location, plus the numbered suffix, so the name is built
                            // in an Rx chain behind a progress dialog.
                            TaskXfjbPrj project = new TaskXfjbPrj();
                            project.setId(UUID.randomUUID().toString());
                            project.setBizId("5");
                            creatPrjDir(project.getId());
                            long current = System.currentTimeMillis();
                            project.setCreateTime(String.valueOf(current));
                            project.setUserid(mApp.getUserID());
                            project.setMyCreate(true);

                            // 创建图斑数据，
                            TaskXfjbTb currentTb = new TaskXfjbTb();
                            currentTb.setId(UUID.randomUUID().toString());
                            currentTb.setPrjid(project.getId());
                            currentTb.setBizid("5");

                            currentTb.setCreatTime(String.valueOf(current));
                            currentTb.setMyCreate(true);
                            currentTb.setUserid(mApp.getUserID());

                            // 初始化项目名称
                            GeoPoint nowPoint = mApp.getMyLocationOverlay().getCurrentPoint();
                            // Without a location fix a toast shows and nothing opens.
                            if (nowPoint == null) {
                                ToastUtil.showMsgInCenterLong(mContext, "未获取到当前位置");
                                return;
                            }
                            // GeoPoint stores micro-degrees; 103500000 becomes 103.5.
                            final double lng = nowPoint.getLongitudeE6() / 1000000.0;
                            final double lat = nowPoint.getLatitudeE6() / 1000000.0;

                            // The dialog is made once and reused; it cannot be cancelled, so it
                            // stays up until one of the handlers dismisses it.
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }

                            mProgress.setCancelable(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress.setMessage("请稍后...");
                            mProgress.show();

                            // The lookup is wrapped in Observable.create and composed with
                            // RxJavaUtil.transformerToMain; the disposable goes into
                            // compositeDisposable so destroyLayout can cancel it.
                            Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> e) throws Exception {
                                    StringBuffer galleryName = new StringBuffer();
                                    // The DAO writes the prefix into galleryName and reports
                                    // failure through its boolean result and strErr.
                                    if (TaskDao.getInstance(mContext).getGalleryName(mApp, lng, lat, galleryName, strErr)) {
                                        e.onNext(galleryName.toString());
                                        e.onComplete();
                                    } else {
                                        // The error is emitted only while the subscription is
                                        // live; after disposal it is dropped.
                                        if (!e.isDisposed()) {
                                            e.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                                        }
                                    }
                                }
                            }).compose(RxJavaUtil.<String>transformerToMain())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String namePrex) throws Exception {
                                            // The dialog closes before the count is read, so a
                                            // count failure shows only the toast and the detail
                                            // page does not open.
                                            if (mProgress != null)
                                                if (mProgress.isShowing()) mProgress.dismiss();
                                            int rcxcSize;
                                            // Counted when the result arrives, not at click time,
                                            // using the application context.
                                            rcxcSize = TaskDao.getInstance(mContext.getApplicationContext()).getXfjbPrjCount(strErr);
                                            if (rcxcSize == -1) {
                                                ToastUtil.showMsgInCenterLong(mContext, "获取信访举报项目数目出错：" + strErr);
                                            } else {
                                                String name;
                                                // Example: prefix P and 4 existing projects gives
                                                // "P05号". Only the name is set here; prjNum stays
                                                // unset for this business.
                                                if (rcxcSize < 9) {
                                                    name = "0" + (rcxcSize + 1);
                                                } else {
                                                    name = "" + (rcxcSize + 1);
                                                }
                                                project.setPrjName(namePrex + name + "号");

                                                hiddenLayout();
                                                mUiMgr.getDailyTaskPrjTbDetail().showLayout(project, currentTb, true,
                                                        false, false, null, null, null,
                                                        null, null, false);
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // The dialog is closed first, so the screen is usable
                                            // again after a failed lookup.
                                            if (mProgress != null) {
                                                if (mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                            }
                                            // String.valueOf turns a null message into the text
                                            // "null" instead of failing.
                                            Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            // compositeDisposable is created in showLayout, so it exists whenever
                            // this click can happen.
                            compositeDisposable.add(disposable);
                        } else if (tb.getId().equals("6")) {
                            // Biz "6" projects get no name or number here; they are marked with
                            // source type 1 and as the user's own task.
                            TaskDczfPrj newPrj = new TaskDczfPrj();
                            TaskDczfPrj project = newPrj;
                            project.setId(UUID.randomUUID().toString());
                            project.setBizId("6");
                            project.setUserid(mApp.getUserID());
                            project.setSourceType(1);
                            creatPrjDir(project.getId());
                            long current = System.currentTimeMillis();
                            project.setCreateTime(String.valueOf(current));
                            project.setMyTask(true);

                            // 创建图斑数据，
                            TaskDczfTb currentTb = new TaskDczfTb();
                            currentTb.setId(UUID.randomUUID().toString());
                            currentTb.setPrjid(project.getId());
                            currentTb.setBizid("6");

                            currentTb.setCreatTime(String.valueOf(current));
                            currentTb.setMyCreate(true);
                            currentTb.setUserid(mApp.getUserID());

                            hiddenLayout();
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(project, currentTb, true,
                                    false, false, null, null, null,
                                    null, null, false);
                        }
                    }
                }

                // Row click. A TaskBiz becomes the current business and opens its tb list (type 0)
                // or its project list. A lower config task opens its local task table or an
                // external app.
                @Override
                public void onItemClick(BizRoot root, int position) {
                    if (root instanceof TaskBiz) {
                        TaskBiz biz = (TaskBiz) root;
                        // Businesses "2", "6", "-7" and "7" need a saved phone number; without one
                        // the profile editor opens and nothing else happens.
                        if (("2".equals(biz.getId())
                                || "6".equals(biz.getId())
                                || "-7".equals(biz.getId()) || "7".equals(biz.getId())
                        ) &&
                                TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))
                        ) {
                            Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                            intent.putExtra("extra_info", "");
                            intent.putExtra("extra_info_type", 1);
                            mContext.startActivity(intent);
                            return;
                        }

                        // The current business is written only when the id changes, with null ids
                        // compared as empty strings. A failed write keeps the old one and is only
                        // logged, but the list still opens.
                        if(currentBiz == null || !StringUtil.getString(currentBiz.getId(), "").equals(StringUtil.getString(biz.getId(), ""))){
                            if(TaskDao.getInstance(mContext).setCurrentBizId(biz.getId(), strErr)){
                                currentBiz = biz;
                                refreshCurrentBizView();
                            }else {
                                Log.e("haha", "onItemClick: " + strErr);
                            }
                        }

                        if(biz != null) {
                            hiddenLayout();
                            // Type 0 opens the tb list with an empty filter; any other type opens
                            // the project list with no state.
                            if (biz.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                mUiMgr.getDailyTaskTbList().setData(biz, null,new FilterBean());
                            } else {
                                mUiMgr.getDailyTaskPrjList().showLayout();
                                mUiMgr.getDailyTaskPrjList().setData(biz, null);
                            }
                        }
                    }else if(root instanceof LownerConfigInfo){
                        LownerConfigInfo lowInfo = (LownerConfigInfo)root;
                        // An empty or literal "null" package name means the task lives in a local
                        // database; otherwise pacName is used as an intent action for another app.
                        if(TextUtils.isEmpty(lowInfo.pacName) || "null".equals(lowInfo.pacName)){
                            // 如果已下发下级任务，表示有新任务
                            if(lowInfo.isNewMsg == 1){
                                // A newly assigned task whose local database is missing sends the
                                // user to the assignment screen with msg_type 3 instead of opening
                                // a list.
                                if(TextUtils.isEmpty(lowInfo.locaDbpath) || !new File(lowInfo.locaDbpath).exists()){
                                    Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                                    intent.putExtra("msg_type", 3);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                            // The path is used as is; an old task without a new message flag still
                            // reaches the database read.
                            String dbPath = lowInfo.locaDbpath;
                            ConfigTaskDao helper = new ConfigTaskHelper(dbPath);
                            // Every config task table and its fields are read into a map; an empty
                            // map means the database held none, and a toast ends the click.
                            List<ConfigTaskInfo> configTasks = helper.getConfigTaskInfos(ConfigTaskInfo.class);
                            Map<ConfigTaskInfo, List<TaskField>> map = new HashMap<ConfigTaskInfo, List<TaskField>>();
                            if (configTasks != null && configTasks.size() > 0) {
                                for (ConfigTaskInfo configTaskInfo : configTasks) {
                                    List<TaskField> taskFieldList = helper.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                                    map.put(configTaskInfo, taskFieldList);
                                }
                            }
                            if(map.size() == 0){
                                ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                                return;
                            }

                            // Only one config task is opened, because the loop ends after the
                            // first one: the first task table read from the database.
                            Iterator<ConfigTaskInfo> lowIte = configTasks.iterator();
                            while (lowIte.hasNext()) {
                                ConfigTaskInfo lowBiz = lowIte.next();
                                // When the table's stored biz id differs from this lower task's
                                // id, the id and name are replaced and written back to the task
                                // database before the list opens.
                                if(!lowInfo.lowerId.equals(lowBiz.f_bizid)){
                                    lowBiz.f_bizid = lowInfo.lowerId;
                                    lowBiz.f_bizname = lowInfo.configTaskName;
                                    helper.updateTableInfo(lowBiz.f_bizid, lowBiz.f_bizname, lowBiz.f_tablename);
                                }
                                // This page hides on the first pass, just before the list page is
                                // chosen.
                                hiddenLayout();
                                ConfigTaskGroupHelper taskHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, lowBiz.f_tablename);
                                // The auto list is used when group settings exist for the table
                                // and the task is neither isGdzldj nor isGdhc; otherwise the plain
                                // config list opens with no filter.
                                if (taskHelper != null && taskHelper.checkGroupExist() && !lowBiz.isGdzldj() && !lowBiz.isGdhc()) {
                                    List<TaskGroupInfo> tableList = taskHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                    List<TaskGroupInfo> tableSearch = taskHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                    List<TaskGroupInfo> tableFilter = taskHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                    mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                    mUiMgr.getConfigTaskAutoListMgr().setData(lowBiz, tableList, tableSearch, tableFilter, map.get(lowBiz), null);
                                } else {
                                    mUiMgr.getConfigTaskListMgr().showLayout();
                                    mUiMgr.getConfigTaskListMgr().setData(lowBiz, map.get(lowBiz), null);
                                }
                                break;
                            }
                        }else {
                            // The other app is launched by an implicit intent whose action is
                            // pacName, once isAppInstalled confirms that package; otherwise a
                            // toast asks the user to install it.
                            if (ShareFileDialog.isAppInstalled(mContext, lowInfo.pacName)) {
                                Intent intent = new Intent();
                                intent.setAction(lowInfo.pacName);
                                // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                mContext.startActivity(intent);
                            }else {
                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                            }
                        }
                    }
                }

                // Task-count click. It opens the same lists as onItemClick but leaves the current
                // business unchanged; lower config tasks are passed to onItemClick.
                @Override
                public void OnTaskClick(BizRoot root, int position) {
                    if (root instanceof TaskBiz) {
                        TaskBiz biz = (TaskBiz) root;
                        if (("2".equals(biz.getId())
                                || "6".equals(biz.getId())
                                || "-7".equals(biz.getId()) || "7".equals(biz.getId())
                        ) &&
                                TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))
                        ) {
                            Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                            intent.putExtra("extra_info", "");
                            intent.putExtra("extra_info_type", 1);
                            mContext.startActivity(intent);
                            return;
                        }

                        hiddenLayout();
                        if (biz.getType() == 0) {
                            mUiMgr.getDailyTaskTbList().showLayout();
                            mUiMgr.getDailyTaskTbList().setData(biz, null, new FilterBean());
                        } else {
                            mUiMgr.getDailyTaskPrjList().showLayout();
                            mUiMgr.getDailyTaskPrjList().setData(biz, null);
                        }
                    }else if(root instanceof LownerConfigInfo){
                        onItemClick(root, position);
                    }
                }

                // My-tasks click. A type-0 TaskBiz opens its tb list filtered to "我的". A lower
                // config task opens like onItemClick with the same filter, using the auto list
                // whenever group settings exist.
                @Override
                public void onMyTaskClick(BizRoot root, int position) {
                    if (root instanceof TaskBiz) {
                        TaskBiz biz = (TaskBiz) root;
                        if (biz != null) {
                            // Same phone rule as onItemClick for "2", "6", "-7" and "7".
                            if (("2".equals(biz.getId())
                                    || "6".equals(biz.getId())
                                    || "-7".equals(biz.getId()) || "7".equals(biz.getId())
                            ) &&
                                    TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))
                            ) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }

                            hiddenLayout();
                            if (biz.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> list = new ArrayList<>();
                                list.add("我的");
                                filterBean.setFilters(list);
                                mUiMgr.getDailyTaskTbList().setData(biz, null, filterBean);
                            }
                        }
                    }else if(root instanceof LownerConfigInfo){
                        LownerConfigInfo lowInfo = (LownerConfigInfo)root;
                        if(TextUtils.isEmpty(lowInfo.pacName) || "null".equals(lowInfo.pacName)){
                            // 如果已下发下级任务，表示有新任务
                            if(lowInfo.isNewMsg == 1){
                                if(TextUtils.isEmpty(lowInfo.locaDbpath) || !new File(lowInfo.locaDbpath).exists()){
                                    Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                                    intent.putExtra("msg_type", 3);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                            String dbPath = lowInfo.locaDbpath;
                            ConfigTaskDao helper = new ConfigTaskHelper(dbPath);
                            List<ConfigTaskInfo> configTasks = helper.getConfigTaskInfos(ConfigTaskInfo.class);
                            Map<ConfigTaskInfo, List<TaskField>> map = new HashMap<ConfigTaskInfo, List<TaskField>>();
                            if (configTasks != null && configTasks.size() > 0) {
                                for (ConfigTaskInfo configTaskInfo : configTasks) {
                                    List<TaskField> taskFieldList = helper.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                                    map.put(configTaskInfo, taskFieldList);
                                }
                            }
                            if(map.size() == 0){
                                ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                                return;
                            }

                            FilterBean filterBean = new FilterBean();
                            List<String> list = new ArrayList<>();
                            list.add("我的");
                            filterBean.setFilters(list);

                            Iterator<ConfigTaskInfo> lowIte = configTasks.iterator();
                            while (lowIte.hasNext()) {
                                ConfigTaskInfo lowBiz = lowIte.next();
                                if(!lowInfo.lowerId.equals(lowBiz.f_bizid)){
                                    lowBiz.f_bizid = lowInfo.lowerId;
                                    lowBiz.f_bizname = lowInfo.configTaskName;
                                    helper.updateTableInfo(lowBiz.f_bizid, lowBiz.f_bizname, lowBiz.f_tablename);
                                }
                                hiddenLayout();
                                ConfigTaskGroupHelper taskHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, lowBiz.f_tablename);
                                if (taskHelper != null && taskHelper.checkGroupExist()) {
                                    List<TaskGroupInfo> tableList = taskHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                    List<TaskGroupInfo> tableSearch = taskHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                    List<TaskGroupInfo> tableFilter = taskHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                    mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                    mUiMgr.getConfigTaskAutoListMgr().setData(lowBiz, tableList, tableSearch, tableFilter, map.get(lowBiz), filterBean);
                                } else {
                                    mUiMgr.getConfigTaskListMgr().showLayout();
                                    mUiMgr.getConfigTaskListMgr().setData(lowBiz, map.get(lowBiz), filterBean);
                                }
                                break;
                            }
                        }else {
                            if (ShareFileDialog.isAppInstalled(mContext, lowInfo.pacName)) {
                                Intent intent = new Intent();
                                intent.setAction(lowInfo.pacName);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                mContext.startActivity(intent);
                            }else {
                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                            }
                        }
                    }
                }

                // Problem click. Only businesses "2" and "6" need a phone number here; a type-0
                // business then opens its tb list filtered by "有问题". Lower config tasks are not
                // handled.
                @Override
                public void onWttzClick(BizRoot root, int position) {
                    if (root instanceof TaskBiz) {
                        TaskBiz biz = (TaskBiz) root;
                        if (biz != null) {
                            if (("2".equals(biz.getId())
                                    || "6".equals(biz.getId())
                            ) &&
                                    TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))
                            ) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }

                            hiddenLayout();
                            if (biz.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> list = new ArrayList<>();
                                list.add("有问题");
                                filterBean.setFilters(list);
                                mUiMgr.getDailyTaskTbList().setData(biz, null, filterBean);
                            }
                        }
                    }
                }

                // Only businesses "6", "-7" and "7" react. Each then needs a phone number and, for
                // type 0, opens the tb list filtered by "内业web端下发".
                @Override
                public void onXfClick(BizRoot root, int position) {
                    if (root instanceof TaskBiz) {
                        TaskBiz biz = (TaskBiz) root;
                        if ("6".equals(biz.getId())
                                || "-7".equals(biz.getId()) || "7".equals(biz.getId())
                        ) {
                            if(
                                    TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))
                            ) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }

                            hiddenLayout();
                            if (biz.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> list = new ArrayList<>();
                                list.add("内业web端下发");
                                filterBean.setFilters(list);
                                mUiMgr.getDailyTaskTbList().setData(biz, null, filterBean);
                            }
                        }
                    }
                }

                // Same phone rule as onItemClick; a type-0 business then opens its tb list
                // filtered by "房屋".
                @Override
                public void onJflzFwClick(BizRoot root, int position) {
                    if (root instanceof TaskBiz) {
                        TaskBiz biz = (TaskBiz) root;
                        if (biz != null) {
                            if (("2".equals(biz.getId())
                                    || "6".equals(biz.getId())
                                    || "-7".equals(biz.getId()) || "7".equals(biz.getId())
                            ) &&
                                    TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))
                            ) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }

                            hiddenLayout();
                            if (biz.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> list = new ArrayList<>();
                                list.add("房屋");
                                filterBean.setFilters(list);
                                mUiMgr.getDailyTaskTbList().setData(biz, null, filterBean);
                            }
                        }
                    }
                }

                // Same as onJflzFwClick, but the tb list is filtered by "图斑".
                @Override
                public void onJflzTbClick(BizRoot root, int position) {
                    if (root instanceof TaskBiz) {
                        TaskBiz biz = (TaskBiz) root;
                        if (biz != null) {
                            if (("2".equals(biz.getId())
                                    || "6".equals(biz.getId())
                                    || "-7".equals(biz.getId()) || "7".equals(biz.getId())
                            ) &&
                                    TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))
                            ) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }

                            hiddenLayout();
                            if (biz.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> list = new ArrayList<>();
                                list.add("图斑");
                                filterBean.setFilters(list);
                                mUiMgr.getDailyTaskTbList().setData(biz, null, filterBean);
                            }
                        }
                    }
                }

                // Submitted click. State 2 is passed on as Gallery's label for a type-0 tb list,
                // or as a selected TaskState for a project list. Lower config tasks open
                // unfiltered like onItemClick, using the auto list whenever group settings exist.
                @Override
                public void onSubmitClick(BizRoot root, int position) {
                    if (root instanceof TaskBiz) {
                        TaskBiz biz = (TaskBiz) root;
                        if (biz != null) {
                            if (("2".equals(biz.getId())
                                    || "6".equals(biz.getId())
                            ) &&
                                    TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))
                            ) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }

                            hiddenLayout();
                            if (biz.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> list = new ArrayList<>();
                                // The tb filter carries the display label for state 2, not the
                                // number itself.
                                list.add(Gallery.getStrState(2));
                                filterBean.setFilters(list);
                                mUiMgr.getDailyTaskTbList().setData(biz, null, filterBean);
                            } else {
                                mUiMgr.getDailyTaskPrjList().showLayout();
                                // The project list gets a TaskState already marked selected, with
                                // its label from TaskPrj for the same state.
                                TaskState taskState = new TaskState();
                                taskState.setState(2);
                                taskState.setStrState(TaskPrj.getStateStr(taskState.getState()));
                                taskState.setSel(true);
                                mUiMgr.getDailyTaskPrjList().setData(biz, taskState);
                            }
                        }
                    }else if(root instanceof LownerConfigInfo){
                        // Lower config tasks follow the same database-or-app choice as
                        // onItemClick.
                        LownerConfigInfo lowInfo = (LownerConfigInfo)root;
                        if(TextUtils.isEmpty(lowInfo.pacName) || "null".equals(lowInfo.pacName)) {
                            // 如果已下发下级任务，表示有新任务
                            if(lowInfo.isNewMsg == 1){
                                if(TextUtils.isEmpty(lowInfo.locaDbpath) || !new File(lowInfo.locaDbpath).exists()){
                                    Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                                    intent.putExtra("msg_type", 3);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                            String dbPath = lowInfo.locaDbpath;
                            ConfigTaskDao helper = new ConfigTaskHelper(dbPath);
                            List<ConfigTaskInfo> configTasks = helper.getConfigTaskInfos(ConfigTaskInfo.class);
                            Map<ConfigTaskInfo, List<TaskField>> map = new HashMap<ConfigTaskInfo, List<TaskField>>();
                            if (configTasks != null && configTasks.size() > 0) {
                                for (ConfigTaskInfo configTaskInfo : configTasks) {
                                    List<TaskField> taskFieldList = helper.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                                    map.put(configTaskInfo, taskFieldList);
                                }
                            }
                            if(map.size() == 0){
                                ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                                return;
                            }

                            Iterator<ConfigTaskInfo> lowIte = configTasks.iterator();
                            while (lowIte.hasNext()) {
                                ConfigTaskInfo lowBiz = lowIte.next();
                                if(!lowInfo.lowerId.equals(lowBiz.f_bizid)){
                                    lowBiz.f_bizid = lowInfo.lowerId;
                                    lowBiz.f_bizname = lowInfo.configTaskName;
                                    helper.updateTableInfo(lowBiz.f_bizid, lowBiz.f_bizname, lowBiz.f_tablename);
                                }
                                hiddenLayout();
                                ConfigTaskGroupHelper taskHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, lowBiz.f_tablename);
                                if (taskHelper != null && taskHelper.checkGroupExist()) {
                                    List<TaskGroupInfo> tableList = taskHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                    List<TaskGroupInfo> tableSearch = taskHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                    List<TaskGroupInfo> tableFilter = taskHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                    mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                    mUiMgr.getConfigTaskAutoListMgr().setData(lowBiz, tableList, tableSearch, tableFilter, map.get(lowBiz),null);
                                } else {
                                    mUiMgr.getConfigTaskListMgr().showLayout();
                                    mUiMgr.getConfigTaskListMgr().setData(lowBiz, map.get(lowBiz),null);
                                }
                                break;
                            }
                        }else {
                            if (ShareFileDialog.isAppInstalled(mContext, lowInfo.pacName)) {
                                Intent intent = new Intent();
                                intent.setAction(lowInfo.pacName);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                mContext.startActivity(intent);
                            }else {
                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                            }
                        }
                    }
                }
            });
            // The adapter is attached only once per inflation; later calls just notify it.
            task_recyclerview.setAdapter(taskAdapter);
        }else {
            taskAdapter.notifyDataSetChanged();
        }

        // Runs on both paths, so every call reloads the list from the database and the current
        // search key.
        getMyBizDataFromDb();
    }


    /**
     * Inflates the page without a parent, looks up its views, sets a vertical list layout, then
     * wires clicks and receivers and fills the avatar and badge. It runs only from addLayout when
     * the root is null, so receivers are registered once per inflation.
     */
    private void initUI(){
        mDailyTaskListLayout = (ViewGroup)mInflater.inflate(R.layout.daily_task_list_layout, null);

        task_list_top_back = mDailyTaskListLayout.findViewById(R.id.task_list_top_back);

        top_user = mDailyTaskListLayout.findViewById(R.id.task_list_top_friends_circle);
        top_user_iv = mDailyTaskListLayout.findViewById(R.id.task_list_top_iv_friend_circle);
        top_msgnum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_top_tv_msg_num);
        top_search = mDailyTaskListLayout.findViewById(R.id.task_list_top_search);
        top_map_iv = mDailyTaskListLayout.findViewById(R.id.task_list_top_map);
        et_search = mDailyTaskListLayout.findViewById(R.id.task_list_top_searchkey);
        iv_setting = mDailyTaskListLayout.findViewById(R.id.task_list_top_setting);

        latest_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest);
        latest_time_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_time_tv);
        latest_summary_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_summary);
        latest_name_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_name_tv);
        latest_mynum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_mynum_tv);
        latest_weinum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_weinum_tv);
        latest_none_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_none);

        see_all_view = mDailyTaskListLayout.findViewById(R.id.task_list_seeall);

        task_recyclerview = mDailyTaskListLayout.findViewById(R.id.task_list_recyclerview);
        // Vertical, not reversed: items appear top to bottom in sorted order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        task_recyclerview.setLayoutManager(layoutManager);

        load_view = mDailyTaskListLayout.findViewById(R.id.task_list_load);
        load_new_view = mDailyTaskListLayout.findViewById(R.id.task_list_load_new);

        // Clicks are wired before the receivers are registered, and the views must exist before
        // either step.
        initClick();
        initBroadcast();

        refreshUserImg();
        refreshMsgView();
    }

    /**
     * Fills the name and two gallery counts of currentBiz, passing 9 for latest_mynum_tv and 0 for
     * latest_weinum_tv; with no current business nothing changes.
     */
    private void refreshCurrentBizView(){
        if(currentBiz != null){
            latest_name_tv.setText(StringUtil.getString(currentBiz.getName(), ""));
            int mynum = TaskDao.getInstance(mContext).countBizGalleries(currentBiz, 9, strErr);
            latest_mynum_tv.setText(""+mynum);

            int weinum = TaskDao.getInstance(mContext).countBizGalleries(currentBiz, 0, strErr);
            latest_weinum_tv.setText(""+weinum);
        }
    }

    /**
     * Loads the avatar URL with the app's request options; an empty URL keeps the current image.
     */
    private void refreshUserImg(){
        if(!TextUtils.isEmpty(mApp.getUserImgUrl())){
            Glide.with(mContext)
                    .load(mApp.getUserImgUrl())
                    .apply(mApp.getMapUserImgOption())
                    .into(top_user_iv);
        }
    }

    /**
     * Unregisters each registered receiver and sets its field to null, so a second call does
     * nothing; unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private void unregistBroadcast() {
        //注销广播接收器
        if (mUserImgUpdateReceiver != null) {
            mContext.unregisterReceiver(mUserImgUpdateReceiver);
            mUserImgUpdateReceiver = null;
        }
        if (mCurrentBizChangeReceiver != null) {
            mContext.unregisterReceiver(mCurrentBizChangeReceiver);
            mCurrentBizChangeReceiver = null;
        }
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }

    /**
     * Adds the root to the container on first show, inflating it if needed. If it is already
     * attached it only becomes visible again, which is how a hidden page comes back.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListLayout)) {
            if (mDailyTaskListLayout == null) {
               initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskListLayout, params);
        }else {
            // Data is not reloaded on this path; showLayout does that after addLayout.
            mDailyTaskListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Going back destroys the page, so a later return rebuilds views, receivers and adapter.
     */
    @Override
    public void backBtnClick() {
        // destroyLayout runs before the base class handles the back step, then the default layout
        // is shown; mContext must be a MainActivity.
        destroyLayout();
        super.backBtnClick();

        ((MainActivity)mContext).showDefaultLayout();
    }


    /**
     * Tears down the view, subscriptions, receivers, list, adapter, search key and group, and
     * hides the keyboard. The Rx container is disposed only if the view existed.
     */
    @Override
    public void destroyLayout() {
        if (mDailyTaskListLayout != null) {
            mUiContainer.removeView(mDailyTaskListLayout);
            mDailyTaskListLayout = null;
            // A disposed container rejects later additions, so showLayout replaces it before the
            // next use.
            if(compositeDisposable != null) compositeDisposable.dispose();
        }
        mDailyTaskListLayout = null;
        bizList = null;
        taskAdapter = null;
        isNew = true;

        // Receivers go after the view, so broadcasts that arrive between the two steps see a null
        // root.
        unregistBroadcast();
        searchKey = null;

        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // mContext must be an Activity; the decor view's window token closes the keyboard
        // whichever field had focus.
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        // Clearing the group makes the next plain showLayout return to the full list.
        taskGroup = null;
    }

    /**
     * Hides without removing the view, keeping receivers and data so addLayout can show it again,
     * and closes the keyboard.
     */
    @Override
    public void hiddenLayout() {
        if (mDailyTaskListLayout != null) {
            mDailyTaskListLayout.setVisibility(View.GONE);
        }
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected boolean isVisible() {
        // A page that was destroyed or hidden reports false.
        return mDailyTaskListLayout != null && mDailyTaskListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Inflates or re-shows the page, then loads data; the Rx container is prepared after initData
     * and before any click on the UI thread can use it.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();

        initData();

        if(compositeDisposable == null || compositeDisposable.isDisposed()) compositeDisposable = new CompositeDisposable();
    }

    /**
     * Like showLayout, but scopes the list to taskGroup. The group is set before addLayout and
     * initData so the first load already uses it, and it stays until destroyLayout.
     */
    public void showLayout(TaskGroup taskGroup){
        super.showLayout();
        this.taskGroup = taskGroup;
        addLayout();

        initData();

        if(compositeDisposable == null || compositeDisposable.isDisposed()) compositeDisposable = new CompositeDisposable();
    }

    /**
     * Used when the page comes back from the page stack: it is only shown again, with no data
     * reload.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * Public entry used by the upload and task-change receivers; reruns the full initData
     * sequence, including the progress lookup.
     */
    public void refreshData(){
        initData();
    }

    /**
     * Sums unread counts from the chat database and from four UserDbManager queries, caps the
     * total at 99, and updates the on-screen and launcher badges; below 99 it also asks
     * getReqFriNum to add pending friend requests.
     */
    public void refreshMsgView(){
        msgNum = 0;
        msgNum += ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(1, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(6, strErr);
        if(msgNum>0){
            if(msgNum > 99){
                msgNum = 99;
            }
            top_msgnum_tv.setVisibility(View.VISIBLE);
            top_msgnum_tv.setText(""+msgNum);
            BadgeUtil.setCount(mContext, msgNum);
        }else {
            top_msgnum_tv.setVisibility(View.INVISIBLE);
            BadgeUtil.setCount(mContext, 0);
        }
        // At 99 the cap is already reached, so the server lookup is skipped.
        if(msgNum < 99) getReqFriNum();
    }

    /**
     * Makes the field focusable in touch mode, focuses it, then asks the input method to show the
     * keyboard for it.
     */
    public void showSoftInputFromWindow(EditText et){
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et, 0);
    }



    /**
     * Reloads the avatar whenever a user.img.update broadcast arrives.
     */
    class UserImgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserImg();
        }
    }

    /**
     * On current.biz.change, stores the bizId extra as current when it differs and reloads the
     * summary from the database; a failed write is only logged.
     */
    class CurrentBizChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizId");
            if(currentBiz==null || !StringUtil.getString(currentBiz.getId(), "").equals(bizId)){
                if(!TaskDao.getInstance(mContext).setCurrentBizId(bizId, strErr)){
                    Log.e("haha", "onReceive: " + strErr);
                }else {
                    initCurrentBizData();
                }
            }
        }
    }

    // 任务上传后广播接收器
    class UploadedTaskReceiver extends BroadcastReceiver {
        /**
         * Reloads everything after an upload, but only when the intent carries a non-empty bizid
         * extra, a lower-case key unlike bizId in CurrentBizChangeReceiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (!TextUtils.isEmpty(bizId)) {
                refreshData();
            }
        }
    }

    /**
     * Reloads everything on any task.change broadcast, whatever extras it carries.
     */
    class AddTaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    }

}
