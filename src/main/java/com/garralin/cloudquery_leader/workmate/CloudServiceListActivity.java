/*
 * Lists a work group's cloud-query share messages from the local chat database, PAGE_SIZE rows per
 * page, sorted and filtered by filterBean. initData loads page 0 synchronously into
 * chatMessageList, the list commonAdapter shows, and loadMoreData appends later pages through
 * RxJava; both read the same filterBean, so each time-sort, chip or OK tap ends in initData. A
 * tapped row is routed by its save state: unsaved shares from others go to CloudPreviewTask on a
 * worker thread, which reports back through strErr and progressDialog, while the user's own and
 * saved shares open MainActivity directly. compositeDisposable holds the Rx work and is disposed
 * in onDestroy.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recycler.ItemClickListener;
import app.recycler.ItemViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HorizontalListView;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.bean.CloudFilterBean;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.recycler.LoadMoreAdapter;

/**
 * 工作群-云查询
 */
public class CloudServiceListActivity extends BaseActivity {

    /**
     * Extra set to true on each MainActivity launch from seeCloud, seeMyShareCloud and
     * OpenPreviewedCloudRunnable.
     */
    public final static String BUNDLE_CLOUD_LIST = "BUNDLE_CLOUD_LIST";
    /**
     * Extra key carrying the WorkGroup; read in onCreate and onNewIntent.
     */
    public final static String BUNDLE_LIST_CROPP = "BUNDLE_LIST_CROPP";

    /**
     * Group whose accid scopes every page query; package-private so OpenPreviewedCloudRunnable can
     * forward it to MainActivity.
     */
    WorkGroup mWorkGroup;

    private View timeSortView;
    private ImageView timeSortIv;

    private View bhSortView;
    private ImageView bhSortIv;

    private View filterView;
    private TextView refreshTv;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout srl;
    private HorizontalListView filterLv;
    private com.wenld.multitypeadapter.CommonAdapter<ChatMessage> commonAdapter;
    /**
     * Wraps commonAdapter with a loading footer and is the adapter actually set on the
     * RecyclerView.
     */
    private LoadMoreAdapter loadMoreWrapper2;

    /**
     * Created once in initRecycler; initData passes it to the database query to be filled,
     * loadMoreData appends to it, and it is handed to commonAdapter again after each change.
     */
    private List<ChatMessage> chatMessageList;

    private static final int PAGE_SIZE = 10;
    /**
     * Zero-based index of the last page requested: initData sets it to 0 and each loadMoreData
     * call asks for the next one, so the second load-more requests page 2.
     */
    private int pageNum;
    /**
     * Kept so initData can remove it from compositeDisposable; CompositeDisposable.remove also
     * disposes it, so a stale page is not appended after a reload.
     */
    private Disposable loadMoreDisposable;

    /**
     * Labels of the active filters shown as chips in filterLv; filterAdapter is built on this same
     * instance, so it is cleared and refilled in place rather than replaced.
     */
    private List<String> filterList = new ArrayList<>();
    private CloudServiceFilterAdapter filterAdapter;

    private View filter_frame;
    private View filter_content;
    private View filter_type;
    private ImageView filter_type_iv;
    private View filter_type_content;
    private TextView filter_type_my;
    private TextView filter_type_share;
    private View filter_favorite;
    private ImageView filter_favorite_iv;
    private View filter_favorite_content;
    private ImageView filter_favorite_check;
    private View filter_save_content;
    private ImageView filter_save_check;
    private View filter_cancel_content;
    private ImageView filter_cancel_check;
    private TextView filter_ok;
    private TextView filter_reset;

    /**
     * Holds the sort order, the user type (1 for the "我的" chip, 0 for "分享", -1 for neither) and
     * the isNonw, isSaved and isCaceled flags; both page queries read it directly.
     */
    private CloudFilterBean filterBean = new CloudFilterBean();

