package com.garralin.cloudquery_leader.dailytask;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import h8.l_2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 日常任务台账列表
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
    /**
     * Root of the inflated list page; every view field below is looked up inside it, so it must be
     * assigned before any of them.
     */
    private ViewGroup mDailyTaskTbListLayout;

    private View backView;
    private TextView tv_title;

    private View view_title_right;
    private TextView tv_title_right;
    private ImageView iv_title_right;

    private GwEditText et_searchkey;
    private TextView tv_search;

    private TextView tv_sort_time;
    private ImageView iv_sort_time;
    private View view_sort_time;

    private View view_filter;
    private ImageView iv_filter;
    private TextView tv_filter;
    private View view_dczf_all;
    private TextView tv_dczf_num_all;
    private View view_dczf_xf;
    private TextView tv_dczf_num_xf;
    private View view_dczf_my;
    private TextView tv_dczf_num_my;
    private View view_dczf_divider;
    private TextView tv_filter_num;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private View view_new;
    private TextView tv_new;
    private View view_upload;
    private View view_new_msg;
    private TextView tv_submit;

    private FrameLayout filterFrame;



    private View ly_filter_status;
    private View ly_title_status;
    private ImageView iv_level_status;
    private View ly_content_status;
    private TextView tv_wdc;
    private TextView tv_ydc;
    private TextView tv_ytj;
    private TextView tv_bcdtj;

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

    private View view_jflz_ytb;
    private TextView tv_jflz_ytb;
    private View ly_title_jflz_reset;
    private ImageView iv_level_jflz_reset;
    private View ly_content_jflz_reset;
    private TextView tv_jflz_is_reset;
    private TextView tv_jflz_not_reset;

    private View ly_title_lzgd_type;
    private ImageView iv_level_lzgd_type;
    private View ly_content_lzgd_type;
    private TextView tv_lzgd_type_tb;
    private TextView tv_lzgd_type_fw;

    private View ly_title_dczf_batch;
    private ImageView iv_dczf_batch;
    private View ly_content_dczf_batch;
    private RecyclerView recycler_view_batch;

    private TextView reset;
    private TextView ok;
    /**
     * Each list holds the option labels of one filter panel. The four status labels (tv_wdc,
     * tv_ydc, tv_ytj, tv_bcdtj) sit in several lists, so a change made through one list shows on
     * the same views in the others.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();

    /**
     * Created at the end of initUI and replaced there if it has been disposed.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;

    /**
     * Builds the page in a fixed order: inflate, look up every view, register this class as click
     * listener, fill the per-panel option lists, then wire pull-to-refresh and the remaining
     * setup. Every view field is null until this has run.
     */
    private void initUI() {

        // With a null root the inflater has no parent to read layout params against, so the layout
        // params on the root element of the XML are not applied here. They only take effect once
        // the view is added to a parent.
        mDailyTaskTbListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_list_layout, null);

        backView = mDailyTaskTbListLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv);

        view_title_right = mDailyTaskTbListLayout.findViewById(R.id.title_right);
        tv_title_right = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.title_iv_map_list);
        // Both the text and the icon of the right title action are forced visible here, whatever
        // the XML says.
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        // This lookup has no cast; the generic findViewById infers the type from the field. If the
        // layout declares a different view class, this throws ClassCastException at runtime.
        et_searchkey = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_et_key);
        tv_search = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_tv_search);

        view_sort_time = mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time);
        tv_sort_time = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time_tv);
        iv_sort_time = mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time_iv);

        view_filter = mDailyTaskTbListLayout.findViewById(R.id.task_tb_filter);
        iv_filter = mDailyTaskTbListLayout.findViewById(R.id.task_tb_filter_iv);
        tv_filter = mDailyTaskTbListLayout.findViewById(R.id.tv_filter);
        view_dczf_all = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_divider);
        tv_filter_num = mDailyTaskTbListLayout.findViewById(R.id.tv_filter_num);
        swipeRefreshLayout = (SwipeRefreshLayout) mDailyTaskTbListLayout.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_recycler);
        // A RecyclerView lays out no items until it has a layout manager. This gives a vertical,
        // non-reversed list.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        view_new = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add);
        tv_new = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_upload);
        view_new_msg = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_new_msg_tv);
        tv_submit = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_submit_tv);

        filterFrame = (FrameLayout) mDailyTaskTbListLayout.findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);
        reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) mDailyTaskTbListLayout.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        ly_filter_status = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_status);
        // Setting a click listener also makes the view clickable. Taps on the panels and content
        // containers in this section are handled here and do not fall through to filterFrame
        // underneath. Removing one of these listeners would let taps inside that panel reach
        // filterFrame.
        ly_filter_status.setOnClickListener(this);
        ly_title_status = mDailyTaskTbListLayout.findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_status);
        iv_level_status.setOnClickListener(this);
        ly_content_status = mDailyTaskTbListLayout.findViewById(R.id.ly_content_status);
        ly_content_status.setOnClickListener(this);
        tv_wdc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wdc);
        tv_wdc.setOnClickListener(this);
        tv_ydc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_ydc);
        tv_ydc.setOnClickListener(this);
        tv_ytj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_ytj);
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_bcdtj);
        tv_bcdtj.setOnClickListener(this);

        ly_filter_wjbs = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_wjbs);
        ly_filter_wjbs.setOnClickListener(this);
        ly_title_source = mDailyTaskTbListLayout.findViewById(R.id.ly_title_source);
        ly_title_source.setOnClickListener(this);
        iv_level_source = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_source);
        iv_level_source.setOnClickListener(this);
        ly_content_source = mDailyTaskTbListLayout.findViewById(R.id.ly_content_source);
        ly_content_source.setOnClickListener(this);
        tv_wjbs_wyxz = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wjbs_wyxz);
        tv_wjbs_wyxz.setOnClickListener(this);
        tv_wjbs_xfzr = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wjbs_xfzr);
        tv_wjbs_xfzr.setOnClickListener(this);

        ly_title_stqlx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_stqlx);
        ly_title_stqlx.setOnClickListener(this);
        iv_level_stqlx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_stqlx);
        iv_level_stqlx.setOnClickListener(this);
        ly_content_stqlx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_stqlx);
        ly_content_stqlx.setOnClickListener(this);
        tv_gjgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_gjgy);
        tv_gjgy.setOnClickListener(this);
        tv_zrbhq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_zrbhq);
        tv_zrbhq.setOnClickListener(this);
        tv_fjmsq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_fjmsq);
        tv_fjmsq.setOnClickListener(this);
        tv_slgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_slgy);
        tv_slgy.setOnClickListener(this);
        tv_dzgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dzgy);
        tv_dzgy.setOnClickListener(this);
        tv_sdgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_sdgy);
        tv_sdgy.setOnClickListener(this);
        tv_hygy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_hygy);
        tv_hygy.setOnClickListener(this);
        tv_zyhd = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_zyhd);
        tv_zyhd.setOnClickListener(this);
        tv_yyssybhq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_yyssybhq);
        tv_yyssybhq.setOnClickListener(this);
        tv_qtstgnq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_qtstgnq);
        tv_qtstgnq.setOnClickListener(this);

        ly_filter_rcxc = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_rcxc);
        ly_filter_rcxc.setOnClickListener(this);
        ly_title_xclx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_xclx);
        ly_title_xclx.setOnClickListener(this);
        iv_level_xclx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_xclx);
        iv_level_xclx.setOnClickListener(this);
        ly_content_xclx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_xclx);
        ly_content_xclx.setOnClickListener(this);
        tv_kswfxc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_kswfxc);
        tv_kswfxc.setOnClickListener(this);
        tv_tdwfxc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_tdwfxc);
        tv_tdwfxc.setOnClickListener(this);
        tv_clbzdxc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_clbzdxc);
        tv_clbzdxc.setOnClickListener(this);

        ly_filter_xmjg = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_xmjg);
        ly_filter_xmjg.setOnClickListener(this);
        ly_title_xmlx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_xmlx);
        ly_title_xmlx.setOnClickListener(this);
        iv_level_xmlx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_xmlx);
        iv_level_xmlx.setOnClickListener(this);
        ly_content_xmlx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_xmlx);
        ly_content_xmlx.setOnClickListener(this);
        tv_tdzzxm = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_tdzzxm);
        tv_tdzzxm.setOnClickListener(this);
        tv_phjgxm = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_phjgxm);
        tv_phjgxm.setOnClickListener(this);
        tv_nmjfxm = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_nmjfxm);
        tv_nmjfxm.setOnClickListener(this);

        ly_filter_xfjb = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_xfjb);
        ly_filter_xfjb.setOnClickListener(this);
        ly_title_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_title_sjly);
        ly_title_sjly.setOnClickListener(this);
        iv_level_sjly = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_sjly);
        iv_level_sjly.setOnClickListener(this);
        ly_content_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_content_sjly);
        ly_content_sjly.setOnClickListener(this);
        tv_wyxz = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wyxz);
        tv_wyxz.setOnClickListener(this);
        tv_xf = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_xf);
        tv_xf.setOnClickListener(this);

        ly_filter_dczf = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);

        ly_title_wtqk = mDailyTaskTbListLayout.findViewById(R.id.ly_title_wtqk);
        ly_title_wtqk.setOnClickListener(this);
        iv_level_wtqk = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_wtqk);
        iv_level_wtqk.setOnClickListener(this);
        ly_content_wtqk = mDailyTaskTbListLayout.findViewById(R.id.ly_content_wtqk);
        ly_content_wtqk.setOnClickListener(this);
        tv_ywt = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_ywt);
        tv_ywt.setOnClickListener(this);
        tv_wwt = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wwt);
        tv_wwt.setOnClickListener(this);
        tv_whs = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_whs);
        tv_whs.setOnClickListener(this);

        ly_title_dczf_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_dczf_sjly);
        // In this group and in the tasktype, status and batch groups below, only the title row and
        // the option labels get the listener. The arrow icon and the content container do not.
        ly_content_dczf_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);

        ly_title_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_tasktype);
        iv_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_tasktype);
        ly_content_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_tasktype);
        tv_dczf_all = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_all);
        tv_dczf_my = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_my);
        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);

        // The field names end in _dc, but the layout ids do not (ly_title_dczf_status,
        // iv_dczf_level_status, ly_content_dczf_status). Search by id when matching these to the
        // XML.
        ly_title_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_bcdc);
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        view_jflz_ytb = mDailyTaskTbListLayout.findViewById(R.id.view_jflz_ytb);
        tv_jflz_ytb = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_ytb);
        tv_jflz_ytb.setOnClickListener(this);

        ly_title_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.ly_title_jflz_reset);
        iv_level_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.iv_level_jflz_reset);
        ly_content_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.ly_content_jflz_reset);
        tv_jflz_is_reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_is_reset);
        tv_jflz_not_reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_not_reset);
        ly_title_jflz_reset.setOnClickListener(this);
        tv_jflz_is_reset.setOnClickListener(this);
        tv_jflz_not_reset.setOnClickListener(this);

        ly_title_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.ly_title_lzgd_type);
        iv_level_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.iv_level_lzgd_type);
        ly_content_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.ly_content_lzgd_type);
        tv_lzgd_type_tb = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_lzgd_type_tb);
        tv_lzgd_type_fw = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_lzgd_type_fw);
        tv_lzgd_type_tb.setOnClickListener(this);
        tv_lzgd_type_fw.setOnClickListener(this);

        ly_title_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_batch);
        iv_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_batch);
        ly_content_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_batch);
        recycler_view_batch = (RecyclerView) mDailyTaskTbListLayout.findViewById(R.id.recycler_view_batch);
        // The batch list needs its own layout manager, separate from the main list, for the same
        // reason as above.
        recycler_view_batch.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        ly_title_dczf_batch.setOnClickListener(this);

        // Each list is cleared before it is filled, so running initUI again does not add duplicate
        // entries.
        wjbsFilterViews.clear();
        wjbsFilterViews.add(tv_wdc);
        wjbsFilterViews.add(tv_ydc);
        wjbsFilterViews.add(tv_ytj);
        wjbsFilterViews.add(tv_bcdtj);
        wjbsFilterViews.add(tv_wjbs_wyxz);
        wjbsFilterViews.add(tv_wjbs_xfzr);

        // In this list tv_sdgy comes after tv_yyssybhq, which is not its place in the field order.
        // Anything that reads these lists by position sees this order.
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
        // The same four status labels open the rcxc, xmjg and xfjb lists, followed by the options
        // for that panel. For example, rcxcFilterViews has 4 + 3 = 7 entries, and wjbsFilterViews
        // has 4 + 2 + 10 = 16.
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

        // The dczf list does not use the shared status labels. It holds only views from its own
        // panel, 18 in all: 3 wtqk, 3 sjly, 2 tasktype, 3 dc status, 2 tj status, 2 lzgd type, 1
        // ytb and 2 reset.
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
        dczfFilterViews.add(tv_lzgd_type_tb);
        dczfFilterViews.add(tv_lzgd_type_fw);
        dczfFilterViews.add(tv_jflz_ytb);
        dczfFilterViews.add(tv_jflz_is_reset);
        dczfFilterViews.add(tv_jflz_not_reset);

        //刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs inside this callback and not directly in onRefresh.
                l_2.H(1L, TimeUnit.SECONDS)
                    .b(RxJavaUtil.transformerToMain())
                    .C(
                        new l8.g_2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // initDatas is called before the indicator is cleared, so the
                                // spinner stays visible until the reload call has been made.
                                // setRefreshing changes a view, so it has to run on the main
                                // thread.
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    );

            }
        });


        // These calls come after every lookup above, so the view fields are already assigned when
        // they run. Moving any of them earlier would expose them to null fields.
        refreshTimeSortView();

        initClick();
        initStateData();
        initBroadcast();

        // A disposed CompositeDisposable disposes anything added to it right away, so a disposed
        // one is replaced rather than reused. An existing live one is kept, so subscriptions
        // already added to it survive a repeat call.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        }
    }
}
