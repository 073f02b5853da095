/*
 * Shows a full-screen list of task groups inside a container. On first use, addLayout inflates the
 * view through initUI, which wires the back button, registers a broadcast receiver and calls
 * initData. initData builds a fixed two-node list, turns it into a tree by parentId, and makes
 * panel 1 or panel 2 visible according to viewType; only viewType 1 gets a grid adapter. While the
 * receiver is registered, a "taskgroup.change" broadcast reruns initData. Pressing back destroys
 * the views, returns to the main activity's default layout and unregisters the receiver.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.SimpleMessageDialog;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

/**
 * 任务列表
 */
public class CloudTaskGroupListMgr extends BaseLayout {

    private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView titleTv;
    /**
     * Root nodes of the tree built by createTree; this list is also the one handed to the grid
     * adapter.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    private RecyclerView rightRecyclerView;
    private RecyclerView leftRecyclerView;
    private RecyclerView oneRecyclerView;
    private View view_task1;
    private View view_task2;
    private View view_divider;
    private CommonAdapter<TaskGroup> rightAdapter;
    private CommonAdapter<TaskGroup> leftAdapter;
    private CommonAdapter<TaskGroup> oneAdapter;
    /**
     * A value of 1 makes the grid panel visible and 2 makes the second panel visible; any other
     * value, including the default 0, makes neither visible.
     */
    private int viewType;
    /**
     * Flat list of every group, each pointing to its parent through parentId; createTree reads it
     * in order.
     */
    private List<TaskGroup> allTaskGroups = new ArrayList<>();
    private TextView tv_empty;
    private TaskGroupChangeReceiver taskGroupChangeBroadcastReceiver;

    public CloudTaskGroupListMgr(Context context, ViewGroup uiContainer, MgrRegistry registry) {
        super(context, uiContainer, registry);
    }

