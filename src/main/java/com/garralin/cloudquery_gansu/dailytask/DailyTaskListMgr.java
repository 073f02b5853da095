package com.garralin.cloudquery_gansu.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.ModifyPersonInfoActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.UiManager;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_gansu.dailytask.adapter.TaskConfigAdapter;
import com.garralin.cloudquery_gansu.dailytask.bean.BizRoot;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.FilterBean;
import com.garralin.cloudquery_gansu.gallery.record.GalleryRecordHelper;
import com.garralin.cloudquery_gansu.message.TaskAssignActivity;
import com.garralin.cloudquery_gansu.util.ActivityCollector;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_gansu.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_gansu.util.SobotUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.util.ViewUtil;
import com.garralin.cloudquery_gansu.view.GwEditText;
import com.garralin.cloudquery_gansu.workmate.ContactsActivity;
import com.garralin.cloudquery_gansu.workmate.bean.Personal;
import com.garralin.cloudquery_gansu.workmate.db.ChatDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Task list screen: the current task summary, a searchable list of task entries filtered by a
 * custom/non-custom toggle, and a message badge. It is inflated lazily, and destroyLayout() drops
 * all view, list and receiver state so the next show rebuilds it from scratch.
 */
public class DailyTaskListMgr extends BaseLayoutMgr{
    //顶部view
    private View task_list_top_back;
    private View top_user;
    private ImageView top_user_iv;
    private TextView top_msgnum_tv;
    private View top_search;
    private ImageView top_map_iv;
    private GwEditText et_search;
    private ImageView iv_setting;

    private LinearLayout ll_task_right;
    private LinearLayout ll_task_left;
    private TextView tv_task_right;
    private TextView tv_task_left;
    private View view_task_right;

    //定制任务和非定制任务
    private ImageView iv_task_custom;
    private ImageView iv_task_no_custom;

    //当前任务相关
    private View latest_view;
    private TextView latest_time_tv;
    private View latest_summary_view;
    private TextView latest_name_tv;
    private TextView latest_mynum_tv;
    private TextView latest_weinum_tv;
    private View latest_none_view;

    private View bottomLeft;
    private View bottomCenter;
    private View bottomRight;

    //查看全部
    private View see_all_view;
    private View load_view;
    private View load_new_view;
    private ImageView iv_sobot;

    private RecyclerView task_recyclerview;


    private AddBroadcastReceiver mAddBroadcastReceiver;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private UserImgUpdateReceiver mUserImgUpdateReceiver;
    private CurrentBizChangeReceiver mCurrentBizChangeReceiver;

    private ProgressDialog mProgress;


    private int msgNum = 0;
    private boolean isNew = true;
    private StringBuffer strErr = new StringBuffer();
    private long backTime=0;

    private ViewGroup mDailyTaskListLayout;
    private TaskBiz currentBiz;
    private List<BizRoot> bizList;
    private TaskConfigAdapter taskAdapter;

    private CompositeDisposable compositeDisposable;
    private String searchKey;
    private boolean m_isCustom = true;

    public DailyTaskListMgr(Context context,ViewGroup parent, UiManager uiManager) {
        super(context,parent, uiManager);
    }

    private void creatPrjDir(String defaultPrjName){
        File prjfile = new File(SurveyApp.DAILYTASK_DIR_PATH);
        File tmpFileChild = new File(prjfile.getAbsolutePath() + File.separator + defaultPrjName);
        if (!tmpFileChild.exists()) {
            tmpFileChild.mkdirs();
        }
        GalleryRecordHelper.initRecordDir(tmpFileChild.getAbsolutePath());
    }

