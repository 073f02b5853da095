/*
 * Shows paged channel-search results as a draggable sheet over a map, with a horizontal card pager
 * and previous/next page controls. addLayout calls initViews only while rootView is null;
 * initViews inflates the views, sets the ScrollLayout offsets and calls bindClick to wire the list
 * adapter and click handlers. queryChannels logs in through GarrotoUtil and fetches one page of 10
 * channels matching searchKeyword. It converts each Channel to a ChannelInfo and, on the UI
 * thread, refills the channelInfos field, refreshes the list and pager, and hands the results to
 * the map manager. The page counters are static, so every instance shares them and destroyLayout
 * does not reset them.
 */
package com.garralin.cloudquery_leader.watch;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.ChannelInfo;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.listener.LoginListener;
import com.garroto.vmssdk.listener.OnSearchChannelListener;
import com.garroto.vmssdk.util.SDKError;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.util.GarrotoUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.watch.entity.ChannelSearchBean;
import com.garralin.cloudquery_leader.widget.scroll.ContentRecyclerView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import pager.ChannelRecyclerAdapter;
import pager.ChannelResultPagerAdapter;
import history.SearchHistoryDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle and back navigation go through the BaseLayout overrides at the end of the class:
 * addLayout, backBtnClick, destroyLayout, hiddenLayout and showLayoutFromStack.
 */
public class ChanelSearchResultListMgr extends BaseLayout {

    // 控件等
    private ViewGroup rootView;

    /**
     * Two alternative title bars: the "Quan" views show only while the sheet is CLOSED, and the
     * "Ban" views show in every other status (see scrollListener and invalidateScrollLayout).
     */
    private View titleView;
    private LinearLayout titleBanLayout, titleQuanLayout;
    private View backBanView, backQuanView;
    private TextView nameBanText, nameQuanText;
    private ImageView clearBanIcon, backMainBanIcon, searchQuanIcon;

    private ScrollLayout scrollLayout;
    private TextView footerText;
    private ContentRecyclerView resultRecycler;

    /**
     * Page controls below the list; numPagerText shows the one-based page number and
     * totalPagerText shows totalPages.
     */
    private RelativeLayout pagerUpDownLayout;
    private TextView totalNumText;
    private TextView lastPagerText;
    private TextView numPagerText;
    private TextView nextPagerText;
    private TextView totalPagerText;

    /**
     * This list is refilled in place with clear and addAll after each query, and it is passed to
     * both ChannelRecyclerAdapter and ChannelResultPagerAdapter. Click handlers index into it by
     * adapter position.
     */
    private List<ChannelInfo> channelInfos = new ArrayList<>();
    private ChannelRecyclerAdapter listAdapter;
    private String searchKeyword;
    /**
     * Zero-based page number; it is displayed as pageIndex + 1, and the next and previous buttons
     * keep it within 0 to totalPages - 1.
     */
    private static int pageIndex = 0;
    private static int pageDirection = 0;
    /**
     * Number of pages, rounded up from matchCount at 10 results per page; it stays 0 until a query
     * returns.
     */
    private static int totalPages = 0;

    /**
     * The default is map. showListLayout sets list, destroyLayout resets it to map, and
     * showLayoutFromStack restores the list view when it reads list.
     */
    private enum LayoutStatus {
        map, list, camera
    }

    private ChannelResultPagerAdapter pagerAdapter;
    private View moreView;
    private RelativeLayout pagerContainer;
    private ViewPager viewPager;

    /**
     * Sheet offsets in pixels, computed in initViews and reapplied by invalidateScrollLayout
     * before every status change.
     */
    private int maxOffset;
    private int minOffset;
    private int exitOffset = 0;

    /**
     * While true, backBtnClick, the back-to-main icon and moreView leave the pager container
     * visible instead of hiding it.
     */
    boolean markerLocked = false;
    private LayoutStatus layoutStatus = LayoutStatus.map;
    /**
     * Created on the first query and reused afterwards; each result path dismisses it only if it
     * is showing.
     */
    private ProgressDialog progressDialog;

