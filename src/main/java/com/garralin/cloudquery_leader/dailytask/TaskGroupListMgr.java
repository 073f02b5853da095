/*
 * Builds the business application center screen from a tree of task groups. The tree combines two
 * hard-coded groups with the groups returned by AllConfigTaskInfoHelper. viewType 1 shows the
 * top-level groups as a two-column grid; viewType 2 shows them as a left list, with the selected
 * group's children on the right. The first show inflates the view through initUI, which wires the
 * back button, registers a "taskgroup.change" receiver and calls initData; initData rebuilds the
 * tree and then creates or refreshes the adapters through initRecyclers. All adapters and click
 * handlers share the root list taskGroups and the isSelected flags on its entries.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.view.SimpleMessageDialog;
import com.mitavan.landcloud.module.bean.BizBaseBean;
import com.mitavan.landcloud.module.bean.BizStatisticsBean;

import app.db2.TaskDao;
import app.recycler.ItemViewHolder;
import sdk.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;

/**
 * 任务
 */
public class TaskGroupListMgr extends BaseLayout {
    //根布局
    private ViewGroup rootView;
    //后退按钮
    private LinearLayout titleBack;
    // 标题
    private TextView titleTv;
    /**
     * Empty-state text. initData shows it and hides both mode containers when the tree has no
     * top-level group, and hides it otherwise.
     */
    private TextView tv_empty;
    /**
     * Grid container. Only viewType 1 makes it visible.
     */
    private View view_task1;
    /**
     * Two-pane container. Only viewType 2 makes it visible.
     */
    private View view_task2;
    private View view_divider;
    //动态布局
    private RecyclerView leftRecyclerView;
    /**
     * Lists the children of whichever top-level group is currently selected in the left pane.
     */
    private RecyclerView rightRecyclerView;
    /**
     * Two-column grid of top-level groups for viewType 1.
     */
    private RecyclerView oneRecyclerView;
    /**
     * Registered in initBroadcast and unregistered and nulled only in backBtnClick. destroyLayout
     * alone leaves it registered.
     */
    private TaskGroupChangeReceiver taskGroupChangeBroadcastReceiver;

    //显示的业务类型
    private int viewType;


    /**
     * Created once by initRecyclers; later calls only notify it. destroyLayout nulls it so the
     * next inflate builds a new adapter for the new RecyclerView.
     */
    private com.wenld.multitypeadapter.CommonAdapter<TaskGroup> oneAdapter;
    /**
     * Left-pane adapter over the root list. Its click handler moves the single selection and
     * repopulates rightAdapter.
     */
    private com.wenld.multitypeadapter.CommonAdapter<TaskGroup> leftAdapter;
    /**
     * Right-pane adapter. Its items are swapped to the selected root's child list, not kept as one
     * fixed list.
     */
    private com.wenld.multitypeadapter.CommonAdapter<TaskGroup> rightAdapter;

    /**
     * Roots of the tree, filled by createTree from allTaskGroups. Each root holds its children in
     * its own taskGroups list. This list is shared by oneAdapter, leftAdapter and the click
     * handlers.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    /**
     * Flat input to createTree: the two hard-coded groups first, then the filtered configured
     * groups.
     */
    private List<TaskGroup> allTaskGroups = new ArrayList<>();

    public TaskGroupListMgr(Context context, ViewGroup uiContainer, MgrRegistry registry) {
        super(context, uiContainer, registry);
    }

    @Override
    public void showLayout() {
        // Keeps whatever viewType was set earlier. Before any call to showLayout(int), viewType is
        // 0, so initRecyclers builds no adapter and neither container is shown.
        super.showLayout();
        addLayout();
    }

    public void showLayout(int viewType) {
        super.showLayout();
        // viewType must be set before addLayout, because the first inflate reads it in initData
        // and initRecyclers. If rootView already exists, addLayout only attaches or unhides it, so
        // a changed viewType does not rebuild the lists.
        this.viewType = viewType;
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Reuses the existing rootView and data without calling super.showLayout. Nothing is
        // reloaded unless destroyLayout has nulled rootView, in which case initUI runs again.
        addLayout();
    }