    /**
     * Rebuilds bizList in place, because the adapter holds this same list instance and must not be
     * handed a new one. If the task query fails, the list keeps its previous contents and only the
     * error is logged. The flag is stored so that later search edits reuse the current toggle.
     */
    private void getMyBizDataFromDb(boolean isCustom) {
        this.m_isCustom = isCustom;
        List<BizRoot> listTmp = new ArrayList<>();
        List<TaskBiz> taskList = new ArrayList<>();
        boolean isSuc = GalleryDbManager.getInstance(mContext).getTaskBizList(taskList,strErr);
        if(!isSuc){
            Log.e("haha", "getMyBizDataFromDb: " +  strErr);
        }else{
            bizList.clear();
            for (TaskBiz task : taskList) {
                // Order comes from the "SP_BIZ_SETTING" preferences, keyed by entry id. When
                // nothing is stored it defaults to 999, so unconfigured entries sort after any
                // entry with a smaller stored value.
                int orderTmp = (int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", task.getId(), 999);
                task.setOrder(orderTmp);
                // A negative stored order hides the entry entirely, and it is never sorted or
                // shown.
                if (task.getOrder()<0) {
                    continue;
                }
                // Entry with id "1" is left out while its total count is zero.
                if("1".equals(task.getId())&&task.getNumAll()==0){
                    continue;
                }
                // An empty or null search key keeps everything. Otherwise the match is a plain
                // substring test on the name, so it is case-sensitive.
                if(TextUtils.isEmpty(searchKey)){
                    listTmp.add(task);
                }else{
                    if(task.getName().contains(searchKey)){
                        listTmp.add(task);
                    }
                }

            }
            List<LownerConfigInfo> lownerConfigInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
            for(LownerConfigInfo lownerConfig : lownerConfigInfos){
                // Lower config entries share the same order preference and default of 999 as task
                // entries, so both kinds sort on one scale.
                lownerConfig.setOrder((int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", lownerConfig.lowerId, 999));
                if(lownerConfig.getOrder()<0){
                    continue;
                }
                if(TextUtils.isEmpty(searchKey)){
                    listTmp.add(lownerConfig);
                }else{
                    if(lownerConfig.configTaskName.contains(searchKey)){
                        listTmp.add(lownerConfig);
                    }
                }
            }
            // Ascending by order. Collections.sort is stable, so entries with equal order keep
            // their insertion order: task entries first, then lower config entries, each in source
            // order.
            Collections.sort(listTmp, new Comparator<BizRoot>() {
                @Override
                public int compare(BizRoot o1, BizRoot o2) {
                    return compareByOrder(o1,o2);
                }
                public int compareByOrder(BizRoot o1, BizRoot o2){
                    return o1.getOrder()-o2.getOrder();
                }
            });
            for(int j=0;j<listTmp.size();j++){
                if(listTmp.get(j) instanceof LownerConfigInfo){
                    String locaDbpath = ((LownerConfigInfo)listTmp.get(j)).locaDbpath;
                    // Only the first key the map yields is examined (see the break below). Its
                    // f_ywlx decides which toggle the entry belongs to: 0 means custom, anything
                    // else means non-custom. A null map drops the entry.
                    Map<ConfigTaskInfo,List<TaskField>> infos =  ParserConfigTaskManager.getInstance().getConfigInfos(locaDbpath);
                    if(infos!=null){
                        for(ConfigTaskInfo info:infos.keySet()){
                            if(m_isCustom){
                                //定制任务
                                if(info.f_ywlx ==0){
                                    bizList.add(listTmp.get(j));
                                }
                            }else{
                                //非定制任务
                                if(info.f_ywlx !=0){
                                    bizList.add(listTmp.get(j));
                                }
                            }

                            break;
                        }

                    }
                }
            }
            taskAdapter.notifyDataSetChanged();

        }
    }

    private void getReqFriNum(){
        // Skipped when offline or not logged in online, so the badge then shows only the local
        // counts.
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext))
            return;
        final int baseNum = msgNum;
        final List<Personal> waitList = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(() -> {
            boolean success = mApp.getSurveyLogic().getWaitApplyFriendListFromServer(waitList, strErr);
            if (success) {
                ThreadUtil.runOnUiThread(() -> {
                    List<Personal> listDb = new ArrayList<>();
                    for (Personal p : waitList) {
                        if (p.getFriendApplyStatus() == 0) {
                            listDb.add(p);
                        }
                    }
                    // Runs on the UI thread. Pending requests (status 0) are added to the local
                    // total taken when this lookup began, and the sum is capped at 99 again.
                    msgNum = baseNum + listDb.size();
                    if (msgNum > 99){
                        msgNum=99;
                    }
                    if (msgNum > 0) {
                        top_msgnum_tv.setVisibility(View.VISIBLE);
                        top_msgnum_tv.setText("" + msgNum);
                        ShortcutBadger.applyCount(mContext, msgNum);
                    } else {
                        top_msgnum_tv.setVisibility(View.INVISIBLE);
                        ShortcutBadger.applyCount(mContext, 0);
                    }
                });

            }
        });
    }

    private void initBroadcast(){
        mUserImgUpdateReceiver = new UserImgUpdateReceiver();
        mContext.registerReceiver(mUserImgUpdateReceiver, new IntentFilter("user.img.update"));
        mCurrentBizChangeReceiver = new CurrentBizChangeReceiver();
        mContext.registerReceiver(mCurrentBizChangeReceiver, new IntentFilter("current.biz.change"));
        mUploadBroadcastReceiver = new UploadBroadcastReceiver();
        mContext.registerReceiver(mUploadBroadcastReceiver,new IntentFilter("task.uploaded"));
        mAddBroadcastReceiver = new AddBroadcastReceiver();
        mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));

    }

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
            public void onClick(View view) {
                // Leaves this screen for the map. The layout is destroyed and this manager is
                // removed from the stack first, so the manager that is now last is the one
                // restored.
                DailyTaskListMgr.this.destroyLayout();
                List<BaseLayoutMgr> mgrList = mUiMgr.getMgrList();
                mgrList.remove(DailyTaskListMgr.this);
                if(mgrList.size()>0){
                    mgrList.get(mgrList.size()-1).showLayoutFromStack();
                }
                ((MainActivity)mContext).showMapLayout();
                // Records which layout was last active under "SP_LAST_MGR".
                SharedPrefrencesUtil.saveData(mContext, "user", "SP_LAST_MGR", 6);
            }
        });
        latest_summary_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        see_all_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenLayout();
                mUiMgr.getSeeAllMgr().showLayout();
            }
        });
        load_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenLayout();
                mUiMgr.getTaskLoadMgr().showLayout();
            }
        });

        // Each edit trims the text and reloads the list with the current toggle, so clearing the
        // field shows all entries again.
        et_search.addTextChangedListener(new EditAfterTextChangedListenter(){
            @Override
            public void afterTextChanged(Editable editable) {
                searchKey = editable.toString().trim();
                getMyBizDataFromDb(m_isCustom);
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenLayout();
                mUiMgr.getBizSettingMgr().showLayout();

            }
        });


        ll_task_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_task_right.setBackgroundColor(Color.parseColor("#4287FF"));
                ll_task_left.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_task_right.setTextColor(Color.parseColor("#ffffff"));
                tv_task_left.setTextColor(Color.parseColor("#666666"));
                view_task_right.setVisibility(View.VISIBLE);
            }
        });

        ll_task_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_task_right.setBackgroundColor(Color.parseColor("#ffffff"));
                ll_task_left.setBackgroundColor(Color.parseColor("#4287FF"));
                tv_task_left.setTextColor(Color.parseColor("#ffffff"));
                tv_task_right.setTextColor(Color.parseColor("#666666"));
                view_task_right.setVisibility(View.GONE);
            }
        });

        // Initial icons show the custom toggle as selected, matching m_isCustom's default of true.
        iv_task_custom.setImageResource(R.drawable.icon_custom_b);
        iv_task_no_custom.setImageResource(R.drawable.icon_no_custom_w);

        iv_task_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_task_custom.setImageResource(R.drawable.icon_custom_b);
                iv_task_no_custom.setImageResource(R.drawable.icon_no_custom_w);
                getMyBizDataFromDb(true);
            }
        });

        iv_task_no_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_task_custom.setImageResource(R.drawable.icon_custom_w);
                iv_task_no_custom.setImageResource(R.drawable.icon_no_custom_b);
                getMyBizDataFromDb(false);
            }
        });

        iv_sobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SobotUtil.startSobot(mContext);
            }
        });
        bottomLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        bottomCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomCenter.setSelected(true);
            }
        });
        // This screen is the middle bottom tab, so that tab starts out selected.
        bottomCenter.setSelected(true);

        bottomRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ContactsActivity.class);
                // Opens contacts with the layout flag 114.
                intent.putExtra("FLAG_LAYOUT",114);
                mContext.startActivity(intent);
            }
        });


    }

    private void initCurrentBizData(){
        currentBiz = GalleryDbManager.getInstance(mContext).getCurrentBiz(strErr);
        refreshCurrentBizView();
    }

    private void initData(){
        //当前任务
        initCurrentBizData();
        //我的业务
        initMyBizData();
    }

    private void initMyBizData() {
        // bizList and taskAdapter are created together and nulled together in destroyLayout().
        // When both exist, the list is only cleared and refilled, so the adapter's reference stays
        // valid.
        if(bizList==null){
            bizList = new ArrayList<BizRoot>();
        }else{
            bizList.clear();
        }
        if(taskAdapter==null){
            taskAdapter = new TaskConfigAdapter(bizList, mContext);
            taskAdapter.setOnItemClickListener(new TaskConfigAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BizRoot bizRoot, int pos) {
                    if(bizRoot instanceof TaskBiz){
                        final TaskBiz taskBiz = (TaskBiz) bizRoot;
                        String phoen = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                        // Entries with id "2" or "6" need a stored phone number. Without one, the
                        // user is sent to fill in personal info and the task is not opened.
                        if (("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId())) && TextUtils.isEmpty(phoen)) {
                            Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                            intent.putExtra("extra_info", "");
                            intent.putExtra("extra_info_type", 1);
                            mContext.startActivity(intent);
                            return;
                        }
                        // The current task is persisted only when it actually changes. If saving
                        // fails, currentBiz keeps its old value; the tapped task is opened anyway.
                        if (currentBiz == null
                                || !StringUtil.getString(currentBiz.getId(), "")
                                .equals(StringUtil.getString(taskBiz.getId(), ""))) {
                            boolean isSuc = GalleryDbManager.getInstance(mContext).setCurrentBiz(taskBiz.getId(),strErr);
                            if(isSuc){
                                currentBiz = taskBiz;
                                refreshCurrentBizView();
                            }else{
                                Log.e("haha", "onItemClick: " +  strErr);
                            }
                        }
                        if(taskBiz!=null){
                            hiddenLayout();
                            // Type 0 opens the gallery view with an empty filter. Every other type
                            // opens the data view.
                            if(taskBiz.getType() == 0){
                                mUiMgr.getBizGalleryMgr().showLayout();
                                FilterBean filter = new FilterBean();
                                mUiMgr.getBizGalleryMgr().setData(taskBiz,null,filter);
                            }else{
                                mUiMgr.getBizDataMgr().showLayout();
                                mUiMgr.getBizDataMgr().setData(taskBiz,null);
                            }


                        }
                    }else if(bizRoot instanceof LownerConfigInfo){
                        LownerConfigInfo lowerConfig = (LownerConfigInfo) bizRoot;
                        // A lower config flagged as new (isNewMsg == 1) whose local database path
                        // is empty or missing has not been downloaded yet, so the assignment
                        // screen opens instead of the task.
                        if(lowerConfig.isNewMsg==1 && (TextUtils.isEmpty(lowerConfig.locaDbpath) || !new File(lowerConfig.locaDbpath).exists())){
                            //没有下载的任务，跳转至任务下发详情
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                            intent.putExtra("msg_type", 3);
                            mContext.startActivity(intent);
                        }else{
                            String dbPath = lowerConfig.locaDbpath;
                            Map<ConfigTaskInfo,List<TaskField>> infos =  ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
                            // Both a null map and an empty map count as a load failure and show a
                            // toast.
                            if(infos!=null && infos.size()!=0){
                                for(ConfigTaskInfo info : infos.keySet()){
                                    hiddenLayout();
                                    mUiMgr.getConfigTaskMgr().showLayout();
                                    mUiMgr.getConfigTaskMgr().setData(info,infos.get(info));
                                    //界面只显示一条任务
                                    break;
                                }
                            }else{
                                ToastUtil.showMsg(mContext,"获取下发的任务错误!");
                            }
                        }
                    }

                }
            });
            task_recyclerview.setAdapter(taskAdapter);
        }else{
            taskAdapter.notifyDataSetChanged();
        }
        getMyBizDataFromDb(m_isCustom);

    }

    private void initUI(){
        // Runs only when the layout is null, which means after construction or after
        // destroyLayout(). That keeps listeners and the four receivers registered exactly once per
        // inflated layout.
        mDailyTaskListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_list_layout, null);
        task_list_top_back = mDailyTaskListLayout.findViewById(R.id.task_list_top_back);
        top_user = mDailyTaskListLayout.findViewById(R.id.task_list_top_friends_circle);
        top_user_iv = mDailyTaskListLayout.findViewById(R.id.task_list_top_iv_friend_circle);
        top_msgnum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_top_tv_msg_num);
        top_search = mDailyTaskListLayout.findViewById(R.id.task_list_top_search);
        top_map_iv = mDailyTaskListLayout.findViewById(R.id.task_list_top_map);
        et_search = mDailyTaskListLayout.findViewById(R.id.task_list_top_searchkey);
        iv_setting = mDailyTaskListLayout.findViewById(R.id.task_list_top_setting);
        ll_task_right = mDailyTaskListLayout.findViewById(R.id.ll_task_right);
        ll_task_left = mDailyTaskListLayout.findViewById(R.id.ll_task_left);
        tv_task_right = mDailyTaskListLayout.findViewById(R.id.tv_task_right);
        tv_task_left = mDailyTaskListLayout.findViewById(R.id.tv_task_left);
        iv_task_custom = mDailyTaskListLayout.findViewById(R.id.iv_task_custom);
        iv_task_no_custom = mDailyTaskListLayout.findViewById(R.id.iv_task_no_custom);

        latest_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest);
        latest_time_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_time_tv);
        latest_summary_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_summary);
        latest_name_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_name_tv);
        latest_mynum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_mynum_tv);
        latest_weinum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_weinum_tv);
        latest_none_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_none);
        see_all_view = mDailyTaskListLayout.findViewById(R.id.task_list_seeall);
        view_task_right = mDailyTaskListLayout.findViewById(R.id.view_task_right);
        task_recyclerview = mDailyTaskListLayout.findViewById(R.id.task_list_recyclerview);
        task_recyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false));


        load_view = mDailyTaskListLayout.findViewById(R.id.task_list_load);
        load_new_view = mDailyTaskListLayout.findViewById(R.id.task_list_load_new);
        iv_sobot = mDailyTaskListLayout.findViewById(R.id.iv_sobot);
        iv_sobot.setVisibility(View.GONE);

        bottomLeft = mDailyTaskListLayout.findViewById(R.id.map_bottom_left);
        bottomCenter = mDailyTaskListLayout.findViewById(R.id.map_bottom_middle);
        bottomRight = mDailyTaskListLayout.findViewById(R.id.map_bottom_right);

        // Click setup must come after every findViewById above, since it dereferences those views.
        initClick();
        initBroadcast();
        refreshUserImg();
        refreshMsgView();
    }

    private void refreshCurrentBizView(){
        if(currentBiz!=null){
            latest_name_tv.setText(StringUtil.getString(currentBiz.getName(),""));
            // Two counts are read for the current task, using the arguments 9 and 0. When
            // currentBiz is null, the previous texts stay on screen.
            int mineNum = GalleryDbManager.getInstance(mContext).getGalleryNum(currentBiz,9,strErr);
            latest_mynum_tv.setText("" + mineNum);
            int weiNum = GalleryDbManager.getInstance(mContext).getGalleryNum(currentBiz,0,strErr);
            latest_weinum_tv.setText("" + weiNum);
        }
    }

    private void refreshUserImg(){

        if(!TextUtils.isEmpty(mApp.getUserImgUrl())){
            Glide.with(mContext).load(mApp.getUserImgUrl()).apply(mApp.getMapUserImgOption()).into(top_user_iv);
        }
    }

    private void unregistBroadcast(){
        // Each receiver field is nulled after unregistering, so a repeated call skips it instead
        // of unregistering it twice.
        if (mUserImgUpdateReceiver!=null){
            mContext.unregisterReceiver(mUserImgUpdateReceiver);
            mUserImgUpdateReceiver=null;
        }
        if (mCurrentBizChangeReceiver != null) {
            mContext.unregisterReceiver(mCurrentBizChangeReceiver);
            mCurrentBizChangeReceiver = null;
        }
        if(mUploadBroadcastReceiver!=null){
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver=null;
        }
        if(mAddBroadcastReceiver!=null){
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver=null;
        }
    }



    @Override
    protected boolean isVisible() {
        return mDailyTaskListLayout!=null && mDailyTaskListLayout.getVisibility()==View.VISIBLE;
    }

    @Override
    protected void addLayout() {
        // If the view is not attached, it is inflated when needed and then added to the container.
        // If it is already attached, it is only made visible again.
        if(!ViewUtil.checkViewAdded(mUiContainer,mDailyTaskListLayout)){
            if(mDailyTaskListLayout==null){
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskListLayout,params);
        }else{
            mDailyTaskListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Teardown happens before the base back handling and before the map is shown, so receivers
        // are unregistered and the layout is removed first.
        this.destroyLayout();
        super.backBtnClick();
        ((MainActivity)mContext).showMapLayout();

    }

    @Override
    public void destroyLayout() {
        // The disposable is disposed only when a layout existed. showLayout() creates a new one
        // once this one is disposed.
        if(mDailyTaskListLayout!=null){
            mUiContainer.removeView(mDailyTaskListLayout);
            mDailyTaskListLayout=null;
            if(compositeDisposable!=null)
                compositeDisposable.dispose();
        }
        // Nulling these forces initMyBizData() to build a new list and adapter bound to the next
        // inflated RecyclerView. The toggle flag is reset to true to match the initial icons set
        // in initClick().
        bizList = null;
        taskAdapter = null;
        isNew = true;
        m_isCustom = true;
        unregistBroadcast();
        searchKey = null;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void hiddenLayout() {
        // Hiding keeps the receivers registered, so broadcasts still refresh this screen while
        // another layout is on top.
        if(mDailyTaskListLayout!=null){
            mDailyTaskListLayout.setVisibility(View.GONE);
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    public void refreshData() {
        initData();
    }

    /**
     * Sums the unread counts from the chat and user databases and caps the result at 99 for the
     * badge and launcher icon. The server friend-request count is fetched only while the total is
     * below 99. The task list is then reloaded.
     */
    public void refreshMsgView(){
        msgNum = ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(1, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(6, strErr);
        if (msgNum > 0) {
            if(msgNum>99){
                msgNum=99;
            }
            top_msgnum_tv.setVisibility(View.VISIBLE);
            top_msgnum_tv.setText("" +  msgNum);
            ShortcutBadger.applyCount(mContext, msgNum);
        } else {
            top_msgnum_tv.setVisibility(View.INVISIBLE);
            ShortcutBadger.applyCount(mContext, 0);
        }
        if(msgNum<99){
            getReqFriNum();
        }
        initMyBizData();
    }

    @Override
    public void showLayout() {
        // The disposable is created after initData(), so it is in place only after the first data
        // load.
        super.showLayout();
        addLayout();
        initData();
        if(compositeDisposable==null || compositeDisposable.isDisposed()){
            compositeDisposable = new CompositeDisposable();
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        initData();
    }

    public void showSoftInputFromWindow(EditText editText) {
        // The field must be made focusable before requestFocus() can succeed, and it needs focus
        // before showSoftInput() will open the keyboard for it.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Sets the current task from the "bizId" extra, but only when it differs from the one shown.
     * It then reloads the current task from the database rather than trusting the intent.
     */
    class CurrentBizChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tmpId = intent.getStringExtra("bizId");
            if(currentBiz == null || !StringUtil.getString(currentBiz.getId(),"").
                    equals(tmpId)){
                boolean isSuc = GalleryDbManager.getInstance(mContext).setCurrentBiz(tmpId,strErr);
                if(isSuc){
                    initCurrentBizData();
                }else{
                    Log.e("haha", "onReceive: " +  strErr);
                }
            }
        }
    }

    class UserImgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserImg();
        }
    }

    /**
     * Expects a non-empty "bizid" extra (lower case, unlike the current-task broadcast). Any such
     * upload refreshes the whole screen, not just that task.
     */
    class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (TextUtils.isEmpty(bizId)) {
                return;
            }
            refreshData();
        }
    }

    /**
     * Same rule as the upload receiver: a non-empty "bizid" extra triggers a full refresh, and
     * anything else is ignored.
     */
    class AddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (TextUtils.isEmpty(bizId)) {
                return;
            }
            refreshData();
        }
    }


}
