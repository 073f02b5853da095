package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.util.ClickCallback;
import app.recycler.LoadMoreAdapter;
import app.recycler.ItemViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import com.wenld.multitypeadapter.CommonAdapter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lets the user pick list entries and re-evaluates the send button on every selection change. The
 * entry type and its backing list depend on the runtime type of mBizRoot and, for TaskBiz, on the
 * task biz id.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView recyclerView;
    private LoadMoreAdapter loadMoreAdapter;
    private CommonAdapter commonAdapter;
    private ConfigTuBanSelectAdapter configTubanAdapter;

    private BizRoot mBizRoot;
    private TaskBiz mTaskBiz;
    private ConfigTaskInfo taskInfo;
    private List<TaskGroupInfo> listGroupInfos;
    /**
     * Each of these lists backs one kind of entry. initRecycler hands exactly one of them to the
     * adapter, chosen by biz type and id.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    private TaskState currentState;
    private List<TaskState> stateList = new ArrayList<>();

    /**
     * Does nothing when mBizRoot is null, or when a TaskBiz id is not "1" to "6". recyclerView
     * must already be assigned before this runs. TaskBiz lists start with load-more off, and
     * LownerConfigInfo lists start with it on.
     */
    private void initRecycler() {
        if (mBizRoot == null) return;
        if (mBizRoot instanceof TaskBiz) {
            //任务业务
            if ("1".equals(mTaskBiz.getId())) {
                // Id "1" binds Gallery rows here. Ids "2" to "6" share adapterConvert.
                commonAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final Gallery item, final int position) {
                        View view = holder.getView(R.id.list_item_layout);

                        ImageView leftIv = (ImageView) holder.getView(R.id.select_iv_left);
                        ImageView photoIv = view.findViewById(R.id.item_task_prj_iv);
                        TextView typeTv = view.findViewById(R.id.item_task_prj_tv);
                        TextView nameTv = view.findViewById(R.id.item_task_prj_name_tv);
                        TextView timeTv = view.findViewById(R.id.item_task_prj_time_tv);
                        TextView areaTv = view.findViewById(R.id.item_task_prj_area_tv);
                        TextView stateTv = view.findViewById(R.id.item_task_prj_state_tv);
                        TextView tb_stateTv = view.findViewById(R.id.item_task_tb_state);

                        // Rows are recycled, so visibility is set on every bind rather than once.
                        typeTv.setVisibility(View.GONE);
                        stateTv.setVisibility(View.GONE);
                        tb_stateTv.setVisibility(View.VISIBLE);

                        if (item != null) {
                            //图片
                            if (!TextUtils.isEmpty(item.getLastPicPath())) {
                                // Glide shows default_pic while loading and error_pic if the load
                                // fails. An empty path skips the request and shows default_pic
                                // directly.
                                Glide.with((Context) DailyTaskTbListSelectActivity.this.mContext).load(item.getLastPicPath()).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(photoIv);
                            } else {
                                photoIv.setImageResource(R.drawable.default_pic);
                            }
                            //名称
                            nameTv.setText(item.getTbbh());
                            //面积
                            areaTv.setText(TextUtils.isEmpty(item.getMj()) ? "0亩" : item.getMj() + "亩");

                            // The last modify time is a string of epoch milliseconds. If it is
                            // null or not numeric, parsing throws and the time is cleared, so a
                            // recycled row does not keep another entry's time.
                            try {
                                timeTv.setText(QuickSnapMgr.formatter.format(new Date(Long.parseLong(item.getLastModifyTime()))));
                            } catch (Exception e) {
                                e.printStackTrace();
                                timeTv.setText("");
                            }
                            String strState = Gallery.getStrState(item.getTaskState());
                            // "补充待提交" is shown as "补充待交", and every other label passes through
                            // unchanged.
                            tb_stateTv.setText("补充待提交".equals(strState)?"补充待交":strState);
                            //状态背景色
                            int kzq = item.getTaskState();
                            // State 0 is red, 1 is blue and 2 is green. Any other state, e.g. 3,
                            // falls back to red like 0. Every path sets a background so a recycled
                            // row never keeps an old color.
                            switch (kzq) {
                                case 0:
                                    tb_stateTv.setBackgroundResource(R.drawable.bg_state_red);
                                    break;
                                case 1:
                                    tb_stateTv.setBackgroundResource(R.drawable.bg_state_blue);
                                    break;
                                case 2:
                                    tb_stateTv.setBackgroundResource(R.drawable.bg_state_green);
                                    break;
                                default:
                                    tb_stateTv.setBackgroundResource(R.drawable.bg_state_red);
                                    break;
                            }
                        }
                        // The icon and the selected flag are both reset from the item on every
                        // bind, because the view may have shown another entry before.
                        leftIv.setImageResource(item.isSelected() ? R.drawable.snap_select__s : R.drawable.snap_select);
                        leftIv.setSelected(item.isSelected());
                        // The row and the left icon each toggle selection. The list is then
                        // redrawn and the send button re-checked.
                        view.setOnClickListener(new ClickCallback() {
                            @Override
                            public void onViewClick(View view) {
                                item.setSelected(!item.isSelected());
                                notifyDataSetChanged();
                                checkSendBt();
                            }
                        });

                        leftIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                item.setSelected(!item.isSelected());
                                notifyDataSetChanged();
                                checkSendBt();
                            }
                        });
                    }
                };
                // The inner adapter is wrapped first, then given its items, then attached through
                // the wrapper.
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                commonAdapter.setItems(galleries);
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                // Load-more starts off for task lists. The listener is still registered, so
                // turning load-more on later calls loadMoreDatas.
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else if ("2".equals(mTaskBiz.getId())) {
                commonAdapter = new CommonAdapter<TaskWjbsPrj>(mContext, TaskWjbsPrj.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskWjbsPrj item, final int position) {
                        adapterConvert(holder, item, position);
                    }
                };
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                commonAdapter.setItems(taskWjbsPrjs);
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else if ("3".equals(mTaskBiz.getId()) || "4".equals(mTaskBiz.getId())) {
                // Ids "3" and "4" share the TaskXcJgPrj row type but read from separate lists.
                commonAdapter = new CommonAdapter<TaskXcJgPrj>(mContext, TaskXcJgPrj.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskXcJgPrj item, final int position) {
                        adapterConvert(holder, item, position);
                    }
                };
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                if ("3".equals(mTaskBiz.getId())) {
                    commonAdapter.setItems(taskXcPrjs);
                } else if ("4".equals(mTaskBiz.getId())) {
                    commonAdapter.setItems(taskJgPrjs);
                }
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else if ("5".equals(mTaskBiz.getId())) {
                commonAdapter = new CommonAdapter<TaskXfjbPrj>(mContext, TaskXfjbPrj.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskXfjbPrj item, final int position) {
                        adapterConvert(holder, item, position);
                    }
                };
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                commonAdapter.setItems(taskXfjbPrjs);
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else if ("6".equals(mTaskBiz.getId())) {
                commonAdapter = new CommonAdapter<TaskDczfPrj>(mContext, TaskDczfPrj.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskDczfPrj item, final int position) {
                        adapterConvert(holder, item, position);
                    }
                };
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                commonAdapter.setItems(taskDczfPrjs);
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else {
                return;
            }
        } else if (mBizRoot instanceof LownerConfigInfo) {
            //配置业务
            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 1);
            } else {
                if (listGroupInfos != null && listGroupInfos.size() > 0) {
                    configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, listGroupInfos);
                } else {
                    configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 0);
                }
            }
            loadMoreAdapter = new LoadMoreAdapter(configTubanAdapter);
            configTubanAdapter.setDatas(tuben);
            // A tap on an item only re-checks the send button here.
            configTubanAdapter.setOnItemClickListener(new ConfigTuBanSelectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ConfigTaskTuban tuban, int position) {
                    checkSendBt();
                }
            });
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            // Config lists start with load-more on, so the loading row appears until it is turned
            // off.
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
            // Here the adapter is attached last, after data, listeners and the loading layout are
            // set.
            recyclerView.setAdapter(loadMoreAdapter);
        }
    }

    /**
     * Rebuilds the state filter with "全部" (state 9) first, then states 0 to 3 labelled by
     * Gallery.getStrState. It leaves no filter chosen.
     */
    private void initStateData() {
        // Clearing the list instead of appending keeps repeated calls from duplicating entries.
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }
        TaskState all = new TaskState(9, "全部", false);
        stateList.add(all);
        TaskState taskState_0 = new TaskState();
        taskState_0.setState(0);
        taskState_0.setStrState(Gallery.getStrState(taskState_0.getState()));
        stateList.add(taskState_0);
        TaskState taskState_1 = new TaskState();
        taskState_1.setState(1);
        taskState_1.setStrState(Gallery.getStrState(taskState_1.getState()));
        stateList.add(taskState_1);
        TaskState taskState_2 = new TaskState();
        taskState_2.setState(2);
        taskState_2.setStrState(Gallery.getStrState(taskState_2.getState()));
        stateList.add(taskState_2);
        TaskState taskState_3 = new TaskState();
        taskState_3.setState(3);
        taskState_3.setStrState(Gallery.getStrState(taskState_3.getState()));
        stateList.add(taskState_3);
        // Resetting currentState means no filter stays selected from before the rebuild.
        currentState = null;
    }

}
