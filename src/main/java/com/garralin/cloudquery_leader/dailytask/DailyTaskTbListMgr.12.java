package com.garralin.cloudquery_leader.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import java.util.ArrayList;
import java.util.List;

// Daily task list manager: binds a task's data to the views, chooses which filter and action
// views show, and holds three broadcast receivers.
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {


    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    private FilterBean mFilterBean;

    private TextView tv_title;
    private GwEditText et_searchkey;
    private View view_sort_time;


    private View view_dczf_all;
    private View view_dczf_xf;
    private View view_dczf_my;
    private View view_dczf_divider;


    private View view_new;
    private TextView tv_new;

    private TextView tv_submit;

    private View ly_title_lzgd_type;
    private View ly_content_lzgd_type;
    private TextView tv_lzgd_type_tb;
    private TextView tv_lzgd_type_fw;
    private View view_jflz_ytb;


    private View ly_title_dczf_tasktype;
    private View ly_content_dczf_tasktype;

    private List<View> dczfFilterViews = new ArrayList<>();

    private View ly_title_jflz_reset;
    private View ly_content_jflz_reset;



    /**
     * Binds a task to the views. The view state depends on the task id: "6", "-7" and "7" get the
     * filter row, and every other id gets the time sort. taskBiz must be non-null. mContext must
     * be a MainActivity or the cast below throws ClassCastException.
     */
    public void setData(TaskBiz taskBiz,TaskPrj taskPrj, FilterBean filterBean) {
        this.mTaskBiz = taskBiz;
        this.mTaskPrj = taskPrj;
        this.mFilterBean = filterBean;

        MainActivity activity = (MainActivity) mContext;
        activity.fetchMessagesAsync(taskBiz.getId(),false);

        // Type 0 titles with the task name. Any other type reads mTaskPrj, so a project must be
        // passed for those tasks.
        if(taskBiz.getType() == 0){
            tv_title.setText(StringUtil.getString(mTaskBiz.getName(),""));
        }
        else{
            tv_title.setText(StringUtil.getString(mTaskPrj.getPrjName(),""));
        }

        if("5".equals(taskBiz.getId())){
            et_searchkey.setHint("请输入编号");
        }
        else if("6".equals(taskBiz.getId())){
            et_searchkey.setHint("请输入项目名称或项目位置");
        }
        else if("1".equals(taskBiz.getId())){
            et_searchkey.setHint("请输入图斑编号");
        }
        else if("-7".equals(taskBiz.getId())||"7".equals(taskBiz.getId())){
            et_searchkey.setHint("请输入编号");
        }
        else{
            et_searchkey.setHint("请输入名称");
        }

        if("6".equals(taskBiz.getId())){
            view_sort_time.setVisibility(View.GONE);

            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);

            tv_submit.setText("成果提交");

            // A null bean, a null list or an empty list all fall back to the "内业web端下发" filter. A
            // new bean is created only when none was passed. An existing empty list is filled in
            // place, so the caller's bean sees the default.
            if(mFilterBean == null || CollectionUtil.isEmpty(mFilterBean.getFilters())){
                if(mFilterBean == null){
                    mFilterBean = new FilterBean();
                }
                if(mFilterBean.getFilters() ==null){
                    List<String> filters = new ArrayList<>();
                    filters.add("内业web端下发");
                    mFilterBean.setFilters(filters);
                }
                // Reached after the null check above, so getFilters() is non-null here. It covers
                // a list that was present but empty.
                if(mFilterBean.getFilters().size()  == 0) {
                    mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            }
            else{
                // The "my" filter is checked first, so it wins when both values are present. If
                // neither matches, the previous selection state is left as it was.
                if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
                else if(mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        }
        else if("-7".equals(taskBiz.getId())){
            view_sort_time.setVisibility(View.GONE);

            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);

            tv_submit.setText("成果提交");

            // Unlike task "6", the default here is an empty filter list with "all" selected.
            if(mFilterBean == null || CollectionUtil.isEmpty(mFilterBean.getFilters())){
                if(mFilterBean == null){
                    mFilterBean = new FilterBean();
                }
                if(mFilterBean.getFilters() ==null){
                    List<String> filters = new ArrayList<>();
                    mFilterBean.setFilters(filters);
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }
            else{
                if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
                else if(mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        }
        else if("7".equals(taskBiz.getId())){
            // Task "7" drops the two lzgd type views from the filter list before
            // refreshFilterView() runs. Removing a view that is not in the list does nothing, so
            // repeated setData calls are harmless.
            dczfFilterViews.remove(tv_lzgd_type_tb);
            dczfFilterViews.remove(tv_lzgd_type_fw);

            view_sort_time.setVisibility(View.GONE);

            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);

            tv_submit.setText("成果提交");
            if(mFilterBean == null || CollectionUtil.isEmpty(mFilterBean.getFilters())){
                if(mFilterBean == null){
                    mFilterBean = new FilterBean();
                }
                if(mFilterBean.getFilters() ==null){
                    List<String> filters = new ArrayList<>();
                    mFilterBean.setFilters(filters);
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }
            else{
                // For task "7" the first-ranked chip stands for "图斑" and the third for "房屋".
                // Checks run in that order, so "图斑" wins over the others.
                if(mFilterBean.getFilters().contains("图斑")){
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                }
                else if(mFilterBean.getFilters().contains("房屋")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
                else if(mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        }
        else{
            view_sort_time.setVisibility(View.VISIBLE);

            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);

            tv_submit.setText("提交成果");

        }

        if(taskBiz.canAddTb()) {
            view_new.setVisibility(View.VISIBLE);
            if(taskBiz.getId() != null && "5".equals(taskBiz.getId())){
                tv_new.setText("新增信访记录");
            }
            else {
                tv_new.setText("新增地块");
            }
        }else{
            view_new.setVisibility(View.GONE);
        }

        // Runs after the branches above so it sees the defaulted mFilterBean and the trimmed
        // dczfFilterViews.
        refreshFilterView();

        // The recycler is set up before initDatas() loads items into it.
        initRecycler();


        initDatas();

        // This block runs after the canAddTb() block, so the tv_new text set here is the one that
        // stays.
        if("-7".equals(taskBiz.getId())){
            ly_title_lzgd_type.setVisibility(View.VISIBLE);
            ly_content_lzgd_type.setVisibility(View.VISIBLE);

            view_jflz_ytb.setVisibility(View.GONE);
            ly_title_jflz_reset.setVisibility(View.GONE);
            ly_content_jflz_reset.setVisibility(View.GONE);

            tv_new.setText("新增房屋");
        }
        else if("7".equals(taskBiz.getId()))
        {
            ly_title_lzgd_type.setVisibility(View.GONE);
            ly_content_lzgd_type.setVisibility(View.GONE);


            view_jflz_ytb.setVisibility(View.VISIBLE);
            ly_title_jflz_reset.setVisibility(View.VISIBLE);
            ly_content_jflz_reset.setVisibility(View.VISIBLE);

            tv_new.setText("新增房屋");
        }
        else {
            ly_title_lzgd_type.setVisibility(View.GONE);
            ly_content_lzgd_type.setVisibility(View.GONE);

            view_jflz_ytb.setVisibility(View.GONE);
            ly_title_jflz_reset.setVisibility(View.GONE);
            ly_content_jflz_reset.setVisibility(View.GONE);

            tv_new.setText("新增地块");
        }

        if("7".equals(taskBiz.getId())){
            ly_title_dczf_tasktype.setVisibility(View.VISIBLE);
            ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
        }
        else {
            ly_title_dczf_tasktype.setVisibility(View.GONE);
            ly_content_dczf_tasktype.setVisibility(View.GONE);
        }

        handleOfflineData();
    }




    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Restoring from the stack only re-adds the layout and skips super.showLayout().
        addLayout();
    }






    class DczfMsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mTaskBiz != null){
                if("6".equals(mTaskBiz.getId())){
                }
            }

        }
    }


    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when the broadcast's "bizid" extra equals the bound task's id. A
            // missing extra, or no task bound yet, is ignored.
            String bizId = intent.getStringExtra("bizid");
            if(bizId != null && mTaskBiz != null && mTaskBiz.getId()!=null && mTaskBiz.getId().equals(bizId)){
                initDatas();
            }
        }
    }


    class UploadBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same id match as the add receiver: only uploads for the task on screen trigger a
            // reload.
            String bizId = intent.getStringExtra("bizid");
            if(bizId != null && mTaskBiz != null && mTaskBiz.getId()!=null && mTaskBiz.getId().equals(bizId)){
                initDatas();
            }
        }
    }


}
