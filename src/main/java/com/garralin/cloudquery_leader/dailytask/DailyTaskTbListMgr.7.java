package com.garralin.cloudquery_leader.dailytask;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.db2.TaskDao;
import app.util.FileUtil2;
import com.garralin.cloudquery_leader.util.ClickCallback;
import app.recycler.LoadMoreAdapter;
import app.recycler.ItemViewHolder;

/**
 * Task list screen for a single business (mTaskBiz). The adapter and its backing list field are
 * chosen by the business id in initRecycler.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    private TaskBiz mTaskBiz;
    private LoadMoreAdapter loadMoreAdapter;
    private RecyclerView recyclerView;
    private View view_new_msg;

    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Collects error text from the DAO and server calls made by this layout.
     */
    StringBuffer strErr = new StringBuffer();

    // Time of the newest DCZF message fetched from the server
    private long lastServerDczfMsgTime;

    // Shows the new-message marker when a DCZF message is newer than the last sync of biz "6"
    private void initDczfMsgData() {
        // The local check runs first, and the server is queried only when local data shows nothing
        // newer. For example, with a sync time of 1000 and a newest local message at 1200, the
        // marker shows without any network call; with a local message at 900, the server is asked.
        // The marker is only ever set visible here, never hidden.
        TaskDao taskDao = TaskDao.getInstance(mContext);
        TaskLoadRecord record = taskDao.getBizLastSyncRecord("6", strErr);
        // A missing sync record leaves this at 0, so any message with a positive time counts as
        // new.
        long lastSyncTime = 0;
        if (record != null)
            lastSyncTime = record.getTime();

        long lastMsgTime = 0;
        PubDef.GwMessage gwMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
        if (gwMessage != null)
            lastMsgTime = StringUtil.getLong(gwMessage.time, 0);

        if (lastMsgTime > lastSyncTime) {
            view_new_msg.setVisibility(View.VISIBLE);
        } else {
            // Offline: compare against local messages only; online: fetch messages from the server first
            if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                initLocalDczfMsgData();
            }else{
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // The range 0 to now requests the whole message history on every call.
                        long startTime = 0;
                        long endTime = System.currentTimeMillis();
                        List<PubDef.GwMessage> gwMessageList = new ArrayList<>();
                        boolean isSuc = mApp.getSurveyLogic().getBizTaskMessages("6", startTime, endTime, gwMessageList, strErr);
                        if (isSuc && CollectionUtil.isNotEmpty(gwMessageList)) {
                            // Messages are stored before sorting, so a later offline call to
                            // getLastDczfMessage sees them too.
                            UserDbManager.getInstance(mContext).saveTextMessage(gwMessageList, strErr);
                            // Newest message first
                            Collections.sort(gwMessageList, new Comparator<PubDef.GwMessage>() {
                                @Override
                                public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                    long l1 = StringUtil.getLong(o1.time,0);
                                    long l2 = StringUtil.getLong(o2.time,0);
                                    if (l1 > l2) {
                                        return -1;
                                    } else if (l1 < l2) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            // Index 0 holds the largest time after the descending sort, and the
                            // isNotEmpty check guarantees it exists.
                            lastServerDczfMsgTime = StringUtil.getLong(gwMessageList.get(0).time,0);
                        }
                        // Posted whether or not the fetch succeeded, so the local comparison still
                        // runs and the view is touched only on the UI thread.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLocalDczfMsgData();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Second half of the DCZF check. It runs on the UI thread and, like the caller, can show the
     * marker but never hides it.
     */
    private void initLocalDczfMsgData(){
        TaskDao taskDao = TaskDao.getInstance(mContext);
        TaskLoadRecord record = taskDao.getBizLastSyncRecord("6", strErr);
        long lastSyncTime = 0;
        if (record != null)
            lastSyncTime = record.getTime();

        // Prefer the server time, fall back to the newest local message
        long lastMsgTime = 0;
        if( lastServerDczfMsgTime > 0){
            lastMsgTime = lastServerDczfMsgTime;
        }else{
            PubDef.GwMessage gwMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            if (gwMessage != null)
                lastMsgTime = StringUtil.getLong(gwMessage.time, 0);
        }

        if (lastMsgTime > lastSyncTime) {
            view_new_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one adapter per business id: "1" galleries, "2" TaskWjbsPrj, "3"/"4" TaskXcJgPrj, "5"
     * TaskXfjbPrj, "6" TaskDczfPrj, "-7" TaskLzgdBean, "7" TaskJflzBean. Any other id leaves both
     * adapters null. recyclerView and mTaskBiz must be set before this runs. In every branch
     * load-more starts disabled, and its listener calls loadMoreDatas.
     */
    private void initRecycler() {
        if ("1".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final Gallery gallery, int position) {
                    SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout)holder.itemView;
                    View mainView = holder.getView(R.id.list_item_layout);
                    mainView.findViewById(R.id.ly_prj_info);
                    ImageView view_photo = mainView.findViewById(R.id.item_task_prj_iv);
                    TextView view_qax = mainView.findViewById(R.id.item_task_prj_tv);
                    TextView view_name = mainView.findViewById(R.id.item_task_prj_name_tv);
                    TextView view_time = mainView.findViewById(R.id.item_task_prj_time_tv);
                    TextView view_area = mainView.findViewById(R.id.item_task_prj_area_tv);
                    TextView view_state = mainView.findViewById(R.id.item_task_prj_state_tv);
                    TextView view_tbstate = mainView.findViewById(R.id.item_task_tb_state);
                    holder.getView(R.id.ly_share).setVisibility(View.GONE);

                    view_qax.setVisibility(View.GONE);
                    view_state.setVisibility(View.GONE);
                    view_tbstate.setVisibility(View.VISIBLE);

                    // With a null gallery the row's text and image are not rebound.
                    if (null != gallery) {
                        if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                            view_photo.setImageResource(R.drawable.default_pic);
                        } else {
                            Glide.with(DailyTaskTbListMgr.this.mContext).load(gallery.getLastPicPath()).apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic)
                                    .error(R.drawable.error_pic)).into(view_photo);
                        }
                        view_name.setText(gallery.getTbbh());
                        // An empty area shows as "0" with the same unit suffix that is appended to
                        // a non-empty value.
                        view_area.setText(TextUtils.isEmpty(gallery.getMj()) ? "0\u4ea9" : (gallery.getMj() + "\u4ea9"));
                        // lastModifyTime is parsed as epoch milliseconds. A null or non-numeric
                        // value throws, is caught, and leaves the time blank.
                        try {
                            view_time.setText(QuickSnapMgr.formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                        } catch (Exception e) {
                            e.printStackTrace();
                            view_time.setText("");
                        }
                        // Left swipe is disabled
                        swipeMenuLayout.setSwipeEnable(false);
                        String stateName =  Gallery.getStrState(gallery.getTaskState());
                        // A state name equal to the first literal is shown as the shorter second
                        // literal. All other names pass through unchanged.
                        if ("\u8865\u5145\u5f85\u63d0\u4ea4".equals(stateName)) {
                            stateName = "\u8865\u5145\u5f85\u4ea4";
                        }
                        view_tbstate.setText(stateName);

                        int state = gallery.getTaskState();
                        // Badge colour: state 1 is blue, state 2 is green, and every other value,
                        // including 0 and 3, is red.
                        switch (state) {
                            case 1:
                                view_tbstate.setBackgroundResource(R.drawable.bg_state_blue);
                                break;
                            case 2:
                                view_tbstate.setBackgroundResource(R.drawable.bg_state_green);
                                break;
                            default:
                                view_tbstate.setBackgroundResource(R.drawable.bg_state_red);
                                break;
                        }
                    }
                    mainView.setOnClickListener(new ClickCallback() {
                        @Override
                        public void onSingleClick(View view) {
                            // The gallery's own directory, named by its id under GALLERY_DIR_PATH,
                            // is made ready before the detail view opens.
                            File fileDir = new File(SurveyApp.GALLERY_DIR_PATH);
                            File gallryDir = new File(fileDir.getAbsolutePath() + File.separator + gallery.getId());
                            if (!gallryDir.exists()) {
                                gallryDir.mkdirs();
                            }
                            FileUtil2.prepareDir(gallryDir.getAbsolutePath());

                            // This list is hidden first, then the detail is shown with a TaskPrj
                            // that carries only biz id "1".
                            hiddenLayout();
                            TaskPrj taskPrj = new TaskPrj();
                            taskPrj.setBizId("1");
                            mUiMgr.getGalleryDetailMgr().showLayout(taskPrj, gallery);
                        }
                    });
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(galleries);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if ("2".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskWjbsPrj>(mContext, TaskWjbsPrj.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskWjbsPrj prj, int position) {
                    adapterConvert(holder, prj, position);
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
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskXcJgPrj>(mContext, TaskXcJgPrj.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskXcJgPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            // Ids "3" and "4" share the item type and binding, but each keeps its own backing
            // list.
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
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskXfjbPrj>(mContext, TaskXfjbPrj.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskXfjbPrj prj, int position) {
                    adapterConvert(holder, prj, position);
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
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskDczfPrj>(mContext, TaskDczfPrj.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskDczfPrj prj, int position) {
                    adapterConvert(holder, prj, position);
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
        } else if ("-7".equals(mTaskBiz.getId())) {
            // Ids "-7" and "7" use the lzgd item layout. Only "7" binds through
            // adapterConvertJflz.
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskLzgdBean>(mContext, TaskLzgdBean.class, R.layout.item_del_lzgd_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskLzgdBean prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskLzgdBeans);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if ("7".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskJflzBean>(mContext, TaskJflzBean.class, R.layout.item_del_lzgd_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskJflzBean prj, int position) {
                    adapterConvertJflz(holder, prj, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskJflzBeans);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        }
    }

    private List<TaskState> stateList = new ArrayList<>();
    private TaskState currentState;

    /**
     * Rebuilds the state filter options: an entry with state 9 and a fixed label first, then
     * states 0 to 3 labelled by Gallery.getStrState. The list is cleared first, so repeated calls
     * do not duplicate entries.
     */
    private void initStateData() {
        if (null == stateList) {
            stateList = new ArrayList<>();
        }
        if (null != stateList) {
            stateList.clear();
        }
        TaskState taskState1 = new TaskState(9, "\u5168\u90e8", false);
        stateList.add(taskState1);

        TaskState taskState2 = new TaskState();
        taskState2.setState(0);
        taskState2.setStrState(Gallery.getStrState(taskState2.getState()));
        stateList.add(taskState2);

        TaskState taskState3 = new TaskState();
        taskState3.setState(1);
        taskState3.setStrState(Gallery.getStrState(taskState3.getState()));
        stateList.add(taskState3);

        TaskState taskState4 = new TaskState();
        taskState4.setState(2);
        taskState4.setStrState(Gallery.getStrState(taskState4.getState()));
        stateList.add(taskState4);

        TaskState taskState5 = new TaskState();
        taskState5.setState(3);
        taskState5.setStrState(Gallery.getStrState(taskState5.getState()));
        stateList.add(taskState5);

        // null means no filter option is selected after a rebuild.
        currentState = null;
    }
}
