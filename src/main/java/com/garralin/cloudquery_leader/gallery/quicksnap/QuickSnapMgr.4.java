package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.ui.picker.TaskLocAdapter;
import app.db2.TaskDao;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import h8.l_2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Quick-snap list screen with search, sorting, filter panels and the new-snap and upload actions.
 * This class is the click listener for most of its views, and it relies on mContext and mApp from
 * BaseLayout.
 */
public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {

    private ViewGroup quickSnapLayout;
    private View mainLayout;
    private LinearLayout titleBack;
    private TextView titleTvBack;
    private TextView titleTv;
    private ImageView titleRightIv;
    private TextView titleRightTv;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private RelativeLayout snapTaskAllRl, snapMyRl, taskRl, snapTaskShareRl;
    private LinearLayout snapName;
    private ImageView sortImgName;
    private LinearLayout snapTime;
    private TextView snapTimeTv;
    private ImageView sortImgTime;
    private LinearLayout snapFilter;
    private ImageView filterImg;
    private TextView tv_filter;
    private TextView tv_filter_num;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView snapRecycler;
    private LinearLayout newUpLayout;
    private LinearLayout newAddSnap;
    private TextView newAddName;
    private LinearLayout upCouldSnap;
    private TextView upCouldName;
    private LinearLayout delLayout;
    private View offline_tips;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private ImageView levelZkImg;
    private LinearLayout updateStatuLl, snapTypeLl, collectStatuLl;
    private ImageView tjzt_img, kplx_img, collect_img;
    private LinearLayout tjzt, kplx;
    private LinearLayout bottomLayout;
    private ImageView collectZtImg;
    private LinearLayout snapFavorite;
    private ImageView snapCheck;
    private TextView reset, ok;
    private LinearLayout updateStatuLlAll;
    private ImageView levelKtImgAll;
    private LinearLayout snapTjztPAll;
    private LinearLayout snapKplxP;
    private TextView ytjTvAll;
    private TextView wtjTvAll;
    private LinearLayout filterAllLl;
    private TextView ytjTv, wtjTv, ssp_my, ssp_share;
    private TextView sddyTv, jcjdTv, nfspTv, phjgTv, gdbhTv, zzxmgzTv;
    private TextView tdwfxcTv, kswfxcTv, dzzhyhxcTv, clbzxcTv, qtTv;
    private TextView ytjTvTask, wtjTvTask;
    private TextView ytjTvShare, wtjTvShare;
    private TaskLocAdapter taskLocAdapter;
    private RelativeLayout synWarringRl;

    private List<View> secondTitles = new ArrayList<>();
    private TextView uploadInfoContent,comformTv,synStartTv;
    StringBuffer error = new StringBuffer();
    private List<TaskNameBean> taskNames = new ArrayList<>();
    private RecyclerView loc_recylcer_task;
    private LinearLayout updateStatuLlTask;
    private ImageView levelKtImgTask;
    private LinearLayout snapTjztPTask;
    private List<View> views = new ArrayList<>();
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    private LinearLayout updateStatuLlShare;
    private ImageView levelKtImgShare;
    private LinearLayout snapTjztPShare;
    private LinearLayout filterTaskLl;
    private LinearLayout filterShareLl;

    /**
     * Looks up every view of the screen, fills the view lists and attaches all listeners. The
     * layout is inflated only on the first call, but the lookups, list rebuilding and listener
     * wiring run again on every call; setting a listener again replaces the earlier one.
     */
    private void initUI() {
        if (quickSnapLayout == null) {
            // Inflated with a null root, so the layout_ attributes of the root element are ignored
            // until the view is placed in a parent. Later calls reuse this same tree.
            quickSnapLayout = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.quick_snap_layout, null);
        }
        mainLayout = quickSnapLayout.findViewById(R.id.quick_snap_main);

        titleBack = (LinearLayout) quickSnapLayout.findViewById(R.id.title_back);
        titleTvBack = (TextView) quickSnapLayout.findViewById(R.id.title_tv_back);
        titleTv = (TextView) quickSnapLayout.findViewById(R.id.title_tv);
        titleRightIv = (ImageView) quickSnapLayout
                .findViewById(R.id.title_personal_iv);
        titleRightTv = (TextView) quickSnapLayout.findViewById(R.id.title_right_tv);
        et_searchkey = (GwEditText) quickSnapLayout.findViewById(R.id.gallery_list_et_key);
        tv_search = (TextView) quickSnapLayout.findViewById(R.id.gallery_list_tv_search);
        // Each view list is cleared before it is refilled, so a repeated call leaves no duplicates
        // and no views from an earlier lookup.
        secondTitles.clear();
        secondTitles.add(snapTaskAllRl = (RelativeLayout) quickSnapLayout.findViewById(R.id.snap_task_all_rl));
        secondTitles.add(snapMyRl = (RelativeLayout) quickSnapLayout.findViewById(R.id.snap_my_rl));
        secondTitles.add(taskRl = (RelativeLayout) quickSnapLayout.findViewById(R.id.task_rl));
        secondTitles.add(snapTaskShareRl = (RelativeLayout) quickSnapLayout.findViewById(R.id.snap_task_share_rl));
        for (View view : secondTitles){
            view.setOnClickListener(this);
            if(view.equals(snapTaskAllRl)){  //默认选中我的采集
                view.setSelected(true);
            }
        }
        snapName = (LinearLayout) quickSnapLayout
                .findViewById(R.id.snap_name);
        sortImgName = (ImageView) quickSnapLayout
                .findViewById(R.id.sort_img_name);
        snapTime = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_time);
        snapTimeTv = (TextView) quickSnapLayout.findViewById(R.id.time_tv);
        sortImgTime = (ImageView) quickSnapLayout.findViewById(R.id.sort_img_time);
        snapFilter = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_filter);
        if (!"10007".equals(mApp.getRoleId())) {
            //抽检人没有筛选
            snapFilter.setVisibility(View.VISIBLE);
        } else {
            snapFilter.setVisibility(View.GONE);
        }
        filterImg = (ImageView) quickSnapLayout.findViewById(R.id.filter_img);
        tv_filter = (TextView) quickSnapLayout.findViewById(R.id.tv_filter);
        tv_filter_num = (TextView) quickSnapLayout.findViewById(R.id.tv_filter_num);
        swipeRefreshLayout = (SwipeRefreshLayout)quickSnapLayout.findViewById(R.id.swipeRefreshLayout);
        snapRecycler = (RecyclerView) quickSnapLayout
                .findViewById(R.id.snap_recycler);

        newUpLayout = (LinearLayout) quickSnapLayout.findViewById(R.id.new_up_layout);
        newAddSnap = (LinearLayout) quickSnapLayout.findViewById(R.id.new_add_snap);
        newAddName = (TextView) quickSnapLayout.findViewById(R.id.tv_new_add_name);
        upCouldSnap = (LinearLayout) quickSnapLayout.findViewById(R.id.up_could_snap);
        upCouldName = (TextView) quickSnapLayout.findViewById(R.id.tv_up_cloud_name);
        delLayout = (LinearLayout) quickSnapLayout.findViewById(R.id.del_layout);

        offline_tips = quickSnapLayout.findViewById(R.id.offline_tips);
        refreshOfflineTips();
        filterFrame = (FrameLayout) quickSnapLayout.findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) quickSnapLayout.findViewById(R.id.filter_parent_ll);
        levelZkImg = (ImageView) quickSnapLayout.findViewById(R.id.level_zk_img);
        updateStatuLl = (LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll);
        tjzt = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_tjzt_p);
        tjzt_img = (ImageView) quickSnapLayout.findViewById(R.id.level_kt_img);
        // kplx_img and levelZkImg are the same view, both found by R.id.level_zk_img, so an arrow
        // set through either shows on one ImageView.
        kplx_img = (ImageView) quickSnapLayout.findViewById(R.id.level_zk_img);
        // collect_img and collectZtImg are likewise one view, both found by R.id.collect_zt_img.
        collect_img = (ImageView) quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapTypeLl = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_type_ll);
        kplx = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_kplx_p);
        collectStatuLl = (LinearLayout) quickSnapLayout.findViewById(R.id.collect_statu_ll);

        //我的采集 或者 抽检人员的我的任务
        filterAllLl = (LinearLayout) quickSnapLayout.findViewById(R.id.filter_all_ll);
        updateStatuLlAll = (LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll_all);
        levelKtImgAll = (ImageView) quickSnapLayout.findViewById(R.id.level_kt_img_all);
        snapTjztPAll = quickSnapLayout.findViewById(R.id.snap_tjzt_p_all);
        allFilterViews.clear();
        allFilterViews.add(ytjTvAll = (TextView) quickSnapLayout.findViewById(R.id.ytj_tv_all));
        allFilterViews.add(wtjTvAll = (TextView) quickSnapLayout.findViewById(R.id.wtj_tv_all));

        //任务采集
        filterTaskLl = (LinearLayout) quickSnapLayout.findViewById(R.id.filter_task_ll);
        updateStatuLlTask = (LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll_task);
        levelKtImgTask = (ImageView) quickSnapLayout.findViewById(R.id.level_kt_img_task);
        snapTjztPTask = quickSnapLayout.findViewById(R.id.snap_tjzt_p_task);
        loc_recylcer_task = (RecyclerView) quickSnapLayout.findViewById(R.id.loc_recylcer_task);
        // Task names are laid out in two columns.
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));
        //获取数据库中所有任务名称
        TaskDao.getInstance(mContext).getAllTaskNames(taskNames,error);
        // The adapter is given the same taskNames list that was passed to getAllTaskNames, so it
        // shows whatever that call put into the list.
        taskLocAdapter = new TaskLocAdapter(mContext, taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);
        taskFilterViews.clear();
        taskFilterViews.add(ytjTvTask = (TextView) quickSnapLayout.findViewById(R.id.ytj_tv_task));
        taskFilterViews.add(wtjTvTask = (TextView) quickSnapLayout.findViewById(R.id.wtj_tv_task));

        //共享采集
        filterShareLl = (LinearLayout) quickSnapLayout.findViewById(R.id.filter_share_ll);
        updateStatuLlShare = (LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll_share);
        levelKtImgShare = (ImageView) quickSnapLayout.findViewById(R.id.level_kt_img_share);
        snapTjztPShare = quickSnapLayout.findViewById(R.id.snap_tjzt_p_share);
        shareFilterViews.clear();
        shareFilterViews.add(ytjTvShare = (TextView) quickSnapLayout.findViewById(R.id.ytj_tv_share));
        shareFilterViews.add(wtjTvShare = (TextView) quickSnapLayout.findViewById(R.id.wtj_tv_share));

        bottomLayout = (LinearLayout) quickSnapLayout.findViewById(R.id.bottom_layout);
        // Each section header toggles its section. A section that is not VISIBLE, whether GONE or
        // INVISIBLE, becomes VISIBLE with an up arrow; a VISIBLE section becomes GONE with a down
        // arrow.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tjzt.getVisibility() == View.VISIBLE) {
                    tjzt.setVisibility(View.GONE);
                    tjzt_img.setImageResource(R.drawable.arror_down);
                } else {
                    tjzt.setVisibility(View.VISIBLE);
                    tjzt_img.setImageResource(R.drawable.arror_up);
                }
            }
        });
        snapTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kplx.getVisibility() == View.VISIBLE) {
                    kplx.setVisibility(View.GONE);
                    kplx_img.setImageResource(R.drawable.arror_down);
                } else {
                    kplx.setVisibility(View.VISIBLE);
                    kplx_img.setImageResource(R.drawable.arror_up);
                }
            }
        });
        collectStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // snapFavorite is read when the click arrives, not when the listener is built; it
                // is assigned further down in this method, before any click can reach this code.
                if (snapFavorite.getVisibility() == View.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                } else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        views.clear();
        // views holds the option texts of the main filter panel. snapKplxP is looked up in the
        // middle of this list but is not added to it, and it is the same view as kplx, both found
        // by R.id.snap_kplx_p.
        views.add(ytjTv = (TextView) quickSnapLayout.findViewById(R.id.ytj_tv));
        views.add(wtjTv = (TextView) quickSnapLayout.findViewById(R.id.wtj_tv));
        views.add(ssp_my = (TextView) quickSnapLayout.findViewById(R.id.ssp_my));
        views.add(ssp_share = (TextView) quickSnapLayout.findViewById(R.id.ssp_share));
        snapKplxP = quickSnapLayout.findViewById(R.id.snap_kplx_p);

        views.add(sddyTv = (TextView) quickSnapLayout.findViewById(R.id.sddy_tv));
        views.add(jcjdTv = (TextView) quickSnapLayout.findViewById(R.id.jcjd_tv));
        views.add(nfspTv = (TextView) quickSnapLayout.findViewById(R.id.nfsp_tv));
        views.add(phjgTv = (TextView) quickSnapLayout.findViewById(R.id.phjg_tv));
        views.add(gdbhTv = (TextView) quickSnapLayout.findViewById(R.id.gdbh_tv));
        views.add(zzxmgzTv = (TextView) quickSnapLayout.findViewById(R.id.zzxmgz_tv));
        views.add(tdwfxcTv = (TextView) quickSnapLayout.findViewById(R.id.tdwfxc_tv));
        views.add(kswfxcTv = (TextView) quickSnapLayout.findViewById(R.id.kswfxc_tv));
        views.add(dzzhyhxcTv = (TextView) quickSnapLayout.findViewById(R.id.dzzhyhxc_tv));
        views.add(clbzxcTv = (TextView) quickSnapLayout.findViewById(R.id.clbzxc_tv));
        views.add(qtTv = (TextView) quickSnapLayout.findViewById(R.id.qt_tv));
        collectZtImg = (ImageView) quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapFavorite = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_favorite);
        snapCheck = (ImageView) quickSnapLayout.findViewById(R.id.snap_check);
        reset = (TextView) quickSnapLayout.findViewById(R.id.reset);
        ok = (TextView) quickSnapLayout.findViewById(R.id.ok);
        // This role check uses the same role id "10007" as the snapFilter check, and here it picks
        // the title and button labels. newAddName gets the same text for both roles.
        if ("10007".equals(mApp.getRoleId())) {
            titleTv.setText("云调查");
            newAddName.setText("新增云调查");
            upCouldName.setText("提交成果");
        } else {
            titleTv.setText("云调查结果");
            newAddName.setText("新增云调查");
            upCouldName.setText("提交至云盘");
        }
        // Both right-title views start hidden for every role. Their text, icon and click listener
        // are still set, so the sync action stays reachable through synStartTv.
        titleRightIv.setVisibility(View.GONE);
        titleRightIv.setImageResource(R.drawable.icon_sync_all_blue);
        titleRightTv.setVisibility(View.GONE);
        titleRightTv.setText("同步云盘");
        if ("10007".equals(mApp.getRoleId())) {
            titleRightIv.setVisibility(View.GONE);
            titleRightTv.setVisibility(View.GONE);
        }
        titleBack.setOnClickListener(this);
        titleRightTv.setOnClickListener(this);
        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        snapFilter.setOnClickListener(this);
        newAddSnap.setOnClickListener(this);
        upCouldSnap.setOnClickListener(this);
        delLayout.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // 拦截触摸，避免点击穿透到筛选面板下方
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ytjTv.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
        ssp_my.setOnClickListener(this);
        ssp_share.setOnClickListener(this);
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
        for (View view : allFilterViews){
            view.setOnClickListener(this);
        }
        for (View view : taskFilterViews){
            view.setOnClickListener(this);
        }
        for (View view : shareFilterViews){
            view.setOnClickListener(this);
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setRefreshing(false) runs only inside this callback, after initDatas(), so the
                // spinner stays visible until the reload has run.
                l_2.H(1, TimeUnit.SECONDS).b(RxJavaUtil.<Long>transformerToMain()).C(new l8.g_2<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        initDatas();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue), mContext.getResources().getColor(R.color.camera_progress_three),mContext.getResources().getColor(R.color.red));
        initRecycler();
        synWarringRl = (RelativeLayout)quickSnapLayout.findViewById(R.id.syn_warring_rl);
        uploadInfoContent = (TextView)quickSnapLayout.findViewById(R.id.upload_info_content);
        comformTv = (TextView)quickSnapLayout.findViewById(R.id.comform_tv);
        synStartTv = (TextView)quickSnapLayout.findViewById(R.id.syn_start_tv);
        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synWarringRl.setVisibility(View.GONE);
                // Both buttons write the same false flag, so the warning counts as acknowledged
                // whichever one is tapped. The "FRISTACTION" and "fristSyn" keys must stay
                // identical to those used wherever the flag is read.
                SharedPrefrencesUtil.saveData(mContext,"FRISTACTION","fristSyn",false);
            }
        });
        synStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext,"FRISTACTION","fristSyn",false);
                if(titleRightTv != null){
                    // callOnClick() runs the click listener set on titleRightTv above even though
                    // that view is GONE, so this button starts the same sync action the hidden
                    // title button would.
                    titleRightTv.callOnClick();
                }
            }
        });

        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the search text runs searchByName() at once, with no tap on tv_search
                // needed.
                searchByName();
            }
        });
        tv_search.setOnClickListener(this);
    }

}
