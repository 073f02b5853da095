package com.garralin.cloudquery_leader.workmate;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import io.reactivex.disposables.CompositeDisposable;
import reactive.RxObservable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import reactive.functions.Consumer2;

/**
 * Lets the user pick daily task records and send them to one chat target, either a person or a
 * work group, chosen by BUNDLE_CHAT_TYPE. The title bar's right-hand text is the send action; the
 * filter panels narrow the list.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener{
    private View backView;
    private TextView tv_title;
    private ImageView title_iv_arror;
    private ImageView iv_sort_time;
    private TextView tv_sort_time;
    private ImageView iv_filter;
    private TextView tv_filter;
    private View view_sort_time;
    private View view_filter;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private TextView titleRightTv;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Chat target kind read from the launching intent: 1 means a person, 2 means a work group. Any
     * other value leaves no target set.
     */
    private int m_ChatType;

    private TextView tv_filter_num;

    private FrameLayout filterFrame;
    private TextView reset;
    private TextView ok;
    private View searchView;

    private View view_dczf_all;
    private View view_dczf_xf;
    private View view_dczf_my;

    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_xf;
    private TextView tv_dczf_num_my;

    private View view_dczf_divider;

    private View ly_filter_status;
    private View ly_title_status;
    private ImageView iv_level_status;
    private View ly_content_status;
    private TextView tv_wdc;
    private TextView tv_ydc;
    private TextView tv_bcdtj;
    private TextView tv_ytj;

    private View ly_filter_wjbs;
    private View ly_title_source;
    private ImageView iv_level_source;
    private View ly_content_source;
    private TextView tv_wjbs_wyxz;
    private TextView tv_wjbs_xfzr;

    private View ly_title_stqlx;
    private ImageView iv_level_stqlx;
    private View ly_content_stqlx;
    private TextView tv_gjgy;
    private TextView tv_zrbhq;
    private TextView tv_fjmsq;
    private TextView tv_slgy;
    private TextView tv_dzgy;
    private TextView tv_sdgy;
    private TextView tv_hygy;
    private TextView tv_zyhd;
    private TextView tv_yyssybhq;
    private TextView tv_qtstgnq;

    private View ly_filter_rcxc;
    private View ly_title_xclx;
    private ImageView iv_level_xclx;
    private View ly_content_xclx;
    private TextView tv_kswfxc;
    private TextView tv_tdwfxc;
    private TextView tv_clbzdxc;

    private View ly_filter_xmjg;
    private View ly_title_xmlx;
    private ImageView iv_level_xmlx;
    private View ly_content_xmlx;
    private TextView tv_tdzzxm;
    private TextView tv_phjgxm;
    private TextView tv_nmjfxm;

    private View ly_filter_xfjb;
    private View ly_title_sjly;
    private ImageView iv_level_sjly;
    private View ly_content_sjly;
    private TextView tv_wyxz;
    private TextView tv_xf;

    private View ly_filter_dczf;
    private View ly_title_wtqk;
    private ImageView iv_level_wtqk;
    private View ly_content_wtqk;
    private TextView tv_ywt;
    private TextView tv_wwt;
    private TextView tv_whs;

    private View ly_title_dczf_sjly;
    private ImageView iv_level_dczf_sjly;
    private View ly_content_dczf_sjly;
    private TextView tv_dczf_wyxz;
    private TextView tv_dczf_nyxf;
    private TextView tv_dczf_wyxs;

    private View ly_title_dczf_tasktype;
    private ImageView iv_dczf_tasktype;
    private View ly_content_dczf_tasktype;
    private TextView tv_dczf_all;
    private TextView tv_dczf_my;

    private View ly_title_dczf_status_dc;
    private ImageView iv_dczf_status_dc;
    private View ly_content_dczf_status_dc;
    private TextView tv_dczf_status_wdc;
    private TextView tv_dczf_status_ydc;
    private TextView tv_dczf_status_bcdc;

    private View ly_title_dczf_status_tj;
    private ImageView iv_dczf_status_tj;
    private View ly_content_dczf_status_tj;
    private TextView tv_dczf_status_wtj;
    private TextView tv_dczf_status_ytj;

    /**
     * Created in onCreate before the chat type is checked, so it is never null afterwards.
     * onCreate adds at most one id: the person's id or the work group's id. It stays empty for
     * other chat types.
     */
    private List<String> targetUserIds;
    private CompositeDisposable compositeDisposable;

    private Personal person;
    private WorkGroup workGroup;
    private List<Personal> personalList;
    private List<WorkGroup> workGroupList;

    /**
     * Selectable option views grouped by filter panel, so one panel's options can be handled
     * together. The four status views tv_wdc, tv_ydc, tv_ytj and tv_bcdtj sit in the wjbs, rcxc,
     * xmjg and xfjb lists alike. A change to them therefore shows up in all four panels. The dczf
     * panel has its own status views.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();

    /**
     * Status labels loaded from string resources in onCreate. They are null until then.
     */
    private String WDC, YDC, BCDC, WTJ, YTJ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_task_tb_list_layout_activity);

        // getExtras() returns null when the intent carries no extras, and the next line would then
        // throw. Callers must always pass a bundle. getInt gives 0 for a missing key, which
        // matches neither branch below.
        Bundle bundle = getIntent().getExtras();
        targetUserIds = new ArrayList<>();
        m_ChatType = bundle.getInt("BUNDLE_CHAT_TYPE");

        // Only one of person/personalList or workGroup/workGroupList is filled; the other pair
        // stays null. Code that reads them must check m_ChatType first.
        if (m_ChatType == 1) {
            // BUNDLE_PERSON must be present when the type is 1. Otherwise person.getId() below
            // throws a NullPointerException.
            person = (Personal) bundle.getSerializable("BUNDLE_PERSON");
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());// 存储个人消息对象ID集合
        } else if (m_ChatType == 2) {
            // Likewise, BUNDLE_WORKGROUP must be present when the type is 2, or getWorkId()
            // throws.
            workGroup = (WorkGroup) bundle.getSerializable("BUNDLE_WORKGROUP");
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());// 存储讨论组对象ID集合
        }

        backView = findViewById(R.id.title_back);
        tv_title = (TextView) findViewById(R.id.title_tv);
        title_iv_arror = findViewById(R.id.title_iv_arror);
        title_iv_arror.setVisibility(View.VISIBLE);
        titleRightTv = findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");

        searchView = findViewById(R.id.view_search);
        et_searchkey = findViewById(R.id.task_tb_list_et_key);
        tv_search = findViewById(R.id.task_tb_list_tv_search);

        view_sort_time = findViewById(R.id.task_tb_sort_time);
        tv_sort_time = findViewById(R.id.task_tb_sort_time_tv);
        iv_sort_time = findViewById(R.id.task_tb_sort_time_iv);
        view_filter = findViewById(R.id.task_tb_filter);
        iv_filter = findViewById(R.id.task_tb_filter_iv);
        tv_filter = findViewById(R.id.tv_filter);
        view_dczf_all = findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = findViewById(R.id.task_tb_dczf_divider);

        tv_filter_num = findViewById(R.id.tv_filter_num);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.task_tb_recycler);
        // Vertical and not reversed, so the first item is drawn at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));

        filterFrame = findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);
        reset = findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);

        // Every header, arrow, content area and option in the filter panels uses this activity as
        // its click listener. onClick must tell them apart by view id. Content containers get a
        // listener too, which keeps taps on their empty space from reaching the views behind them.
        ly_filter_status = findViewById(R.id.ly_filter_status);
        ly_filter_status.setOnClickListener(this);
        ly_title_status = findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = findViewById(R.id.iv_level_status);
        iv_level_status.setOnClickListener(this);
        ly_content_status = findViewById(R.id.ly_content_status);
        ly_content_status.setOnClickListener(this);
        tv_wdc = findViewById(R.id.tv_wdc);
        tv_wdc.setOnClickListener(this);
        tv_ydc = findViewById(R.id.tv_ydc);
        tv_ydc.setOnClickListener(this);
        tv_ytj = findViewById(R.id.tv_ytj);
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = findViewById(R.id.tv_bcdtj);
        tv_bcdtj.setOnClickListener(this);

        ly_filter_wjbs = findViewById(R.id.ly_filter_wjbs);
        ly_filter_wjbs.setOnClickListener(this);
        ly_title_source = findViewById(R.id.ly_title_source);
        ly_title_source.setOnClickListener(this);
        iv_level_source = findViewById(R.id.iv_level_source);
        iv_level_source.setOnClickListener(this);
        ly_content_source = findViewById(R.id.ly_content_source);
        ly_content_source.setOnClickListener(this);
        tv_wjbs_wyxz = findViewById(R.id.tv_wjbs_wyxz);
        tv_wjbs_wyxz.setOnClickListener(this);
        tv_wjbs_xfzr = findViewById(R.id.tv_wjbs_xfzr);
        tv_wjbs_xfzr.setOnClickListener(this);

        ly_title_stqlx = findViewById(R.id.ly_title_stqlx);
        ly_title_stqlx.setOnClickListener(this);
        iv_level_stqlx = findViewById(R.id.iv_level_stqlx);
        iv_level_stqlx.setOnClickListener(this);
        ly_content_stqlx = findViewById(R.id.ly_content_stqlx);
        ly_content_stqlx.setOnClickListener(this);

        tv_gjgy = findViewById(R.id.tv_gjgy);
        tv_gjgy.setOnClickListener(this);
        tv_zrbhq = findViewById(R.id.tv_zrbhq);
        tv_zrbhq.setOnClickListener(this);
        tv_fjmsq = findViewById(R.id.tv_fjmsq);
        tv_fjmsq.setOnClickListener(this);
        tv_slgy = findViewById(R.id.tv_slgy);
        tv_slgy.setOnClickListener(this);
        tv_dzgy = findViewById(R.id.tv_dzgy);
        tv_dzgy.setOnClickListener(this);
        tv_sdgy = findViewById(R.id.tv_sdgy);
        tv_sdgy.setOnClickListener(this);
        tv_hygy = findViewById(R.id.tv_hygy);
        tv_hygy.setOnClickListener(this);
        tv_zyhd = findViewById(R.id.tv_zyhd);
        tv_zyhd.setOnClickListener(this);
        tv_yyssybhq = findViewById(R.id.tv_yyssybhq);
        tv_yyssybhq.setOnClickListener(this);
        tv_qtstgnq = findViewById(R.id.tv_qtstgnq);
        tv_qtstgnq.setOnClickListener(this);

        ly_filter_rcxc = findViewById(R.id.ly_filter_rcxc);
        ly_filter_rcxc.setOnClickListener(this);
        ly_title_xclx = findViewById(R.id.ly_title_xclx);
        ly_title_xclx.setOnClickListener(this);
        iv_level_xclx = findViewById(R.id.iv_level_xclx);
        iv_level_xclx.setOnClickListener(this);
        ly_content_xclx = findViewById(R.id.ly_content_xclx);
        ly_content_xclx.setOnClickListener(this);

        tv_kswfxc = findViewById(R.id.tv_kswfxc);
        tv_kswfxc.setOnClickListener(this);
        tv_tdwfxc = findViewById(R.id.tv_tdwfxc);
        tv_tdwfxc.setOnClickListener(this);
        tv_clbzdxc = findViewById(R.id.tv_clbzdxc);
        tv_clbzdxc.setOnClickListener(this);

        ly_filter_xmjg = findViewById(R.id.ly_filter_xmjg);
        ly_filter_xmjg.setOnClickListener(this);
        ly_title_xmlx = findViewById(R.id.ly_title_xmlx);
        ly_title_xmlx.setOnClickListener(this);
        iv_level_xmlx = findViewById(R.id.iv_level_xmlx);
        iv_level_xmlx.setOnClickListener(this);
        ly_content_xmlx = findViewById(R.id.ly_content_xmlx);
        ly_content_xmlx.setOnClickListener(this);
        tv_tdzzxm = findViewById(R.id.tv_tdzzxm);
        tv_tdzzxm.setOnClickListener(this);
        tv_phjgxm = findViewById(R.id.tv_phjgxm);
        tv_phjgxm.setOnClickListener(this);
        tv_nmjfxm = findViewById(R.id.tv_nmjfxm);
        tv_nmjfxm.setOnClickListener(this);

        ly_filter_xfjb = findViewById(R.id.ly_filter_xfjb);
        ly_filter_xfjb.setOnClickListener(this);
        ly_title_sjly = findViewById(R.id.ly_title_sjly);
        ly_title_sjly.setOnClickListener(this);
        iv_level_sjly = findViewById(R.id.iv_level_sjly);
        iv_level_sjly.setOnClickListener(this);
        ly_content_sjly = findViewById(R.id.ly_content_sjly);
        ly_content_sjly.setOnClickListener(this);
        tv_wyxz = findViewById(R.id.tv_wyxz);
        tv_wyxz.setOnClickListener(this);
        tv_xf = findViewById(R.id.tv_xf);
        tv_xf.setOnClickListener(this);

        ly_filter_dczf = findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);
        ly_title_wtqk = findViewById(R.id.ly_title_wtqk);
        ly_title_wtqk.setOnClickListener(this);
        iv_level_wtqk = findViewById(R.id.iv_level_wtqk);
        iv_level_wtqk.setOnClickListener(this);
        ly_content_wtqk = findViewById(R.id.ly_content_wtqk);
        ly_content_wtqk.setOnClickListener(this);
        tv_ywt = findViewById(R.id.tv_ywt);
        tv_ywt.setOnClickListener(this);
        tv_wwt = findViewById(R.id.tv_wwt);
        tv_wwt.setOnClickListener(this);
        tv_whs = findViewById(R.id.tv_whs);
        tv_whs.setOnClickListener(this);

        ly_title_dczf_sjly = findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);

        // The dczf task-type and status sections attach listeners only to their title rows and
        // option views, not to the arrow icons or content containers.
        ly_title_dczf_tasktype = findViewById(R.id.ly_title_dczf_tasktype);
        iv_dczf_tasktype = findViewById(R.id.iv_dczf_tasktype);
        ly_content_dczf_tasktype = findViewById(R.id.ly_content_dczf_tasktype);
        tv_dczf_all = findViewById(R.id.tv_dczf_all);
        tv_dczf_my = findViewById(R.id.tv_dczf_my);
        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);

        ly_title_dczf_status_dc = findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = findViewById(R.id.tv_dczf_bcdc);

        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = findViewById(R.id.tv_dczf_ytj);

        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        // Each list is cleared before it is filled, so each view appears only once per list. Order
        // follows the add calls, not the field order: in the wjbs list, tv_hygy comes before
        // tv_sdgy.
        wjbsFilterViews.clear();
        wjbsFilterViews.add(tv_wdc);
        wjbsFilterViews.add(tv_ydc);
        wjbsFilterViews.add(tv_ytj);
        wjbsFilterViews.add(tv_bcdtj);
        wjbsFilterViews.add(tv_wjbs_wyxz);
        wjbsFilterViews.add(tv_wjbs_xfzr);
        wjbsFilterViews.add(tv_gjgy);
        wjbsFilterViews.add(tv_zrbhq);
        wjbsFilterViews.add(tv_fjmsq);
        wjbsFilterViews.add(tv_slgy);
        wjbsFilterViews.add(tv_dzgy);
        wjbsFilterViews.add(tv_hygy);
        wjbsFilterViews.add(tv_zyhd);
        wjbsFilterViews.add(tv_yyssybhq);
        wjbsFilterViews.add(tv_sdgy);
        wjbsFilterViews.add(tv_qtstgnq);

        rcxcFilterViews.clear();
        rcxcFilterViews.add(tv_wdc);
        rcxcFilterViews.add(tv_ydc);
        rcxcFilterViews.add(tv_ytj);
        rcxcFilterViews.add(tv_bcdtj);
        rcxcFilterViews.add(tv_kswfxc);
        rcxcFilterViews.add(tv_tdwfxc);
        rcxcFilterViews.add(tv_clbzdxc);

        xmjgFilterViews.clear();
        xmjgFilterViews.add(tv_wdc);
        xmjgFilterViews.add(tv_ydc);
        xmjgFilterViews.add(tv_ytj);
        xmjgFilterViews.add(tv_bcdtj);
        xmjgFilterViews.add(tv_tdzzxm);
        xmjgFilterViews.add(tv_phjgxm);
        xmjgFilterViews.add(tv_nmjfxm);

        xfjbFilterViews.clear();
        xfjbFilterViews.add(tv_wdc);
        xfjbFilterViews.add(tv_ydc);
        xfjbFilterViews.add(tv_ytj);
        xfjbFilterViews.add(tv_bcdtj);
        xfjbFilterViews.add(tv_wyxz);
        xfjbFilterViews.add(tv_xf);

        // The dczf panel's list holds every dczf option group (problem status, source, task type,
        // survey status, submit status) in one list. Anything that loops over it touches all of
        // those groups.
        dczfFilterViews.clear();
        dczfFilterViews.add(tv_ywt);
        dczfFilterViews.add(tv_wwt);
        dczfFilterViews.add(tv_whs);
        dczfFilterViews.add(tv_dczf_wyxz);
        dczfFilterViews.add(tv_dczf_nyxf);
        dczfFilterViews.add(tv_dczf_wyxs);
        dczfFilterViews.add(tv_dczf_all);
        dczfFilterViews.add(tv_dczf_my);
        dczfFilterViews.add(tv_dczf_status_wdc);
        dczfFilterViews.add(tv_dczf_status_ydc);
        dczfFilterViews.add(tv_dczf_status_bcdc);
        dczfFilterViews.add(tv_dczf_status_wtj);
        dczfFilterViews.add(tv_dczf_status_ytj);

        // These labels are read here, before refreshTimeSortView, initClick, initStateData,
        // initBroadcast, getBizsFromDb and switchBiz run below. Any of those calls can therefore
        // read them.
        WDC = mContext.getResources().getString(R.string.wdc);
        YDC = mContext.getResources().getString(R.string.ydc);
        BCDC = mContext.getResources().getString(R.string.bcdc);
        WTJ = mContext.getResources().getString(R.string.wtj);
        YTJ = mContext.getResources().getString(R.string.ytj);

        // A pull-to-refresh waits one second on a timer, then reloads through initDatas. The timer
        // emits a single value, so each pull triggers one reload.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        //模拟下拉刷新
                                                        RxObservable.timer(1L, TimeUnit.SECONDS)
                                                                .compose(RxJavaUtil.transformerToMain())
                                                                .subscribe(new Consumer2<Long>() {
                                                                    @Override
                                                                    public void accept(Long aLong) throws Exception {
                                                                        initDatas();
                                                                        // Stops the spinner only after initDatas returns.
                                                                        // Without this call the refresh indicator would keep
                                                                        // spinning.
                                                                        swipeRefreshLayout.setRefreshing(false);
                                                                    }
                                                                });
                                                    }
                                                }
        );

        // These set-up steps run after every view above has been looked up and the string labels
        // loaded, since they may read either.
        refreshTimeSortView();
        initClick();
        initStateData();
        initBroadcast();

        // A fresh activity instance always reaches here with the field null. The isDisposed check
        // also replaces a container that has already been disposed, because a disposed
        // CompositeDisposable disposes anything added to it right away.
        if (compositeDisposable == null
                || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        // Runs after the disposable container exists, so getBizsFromDb and switchBiz can register
        // subscriptions with it.
        getBizsFromDb();
        switchBiz();
    }

}
