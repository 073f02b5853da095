package com.garralin.cloudquery_leader.workmate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection screen whose share action depends on the runtime type of mBizRoot: TaskBiz items go
 * through commonAdapter, LownerConfigInfo items through configTubanAdapter.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    private BizRoot mBizRoot;// 分享的对象
    private View backView;
    private View searchView;
    private TextView titleRightTv;

    private TextView tv_title;
    private ImageView title_iv_arror;
    private GwEditText et_searchkey;
    private TextView tv_search;

    private View view_sort_time;
    private View view_filter;
    private View ly_filter_status;
    private View ly_filter_wjbs;
    private View ly_filter_rcxc;
    private View ly_filter_xmjg;
    private View ly_filter_xfjb;

    private View ly_filter_dczf;

    private FrameLayout filterFrame;

    private FilterBean mFilterBean;

    private View view_dczf_all;
    private View view_dczf_xf;
    private View view_dczf_my;
    private List<View> wjbsFilterViews = new ArrayList();
    private List<View> rcxcFilterViews = new ArrayList();
    private List<View> xmjgFilterViews = new ArrayList();
    private List<View> xfjbFilterViews = new ArrayList();
    /**
     * Entries must be TextViews, because the filter panel casts them to read their labels and
     * compares that text with the strings in mFilterBean.
     */
    private List<View> dczfFilterViews = new ArrayList<>();

    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    private ConfigTuBanSelectAdapter configTubanAdapter;

    /**
     * Wires every listener, so all view fields must already be bound before this runs or the first
     * setOnClickListener throws.
     */
    private void initClick() {
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow is flipped before the popup opens, so the title shows the expanded
                // state while the popup is up.
                title_iv_arror.setImageResource(R.drawable.arror_up);
                showPopupWindow(tv_title.getRootView());
            }
        });

        title_iv_arror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow forwards to the title so both open the same popup the same way.
                tv_title.callOnClick();
            }
        });

        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs the adapter that matches mBizRoot's type. Any other type, or a
                // null adapter, only shows the toast.
                if (((mBizRoot instanceof TaskBiz) && commonAdapter != null) || ((mBizRoot instanceof LownerConfigInfo) && configTubanAdapter != null)) {
                    shareTasks();
                } else {
                    Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_searchkey);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });

        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the search box reruns the name search, so the list follows the emptied
                // key without another tap.
                searchByName();
            }
        });

        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });


        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an already selected option does nothing, so repeated taps never reload
                // the data.
                if (!view_dczf_all.isSelected()) {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);

                    if (mFilterBean != null && mFilterBean.getFilters() != null) {//移除选择的筛选条件
                        if (mFilterBean.getFilters().contains("我的")) {
                            mFilterBean.getFilters().remove("我的");
                        }
                    }
                    initDatas();
                }
            }
        });

        // The three options act as a radio group: each tap selects one view and clears the other
        // two.
        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_dczf_xf.isSelected()) {
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);

                    // A null bean or a null or empty list gets a fresh list holding only this
                    // value. A non-empty list keeps its other filter strings.
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("内业web端下发");
                        mFilterBean.setFilters(filters);
                    } else {
                        if (!CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            // "我的" is dropped only when the value is newly added. If "内业web端下发" is
                            // already present, the list is left unchanged.
                            if (!mFilterBean.getFilters().contains("内业web端下发")) {
                                mFilterBean.getFilters().add("内业web端下发");

                                if (mFilterBean.getFilters().contains("我的")) {
                                    mFilterBean.getFilters().remove("我的");
                                }
                            }
                        } else {
                            List<String> filters = new ArrayList<>();
                            filters.add("内业web端下发");
                            mFilterBean.setFilters(filters);
                        }
                    }

                    initDatas();
                }
            }
        });

        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_dczf_my.isSelected()) {
                    view_dczf_my.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);

                    // Mirror of the handler above with the two values swapped, so the list does
                    // not gain both values from these taps.
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    } else {
                        if (!CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            if (!mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().add("我的");

                                if (mFilterBean.getFilters().contains("内业web端下发")) {
                                    mFilterBean.getFilters().remove("内业web端下发");
                                }
                            }
                        } else {
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        }
                    }
                    initDatas();
                }
            }
        });


        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel opens only while it is GONE and mFilterBean exists. With no bean, the
                // tap has no effect.
                if (filterFrame.getVisibility() == View.GONE) {//未显示
                    // 控制筛选项中的对象选中状态
                    if (mFilterBean != null) {
                        // Every group is cleared first, but only the dczf views are reselected
                        // below, since that is the only group the panel shows.
                        for (View filter : wjbsFilterViews) {
                            filter.setSelected(false);
                        }
                        for (View filter : rcxcFilterViews) {
                            filter.setSelected(false);
                        }
                        for (View filter : xmjgFilterViews) {
                            filter.setSelected(false);
                        }
                        for (View filter : xfjbFilterViews) {
                            filter.setSelected(false);
                        }

                        for (View filter : dczfFilterViews) {
                            filter.setSelected(false);
                        }

                        List<String> filters = mFilterBean.getFilters();
                        if (filters != null && filters.size() > 0) {
                            for (String filterText : filters) {
                                for (View filter : dczfFilterViews) {
                                    // Matching is exact against the trimmed label, so a filter
                                    // string that differs by even one character selects nothing.
                                    if (filterText.equals(((TextView) filter).getText().toString().trim())) {
                                        filter.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }

                        filterFrame.setVisibility(View.VISIBLE);
                        ly_filter_status.setVisibility(View.GONE);
                        ly_filter_wjbs.setVisibility(View.GONE);
                        ly_filter_rcxc.setVisibility(View.GONE);
                        ly_filter_xmjg.setVisibility(View.GONE);
                        ly_filter_xfjb.setVisibility(View.GONE);
                        ly_filter_dczf.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

}