    /**
     * Depth-first search: each node at this level is checked as the parent before its own children
     * are searched, and the first node whose id equals taskGroup.parentId receives the node.
     * Returns false when no parent is found, and the caller then drops the node.
     * taskGroup.parentId must be non-null.
     */
    private boolean addNodeToTree(TaskGroup taskGroup, List<TaskGroup> allCaseKinds) {
        for (int i = 0; i < allCaseKinds.size(); i++) {
            if (taskGroup.parentId.equals(allCaseKinds.get(i).id)) {
                allCaseKinds.get(i).taskGroups.add(taskGroup);
                return true;
            }

            if (CollectionUtil.isNotEmpty(allCaseKinds.get(i).taskGroups)) {
                boolean isAdded = addNodeToTree(taskGroup, allCaseKinds.get(i).taskGroups);
                if (isAdded) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Roots are the nodes whose parentId is "-1". Every other node is attached to a parent that is
     * already in the tree, so a child listed before its parent is left out. With initData's list,
     * "empty_parent" becomes the root and "empty" its only child.
     */
    private void createTree(List<TaskGroup> allCaseKinds, List<TaskGroup> caseKindTree) {
        for (int i = 0; i < allCaseKinds.size(); i++) {
            if ("-1".equals(allCaseKinds.get(i).parentId)) {//将根节点先添加到树
                caseKindTree.add(allCaseKinds.get(i));
            } else {
                addNodeToTree(allCaseKinds.get(i), caseKindTree);
            }
        }
    }

    private void initBroadcast() {
        taskGroupChangeBroadcastReceiver = new TaskGroupChangeReceiver();
        // Not exported, so other apps cannot send to it; the receiver stays registered until
        // backBtnClick unregisters it.
        ContextCompat.registerReceiver(mContext, taskGroupChangeBroadcastReceiver, new IntentFilter("taskgroup.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void addLayout() {
        // If the view is already in the container it is only made visible again, keeping its state
        // from an earlier hiddenLayout. Otherwise it is inflated if needed and added to fill the
        // container.
        boolean hasAdded = ViewUtil.checkViewAdded(mUiContainer, rootView);
        if (!hasAdded) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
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
        // Cleared first because the receiver can rerun this method; without the clear, nodes would
        // pile up on each broadcast.
        allTaskGroups.clear();
        TaskGroup taskGroup = new TaskGroup();//空组
        taskGroup.id = "empty";
        taskGroup.name = "快捷任务";
        taskGroup.parentId = "empty_parent";
        taskGroup.createDate = String.valueOf(System.currentTimeMillis());
        TaskGroup taskGroup1 = new TaskGroup();
        taskGroup1.id = "empty_parent";
        taskGroup1.name = "快捷任务";
        taskGroup1.parentId = "-1";
        taskGroup1.createDate = String.valueOf(System.currentTimeMillis());
        // The parent goes in before the child, because createTree can only attach a node whose
        // parent is already in the tree.
        allTaskGroups.add(taskGroup1);
        allTaskGroups.add(taskGroup);

        // Rebuilt on each call, so a broadcast refresh yields a fresh tree.
        taskGroups.clear();
        createTree(allTaskGroups, taskGroups);
        if (CollectionUtil.isNotEmpty(taskGroups)) {
            tv_empty.setVisibility(View.GONE);
            if (viewType == 1) {
                view_task1.setVisibility(View.VISIBLE);
            } else if (viewType == 2) {
                view_task2.setVisibility(View.VISIBLE);
            }
            // The first root is marked selected on every rebuild.
            taskGroups.get(0).isSelected = true;
            initRecyclers();
        } else {
            tv_empty.setVisibility(View.VISIBLE);
            view_task1.setVisibility(View.GONE);
            view_task2.setVisibility(View.GONE);
        }
    }

    private void initRecyclers() {
        //类型一
        if (viewType == 1) {
            // The adapter is built once per inflated view, and later calls only notify it.
            // destroyLayout nulls it, so a newly inflated view gets a new adapter.
            if (oneAdapter == null) {
                oneAdapter = new CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_grid) {
                    @Override
                    protected void convert(ItemViewHolder holder, TaskGroup t, int position) {
                        // Each cell is half the screen wide to match the two-column grid, and a
                        // third of the screen width high; a screen 1080 wide gives cells of 540 by
                        // 360.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                DensityUtil.getScreenWidth(mContext) / 2, DensityUtil.getScreenWidth(mContext) / 3);
                        holder.getItemView().setLayoutParams(layoutParams);
                        ImageView iv_bg = (ImageView) holder.getView(R.id.iv_bg);
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(t.name);
                        // The literal string "null" is treated like a missing URL, so no image
                        // load is started for it.
                        if (!TextUtils.isEmpty(t.imgUrl) && !"null".equals(t.imgUrl)) {
                            Glide.with(mContext).asBitmap().load(t.imgUrl).apply(new RequestOptions().placeholder(R.mipmap.bg_task_group1).error(R.mipmap.bg_task_group1)).into(iv_bg);
                        }

                        ColorMatrix cm = new ColorMatrix();
                        // A saturation of 0 draws the picture in grayscale when enable is "0"; any
                        // other value, including null, keeps full colour.
                        cm.setSaturation("0".equals(t.enable) ? 0 : 1);//设置饱和度
                        iv_bg.setColorFilter(new ColorMatrixColorFilter(cm));
                        holder.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hides this list rather than destroying it, so it can be shown
                                // again, then opens the task list for the tapped group.
                                hiddenLayout();
                                mUiMgr.getCloudTaskListMgr().showLayout(t);
                            }
                        });
                    }
                };
                oneAdapter.setItems(taskGroups);
                oneRecyclerView.setAdapter(oneAdapter);
            } else {
                oneAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initUI() {
        if (rootView == null) {
            // Inflated without a parent; the layout params are supplied when addLayout adds it to
            // the container.
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.task_group_list_layout,
                    null);
        }
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        titleTv.setText("云核查");
        tv_empty = rootView.findViewById(R.id.tv_empty);
        view_task2 = rootView.findViewById(R.id.view_task2);

        //分割线
        view_divider = rootView.findViewById(R.id.view_divider);

        //任务左列表
        leftRecyclerView = rootView.findViewById(R.id.recycler_view_left);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        //任务右列表
        rightRecyclerView = rootView.findViewById(R.id.recycler_view_right);
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.gray_divider));
        rightRecyclerView.addItemDecoration(dividerItemDecoration);

        view_task1 = rootView.findViewById(R.id.view_task1);


        //任务列表1
        oneRecyclerView = rootView.findViewById(R.id.recycler_view_one);
        // Two columns, matching the half-screen cell width set in the adapter.
        oneRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

        initClick();
        // Skipped while a receiver is still registered, as after destroyLayout without
        // backBtnClick, so a re-inflated view does not register a second one.
        if (taskGroupChangeBroadcastReceiver == null) {
            initBroadcast();
        }
        // Runs last because it uses tv_empty, both panels and the grid RecyclerView looked up
        // above.
        initData();
    }

    @Override
    public void backBtnClick() {
        // Destroys the views and then switches the main activity to its default layout, so
        // mContext must be a MainActivity. The receiver is then unregistered and nulled, so the
        // next initUI registers a new one.
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();

        if (taskGroupChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
            taskGroupChangeBroadcastReceiver = null;
        }
    }

    @Override
    public void destroyLayout() {
        // Removing and nulling rootView forces addLayout to inflate again. Nulling the adapters
        // makes initRecyclers build a new one for the new RecyclerView.
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        taskGroups.clear();
        rightAdapter = null;
        leftAdapter = null;
        oneAdapter = null;
    }

    @Override
    public void hiddenLayout() {
        // Only hides the view and keeps everything else, so addLayout can show it again unchanged.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void installApk() {
        PubDef.ApkInfo info = new PubDef.ApkInfo();
        // apkUrl is set by showIsInstall only after the user confirms with a non-empty URL while
        // the network is connected.
        info.path = apkUrl;
        UpdateApkUtil.downOtherFile(info, mContext);
    }

    @Override
    public boolean isVisible() {
        // False both after destroyLayout and after hiddenLayout.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    private String apkUrl;

    private void showIsInstall(String appName, final String url) {
        SimpleMessageDialog messageDialog = new SimpleMessageDialog(mContext, appName, "温馨提示", 2);
        messageDialog.setButtonTexts("取消", "下载");
        messageDialog.setListener(new SimpleMessageDialog.SimpleDialogListener() {
            @Override
            public void onPositiveClick(SimpleMessageDialog dialog) {
                // Dismisses first, then checks the URL and then the network; on either failure a
                // toast explains and nothing is stored.
                dialog.dismiss();
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.showMsg(mContext, "下载失败，下载地址为空！");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Stored in a field so installApk can read it after the permission step.
                apkUrl = url;
                setInstallPermission();
            }

            @Override
            public void onNegativeClick(SimpleMessageDialog dialog) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
        messageDialog.setWidthRatio(0.85);
    }

    public void setInstallPermission() {
        // 兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later, the app needs the unknown-sources install permission.
            // Without it the settings screen opens and no download starts here; earlier versions
            // download straight away.
            if (!mContext.getPackageManager().canRequestPackageInstalls()) {
                toInstallPermissionSettingIntent();
            } else {
                installApk();
            }
        } else {
            installApk();
        }

    }

    //开启设置安装未知来源应用权限界面
    private void toInstallPermissionSettingIntent() {
        // The package: URI opens this app's own settings entry. mContext must be an Activity to
        // start it, and the result returns with request code 2222.
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ((Activity) (mContext)).startActivityForResult(intent, 2222);
    }

    @Override
    public void showLayout() {
        // Keeps the previous viewType.
        super.showLayout();
        addLayout();
    }

    public void showLayout(int viewType) {
        super.showLayout();
        // Stored before addLayout so that initData, run during the first inflate, picks the right
        // panel. On a view that is already added, it only takes effect at the next initData.
        this.viewType = viewType;
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Re-adds or re-shows the view without calling super.showLayout and without changing
        // viewType.
        addLayout();
    }

    class TaskGroupChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the tree and refreshes the panel on every "taskgroup.change" broadcast.
            initData();
        }
    }
}
