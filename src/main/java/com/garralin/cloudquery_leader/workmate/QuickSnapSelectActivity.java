/*
 * Lets the user pick saved galleries from a paged, filterable list and share them, one after
 * another, with the single person or work group passed in the launch extras. Tabs, sort headers
 * and the filter panel all write into one FilterBean plus CURRENT_TYPE and isCollect, then call
 * initDatas, which reloads page 0; scrolling to the end calls loadMoreDatas for the next block of
 * 20. Row taps keep gallerySelectedList in sync by id, and each newly loaded page is re-marked
 * against it, so a selection survives reloads. Sending walks that list by index on worker threads.
 * mHandler, on the main thread, moves each gallery from media upload to share request to chat
 * message, and starts the next gallery after SEND_SUCCESS.
 */
package com.garralin.cloudquery_leader.workmate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.picker.TaskLocAdapter;
import app.recycler.ItemViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import app.db2.TaskDao;
import app.db2.UptmpDbManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recycler.LoadMoreAdapter;

/**
 * Description :快拍选择
 */

public class QuickSnapSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filter chips for the My/All panel and the per-tab submit-status chips. When ok is pressed, a
     * chip's trimmed text is saved as the filter string, and reopening the panel matches on that
     * text. Changing a chip label therefore changes what gets filtered.
     */
    private TextView nfspTv, sddyTv, zzxmgzTv, clbzxcTv, dzzhyhxcTv,
            qtTv, kswfxcTv, tdwfxcTv, gdbhTv, phjgTv, jcjdTv, ytjTvAll, wtjTvAll,
            snapTimeTv, ytjTvTask, wtjTvTask, ytjTvShare, wtjTvShare, ytjTv,
            wtjTv, ssp_my, ssp_share;
    private LinearLayout titleBack, snapName, snapKplxP, snapTime, snapFilter, filterAllLl, filterTaskLl, filterShareLl, updateStatuLl,
            updateStatuLlTask, updateStatuLl_all, updateStatuLl_share, tjzt,
            snapTypeLl, snapFavorite, kplx, collectStatuLl, snapTjztPAll, snapTjztPTask, snapTjztPShare, bottomLayout;
    private ImageView sortImgName, sortImgTime, snapCheck, filterImg;
    private ImageView levelKtImgTask, levelKtImgAll, levelKtImgShare, levelZkImg, tjzt_img, collectZtImg, collect_img,
            img_snap_type, kplx_img;
    /**
     * The four tab headers. Only one is selected at a time, and each maps to one of the TYPE_*
     * values in onClick.
     */
    private RelativeLayout taskRl, snapMyRl, snapTaskAllRl, snapTaskShareRl;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    /**
     * Two-column grid of task names. It is shown only in the filter panel of the task tab.
     */
    private RecyclerView snapRecycler, loc_recylcer_task;
    private com.wenld.multitypeadapter.CommonAdapter snapAdapter;
    /**
     * Holds the tab headers so that a tab click can select one header and deselect the other three
     * in a single loop.
     */
    private List<View> secondTitles = new ArrayList<>();
    /**
     * Starts at TYPE_ALL, which matches the All header that initUI marks as selected. Every query,
     * as well as the filter panel's layout, reset and ok, branches on this value.
     */
    private int CURRENT_TYPE = TYPE_ALL;
    /**
     * The same list object is handed to TaskLocAdapter, so names appended when the task filter
     * opens appear after a notify, without a new adapter.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();
    /**
     * A single query description shared by all tabs. Switching tabs swaps in that tab's saved
     * filter list, but the sort field and direction carry over from tab to tab.
     */
    private FilterBean filterBean = new FilterBean();
    /**
     * Chips used by both the My and All panels. Reset, ok and the panel restore walk this list for
     * both of those tabs.
     */
    private List<View> views = new ArrayList<>();
    /**
     * The submit-status chips of the other panels. None of these ids has its own case, so their
     * clicks fall into the default branch of onClick.
     */
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    /**
     * Confirmed filter strings, one list per tab. Only the ok button rewrites a list, and only the
     * list of the current tab, so a tab's choices survive switching away and back.
     */
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Wraps snapAdapter and adds a loading footer. It triggers loadMoreDatas when load-more is on
     * and the end of the list is reached.
     */
    private LoadMoreAdapter loadMoreAdapter;
    private com.wenld.multitypeadapter.CommonAdapter popAdapter;
    private View title_snap_type, content_snap_type;
    /**
     * Holds the refresh timers and page loads so that onDestroy can cancel any that are still
     * pending.
     */
    private CompositeDisposable compositeDisposable;


    /**
     * Private codes that this class posts after a gallery's share request returns.
     */
    private final static int POST_SUCCESS = 0X03;
    private final static int POST_FAIL = 0X04;

    /**
     * Public codes handled by mHandler's SEND_* cases. They carry the outcome of the chat message
     * sent for each shared gallery.
     */
    public static final int SEND_SUCCESS = 0X05;
    public static final int SEND_FAIL = 0X06;
    public static final int SEND_SAVE_FAIL = 0X07;
    public static final int SEND_EXCEPTION = 0X08;

    private PopupWindow popupWindow;
    /**
     * When true, queries return only favourited galleries. The favourites chip sets this flag as
     * soon as it is tapped, before ok is pressed.
     */
    private Boolean isCollect = false;
    /**
     * The isCollect value that the current list was actually loaded with. Reopening the filter
     * panel restores the chip and isCollect to this value.
     */
    private boolean organCollect = false;
    private TextView ok;
    private TextView reset;
    private TextView titleTv, titleRightTv;
    /**
     * Rows shown in the list, in load order. initDatas passes it as the page-0 target,
     * loadMoreDatas appends to it, and its size sets the next page number.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Galleries chosen for sending. The list is kept apart from galleries so that choices survive
     * reloads, tab switches and filter changes, and entries are matched by id rather than by
     * object.
     */
    private List<Gallery> gallerySelectedList = new ArrayList<>();
    /**
     * Error outputs passed to the DAO and share calls: error for queries, strErr for uploads and
     * shares. Nothing in this class ever resets either buffer.
     */
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();

    /**
     * Read in onCreate. A value of 1 targets one person and 2 targets one work group; with any
     * other value, neither share request is made.
     */
    private int m_ChatType;
    private Personal person;
    private WorkGroup workGroup;
    private List<Personal> personalList;
    private List<WorkGroup> workGroupList;
    /**
     * Holds exactly one id, either the person's or the work group's, and is passed to both share
     * calls.
     */
    private List<String> targetUserIds;

    /**
     * Options listed in the sort popup. Tapping a row leaves only the option with that label
     * marked as selected.
     */
    private List<SortOption> sortBeans = new ArrayList<>();

    /**
     * Tab codes passed to queryGalleries as CURRENT_TYPE, and used in onClick to choose the filter
     * panel and the saved filter list.
     */
    public static final int TYPE_SHARE = 1006;
    public static final int TYPE_TASK = 1007;
    public static final int TYPE_MY = 1008;
    public static final int TYPE_ALL = 1009;
    /**
     * Formats epoch-millisecond values as year-month-day for the time column of each row.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * Reloads page 0 for the current tab, filter, sort order and favourites flag. After the query
     * it marks every row whose id is in gallerySelectedList, and copies isCollect to organCollect.
     * If the query returned -1, it shows the error; otherwise it refreshes the adapter. Exactly 20
     * rows means a full page, so load-more is turned on: 20 rows enables it and 13 disables it.
     */
    private void initDatas() {
        // The send button appears active whenever at least one gallery is selected, including
        // selections made under earlier tabs or filters.
        if (gallerySelectedList.size() > 0) {
            titleRightTv.setSelected(true);
        } else {
            titleRightTv.setSelected(false);
        }
        // Page 0 with an empty search string. A return value of -1 signals failure, and the
        // message is then left in error.
        int size = TaskDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, galleries, filterBean, "", isCollect, 0, error);

        // Compares every selected id against every loaded row and stops at the first match, which
        // costs selected × rows comparisons.
        if (gallerySelectedList.size() > 0) {
            for (int i = 0; i < gallerySelectedList.size(); i++) {
                for (int j = 0; j < galleries.size(); j++) {
                    if (gallerySelectedList.get(i).getId().equals(galleries.get(j).getId())) {
                        galleries.get(j).setSelected(true);
                        break;
                    }
                }
            }
        }
        organCollect = isCollect;
        if (size == -1) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        } else {
            // initRecycler runs inside initUI, before the first initDatas in onCreate, so by then
            // the adapters already exist.
            if (loadMoreAdapter != null) {
                if (galleries.size() == 20) {
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                snapAdapter.setItems(galleries);
                loadMoreAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Sets up a vertical list in which each row can be selected for sending. snapAdapter binds the
     * rows, and loadMoreAdapter wraps it to add the paging footer.
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        snapAdapter = new com.wenld.multitypeadapter.CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_quick_snap_list_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final Gallery gallery, int position) {
                View listItemLayout = holder.getView(R.id.list_item_layout);
                ImageView img = (ImageView) holder.getView(R.id.img);
                ImageView typeIv = (ImageView) holder.getView(R.id.type_iv);
                TextView galleryName = (TextView) holder.getView(R.id.gallery_name);
                TextView nameTv = (TextView) holder.getView(R.id.name);
                TextView nameKeyTv = (TextView) holder.getView(R.id.name_key_tv);
                TextView time = (TextView) holder.getView(com.garralin.mobile.R.id.time);
                TextView isApply = (TextView) holder.getView(R.id.is_apply);
                ImageView iv_share = (ImageView) holder.getView(R.id.iv_share);
                TextView tv_share = (TextView) holder.getView(R.id.tv_share);

                iv_share.setVisibility(View.GONE);
                tv_share.setVisibility(View.GONE);

                final ImageView collectIv = (ImageView) holder.getView(R.id.collect_iv);
                final ImageView selectIvLeft = (ImageView) holder.getView(R.id.select_iv_left);

                selectIvLeft.setVisibility(View.VISIBLE);
                collectIv.setVisibility(View.GONE);


                // Chooses the row icon from the gallery type. Type 909 uses the own-snap icon when
                // fromId is null or empty and the shared icon otherwise; 907 uses the shared icon;
                // 908 uses the daily-task icon. No other type sets an icon.
                if (gallery.getGalleryType() == 909) {
                    if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                        typeIv.setImageResource(R.drawable.my_snap_icon_s);
                    } else {
                        typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {
                    typeIv.setImageResource(R.drawable.daily_task_icon_s);
                }

                // Loads the gallery's latest picture, cropped to fill the view. error_pic is shown
                // if the load fails.
                Glide.with(mContext).load(gallery.getLastPicPath()).apply(new RequestOptions().centerCrop().error(R.drawable.error_pic)).into(img);
                galleryName.setText(gallery.getGalleryName());
                nameTv.setText(gallery.getName());
                // For type 908 the key label switches to the task-name wording. The title shows
                // tbbh and the second line shows the task type instead of the gallery name and
                // location.
                if (gallery.getGalleryType() == 908) {
                    nameKeyTv.setText("任务名称：");
                    galleryName.setText(gallery.getTbbh());
                    nameTv.setText(gallery.getTaskType());
                    StringBuffer timeSB = new StringBuffer();
                    // The latest photo or video time arrives as a string of epoch milliseconds in
                    // timeSB. If it cannot be parsed, the field is cleared.
                    if (TaskDao.getInstance(mContext).getLastPhotoOrVideosTime(gallery.getId(), timeSB, error)) {
                        try {
                            time.setText(formatter.format(new Date(Long.parseLong(timeSB.toString()))));
                        } catch (Exception e) {
                            e.printStackTrace();
                            time.setText("");
                        }
                    }
                } else {
                    nameKeyTv.setText("地点：");
                }

                // Runs for every row: the last-modify time is parsed as epoch milliseconds and
                // formatted. A null or non-numeric value throws inside the try, and the field is
                // cleared.
                try {
                    time.setText(formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                } catch (Exception e) {
                    e.printStackTrace();
                    time.setText("");
                }


                // The badge is hidden on every row, but its text and colour still follow isApply.
                boolean isApplied = gallery.isApply();
                isApply.setVisibility(View.GONE);
                if (isApplied) {
                    isApply.setTextColor(mContext.getResources().getColor(R.color.blue));
                    isApply.setText("已提交");
                } else {
                    isApply.setTextColor(Color.RED);
                    isApply.setText("未提交");
                }

                if (gallery.isCollect()) {
                    collectIv.setSelected(true);
                } else {
                    collectIv.setSelected(false);
                }

                if (gallery.isSelected()) {
                    selectIvLeft.setSelected(true);
                } else {
                    selectIvLeft.setSelected(false);
                }

                // Flips the favourite flag, then saves it. If the save fails, only a toast is
                // shown. When the list is showing favourites only and a gallery is un-favourited,
                // that gallery is also removed from galleries.
                collectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collectIv.setSelected(!collectIv.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        if (!TaskDao.getInstance(mContext).updateIsCollectById(gallery.getId(), gallery.isCollect(), error)) {
                            Toast.makeText(mContext, "error:" + error, Toast.LENGTH_SHORT).show();
                        } else {
                            if (isCollect && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                // Toggles this gallery's selection, keeps gallerySelectedList in step with it, and
                // updates the send button.
                selectIvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIvLeft.setSelected(!selectIvLeft.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                        // Deselection removes by id, because the stored entry may be an object
                        // from an earlier load rather than the one bound to this row.
                        if (!gallery.isSelected()) {
                            for (int i = 0; i < gallerySelectedList.size(); i++) {
                                if (gallerySelectedList.get(i).getId().equals(gallery.getId())) {
                                    gallerySelectedList.remove(i);
                                    break;
                                }
                            }
                        } else {
                            gallerySelectedList.add(gallery);
                        }
                        if (gallerySelectedList.size() > 0) {
                            titleRightTv.setSelected(true);
                        } else {
                            titleRightTv.setSelected(false);
                        }
                    }
                });

                // Tapping anywhere on the row behaves like tapping its select icon.
                listItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIvLeft.callOnClick();
                    }
                });
            }
        };
        // The footer stays off until initDatas finds a full page of 20.
        loadMoreAdapter = new LoadMoreAdapter(snapAdapter);
        snapAdapter.setItems(galleries);
        loadMoreAdapter.setLoadingView(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });
    }

    /**
     * Finds every view, wires the listeners and builds the list. It must run before initDatas,
     * because initDatas uses titleRightTv and the adapters created here.
     */
    private void initUI() {

        titleBack = (LinearLayout) findViewById(R.id.title_back);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("云调查");
        titleRightTv = (TextView) findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");

        snapTaskAllRl = (RelativeLayout) findViewById(R.id.snap_task_all_rl);

        snapMyRl = (RelativeLayout) findViewById(R.id.snap_my_rl);

        taskRl = (RelativeLayout) findViewById(R.id.task_rl);

        snapTaskShareRl = (RelativeLayout) findViewById(R.id.snap_task_share_rl);

        // Clearing first means the tab list never holds duplicates, even if initUI runs more than
        // once.
        secondTitles.clear();
        secondTitles.add(snapTaskAllRl);
        secondTitles.add(snapMyRl);
        secondTitles.add(taskRl);
        secondTitles.add(snapTaskShareRl);
        for (View view : secondTitles) {
            view.setOnClickListener(this);
            if (view.equals(snapTaskAllRl)) {
                view.setSelected(true);
            }
        }
        snapName = (LinearLayout) findViewById(R.id.snap_name);
        sortImgName = (ImageView) findViewById(R.id.sort_img_name);
        snapTime = (LinearLayout) findViewById(R.id.snap_time);
        snapTimeTv = (TextView) findViewById(R.id.time_tv);
        sortImgTime = (ImageView) findViewById(R.id.sort_img_time);
        snapFilter = (LinearLayout) findViewById(R.id.snap_filter);
        filterImg = (ImageView) findViewById(R.id.filter_img);
        snapTimeTv.setText("时间");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        snapRecycler = (RecyclerView) findViewById(R.id.snap_recycler);

        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) findViewById(R.id.filter_parent_ll);
        levelZkImg = (ImageView) findViewById(R.id.level_zk_img);
        updateStatuLl = (LinearLayout) findViewById(R.id.update_statu_ll);
        tjzt = (LinearLayout) findViewById(R.id.snap_tjzt_p);
        tjzt_img = (ImageView) findViewById(R.id.level_kt_img);

        title_snap_type = findViewById(R.id.title_snap_type);
        img_snap_type = (ImageView) findViewById(R.id.img_snap_type);
        content_snap_type = findViewById(R.id.content_snap_type);
        kplx_img = (ImageView) findViewById(R.id.level_zk_img);
        collect_img = (ImageView) findViewById(R.id.collect_zt_img);
        snapTypeLl = (LinearLayout) findViewById(R.id.snap_type_ll);
        kplx = (LinearLayout) findViewById(R.id.snap_kplx_p);
        collectStatuLl = (LinearLayout) findViewById(R.id.collect_statu_ll);

        // Each panel (all, task, share) has its own submit-status chips, collected into the
        // matching list for the default click branch.
        filterAllLl = (LinearLayout) findViewById(R.id.filter_all_ll);
        updateStatuLl_all = (LinearLayout) findViewById(R.id.update_statu_ll_all);
        levelKtImgAll = (ImageView) findViewById(R.id.level_kt_img_all);
        snapTjztPAll = (LinearLayout) findViewById(R.id.snap_tjzt_p_all);
        ytjTvAll = (TextView) findViewById(R.id.ytj_tv_all);
        allFilterViews.add(ytjTvAll);
        wtjTvAll = (TextView) findViewById(R.id.wtj_tv_all);
        allFilterViews.add(wtjTvAll);

        filterTaskLl = (LinearLayout) findViewById(R.id.filter_task_ll);
        updateStatuLlTask = (LinearLayout) findViewById(R.id.update_statu_ll_task);
        levelKtImgTask = (ImageView) findViewById(R.id.level_kt_img_task);
        snapTjztPTask = (LinearLayout) findViewById(R.id.snap_tjzt_p_task);
        loc_recylcer_task = (RecyclerView) findViewById(R.id.loc_recylcer_task);
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Task names are loaded once here. When the task filter panel is opened, names added later
        // are appended to the same list.
        TaskDao.getInstance(mContext).getAllTaskNames(taskNames, error);
        taskLocAdapter = new TaskLocAdapter(mContext, taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);
        ytjTvTask = (TextView) findViewById(R.id.ytj_tv_task);
        taskFilterViews.add(ytjTvTask);
        wtjTvTask = (TextView) findViewById(R.id.wtj_tv_task);
        taskFilterViews.add(wtjTvTask);
        filterShareLl = (LinearLayout) findViewById(R.id.filter_share_ll);
        updateStatuLl_share = (LinearLayout) findViewById(R.id.update_statu_ll_share);
        levelKtImgShare = (ImageView) findViewById(R.id.level_kt_img_share);
        snapTjztPShare = (LinearLayout) findViewById(R.id.snap_tjzt_p_share);
        ytjTvShare = (TextView) findViewById(R.id.ytj_tv_share);
        shareFilterViews.add(ytjTvShare);
        wtjTvShare = (TextView) findViewById(R.id.wtj_tv_share);
        shareFilterViews.add(wtjTvShare);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);


        // Each section header collapses or expands its content and swaps the arrow between down
        // and up.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tjzt.getVisibility() == View.VISIBLE) {
                    tjzt.setVisibility(View.GONE);
                    tjzt_img.setImageResource(R.drawable.arror_down);
                } else {
                    tjzt.setVisibility(View.VISIBLE);
                    tjzt_img.setImageResource(R.drawable.arror_up);
                }
            }
        });


        title_snap_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (content_snap_type.getVisibility() == view.VISIBLE) {
                    content_snap_type.setVisibility(View.GONE);
                    img_snap_type.setImageResource(R.drawable.arror_down);
                } else {
                    content_snap_type.setVisibility(View.VISIBLE);
                    img_snap_type.setImageResource(R.drawable.arror_up);
                }
            }
        });

        snapTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kplx.getVisibility() == view.VISIBLE) {
                    kplx.setVisibility(View.GONE);
                    kplx_img.setImageResource(R.drawable.arror_down);
                } else {
                    kplx.setVisibility(View.VISIBLE);
                    kplx_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // snapFavorite is looked up further down in this method. The listener reads the field only
        // when clicked, by which time it is already set.
        collectStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (snapFavorite.getVisibility() == view.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                } else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // The order of this list does not affect filtering, because matching and saving are both
        // done by chip text.
        ytjTv = (TextView) findViewById(R.id.ytj_tv);
        views.add(ytjTv);
        wtjTv = (TextView) findViewById(R.id.wtj_tv);
        views.add(wtjTv);
        ssp_my = (TextView) findViewById(R.id.ssp_my);
        views.add(ssp_my);
        ssp_share = (TextView) findViewById(R.id.ssp_share);
        views.add(ssp_share);
        snapKplxP = (LinearLayout) findViewById(R.id.snap_kplx_p);
        sddyTv = (TextView) findViewById(R.id.sddy_tv);
        views.add(sddyTv);
        jcjdTv = (TextView) findViewById(R.id.jcjd_tv);
        views.add(jcjdTv);
        nfspTv = (TextView) findViewById(R.id.nfsp_tv);
        views.add(nfspTv);
        phjgTv = (TextView) findViewById(R.id.phjg_tv);
        views.add(phjgTv);
        gdbhTv = (TextView) findViewById(R.id.gdbh_tv);
        views.add(gdbhTv);
        zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv);
        views.add(zzxmgzTv);
        tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv);
        views.add(tdwfxcTv);
        kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv);
        views.add(kswfxcTv);
        dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv);
        views.add(dzzhyhxcTv);
        clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv);
        views.add(clbzxcTv);
        qtTv = (TextView) findViewById(R.id.qt_tv);
        views.add(qtTv);

        collectZtImg = (ImageView) findViewById(R.id.collect_zt_img);
        snapFavorite = (LinearLayout) findViewById(R.id.snap_favorite);
        snapCheck = (ImageView) findViewById(R.id.snap_check);
        reset = (TextView) findViewById(R.id.reset);
        ok = (TextView) findViewById(R.id.ok);

        titleRightTv.setOnClickListener(this);
        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        snapFilter.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // Consumes every touch on the panel so it never reaches filterFrame behind it. Without
        // this, a tap inside the panel would close it.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        ytjTv.setOnClickListener(this);
        ssp_my.setOnClickListener(this);
        ssp_share.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
        sddyTv.setOnClickListener(this);
        jcjdTv.setOnClickListener(this);
        nfspTv.setOnClickListener(this);
        phjgTv.setOnClickListener(this);
        gdbhTv.setOnClickListener(this);
        zzxmgzTv.setOnClickListener(this);
        tdwfxcTv.setOnClickListener(this);
        kswfxcTv.setOnClickListener(this);
        dzzhyhxcTv.setOnClickListener(this);
        clbzxcTv.setOnClickListener(this);
        qtTv.setOnClickListener(this);
        snapFavorite.setOnClickListener(this);
        for (View view : allFilterViews) {
            view.setOnClickListener(this);
        }
        for (View view : taskFilterViews) {
            view.setOnClickListener(this);
        }
        for (View view : shareFilterViews) {
            view.setOnClickListener(this);
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);
        // Waits one second, then reloads page 0 on the main thread and stops the spinner. The
        // timer ends with the screen.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // compositeDisposable is created at the end of onCreate, after initUI. The
                // listener reads it only when a refresh happens, by which point it exists.
                compositeDisposable.add(Observable.timer(1, TimeUnit.SECONDS)
                        .compose(RxJavaUtil.<Long>transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }));
            }
        });
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red)
        );
        // The recycler and its adapters are built last, once snapRecycler and titleRightTv are
        // bound.
        initRecycler();
    }

    private TaskLocAdapter taskLocAdapter;


    /**
     * Loads the next page with the same tab, filter and favourites flag as initDatas. Rows are
     * re-marked against the current selection and appended, and load-more stays on only after
     * another full page of 20.
     */
    private void loadMoreDatas() {
        // The page number is derived from the rows already shown. For example, 40 rows gives page
        // 2 and 45 gives page 2 as well, since integer division drops the remainder.
        final int page = galleries.size() / 20;
        Disposable d = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Gallery>> e) throws Exception {
                List<Gallery> list = new ArrayList<>();
                int size = TaskDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, list, filterBean, "", isCollect, page, error);
                // Records the flag that this page was loaded with, just as initDatas does for page
                // 0.
                organCollect = isCollect;
                // A size of -1 is turned into an error carrying the DAO message, which the error
                // consumer below shows as a toast.
                if (size != -1) {
                    e.onNext(list);
                    e.onComplete();
                } else {
                    e.onError(new Throwable(error.toString()));
                }

            }

        }).compose(RxJavaUtil.<List<Gallery>>transformerToMain())
                .subscribe(new Consumer<List<Gallery>>() {
                    @Override
                    public void accept(List<Gallery> lists) throws Exception {
                        // Hides the footer's spinner before deciding whether another page may
                        // follow.
                        loadMoreAdapter.loadingComplete();
                        if (lists.size() != 20) {
                            loadMoreAdapter.setLoadMore(false);
                        } else {
                            loadMoreAdapter.setLoadMore(true);
                        }

                        // The selection is re-marked before the rows join galleries, so rows
                        // chosen on earlier loads appear checked when they are bound.
                        if (gallerySelectedList.size() > 0) {
                            for (int i = 0; i < gallerySelectedList.size(); i++) {
                                for (int j = 0; j < lists.size(); j++) {
                                    if (gallerySelectedList.get(i).getId().equals(lists.get(j).getId())) {
                                        lists.get(j).setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }

                        galleries.addAll(lists);
                        snapAdapter.setItems(galleries);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });
        // Registered so that onDestroy can dispose of a load that is still running.
        compositeDisposable.add(d);
    }

    /**
     * Checks, in order, for an online login, a network connection and a non-empty selection,
     * showing a message and stopping at the first check that fails. It then resets the counters
     * and shows the progress dialog, and shares the first selected gallery on a new thread.
     */
    private void sendGalleries() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (gallerySelectedList.size() == 0) {
            Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
            return;
        }
        // shareNum is fixed when sending starts. shareSuccessNum is both the success count and the
        // index of the next gallery to share.
        shareNum = gallerySelectedList.size();
        shareSuccessNum = 0;
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            progressDialog.setTitle("请稍等");
        }
        progressDialog.show();
        // The share calls do network work, so the first gallery is handled off the main thread.
        // Later galleries are started from SEND_SUCCESS.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendSingleShare(gallerySelectedList.get(shareSuccessNum));
            }
        }).start();
    }

    private int shareNum, shareSuccessNum;

    /**
     * Runs on the main thread from POST_SUCCESS. It builds a JSON card for the shared gallery (id,
     * heading, location, type, sender and image URL) and sends it as a chat message to the person
     * or work group list. Only the list matching the chat type is non-null.
     */
    private void sendGalleryMsg(Gallery gallery, String shareId, String imageUrl)
    {
        JSONObject ob = new JSONObject();
        String s = "";
        try {
            ob.put("id", gallery.getId());
            ob.put("heading", gallery.getGalleryName());
            ob.put("loc", gallery.getName());
            ob.put("type", gallery.getType());
            ob.put("username_from", app.getUserName());
            ob.put("image_url", imageUrl);
            s = ob.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }

        // mHandler is passed along with the message. Its SEND_SUCCESS case is what moves the flow
        // on to the next gallery, and a failure here only shows strErr.
        if (!app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList,
                s, 1, shareId, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Starts sharing one gallery. If it has media, the upload is started with mHandler, and case
     * 11 continues the share after the upload. If it has no media, the gallery is shared at once
     * with an empty list. If its media cannot be loaded, it counts as a failure. Only the no-media
     * and load-failure paths post POST_SUCCESS or POST_FAIL from here.
     */
    private void sendSingleShare(final Gallery gallery) {
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();
        boolean flag = false;
        boolean status = false;
        List<Media> mediaList = new ArrayList<>();
        if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), mediaList, strErr)) {
            if (!CollectionUtil.isEmpty(mediaList)) {
                // No message is posted from this branch, because flag stays false. The next step
                // comes from the upload through case 11 or case 12.
                UptmpDbManager.getInstance(mContext).uploadMediaBatchNoBundle(app, mediaList, gallery, mHandler, strErr);
            } else {
                flag = true;
                try {
                    JSONObject ob = gallery.getShareJson();
                    ob.put("list", new JSONArray());
                    // The chat type chooses between sharing to user ids and sharing to work group
                    // ids. The same single-entry targetUserIds list carries either kind of id.
                    if (m_ChatType == 1) {
                        status = app.getSurveyLogic().shareGallery(shareId, gallery.getId(),
                                ob.toString(), 0, targetUserIds, imageUrl, strErr);
                    } else if (m_ChatType == 2) {
                        status = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, gallery.getId(),
                                ob.toString(), 0, targetUserIds, imageUrl, strErr);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    status = false;
                }

            }
        } else {
            // Failing to read the gallery's media leaves status false, so POST_FAIL is posted
            // below.
            flag = true;
        }
        if (flag) {
            if (status) {
                Message message = new Message();
                Bundle b = new Bundle();
                b.putString("shareId", shareId.toString());
                b.putString("imageUrl", imageUrl.toString());
                b.putSerializable("gallery", gallery);
                message.setData(b);
                message.what = POST_SUCCESS;
                mHandler.sendMessage(message);
            } else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        }
    }

    /**
     * Created on the main thread with no explicit Looper, so every case runs on the main thread.
     * The worker threads post here to reach the dialog, the toasts and the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The share returned its id and image URL, so the chat message for this gallery is
                // sent next.
                case POST_SUCCESS:
                    Bundle b = msg.getData();
                    Gallery g = (Gallery) b.getSerializable("gallery");
                    sendGalleryMsg(g, b.getString("shareId"), b.getString("imageUrl"));
                    break;
                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Messages containing this phrase are shown as they are; any other failure
                    // text gets the network-failure prefix.
                    if (strErr.toString().contains("提交到单位云的云调查")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }
                    break;
                // Counts one fully shared gallery. For example, with 3 selected: the count becomes
                // 1 and index 1 is shared, then 2 and index 2 is shared, and at 3 the dialog
                // closes, the chat refresh broadcast is sent and the screen finishes.
                case SEND_SUCCESS:
                    shareSuccessNum++;
                    if (shareSuccessNum >= (shareNum)) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        Intent intent = new Intent();
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(intent);
                        QuickSnapSelectActivity.this.finish();
                    } else {
                        // Bounds check: the count is used as a list index, so it must stay below
                        // the size of the selection.
                        if (shareSuccessNum < gallerySelectedList.size()) {
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    sendSingleShare(gallerySelectedList.get(shareSuccessNum));
                                }
                            });
                        }
                    }
                    break;
                // The failure text arrives under the key STR; SEND_FAIL instead carries an integer
                // error code under INT. Each failure ends the chain, so the remaining galleries
                // are not sent.
                case SEND_SAVE_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + msg.getData().getString("STR"));

                    break;
                case SEND_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    int status = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + status);

                    break;
                case SEND_EXCEPTION:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + msg.getData().getString("STR"));
                    break;
                case 12:
                    // media upload failed
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext,
                            "分享失败，多媒体上传异常: " + (String) msg.obj);
                    break;
                case 11:
                    // media upload succeeded, now share the gallery with the uploaded media
                    List<Media> mediaList = (List<Media>) msg.obj;
                    // The gallery comes from the message data and the uploaded media from msg.obj.
                    // The share request is made on a worker thread, because it does network work.
                    Gallery gallery = (Gallery) msg.getData().getSerializable("gallery");
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer shareId = new StringBuffer();
                            StringBuffer imageUrl = new StringBuffer();
                            try {
                                JSONObject ob = gallery.getShareJson();
                                JSONArray list = new JSONArray();
                                for (Media media : mediaList) {
                                    if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")
                                            && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket)
                                            && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                        media.setServerpath(String.format(Locale.getDefault(),
                                                "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                                    }
                                    list.put(media.getShareJson());
                                }
                                ob.put("list", list);
                                Log.i("haha", "run: " + ob.toString());
                                // status starts as true, and only chat types 1 and 2 make a share
                                // request that can set it to false.
                                boolean status = true;
                                if (m_ChatType == 1) {
                                    status = app.getSurveyLogic().shareGallery(shareId, gallery.getId(),
                                            ob.toString(), 0, targetUserIds, imageUrl, strErr);
                                } else if (m_ChatType == 2) {
                                    status = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, gallery.getId(),
                                            ob.toString(), 0, targetUserIds, imageUrl, strErr);
                                }

                                if (status) {
                                    Message message = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("shareId", shareId.toString());
                                    b.putString("imageUrl", imageUrl.toString());
                                    b.putSerializable("gallery", gallery);
                                    message.setData(b);
                                    message.what = POST_SUCCESS;
                                    mHandler.sendMessage(message);
                                } else {
                                    mHandler.sendEmptyMessage(POST_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows sortBeans in a full-screen dropdown under v. Tapping an option marks it, and the popup
     * closes 200 ms later. On dismissal, the chosen option becomes the time header's label and
     * sort direction, and the list reloads.
     */
    private void showPopupWindow(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView popRecycler = (RecyclerView) view.findViewById(R.id.pop_recycler);
        LinearLayout hideLl = (LinearLayout) view.findViewById(R.id.ll_dis_pop);
        hideLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new com.wenld.multitypeadapter.CommonAdapter<SortOption>(mContext, SortOption.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final SortOption option, int position) {
                final View layout = holder.getView(R.id.item_layout);
                TextView textView = (TextView) holder.getView(R.id.name_tv);
                layout.setSelected(option.selected);
                textView.setText(option.label);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves exactly one option selected, matched by label.
                        for (SortOption sortBean : sortBeans) {
                            sortBean.selected = sortBean.label.equals(option.label);
                        }
                        popAdapter.notifyDataSetChanged();
                        // The short delay lets the new highlight show before the popup closes.
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.<Long>transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                });

            }
        };
        // The popup is focusable, so tapping outside or pressing back dismisses it and runs the
        // dismiss listener below.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popRecycler.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, v, 0, 2, Gravity.BOTTOM);
        // On any dismissal, the first selected option is applied. The label 时间从远到近 gives ASC and
        // every other label gives DESC. Only the direction changes here; the sort field is left
        // unchanged.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortBeans != null) {
                    for (SortOption sortBean : sortBeans) {
                        if (sortBean.selected) {
                            snapTimeTv.setText(sortBean.label);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            if (sortBean.label.equals("时间从远到近")) {
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            } else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            initDatas();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * A row of the sort popup: the text shown, and whether it is the current choice.
     */
    private static class SortOption {
        public String label;
        public boolean selected;
    }

    /**
     * Reads the share target from the extras, builds the screen and loads page 0. The disposable
     * container is created last, and no callback needs it before that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_snap_select);

        Bundle bundle = getIntent().getExtras();
        targetUserIds = new ArrayList<>();
        // Chat type 1 reads a Personal and type 2 a WorkGroup. For either, a one-element list and
        // the single target id are built for the share calls.
        m_ChatType = bundle.getInt(BUNDLE_CHAT_TYPE);
        if (m_ChatType == 1) {
            person = (Personal) bundle.getSerializable(BUNDLE_PERSON);
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        } else if (m_ChatType == 2) {
            workGroup = (WorkGroup) bundle.getSerializable(BUNDLE_WORKGROUP);
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }

        initUI();
        initDatas();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Cancels any pending refresh timer or page load before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Extra keys written by start and read in onCreate.
     */
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";

    public static final String BUNDLE_PERSON = "BUNDLE_PERSON";

    public static final String BUNDLE_WORKGROUP = "BUNDLE_WORKGROUP";

    /**
     * Launches the picker. Both the person and the work group are stored, and onCreate reads only
     * the one that matches type.
     */
    public static void start(Context context, int type, Personal personal, WorkGroup workGroup) {
        Intent intent = new Intent(context, QuickSnapSelectActivity.class);
        Bundle b = new Bundle();
        b.putInt(BUNDLE_CHAT_TYPE, type);
        b.putSerializable(BUNDLE_PERSON, personal);
        b.putSerializable(BUNDLE_WORKGROUP, workGroup);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * Dispatches every click registered with this activity: send, tab switches, sort headers, the
     * filter panel and its chips, reset and ok. Chips without their own case go to the default
     * branch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_send_tv:
                sendGalleries();
                break;
            case R.id.snap_my_rl:
                // Switching tab highlights the new header, applies that tab's saved filter strings
                // and reloads. The sort order and the favourites flag are kept.
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(snapMyRl));
                }
                CURRENT_TYPE = TYPE_MY;
                filterBean.setFilters(myFilterStr);
                initDatas();
                break;
            case R.id.snap_task_all_rl:
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = TYPE_ALL;
                filterBean.setFilters(allFilterStr);
                initDatas();
                break;
            case R.id.task_rl:
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(taskRl));
                }
                CURRENT_TYPE = TYPE_TASK;
                filterBean.setFilters(taskFilterStr);
                initDatas();
                break;
            case R.id.snap_task_share_rl:
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = TYPE_SHARE;
                filterBean.setFilters(shareFilterStr);
                initDatas();
                break;
            case R.id.snap_name:
                // Name header: if name is already the sort field, the direction flips (ASC to DESC
                // with the drop icon, otherwise back to ASC with the rise icon). Coming from time
                // or from no sort field, it starts at ASC. The time icon goes back to neutral and
                // the list reloads.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgName.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgName.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        sortImgName.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_name);
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_time:
                // The time header mirrors the name header. Clicking it again flips the direction,
                // and arriving from name or from no sort field starts at ASC.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }

                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;

            case R.id.snap_filter:
                // The panel is rebuilt only when it is closed. Every chip is cleared, and then the
                // chips whose text matches a confirmed filter string are selected again, so taps
                // not confirmed with ok are discarded.
                if (filterFrame.getVisibility() == View.GONE) {

                    if (filterBean != null) {
                        for (View view1 : views) {
                            view1.setSelected(false);
                        }
                        for (View view1 : allFilterViews) {
                            view1.setSelected(false);
                        }
                        for (View view1 : taskFilterViews) {
                            view1.setSelected(false);
                        }
                        for (View view1 : shareFilterViews) {
                            view1.setSelected(false);
                        }
                        // The favourites chip and isCollect go back to the value the list was
                        // loaded with.
                        snapFavorite.setSelected(organCollect);
                        isCollect = organCollect;
                        // This is the current tab's list, because tab switches and ok both call
                        // setFilters with it.
                        List<String> selectStrs = filterBean.getFilters();
                        if (selectStrs != null) {
                            for (String string : selectStrs) {
                                // The My and All tabs both match against views, because they share
                                // one panel.
                                if (CURRENT_TYPE == TYPE_MY) {
                                    for (View view1 : views) {
                                        if (string.equals(((TextView) view1).getText().toString().trim())) {
                                            view1.setSelected(true);
                                            break;
                                        }

                                    }
                                } else if (CURRENT_TYPE == TYPE_ALL) {
                                    for (View view1 : views) {
                                        if (string.equals(((TextView) view1).getText().toString().trim())) {
                                            view1.setSelected(true);
                                            break;
                                        }

                                    }
                                } else if (CURRENT_TYPE == TYPE_TASK) {
                                    for (View view1 : taskFilterViews) {
                                        if (string.equals(((TextView) view1).getText().toString().trim())) {
                                            view1.setSelected(true);
                                            break;
                                        }

                                    }
                                } else if (CURRENT_TYPE == TYPE_SHARE) {
                                    for (View view1 : shareFilterViews) {
                                        if (string.equals(((TextView) view1).getText().toString().trim())) {
                                            view1.setSelected(true);
                                            break;
                                        }
                                    }
                                }

                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                    // Shows the panel for the current tab. My and All use filterParentLl, and task
                    // and share have their own panels.
                    if (CURRENT_TYPE == TYPE_ALL || CURRENT_TYPE == TYPE_MY) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == TYPE_TASK) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.VISIBLE);
                        filterShareLl.setVisibility(View.GONE);

                        List<TaskNameBean> newTaskNames = new ArrayList<>();
                        TaskDao.getInstance(mContext).getAllTaskNames(newTaskNames, error);
                        // New names are looked for only when the database now holds more names
                        // than the panel. Each name not already present, compared by exact text,
                        // is appended unselected. For example, if the panel has 3 and the database
                        // has 5 including 2 unseen names, 2 are appended and the existing
                        // selections stay.
                        if (newTaskNames.size() > taskNames.size()) {
                            List<TaskNameBean> addTaskNameList = new ArrayList<>();
                            for (int i = 0; i < newTaskNames.size(); i++) {
                                TaskNameBean newTaskNameBean = newTaskNames.get(i);
                                boolean isNew = true;
                                for (int j = 0; j < taskNames.size(); j++) {
                                    if (newTaskNameBean.getTaskName().equals(taskNames.get(j).getTaskName())) {
                                        isNew = false;
                                    }
                                }
                                if (isNew) {
                                    TaskNameBean nameBean = new TaskNameBean(false, newTaskNameBean.getTaskName());
                                    addTaskNameList.add(nameBean);
                                }
                            }
                            taskNames.addAll(addTaskNameList);
                        }
                        taskLocAdapter.notifyDataSetChanged();

                    } else if (CURRENT_TYPE == TYPE_SHARE) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.filter_frame:
                // Tapping the dimmed area outside the panel closes it without applying anything.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            // These chips only toggle their own state; nothing is saved until ok.
            case R.id.sddy_tv:
            case R.id.nfsp_tv:
            case R.id.phjg_tv:
            case R.id.zzxmgz_tv:
            case R.id.gdbh_tv:
            case R.id.tdwfxc_tv:
            case R.id.kswfxc_tv:
            case R.id.clbzxc_tv:
            case R.id.dzzhyhxc_tv:
            case R.id.qt_tv:
            case R.id.jcjd_tv:
            case R.id.ytj_tv:
            case R.id.wtj_tv:
            case R.id.ssp_my:
            case R.id.ssp_share:
                view.setSelected(!view.isSelected());
                break;
            case R.id.snap_favorite:
                // The favourites filter takes effect in isCollect at once, but the list reloads
                // only on ok, on a refresh or on another load.
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            // Clears only the current tab's chips, and does not reload. Only the My tab also
            // clears the favourites flag. On the task tab the task-name selections are cleared as
            // well.
            case R.id.reset:
                if (CURRENT_TYPE == TYPE_MY) {
                    for (View view1 : views) {
                        view1.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == TYPE_ALL) {
                    for (View view1 : views) {
                        view1.setSelected(false);
                    }
                } else if (CURRENT_TYPE == TYPE_TASK) {
                    for (View view1 : taskFilterViews) {
                        view1.setSelected(false);
                    }
                    for (TaskNameBean nameBean : taskNames) {
                        nameBean.setSelect(false);
                    }
                    if (taskLocAdapter != null) {
                        taskLocAdapter.notifyDataSetChanged();
                    }
                } else if (CURRENT_TYPE == TYPE_SHARE) {
                    for (View view1 : shareFilterViews) {
                        view1.setSelected(false);
                    }
                }
                break;
            case R.id.ok:
                // Rebuilds the current tab's filter list from the trimmed text of the selected
                // chips. The task tab also adds the selected task names. The list is then applied,
                // the panel hidden and page 0 reloaded.
                if (CURRENT_TYPE == TYPE_MY) {
                    myFilterStr.clear();
                    for (View view1 : views) {
                        if (view1.isSelected()) {
                            myFilterStr.add(((TextView) view1).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == TYPE_ALL) {
                    allFilterStr.clear();
                    for (View view1 : views) {
                        if (view1.isSelected()) {
                            allFilterStr.add(((TextView) view1).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(allFilterStr);
                } else if (CURRENT_TYPE == TYPE_TASK) {
                    taskFilterStr.clear();
                    for (View view1 : taskFilterViews) {
                        if (view1.isSelected()) {
                            taskFilterStr.add(((TextView) view1).getText().toString().trim());
                        }
                    }
                    for (TaskNameBean nameBean : taskNames) {
                        if (nameBean.isSelect()) {
                            taskFilterStr.add(nameBean.getTaskName());
                        }
                    }
                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == TYPE_SHARE) {
                    shareFilterStr.clear();
                    for (View view1 : shareFilterViews) {
                        if (view1.isSelected()) {
                            shareFilterStr.add(((TextView) view1).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                initDatas();
                break;
            // Toggles whichever submit-status chip of the all, task or share panel was clicked. A
            // view appears in only one of these lists, so only one chip flips.
            default:
                for (View view1 : allFilterViews) {
                    if (view1.equals(view)) {
                        view1.setSelected(!view1.isSelected());
                    }
                }
                for (View view1 : taskFilterViews) {
                    if (view1.equals(view)) {
                        view1.setSelected(!view1.isSelected());
                    }
                }
                for (View view1 : shareFilterViews) {
                    if (view1.equals(view)) {
                        view1.setSelected(!view1.isSelected());
                    }
                }
                break;
        }
    }

}
