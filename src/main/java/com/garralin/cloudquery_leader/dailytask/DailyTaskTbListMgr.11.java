package com.garralin.cloudquery_leader.dailytask;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import java.util.ArrayList;
import java.util.List;

/**
 * Click handler for the filter panel of the task list. The id of mTaskBiz decides which filter
 * group is reset or read. "2", "3", "4" and "5" each have their own view and string lists, while
 * "6", "-7" and "7" share the dczf lists.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
    private FrameLayout filterFrame;
    private TaskBiz mTaskBiz;
    private FilterBean mFilterBean;

    private TextView tv_bcdtj;
    private TextView tv_clbzdxc;
    private TextView tv_dczf_all;
    private TextView tv_dczf_my;
    private TextView tv_dczf_nyxf;
    private TextView tv_dczf_status_bcdc;
    private TextView tv_dczf_status_wdc;
    private TextView tv_dczf_status_wtj;
    private TextView tv_dczf_status_ydc;
    private TextView tv_dczf_status_ytj;
    private TextView tv_dczf_wyxs;
    private TextView tv_dczf_wyxz;
    private TextView tv_dzgy;
    private TextView tv_fjmsq;
    private TextView tv_gjgy;
    private TextView tv_hygy;
    private TextView tv_jflz_is_reset;
    private TextView tv_jflz_not_reset;
    private TextView tv_jflz_ytb;
    private TextView tv_kswfxc;
    private TextView tv_lzgd_type_fw;
    private TextView tv_lzgd_type_tb;
    private TextView tv_nmjfxm;
    private TextView tv_phjgxm;
    private TextView tv_qtstgnq;
    private TextView tv_sdgy;
    private TextView tv_slgy;
    private TextView tv_tdwfxc;
    private TextView tv_tdzzxm;
    private TextView tv_wdc;
    private TextView tv_whs;
    private TextView tv_wjbs_wyxz;
    private TextView tv_wjbs_xfzr;
    private TextView tv_wwt;
    private TextView tv_wyxz;
    private TextView tv_xf;
    private TextView tv_ydc;
    private TextView tv_ytj;
    private TextView tv_ywt;
    private TextView tv_yyssybhq;
    private TextView tv_zrbhq;
    private TextView tv_zyhd;
    private View view_dczf_all;
    private View view_dczf_my;


    /**
     * Toggle clicks only flip a view's selected state. Nothing reaches mFilterBean until ok is
     * pressed, and reset clears selections without touching mFilterBean.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        // For a task id outside the listed ones, reset only clears the batch list. Ok applies no
        // filters for such an id but still hides the panel and reloads.
        if (R.id.reset == id) {
            //选择列表重置
            if ("2".equals(mTaskBiz.getId())) {
                for (View filterView : wjbsFilterViews) {
                    filterView.setSelected(false);
                }
            } else if ("3".equals(mTaskBiz.getId())) {
                for (View filterView : rcxcFilterViews) {
                    filterView.setSelected(false);
                }
            } else if ("4".equals(mTaskBiz.getId())) {
                for (View filterView : xmjgFilterViews) {
                    filterView.setSelected(false);
                }
            } else if ("5".equals(mTaskBiz.getId())) {
                for (View filterView : xfjbFilterViews) {
                    filterView.setSelected(false);
                }
            } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                for (View filterView : dczfFilterViews) {
                    filterView.setSelected(false);
                }
            }
            //批次列表重置
            for (BatchFilterBean bean : batchFilterList) {
                bean.setSelect(false);
            }
            // The adapter may not exist yet. The beans are cleared either way; only the redraw is
            // skipped.
            if (batchFilterAdapter != null) {
                batchFilterAdapter.notifyDataSetChanged();
            }

        } else if (R.id.ok == id) {
            //选择列表确定
            if ("2".equals(mTaskBiz.getId())) {

                wjbsFilterStr.clear();
                for (View filterView : wjbsFilterViews) {
                    if (filterView.isSelected()) {
                        // The filter value is the trimmed label text of the view, so changing a
                        // label's text changes the value that goes into the filter.
                        wjbsFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(wjbsFilterStr);
            } else if ("3".equals(mTaskBiz.getId())) {
                rcxcFilterStr.clear();
                for (View filterView : rcxcFilterViews) {
                    if (filterView.isSelected()) {
                        rcxcFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(rcxcFilterStr);
            } else if ("4".equals(mTaskBiz.getId())) {
                xmjgFilterStr.clear();
                for (View filterView : xmjgFilterViews) {
                    if (filterView.isSelected()) {
                        xmjgFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(xmjgFilterStr);
            } else if ("5".equals(mTaskBiz.getId())) {
                xfjbFilterStr.clear();
                for (View filterView : xfjbFilterViews) {
                    if (filterView.isSelected()) {
                        xfjbFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(xfjbFilterStr);
            } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId())) {
                // An existing "我的" entry is kept across confirms. It is checked before the clear
                // below because an earlier confirm handed dczfFilterStr itself to setFilters; if
                // the bean kept that list, clearing first would drop the entry.
                boolean isMy = false;
                if (mFilterBean != null && mFilterBean.getFilters() != null) {
                    isMy = mFilterBean.getFilters().contains("我的");
                }
                dczfFilterStr.clear();
                if (isMy) {
                    dczfFilterStr.add("我的");
                }

                for (View filterView : dczfFilterViews) {
                    if (filterView.isSelected()) {
                        dczfFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(dczfFilterStr);

            } else if ("7".equals(mTaskBiz.getId())) {
                dczfFilterStr.clear();
                for (View filterView : dczfFilterViews) {
                    if (filterView.isSelected()) {
                        dczfFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                // At most one type entry is added. When view_dczf_all is selected, "图斑" is added
                // and view_dczf_my is ignored. With neither selected, no type entry is added.
                if (view_dczf_all.isSelected()) {
                    dczfFilterStr.add("图斑");
                } else if (view_dczf_my.isSelected()) {
                    dczfFilterStr.add("房屋");
                }
                mFilterBean.setFilters(dczfFilterStr);
            }
            // Filters are stored in mFilterBean before initDatas and refreshFilterView run, so
            // both see the new selection.
            filterFrame.setVisibility(View.GONE);
            initDatas();
            refreshFilterView();

        } else if (R.id.tv_qtstgnq == id) {
            tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
        } else if (R.id.tv_zyhd == id) {
            tv_zyhd.setSelected(!tv_zyhd.isSelected());
        } else if (R.id.tv_zrbhq == id) {
            tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
        } else if (R.id.tv_yyssybhq == id) {
            tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
        } else if (R.id.tv_sdgy == id) {
            tv_sdgy.setSelected(!tv_sdgy.isSelected());
        } else if (R.id.tv_slgy == id) {
            tv_slgy.setSelected(!tv_slgy.isSelected());
        } else if (R.id.tv_hygy == id) {
            tv_hygy.setSelected(!tv_hygy.isSelected());
        } else if (R.id.tv_gjgy == id) {
            tv_gjgy.setSelected(!tv_gjgy.isSelected());
        } else if (R.id.tv_dzgy == id) {
            tv_dzgy.setSelected(!tv_dzgy.isSelected());
        } else if (R.id.tv_tdzzxm == id) {
            tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
        } else if (R.id.tv_kswfxc == id) {
            tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
        } else if (R.id.tv_tdwfxc == id) {
            tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
        } else if (R.id.tv_phjgxm == id) {
            tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
        } else if (R.id.tv_clbzdxc == id) {
            tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
        } else if (R.id.tv_nmjfxm == id) {
            tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
        } else if (R.id.tv_whs == id) {
            tv_whs.setSelected(!tv_whs.isSelected());
        } else if (R.id.tv_wyxz == id) {
            tv_wyxz.setSelected(!tv_wyxz.isSelected());
        } else if (R.id.tv_wjbs_xfzr == id) {
            tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
        } else if (R.id.tv_wjbs_wyxz == id) {
            tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
        } else if (R.id.tv_wwt == id) {
            tv_wwt.setSelected(!tv_wwt.isSelected());
        } else if (R.id.tv_ywt == id) {
            tv_ywt.setSelected(!tv_ywt.isSelected());
        } else if (R.id.tv_wdc == id) {
            tv_wdc.setSelected(!tv_wdc.isSelected());
        } else if (R.id.tv_ydc == id) {
            tv_ydc.setSelected(!tv_ydc.isSelected());
        } else if (R.id.tv_bcdtj == id) {
            tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
        } else if (R.id.tv_ytj == id) {
            tv_ytj.setSelected(!tv_ytj.isSelected());
        } else if (R.id.tv_xf == id) {
            tv_xf.setSelected(!tv_xf.isSelected());
        } else if (R.id.tv_fjmsq == id) {
            tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
        } else if (R.id.tv_dczf_my == id) {
            tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
        } else if (R.id.tv_dczf_all == id) {
            tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
        } else if (R.id.tv_dczf_nyxf == id) {
            tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
        } else if (R.id.tv_dczf_wtj == id) {
            tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
        } else if (R.id.tv_dczf_ytj == id) {
            tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
        } else if (R.id.tv_dczf_wyxz == id) {
            tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
        } else if (R.id.tv_dczf_wyxs == id) {
            tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
        } else if (R.id.tv_dczf_wdc == id) {
            tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
        } else if (R.id.tv_dczf_ydc == id) {
            tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
        } else if (R.id.tv_dczf_bcdc == id) {
            tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
        } else if (R.id.tv_lzgd_type_tb == id) {
            tv_lzgd_type_tb.setSelected(!tv_lzgd_type_tb.isSelected());
            if (tv_lzgd_type_tb.isSelected()) {
                tv_lzgd_type_fw.setSelected(false);
            }
        } else if (R.id.tv_lzgd_type_fw == id) {
            tv_lzgd_type_fw.setSelected(!tv_lzgd_type_fw.isSelected());
            if (tv_lzgd_type_fw.isSelected()) {
                tv_lzgd_type_tb.setSelected(false);
            }
        } else if (R.id.tv_jflz_is_reset == id) {
            tv_jflz_is_reset.setSelected(!tv_jflz_is_reset.isSelected());
        } else if (R.id.tv_jflz_not_reset == id) {
            tv_jflz_not_reset.setSelected(!tv_jflz_not_reset.isSelected());
        } else if (R.id.tv_jflz_ytb == id) {
            tv_jflz_ytb.setSelected(!tv_jflz_ytb.isSelected());
        } else if (R.id.filter_frame == id) {
            if (filterFrame.getVisibility() == View.VISIBLE) {
                filterFrame.setVisibility(View.GONE);
            }
        } else if (R.id.ly_title_dczf_batch == id) {
            if (ly_content_dczf_batch.getVisibility() == View.VISIBLE) {
                ly_content_dczf_batch.setVisibility(View.GONE);
                iv_dczf_batch.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_batch.setVisibility(View.VISIBLE);
                iv_dczf_batch.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_dczf_status == id) {
            if (ly_content_dczf_status_dc.getVisibility() == View.VISIBLE) {
                ly_content_dczf_status_dc.setVisibility(View.GONE);
                iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_dczf_status_tj == id) {
            if (ly_content_dczf_status_tj.getVisibility() == View.VISIBLE) {
                ly_content_dczf_status_tj.setVisibility(View.GONE);
                iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_dczf_sjly == id) {
            if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                ly_content_dczf_sjly.setVisibility(View.GONE);
                iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_jflz_reset == id) {
            if (ly_content_jflz_reset.getVisibility() == View.VISIBLE) {
                ly_content_jflz_reset.setVisibility(View.GONE);
                iv_level_jflz_reset.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_jflz_reset.setVisibility(View.VISIBLE);
                iv_level_jflz_reset.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_dczf_tasktype == id) {
            if (ly_content_dczf_tasktype.getVisibility() == View.VISIBLE) {
                ly_content_dczf_tasktype.setVisibility(View.GONE);
                iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
            }
        }
    }


    /**
     * Public entry point for reloading. It delegates to initDatas and leaves the filter selections
     * unchanged.
     */
    public void refreshDatas() {
        initDatas();
    }


    private ImageView iv_dczf_tasktype, iv_dczf_batch,
            iv_dczf_status_dc, iv_dczf_status_tj, iv_level_dczf_sjly,
            iv_level_jflz_reset;

    private View ly_content_dczf_batch,
            ly_content_dczf_status_dc,
            ly_content_dczf_status_tj,
            ly_content_jflz_reset,
            ly_content_dczf_tasktype,
            ly_content_dczf_sjly;
    private com.wenld.multitypeadapter.CommonAdapter<BatchFilterBean> batchFilterAdapter;


    /**
     * Selection state of the batch entries, cleared by reset for every task id.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    /**
     * Toggle views grouped per filter group. Reset and ok walk only the group matching the current
     * task id.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();

    /**
     * These lists are reused across confirms: each ok clears its group's list and refills it
     * before handing it to mFilterBean.
     */
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
}
