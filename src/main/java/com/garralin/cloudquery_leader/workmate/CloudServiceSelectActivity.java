/*
 * Lets the user pick finished cloud queries stored in the local database and share them with the
 * one person or work group passed in through start(). Rows are read in pages of PAGE_SIZE into
 * filterCloudServices, which the list adapter shows through a LoadMoreAdapter wrapper. Sort
 * buttons, a filter panel and removable filter chips change the query settings and reload the
 * first page. Tapping send starts one worker thread per selected row; each thread reports to
 * mHandler on the main thread, which then sends a chat message for that share. Once every row has
 * reported SEND_SUCCESS, the activity broadcasts a chat refresh and finishes.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.RecyclerCloudServiceAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HorizontalListView;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import app.recycler.LoadMoreAdapter;
import sort.CloudServiceRootComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享云查询--选择项
 */
public class CloudServiceSelectActivity extends BaseActivity {
    private Context mContext;
    private SurveyApp mApp;

    /**
     * Codes that the share worker threads post to mHandler; they differ from the SEND_* codes
     * declared further down, so one handler can tell both kinds of result apart.
     */
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    private static final int POST_UNABLE = 9;
    // 聊天类型：1 个人，2 工作组
    private int m_ChatType;
    /**
     * Holds one id: the person's id for chat type 1, or the work group id for chat type 2. It
     * stays empty for any other type.
     */
    private List<String> targetUserIds;

    /**
     * Only the pair matching the chat type is filled in onCreate; the other list stays null, and
     * both lists are passed to sendShareMessage.
     */
    private Personal person;
    private List<Personal> personalList;
    private WorkGroup workGroup;
    private List<WorkGroup> workGroupList;

    // 标题
    private TextView titleTv;
    private TextView titleBackTv;
    private TextView titleRightTv;

    private View timeSortView; //时间排序view
    private ImageView timeSortIv; //排序imageview

    private View bhSortView;//编号排序
    private ImageView bhSortIv;

    private View filterView;//过滤view
    private PopupWindow filterPopupWindow;

    private PopupWindow sortPopupWindow;
    private TextView refreshTv; //刷新button

    private View backView;// 返回按钮

    private SwipeRefreshLayout srl;

    private RecyclerView recyclerView;
    private RecyclerCloudServiceAdapter recyclerAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * A page read that returns exactly this many rows is taken as a sign that more rows may
     * follow, so load-more stays on.
     */
    private static final int PAGE_SIZE = 20;

    private HorizontalListView filterLv;
    private CloudServiceFilterAdapter filterAdapter;

    /**
     * The list adapter is built on this same list, so rows appended, removed or sorted here show
     * up after a notify call on the wrapping adapter.
     */
    private List<CloudServiceRoot> filterCloudServices = new ArrayList<>();
    /**
     * Chip texts shown in filterLv; the chip click handler picks the filter to undo by matching
     * words in these texts.
     */
    private List<String> filterList = new ArrayList<>();

    // 包括 是否按周期查找等
    private boolean mIsTimeLimit = false;
    private boolean isTimeLimit = false;
    /**
     * The m-prefixed flag is the filter in force for database reads; showFavoriteOnly is the
     * panel's pending choice, copied in by showFilterView and committed by the OK button.
     */
    private boolean mShowFavoriteOnly = false;
    private boolean showFavoriteOnly = false;

    //筛选条件
    private int mType = 0;//筛选类型
    private int filterYear = 0;
    private int filterMonth = 0;

    private View filter_frame;// 查询类型刷选布局
    private View filter_content;//刷选布局内容

    private View filter_type;
    private ImageView filter_type_iv;
    private View filter_type_content;
    private TextView filter_type_my;// 我的查询
    private TextView filter_type_share;// 分享查询

    private View filter_favorite;// 收藏查询
    private ImageView filter_favorite_iv;
    private View filter_favorite_content;
    private ImageView filter_favorite_check;// 收藏查询checkbox

    private TextView filter_ok;
    private TextView filter_reset;

    /**
     * Pending query type in the filter panel: 0 for none, 1 for my queries, 2 for shared queries.
     * The OK button commits it into mType.
     */
    private int type;//查询类型
    private ProgressDialog progressDialog;
    private ProgressDialog mProgressDialog;
    private boolean m_bResult = false;
    /**
     * One buffer is shared by the calls made on the UI thread. Each share worker thread uses its
     * own buffer and passes its text to POST_FAIL.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Starts as Desc to match the drop icon set in initUI; after either sort button is tapped, at
     * most one of the two sort types is not None.
     */
    private SortType timeSortType = SortType.Desc;//排序方式
    private SortType bhSortType = SortType.None;