    @Override
    protected void addLayout() {
        // If rootView is not in the container, it is inflated when null and then added with
        // match-parent params. If it is already attached, it only needs unhiding after
        // hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (null == rootView) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        // The view is removed first, and then the activity restores its default layout. This cast
        // requires mContext to be a MainActivity.
        destroyLayout();
        //底部tab显示
        ((MainActivity) mContext).showDefaultLayout();

        if (null != taskGroupChangeBroadcastReceiver) {
            mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
            taskGroupChangeBroadcastReceiver = null;
        }
    }

    @Override
    public void destroyLayout() {
        if (null != rootView) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        // Only the roots are cleared here; allTaskGroups is cleared at the start of the next
        // initData. Nulling the adapters makes initRecyclers create new ones and attach them to
        // the freshly inflated RecyclerViews.
        taskGroups.clear();
        if (null != leftAdapter) {
            leftAdapter = null;
        }
        if (null != rightAdapter) {
            rightAdapter = null;
        }
        if (null != oneAdapter) {
            oneAdapter = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (null != rootView) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        // Returns false both after hiddenLayout (GONE) and after destroyLayout (rootView null).
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }


    private void initUI() {
        if (rootView == null) {
            // Inflated without a parent. addLayout supplies the match-parent layout params when it
            // adds the view.
            rootView = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.task_group_list_layout, null);
        }

        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleTv.setText("业务应用中心");
        tv_empty = rootView.findViewById(R.id.tv_empty);
        view_task2 = rootView.findViewById(R.id.view_task2);
        view_divider = rootView.findViewById(R.id.view_divider);
        leftRecyclerView = rootView.findViewById(R.id.recycler_view_left);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rightRecyclerView = rootView.findViewById(R.id.recycler_view_right);
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Only the right pane gets the vertical gray divider between child items.
        DividerItemDecoration recyclerGridDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        recyclerGridDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.gray_divider));
        rightRecyclerView.addItemDecoration(recyclerGridDecoration);

        //一级页面RecyclerView
        view_task1 = rootView.findViewById(R.id.view_task1);
        oneRecyclerView = rootView.findViewById(R.id.recycler_view_one);
        // Two columns. The grid adapter also sizes each cell to half the screen width.
        oneRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Must run after every findViewById above. initData toggles tv_empty and the containers
        // and attaches adapters to the RecyclerViews, so all of them must already be found.
        initClick();
        initBroadcast();
        initData();
    }

    private void initBroadcast() {
        taskGroupChangeBroadcastReceiver = new TaskGroupChangeReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(mContext, taskGroupChangeBroadcastReceiver, new IntentFilter("taskgroup.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

    }

    private void initData() {
        // Cleared first because the receiver can call initData repeatedly; otherwise groups would
        // pile up on each broadcast.
        allTaskGroups.clear();
        // Hard-coded child group. Its parentId equals the id of taskGroup_b below, so createTree
        // hangs it under that root.
        TaskGroup taskGroup_c = new TaskGroup();
        taskGroup_c.id = "gtbgdcjz";
        taskGroup_c.name = "2023年度全国国土变更调查举证";
        taskGroup_c.parentId = "23";
        taskGroup_c.createDate = String.valueOf(System.currentTimeMillis());

        // Hard-coded root (parentId "-1"). It is added to allTaskGroups before any configured
        // group, so it becomes taskGroups.get(0) and is the group selected first.
        TaskGroup taskGroup_b = new TaskGroup();
        taskGroup_b.id = "23";
        taskGroup_b.name = "2023年度全国国土变更调查举证";
        taskGroup_b.parentId = "-1";
        taskGroup_b.createDate = String.valueOf(System.currentTimeMillis());

        allTaskGroups.add(taskGroup_b);
        allTaskGroups.add(taskGroup_c);
        // Copies the configured groups, skipping any whose id is "11" or whose name is the fixed
        // "云核查" name.
        List<TaskGroup> taskgroups = AllConfigTaskInfoHelper.getHelper().getAllTaskGroup();
        for (int i = 0; i < taskgroups.size(); i++) {
            if (!"11".equals(taskgroups.get(i).id)
                    && !"云核查".equals(taskgroups.get(i).name)) {
                allTaskGroups.add(taskgroups.get(i));
            }
        }
        //没有配置任务的分类
        List<LownerConfigInfo> taskGroupbEmpty = AllConfigTaskInfoHelper.getHelper().getLowerConfigTasksEmptyClassId();
        if (!CollectionUtil.isNotEmpty(taskGroupbEmpty)) {
            ArrayList<TaskBiz> taskBizsLevel = new ArrayList<TaskBiz>();
            StringBuffer errMsg = new StringBuffer();
            boolean ssresult = TaskDao.getInstance(mContext).getAllBizs(taskBizsLevel, errMsg);
            if (ssresult) {
                CollectionUtil.isNotEmpty(taskBizsLevel);
            }
        }
        // createTree only appends, so the old roots must be removed before rebuilding.
        taskGroups.clear();
        createTree(allTaskGroups, taskGroups);
        if (CollectionUtil.isNotEmpty(taskGroups)) {
            tv_empty.setVisibility(View.GONE);
            // Only viewTypes 1 and 2 reveal a container. Any other value hides tv_empty and shows
            // nothing else.
            if (viewType == 1) {
                view_task1.setVisibility(View.VISIBLE);
            } else if (viewType == 2) {
                view_task2.setVisibility(View.VISIBLE);
            }
            // Selecting the first root gives the right pane a child list to show and gives the
            // left pane a highlighted entry.
            taskGroups.get(0).isSelected = true;
            initRecyclers();
        } else {
            tv_empty.setVisibility(View.VISIBLE);
            view_task1.setVisibility(View.GONE);
            view_task2.setVisibility(View.GONE);
        }
    }

    /**
     * The first call in each mode creates and attaches that mode's adapters. Later calls, such as
     * a broadcast-driven initData, only notify them, or for the right pane re-point them to the
     * selected root's children.
     */
    private void initRecyclers() {
        //第一级
        if (viewType == 1) {
            if (oneAdapter == null) {
                oneAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_grid) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskGroup bean, int position) {
                        // Fixes each cell at half by a third of the screen width. For example, a
                        // screen 1080 px wide gives 540 by 360 px cells, two per row.
                        holder.getItemView().setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(mContext) / 2, DensityUtil.getScreenWidth(mContext) / 3));
                        final ImageView iv_bg = (ImageView) holder.getView(R.id.iv_bg);
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(bean.name);
                        // Icons are chosen by substring match on the name, and the first branch
                        // that matches wins. A name containing two of these keywords gets the icon
                        // of the earlier one.
                        if (bean.name.contains("集约节约")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_jyjy).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("省级监督")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_sjjd).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("掌上田管")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_zstg).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("城市空间监测")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_cskjjc).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("临时用地")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_lsyd).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("矿产资源监管")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_cczyjg).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("日常变更")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_rcbg).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("土壤普查")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_trpc).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("耕地保护")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_gdbh).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("国家督察")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_gjdc).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("国土调查")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_gtdc).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("林草湿调查")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_lcsddc).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else if (bean.name.contains("土地卫片")) {
                            Glide.with(mContext).asBitmap().load(R.mipmap.icon_task_tdwp).apply(new RequestOptions()
                                    .placeholder(R.mipmap.bg_task_group1)
                                    .error(R.mipmap.bg_task_group1)).into(iv_bg);
                        } else {
                            // Falls back to the group's remote image. The load is skipped when
                            // imgUrl is empty or the literal string "null".
                            if ((!TextUtils.isEmpty(bean.imgUrl)) && (!"null".equals(bean.imgUrl))) {
                                Glide.with(mContext).asBitmap().load(bean.imgUrl).apply(new RequestOptions()
                                        .placeholder(R.mipmap.bg_task_group1)
                                        .error(R.mipmap.bg_task_group1)).into(iv_bg);
                            }
                        }

                        ColorMatrix matrix = new ColorMatrix();
                        // Saturation 0 renders the icon in grayscale for disabled groups ("0"); 1
                        // leaves its colors unchanged.
                        float value = "0".equals(bean.enable) ? 0f : 1f;
                        matrix.setSaturation(value);
                        iv_bg.setColorFilter(new ColorMatrixColorFilter(matrix));
                        holder.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Disabled groups stop here with a no-permission toast, before any
                                // navigation or app launch.
                                if ("0".equals(bean.enable)) {
                                    ToastUtil.showMsgInCenterLong(mContext,"暂无权限，无法使用！");
                                    return;
                                }
                                if (TextUtils.isEmpty(bean.pacName)) {
                                    // Only an exact match on this fixed name goes to the external
                                    // module. Other groups without a package name open the daily
                                    // task list.
                                    if (bean.name.equals("2023年度全国国土变更调查举证")) {
                                      // This flag is written by initMitavanSDK with the init
                                      // result. Once it is true, later clicks query directly
                                      // without initializing again.
                                      boolean jinSDK = (boolean) SharedPrefrencesUtil.getData(mContext, "user", "initJinAoSdk", false);
                                        if (jinSDK) {
                                            // Opens the detail view using the biz, task and user
                                            // codes of the first statistics entry only.
                                            com.mitavan.landcloud.module.ModuleManager.getInstance().queryBizStatistics(list -> {
                                                if (CollectionUtil.isNotEmpty(list)) {
                                                    //跳转到详情
                                                    BizBaseBean build = new BizBaseBean();
                                                    build.setBizCode(list.get(0).getBizCode())
                                                            .setTaskCode(list.get(0).getTaskCode())
                                                            .setUserTag(list.get(0).getUserTag());
                                                    com.mitavan.landcloud.module.ModuleManager.getInstance().openBizDetail(build);
                                                } else {
                                                    ThreadUtil.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showMsg(mContext,"未获取到相关数据!");
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // SDK尚未初始化，先初始化
                                            initMitavanSDK();
                                        }
                                    } else {
                                        // Hides this screen rather than destroying it, so rootView
                                        // and its data survive for addLayout to unhide.
                                        hiddenLayout();
                                        mUiMgr.getDailyTaskListMgr().showLayout(bean);
                                    }
                                } else {
                                    // The group names another app by pacName. If that app is
                                    // installed, it is launched; otherwise, if args supply an
                                    // apkUrl, a download is offered.
                                    boolean isInstall = ShareFileDialog.isAppInstalled(mContext, bean.pacName);
                                    if (isInstall) {
                                        try {
                                            Intent intent;
                                            if (!TextUtils.isEmpty(bean.args) && !"null".equals(bean.args)) {
                                                JSONObject jsonObject = new JSONObject(bean.args);
                                                String path = jsonObject.optString("path");
                                                // An args object with no "path" falls back to the
                                                // package's default launch intent.
                                                if (TextUtils.isEmpty(path)) {
                                                    intent = mContext.getPackageManager().getLaunchIntentForPackage(bean.pacName);
                                                    mContext.startActivity(intent);
                                                    return;
                                                }
                                                // getString throws when "businesskey" is missing.
                                                // The catch below turns that into the open-failed
                                                // toast.
                                                String businesskey = jsonObject.getString("businesskey");
                                                intent = new Intent();
                                                String username = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                                                String userid = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                                // Targets the activity named by "path" in the other
                                                // package explicitly, passing the stored user token,
                                                // id and name as extras.
                                                intent.setClassName(bean.pacName, path);
                                                intent.putExtra("token", token);
                                                intent.putExtra("userid", userid);
                                                intent.putExtra("username", username);
                                                // In grid mode the group's own businesskey is level
                                                // 1 and level 2 is empty. The two-pane handler
                                                // instead takes level 1 from the selected root.
                                                intent.putExtra("bsTypeLevel1", businesskey);
                                                intent.putExtra("bsTypeLevel2", "");
                                                // NEW_TASK lets the other app's activity start in
                                                // its own task.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(intent);
                                            } else {
                                                intent = mContext.getPackageManager().getLaunchIntentForPackage(bean.pacName);
                                                mContext.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showMsgInCenterLong(mContext,  "打开应用失败");
                                        }
                                    } else {
                                        // Missing apps are offered for download only when args
                                        // contain an "apkUrl". Parse failures and a missing key
                                        // fall through to the install-first toast.
                                        if (!TextUtils.isEmpty(bean.args) && !"null".equals(bean.args)) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(bean.args);
                                                String apkUrl = jsonObject.getString("apkUrl");
                                                showIsInstall("您未下载支持该业务的应用，暂时无法使用相关功能，是否下载安装？", apkUrl);
                                                return;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ToastUtil.showMsgInCenterLong(mContext,  "请先安装支持该业务的应用");
                                    }
                                }
                            }
                        });
                    }
                };
                // Binds the grid to the shared root list, so later changes to taskGroups show on
                // notifyDataSetChanged.
                oneAdapter.setItems(taskGroups);
                oneRecyclerView.setAdapter(oneAdapter);
            } else {
                oneAdapter.notifyDataSetChanged();
            }
        } else if (viewType == 2) {
            //rightAdapter初始化
            if (rightAdapter == null) {
                rightAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_right) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskGroup bean, int position) {
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(bean.name);
                        holder.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("0".equals(bean.enable)) {
                                    ToastUtil.showMsgInCenterLong(mContext,"暂无权限，无法使用！");
                                    return;
                                }
                                // In the right pane, every child without a package name opens the
                                // daily task list directly. The external-module branch exists only
                                // in grid mode.
                                if (TextUtils.isEmpty(bean.pacName)) {
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskListMgr().showLayout(bean);
                                } else {
                                    boolean isInstall = ShareFileDialog.isAppInstalled(mContext, bean.pacName);
                                    if (isInstall) {
                                        try {
                                            Intent startIntent;
                                            if (!TextUtils.isEmpty(bean.args) && !"null".equals(bean.args)) {
                                                // Level 1 comes from the selected left root's args
                                                // and stays "" if that root has no args. For
                                                // example, root args {"businesskey":"A"} and item
                                                // args {"path":"x.Y","businesskey":"B"} start x.Y
                                                // with bsTypeLevel1 "A" and bsTypeLevel2 "B".
                                                String bsTypeLevel1 = "";
                                                for (TaskGroup taskGroup : taskGroups) {
                                                    if (taskGroup.isSelected) {
                                                        if (! TextUtils.isEmpty(taskGroup.args) && !"null".equals(taskGroup.args)) {
                                                            JSONObject jsonObject = new JSONObject(taskGroup.args);
                                                            bsTypeLevel1 = jsonObject.getString("businesskey");
                                                        }
                                                        break;
                                                    }
                                                }
                                                startIntent = new Intent();
                                                String username = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                                                String userid = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                                JSONObject jsonObject = new JSONObject(bean.args);
                                                // Unlike grid mode, "path" is required here. A
                                                // missing path or businesskey throws, and the catch
                                                // shows the open-failed toast.
                                                String path = jsonObject.getString("path");
                                                String bsTypeLevel2 = jsonObject.getString("businesskey");
                                                startIntent.setClassName(bean.pacName, path);
                                                startIntent.putExtra("token", token);
                                                startIntent.putExtra("userid", userid);
                                                startIntent.putExtra("username", username);
                                                startIntent.putExtra("bsTypeLevel1", bsTypeLevel1);
                                                startIntent.putExtra("bsTypeLevel2", bsTypeLevel2);
                                                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(startIntent);
                                            } else {
                                                startIntent = mContext.getPackageManager().getLaunchIntentForPackage(bean.pacName);
                                                mContext.startActivity(startIntent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showMsgInCenterLong(mContext,  "打开应用失败");
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(bean.args) && !"null".equals(bean.args)) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(bean.args);
                                                String apkUrl = jsonObject.getString("apkUrl");
                                                showIsInstall("您未下载支持该业务的应用，暂时无法使用相关功能，是否下载安装？", apkUrl);
                                                return;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ToastUtil.showMsgInCenterLong(mContext,  "请先安装支持该业务的应用");
                                    }
                                }
                            }
                        });

                    }
                };
                // Shows the selected root's children. initData has always selected a root before
                // this runs, since it is only reached when taskGroups is not empty.
                for (TaskGroup taskGroup : taskGroups) {
                    if (taskGroup.isSelected) {
                        rightAdapter.setItems(taskGroup.taskGroups);
                        break;
                    }
                }

                rightRecyclerView.setAdapter(rightAdapter);
            } else {
                // After a rebuild, the selection is back on the first root, so the right pane is
                // re-pointed to that root's new child list.
                for (TaskGroup taskGroup : taskGroups) {
                    if (taskGroup.isSelected) {
                        rightAdapter.setItems(taskGroup.taskGroups);
                        break;
                    }
                }
                rightAdapter.notifyDataSetChanged();
            }

            //左侧
            if (leftAdapter == null) {
                leftAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_left) {
                    @Override
                    protected void convert(ItemViewHolder holder, final TaskGroup bean, int position) {
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(bean.name);
                        // The selected state drives the highlighted look of the left entry.
                        tv_name.setSelected(bean.isSelected);
                        tv_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clicking the already selected root does nothing. Otherwise every
                                // root is cleared and then the clicked one is set, so exactly one
                                // root stays selected.
                                if (!bean.isSelected) {
                                    for (TaskGroup taskGroup : taskGroups) {
                                        taskGroup.isSelected = false;
                                    }
                                    bean.isSelected = true;
                                    leftAdapter.notifyDataSetChanged();
                                    // Replaces the right pane's items with the clicked root's own
                                    // child list.
                                    rightAdapter.setItems(bean.taskGroups);
                                    rightAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                };
                leftAdapter.setItems(taskGroups);
                leftRecyclerView.setAdapter(leftAdapter);
            } else {
                leftAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the SDK config from the stored access token and user id, then initializes
     * asynchronously. The result is saved to the "initJinAoSdk" preference that the grid click
     * checks.
     */
    private void initMitavanSDK() {
        String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
        String userId= (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
        SdkConfig build = new SdkConfig();
        build.setToken(token)
                .setUserId(userId)
                .setServerUrl("https://sdk-server.example:5443")
                .setAppName("Mitavan/landcloud_k_gansu");
        com.mitavan.landcloud.module.ModuleManager.getInstance().initSdk(build, statue -> {
            LogUtils.e("ssss111", "今奥初始化:" + statue);
            SharedPrefrencesUtil.saveData(mContext, "user", "initJinAoSdk", statue);
            if (statue) {
                // On a successful init, this continues straight into the statistics query, so one
                // click both initializes and opens the detail.
                com.mitavan.landcloud.module.ModuleManager.getInstance().queryBizStatistics(list -> {
                    if (CollectionUtil.isNotEmpty(list)) {
                        //跳转到详情
                        BizBaseBean bizBean = new BizBaseBean();
                        bizBean.setBizCode(list.get(0).getBizCode())
                                .setTaskCode(list.get(0).getTaskCode())
                                .setUserTag(list.get(0).getUserTag());

                        com.mitavan.landcloud.module.ModuleManager.getInstance().openBizDetail(bizBean);
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext,"未获取到相关数据!");
                            }
                        });
                    }
                });
            } else {
                // Routed through ThreadUtil.runOnUiThread so the toast is shown on the UI thread,
                // whatever thread delivers the init result.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext,"今奥SDK初始化失败");
                    }
                });
            }
        });
    }

    /**
     * Depth-first search: at each level it checks a node's id, then that node's descendants,
     * before moving to the next sibling. The child is attached to the first node whose id equals
     * its parentId. It returns false if no such node exists, and the child is then left out. For
     * example, parentId "23" matches the hard-coded root, so that child joins the root's list.
     */
    private boolean addNodeToTree(TaskGroup taskGroups, List<TaskGroup> taskGroupList) {
        for (int j = 0; j < taskGroupList.size(); j++) {
            if (taskGroups.parentId.equals(taskGroupList.get(j).id)) {
                taskGroupList.get(j).taskGroups.add(taskGroups);
                return true;
            }

            if (CollectionUtil.isNotEmpty(taskGroupList.get(j).taskGroups)) {
                if (addNodeToTree(taskGroups, taskGroupList.get(j).taskGroups)) {
                    return true;
                }
            }
        }
        return false;
    }

    //确认父节点，把子节点添加到父节点的taskGroup中
    private void createTree(List<TaskGroup> dataList, List<TaskGroup> diskList) {

        //找到所有的顶层节点
        for (int i = 0; i < dataList.size(); i++) {
            // First pass: every group with parentId "-1" becomes a root, in list order.
            if ("-1".equals(dataList.get(i).parentId)) {
                diskList.add(dataList.get(i));
            }
        }

        //遍历拼接所有的子节点
        for (int i = 0; i < dataList.size(); i++) {
            // Second pass, in list order. A child can only attach once its parent is already in
            // the tree, so a grandchild listed before its own parent is not placed.
            if (!"-1".equals(dataList.get(i).parentId)) {
                boolean isResult = addNodeToTree(dataList.get(i), diskList);
            }
        }
    }


    /**
     * Download URL handed from the dialog's positive click to installApk. It must be set before
     * setInstallPermission runs.
     */
    private String apkUrl;

    // 设置安装未知应用权限设置
    public void setInstallPermission() {

        // From API 26 on, installing downloaded APKs needs the per-app unknown-sources permission.
        // Older versions need no grant, so the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0及以上需要安装未知应用权限
            PackageManager packageManager = mContext.getPackageManager();
            boolean b = packageManager.canRequestPackageInstalls();
            if (!b) {
                // Only opens the settings page. The download is not started here.
                toInstallPermissionSettingIntent();
            } else {
                // 已经有权限安装的了，直接安装
                installApk();
            }
        } else {
            // 低于8.0无需授权
            installApk();
        }
    }

    /**
     * 安装apk
     */
    public void installApk() {
        // Passes the stored apkUrl to UpdateApkUtil.downOtherFile. Calling this before
        // showIsInstall has set apkUrl passes null.
        PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
        apkInfo.path = apkUrl;
        UpdateApkUtil.downOtherFile(apkInfo, mContext);
    }

    /**
     * 跳转到安装位置来源设置页
     */
    private void toInstallPermissionSettingIntent() {
        // The package URI points the unknown-sources settings at this app's own entry. The cast
        // that follows requires mContext to be an Activity.
        Uri fromParts = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, fromParts);
        ((Activity) mContext).startActivityForResult(intent, 2222);
    }

    /**
     * Two-button prompt. Cancel only dismisses; download validates the URL and network before
     * asking for install permission.
     */
    private void showIsInstall(String content, final String downloadUrl) {
        //提示下载安装
        final SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(mContext, content, "温馨提示", 2);
        simpleMessageDialog.setButtonTexts("取消", "下载");
        simpleMessageDialog.setListener(new SimpleMessageDialog.SimpleDialogListener() {

            @Override
            public void onNegativeClick(SimpleMessageDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(SimpleMessageDialog dialog) {
                //下载其他业务应用
                dialog.dismiss();
                // An empty URL ends the flow with a toast, before any network or permission check.
                if (TextUtils.isEmpty(downloadUrl)) {
                    ToastUtil.showMsg(mContext,"下载失败，下载地址为空！");
                    return;
                }

                //判断当前是否有网络
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    // Without a connection, the flow stops before apkUrl is stored or any
                    // permission page is opened.
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                //申请下载安装权限
                apkUrl = downloadUrl;
                // Stores the URL and then branches on install permission: either the download
                // starts or the settings page opens.
                setInstallPermission();
            }
        });
        simpleMessageDialog.show();
        simpleMessageDialog.setWidthRatio(0.85);
    }

    /**
     * Every "taskgroup.change" broadcast re-runs initData against the views currently held. The
     * tree is rebuilt and the existing adapters are refreshed.
     */
    class TaskGroupChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
}
