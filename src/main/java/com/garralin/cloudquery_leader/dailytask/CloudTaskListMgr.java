/*
 * Runs the daily-task home screen: it builds a list of business entries from the local task
 * database and from downloaded config-task databases, shows a header for the current business and
 * a message badge, and sends taps on list entries to other screens held by the MgrRegistry.
 * showLayout, or showLayout(TaskGroup), attaches the view, then initData reads the current
 * business for the header and rebuilds bizList through getMyBizDataFromDb. That method sorts
 * entries by an order number saved per id in SharedPreferences and filters them by the search
 * text. Receivers registered while the view is built re-run these loads when tasks change or
 * upload, when the current business changes or when the user picture changes. destroyLayout
 * detaches the view, disposes pending Rx work, unregisters the receivers and clears the list,
 * adapter, search key and group, so the next show builds everything again.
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
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.ModifyPersonInfoActivity;
import com.garralin.cloudquery_leader.BaseLayout;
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
import com.garralin.cloudquery_leader.dailytask.adapter.TaskBizAdapter;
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
import com.garralin.cloudquery_leader.MgrRegistry;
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.functions.Function;

import com.garralin.cloudquery_leader.util.BadgeUtil;

import app.db2.TaskDao;

import app.util.FileUtil2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

public class CloudTaskListMgr extends BaseLayout {

	/**
	 * Group passed in through showLayout(TaskGroup). When it is null, built-in businesses and
	 * every downloaded config task are listed. When its id contains "empty", built-in businesses
	 * are listed beside that group's config tasks. Any other group lists only its own config
	 * tasks. destroyLayout sets it back to null.
	 */
	private TaskGroup taskGroup;
    private ViewGroup mDailyTaskListLayout;
    private View task_list_top_back, top_user, top_search, see_all_view, load_view, load_new_view;
    private TextView top_msgnum_tv, latest_time_tv, latest_name_tv, latest_mynum_tv,
            latest_weinum_tv;
    private View latest_view, latest_summary_view, latest_none_view;
    private RecyclerView task_recyclerview;
    private GwEditText et_search;
    
    /**
     * Trimmed text of et_search. Null or empty means no filter; otherwise an entry stays only if
     * its name contains this text, using String.contains, which is case-sensitive.
     */
    private String searchKey;
    /**
     * Badge total shown on top_msgnum_tv and on the launcher badge. refreshMsgView sets it from
     * local unread counts, getReqFriNum raises it by pending friend requests, and both cap it at
     * 99.
     */
    private int msgNum=0;
    private boolean isNew = true;
    private TaskBizAdapter taskAdapter;
    /**
     * Handed to the TaskBizAdapter constructor. The loaders clear and refill this same list
     * object, then call notifyDataSetChanged, instead of assigning a new list while the adapter
     * exists.
     */
    private List<BizRoot> bizList;
    /**
     * Business shown in the header. Its id is compared with a tapped or broadcast id, so the
     * stored current-business id is written only when it actually changes.
     */
    private TaskBiz currentBiz;

    /**
     * Created on the first tap that needs it and reused after that. It is shown non-cancelable
     * while the default gallery name is looked up.
     */
    private ProgressDialog mProgress;

    private ImageView top_user_iv, iv_setting, top_map_iv;
    // 用户头像修改广播
    private UserImgUpdateReceiver mUserImgUpdateReceiver;
    // 当前业务变化广播
    private CurrentBizChangeReceiver mCurrentBizChangeReceiver;
    // 任务上传广播
    private TaskUploadedReceiver mUploadBroadcastReceiver;
    // 任务变化广播
    private TaskChangeReceiver mAddBroadcastReceiver;

    /**
     * Holds the gallery-name lookup started from the create action. showLayout makes a new one
     * when it is null or disposed, because a disposed CompositeDisposable disposes anything added
     * to it at once. destroyLayout disposes it.
     */
    private CompositeDisposable compositeDisposable;
    // 错误信息
    private StringBuffer strErr = new StringBuffer();

    private long backTime=0;
    
    /**
     * Only passes the context, container and registry to BaseLayout; views are built later, the
     * first time addLayout finds no layout.
     */
    public CloudTaskListMgr(Context ctx, ViewGroup container, MgrRegistry uiMgr) {
        super(ctx, container, uiMgr);
    }

    /**
     * 如果没有项目文件夹，则创建
     *
     * @param planiId
     */
    private void creatPrjDir(String planiId) {
        // The project folder is a child of SurveyApp.DAILYTASK_DIR_PATH named after the project
        // id, so each new project gets its own folder.
        File file = new File(SurveyApp.DAILYTASK_DIR_PATH);
        File filePlanId = new File(file.getAbsolutePath() + File.separator + planiId);
        // mkdirs also creates missing parent folders. FileUtil2.initDir runs next whether or not
        // the folder already existed.
        if (!filePlanId.exists()) {
            filePlanId.mkdirs();
        }
        FileUtil2.initDir(filePlanId.getAbsolutePath());
    }

    /**
     * 获取当前设备，当前用户从服务器拉取的所有业务数据
     */
    private void getMyBizData() {
        //判断是否是在线登录且网络可用
        if (mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
            // One-element arrays let the anonymous consumers below change these counters. count
            // holds how many businesses the server returned, and num counts how many have reached
            // the final subscriber.
            final int[] count = {0};
            final int[] num = {0};
            OkhttpUtils httpUtil = OkhttpUtils.getInstance(); 
            // The chain fetches the business list, parses it, clears the local business table,
            // emits each business, inserts it, and then reloads the screen from the database on
            // the main thread.
            httpUtil.getBizList(mApp.getSurveyLogic().getUrlPrefix())
                    .map(new Function<String, TaskBizListNetBean>() {
                        @Override
                        public TaskBizListNetBean apply(String s) throws Exception {
                        	Log.i("haha", "apply: "+s);
                            // A null parse result is swapped for an empty bean, so getData in the
                            // next step is called on an object and not on null.
                            TaskBizListNetBean bizListNetBean = JSON.parseObject(s,TaskBizListNetBean.class);
                            if (bizListNetBean == null) {
                                bizListNetBean = new TaskBizListNetBean();
                            }
                            return bizListNetBean;
                        }
                    }).concatMap(new Function<TaskBizListNetBean, ObservableSource<TaskBiz>>() {
                @Override
                public ObservableSource<TaskBiz> apply(TaskBizListNetBean taskBizListNetBean) throws Exception {
                    List<TaskBiz> bizs = taskBizListNetBean.getData();
                    if (bizs != null) {
                        count[0] = bizs.size();
                    }
                    // The table is cleared before any insert, so the server list replaces the
                    // local one. A failed clear is only logged, and the inserts still run.
                    boolean res = TaskDao.getInstance(mContext).clearBizs(strErr);
                    if (!res) {
                        Log.e("haha", "清空业务表数据失败: " + strErr);
                    }
                    // An empty or missing list emits one blank TaskBiz, so the subscriber still
                    // fires once. With count and num both 0 it reloads from the database at once.
                    // doOnNext skips the blank entry because its id is empty.
                    if (CollectionUtil.isEmpty(bizs)) {
                        return Observable.just(new TaskBiz());
                    }
                    return Observable.fromIterable(bizs);
                }
            }).doOnNext(new io.reactivex.functions.Consumer<TaskBiz>() {
                @Override
                public void accept(TaskBiz taskBiz) throws Exception {
                    if (taskBiz != null && !TextUtils.isEmpty(taskBiz.getId())) {
                        // A failed insert throws and ends the stream. The error consumer then
                        // toasts the buffered text and still reloads whatever the database holds.
                        boolean res = TaskDao.getInstance(mContext).insertBizToDb(taskBiz, strErr);
                        if (!res) {
                            throw new Exception(strErr.toString());
                        }
                        // For id "1" a second fetch, getMyYbrwPrjData, starts when
                        // isExistOldTaskGallery returns true. It runs as its own subscription, so
                        // this stream does not wait for it.
                        if ("1".equals(taskBiz.getId())) {
                            res = TaskDao.getInstance(mContext).isExistOldTaskGallery(strErr);
                            if (res) {
                                getMyYbrwPrjData();
                            }
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<TaskBiz>() {
                @Override
                public void accept(TaskBiz taskBiz) throws Exception {
                    // Reload happens once, on the last item. For example, with three businesses
                    // num goes 1, 2, 3, and only at 3 does it equal count and call
                    // getMyBizDataFromDb.
                    if (count[0] > 0) {
                        num[0]++;
                    }
                    if (num[0] == count[0]) {
                        getMyBizDataFromDb();
                    }
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ToastUtil.showMsg(mContext, throwable.getMessage());
                    getMyBizDataFromDb();
                }
            });
        } else {
            getMyBizDataFromDb();
        }
    }

    /**
     * 从数据库获取业务数据
     */
    private void getMyBizDataFromDb() {
        // Cleared in place so the adapter keeps the same list object. It runs on every search
        // keystroke, so the list is rebuilt from scratch each time.
        bizList.clear();
        
        // Built-in businesses are read only when no group is set or the group id contains "empty".
        // A failed read empties the temporary list, so no partial result is shown.
        if (taskGroup == null || taskGroup.id.contains("empty")) {
        	List<TaskBiz> myBizs = new ArrayList<>();
            boolean res = TaskDao.getInstance(mContext).getAllBizs(myBizs, strErr);
            if (!res) {
                Log.e("haha", "getMyBizDataFromDb: " + strErr);
                myBizs.clear();
            }
            for (TaskBiz biz : myBizs) {
                // The order comes from the SP_BIZ_SETTING store under the business id. An id with
                // no saved value gets 999, so it sorts after any entry with a saved order.
                int order = (int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", biz.getId(), 999);
                biz.setOrder(order);
                // A negative saved order hides the entry. This check runs before the name filter.
                if (biz.getOrder() < 0) {
                    continue;
                }
                // Id "1" is left out while its getNumAll count is 0.
                if ("1".equals(biz.getId()) && biz.getNumAll() == 0) {
                    continue;
                }
                if (!TextUtils.isEmpty(searchKey)) {
                    if (!biz.getName().contains(searchKey)) {
                        continue;
                    }
                }
                bizList.add(biz);
            }
        }

        // 获取已下载的外挂配置任务
        List<LownerConfigInfo> configInfos;
        if(taskGroup==null) {
        	// Without a group every downloaded config task is read; with one, only the tasks of
        	// that group's class.
        	configInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        }else {
        	configInfos = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByClass(taskGroup);
        }
        for(LownerConfigInfo info:configInfos) {
            // A config task is listed only if its local database path is set and the file exists,
            // so undownloaded tasks do not appear here.
            if (!TextUtils.isEmpty(info.locaDbpath) && new File(info.locaDbpath).exists()) {
                int order = (int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", info.lowerId, 999);
                info.setOrder(order);
                if (info.getOrder() < 0) {
                    continue;
                }
                if (!TextUtils.isEmpty(searchKey)) {
                    if (!info.configTaskName.contains(searchKey)) {
                        continue;
                    }
                }
                bizList.add(info);
            }
        }
        // Ascending by order. For orders 2, 999 and 0 the list becomes 0, 2, 999. Collections.sort
        // is stable, so equal orders keep insertion order, with built-in businesses before config
        // tasks. Negative orders were skipped and the default is 999, so the subtraction cannot
        // overflow.
        Collections.sort(bizList, new Comparator<BizRoot>() {
            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        taskAdapter.notifyDataSetChanged();
        // With four or fewer entries everything fits on the screen, so the see-all link is hidden;
        // five or more show it.
        if (bizList.size() <= 4) {
            see_all_view.setVisibility(View.GONE);
        } else {
            see_all_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the user's project list, stores any projects, then runs handleOldTaskGallery. The
     * final consumer does nothing with the result, and errors are only logged.
     */
    private void getMyYbrwPrjData() {
        OkhttpUtils httpUtil = OkhttpUtils.getInstance(); 
        httpUtil.getMyPrjList(mApp.getSurveyLogic().getUrlPrefix()).map(new Function<String, TaskPrjListNetBean>() {
            @Override
            public TaskPrjListNetBean apply(String s) throws Exception {
                Log.i("haha", "getPrjData apply: " + s);
                TaskPrjListNetBean prjListNetBean = JSON.parseObject(s, TaskPrjListNetBean.class);
                return prjListNetBean;
            }
        }).doOnNext(new io.reactivex.functions.Consumer<TaskPrjListNetBean>() {
            @Override
            public void accept(TaskPrjListNetBean taskPrjListNetBean) throws Exception {
                List<TaskPrj> prjs = taskPrjListNetBean.getData();
                boolean res;
                // An empty project list skips the insert, but handleOldTaskGallery still runs.
                // Only a failed insert throws; a failed gallery step is logged and the stream
                // still succeeds.
                if (CollectionUtil.isNotEmpty(prjs)) {
                    res = TaskDao.getInstance(mContext).insertPrjListToDb(prjs, strErr);
                    if (!res) {
                        throw new Exception(strErr.toString());
                    }
                }
                res = TaskDao.getInstance(mContext).handleOldTaskGallery(strErr);
                if (!res) {
                    Log.e("haha", "accept: " + strErr);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<TaskPrjListNetBean>() {
            @Override
            public void accept(TaskPrjListNetBean taskPrjListNetBean) throws Exception {
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("haha", "getMyYbrwPrjData error: " + throwable.getMessage());
            }
        });
    }

    /**
     * 从服务器拉取业务下的项目列表数据
     */
    private void getPrjData(final TaskBiz biz) {
        // Fetches the projects of one business. Only business "1" writes anything; for other ids
        // the response is parsed and then dropped.
        OkhttpUtils httpUtil = OkhttpUtils.getInstance();  
        httpUtil.getPrjListByBizId(mApp.getSurveyLogic().getUrlPrefix(), biz.getId()).map(new Function<String, TaskPrjListNetBean>() {
            @Override
            public TaskPrjListNetBean apply(String s) throws Exception {
                Log.i("haha", "getPrjData apply: " + s);
                TaskPrjListNetBean prjListNetBean = JSON.parseObject(s, TaskPrjListNetBean.class);
                return prjListNetBean;
            }
        }).doOnNext(new io.reactivex.functions.Consumer<TaskPrjListNetBean>() {
            @Override
            public void accept(TaskPrjListNetBean taskPrjListNetBean) throws Exception {
                // Same steps as in getMyYbrwPrjData: insert projects when there are any, then
                // handleOldTaskGallery, and a failed insert ends the stream in the logging error
                // consumer.
                if (biz.getId().equals("1")) {
                    List<TaskPrj> prjs = taskPrjListNetBean.getData();
                    boolean res;
                    if (CollectionUtil.isNotEmpty(prjs)) {
                        res = TaskDao.getInstance(mContext).insertPrjListToDb(prjs, strErr);
                        if (!res) {
                            throw new Exception(strErr.toString());
                        }
                    }
                    res = TaskDao.getInstance(mContext).handleOldTaskGallery(strErr);
                    if (!res) {
                        Log.e("haha", "accept: " + strErr);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<TaskPrjListNetBean>() {
            @Override
            public void accept(TaskPrjListNetBean taskPrjListNetBean) throws Exception {
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("haha", "getTaskPrjListByBizId error: " + biz.getId() + ",   " + throwable.getMessage());
            }
        });
    }

    private void getReqFriNum() {
    	// Nothing is fetched offline or without a network, so the badge keeps the value
    	// refreshMsgView set.
    	if(!mApp.isOnlineLogin()) return;
    	if(!ConnectUtil.isNetworkConnected(mContext)) return;
        // The count is copied before the thread starts, so the result is based on the total at
        // call time even if msgNum changes before the UI step runs.
        final int baseNum = msgNum;
        final List<Personal> personals = new ArrayList<>();
        // The server call runs on a worker thread. The UI step is posted only when the call
        // returns true, so a failure leaves the badge as it was.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
            	boolean b = mApp.getSurveyLogic().getWaitApplyFriendListFromServer(personals, strErr);
				if(b) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							List<Personal> personalList = new ArrayList<>();
                        	for (Personal p: personals) {
                        		// Only applications with status 0 are counted; entries with any
                        		// other status are ignored.
                        		if (p.getFriendApplyStatus() == 0) {
                        			personalList.add(p);
                        		}
                        	}
                            // The friend request count is added to the total refreshMsgView
                            // computed before this lookup began, then capped again at 99.
                            msgNum = baseNum + personalList.size();
                            if (msgNum > 99) {
                                msgNum = 99;
                            }
                            // Zero hides the number with INVISIBLE, which keeps its layout space,
                            // and clears the launcher badge.
                            if (msgNum>0) {
                                top_msgnum_tv.setVisibility(View.VISIBLE);
                                top_msgnum_tv.setText(msgNum + "");
                                BadgeUtil.setBadgeCount(mContext, msgNum);
                            } else {
                                top_msgnum_tv.setVisibility(View.INVISIBLE);
                                BadgeUtil.setBadgeCount(mContext, 0);
                            }
						}
					});
                	
				}
            	
            }
        });
        
    }

    private void initBroadcast() {
        mUserImgUpdateReceiver = new UserImgUpdateReceiver();
        // Four receivers for the actions user.img.update, current.biz.change, task.uploaded and
        // task.change. RECEIVER_NOT_EXPORTED keeps them from receiving broadcasts sent by other
        // apps. unregistBroadcast removes them in destroyLayout.
        ContextCompat.registerReceiver(mContext, mUserImgUpdateReceiver, new IntentFilter("user.img.update"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        mCurrentBizChangeReceiver = new CurrentBizChangeReceiver();
        ContextCompat.registerReceiver(mContext, mCurrentBizChangeReceiver, new IntentFilter("current.biz.change"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        mUploadBroadcastReceiver = new TaskUploadedReceiver();
        ContextCompat.registerReceiver(mContext, mUploadBroadcastReceiver, new IntentFilter("task.uploaded"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        mAddBroadcastReceiver = new TaskChangeReceiver();
        ContextCompat.registerReceiver(mContext, mAddBroadcastReceiver, new IntentFilter("task.change"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initClick() {
        // Back runs backBtnClick, which destroys this screen before returning to the default
        // layout.
        task_list_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
        top_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ContactsActivity.class);
                mContext.startActivity(intent);
            }
        });
        // The search icon only focuses et_search and opens the keyboard. The filtering itself runs
        // in the text listener below.
        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	showSoftInputFromWindow(et_search);
            }
        });
        // Leaves for the map: this screen is destroyed and removed from the page stack, the page
        // now on top is re-shown, the default layout opens, and 6 is stored under SP_LAST_MGR in
        // the user preferences.
        top_map_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroyLayout();
                List<BaseLayout> pages = mUiMgr.getPages();
                pages.remove(CloudTaskListMgr.this);
                if (pages.size() > 0) {
                    BaseLayout mgr = pages.get(pages.size() - 1);
                    mgr.showLayoutFromStack();
                }
                ((MainActivity) mContext).showDefaultLayout();
                SharedPrefrencesUtil.saveData(mContext, "user", "SP_LAST_MGR", 6);
            }
        });
        // An empty listener still makes the view clickable, so taps on the summary are taken by it
        // and do not reach the views beneath.
        latest_summary_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Hides this screen without destroying it, so returning only needs to make the view
        // visible again.
        see_all_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Every edit, including clearing the field, sets searchKey and rebuilds the list from the
        // database. Nothing is fetched from the network here.
        et_search.addTextChangedListener(new EditAfterTextChangedListenter(){
            @Override
            public void afterTextChanged(Editable s) {
                searchKey = s.toString().trim();
                getMyBizDataFromDb();
            }
        });
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                // With a group set, the settings screen gets that group, so it can work with the
                // same set of entries shown here.
                if(taskGroup==null) {
                    mUiMgr.getDailyTaskListSetting().showLayout();
                }else {
                	mUiMgr.getDailyTaskListSetting().showLayout(taskGroup);
            	}
            }
        });
    }

    private void initCurrentBizData() {
        // Reads the stored current business and fills the header. A null result leaves the header
        // as it was.
        currentBiz = TaskDao.getInstance(mContext).getCurrentBizFromDb(strErr);
        refreshCurrentBizView();
    }

    private void initData() {
        // 显示当前业务信息
        initCurrentBizData();
        // 获取业务列表
        initMyBizData();
    }
    
    private void initMyBizData() {
        // The existing list object is reused when present, so an adapter already built on it keeps
        // working.
        if (bizList == null) {
            bizList = new ArrayList<>();
        }else {
        	bizList.clear();
        }
        // The adapter and its listener are built once per layout lifetime. destroyLayout sets the
        // adapter to null, so the next show builds a new one.
        if (taskAdapter == null) {
            taskAdapter = new TaskBizAdapter(bizList, mContext);
            taskAdapter.setOnItemClickListener(new TaskBizAdapter.OnItemClickListener() {
                @Override
                public void OnCreateClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz bean = (TaskBiz) bizRoot;
                        // Business "2" requires a saved phone number. Without one, the profile
                        // editor opens and no project is made.
                        if (bean.getId().equals("2")) {
                            String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                            if (TextUtils.isEmpty(phoneNum)) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                            } else {
                                TaskPrj taskPrj = new TaskWjbsPrj();
                                taskPrj.setId(UUID.randomUUID().toString());
                                taskPrj.setBizId("2");
                                creatPrjDir(taskPrj.getId());

                                // 创建项目
                                long time = System.currentTimeMillis();
                                taskPrj.setCreateTime(String.valueOf(time));
                                taskPrj.setUserid(mApp.getUserID());

                                // A count of -1 means the lookup failed. The error is toasted, the
                                // project keeps no name or number, and the detail screen still
                                // opens.
                                int size = TaskDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                                if (size == -1) {
                                    ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + strErr);
                                } else {
                                    String numStr;
                                    // The number is the count plus one, padded to two digits below
                                    // 10: a count of 0 gives "01", 8 gives "09" and 9 gives "10".
                                    // The name adds the suffix 号, as in "09号".
                                    if (size < 9) {
                                        numStr = "0" + (size + 1);
                                    } else {
                                        numStr = (size + 1) + "";
                                    }
                                    taskPrj.setPrjName(numStr + "号");
                                    taskPrj.setPrjNum(numStr);
                                }

                                // 创建图斑
                                TaskWjbsTb taskTb = new TaskWjbsTb();
                                taskTb.setId(UUID.randomUUID().toString());
                                taskTb.setPrjid(taskPrj.getId());
                                taskTb.setBizid("2");
                                taskTb.setCreatTime(String.valueOf(time));

                                // The list is hidden before the detail screen is shown, which also
                                // closes the keyboard.
                                hiddenLayout();
                                taskTb.setMyCreate(true);
                                mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskPrj, taskTb, true, false, false, null, null, null, null
                                        , null, false);
                            }
                        } else if (bean.getId().equals("3")) {
                            // Business "3" has no phone check. It numbers its project from
                            // countRcxcPrjs and uses TaskXcJgPrj and TaskXcJgTb.
                            TaskPrj taskPrj = new TaskXcJgPrj();
                            taskPrj.setId(UUID.randomUUID().toString());
                            taskPrj.setBizId("3");

                            taskPrj.setUserid(mApp.getUserID());

                            creatPrjDir(taskPrj.getId());

                            // 创建项目
                            long time = System.currentTimeMillis();
                            taskPrj.setCreateTime(String.valueOf(time));
                            int size = TaskDao.getInstance(mContext.getApplicationContext()).countRcxcPrjs(strErr);
                            if (size == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取日常巡查项目数目出错：" + strErr);
                            } else {
                                String numStr;
                                if (size < 9) {
                                    numStr = "0" + (size + 1);
                                } else {
                                    numStr = (size + 1) + "";
                                }
                                taskPrj.setPrjName(numStr + "号");
                                taskPrj.setPrjNum(numStr);
                            }

                            // 创建图斑
                            TaskXcJgTb taskTb = new TaskXcJgTb();
                            taskTb.setId(UUID.randomUUID().toString());
                            taskTb.setPrjid(taskPrj.getId());
                            taskTb.setBizid("3");
                            taskTb.setCreatTime(String.valueOf(time));
                            taskTb.setMyCreate(true);

                            hiddenLayout();
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskPrj, taskTb, true, false, false, null, null, null, null
                                    , null, false);

                        } else if (bean.getId().equals("4")) {
                            // Business "4" uses the same TaskXcJg classes as "3" but numbers from
                            // getXmjgPrjSize, so the two keep separate number sequences.
                            TaskPrj taskPrj = new TaskXcJgPrj();
                            taskPrj.setId(UUID.randomUUID().toString());
                            taskPrj.setBizId("4");

                            taskPrj.setUserid(mApp.getUserID());

                            creatPrjDir(taskPrj.getId());

                            // 创建项目
                            long time = System.currentTimeMillis();
                            taskPrj.setCreateTime(String.valueOf(time));
                            int size = TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                            if (size == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取项目监管项目数目出错：" + strErr);
                            } else {
                                String numStr;
                                if (size < 9) {
                                    numStr = "0" + (size + 1);
                                } else {
                                    numStr = (size + 1) + "";
                                }
                                taskPrj.setPrjName(numStr + "号");
                                taskPrj.setPrjNum(numStr);
                            }

                            // 创建图斑
                            TaskXcJgTb taskTb = new TaskXcJgTb();
                            taskTb.setId(UUID.randomUUID().toString());
                            taskTb.setPrjid(taskPrj.getId());
                            taskTb.setBizid("4");
                            taskTb.setCreatTime(String.valueOf(time));

                            hiddenLayout();
                            taskTb.setMyCreate(true);
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskPrj, taskTb, true, false, false, null, null, null, null
                                    , null, false);
                        }else if (bean.getId().equals("5")) {
                            // Business "5" needs the current location. Its name is built from a
                            // gallery name looked up in the background plus a number, and the
                            // detail screen opens only when that lookup succeeds.
                            TaskXfjbPrj taskPrj = new TaskXfjbPrj();
                            taskPrj.setId(UUID.randomUUID().toString());
                            taskPrj.setBizId("5");
                            creatPrjDir(taskPrj.getId());

                            // 创建项目
                            long time = System.currentTimeMillis();
                            taskPrj.setCreateTime(String.valueOf(time));
                            taskPrj.setUserid(mApp.getUserID());
                            taskPrj.setMyCreate(true);

                            // 创建图斑
                            TaskXfjbTb taskTb = new TaskXfjbTb();
                            taskTb.setId(UUID.randomUUID().toString());
                            taskTb.setPrjid(taskPrj.getId());
                            taskTb.setBizid("5");
                            taskTb.setCreatTime(String.valueOf(time));
                            taskTb.setMyCreate(true);
                            taskTb.setUserid(mApp.getUserID());

                            //获取当前位置坐标点
                            GeoPoint centerPoint = mApp.getMyLocationOverlay().getCurrentPoint();
                            // With no position fix nothing is created: a toast is shown and the
                            // handler returns before the dialog appears.
                            if (centerPoint == null) {
                                ToastUtil.showMsgInCenterLong(mContext, "未获取到当前位置");
                                return;
                            }
                            // The E6 values are whole degrees times a million, so dividing by 1e6
                            // gives decimal degrees. For example 103500000 becomes 103.5.
                            double minX = centerPoint.getLongitudeE6() / 1e6;
                            double minY = centerPoint.getLatitudeE6() / 1e6;
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }
                            mProgress.setCancelable(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress.setMessage("请稍后...");
                            mProgress.show();

                            // Runs when the lookup emits. The project count is read at that
                            // moment, so a project added meanwhile changes the number. A count of
                            // -1 toasts and returns without opening the detail screen.
                            io.reactivex.functions.Consumer<String> nextConsumer = new io.reactivex.functions.Consumer<String>() {

                                @Override
                                public void accept(String galleryName) {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    String numStr;
                                    int size = TaskDao.getInstance(mContext.getApplicationContext()).getXfjbPrjCount(strErr);
                                    if (size == -1) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取信访举报项目数目出错：" + strErr);
                                        return;
                                    } else {
                                        if (size < 9) {
                                            numStr = "0" + (size + 1);
                                        } else {
                                            numStr = (size + 1) + "";
                                        }

                                    }
                                    // The gallery name is put before the padded number. With a
                                    // count of 4 the name ends in "05号".
                                    taskPrj.setPrjName(galleryName + numStr + "号");
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskPrj, taskTb, true, false, false, null, null, null, null
                                            , null, false);
                                }
                            };
                            // Any error from the lookup closes the dialog and toasts the message.
                            // String.valueOf keeps a null message from causing a failure.
                            io.reactivex.functions.Consumer<Throwable> throwableConsumer = new io.reactivex.functions.Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            };

                            // The lookup writes the name into a StringBuffer and reports success
                            // as a boolean. Success emits the name and completes. Failure emits an
                            // error with the buffered text, unless the subscriber has already
                            // disposed.
                            Disposable subscribe = Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                    StringBuffer galleryName = new StringBuffer();
                                    boolean result = TaskDao.getInstance(mContext).getGalleryName(mApp, minX, minY, galleryName, strErr);
                                    if (result) {
                                        emitter.onNext(galleryName.toString());
                                        emitter.onComplete();
                                    } else {
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                                        }
                                    }
                                }
                            }).compose(RxJavaUtil.<String>transformerToMain()).subscribe(nextConsumer, throwableConsumer);


                            // Adding the subscription lets destroyLayout dispose it. After that
                            // neither consumer runs, so a lookup still pending does not open a
                            // screen that has been torn down.
                            compositeDisposable.add(subscribe);

                        } else if (bean.getId().equals("6")) {
                            // Business "6" has no phone check in this action and sets no project
                            // number. It marks the project with source type 1 and as the user's
                            // own task before the detail screen opens.
                            TaskPrj taskPrj = new TaskDczfPrj();
                            taskPrj.setId(UUID.randomUUID().toString());
                            taskPrj.setBizId("6");
                            taskPrj.setUserid(mApp.getUserID());

                            ((TaskDczfPrj) taskPrj).setSourceType(1);
                            creatPrjDir(taskPrj.getId());
                            // 创建项目
                            long time = System.currentTimeMillis();
                            taskPrj.setCreateTime(String.valueOf(time));

                            taskPrj.setMyTask(true);
                            // 创建图斑
                            TaskDczfTb taskTb = new TaskDczfTb();
                            taskTb.setId(UUID.randomUUID().toString());
                            taskTb.setPrjid(taskPrj.getId());
                            taskTb.setBizid("6");
                            taskTb.setCreatTime(String.valueOf(time));

                            taskTb.setMyCreate(true);
                            taskTb.setUserid(mApp.getUserID());
                            hiddenLayout();
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskPrj, taskTb, true, false, false, null, null, null, null
                                    , null, false);

                        }
                    }
                }

                @Override
                public void onItemClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz bean = (TaskBiz) bizRoot;
                        // Businesses "2", "6", "-7" and "7" need a saved phone number before their
                        // lists open. Without one the profile editor opens instead.
                        if ("2".equals(bean.getId()) || "6".equals(bean.getId()) || "-7".equals(bean.getId())||"7".equals(bean.getId())) {
                            String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                            if (TextUtils.isEmpty(phoneNum)) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }
                        }
                        // The current-business id is stored only when it differs from the
                        // header's. The header changes only when that write succeeds; a failed
                        // write is logged and the list still opens.
                        if (currentBiz == null || !StringUtil.getString(currentBiz.getId(), "").equals(StringUtil.getString(bean.getId(), ""))) {
                            boolean res = TaskDao.getInstance(mContext).setCurrentBizId(bean.getId(), strErr);
                            if (res) {
                                currentBiz = bean;
                                refreshCurrentBizView();
                            } else {
                                Log.e("haha", "onItemClick: " + strErr);
                            }
                        }
                        if (bean != null) {
                            hiddenLayout();
                            // Type 0 opens the record list with an empty filter; any other type
                            // opens the project list.
                            if (bean.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                mUiMgr.getDailyTaskTbList().setData(bean, null, new FilterBean());
                            } else {
                                mUiMgr.getDailyTaskPrjList().showLayout();
                                mUiMgr.getDailyTaskPrjList().setData(bean, null);
                            }
                        }
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        LownerConfigInfo configInfo = (LownerConfigInfo) bizRoot;
                        // 安卓外壳,外挂应用
                        if (!TextUtils.isEmpty(configInfo.pacName) && !"null".equals(configInfo.pacName)) {
                            boolean installed = ShareFileDialog.isAppInstalled(mContext, configInfo.pacName);
                            if (installed) {
                                Intent intent = new Intent();
                                intent.setAction(configInfo.pacName);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                            }
                            return;
                        }
                        //未下载
                        if (configInfo.isNewMsg == 1&&(TextUtils.isEmpty(configInfo.locaDbpath) || !new File(configInfo.locaDbpath).exists())) {
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                            intent.putExtra("msg_type", 3);
                            mContext.startActivity(intent);
                            return;
                        }
                        //读取任务库中的任务表及字段
                        String dbPath = configInfo.locaDbpath;
                        // Each task table in the downloaded database is mapped to its field list,
                        // so the next screen gets both the table and its fields.
                        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbPath);
                        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                        Map<ConfigTaskInfo, List<TaskField>> taskTableListMap = new HashMap<>();
                        List<TaskField> taskFieldsByTableName;
                        if (configTaskInfos != null && configTaskInfos.size() > 0) {
                            for (ConfigTaskInfo taskTable : configTaskInfos) {
                                taskFieldsByTableName = configTaskDao.getTaskFieldsByTableName(TaskField.class, taskTable.f_tablename);
                                taskTableListMap.put(taskTable, taskFieldsByTableName);
                            }
                        }
                        //没有查询到任务表,避免因数据库存在错误,崩溃.
                        if (taskTableListMap.size() == 0) {
                            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                            return;
                        }
                        // 只处理第一个任务表
                        Iterator<ConfigTaskInfo> iterator = configTaskInfos.iterator();
                        if (iterator.hasNext()) {
                            ConfigTaskInfo taskTable = iterator.next();
                            if (!configInfo.lowerId.equals(taskTable.f_bizid)) {
                                taskTable.f_bizid = configInfo.lowerId;
                                taskTable.f_bizname = configInfo.configTaskName;
                                configTaskDao.updateTableInfo(taskTable.f_bizid, taskTable.f_bizname, taskTable.f_tablename);
                            }
                            //传给下个界面
                            hiddenLayout();
                            ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskTable.f_tablename);
                            //没分组的,走老版本不动.有分组的走新版本
                            if (configTaskGroupHelper == null || !configTaskGroupHelper.checkGroupExist() || taskTable.isGdzldj() || taskTable.isGdhc()) {
                                mUiMgr.getConfigTaskListMgr().showLayout();
                                mUiMgr.getConfigTaskListMgr().setData(taskTable, taskTableListMap.get(taskTable), null);
                            } else {
                                List<TaskGroupInfo> taskGroupInfosByGroupCode = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                List<TaskGroupInfo> taskGroupInfosByGroupCodeSearch = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                List<TaskGroupInfo> taskGroupInfosByGroupCodeFilter = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                mUiMgr.getConfigTaskAutoListMgr().setData(taskTable, taskGroupInfosByGroupCode, taskGroupInfosByGroupCodeSearch, taskGroupInfosByGroupCodeFilter, taskTableListMap.get(taskTable), null);

                            }
                        }
                    }
                }

                @Override
                public void OnTaskClick(BizRoot bizRoot, int pos) {
                    // Opens a business's task list with no filter. Unlike onItemClick it does not
                    // change the current business.
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz bean = (TaskBiz) bizRoot;
                        if ("2".equals(bean.getId())
                                || "6".equals(bean.getId())
                                ||"-7".equals(bean.getId())
                                ||"7".equals(bean.getId())
                        ) {
                            String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                            if (TextUtils.isEmpty(phoneNum)) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }
                        }
                        hiddenLayout();
                        if (bean.getType() == 0) {
                            mUiMgr.getDailyTaskTbList().showLayout();
                            mUiMgr.getDailyTaskTbList().setData(bean, null, new FilterBean());
                        } else {
                            mUiMgr.getDailyTaskPrjList().showLayout();
                            mUiMgr.getDailyTaskPrjList().setData(bean, null);
                        }
                    } else if (bizRoot instanceof LownerConfigInfo){
                        // Config tasks take the same path as a plain tap, so the next screen gets
                        // no filter.
                        onItemClick(bizRoot,pos);
                    }
                }

                @Override
                public void onMyTaskClick(BizRoot bizRoot, int pos) {
                	 // Opens the record list filtered to "我的". For config tasks the same filter is
                	 // passed through ChangePages.
                	 if (bizRoot instanceof TaskBiz) {
                		 TaskBiz bean = (TaskBiz) bizRoot;
                         if ("2".equals(bean.getId())
                                 || "6".equals(bean.getId())
                                 ||"-7".equals(bean.getId())
                                 ||"7".equals(bean.getId())
                         ) {
                             String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                             if (TextUtils.isEmpty(phoneNum)) {
                                 Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                 intent.putExtra("extra_info", "");
                                 intent.putExtra("extra_info_type", 1);
                                 mContext.startActivity(intent);
                                 return;
                             }
                         }
                         hiddenLayout();
                         if (bean.getType() == 0) {
                             mUiMgr.getDailyTaskTbList().showLayout();
                             FilterBean myfilter = new FilterBean();
                             List<String> filters=new ArrayList<>();
                             filters.add("我的");
                             myfilter.setFilters(filters);
                             mUiMgr.getDailyTaskTbList().setData(bean, null, myfilter);
                         }
					}else if (bizRoot instanceof LownerConfigInfo){
                         FilterBean myfilter = new FilterBean();
                         List<String> filters=new ArrayList<>();
                         filters.add("我的");
                         myfilter.setFilters(filters);
						ChangePages(bizRoot,pos,myfilter);
					}
                 }

                // Same steps as the config branch of onItemClick, with two differences: the given
                // filter is passed to the next screen, and the choice of screen depends only on
                // whether groups exist, with no isGdzldj or isGdhc check.
                private void ChangePages(BizRoot bizRoot, int pos, FilterBean filterBean) {
                    if (bizRoot instanceof LownerConfigInfo) {
                        LownerConfigInfo configInfo = (LownerConfigInfo) bizRoot;
                        // 安卓外壳,外挂应用
                        if (!TextUtils.isEmpty(configInfo.pacName) && !"null".equals(configInfo.pacName)) {
                            boolean installed = ShareFileDialog.isAppInstalled(mContext, configInfo.pacName);
                            if (installed) {
                                Intent intent = new Intent();
                                intent.setAction(configInfo.pacName);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                            }
                            return;
                        }
                        //未下载
                        if (configInfo.isNewMsg == 1&&(TextUtils.isEmpty(configInfo.locaDbpath) || !new File(configInfo.locaDbpath).exists())) {
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                            intent.putExtra("msg_type", 3);
                            mContext.startActivity(intent);
                            return;
                        }
                        //读取任务库中的任务表及字段
                        String dbPath = configInfo.locaDbpath;
                        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbPath);
                        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                        Map<ConfigTaskInfo, List<TaskField>> taskTableListMap = new HashMap<>();
                        List<TaskField> taskFieldsByTableName;
                        if (configTaskInfos != null && configTaskInfos.size() > 0) {
                            for (ConfigTaskInfo taskTable : configTaskInfos) {
                                taskFieldsByTableName = configTaskDao.getTaskFieldsByTableName(TaskField.class, taskTable.f_tablename);
                                taskTableListMap.put(taskTable, taskFieldsByTableName);
                            }
                        }
                        //没有查询到任务表,避免因数据库存在错误,崩溃.
                        if (taskTableListMap.size() == 0) {
                            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                            return;
                        }
                        // 只处理第一个任务表
                        Iterator<ConfigTaskInfo> iterator = configTaskInfos.iterator();
                        if (iterator.hasNext()) {
                            ConfigTaskInfo taskTable = iterator.next();
                            if (!configInfo.lowerId.equals(taskTable.f_bizid)) {
                                taskTable.f_bizid = configInfo.lowerId;
                                taskTable.f_bizname = configInfo.configTaskName;
                                configTaskDao.updateTableInfo(taskTable.f_bizid, taskTable.f_bizname, taskTable.f_tablename);
                            }
                            //传给下个界面
                            hiddenLayout();
                            ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskTable.f_tablename);
                            //没分组的,走老版本不动.有分组的走新版本
                            if (configTaskGroupHelper == null || !configTaskGroupHelper.checkGroupExist()) {
                                mUiMgr.getConfigTaskListMgr().showLayout();
                                mUiMgr.getConfigTaskListMgr().setData(taskTable, taskTableListMap.get(taskTable), filterBean);
                            } else {
                                List<TaskGroupInfo> taskGroupInfosByGroupCode = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                List<TaskGroupInfo> taskGroupInfosByGroupCodeSearch = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                List<TaskGroupInfo> taskGroupInfosByGroupCodeFilter = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                mUiMgr.getConfigTaskAutoListMgr().setData(taskTable, taskGroupInfosByGroupCode, taskGroupInfosByGroupCodeSearch, taskGroupInfosByGroupCodeFilter, taskTableListMap.get(taskTable), filterBean);
                            }
                        }
                    }
                }
                @Override
                public void onJflzTbClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz bean = (TaskBiz) bizRoot;
                        if (bean != null) {
                            // Opens the record list filtered to "图斑" for type-0 businesses, after
                            // the same phone check for ids "2", "6", "-7" and "7".
                            if ("2".equals(bean.getId())
                                    || "6".equals(bean.getId())
                                    ||"-7".equals(bean.getId())
                                    ||"7".equals(bean.getId())
                            ) {
                                String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                if (TextUtils.isEmpty(phoneNum)) {
                                    Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                    intent.putExtra("extra_info", "");
                                    intent.putExtra("extra_info_type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                            hiddenLayout();
                            if (bean.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                FilterBean nofilter = new FilterBean();
                                List<String> filters=new ArrayList<>();
                                filters.add("图斑");
                                nofilter.setFilters(filters);
                                mUiMgr.getDailyTaskTbList().setData(bean, null, nofilter);
                            } 
                        } 
                    }
                }
                @Override
                public void onWttzClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz bean = (TaskBiz) bizRoot;
                        if (bean != null) {
                            // Only ids "2" and "6" need a phone number here. The record list opens
                            // filtered to "有问题".
                            if ("2".equals(bean.getId()) || "6".equals(bean.getId())) {
                                String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                if (TextUtils.isEmpty(phoneNum)) {
                                    Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                    intent.putExtra("extra_info", "");
                                    intent.putExtra("extra_info_type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                            hiddenLayout();
                            if (bean.getType() == 0) {
                            	mUiMgr.getDailyTaskTbList().showLayout();
                            	FilterBean wtfilter = new FilterBean();
                                List<String> filters=new ArrayList<>();
                                filters.add("有问题");
                                wtfilter.setFilters(filters);
                                mUiMgr.getDailyTaskTbList().setData(bean, null, wtfilter);
                            } 
                        } 
                    }
                }
                
                @Override
                public void onJflzFwClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                	    TaskBiz bean = (TaskBiz) bizRoot;
                        if (bean != null) {
                            // Same phone check as the other list actions; the record list opens
                            // filtered to "房屋".
                            if ("2".equals(bean.getId()) || "6".equals(bean.getId())
                            		||"-7".equals(bean.getId())||"7".equals(bean.getId())) {
                                String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                if (TextUtils.isEmpty(phoneNum)) {
                                    Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                    intent.putExtra("extra_info", "");
                                    intent.putExtra("extra_info_type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                            hiddenLayout();
                            if (bean.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                FilterBean fwfilter = new FilterBean();
                                List<String> filters=new ArrayList<>();
                                filters.add("房屋");
                                fwfilter.setFilters(filters);
                                mUiMgr.getDailyTaskTbList().setData(bean, null, fwfilter);
                            } 
                        } 
                    }
                }
                @Override
                public void onSubmitClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz bean = (TaskBiz) bizRoot;
                        if (bean != null) {
                            // Only ids "2" and "6" are checked for a phone number. The
                            // submitted-state filter is used on both paths: the state-2 label from
                            // Gallery for the record list, and a selected TaskState with state 2
                            // for the project list.
                            if ("2".equals(bean.getId()) || "6".equals(bean.getId())) {
                                String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                if (TextUtils.isEmpty(phoneNum)) {
                                    Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                    intent.putExtra("extra_info", "");
                                    intent.putExtra("extra_info_type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                            hiddenLayout();
                            if (bean.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> filters=new ArrayList<>();
                                filters.add(Gallery.getStrState(2));
                                filterBean.setFilters(filters);
                                mUiMgr.getDailyTaskTbList().setData(bean, null, filterBean);
                            } else {
                                mUiMgr.getDailyTaskPrjList().showLayout();
                                TaskState state = new TaskState();
                                state.setState(2);
                                state.setStrState(TaskPrj.getStateStr(state.getState()));
                                state.setSel(true);
                                mUiMgr.getDailyTaskPrjList().setData(bean, state);
                            }
                        }
                    } else if (bizRoot instanceof LownerConfigInfo){
                    	// Config tasks open without a filter.
                    	ChangePages(bizRoot,pos,null);
                    }
                }

                @Override
                public void onXfClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz bean = (TaskBiz) bizRoot;
                        // Only ids "6", "-7" and "7" do anything here, and each needs a phone
                        // number. The record list opens filtered to "内业web端下发".
                        if ("6".equals(bean.getId()) || "-7".equals(bean.getId()) || "7".equals(bean.getId())) {
                            String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                            if (TextUtils.isEmpty(phoneNum)) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }
                            hiddenLayout();
                            if (bean.getType() == 0) {
                                mUiMgr.getDailyTaskTbList().showLayout();
                            	FilterBean nofilter = new FilterBean();
                                List<String> filters=new ArrayList<>();
                                filters.add("内业web端下发");
                                nofilter.setFilters(filters);
                                mUiMgr.getDailyTaskTbList().setData(bean, null, nofilter);
                            } 
                        }
                    }
                }
            });
            // The adapter is attached once, when it is built. Later calls only notify it, and
            // getMyBizDataFromDb below refills the list either way.
            task_recyclerview.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }

        getMyBizDataFromDb();

    }

    private void initUI() {
        // Inflated with no parent; the layout params are set when addLayout attaches the view.
        mDailyTaskListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_list_layout, null);
        task_list_top_back = mDailyTaskListLayout.findViewById(R.id.task_list_top_back);
        top_user = mDailyTaskListLayout.findViewById(R.id.task_list_top_friends_circle);
        top_user_iv = mDailyTaskListLayout.findViewById(R.id.task_list_top_iv_friend_circle);
        top_msgnum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_top_tv_msg_num);
        top_search = mDailyTaskListLayout.findViewById(R.id.task_list_top_search);
        top_map_iv = mDailyTaskListLayout.findViewById(R.id.task_list_top_map);
        et_search=mDailyTaskListLayout.findViewById(R.id.task_list_top_searchkey);
        iv_setting=mDailyTaskListLayout.findViewById(R.id.task_list_top_setting);
        latest_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest);
        latest_time_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_time_tv);
        latest_summary_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_summary);
        latest_name_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_name_tv);
        latest_mynum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_mynum_tv);
        latest_weinum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_weinum_tv);
        latest_none_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_none);
        see_all_view = mDailyTaskListLayout.findViewById(R.id.task_list_seeall);
        task_recyclerview = mDailyTaskListLayout.findViewById(R.id.task_list_recyclerview);
        task_recyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        load_view = mDailyTaskListLayout.findViewById(R.id.task_list_load);
        load_new_view = mDailyTaskListLayout.findViewById(R.id.task_list_load_new);

        // The listeners and receivers are set up here, once per inflated layout. refreshMsgView
        // also calls initMyBizData, so on first show the list is built here and built again when
        // showLayout calls initData.
        initClick();
        initBroadcast();
        refreshUserImg();
        refreshMsgView();
    }

    private void refreshCurrentBizView() {
        if (currentBiz != null) {
            latest_name_tv.setText(StringUtil.getString(currentBiz.getName(), ""));
            // The two numbers come from countBizGalleries called with 9 and with 0 for the current
            // business. With no current business the header text is left unchanged.
            int num = TaskDao.getInstance(mContext).countBizGalleries(currentBiz, 9, strErr);
            latest_mynum_tv.setText(num + "");
            num = TaskDao.getInstance(mContext).countBizGalleries(currentBiz, 0, strErr);
            latest_weinum_tv.setText(num + "");
        }
    }

    private void refreshUserImg() {
        // The picture loads only when a URL is set, so an empty URL keeps whatever the view
        // already shows.
        if (!TextUtils.isEmpty(mApp.getUserImgUrl())) {
            Glide.with(mContext).load(mApp.getUserImgUrl()).apply(mApp.getMapUserImgOption()).into(top_user_iv);
        }
    }

    private void unregistBroadcast() {
        // Each receiver is unregistered only if set and then set to null. A second call does
        // nothing, which avoids the IllegalArgumentException that unregisterReceiver throws for a
        // receiver that is not registered.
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

    @Override
    protected void addLayout() {
        // When the view is not attached, it is built if needed and added full-size. When it is
        // attached, for example hidden by hiddenLayout, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListLayout)) {
            if (mDailyTaskListLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskListLayout, param);
        } else {
            mDailyTaskListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
    	// The screen is destroyed before the base back handling and before the default layout is
    	// shown.
    	destroyLayout();
        super.backBtnClick();
        ((MainActivity)mContext).showDefaultLayout();
    }
    
    @Override
    public void destroyLayout() {
    	// The view is removed and the Rx work disposed only if a layout exists. The list, adapter,
    	// receivers, search key and group are reset every time.
    	if (mDailyTaskListLayout != null) {
            mUiContainer.removeView(mDailyTaskListLayout);
            mDailyTaskListLayout = null;
            if (compositeDisposable != null) {
                compositeDisposable.dispose();
            }
        }
    	bizList=null;
    	taskAdapter=null;
    	isNew=true;
    	unregistBroadcast();
    	searchKey=null;
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
        taskGroup=null;
    }

    @Override
    public void hiddenLayout() {
        // GONE keeps the view attached, so addLayout or showLayoutFromStack can show it again
        // without rebuilding it.
        if (mDailyTaskListLayout != null) {
            mDailyTaskListLayout.setVisibility(View.GONE);
        }
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
        	.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
    }

    @Override
    protected boolean isVisible() {
        boolean result = false;
        // True only when the layout exists and is VISIBLE; a detached or hidden layout counts as
        // not visible.
        if (mDailyTaskListLayout != null && mDailyTaskListLayout.getVisibility() == View.VISIBLE) {
            result = true;
        }
        return result;
    }

    public void refreshData() {
        // Used by the task receivers to reload the header and the list from local data.
        initData();
    }

    public void refreshMsgView() {
        int count=0;
        // The badge adds five local counts: chat messages, new messages of kinds 1 and 6, and of
        // kinds 2 and 3 through the method that leaves one category out. For example 40+30+20+10+5
        // = 105, shown as 99.
        count= ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        msgNum = count;
        count= UserDbManager.getInstance(mContext).getNewMessageNum(1, strErr);
        msgNum += count;
        count= UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2, strErr);
        msgNum += count;
        count= UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3, strErr);
        msgNum += count;
        count= UserDbManager.getInstance(mContext).getNewMessageNum(6, strErr);
        msgNum += count;
        if (msgNum>0) {
        	if (msgNum > 99) {
                msgNum = 99;
            }
        	top_msgnum_tv.setVisibility(View.VISIBLE);
        	top_msgnum_tv.setText(msgNum + "");
        	BadgeUtil.setBadgeCount(mContext, msgNum);
        }else {
        	top_msgnum_tv.setVisibility(View.INVISIBLE);
        	BadgeUtil.setBadgeCount(mContext, 0);
        }
        // Friend requests are fetched only when the total is below 99, since a capped badge cannot
        // grow. A total of 97 with three requests gives 100, which getReqFriNum caps at 99.
        if (msgNum < 99) {
            getReqFriNum();
        }
        // The list is rebuilt here too, so refreshing the badge also refreshes the entries.
        initMyBizData();
    }

    @Override
    public void showLayout() {
        // Base show, then attach (which builds the UI on first use), then load. The disposable
        // container is ready before any tap can start a lookup.
        super.showLayout();
        addLayout();
        initData();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }
    
    public void showLayout(TaskGroup taskGroup) {
        super.showLayout();
        // The group is set before addLayout and initData, so the first load already filters by it.
        this.taskGroup= taskGroup;
        addLayout();
        initData();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    @Override
    public void showLayoutFromStack() {
        // Coming back from the page stack only reattaches or shows the view; no data is reloaded.
        addLayout();
    }

    /**
     * 显示软键盘
     */
    public void showSoftInputFromWindow(EditText editText)
    {
        // Focus must be allowed and requested before showSoftInput, or the keyboard has no target
        // and does not open.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
    
    /**
     * Reloads the picture from the URL mApp holds at that moment.
     */
    class UserImgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserImg();
        }
    }

    class CurrentBizChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id is read from the extra named "bizId". When it differs from the header's, it
            // is stored as current and the header is reloaded; a failed write is logged and the
            // header stays unchanged. The list is not rebuilt.
            String bizId = intent.getStringExtra("bizId");
            if (currentBiz == null || !StringUtil.getString(currentBiz.getId(), "").equals(bizId)) {
                boolean res = TaskDao.getInstance(mContext).setCurrentBizId(bizId, strErr);
                if (res) {
                    initCurrentBizData();
                } else {
                    Log.e("haha", "onReceive: " + strErr);
                }
            }
        }
    }

    class TaskUploadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver reads the extra named "bizid", in lower case. A missing or empty id is
            // ignored; any other value reloads the header and list.
            String bizId = intent.getStringExtra("bizid");
            if (!TextUtils.isEmpty(bizId)) {
                refreshData();
            }
        }
    }

    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any task change reloads the header and the list, whatever the intent carries.
            refreshData();
        }
    }

}