    /**
     * Reads page 0 of finished queries from the database into filterCloudServices, using the
     * committed type, favourite flag and time sort; if the read fails it shows a toast and stops.
     * The first call builds the list adapter, its click callbacks and the load-more wrapper, and
     * later calls only notify the wrapper. At the end, load-more is switched on only when the list
     * holds exactly PAGE_SIZE rows: 20 rows leave it on, 13 rows turn it off.
     */
    private void getDbClouds() {
        // 直接从本地数据库获取
        if (!CloudDbManager.getInstance(mContext).getHasFinishedRootCloudQuerysFromDb(filterCloudServices, mType,
                mShowFavoriteOnly, timeSortType, 0, PAGE_SIZE, strErr)) {
            ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
            return;
        }

        // Both adapters are created together in the else branch, so checking both tells whether
        // this is the first call.
        if (recyclerAdapter != null && null != loadMoreAdapter) {
            loadMoreAdapter.notifyDataSetChanged();
        } else {
            recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, false);
            recyclerAdapter.updateView(true);

            // 增加点击事件
			recyclerAdapter.setOnRecyclerCloudClickListener(new RecyclerCloudServiceAdapter.OnCloudClickListener() {
				@Override
				public void changeFavoriteState(CloudServiceRoot cloudService, int position) {
					// The flipped state is written to the database at once; a failed write only
					// shows a toast, and the in-memory flag keeps its new value.
					cloudService.setFavorite((!cloudService.isFavorite()));
					// 直接在本地数据库中保存收藏状态
					if (!CloudDbManager.getInstance(mContext)
							.updateCloudFavorite(cloudService.getRequestId(), cloudService.isFavorite(), strErr)) {
						ToastUtil.showMsg(mContext, "保存收藏状态失败！---" + strErr);
					}
					// With the favourites-only filter on, a row that is no longer a favourite
					// leaves the list at once, which can leave the loaded count below a multiple
					// of PAGE_SIZE; loadMoreDatas copes with that shift.
					if (mShowFavoriteOnly && !cloudService.isFavorite()) {
						filterCloudServices.remove(position);
						recyclerAdapter.removeItem(position);
					} else {
						recyclerAdapter.notifyItemChanged(position);
					}
					//选中、收藏状态传递
					if(loadMoreAdapter != null) {
						loadMoreAdapter.notifyDataSetChanged();
					}

				}

				@Override
				public void onItemClick(CloudServiceRoot cloudService, int position) {
				}

				@Override
				public void onItemLongClick() {

				}

				@Override
				public void changeSel(CloudServiceRoot cloudService, int position) {
					//选中发生改变时
					boolean bSelAll = cloudService.isSelected();
					// bSelAll starts from the tapped row and turns true when any loaded row is
					// selected, so the send button shows as selected while at least one row is
					// picked.
					for (CloudServiceRoot cloudServiceRoot : filterCloudServices){
						if (cloudServiceRoot.isSelected()){
							bSelAll = true;
						}
					}
					if (bSelAll){
						titleRightTv.setSelected(true);
					}else{
						titleRightTv.setSelected(false);
					}
					if (loadMoreAdapter !=null) {
						loadMoreAdapter.notifyDataSetChanged();
					}

				}

				@Override
				public void request(CloudServiceRoot cloudService, int position) {

				}

				@Override
				public void delete(CloudServiceRoot cloudService, int position) {

				}
			});
			// The wrapper adds a loading row from item_loading and calls loadMoreDatas when more
			// rows are requested. The wrapper, not recyclerAdapter, is set on the RecyclerView, so
			// list changes are notified through it.
			loadMoreAdapter = new LoadMoreAdapter(recyclerAdapter);
			loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
			loadMoreAdapter.setLoadMore(true);
			loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {

				@Override
				public void onLoadMoreRequested() {
					loadMoreDatas();
				}
			});
			recyclerView.setAdapter(loadMoreAdapter);
		}

        if (filterCloudServices.size() == PAGE_SIZE) {
            loadMoreAdapter.setLoadMore(true);
        } else {
            loadMoreAdapter.setLoadMore(false);
        }
    }

    // 点击事件响应
    private void initClick() {

        // Sets listeners for the send button, both sort buttons, the filter button, the filter
        // chips and pull-to-refresh, and gives the RecyclerView a vertical layout manager. The
        // view fields must already be looked up by initUI.
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 分享云查询
                shareClouds();
            }
        });
        //时间排序
        timeSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSortView.setSelected(true);
                // Cycles Asc to Desc and Desc to Asc; from None it starts at Desc. Time order is
                // applied by the database read itself, so getDbClouds reloads page 0 with the new
                // order.
                if (timeSortType == SortType.Asc) {
                    timeSortType = SortType.Desc;
                    timeSortIv.setImageResource(R.mipmap.drop);
                } else if (timeSortType == SortType.Desc) {
                    timeSortType = SortType.Asc;
                    timeSortIv.setImageResource(R.mipmap.rise);
                } else {
                    timeSortType = SortType.Desc; // 默认递减
                    timeSortIv.setImageResource(R.mipmap.drop);
                }
                // Only one sort is active at a time, so the number sort and its icon are reset.
                bhSortType=SortType.None;
                bhSortIv.setImageResource(R.mipmap.sort);
                // 按新的排序方式重新获取数据
                getDbClouds();

            }
        });
        // 编号点击排序
        bhSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cycle as the time button. The database read takes no number-sort setting,
                // so the time sort is set to None, page 0 is read with that setting, and the
                // loaded rows are then sorted in memory. Only rows already loaded are sorted; rows
                // later appended by loadMoreDatas are not re-sorted.
                if (bhSortType == SortType.Asc) {
                    bhSortType = SortType.Desc;
                    bhSortIv.setImageResource(R.mipmap.drop);
                } else if (bhSortType == SortType.Desc) {
                    bhSortType = SortType.Asc;
                    bhSortIv.setImageResource(R.mipmap.rise);
                } else {
                    bhSortType = SortType.Desc; // 默认递减
                    bhSortIv.setImageResource(R.mipmap.drop);
                }
                timeSortType=SortType.None;
                timeSortIv.setImageResource(R.mipmap.sort);
                getDbClouds();
                sortCloudServices();
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.notifyDataSetChanged();
                }

            }
        });
        // 过滤点击事件
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays selected while the filter panel is open; closing the panel
                // through the backdrop or OK clears it.
                filterView.setSelected(true);
                showFilterView();

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // 针对于过滤listview 的点击事件
        filterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //listview的删除点击事件
                String filter = filterList.get(position);
                // The chip text decides which committed filter to undo: "仅显示收藏" matches 收藏, a chip
                // with 年 clears the time limit and the year and month, and "我的" or "分享" resets the
                // type to 0. The checks run in this order, so a chip matching several words undoes
                // only the first.
                if (filter.contains("收藏")) {
                    mShowFavoriteOnly = false;
                } else if (filter.contains("年")) {
                    mIsTimeLimit = false;
                    isTimeLimit = false;
                    filterYear = 0;
                    filterMonth = 0;
                } else if (filter.contains("我的") || filter.contains("分享")) {
                    mType = 0;
                }

                // The data is reloaded with the loosened filter before the chip is removed;
                // filterList.remove uses the tapped position, which still points at the same chip
                // here.
                getDbClouds();
                if (recyclerAdapter == null) {
                    recyclerAdapter = new RecyclerCloudServiceAdapter(mContext,
                            filterCloudServices, false);
                    recyclerAdapter.updateView(true);
                    recyclerView.setAdapter(recyclerAdapter);
                } else {
                    recyclerAdapter.updateData(filterCloudServices);
                }
                filterList.remove(position);
                if (filterList.size() > 0) {
                    filterAdapter.notifyDataSetChanged();
                } else {
                    filterLv.setVisibility(View.GONE);
                }
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reads page 0 again on the main thread, so the spinner is turned
                // off right after the read returns.
                getDbClouds();
                srl.setRefreshing(false);
            }
        });
    }

    /**
     * Wires the filter panel. The panel edits only the pending values type and showFavoriteOnly;
     * the OK button commits them into mType and mShowFavoriteOnly and reloads, while reset clears
     * only the pending values.
     */
    private void initFilterUI() {
        filter_frame = findViewById(R.id.cloudservice_filter_frame);
        filter_content = findViewById(R.id.cloudservice_filter_content);
        // 查询类型刷选
        filter_type = findViewById(R.id.cloudservice_filter_type);
        filter_type_iv = findViewById(R.id.cloudservice_filter_type_iv);
        filter_type_content = findViewById(R.id.cloudservice_filter_type_content);
        filter_type_my = findViewById(R.id.cloudservice_filter_type_my);
        filter_type_share = findViewById(R.id.cloudservice_filter_type_share);
        // 收藏刷选
        filter_favorite = findViewById(R.id.cloudservice_filter_favorite);
        filter_favorite_iv = findViewById(R.id.cloudservice_filter_favorite_iv);
        filter_favorite_content = findViewById(R.id.cloudservice_filter_favorite_content);
        filter_favorite_check = findViewById(R.id.cloudservice_filter_favorite_check);

        filter_ok = findViewById(R.id.cloudservice_filter_ok);
        filter_reset = findViewById(R.id.cloudservice_filter_reset);

        // 监听
        filter_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the backdrop close the panel without committing anything.
                if (filter_frame.getVisibility() == View.VISIBLE) {
                    filter_frame.setVisibility(View.GONE);
                    filterView.setSelected(false);
                }
            }
        });
        filter_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch on the panel content keeps those taps from reaching the
                // backdrop listener and closing the panel.
                return true;
            }
        });
        // 刷选条件类型
        filter_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each section header expands or collapses its options and flips its arrow.
                if (filter_type_content.getVisibility() == View.VISIBLE) {
                    filter_type_content.setVisibility(View.GONE);
                    filter_type_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_type_content.setVisibility(View.VISIBLE);
                    filter_type_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        filter_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_favorite_content.getVisibility() == View.VISIBLE) {
                    filter_favorite_content.setVisibility(View.GONE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_favorite_content.setVisibility(View.VISIBLE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        //我的查询
        filter_type_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected option clears it back to 0, and tapping the other one
                // switches to it, so at most one of my and shared is chosen. For example, type 2
                // becomes 1 and type 1 becomes 0.
                type = (type == 1) ? 0 : 1;
                refreshFilterTypeView(type);
            }
        });
        //分享查询
        filter_type_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = (type == 2) ? 0 : 2;
                refreshFilterTypeView(type);
            }
        });
        //仅显示收藏
        filter_favorite_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoriteOnly = !showFavoriteOnly;
                refreshFilterFavoriteView(showFavoriteOnly);
            }
        });
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoriteOnly = false;
                type = 0;
                refreshFilterFavoriteView(showFavoriteOnly);
                refreshFilterTypeView(type);
            }
        });
        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chips are rebuilt from scratch from the committed values, so their texts are
                // always ones the chip click handler knows how to match.
                filterList.clear();
                mType = type;
                if (mType == 1) {
                    filterList.add("我的");
                } else if (mType == 2) {
                    filterList.add("分享");
                }

                mShowFavoriteOnly = showFavoriteOnly;
                if (mShowFavoriteOnly) {
                    filterList.add("仅显示收藏");
                }

                if (filterList.size() > 0) {
                    filterLv.setVisibility(View.VISIBLE);
                    if (filterAdapter == null) {
                        filterAdapter = new CloudServiceFilterAdapter(filterList);
                        filterLv.setAdapter(filterAdapter);
                    } else {
                        filterAdapter.notifyDataSetChanged();
                    }
                } else {
                    filterLv.setVisibility(View.GONE);
                }
                // Page 0 is read again with the committed filters before the panel closes;
                // updateData is called only when the adapter already exists.
                getDbClouds();
                if (recyclerAdapter != null) {
                    recyclerAdapter.updateData(filterCloudServices);
                }
                filter_frame.setVisibility(View.GONE);
                filterView.setSelected(false);
            }
        });
    }


    /**
     * @Title: initUI
     * @Description: 初始化顶部应用栏部分
     */
    private void initUI() {

        //顶部栏
        titleTv = findViewById(R.id.title_tv);
        titleTv.setText("云查询");
        titleRightTv = findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");
        timeSortView = findViewById(R.id.activity_cloud_service_select_time);//时间排序
        timeSortIv = findViewById(R.id.activity_cloud_service_select_time_iv);
        timeSortIv.setImageResource(R.mipmap.drop);
        bhSortView = findViewById(R.id.activity_cloud_service_select_sort_bh); // 编号排序
        bhSortIv = findViewById(R.id.activity_cloud_service_select_bh_iv);
        bhSortIv.setImageResource(R.mipmap.sort);
        filterView = findViewById(R.id.activity_cloud_service_select_filter);//过滤
        refreshTv = findViewById(R.id.activity_cloud_service_select_refresh_tv);//刷新
        srl = findViewById(R.id.activity_cloud_service_select_sfl);
        recyclerView = findViewById(R.id.activity_cloud_service_select_rv);
        filterLv = findViewById(R.id.activity_cloud_service_select_filter_lv);

        // The view fields must be set before initFilterUI and initClick run, because their
        // listeners and the layout manager call use them.
        srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        //刷选控件
        initFilterUI();
        //监听事件
        initClick();
    }

    /**
     * Reads the next database page and appends it. The page index is the loaded row count divided
     * by PAGE_SIZE, so 40 rows give page 2. After one row is dropped by the favourites filter, 39
     * rows give page 1, which is read again and trimmed to the rows not yet shown.
     */
    private void loadMoreDatas() {
        int index = filterCloudServices.size() / PAGE_SIZE;
        final List<CloudServiceRoot> pageItems = new ArrayList<>();
        if (!CloudDbManager.getInstance(mContext).getHasFinishedRootCloudQuerysFromDb(pageItems, mType, mShowFavoriteOnly,
                timeSortType, index, PAGE_SIZE, strErr)) {
            ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
            return;
        }

        // fullPage is taken before duplicates are removed, so a page of 20 whose rows were mostly
        // shown already still keeps load-more on, and the next call reaches later pages.
        final boolean fullPage = pageItems.size() == PAGE_SIZE;
        // Rows removed from the list shift later rows back into a page already loaded, so rows
        // that are already in the list are skipped.
        for (int i = pageItems.size() - 1; i >= 0; i--) {
            // Walking backwards lets remove(i) drop a row without shifting the indices still to be
            // checked. A row with a null request id is never dropped.
            String id = pageItems.get(i).getRequestId();
            for (CloudServiceRoot loaded : filterCloudServices) {
                if (id != null && id.equals(loaded.getRequestId())) {
                    pageItems.remove(i);
                    break;
                }
            }
        }
        if (loadMoreAdapter != null) {
            loadMoreAdapter.loadingComplete();
            // The adapter must not be changed while the RecyclerView is laying out, so the update
            // is posted to run after the current layout pass.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore(fullPage);
                        filterCloudServices.addAll(pageItems);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                loadMoreAdapter.setLoadMore(fullPage);
                filterCloudServices.addAll(pageItems);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the checked or unchecked box for the pending favourites choice.
     */
    private void refreshFilterFavoriteView(boolean showFavoriteOnly) {
        if (showFavoriteOnly) {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
    }

    /**
     * Marks the my or shared option for type 1 or 2 and clears both for 0; any other value leaves
     * them as they are.
     */
    private void refreshFilterTypeView(int type) {
        switch (type) {
            case 1:
                filter_type_my.setSelected(true);
                filter_type_share.setSelected(false);
                break;
            case 0:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(false);
                break;
            case 2:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(true);
                break;
        }
    }

    /**
     * Opens the panel showing the filters now in force, which discards pending edits that were
     * never committed with OK.
     */
    private void showFilterView() {
        filter_frame.setVisibility(View.VISIBLE);
        showFavoriteOnly = mShowFavoriteOnly;
        type = mType;
        refreshFilterFavoriteView(showFavoriteOnly);
        refreshFilterTypeView(type);
    }

    // 排序事件
    private void sortCloudServices() {
        // Both sorts run when both are set; the time sort runs last and decides the order, and
        // since Collections.sort is stable, rows with equal times keep their number order. In each
        // comparator the first flag goes with Asc, and the second flag is true for the time sorts.
        if (bhSortType == SortType.Asc) {
            Collections.sort(filterCloudServices, new CloudServiceRootComparator(true, false));
        } else if (bhSortType == SortType.Desc) {
            Collections.sort(filterCloudServices, new CloudServiceRootComparator(false, false));
        }
        if (timeSortType == SortType.Asc) {
            Collections.sort(filterCloudServices, new CloudServiceRootComparator(true, true));
        } else if (timeSortType == SortType.Desc) {
            Collections.sort(filterCloudServices, new CloudServiceRootComparator(false, true));
        }
    }

    /**
     * @Title: start
     * @Description: 开始分享界面
     */
    public static void start(Context context, int ChatType, Personal person, WorkGroup workGroup) {
        // The bundle keys must match those read in onCreate. Only person is read for chat type 1
        // and only workGroup for chat type 2.
        Intent intent = new Intent(context, CloudServiceSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_CHAT_TYPE", ChatType);
        bundle.putSerializable("BUNDLE_PERSON", person);
        bundle.putSerializable("BUNDLE_WORKGROUP", workGroup);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the chat target from the intent extras. A type 1 start without a person, or a type
        // 2 start without a work group, throws a NullPointerException when the id is read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_select);
        mContext = this;
        mApp = ((SurveyApp) getApplication());
        Bundle bundle = getIntent().getExtras();
        targetUserIds = new ArrayList<>();
        // 获取传递的参数
        m_ChatType = bundle.getInt("BUNDLE_CHAT_TYPE");
        if (m_ChatType == 1) {
            person = (Personal) bundle.getSerializable("BUNDLE_PERSON");
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        } else if (m_ChatType == 2) {
            workGroup = (WorkGroup) bundle.getSerializable("BUNDLE_WORKGROUP");
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }

        // initUI must run before getDbClouds, which sets the adapter on recyclerView and reads the
        // sort and filter fields.
        initUI();
        initClick();
        getDbClouds();
    }

    /**
     * @Title: sendCloudMsg
     * @Description: 发送云查询分享消息
     */
    private void sendCloudMsg(String requestId,String strTime,String imageurl,String strShareId,String strNum) {
        // Builds the JSON chat message for one completed share and passes it to sendShareMessage
        // with the share id, the constant 2 and mHandler; "num" carries the row name given to
        // sendSingleShare. A JSON error shows a toast and sends nothing, and a false return shows
        // strErr as a short toast.
        JSONObject logObject = new JSONObject();
        String content = "";
        try {
            logObject.put("id", requestId);
            logObject.put("analyseType", 0);
            logObject.put("num", strNum);
            logObject.put("requestTime", StringUtil.getString(strTime,"null",""));
            logObject.put("username_from", StringUtil.getString(app.getUserName(),""));
            logObject.put("image_url", StringUtil.getString(imageurl,"null",""));


            content = logObject.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }

        if (!mApp.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, content, 2, strShareId, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    // 发送消息结果
    public final static int SEND_SUCCESS = 5;
    /**
     * Codes the handler also accepts for the outcome of sending the chat message; 5 to 8 do not
     * overlap POST_SUCCESS 3, POST_FAIL 4 or POST_UNABLE 9.
     */
    public final static int SEND_FAIL = 6;
    public final static int SEND_SAVE_FAIL = 7;
    public final static int SEND_EXCEPTION = 8;

    // 处理分享结果与发送消息结果
    private Handler mHandler = new Handler() {
        // Built without a Looper argument, so it runs on the thread that creates the activity,
        // which is the main thread. Worker threads post here, so toasts, dialogs and sendCloudMsg
        // all run on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each failure case dismisses the shared dialog and shows its own toast without
                // counting a success, so the activity stays open after any failure.
                case SEND_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // SEND_FAIL carries an int code under "INT", while the other two failure cases
                    // carry text under "STR".
                    Bundle data = msg.getData();
                    int nCode = data.getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + nCode);

                }
                break;
                case SEND_SAVE_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Bundle data = msg.getData();
                    String strErr = data.getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + strErr);

                }
                break;
                case SEND_EXCEPTION: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Bundle data = msg.getData();
                    String strErr = data.getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + strErr);

                }
                break;
                case SEND_SUCCESS:
                    // The activity finishes only after one success per shared row: with 3 rows
                    // selected, it finishes on the third SEND_SUCCESS.
                    shareSuccessNum++;
                    if (shareSuccessNum == shareNum) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        Intent intent = new Intent();
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(intent);
                        finish();

                    }
                    break;
                // The worker thread packed these values under the same keys; the chat message is
                // built and sent from here, on the main thread.
                case POST_SUCCESS:
                    Bundle bundle = msg.getData();
                    String strShareId = bundle.getString("shareId");
                    String strNum = bundle.getString("num");
                    String requestId = bundle.getString("requestId");
                    String strTime = bundle.getString("requestTime");
                    String imageurl = bundle.getString("imageUrl");
                    // 发送分享消息
                    sendCloudMsg(requestId,strTime,imageurl,strShareId,strNum);
                    break;
                case POST_FAIL:

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The failure text defaults to empty when "STR" is missing. Text containing
                    // 提交到单位云的云调查 is shown as it is, and any other text gets the network-failure
                    // prefix.
                    String failMsg = msg.getData().getString("STR", "");
                    if(failMsg.contains("提交到单位云的云调查"))
                    {
                        ToastUtil.showMsgInCenterLong(mContext, failMsg);
                    }else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + failMsg);
                    }
                    break;
                case POST_UNABLE:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext,"云查询分享暂时不支持分享给群组");
                    break;
            }

        }
    };

    // 分享单条云查询
    private void sendSingleShare(final String RequestId, final String strTime,final String strNum) {

        // Runs the share request for one row off the main thread, with its own buffers for the
        // share id, image URL and error text. It reports to mHandler either POST_SUCCESS with the
        // share id, name, request id, time and image URL, or POST_FAIL with the error text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                StringBuffer strShareIdBuf = new StringBuffer();
                StringBuffer strImagBuf = new StringBuffer();
                StringBuffer strShareErr = new StringBuffer();
                // Chat type 1 shares to user ids and type 2 to work group ids; for any other type,
                // result stays false and POST_FAIL is sent with empty text.
                if (m_ChatType == 1) {
                    result = mApp.getSurveyLogic().shareCloud(strShareIdBuf,RequestId,targetUserIds,strImagBuf, strShareErr);
                } else if (m_ChatType == 2) {
                    result = mApp.getSurveyLogic().shareCloudByWorkGroupIds(strShareIdBuf,RequestId,targetUserIds,strImagBuf, strShareErr);
                }

                if (result) {
                    //分享成功
                    //如果分享成功，需要将分享ID包装成JSON发送给聊天对象
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("shareId",strShareIdBuf.toString());
                    bundle.putSerializable("num",strNum);
                    bundle.putSerializable("requestId",RequestId);
                    bundle.putSerializable("requestTime",strTime);
                    bundle.putSerializable("imageUrl",strImagBuf.toString());
                    message.setData(bundle);
                    message.what = POST_SUCCESS;
                    mHandler.sendMessage(message);
                } else {
                    //分享失败
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("STR", strShareErr.toString());
                    message.setData(bundle);
                    message.what = POST_FAIL;
                    mHandler.sendMessage(message);

                }
            }
        }).start();
    }

    /**
     * Size of the current batch and the count of SEND_SUCCESS messages seen so far; both are set
     * before the batch's threads start.
     */
    private int shareNum;
    private int shareSuccessNum;
    /**
     * Shares every selected loaded row. It stops with a toast when the login is offline or no
     * network is connected, and asks for a selection when none is made. Otherwise it records the
     * batch size, shows the waiting dialog and starts one sendSingleShare thread per row; mHandler
     * closes the dialog.
     */
    private void shareClouds() {
        //分享云查询

        //1.判断是否停留在离线模式
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //2.判断当前网络连接是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Selection is read from filterCloudServices, so only rows already loaded into the list
        // can be shared.
        List<CloudServiceRoot> cloudServices = new ArrayList<>();

        if (CollectionUtil.isNotEmpty(filterCloudServices)) {
            for (CloudServiceRoot cloudService : filterCloudServices) {
                if (cloudService.isSelected()) {
                    cloudServices.add(cloudService);
                }
            }
        }

        if (cloudServices.size() == 0) {
            Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
        } else {
            // Set before any thread starts, so SEND_SUCCESS counting compares against this batch
            // only.
            shareNum = cloudServices.size();
            shareSuccessNum = 0;
            // 等待提示框
            if (progressDialog == null) {
                // The dialog is created on the first share and reused after that.
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                progressDialog.setTitle("请稍等");
            }
            progressDialog.show();

            for (int i = 0; i < cloudServices.size(); i++){
                sendSingleShare(cloudServices.get(i).getRequestId(), cloudServices.get(i).getTime(),cloudServices.get(i).getName());
            }

    }
}

}