    /**
     * Owns the refresh timer and load-more subscriptions; created in onCreate or onNewIntent and
     * disposed in onDestroy.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Error buffer passed to every database and network call here and read back by
     * CloudPreviewTask and its UI runnables, which is why it is package-private.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Wires the sort bar, filter chips, pull-to-refresh and back button; each handler that changes
     * the list ends in initData, since only that resets paging to page 0.
     */
    private void initClick() {
        timeSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeSortView.setSelected(true);
                // Asc flips to Desc; any other value, including None, becomes Asc.
                if (filterBean.getTimeSort() == SortType.Asc) {
                    filterBean.setTimeSort(SortType.Desc);
                    timeSortIv.setImageResource(R.mipmap.drop);
                } else {
                    filterBean.setTimeSort(SortType.Asc);
                    timeSortIv.setImageResource(R.mipmap.rise);
                }
                // Only one sort key is active at a time, so the name sort is cleared whenever the
                // time sort changes.
                filterBean.setNameSort(SortType.None);
                bhSortIv.setImageResource(R.mipmap.sort);

                initData();
            }
        });
        bhSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterView.setSelected(true);

                showFilterView();
            }
        });
        filterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String string = filterList.get(i);
                // Removing a chip clears only the flag it stands for; both the "我的" and "分享" chips
                // reset the user type to -1, since OK adds at most one of them.
                if (string.contains("我的") || string.contains("分享")) {
                    filterBean.setUserType(-1);
                } else if (string.contains("未保存")) {
                    filterBean.setNonw(false);
                } else if (string.contains("已保存")) {
                    filterBean.setSaved(false);
                } else if (string.contains("已取消")) {
                    filterBean.setCaceled( false);
                }
                // When the last chip goes the strip is hidden instead of showing an empty list.
                filterList.remove(i);
                if (filterList.size() > 0) {
                    filterAdapter.notifyDataSetChanged();
                } else {
                    filterLv.setVisibility(View.GONE);
                }

                initData();
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits one second on a timer held in compositeDisposable, so it is
                // dropped if the activity is destroyed first; the spinner stops only after
                // initData has run.
                compositeDisposable.add(Observable.timer(1L, TimeUnit.SECONDS).
                        compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                initData();
                                srl.setRefreshing(false);
                            }
                        }));
            }
        });
        // Same as onBackPressed: reopens ChatActivity for the group with type 2 and finishes this
        // screen.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity.start(mContext, 2,null, mWorkGroup);
                finish();
            }
        });
    }

    /**
     * Reloads page 0 synchronously on the calling thread and resets paging; package-private so
     * HandleCancelledShareRunnable can refresh the list.
     */
    final void initData() {
        // An in-flight load-more must be cancelled first, or its page would be appended after this
        // reset.
        if (loadMoreDisposable != null) {
            compositeDisposable.remove(loadMoreDisposable);
        }
        pageNum = 0;
        boolean result = ChatDbManager.getInstance(mContext).getAllCloudServiceMessageByBasicId(
                mWorkGroup.getAccid(), chatMessageList, filterBean, pageNum, PAGE_SIZE, strErr);
        // On failure the toast shows strErr, and the list and footer keep their previous state.
        if (!result) {
            ToastUtil.showMsgInCenterLong(mContext, "获取本地云查询分享出错：" + strErr.toString());
        } else {
            // A full page means more rows may follow: e.g. 10 rows enables the load-more footer, 7
            // rows disables it.
            if(chatMessageList.size() == PAGE_SIZE){
                loadMoreWrapper2.loadingComplete();
                loadMoreWrapper2.setLoadMore(true);
            } else {
                loadMoreWrapper2.setLoadMore(false);
            }
            commonAdapter.setItems(chatMessageList);
            if (loadMoreWrapper2 != null) {
                loadMoreWrapper2.notifyDataSetChanged();
            }
        }

        // Clears the highlight of both sort buttons once the reload is done.
        timeSortView.setSelected(false);
        bhSortView.setSelected(false);
    }

    /**
     * Binds the filter panel and its handlers. The panel edits filterBean in place, and the chip
     * strip and list are rebuilt only when OK is tapped.
     */
    private void initFilterUI() {
        filter_frame = findViewById(R.id.cloudservice_filter_frame);
        filter_content = findViewById(R.id.cloudservice_filter_content);
        filter_type = findViewById(R.id.cloudservice_filter_type);
        filter_type_iv = findViewById(R.id.cloudservice_filter_type_iv);
        filter_type_content = findViewById(R.id.cloudservice_filter_type_content);
        filter_type_my = findViewById(R.id.cloudservice_filter_type_my);
        filter_type_share = findViewById(R.id.cloudservice_filter_type_share);
        filter_favorite = findViewById(R.id.cloudservice_filter_favorite);
        filter_favorite_iv = findViewById(R.id.cloudservice_filter_favorite_iv);
        filter_favorite_content = findViewById(R.id.cloudservice_filter_favorite_content);
        filter_favorite_check = findViewById(R.id.cloudservice_filter_favorite_check);
        filter_save_content = findViewById(R.id.cloudservice_filter_save_content);
        filter_save_check = findViewById(R.id.cloudservice_filter_save_check);
        filter_cancel_content = findViewById(R.id.cloudservice_filter_cancel_content);
        filter_cancel_check = findViewById(R.id.cloudservice_filter_cancel_check);
        filter_ok = findViewById(R.id.cloudservice_filter_ok);
        filter_reset = findViewById(R.id.cloudservice_filter_reset);

        // Tapping the frame around the panel closes it without applying anything to the chips or
        // the list.
        filter_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter_frame.getVisibility() == View.VISIBLE) {
                    filter_frame.setVisibility(View.GONE);

                    filterView.setSelected(false);
                }
            }
        });
        // Consuming every touch on the panel body keeps taps inside it from reaching the frame's
        // click listener, which would close the panel.
        filter_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        filter_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter_type_content.getVisibility() == View.VISIBLE) {
                    filter_type_content.setVisibility(View.GONE);

                    filter_type_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_type_content.setVisibility(View.VISIBLE);

                    filter_type_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        // The favorite header shows or hides the unsaved, saved and cancelled rows together.
        filter_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter_favorite_content.getVisibility() == View.VISIBLE) {
                    filter_favorite_content.setVisibility(View.GONE);
                    filter_save_content.setVisibility(View.GONE);
                    filter_cancel_content.setVisibility(View.GONE);

                    filter_favorite_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_favorite_content.setVisibility(View.VISIBLE);
                    filter_save_content.setVisibility(View.VISIBLE);
                    filter_cancel_content.setVisibility(View.VISIBLE);

                    filter_favorite_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        filter_type_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two type buttons are exclusive: "my" sets 1, or -1 if it is already 1, so
                // from 0 it jumps straight to 1 and deselects "share".
                filterBean.setUserType(filterBean.getUserType() == 1 ? -1 : 1);
                refreshFilterTypeView(filterBean.getUserType());
            }
        });
        filter_type_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterBean.setUserType(filterBean.getUserType() == 0 ? -1 : 0);
                refreshFilterTypeView(filterBean.getUserType());
            }
        });
        // The three save-state flags toggle independently, so any combination can be active.
        filter_favorite_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterBean.setNonw(!filterBean.isNonw());

                refreshFilterFavoriteView(filterBean);
            }
        });
        filter_save_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterBean.setSaved(!filterBean.isSaved());

                refreshFilterFavoriteView(filterBean);
            }
        });
        filter_cancel_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterBean.setCaceled(!filterBean.isCaceled());

                refreshFilterFavoriteView(filterBean);
            }
        });
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replacing the bean also returns its sort fields to the bean's defaults; the list
                // is not reloaded until OK is tapped.
                filterBean = new CloudFilterBean();

                refreshFilterFavoriteView(filterBean);
                refreshFilterTypeView(filterBean.getUserType());
            }
        });
        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chips are rebuilt in a fixed order (user type, then unsaved, saved, cancelled),
                // e.g. userType 0 with isSaved set gives "分享", "已保存".
                filterList.clear();
                if (filterBean.getUserType() == 1){
                    filterList.add("我的");
                } else if (filterBean.getUserType() == 0) {
                    filterList.add("分享");
                }
                if (filterBean.isNonw()){
                    filterList.add("未保存");
                }
                if (filterBean.isSaved()){
                    filterList.add("已保存");
                }
                if (filterBean.isCaceled()){
                    filterList.add("已取消");
                }
                if (filterList.size() > 0) {
                    filterLv.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty apply and reused afterwards,
                    // since it wraps filterList itself.
                    if (filterAdapter == null) {
                        filterAdapter = new CloudServiceFilterAdapter(filterList);
                        filterLv.setAdapter(filterAdapter);
                    } else {
                        filterAdapter.notifyDataSetChanged();
                    }
                } else {
                    filterLv.setVisibility(View.GONE);
                }

                initData();
                filter_frame.setVisibility(View.GONE);
                filterView.setSelected(false);
            }
        });
    }

    /**
     * Builds the row adapter and its click dispatch, then wraps it in LoadMoreAdapter; load-more
     * starts disabled until initData sees a full page.
     */
    private void initRecycler() {
        commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<ChatMessage>(mContext, ChatMessage.class, R.layout.item_cloudservice_list) {
            @Override
            protected void convert(ItemViewHolder holder, ChatMessage item, int position) {
                View layout = holder.getView(R.id.ly_item);
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_state = (TextView) holder.getView(R.id.tv_state);

                String strColor = "#FFFFFF";
                // Alternating backgrounds: even positions are white, odd ones light grey.
                if (position % 2 == 0) {
                    strColor = "#FFFFFF";
                } else {
                    strColor = "#F5F5F5";
                }
                layout.setBackgroundColor(Color.parseColor(strColor));

                String strTime = TimeUtil.stampToDate(item.getTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA));
                tv_time.setText(strTime);

                String strName = item.getUsername();
                tv_name.setText(strName);

                // isSaveShare 0, 1 and 2 map to unsaved, saved and cancelled/deleted; any other
                // value returns before the state text or colour is set.
                int state = item.getIsSaveShare();
                int color;
                switch (state) {
                    case 0:
                        tv_state.setText("未保存");
                        color = ContextCompat.getColor(mContext, R.color.blue2);
                        break;
                    case 1:// 已保存
                        tv_state.setText("已保存");
                        color = Color.GREEN;
                        break;
                    case 2:// 已取消/删除
                        tv_state.setText("已取消/删除");
                        color = Color.RED;
                        break;
                    default:
                        return;
                }
                tv_state.setTextColor(color);
            }
        };
        commonAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                // Only "id" is kept from the share JSON; if parsing throws, cloudId stays null and
                // seeMyShareCloud stops at its empty-id check.
                ChatMessage chatMessage = (ChatMessage) o;
                String cloudId = null;
                String shareJson = chatMessage.getShareJson();
                try {
                    JSONObject jsonObject = new JSONObject(shareJson);

                    cloudId = StringUtil.getString(jsonObject.getString("id"),"null","");
                    StringUtil.getString(jsonObject.getString("requestTime"),"null","");
                    StringUtil.getString(jsonObject.getString("username_from"),"null","");
                    StringUtil.getString(jsonObject.getString("username_from"),"null","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unsaved share from someone else is previewed online, while an unsaved or
                // cancelled share sent by the current user opens its local copy. A saved share
                // opens by its accepted id, and a cancelled share from someone else only shows a
                // toast.
                switch (chatMessage.getIsSaveShare()) {
                    case 0:
                        if (!chatMessage.getUserid().equals(app.getUserID())) {
                            previewCloud(chatMessage.getShareId(), chatMessage.getId());
                        } else {
                            seeMyShareCloud(cloudId, chatMessage.getIsSaveShare(), chatMessage.getId(), chatMessage.getShareId());
                        }
                        break;
                    case 1:
                        seeCloud(chatMessage.getShareAcceptedId(), chatMessage.getId());
                        break;
                    case 2:
                        if (!chatMessage.getUserid().equals(app.getUserID())) {
                            ToastUtil.showMsgInCenterLong(mContext, "分享已被取消/删除");
                        } else {
                            seeMyShareCloud(cloudId, chatMessage.getIsSaveShare(), chatMessage.getId(), chatMessage.getShareId());
                        }
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int i) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        chatMessageList = new ArrayList<>();
        commonAdapter.setItems(chatMessageList);

        loadMoreWrapper2 = new LoadMoreAdapter(commonAdapter);
        loadMoreWrapper2.setLoadingView(R.layout.item_loading);
        loadMoreWrapper2.setLoadMore(false);
        // The footer's load-more request pages in through loadMoreData.
        loadMoreWrapper2.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        });
        recyclerView.setAdapter(loadMoreWrapper2);
    }

    /**
     * Binds the sort bar, refresh layout and list views, then the filter panel; it must run before
     * initRecycler and initClick, which use these views.
     */
    private void initUI() {
        setTitle("云查询分享");

        timeSortView = (View) findViewById(R.id.activity_cloud_service_select_time);
        timeSortIv = (ImageView) findViewById(R.id.activity_cloud_service_select_time_iv);
        timeSortIv.setImageResource(R.mipmap.rise);

        bhSortView = (View) findViewById(R.id.activity_cloud_service_select_sort_bh);
        bhSortIv = (ImageView) findViewById(R.id.activity_cloud_service_select_bh_iv);
        bhSortIv.setImageResource(R.mipmap.sort);

        filterView = (View) findViewById(R.id.activity_cloud_service_select_filter);
        refreshTv = (TextView) findViewById(R.id.activity_cloud_service_select_refresh_tv);

        srl = (SwipeRefreshLayout) findViewById(R.id.activity_cloud_service_select_sfl);
        recyclerView = (RecyclerView) findViewById(R.id.activity_cloud_service_select_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        filterLv = (HorizontalListView) findViewById(R.id.activity_cloud_service_select_filter_lv);

        srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);

        initFilterUI();
    }

    /**
     * Fetches the next page on a background thread and appends it on the main thread. pageNum is
     * incremented before the query, so the error handler decrements it and the same page is
     * retried next time.
     */
    private void loadMoreData() {
        // The incremented page is captured in a final local because the query runs later inside
        // subscribe.
        final int page = ++pageNum;
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<ChatMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMessage>> emitter) throws Exception {
                List<ChatMessage> data = new ArrayList<>();
                boolean result = ChatDbManager.getInstance(mContext).getAllCloudServiceMessageByBasicId(
                        mWorkGroup.getAccid(), data, filterBean, page, PAGE_SIZE, strErr);
                if (result) {
                    emitter.onNext(data);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<List<ChatMessage>>() {
                    @Override
                    public void accept(List<ChatMessage> list) throws Exception {
                        loadMoreWrapper2.loadingComplete();
                        // Load-more stays on only after a full page, e.g. page 1 returning 4 rows
                        // ends paging.
                        loadMoreWrapper2.setLoadMore(list.size() == PAGE_SIZE);
                        loadMoreWrapper2.loadingComplete();
                        // New rows are appended to the shared list, which is handed to the adapter
                        // again before the wrapper is refreshed.
                        chatMessageList.addAll(list);
                        commonAdapter.setItems(chatMessageList);
                        loadMoreWrapper2.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showMsgInCenterLong(mContext, "获取本地云查询分享出错：" + strErr.toString());
                        pageNum--;
                    }
                });
        // Stored so initData can cancel this query; the composite also cancels it in onDestroy.
        loadMoreDisposable = disposable;
        compositeDisposable.add(disposable);
    }

    /**
     * Checks run before any dialog is shown: empty share id, offline login, then no network; each
     * one shows a toast and returns.
     */
    private void previewCloud(String shareId, String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        //判断是否是离线登录状态,不支持情况
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断当前网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog is created once and reused; every result runnable of CloudPreviewTask
        // dismisses it, whichever way the task ends.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, 0);
        }
        progressDialog.setMessage("数据获取中...");
        progressDialog.show();

        // A fresh empty list for each preview, filled by the task's previewShareCloud call.
        final List<CloudService> cloudList = new ArrayList<>();
        // The task runs off the UI thread and posts exactly one runnable back to it.
        ThreadUtil.runOnSubThreadS(new CloudPreviewTask(CloudServiceListActivity.this, shareId, cloudList, msgId));
    }

    /**
     * Syncs the three check icons with the bean's save-state flags.
     */
    private void refreshFilterFavoriteView(CloudFilterBean cloudFilterBean) {
        if (cloudFilterBean.isNonw()){
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
        if (cloudFilterBean.isSaved()){
            filter_save_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_save_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
        if (cloudFilterBean.isCaceled()){
            filter_cancel_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_cancel_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
    }

    /**
     * Selects the button for 1 or 0 and clears both for -1; any other value leaves them as they
     * are.
     */
    private void refreshFilterTypeView(int userType) {
        switch (userType) {
            case 1:
                filter_type_my.setSelected(true);
                filter_type_share.setSelected(false);
                break;
            case 0:
                filter_type_share.setSelected(true);
                filter_type_my.setSelected(false);
                break;
            case -1:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(false);
                break;
        }
    }

    /**
     * Opens a saved share in MainActivity only if its request id exists in the local cloud
     * database; otherwise a toast says it may have been deleted.
     */
    private void seeCloud(String cloudId, String msgId) {
        if (TextUtils.isEmpty(cloudId)) {
            ToastUtil.showMsg(mContext, "云查询requestId为空");
            return;
        }
        if (CloudDbManager.getInstance(mContext) != null
                && CloudDbManager.getInstance(mContext).isExistRequestId(cloudId, strErr)) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra(BUNDLE_CLOUD_LIST, true);
            intent.putExtra("cloudid", cloudId);
            intent.putExtra("msgId", msgId);
            intent.putExtra("chatType", 2);
            intent.putExtra("workGroup", mWorkGroup);
            mContext.startActivity(intent);
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
        }
    }

    /**
     * Opens the current user's own share; unlike seeCloud it passes shareId and canCancel, which
     * is false once the share is already cancelled (status 2).
     */
    private void seeMyShareCloud(String cloudId, int status, String msgId, String shareId) {
        if (TextUtils.isEmpty(cloudId)) {
            ToastUtil.showMsg(mContext, "云查询re为空");
            return;
        }
        if (CloudDbManager.getInstance(mContext) != null
                && CloudDbManager.getInstance(mContext).isExistRequestId(cloudId, strErr)) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra(BUNDLE_CLOUD_LIST, true);
            intent.putExtra("cloudid", cloudId);
            if (status == 2) {
                intent.putExtra("canCancel", false);
            } else {
                intent.putExtra("canCancel", true);
            }
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareId", shareId);
            intent.putExtra("chatType", 2);
            intent.putExtra("workGroup", mWorkGroup);
            mContext.startActivity(intent);
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
        }

    }

    /**
     * Shows the panel, then syncs its widgets with filterBean, which chip removal or reset may
     * have changed since the panel was last open.
     */
    private void showFilterView() {
        filter_frame.setVisibility(View.VISIBLE);
        refreshFilterFavoriteView(filterBean);
        refreshFilterTypeView(filterBean.getUserType());
    }

    /**
     * from is false, so onCreate sends no chat.back broadcast.
     */
    public static void start(Context context, WorkGroup mWorkGroup) {
        Intent intent = new Intent(context, CloudServiceListActivity.class);
        intent.putExtra(BUNDLE_LIST_CROPP, mWorkGroup);
        intent.putExtra("from", false);
        context.startActivity(intent);
    }

    /**
     * A true from makes onCreate broadcast chat.back after the first load.
     */
    public static void startFrom(Context context, WorkGroup mWorkGroup, boolean from) {
        Intent intent = new Intent(context, CloudServiceListActivity.class);
        intent.putExtra(BUNDLE_LIST_CROPP, mWorkGroup);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Opens ChatActivity for this group with type 2 before finishing, rather than relying on
        // the back stack.
        ChatActivity.start(mContext, 2,null, mWorkGroup);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_list);

        Intent intent = getIntent();
        mWorkGroup = (WorkGroup) intent.getSerializableExtra(BUNDLE_LIST_CROPP);

        // A disposed composite disposes anything added to it, so a new one is made when needed.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        // Order matters: views, then adapters, then listeners, then the first load, which needs
        // loadMoreWrapper2 and chatMessageList.
        initUI();
        initRecycler();
        initClick();
        initData();
        if(intent.getBooleanExtra("from", false)){
            sendBroadcast(new Intent("chat.back"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent swaps the group and reloads page 0; filterBean, the chips and the sort
        // icons are kept.
        mWorkGroup = (WorkGroup) intent.getSerializableExtra(BUNDLE_LIST_CROPP);
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        initData();
    }

    @Override
    protected void onDestroy() {
        // Disposing here cancels a pending refresh timer or load-more before the views go away.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }
}
