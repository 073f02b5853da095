/*
 * Shows the review progress of one gallery item as a vertical list of steps. showLayout(id,
 * isApply) stores the item id and flag, and the first addLayout inflates the layout, which ends by
 * loading steps. With isApply set, steps come from the survey logic on a worker thread behind a
 * progress dialog and are listed back on the UI thread. Otherwise one local step is listed. The
 * first row renders as the current stage, and later rows as earlier stages with result and
 * description.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.gallery.bean.StepBean;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

/**
 * 审核状态跟踪
 */
public class SnapStepMgr  extends BaseLayout{
    private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView titleTv;
    private RecyclerView recyclerView;
    private com.wenld.multitypeadapter.CommonAdapter<StepBean> commonAdapter; 
    /**
     * getSnapStepById fills this list on the worker thread; the adapter reads it on the UI thread
     * after the post.
     */
    private List<StepBean> stepBeans = new ArrayList<>();
    private ProgressDialog progressDialog;
    private String galleryId;
    private boolean isApply;
    /**
     * Receives error text from getSnapStepById; the failure toast shows it.
     */
    private StringBuffer strErr = new StringBuffer();
    public SnapStepMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    /**
     * Runs once per inflation. With isApply set, the checks come in order: an offline login stops
     * with a toast, then a missing network stops with another, and only then does the fetch start.
     */
    private void getData() {
        if (isApply){
            if (!mApp.isOnlineLogin()) {
                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                return;
            }
            if (ConnectUtil.isNetworkConnected(mContext)) {
                // The dialog is created and configured on first use, then reused for later loads.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(progressDialog,0);
                }
                progressDialog.setTitle("请稍候...");
                progressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking call on the worker thread; its boolean picks the UI branch
                        // below.
                        final boolean success = mApp.getSurveyLogic().getSnapStepById(galleryId, stepBeans , strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed before either branch, so the dialog closes on success
                                // and failure alike.
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                if (success) {//展示出来
                                    initRecycler();
                                    
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取审核进度失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            } else {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
        }else {
            // Without isApply no request is made. One step with index 1 is listed, and as the only
            // row it renders as the current stage.
            StepBean stepBean = new StepBean();
            stepBean.setStepindex(1);
            stepBean.setStepname("公众举报");
            stepBeans.add(stepBean);
            initRecycler();
        }

    }

    private void initRecycler() {
        (commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<StepBean>(mContext, StepBean.class, R.layout.item_snap_step) {
            @Override
            protected void convert(ItemViewHolder viewHolder, StepBean item, int position) {
                View circle = viewHolder.getView(R.id.circle);
                View view_step = viewHolder.getView(R.id.view_step);
                TextView tv_step_name = (TextView) viewHolder.getView(R.id.tv_step_name);
                TextView tv_step = (TextView) viewHolder.getView(R.id.tv_step);
                //----------------审核结果-----------------------------------------------------
                View view_result  = viewHolder.getView(R.id.view_result);
                TextView tv_result_name = (TextView) viewHolder.getView(R.id.tv_result_name);
                TextView tv_result = (TextView) viewHolder.getView(R.id.tv_result);
                View view_wflx = viewHolder.getView(R.id.view_wflx);
                TextView tv_wflx = (TextView) viewHolder.getView(R.id.tv_wflx);
                //-----------审核说明---------------------------------------------------------------
                View view_desc = viewHolder.getView(R.id.view_desc);
                TextView tv_desc_name = (TextView) viewHolder.getView(R.id.tv_desc_name);
                TextView tv_desc = (TextView) viewHolder.getView(R.id.tv_desc);
                // Row 0 is the current stage: blue marker, result and description INVISIBLE so
                // they keep their space, violation-type row GONE so it takes none.
                if (position == 0){
                    circle.setBackgroundResource(R.drawable.circle_blue);
                    view_result.setVisibility(View.INVISIBLE);
                    view_wflx.setVisibility(View.GONE);
                    view_desc.setVisibility(View.INVISIBLE);
                    tv_step_name.setText("当前阶段：");
                }else {
                    circle.setBackgroundResource(R.drawable.circle_gray);
                    view_result.setVisibility(View.VISIBLE);
                    view_desc.setVisibility(View.VISIBLE);
                    tv_step_name.setText("上阶段：");
                    tv_desc.setText(item.getDescription());
                    // Option 1 shows pass, 2 shows fail and 3 shows uncertain; any other value
                    // leaves the result blank.
                    switch (item.getOption()) {
                        case 1:
                            tv_result.setText("通过");
                            break;
                        case 2:
                            tv_result.setText("不通过");
                            break;
                        case 3:
                            tv_result.setText("不确定");
                            break;
                        default:
                            tv_result.setText("");
                            break;
                    }

                    // Among earlier stages, only a step with index 0 shows the violation-type row;
                    // every other row hides it.
                    if (item.getStepindex() == 0){// wflx: 1非农建设占用，2破坏耕作层，3临时占用未复垦，4耕地非粮化，5弃耕/撂荒/闲置，6其他
                        view_wflx.setVisibility(View.VISIBLE);
                        // An empty value or the literal text "null" shows as blank instead of the
                        // word null.
                        if (TextUtils.isEmpty(item.getWflx()) || "null".equals(item.getWflx())) {
                            tv_wflx.setText("");
                        } else {
                            switch (item.getWflx()) {
                                case "1":
                                    tv_wflx.setText("非农建设占用（建房/建窑/建坟）");
                                    break;
                                case "2":
                                    tv_wflx.setText("破坏耕作层（挖砂/采石/采矿/取土）");
                                    break;
                                case "3":
                                    tv_wflx.setText("临时占用未复垦");
                                    break;
                                case "4":
                                    tv_wflx.setText("耕地非粮化");
                                    break;
                                case "5":
                                    tv_wflx.setText("弃耕/撂荒/闲置");
                                    break;
                                case "6":
                                    tv_wflx.setText("其他");
                                    break;
                                default:
                                    tv_wflx.setText("");
                                    break;
                            }
                        }
                        tv_step.setText(item.getStepname());
                    }else {
                        view_wflx.setVisibility(View.GONE);
                    }
                }
                // Sets the step name on every row, row 0 included.
                tv_step.setText(item.getStepname());
            }
        }).setItems(stepBeans);
        recyclerView.setAdapter(commonAdapter);
    }

    private void initUI() {
        if(rootView == null){
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.snap_step_layout,null);
        }
        titleBack =  rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleTv.setText("审核进度");
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        initClick();
        // getData comes last because its success path calls initRecycler, which needs recyclerView
        // and its layout manager already set.
        getData();
    }

    @Override
    protected void addLayout() {
        // Steps load only on this inflation path. If the view is still attached, it is only made
        // visible and nothing is refetched.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {//未添加
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        // Removing the view makes the next showLayout inflate the layout again and reload the
        // steps.
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        // Clearing empties the list that the next load adds to. For the local path, this keeps a
        // second open from showing two rows.
        if (stepBeans != null){
            stepBeans.clear();
        }
    }

    @Override
    public void hiddenLayout() {
        if(rootView!=null){
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        if (rootView != null && rootView.getVisibility() == View.VISIBLE){
            return true;
        }
        return false;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }
    public void showLayout(String id,boolean isApply){
        // These must be set before showLayout, since getData reads them during inflation. A new id
        // is loaded only when rootView is null, that is, after destroyLayout. While the view is
        // only hidden, showLayout re-shows the steps already listed.
        galleryId = id;
        this.isApply = isApply;
        showLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Re-shows or re-attaches the view without changing galleryId or isApply.
        addLayout();
    }
}
