/*
 * Shows the child groups of one parent TaskGroup either as a single list of full-width image rows
 * (viewType 1) or as two panes, where the child picked in the left list decides which
 * grandchildren fill the right list (viewType 2). showLayout(viewType, group) stores both values.
 * addLayout then inflates the view on first use, and initUI wires the title, registers a receiver
 * and runs initData, which copies the children into taskGroups, marks the first one selected and
 * calls initRecyclers. Tapping an enabled item either hands it to getDailyTaskListMgr() or
 * launches another installed app, passing the token, id and name stored in the "user" preferences.
 * A "taskgroup.change" broadcast reruns initData on the same parent group, and backBtnClick tears
 * the view down and unregisters that receiver.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import app.recycler.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//1-宫格，2-文件夹
public class TaskGroupList2Mgr extends BaseLayout {

    /**
     * Null until initUI first inflates the layout and null again after destroyLayout, so a null
     * value tells addLayout to rebuild everything, including the receiver and the data load.
     */
    private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView titleTv;

    private RecyclerView leftRecyclerView, rightRecyclerView, oneRecyclerView;
    /**
     * Working copy of mTaskGroup.taskGroups. It is refilled in place by initData and is the item
     * list for the grid adapter and the left pane, while the right pane shows the children of
     * whichever entry has isSelected set.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    private com.wenld.multitypeadapter.CommonAdapter<TaskGroup> leftAdapter, rightAdapter, oneAdapter;
    /**
     * Parent whose children are listed. In grid mode its args also supply the bsTypeLevel1 extra
     * sent to launched apps.
     */
    private TaskGroup mTaskGroup;
    /**
     * Non-null only while registered. backBtnClick nulls it after unregistering, so a second back
     * press does not unregister it twice.
     */
    private TaskGroupChangeReceiver taskGroupChangeBroadcastReceiver;
    private View view_task1, view_task2;
    /**
     * Any value other than 1 or 2 makes initData show neither panel and makes initRecyclers build
     * no adapter.
     */
    private int viewType;
    private TextView tv_empty;

    public TaskGroupList2Mgr(Context context, ViewGroup parent, MgrRegistry mgrRegistry) {
        super(context, parent, mgrRegistry);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Both fields must be set before addLayout, because initData reads them during the first
     * inflate. If rootView is already attached, addLayout only makes it visible and the new group
     * is not loaded.
     */
    public void showLayout(int viewType, TaskGroup mTaskGroup) {
        super.showLayout();
        this.viewType = viewType;
        this.mTaskGroup = mTaskGroup;
        addLayout();
    }

    @Override
    public void backBtnClick() {
        // The view is removed before the main screen's default layout is shown. The receiver is
        // released last, so no broadcast can rerun initData against the destroyed views
        // afterwards.
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        if (taskGroupChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
            taskGroupChangeBroadcastReceiver = null;
        }
    }

    @Override
    protected void addLayout() {
        // Three cases: never inflated (inflate, then attach), inflated but detached (reattach the
        // existing view with its adapters), or attached but possibly hidden by hiddenLayout (just
        // make it visible again).
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            // The layout was inflated with no parent, so these full-size params are the only
            // layout params the root gets.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * Dropping the adapters matters as well as the view. The next inflate creates new
     * RecyclerViews, and initRecyclers only calls setAdapter on them when the adapter fields are
     * null.
     */
    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        // Clears the shared list the adapters were given, so nothing stale shows if a stray
        // refresh runs before the next initData.
        taskGroups.clear();
        leftAdapter = null;
        rightAdapter = null;
        oneAdapter = null;
    }

    @Override
    public void hiddenLayout() {
        // Keeps the view, adapters and selection, so showLayoutFromStack can bring the same screen
        // back without reloading.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @SuppressLint("InflateParams")
    private void initUI() {
        if (rootView == null) {
            // Inflated with a null parent, which leaves layout params to addLayout. This is why
            // the inflate lint warning is suppressed.
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.task_group_list_layout, null);
        }

        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        // Fallback title only. initData overwrites it straight away with the parent group's name
        // appended in brackets.
        titleTv.setText("业务应用中心");
        tv_empty = (TextView) rootView.findViewById(R.id.tv_empty);

        view_task2 = rootView.findViewById(R.id.view_task2);
        leftRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_left);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        rightRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_right);
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // Dividers are added to the right pane only. Left-pane and grid rows are drawn without
        // them.
        itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.gray_divider));
        rightRecyclerView.addItemDecoration(itemDecoration);

        view_task1 = rootView.findViewById(R.id.view_task1);
        oneRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_one);
        oneRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        initClick();
        initBroadcast();
        initData();
    }

    private void initBroadcast() {
        taskGroupChangeBroadcastReceiver = new TaskGroupChangeReceiver();
        IntentFilter filter = new IntentFilter("taskgroup.change");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(mContext, taskGroupChangeBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // Runs on first inflate and on every "taskgroup.change" broadcast. Each time it rebuilds
        // taskGroups from mTaskGroup and resets the selection to the first child, so a broadcast
        // also moves the folder view back to its first entry.
        titleTv.setText("业务应用中心(" + mTaskGroup.name + ")");
        taskGroups.clear();
        if (CollectionUtil.isNotEmpty(mTaskGroup.taskGroups)) {
            taskGroups.addAll(mTaskGroup.taskGroups);
        }

        // Only a non-empty list reaches initRecyclers. This is what makes taskGroups.get(0) below
        // safe.
        if (CollectionUtil.isNotEmpty(taskGroups)) {
            tv_empty.setVisibility(View.GONE);

            if (viewType == 1) {
                view_task1.setVisibility(View.VISIBLE);
                // The cast requires view_task1's parent to be a LinearLayout. The margins are 20dp
                // left and right and 30dp top and bottom, converted to pixels for the current
                // screen.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_task1.getLayoutParams();
                layoutParams.setMargins(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 30),
                        DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 30));
                view_task1.setLayoutParams(layoutParams);

            } else if (viewType == 2) {
                view_task2.setVisibility(View.VISIBLE);
            }

            // The first group is marked so the folder view's right panel has children to show.
            // Other flags are cleared first, so exactly one group is selected.
            for (TaskGroup each : taskGroups) {
                each.isSelected = false;
            }
            taskGroups.get(0).isSelected = true;

            initRecyclers();
        } else {
            // With no children, both panels are hidden and only the empty-state text shows. The
            // adapters keep whatever they last displayed.
            tv_empty.setVisibility(View.VISIBLE);
            view_task1.setVisibility(View.GONE);
            view_task2.setVisibility(View.GONE);
        }
    }

    /**
     * On first call per inflate it builds each adapter and attaches it. On later calls, from a
     * broadcast, it reuses the adapters and only notifies them, so the RecyclerViews stay the
     * same.
     */
    private void initRecyclers() {
        if (viewType == 1) {
            if (oneAdapter == null) {
                oneAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_grid) {
                    @Override
                    protected void convert(ItemViewHolder holder, final TaskGroup taskGroup, int position) {
                        // Each grid row is the full screen width and one sixth of it tall. On a
                        // 1080 px wide screen, for example, rows are 1080 x 180 px.
                        holder.getItemView().setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenWidth(mContext) / 6));

                        // The background loads from imgUrl, with the bundled banner as placeholder
                        // and error image. An empty imgUrl, or the literal text "null", loads the
                        // banner drawable directly instead.
                        ImageView iv_bg = (ImageView) holder.getView(R.id.iv_bg);
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(taskGroup.name);

                        (!TextUtils.isEmpty(taskGroup.imgUrl) && !"null".equals(taskGroup.imgUrl) ?
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(taskGroup.imgUrl)
                                        .apply(new RequestOptions().placeholder(R.drawable.banner).error(R.drawable.banner)) :
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(R.drawable.banner)).into(iv_bg);

                        ColorMatrix colorMatrix = new ColorMatrix();
                        // Saturation 0 renders a disabled group (enable "0") in grayscale, and 1
                        // restores normal colour. The filter is set on every bind because recycled
                        // rows keep the previous item's filter.
                        colorMatrix.setSaturation("0".equals(taskGroup.enable) ? 0 : 1);
                        iv_bg.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                        holder.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks run in this order: disabled groups only get a toast, then
                                // groups with no package open inside this app, then an external
                                // app is launched only if it is installed.
                                if ("0".equals(taskGroup.enable)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "暂无权限，无法使用！");
                                    return;
                                }

                                // With no package name, this screen hides itself rather than being
                                // destroyed, then passes the tapped group to the daily task list
                                // manager.
                                if (TextUtils.isEmpty(taskGroup.pacName)) {
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskListMgr().showLayout(taskGroup);
                                    return;
                                }

                                if (ShareFileDialog.isAppInstalled(mContext, taskGroup.pacName)) {
                                    try {
                                        // No args (empty, or the literal "null") means the target
                                        // app is started at its default launch activity with no
                                        // extras.
                                        if (TextUtils.isEmpty(taskGroup.args) || "null".equals(taskGroup.args)) {
                                            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(taskGroup.pacName);
                                            mContext.startActivity(intent);
                                        } else {
                                            // bsTypeLevel1 comes from the parent's args and
                                            // bsTypeLevel2 from the tapped item's args. For
                                            // example, a parent businesskey "k1" and item args
                                            // {"path":"p.Main","businesskey":"k2"} start p.Main
                                            // with bsTypeLevel1 "k1" and bsTypeLevel2 "k2". If the
                                            // parent has no args, bsTypeLevel1 is an empty string.
                                            String bsTypeLevel1 = "";
                                            if (!TextUtils.isEmpty(mTaskGroup.args) && !"null".equals(mTaskGroup.args)) {
                                                bsTypeLevel1 = new JSONObject(mTaskGroup.args).getString("businesskey");
                                            }

                                            Intent intent = new Intent();
                                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                            String access_token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                                            String userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");

                                            // getString throws JSONException when "path" or
                                            // "businesskey" is absent, which the catch below turns
                                            // into a failure toast.
                                            JSONObject jsonObject = new JSONObject(taskGroup.args);
                                            String jumpPath = jsonObject.getString("path");
                                            String jumpPathArg = jsonObject.getString("businesskey");
                                            intent.setClassName(taskGroup.pacName, jumpPath);
                                            intent.putExtra("token", access_token);
                                            intent.putExtra("userid", userId);
                                            intent.putExtra("username", rname);
                                            intent.putExtra("bsTypeLevel1", bsTypeLevel1);
                                            intent.putExtra("bsTypeLevel2", jumpPathArg);
                                            // The activity named by "path" is started in a new
                                            // task, with the token, user id and name read from the
                                            // "user" preferences (each defaulting to an empty
                                            // string).
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showMsgInCenterLong(mContext, "打开应用失败");
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                                }
                            }
                        });
                    }
                };
                // The grid takes taskGroups itself as its items. Later refreshes rely on initData
                // having refilled that list.
                oneAdapter.setItems(taskGroups);
                oneRecyclerView.setAdapter(oneAdapter);
            } else {
                oneAdapter.notifyDataSetChanged();
            }
        } else if (viewType == 2) {
            if (rightAdapter == null) {
                rightAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_right) {
                    @Override
                    protected void convert(ItemViewHolder holder, final TaskGroup taskGroup, int position) {
                        LinearLayout rootView = (LinearLayout) holder.getView(R.id.view_root);
                        ImageView iv_head = (ImageView) holder.getView(R.id.iv_head);
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        // Disabled rows also get the system background colour, so they look greyed
                        // even where the icon is not; enabled rows reset it to white for recycled
                        // views.
                        if ("0".equals(taskGroup.enable)) {
                            colorMatrix.setSaturation(0);
                            rootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.system_bg));
                        } else {
                            colorMatrix.setSaturation(1);
                            rootView.setBackgroundColor(ContextCompat.getColor(mContext, com.garroto.vmssdk.R.color.white));
                        }
                        iv_head.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        tv_name.setText(taskGroup.name);

                        holder.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same permission, in-app and install checks as the grid. The
                                // difference is in the extras sent below.
                                if ("0".equals(taskGroup.enable)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "暂无权限，无法使用！");
                                    return;
                                }

                                if (TextUtils.isEmpty(taskGroup.pacName)) {
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskListMgr().showLayout(taskGroup);
                                    return;
                                }

                                if (ShareFileDialog.isAppInstalled(mContext, taskGroup.pacName)) {
                                    try {
                                        if (TextUtils.isEmpty(taskGroup.args) || "null".equals(taskGroup.args)) {
                                            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(taskGroup.pacName);
                                            mContext.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                            String access_token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                                            String userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");

                                            JSONObject jsonObject = new JSONObject(taskGroup.args);
                                            String jumpPath = jsonObject.getString("path");
                                            String jumpPathArg = jsonObject.getString("businesskey");
                                            intent.setClassName(taskGroup.pacName, jumpPath);
                                            intent.putExtra("token", access_token);
                                            intent.putExtra("userid", userId);
                                            intent.putExtra("username", rname);
                                            // In the folder view, the item's own businesskey goes
                                            // in bsTypeLevel1 and bsTypeLevel2 is sent empty. The
                                            // parent's args are not read here.
                                            intent.putExtra("bsTypeLevel1", jumpPathArg);
                                            intent.putExtra("bsTypeLevel2", "");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showMsgInCenterLong(mContext, "打开应用失败");
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                                }
                            }
                        });
                    }
                };

                // initData has just marked exactly one entry, so this picks the first child's
                // children. If no entry is selected, setItems is never called.
                for (TaskGroup each : taskGroups) {
                    if (each.isSelected) {
                        rightAdapter.setItems(each.taskGroups);
                        break;
                    }
                }
                rightRecyclerView.setAdapter(rightAdapter);
            } else {
                // On refresh the right pane is re-pointed at the currently selected entry's
                // children. After initData that is again the first entry.
                for (TaskGroup each : taskGroups) {
                    if (each.isSelected) {
                        rightAdapter.setItems(each.taskGroups);
                        break;
                    }
                }
                rightAdapter.notifyDataSetChanged();
            }

            if (leftAdapter == null) {
                leftAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_left) {
                    @Override
                    protected void convert(ItemViewHolder holder, final TaskGroup taskGroup, int position) {
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(taskGroup.name);
                        // The selected state drives the highlighted look of the left-pane entry,
                        // which is why the whole left list is redrawn when the selection moves.
                        tv_name.setSelected(taskGroup.isSelected);

                        tv_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the entry that is already selected does nothing.
                                // Otherwise all flags are cleared first, keeping a single
                                // selection, and the right pane switches to the tapped entry's
                                // children.
                                if (!taskGroup.isSelected) {
                                    for (TaskGroup each : taskGroups) {
                                        each.isSelected = false;
                                    }
                                    taskGroup.isSelected = true;
                                    leftAdapter.notifyDataSetChanged();
                                    rightAdapter.setItems(taskGroup.taskGroups);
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
     * Inner, non-static class, so each broadcast reruns initData on this instance's current
     * mTaskGroup and views.
     */
    class TaskGroupChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
}