    public ChanelSearchResultListMgr(Context context, ViewGroup uiContainer, MgrRegistry uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    /**
     * Keeps the title bars, the footer and the background alpha in step with the sheet's drag
     * state.
     */
    private ScrollLayout.OnScrollChangedListener scrollListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // The footer result count is visible only when the sheet has settled in EXIT.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                footerText.setVisibility(View.VISIBLE);
            } else {
                footerText.setVisibility(View.GONE);
            }
            // Only CLOSED swaps to the Quan title; OPENED and EXIT both use the Ban title.
            if (currentStatus.equals(ScrollLayout.Status.CLOSED)) {
                titleQuanLayout.setVisibility(View.VISIBLE);
                titleBanLayout.setVisibility(View.GONE);
            } else {
                titleBanLayout.setVisibility(View.VISIBLE);
                titleQuanLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollProgressChanged(float currentProgress) {
            // The background fades out as progress grows: progress 0 gives alpha 255, 0.4 gives
            // 255 - 102 = 153, and anything at or above 1 clamps to alpha 0. Negative progress
            // leaves the alpha unchanged.
            if (currentProgress >= 0) {
                float precent = 255 * currentProgress;
                if (precent > 255) {
                    precent = 255;
                } else if (precent < 0) {
                    precent = 0;
                }
                scrollLayout.getBackground().setAlpha(255 - (int) precent);
            }
            // Any drag hides the footer; onScrollFinished shows it again only if the sheet stops
            // in EXIT.
            if (footerText.getVisibility() == View.VISIBLE) {
                footerText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs only from addLayout while rootView is null, so it runs again after destroyLayout. The
     * title id comes from com.garralin.mobile.R, and the other ids come from the app's R.
     */
    private void initViews() {
        // Inflated with no parent; addLayout supplies MATCH_PARENT layout params when it attaches
        // the view to mUiContainer.
        rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.gpoisearch_result_layout, null);

        titleView = rootView.findViewById(com.garralin.mobile.R.id.title);
        titleBanLayout = (LinearLayout) titleView.findViewById(R.id.title_ban);
        backBanView = titleView.findViewById(R.id.back_ban);
        nameBanText = (TextView) titleView.findViewById(R.id.name_ban);
        clearBanIcon = (ImageView) titleView.findViewById(R.id.clear_ban);
        // In this screen the clear icon is hidden and the back-to-main icon is shown; both lead to
        // navigation handlers in bindClick.
        clearBanIcon.setVisibility(View.GONE);
        backMainBanIcon = (ImageView) titleView.findViewById(R.id.back_main_ban);
        backMainBanIcon.setVisibility(View.VISIBLE);

        titleQuanLayout = (LinearLayout) titleView.findViewById(R.id.title_quan);
        backQuanView = titleView.findViewById(R.id.back_quan);
        nameQuanText = (TextView) titleView.findViewById(R.id.name_quan);
        searchQuanIcon = (ImageView) titleView.findViewById(R.id.search_quan);

        pagerUpDownLayout = (RelativeLayout) rootView.findViewById(R.id.pager_up_and_down);
        totalNumText = (TextView) rootView.findViewById(R.id.total_num);
        lastPagerText = (TextView) rootView.findViewById(R.id.last_pager);
        numPagerText = (TextView) rootView.findViewById(R.id.num_pager);
        nextPagerText = (TextView) rootView.findViewById(R.id.next_pager);
        totalPagerText = (TextView) rootView.findViewById(R.id.total_pager_num);

        scrollLayout = (ScrollLayout) rootView.findViewById(R.id.poiResultListScrollLayout);
        footerText = (TextView) rootView.findViewById(R.id.poiResultListFootTv);
        resultRecycler = (ContentRecyclerView) rootView.findViewById(R.id.poiResultListLv);
        // Placeholder count, replaced only when a query reports a matchCount above zero.
        footerText.setText("共找到0个相关结果");
        minOffset = DensityUtil.dip2px(mContext, 49);
        // The open offset is 45% of the real screen height; for example, a height of 2000 px gives
        // 900 px.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.45);
        exitOffset = DensityUtil.dip2px(mContext, 51);
        scrollLayout.setMinOffset(minOffset);
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(scrollListener);
        // The sheet starts open with a fully transparent background; onScrollProgressChanged
        // adjusts the alpha from then on.
        scrollLayout.setToOpen();
        scrollLayout.getBackground().setAlpha(0);

        // bindClick needs every view found above, and the moreView it wires is set by
        // bindPagerViews, so this order must be kept.
        bindPagerViews(rootView);
        bindClick();
    }

    private void bindPagerViews(View outView) {

        // The pager container is toggled by showPager and by the back, back-to-main and more
        // handlers.
        pagerContainer = (RelativeLayout) outView.findViewById(R.id.poi_item_vp_p);
        moreView = outView.findViewById(R.id.poi_item_more);
        viewPager = (ViewPager) outView.findViewById(R.id.poi_item_vp);
    }

    /**
     * Runs after each loaded page of results. It builds a new pager adapter over channelInfos and
     * clears the old page listeners first, so repeated loads do not stack listeners.
     */
    private void bindViewPager() {
        pagerAdapter = new ChannelResultPagerAdapter(channelInfos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((MainActivity) mContext).getMapMgr().setCameraFocusPos(channelInfos.get(position), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter.setChannelListener(new ChannelResultPagerAdapter.ChannelSelectListener() {
            @Override
            public void onChannelSelected(ChannelInfo mCurrentItem) {
                playChannel(mCurrentItem);
            }
        });
        pagerAdapter.setPoiListener(new ChannelResultPagerAdapter.PoiClickListener() {
            @Override
            public void onLeftClick(int position) {
                // Steps one card left; position 0 has nothing to its left. With 3 items, position
                // 2 moves to 1.
                if (position > 0 && position < channelInfos.size()) {
                    viewPager.setCurrentItem(position - 1);
                }
            }

            @Override
            public void onRightClick(int position) {
                // Steps one card right; with 3 items, position 2 is the last card, so it does
                // nothing.
                if (position < (channelInfos.size() - 1) && position > -1) {
                    viewPager.setCurrentItem(position + 1);
                }
            }
        });

    }

    /**
     * The parameter shadows the static pageIndex. The query uses the parameter and the page label
     * reads the static field; the page buttons pass the field itself, so the two match. Without a
     * network connection it returns before showing the dialog.
     */
    private void queryChannels(int pageIndex) {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        // The client is configured and logged in again on every query, and the channel search runs
        // only from the login callback.
        GarrotoUtil.getInstance().init("203.0.113.10:9060", "demo_user", "YOUR_PASSWORD","system");
        GarrotoUtil.getInstance().login(new LoginListener() {
            @Override
            public void onLogin(int i, Session session) {
                // Code 0 is success; every other code goes to the failure branch below, which
                // shows an SDK message.
                if (i == 0) {
                    Log.d("loginGarroto", " 登录成功");
                    // If the layout was hidden or destroyed while login ran, the only action is to
                    // dismiss the dialog on the UI thread.
                    if (!isVisible()) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        return;
                    }

                    // The page size 10 must match the divisor used to compute totalPages below.
                    GarrotoUtil.getInstance().queryChannelsByName(searchKeyword, pageIndex, 10, new OnSearchChannelListener() {
                        @Override
                        public void onChannelFinish(int code, List<Channel> list, int returnedCount, int matchCount) {
                            Log.d("loginGarroto", " 名称搜索 i:" + code + " list size:" + (list != null ? list.size() : "null") + " i1:" + returnedCount + " i2: " + matchCount);
                            // This local list shadows the field, which is why the field is reached
                            // through ChanelSearchResultListMgr.this.
                            List<ChannelInfo> channelInfos = new ArrayList<>();
                            if (CollectionUtil.isNotEmpty(list)) {
                                for (Channel channel : list) {
                                    ChannelInfo channelInfo = new ChannelInfo();
                                    channelInfo.setSzPUID(channel.getPuid());
                                    channelInfo.setnChnIdx(channel.getIndex());
                                    channelInfo.setSzChnName(channel.getName());
                                    // Both the channel name and the PU name take
                                    // channel.getName(); onLocateClick stores the PU name in the
                                    // search history.
                                    channelInfo.setSzPUName(channel.getName());
                                    channelInfo.setDbChnLongitude(channel.getLongitude());
                                    channelInfo.setDbChnLatitude(channel.getLatitude());
                                    channelInfos.add(channelInfo);
                                }
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Visibility is checked again because the layout may have
                                    // closed between the login and the search result.
                                    if (!isVisible()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        return;
                                    }
                                    if (CollectionUtil.isNotEmpty(channelInfos)) {
                                        // RecyclerView throws if it is notified of adapter changes
                                        // while computing a layout, so in that case the update is
                                        // posted to run after the layout pass.
                                        if (resultRecycler.isComputingLayout()) {
                                            resultRecycler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ChanelSearchResultListMgr.this.channelInfos.clear();
                                                    ChanelSearchResultListMgr.this.channelInfos.addAll(channelInfos);
                                                    listAdapter.notifyDataSetChanged();
                                                    bindViewPager();
                                                    if (CollectionUtil.isNotEmpty(ChanelSearchResultListMgr.this.channelInfos))
                                                        ((MainActivity) mContext).getMapMgr().loadCameraResult(ChanelSearchResultListMgr.this.channelInfos);
                                                }
                                            });
                                        } else {
                                            ChanelSearchResultListMgr.this.channelInfos.clear();
                                            ChanelSearchResultListMgr.this.channelInfos.addAll(channelInfos);
                                            listAdapter.notifyDataSetChanged();
                                            bindViewPager();
                                            if (CollectionUtil.isNotEmpty(ChanelSearchResultListMgr.this.channelInfos))
                                                ((MainActivity) mContext).getMapMgr().loadCameraResult(ChanelSearchResultListMgr.this.channelInfos);
                                        }

                                        // matchCount is used as the total match count across all pages.
                                        if (matchCount > 0)
                                            footerText.setText("共找到" + matchCount + "个相关结果");
                                        // Ceiling division: a matchCount of 25 gives 2 pages, and
                                        // the remainder 5 adds a third.
                                        totalPages = matchCount / 10;
                                        if (matchCount % 10 > 0) {
                                            totalPages++;
                                        }
                                        // The label reads the static pageIndex, which the page
                                        // buttons set before calling queryChannels.
                                        numPagerText.setText("第" + (ChanelSearchResultListMgr.pageIndex + 1) + "页");
                                        totalPagerText.setText("共" + totalPages + "页");
                                        // A non-empty page with matchCount 0 gives totalPages 0:
                                        // this branch shows the no-result toast, hides both page
                                        // arrows and moves the sheet to EXIT.
                                        if (totalPages == 0) {
                                            ToastUtil.showMsg(mContext, "没有查询到结果");
                                            lastPagerText.setVisibility(View.INVISIBLE);
                                            nextPagerText.setVisibility(View.INVISIBLE);
                                            invalidateScrollLayout(ScrollLayout.Status.EXIT);
                                        } else {
                                            lastPagerText.setVisibility(View.VISIBLE);
                                            nextPagerText.setVisibility(View.VISIBLE);
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }

                                    } else {
                                        // An empty page leaves the channelInfos field untouched,
                                        // so the previously shown results stay in the list and
                                        // pager.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        ToastUtil.showMsg(mContext, "没有查询到结果");
                                    }

                                }
                            });

                        }
                    });
                } else {
                    // A failed login dismisses the dialog and shows the SDK message for the code,
                    // except for two specific SDK messages that are replaced with this app's own
                    // texts.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if ("用户被禁用".equals(SDKError.getMsgByCode(i))) {
                                ToastUtil.showMsgInCenterLong(mContext, "用户被锁定");
                            } else if ("未知错误".equals(SDKError.getMsgByCode(i))) {
                                ToastUtil.showMsgInCenterLong(mContext, "登录失败");
                            }else {
                                ToastUtil.showMsgInCenterLong(mContext, SDKError.getMsgByCode(i));
                            }

                        }
                    });

                    Log.e("loginGarroto", "run: 登陆失败 错误码：" + i + "  " + SDKError.getMsgByCode(i));
                }
            }
        });

    }

    /**
     * Does nothing before the views exist; otherwise it sets the list status that
     * showLayoutFromStack checks.
     */
    private void showListLayout() {
        if (rootView != null) {
            if (resultRecycler != null) {
                resultRecycler.setVisibility(View.VISIBLE);
            }
            rootView.setBackgroundResource(R.color.system_bg);
            rootView.setClickable(true);
            layoutStatus = LayoutStatus.list;
        }
    }

    private void playChannel(ChannelInfo mCurrentItem) {
        // Starts playback from the channel's PUID and channel index.
        GarrotoUtil.getInstance().startPlayActivity(mContext,mCurrentItem.getSzPUID(),mCurrentItem.getnChnIdx());
    }

    private void bindClick() {
        // The list adapter wraps the channelInfos field, so later clear/addAll calls and
        // notifyDataSetChanged refresh it.
        resultRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        listAdapter = new ChannelRecyclerAdapter(channelInfos);
        resultRecycler.setAdapter(listAdapter);
        listAdapter.setItemListener(new ChannelRecyclerAdapter.ChannelItemListener() {
            @Override
            public void onLocateClick(int position) {
                // Saves the tapped channel to search history, timestamped with the current time,
                // before starting playback.
                ChannelSearchBean channelSearchBean = new ChannelSearchBean();
                channelSearchBean.setPuid(channelInfos.get(position).getSzPUID());
                channelSearchBean.setIndex(channelInfos.get(position).getnChnIdx());
                channelSearchBean.setName(channelInfos.get(position).getSzPUName());
                channelSearchBean.setLon(channelInfos.get(position).getDbChnLongitude());
                channelSearchBean.setLat(channelInfos.get(position).getDbChnLatitude());
                channelSearchBean.setCreateTime(System.currentTimeMillis());
                SearchHistoryDb.getInstance().insertChannelSearch(channelSearchBean);
                playChannel(channelInfos.get(position));
            }

            @Override
            public void onItemClick(int position) {
                // Tapping a row drops the sheet to exit, shows the card pager and focuses the map.
                // Any exception from the map call is caught and printed, so the click does not
                // crash.
                resetScroll();
                showPager();
                try {
                    ((MainActivity) mContext).getMapMgr().setCameraFocusPos(channelInfos.get(position), position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToOpen();

            }
        });
        backBanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        backQuanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        clearBanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        backMainBanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the pager and marker if they are showing, tears down this layout, removes
                // it from the list from mUiMgr.getPages(), then calls backBtnClick on the layout
                // now last in that list, if there is one.
                if (ChanelSearchResultListMgr.this.isPagerShown() && !markerLocked) {
                    pagerContainer.setVisibility(View.GONE);
                    ((MainActivity) mContext).getMapMgr().removeSelectCameraMarker();
                }
                destroyLayout();
                ((MainActivity) mContext).showDefaultLayout();
                List<BaseLayout> baseLayouts = mUiMgr.getPages();
                baseLayouts.remove(ChanelSearchResultListMgr.this);
                if (baseLayouts.size() > 0) {
                    BaseLayout baseLayout = baseLayouts.get(baseLayouts.size() - 1);
                    baseLayout.backBtnClick();
                }
            }
        });
        searchQuanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Returning true consumes every touch on the Ban title, so touches do not pass through to
        // the views beneath it.
        titleBanLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        nextPagerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is incremented first and undone if it runs past the last page. With
                // totalPages 3 and pageIndex 2, it becomes 3, which is not below 3, so it goes
                // back to 2 and a toast is shown. Before any query, totalPages is 0, so the button
                // always refuses.
                pageIndex++;
                if (pageIndex >= totalPages) {
                    pageIndex--;
                    Toast.makeText(mContext, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    return;
                }
                pageDirection = 1;

                queryChannels(pageIndex);

            }
        });

        lastPagerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At page 0 the index drops to -1, is restored to 0 and a toast is shown instead
                // of querying.
                pageIndex--;
                pageDirection = -1;
                if (pageIndex < 0) {
                    pageIndex++;
                    Toast.makeText(mContext, "已经是首页了", Toast.LENGTH_SHORT).show();
                    return;
                }
                queryChannels(pageIndex);


            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the card pager and its selected marker, then reopens the list sheet.
                if (isPagerShown() && !markerLocked) {
                    pagerContainer.setVisibility(View.GONE);
                    ((MainActivity) mContext).getMapMgr().removeSelectCameraMarker();
                    invalidateScrollLayout(ScrollLayout.Status.OPENED);
                }
            }
        });
    }

    /**
     * Reapplies the three offsets before changing status. Only EXIT, OPENED and CLOSED change the
     * titles, sheet and footer; any other status just reapplies the offsets.
     */
    private void invalidateScrollLayout(ScrollLayout.Status currentStatus) {
        scrollLayout.setMinOffset(minOffset);
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);

        if (currentStatus == ScrollLayout.Status.EXIT) {
            titleBanLayout.setVisibility(View.VISIBLE);
            titleQuanLayout.setVisibility(View.GONE);
            scrollLayout.setToExit();
            footerText.setVisibility(View.VISIBLE);
        } else if (currentStatus == ScrollLayout.Status.OPENED) {
            titleBanLayout.setVisibility(View.VISIBLE);
            titleQuanLayout.setVisibility(View.GONE);
            scrollLayout.setToOpen();
            footerText.setVisibility(View.GONE);
        } else if (currentStatus == ScrollLayout.Status.CLOSED) {
            titleBanLayout.setVisibility(View.GONE);
            titleQuanLayout.setVisibility(View.VISIBLE);
            scrollLayout.setToClosed();
            footerText.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing before initViews has run. It moves the sheet to exit, then replaces its
     * background with a transparent color so it does not cover the map.
     */
    public void resetScroll() {
        if (scrollLayout != null) {
            scrollLayout.getBackground().setAlpha(0);
            scrollLayout.scrollToExit();
            scrollLayout.setBackgroundColor(Color.parseColor("#00000000"));
            scrollLayout.invalidate();
        }
    }

    /**
     * Reports true when the views have not been built yet.
     */
    public boolean isScrollExit() {
        if (scrollLayout == null) {
            return true;
        }
        return scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT;
    }

    /**
     * Needs bindPagerViews to have run. destroyLayout nulls only rootView and resultRecycler, so
     * this still reads the last pager container afterwards.
     */
    public boolean isPagerShown() {
        return pagerContainer.getVisibility() == View.VISIBLE;
    }

    public void showPager() {
        pagerContainer.setVisibility(View.VISIBLE);
    }

    public void setPageItem(int index) {
        if (index >= 0 && index <= pagerAdapter.getCount()) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void addLayout() {

        // When rootView is not already attached, it is built if needed (after destroyLayout it is
        // null) and added full size. Otherwise the existing view is simply made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (null == rootView) {
                initViews();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).setLayoutVisibility(false, false, true, true, true, false, true, false, false, false);
    }

    @Override
    public void backBtnClick() {
        if (ChanelSearchResultListMgr.this.isPagerShown() && !markerLocked) {
            pagerContainer.setVisibility(View.GONE);
            ((MainActivity) mContext).getMapMgr().removeSelectCameraMarker();
            return;
        }
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Resets the status to map and restores the map camera. Nulling rootView makes isVisible
        // false, so pending query callbacks stop, and it makes the next addLayout rebuild
        // everything through initViews.
        layoutStatus = LayoutStatus.map;
        ((MainActivity) mContext).getMapMgr().backCamera();
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            this.rootView = null;
            this.resultRecycler = null;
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
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onContentLayoutHeightChange(int mContentHeightEffect) {
        // Keeps the current sheet status while reapplying the offsets; this needs initViews to
        // have run.
        invalidateScrollLayout(scrollLayout.getCurrentStatus());
    }

    @Override
    public void showLayout() {
        // The base class runs before addLayout attaches or reveals rootView.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // When returning from the page stack, the view is re-added, and the list appearance is
        // restored if it was showing before.
        addLayout();
        if (layoutStatus == LayoutStatus.list) {
            showListLayout();
        }
    }
}
