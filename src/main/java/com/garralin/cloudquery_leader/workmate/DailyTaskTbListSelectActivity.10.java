package com.garralin.cloudquery_leader.workmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskBizSelectAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for picking a business type from a popup grid and filtering its task list; the current
 * choice is mBizRoot and the active filter is mFilterBean.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    private FilterBean mFilterBean;

    private List<BizRoot> bizList = new ArrayList<>();

    private BizRoot mBizRoot;

    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private AddBroadcastReceiver mAddBroadcastReceiver;

    /**
     * 上传成功后的广播
     */
    class UploadBroadcastReceiver extends BroadcastReceiver {
        /**
         * Reloads only when the broadcast's bizid matches the id of the task business now shown;
         * broadcasts for other businesses, or with no bizid, are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null  && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    /**
     * Same matching rule as the upload receiver: a reload happens only for the business currently
     * shown.
     */
    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");

            if (bizid != null  && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }


    private ImageView title_iv_arror;
    private PopupWindow popupWindow;

    /**
     * Builds a full-screen popup that stacks a transparent strip the height of the title bar, then
     * the three-column grid of businesses, then a dimmed area filling the rest.
     */
    private void showPopupWindow(View view){
        GridView gridView = new GridView(mContext);

        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the business already selected just closes the popup, without resetting
                // filters or reloading.
                if(!bizList.get(position).equals(mBizRoot)){
                    mBizRoot = bizList.get(position);
                    switchBiz();
                }
                popupWindow.dismiss();
                return;
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout r = new LinearLayout(mContext);
        r.setLayoutParams(params);
        r.setOrientation(LinearLayout.VERTICAL);


        View top = new View(mContext);
        // The height is read from the title bar when the popup opens, so the grid starts just
        // under it and the title stays visible through the transparent strip. If the title bar has
        // not been laid out yet, the height is 0.
        ViewGroup.LayoutParams p2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rl_title.getHeight());
        top.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        r.addView(top, p2);
        r.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));


        ViewGroup.LayoutParams p3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View bott = new View(mContext);
        // This view is last in a vertical layout with MATCH_PARENT height, so it takes all space
        // below the grid as a dimmed backdrop.
        bott.setBackgroundColor(Color.parseColor("#88000000"));
        bott.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        r.addView(bott, p3);


        // The popup covers the whole window, so a touch outside the grid lands on the strip or the
        // backdrop, and each of these dismisses it.
        popupWindow = new PopupWindow(r, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true); // 创建一个PopuWidow对象
        // 需要设置一个颜色背景才有效果（一般使用主题的背景）
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        // 设置popuWindow可点击
        popupWindow.setFocusable(true);
        // Runs on every dismissal, whether by picking an item, tapping outside or pressing back,
        // so the title arrow always points down again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                title_iv_arror.setImageResource(R.drawable.arror_down);
            }
        });
        TaskBizSelectAdapter mAdapter = new TaskBizSelectAdapter(bizList);
        gridView.setAdapter(mAdapter);
        // The anchor view only supplies the window; the popup is placed at its top-left corner
        // with no offset.
        popupWindow.showAtLocation(view, Gravity.START|Gravity.TOP, 0, 0);
    }

    /**
     * The bundle keys must match the ones this screen reads back. The person and group may be
     * null.
     */
    public static void start(Context context, int chatType, Personal personal
            , WorkGroup workGroup) {
        Intent starter = new Intent(context, DailyTaskTbListSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_CHAT_TYPE",chatType);
        bundle.putSerializable("BUNDLE_PERSON",personal);
        bundle.putSerializable("BUNDLE_WORKGROUP",workGroup);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }


    /**
     * Order matters: setData must run first so the filter view, the list and the data load all see
     * the new business. Each setData call gets a fresh FilterBean, which clears any earlier
     * filter.
     */
    private void switchBiz(){
        if(mBizRoot != null ){
            // Only a TaskBiz with id "6" or a LownerConfigInfo gets new data set. For any other
            // type the filter view, list and data are still refreshed, but with the data set
            // before.
            if( mBizRoot instanceof TaskBiz && (((TaskBiz)mBizRoot).getId().equals("6"))){
                setData((TaskBiz)mBizRoot, null, new FilterBean());
            }
            else if(mBizRoot instanceof LownerConfigInfo){
                setData((LownerConfigInfo)mBizRoot, new FilterBean());
            }
            refreshFilterView();
            initRecycler();
            initDatas();
        }
    }

    /**
     * Each field is nulled after unregistering, so a second call skips it; unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }

        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }

    //过滤视图
    private FrameLayout filterFrame;
    private View ly_content_dczf_sjly,ly_content_dczf_status_dc,ly_content_dczf_status_tj,ly_content_dczf_tasktype;
    private ImageView iv_level_dczf_sjly,iv_dczf_status_dc,iv_dczf_status_tj, iv_dczf_tasktype;
    private TextView tv_dczf_all,tv_dczf_my,tv_dczf_nyxf,
            tv_dczf_status_wdc,tv_dczf_status_ydc,tv_dczf_status_bcdc,
            tv_dczf_status_wtj, tv_dczf_status_ytj,
            tv_wdc, tv_ydc, tv_ytj,
            tv_phjgxm, tv_dzgy, tv_whs,
            tv_bcdtj, tv_ywt, tv_wwt,tv_clbzdxc,
            tv_gjgy,tv_sdgy,tv_zrbhq,tv_zyhd,tv_wyxz,tv_dczf_wyxz,tv_dczf_wyxs,tv_tdzzxm,
            tv_slgy,tv_fjmsq,tv_hygy,tv_xf,tv_wjbs_xfzr,tv_wjbs_wyxz,tv_kswfxc,tv_tdwfxc,
            tv_yyssybhq,tv_qtstgnq,tv_nmjfxm;
    /**
     * Every toggle view that reset clears and that "ok" reads when it builds the filter list.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_frame://过滤筛选 处理
                // A tap on the frame itself, outside its contents, closes the filter panel without
                // applying anything.
                if(filterFrame.getVisibility() == View.VISIBLE){
                    filterFrame.setVisibility(View.GONE);
                }
                return;
            case R.id.tv_dczf_all ://全部
                // Filter toggles only flip their selected state here; mFilterBean is left as it is
                // until "ok" is pressed.
                tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
                return;
            case R.id.tv_dczf_my ://我的
                tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
                return;
            case R.id.tv_dczf_nyxf://待下发
                tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
                return;

            //任务类型
            case R.id.ly_title_dczf_tasktype :
                // Section headers only show or hide their option block and switch the arrow to
                // match.
                if(ly_content_dczf_tasktype.getVisibility() == View.VISIBLE){
                    ly_content_dczf_tasktype.setVisibility(View.GONE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
                }
                else{
                    ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
                }
                return;

            //调查状态
            case R.id.ly_title_dczf_status :
                if(ly_content_dczf_status_dc.getVisibility() == View.VISIBLE){
                    ly_content_dczf_status_dc.setVisibility(View.GONE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
                }
                else{
                    ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
                }
                return;
            case R.id.tv_dczf_wdc : //未调查
                tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
                return;
            case R.id.tv_dczf_ydc : //已调查
                tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
                return;
            case R.id.tv_dczf_bcdc : //保存待调查
                tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
                return;

            //提交状态
            case R.id.ly_title_dczf_status_tj :
                if(ly_content_dczf_status_tj.getVisibility() == View.VISIBLE){
                    ly_content_dczf_status_tj.setVisibility(View.GONE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
                }
                else{
                    ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
                }
                return;
            case R.id.tv_dczf_wtj : //未提交
                tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
                return;
            case R.id.tv_dczf_ytj : //已提交
                tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
                return;

            //数据来源
            case R.id.ly_title_dczf_sjly :
                if(ly_content_dczf_sjly.getVisibility() == View.VISIBLE){
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                }
                else{
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
                return;
            case R.id.tv_wdc :
                tv_wdc.setSelected(!tv_wdc.isSelected());
                return;
            case R.id.tv_ydc :
                tv_ydc.setSelected(!tv_ydc.isSelected());
                return;
            case R.id.tv_ytj :
                tv_ytj.setSelected(!tv_ytj.isSelected());
                return;
            case R.id.tv_phjgxm :
                tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
                return;
            case R.id.tv_dzgy :
                tv_dzgy.setSelected(!tv_dzgy.isSelected());
                return;
            case R.id.tv_whs :
                tv_whs.setSelected(!tv_whs.isSelected());
                return;
            case R.id.tv_bcdtj :
                tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
                return;
            case R.id.tv_ywt :
                tv_ywt.setSelected(!tv_ywt.isSelected());
                return;
            case R.id.tv_wwt :
                tv_wwt.setSelected(!tv_wwt.isSelected());
                return;
            case R.id.tv_clbzdxc :
                tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
                return;
            case R.id.tv_gjgy :
                tv_gjgy.setSelected(!tv_gjgy.isSelected());
                return;
            case R.id.tv_sdgy :
                tv_sdgy.setSelected(!tv_sdgy.isSelected());
                return;
            case R.id.tv_zrbhq :
                tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
                return;
            case R.id.tv_zyhd :
                tv_zyhd.setSelected(!tv_zyhd.isSelected());
                return;
            case R.id.tv_wyxz :
                tv_wyxz.setSelected(!tv_wyxz.isSelected());
                return;

            case R.id.tv_dczf_wyxz :
                tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
                return;
            case R.id.tv_dczf_wyxs :
                tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
                return;
            case R.id.tv_tdzzxm :
                tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
                return;
            case R.id.tv_slgy :
                tv_slgy.setSelected(!tv_slgy.isSelected());
                return;
            case R.id.tv_fjmsq :
                tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
                return;
            case R.id.tv_hygy :
                tv_hygy.setSelected(!tv_hygy.isSelected());
                return;
            case R.id.tv_xf :
                tv_xf.setSelected(!tv_xf.isSelected());
                return;
            case R.id.tv_wjbs_xfzr :
                tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
                return;
            case R.id.tv_wjbs_wyxz :
                tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
                return;
            case R.id.tv_kswfxc :
                tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
                return;
            case R.id.tv_tdwfxc :
                tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
                return;
            case R.id.tv_yyssybhq :
                tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
                return;
            case R.id.tv_qtstgnq :
                tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
                return;
            case R.id.tv_nmjfxm :
                tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
                return;

            case R.id.reset : //重置
                // This clears only the views in dczfFilterViews and leaves mFilterBean unchanged
                // until "ok".
                for(View view : dczfFilterViews){
                    view.setSelected(false);
                }
                return;
            case R.id.ok :  //确认
                // "我的" is kept if the current filter already holds it, whatever the toggle views
                // show.
                boolean findmyff = false;
                if(mFilterBean != null && mFilterBean.getFilters() != null){
                    findmyff = mFilterBean.getFilters().contains("我的");
                }
                dczfFilterStr.clear();
                if(findmyff){
                    dczfFilterStr.add("我的");
                }
                for(View view : dczfFilterViews){
                    if(view.isSelected()){
                        // A filter value is the trimmed label text of a selected view, so changing
                        // a label changes the filter value. Values keep the order of
                        // dczfFilterViews.
                        dczfFilterStr.add(((TextView)view).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(dczfFilterStr);
                filterFrame.setVisibility(View.GONE);
                //开始刷新数据和列表数据
                initDatas();
                refreshFilterView();
                return;
        }
    }

}
