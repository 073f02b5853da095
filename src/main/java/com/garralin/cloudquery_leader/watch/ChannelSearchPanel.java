/*
 * Shows a searchable camera list inside a host container. showSearch or showLayout inflates the
 * layout on first use. A search, started by showSearch or by the keyboard's search action, runs
 * loadChannels: it logs into the video SDK, then requests one page of channels whose names match
 * the text in the search box. Results are mapped to ChannelInfo and appended to channelList on the
 * UI thread. refreshList then tells the load-more adapter whether another page may follow, and
 * that adapter calls loadChannels(false) for the next page. A separate background task writes the
 * online camera count into the title.
 */
package com.garralin.cloudquery_leader.watch;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.ChannelInfo;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.listener.LoginListener;
import com.garroto.vmssdk.listener.OnSearchChannelListener;
import com.garroto.vmssdk.util.SDKError;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.util.GarrotoUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import garralin.tdtlibrary.util.KeyBoardUtil;

import pager.ChannelRecyclerAdapter;
import app.recycler.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChannelSearchPanel extends BaseLayout {
    private TextView titleView;
    private View searchBar;
    private EditText searchEdit;
    private View onlineTab;
    private View allTab;
    private RecyclerView recyclerView;

    private ViewGroup rootView;
    private String keyword;
    /**
     * Reset to 1 by destroyLayout; the page index actually sent to the SDK is derived from
     * channelList.size() instead.
     */
    private int page=1;
    /**
     * Shared with adapter as its backing list. It exists only between initRecycler and
     * destroyLayout, which sets it to null.
     */
    private List<ChannelInfo> channelList;
    private ChannelRecyclerAdapter adapter;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * The same buffer is handed to both authTieta2 and getTotalWebCameraCount2 in loadOnlineCount,
     * and it lives on across calls.
     */
    private StringBuffer authBuffer=new StringBuffer();
    /**
     * Bumped by each loadChannels call that gets past the offline and network checks. A page is
     * applied only if its captured seq still equals this value, so if loads 1 and 2 are both in
     * flight, load 1's results are dropped.
     */
    private int requestSeq;

    public ChannelSearchPanel(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
    }

    private void initClick() {
        // A click that reaches the root view itself closes the panel through backBtnClick, which
        // also destroys the layout.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是搜索键
                if (actionId== EditorInfo.IME_ACTION_SEARCH){
                    //隐藏软键盘
                    KeyBoardUtil.hideSoftInptAlways((Activity)mContext);
                    //执行搜索操作
                    loadChannels(true);
                    return true;
                }
                // Other editor actions return false, so the default handling still runs.
                return false;
            }
        });

    }

    //初始化列表视图
    private void initRecycler() {
        channelList = new ArrayList<>();
        // The adapter holds the same list instance, so clear and addAll on channelList change what
        // is shown once the adapter is notified.
        adapter = new ChannelRecyclerAdapter(channelList);
        adapter.setItemListener(new ChannelRecyclerAdapter.ChannelItemListener() {
            @Override
            public void onLocateClick(int position) {
                // Only the locate button acts: it plays the camera at that row. onItemClick is
                // empty, so tapping the row itself does nothing.
                playChannel(channelList.get(position));
            }

            @Override
            public void onItemClick(int position) {
            }
        });
        loadMoreAdapter = new LoadMoreAdapter(adapter);
        loadMoreAdapter.setLoadingView(R.layout.item_loading);
        // Load-more starts off and is only switched on by refreshList after a full page arrives.
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // enforce=false keeps the rows already loaded and appends the next page.
                loadChannels(false);
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
    }

    private void initUI(){
        // Inflated without a parent; match-parent layout params are supplied when addLayout adds
        // it to the container.
        rootView = (ViewGroup)mInflater.inflate(R.layout.layout_yjg_user_list, null);
        titleView = rootView.findViewById(R.id.yjg_list_title);
        onlineTab = rootView.findViewById(R.id.yjg_user_online);
        allTab = rootView.findViewById(R.id.yjg_user_all);
        searchBar = rootView.findViewById(R.id.yjg_list_search);
        searchEdit = rootView.findViewById(R.id.yjg_search_et);
        searchEdit.setHint("请输入设备名称");

        //固定显示摄像头列表
        titleView.setText("摄像头列表");
        onlineTab.setVisibility(View.GONE);
        allTab.setVisibility(View.GONE);

        //设置列表视图
        recyclerView = (RecyclerView) rootView.findViewById(R.id.yjg_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The divider is 3dp high and drawn in the system_bg colour.
        ItemDecorationPowerful divider = new ItemDecorationPowerful(LinearLayout.VERTICAL, mContext.getResources().getColor(R.color.system_bg),
                DensityUtil.dip2px(mContext, 3));
        recyclerView.addItemDecoration(divider);
        // Must run after recyclerView, searchEdit and rootView are found, because both init
        // methods use them.
        initRecycler();
        initClick();
    }

    //加载摄像头数据
    private void loadChannels(boolean enforce) {
        // Every early exit still calls refreshList(false, false) so the loading footer stops and
        // load-more is turned off.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            refreshList(false, false);
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            refreshList(false, false);
            return;
        }
        // Clearing first makes the page index computed below 0, so a new search starts from the
        // first page.
        if(enforce){
            channelList.clear();
            refreshList(true, false);
        }
        String query = searchEdit.getText() != null?searchEdit.getText().toString():"";
        // Captured per call and compared on the UI thread to discard results from searches that
        // have been superseded.
        final int seq = ++requestSeq;

        // The SDK is initialised and logged into again on every load, including each load-more
        // page, before the search runs.
        GarrotoUtil.getInstance().init("203.0.113.10:9060","demo_user","YOUR_PASSWORD","system");
        GarrotoUtil.getInstance().login(new LoginListener() {
            @Override
            public void onLogin(int i, Session session) {
                // A login code of 0 means success; any other code goes to the error branch.
                if (i == 0) {
                    Log.d("loginGarroto", " 登录成功");
                    // Stops here if the panel was closed or hidden while the login was running.
                    if(!isVisible()){
                        return;
                    }
                    // The page index is the count already loaded divided by the page size of 20.
                    // For example, 40 rows loaded gives page 2, and a cleared list gives page 0.
                    GarrotoUtil.getInstance().queryChannelsByName(query, channelList.size()/20, 20, new OnSearchChannelListener() {
                        @Override
                        public void onChannelFinish(int code, List<Channel> list, int returnedCount, int matchCount) {
                            Log.d("loginGarroto", " 名称搜索 "+"i:"+code+" list size:"+(list != null ?list.size():"null")+" i1:"+returnedCount+" i2: "+matchCount);
                                List<ChannelInfo> pagedlist = new ArrayList<>();
                                // A null or empty result leaves pagedlist empty. Each Channel's
                                // name is used for both the channel name and the PU name.
                                if(CollectionUtil.isNotEmpty(list)){
                                   for(Channel ch : list){
                                       ChannelInfo channelInfo = new ChannelInfo();
                                       channelInfo.setSzPUID(ch.getPuid());
                                       channelInfo.setnChnIdx(ch.getIndex());
                                       channelInfo.setSzChnName(ch.getName());
                                       channelInfo.setSzPUName(ch.getName());
                                       pagedlist.add(channelInfo);
                                   }
                                }
                            // The list and the adapter are only touched on the UI thread.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the panel can close between the search
                                    // finishing and this runnable running. A later search drops this page.
                                    if(!isVisible() || seq != requestSeq){
                                        return;
                                    }
                                if(CollectionUtil.isNotEmpty(pagedlist)){
                                    ChannelSearchPanel.this.channelList.addAll(pagedlist);
                                    // A full page signals that more may follow: 20 rows turns
                                    // load-more on, while 13 rows adds them and turns it off.
                                    refreshList(true, pagedlist.size() >= 20);
                                }else {
                                    // An empty page notifies nothing and disables load-more; rows
                                    // already shown stay.
                                    refreshList(false, false);
                                }}
                            });
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Two SDK messages are swapped for the panel's own texts; any other is
                            // shown as the SDK returns it.
                            if("用户被禁用".equals(SDKError.getMsgByCode(i))) {
                                ToastUtil.showMsgInCenterLong(mContext, "用户被锁定");
                            } else if("未知错误".equals(SDKError.getMsgByCode(i))) {
                                ToastUtil.showMsgInCenterLong(mContext, "登录失败");
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, SDKError.getMsgByCode(i));
                            }
                            // Ends the loading state so the footer does not spin after a failed
                            // login.
                            refreshList(false, false);
                        }
                    });



                    Log.e("loginGarroto", "run: 登陆失败 错误码：" + i + "  " + SDKError.getMsgByCode(i));
                }
            }

        });
    }

    private void loadOnlineCount(){
        // Authentication and the count are fetched with blocking calls that return values, so they
        // run on a worker thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuilder sblog = new StringBuilder();
                boolean logresult = mApp.getSurveyLogic().authTieta2(sblog, authBuffer);
                // The count is fetched only if authentication succeeds and writes non-empty text
                // into sblog; otherwise the title keeps its plain text.
                if (logresult && !TextUtils.isEmpty(sblog.toString())) {
                    int onlinecount = mApp.getSurveyLogic().getTotalWebCameraCount2(sblog.toString(), authBuffer);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                titleView.setText("摄像头列表(在线:" + onlinecount + ")");
                        }
                    });
                }
            }
        });
    }
    //刷新数据
    private void refreshList(boolean success, boolean hasmore) {
        // adapter and loadMoreAdapter are null after destroyLayout, so late callbacks arriving
        // after the panel closes do nothing here.
        if (adapter != null && loadMoreAdapter != null) {
            // The adapter cannot be notified while RecyclerView is in a layout pass, so the same
            // steps are posted to run afterwards.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful load redraws rows; a failure just ends loading and
                        // sets the footer state.
                        if (success) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(hasmore);
                    }
                });
            } else {
                if (success) {
                    loadMoreAdapter.notifyDataSetChanged();
                }
                loadMoreAdapter.loadingComplete();
                loadMoreAdapter.setLoadMore(hasmore);
            }
        }
    }

    //播放摄像头视频
    private void playChannel(ChannelInfo channel) {
        // Playback is keyed by the channel's PUID and channel index.
        GarrotoUtil.getInstance().startPlayActivity(mContext, channel.getSzPUID(), channel.getnChnIdx());
    }


    @Override
    protected void addLayout() {
        // If the view is already in the container, for example after hiddenLayout, it is just made
        // visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            // initUI runs only on first use or after destroyLayout has cleared rootView.
            if (rootView == null) {
                this.initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The layout is torn down before the base class handles back navigation.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (channelList != null) {
           channelList.clear();
            channelList=null;
        }
        adapter = null;
        loadMoreAdapter = null;
        // After this, the next addLayout rebuilds the views, the list and the adapters from
        // scratch.
        page = 1;
    }

    @Override
    public void hiddenLayout() {
        // Hiding keeps the view, the list and the adapters, so addLayout can show them again
        // unchanged.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Later callbacks use this to stop work once the panel is hidden or destroyed.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    //二、功能方法
    public void showSearch(String s, List<ChannelInfo> pagedlist) {
          super.showLayout();
        // Must come before setText, because addLayout creates searchEdit on first use.
        // loadChannels later reads the query back from that field.
        this.addLayout();
        keyword=s;
        searchEdit.setText(keyword);
        loadOnlineCount();
        loadChannels(true);
    }





    @Override
    public void showLayout() {
        super.showLayout();
        this.addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, this re-adds the view without calling super.showLayout.
        this.addLayout();
    }

}
