/*
 * Binds a list of task categories to a RecyclerView, one inflated row per BizRoot, and the row
 * shows one of two panels depending on the element's runtime type. A TaskBiz fills the older
 * panel, with a type badge, counters and icon chosen by its string id and a "new" badge driven by
 * TaskDao or UserDbManager lookups. A LownerConfigInfo fills the newer panel, with area and
 * progress figures matched from the TaskProgressBean list and a "new" badge from a query on its
 * local database. Row and button taps go to the single OnItemClickListener set through
 * setOnItemClickListener, and id "7" is routed to the dedicated callbacks.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.entity.TaskProgressBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.text.DecimalFormat;
import java.util.List;

import app.db2.TaskDao;
import app.base64.Base64Codec;

/**
 * 任务分类
 */
public class TaskBizAdapterNew  extends RecyclerView.Adapter<TaskBizAdapterNew.BizViewHolder> {

    /**
     * Mixed list of TaskBiz and LownerConfigInfo elements; the element type decides which panel
     * and which binding branch a row uses.
     */
    private List<BizRoot> bizList;
    private Context mContext;
    /**
     * Progress figures looked up per LownerConfigInfo row by id and name; may be null or empty, in
     * which case every progress field stays at zero.
     */
    private List<TaskProgressBean> taskProgressBeans;
    /**
     * Pattern "#0.00" gives at least one integer digit and exactly two decimals, e.g. 0.5 becomes
     * "0.50"; shared by formatNum and the submit-rate text.
     */
    private DecimalFormat dataFormat = new DecimalFormat("#0.00");

    /**
     * Passed to every DAO and query call made while binding as the place where those calls write
     * error text; this class never reads it back.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Holds the caller's list references as given, so the counts and bindings follow whatever
     * those lists contain at bind time.
     */
    public TaskBizAdapterNew(List<BizRoot> taskList, List<TaskProgressBean> taskProgressBeans, Context context) {
        this.bizList = taskList;
        this.mContext = context;
        this.taskProgressBeans = taskProgressBeans;
    }

    /**
     * Shortens counts above ten thousand to units of 万 with two decimals, e.g. 12345 becomes 12345
     * / 10000 = 1.2345, formatted "1.23万"; exactly 10000 is not above the limit and stays "10000".
     */
    private String formatNum(int num){
        String res = "";

        if(num > 10000){
            res = dataFormat.format((double)num/10000) + "万";
        }else {
            res = String.valueOf(num);
        }
        return res;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty so the RecyclerView shows no rows instead of failing.
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BizViewHolder holder, int position) {

        // The instanceof check picks the panel, and each branch sets every view it uses because
        // view holders are recycled between rows of both kinds.
        if(bizList.get(position) instanceof TaskBiz){
            holder.llOld.setVisibility(View.VISIBLE);
            holder.llNew.setVisibility(View.GONE);
            //和原来的旧样式一样
            TaskBiz biz = (TaskBiz) bizList.get(position);
            holder.title.setText(biz.getName());
            // The type label is chosen by biz id. Ids "6", "-7", "7" and any other id show an
            // empty label.
            holder.type.setText("");
            holder.type.setBackgroundResource(0);
            if("2".equals(biz.getId())){
                holder.type.setBackgroundResource(R.drawable.bg_wj);
                holder.type.setText("违建");
            }else if("3".equals(biz.getId())){
                holder.type.setBackgroundResource(R.drawable.bg_xc);
                holder.type.setText("巡查");
            }else if("4".equals(biz.getId())){
                holder.type.setBackgroundResource(R.drawable.bg_jg);
                holder.type.setText("监管");
            }else if("1".equals(biz.getId())){
                holder.type.setBackgroundResource(R.drawable.bg_ls);
                holder.type.setText("其他");
            }else if("5".equals(biz.getId())){
                holder.type.setBackgroundResource(R.drawable.bg_xf);
                holder.type.setText("信访");
            }else if("6".equals(biz.getId())){

            }

            // Button labels are reset on every bind because the id "7" branch renames them to 图斑
            // and 房屋, and a recycled holder would otherwise keep those labels.
            holder.btnAll.setText("全部任务");

            holder.btnMytask.setText("我的任务");

            // Exactly one branch below runs per TaskBiz and sets all six sub-views, so no
            // visibility survives from a previously bound row; wttzView and newView are hidden in
            // every branch.
            if("6".equals(biz.getId())){ //只显示信访和我的任务
                holder.allView.setVisibility(View.GONE);
                holder.submitView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.VISIBLE);
                holder.mytaskView.setVisibility(View.VISIBLE);
            }else if("-7".equals(biz.getId())){ //只显示全部任务和我的任务
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.mytaskView.setVisibility(View.VISIBLE);
            }else if("7".equals(biz.getId())){ //显示图斑和房屋
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.mytaskView.setVisibility(View.VISIBLE);


                holder.btnAll.setText("图斑");
                holder.btnMytask.setText("房屋");

            } else {//显示全部任务和已提交/已完成
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.VISIBLE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.mytaskView.setVisibility(View.GONE);

                // Only in the default branch does type pick the submit label, e.g. type 1 shows
                // 已完成 and type 0 or 2 shows 已提交.
                if(biz.getType() == 1){ //类型1：已完成，其他：已提交
                    holder.btnSubmit.setText("已完成");
                }else {
                    holder.btnSubmit.setText("已提交");
                }

            }

            // The work-area line belongs only to config tasks, so it is hidden for every TaskBiz.
            holder.workArea.setVisibility(View.GONE);

            //检查是否有新任务
            boolean hasNewTask = false;
            // Id "6" asks TaskDao whether any new task exists; any other id counts unread messages
            // for that biz id and shows the badge when the count is above zero.
            if("6".equals(biz.getId())){
                hasNewTask = TaskDao.getInstance(mContext.getApplicationContext()).hasNewTask(strErr);
            }else {
                if(UserDbManager.getInstance(mContext.getApplicationContext()).getNewMessageNumByBizId(biz.getId(), strErr) > 0){
                    hasNewTask = true;
                }
            }

            if(hasNewTask){
                holder.tvNew.setVisibility(View.VISIBLE);
            }else {
                holder.tvNew.setVisibility(View.GONE);
            }

            //设置num
            if("7".equals(biz.getId())){
                // For id "7" the all and my-task slots show the 图斑 and 房屋 counts, matching the
                // renamed buttons.
                holder.numAll.setText(String.valueOf(biz.getNumJflzTb()));
                holder.numMytask.setText(String.valueOf(biz.getNumJflzFw()));
            }else {
                holder.numAll.setText(String.valueOf(biz.getNumAll()));
                holder.numMytask.setText(String.valueOf(biz.getNumMyTask()));
            }

            // These counters are filled for every TaskBiz even when their views are hidden, so a
            // later visibility change needs no extra binding.
            holder.numSubmit.setText(String.valueOf(biz.getNumsubmit()));
            holder.numWttz.setText(String.valueOf(biz.getNumWttz()));
            holder.numNew.setText(String.valueOf(biz.getNumMyCreate()));
            holder.numXf.setText(String.valueOf(biz.getNumXf()));

            //设置图标
            if(TextUtils.isEmpty(biz.getImg())){
                // With no img string, ids 3, 4 and 1 get their own icon, 6 gets icon_dczf2, -7 and
                // 7 share the icon of id 1, and every other id gets the default icon.
                if("3".equals(biz.getId())){
                    holder.icon.setImageResource(R.drawable.icon_rcxc);
                }else if("4".equals(biz.getId())){
                    holder.icon.setImageResource(R.drawable.icon_xmjg);
                }else if("1".equals(biz.getId())){
                    holder.icon.setImageResource(R.drawable.icon_ybrw);
                }else if("6".equals(biz.getId())){
                    holder.icon.setImageResource(R.drawable.icon_dczf2);
                }else   if("-7".equals(biz.getId())|| "7".equals(biz.getId())){
                    holder.icon.setImageResource(R.drawable.icon_ybrw);
                }else {
                    holder.icon.setImageResource(R.drawable.icon_biz_default);
                }
            }else {
                // The img string is Base64-decoded and the result is handed to Glide; if Glide
                // cannot load it, the error option shows the default biz icon instead.
                Glide.with(mContext).load(Base64Codec.decode(biz.getImg())).apply(new RequestOptions().error(R.drawable.icon_biz_default)).into(holder.icon);
            }
        }else if(bizList.get(position) instanceof LownerConfigInfo){
            //新样式
            holder.llOld.setVisibility(View.GONE);
            // Config-task rows switch to the newer panel and reuse the shared all, submit and
            // my-task slots, while wttz, new and xf are hidden.
            holder.llNew.setVisibility(View.VISIBLE);

            LownerConfigInfo info = (LownerConfigInfo)bizList.get(position);

            holder.allView.setVisibility(View.VISIBLE);
            holder.wttzView.setVisibility(View.GONE);
            holder.newView.setVisibility(View.GONE);
            holder.xfView.setVisibility(View.GONE);


            holder.workArea.setVisibility(View.VISIBLE);

            //mode为2时显示我的任务，否则显示已提交
            if(info.mode == 2){
                // Mode 2 shows the user's own count in the my-task slot; any other mode shows the
                // updated count in the submit slot, e.g. mode 1 hides my-task.
                holder.submitView.setVisibility(View.GONE);
                holder.mytaskView.setVisibility(View.VISIBLE);
                holder.numMytask.setText(String.valueOf(info.myTuban));
            }else {
                holder.submitView.setVisibility(View.VISIBLE);
                holder.mytaskView.setVisibility(View.GONE);
                holder.numSubmit.setText(String.valueOf(info.updatedTuben));

            }
            holder.title.setText(info.configTaskName);
            // The total count goes into numAll here and again into allWorkCount further down, so
            // both panels show the same total.
            holder.numAll.setText(String.valueOf(info.totolTuben));

            holder.newView.setVisibility(View.GONE);
            Glide.with(holder.itemView).load(R.drawable.icon_config_task).into(holder.icon);

            holder.workArea.setText(info.workArea);

            //检查是否是新的：有字段且没有f_status不为2的数据

            boolean hasNew = false;
            // The badge shows only when a local db path exists, its first ConfigTaskInfo has at
            // least one TaskField, and the query finds no row whose f_status differs from 2; a
            // missing path, no task info or no fields leaves the badge hidden.
            if (!TextUtils.isEmpty(info.locaDbpath)) {
                ConfigTaskDao helper = new ConfigTaskHelper(info.locaDbpath);
                List<ConfigTaskInfo> huizhiInfos = helper.getConfigTaskInfos(ConfigTaskInfo.class);
                if(!CollectionUtil.isEmpty(huizhiInfos)){
                    ConfigTaskInfo configTaskInfo = huizhiInfos.get(0);
                    // Only the first ConfigTaskInfo from the helper is examined; its table name
                    // drives both the field lookup and the data query.
                    List<TaskField> taskFields = helper.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                    if(!CollectionUtil.isEmpty(taskFields)){
                        // The table name is concatenated into the SQL text, and an empty or null
                        // result counts as "no unfinished rows", which is what sets hasNew.
                        if(CollectionUtil.isEmpty(ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, info.locaDbpath, configTaskInfo.f_tablename, taskFields)
                                .selectDatas("select * from " + configTaskInfo.f_tablename + " where f_status  <> 2 ", strErr))){
                            hasNew = true;
                        }
                    }
                }
            }

            if(hasNew){
                holder.tvNew.setVisibility(View.VISIBLE);
            }else {
                holder.tvNew.setVisibility(View.GONE);
            }

            //面积啥的
            holder.allCount.setText(String.valueOf(0));
            // All five progress fields are first reset to zero so a recycled holder does not show
            // another row's figures when no progress bean matches.
            holder.allArea.setText(String.valueOf(0));
            holder.submitCount.setText(String.valueOf(0));
            holder.submitArea.setText(String.valueOf(0));
            holder.submitRate.setText("0%");
            // A bean matches when both its id equals lowerId and its name equals configTaskName;
            // the loop does not stop at a match, so the last matching bean in the list decides the
            // values shown.
            if(CollectionUtil.isNotEmpty(taskProgressBeans)){
                for(TaskProgressBean bean : taskProgressBeans){
                    //判断id
                    if(bean.getId().equals(info.lowerId) && bean.getName().equals(info.configTaskName)){
                        // Counts go through formatNum while areas are shown as raw String.valueOf
                        // text; a matching bean with null args writes zeros again.
                        if(bean.getArgs() != null){
                            //有图斑
                            holder.allCount.setText(formatNum(bean.getArgs().getTotal()));
                            holder.allArea.setText(String.valueOf(bean.getArgs().getTotalMj()));
                            holder.submitCount.setText(formatNum(bean.getArgs().getTj()));
                            holder.submitArea.setText(String.valueOf(bean.getArgs().getTjMj()));
                            String rate = "0%";
                            // A zero total keeps "0%" and avoids dividing by zero; otherwise e.g.
                            // tj 3 and total 8 give 3 * 100.0 / 8 = 37.5, shown as "37.50%".
                            if(bean.getArgs().getTotal() != 0){
                                rate = dataFormat.format(bean.getArgs().getTj() * 100.0 / bean.getArgs().getTotal()) + "%";
                            }
                            holder.submitRate.setText(rate);
                        }else {
                            //没有图斑
                            holder.allCount.setText(String.valueOf(0));
                            holder.allArea.setText(String.valueOf(0));
                            holder.submitCount.setText(String.valueOf(0));
                            holder.submitArea.setText(String.valueOf(0));
                            holder.submitRate.setText("0%");
                        }
                    }
                }
            }

            // These fields belong to the newer panel and repeat the total and own counts with the
            // config-task icon and work area.
            holder.allWorkCount.setText(String.valueOf(info.totolTuben));
            holder.myWorkCount.setText(String.valueOf(info.myTuban));
            Glide.with(holder.itemView).load(R.drawable.icon_config_task).into(holder.iconNew);
            holder.workAreaNew.setText(info.workArea);
        }

        // Listeners are set again on every bind and capture this bind's position, which is looked
        // up in bizList when the tap happens; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    boolean isJflz = false;
                    // Only a TaskBiz with id "7" counts as the 图斑/房屋 case, so whole-row taps on it
                    // go to onJflzTbClick and every other element goes to onItemClick.
                    if(bizList.get(position) instanceof TaskBiz){
                        TaskBiz biz = (TaskBiz) bizList.get(position);
                        if("7".equals(biz.getId())){
                            isJflz = true;
                        }

                    }

                    if(isJflz){
                        mOnItemClickListener.onJflzTbClick(bizList.get(position), position);

                    }else {
                        mOnItemClickListener.onItemClick(bizList.get(position), position);

                    }
                }
            }
        });

        // Tapping the all slot routes exactly like a whole-row tap, so id "7" opens the 图斑
        // callback here too.
        holder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    boolean isJflz = false;
                    if(bizList.get(position) instanceof TaskBiz){
                        TaskBiz biz = (TaskBiz) bizList.get(position);
                        if("7".equals(biz.getId())){
                            isJflz = true;
                        }

                    }
                    if(isJflz){
                        mOnItemClickListener.onJflzTbClick(bizList.get(position), position);
                    }else {
                        mOnItemClickListener.onItemClick(bizList.get(position), position);
                    }
                }
            }
        });

        // The submit, wttz, create and xf slots call their callbacks for any element type, with no
        // id check.
        holder.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onSubmitClick(bizList.get(position), position);
                }
            }
        });

        holder.wttzView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onWttzClick(bizList.get(position), position);
                }
            }
        });

        holder.newView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.OnCreateClick(bizList.get(position), position);
                }
            }
        });

        // The my-task slot shows 房屋 for id "7", so that id goes to onJflzFwClick and all others go
        // to onMyTaskClick.
        holder.mytaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    boolean isJflz = false;
                    if(bizList.get(position) instanceof TaskBiz){
                        TaskBiz biz = (TaskBiz) bizList.get(position);
                        if("7".equals(biz.getId())){
                            isJflz = true;
                        }

                    }
                    if(isJflz){
                        mOnItemClickListener.onJflzFwClick(bizList.get(position), position);

                    }else {
                        mOnItemClickListener.onMyTaskClick(bizList.get(position), position);

                    }
                }
            }
        });
        holder.xfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onXfClick(bizList.get(position), position);
                }
            }
        });

    }

    @NonNull
    @Override
    public BizViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the view itself; one
        // layout holds both panels and binding switches between them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_biz_layout, parent, false);
        return new BizViewHolder(view);
    }

    /**
     * Holds direct references to every sub-view of both panels so that binding does no view
     * lookups; some fields, such as ivNew, btnXf and btnNew, are found here but never set during
     * binding.
     */
    class BizViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView type;
        ImageView icon;
        TextView workArea;
        View allView;
        TextView numAll;
        TextView btnAll;
        View xfView;
        TextView numXf;
        TextView btnXf;
        View submitView;
        TextView numSubmit;
        TextView btnSubmit;
        View wttzView;
        TextView numWttz;
        TextView btnWttz;
        View newView;
        TextView numNew;
        TextView btnNew;
        View mytaskView;
        TextView numMytask;
        TextView btnMytask;
        ImageView ivNew;
        TextView tvNew;
        LinearLayout llOld;
        LinearLayout llNew;
        ImageView iconNew;
        TextView allCount;
        TextView allArea;
        TextView submitCount;
        TextView submitArea;
        TextView allWorkCount;
        TextView myWorkCount;
        TextView workAreaNew;
        TextView submitRate;

        /**
         * Each findViewById runs once per holder, and a field is null if the inflated layout lacks
         * that id.
         */
        public BizViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_title);
            type = itemView.findViewById(R.id.tv_type);
            icon = itemView.findViewById(R.id.iv_icon);
            workArea = itemView.findViewById(R.id.tv_work_area);
            allView = itemView.findViewById(R.id.all_view);
            numAll = itemView.findViewById(R.id.tv_num_all);
            btnAll = itemView.findViewById(R.id.btn_all);
            xfView = itemView.findViewById(R.id.xf_view);
            numXf = itemView.findViewById(R.id.tv_num_xf);
            btnXf = itemView.findViewById(R.id.btn_xf);
            submitView = itemView.findViewById(R.id.submit_view);
            numSubmit = itemView.findViewById(R.id.tv_num_submit);
            btnSubmit = itemView.findViewById(R.id.btn_submit);
            wttzView = itemView.findViewById(R.id.wttz_view);
            numWttz = itemView.findViewById(R.id.tv_num_wttz);
            btnWttz = itemView.findViewById(R.id.btn_wttz);
            newView = itemView.findViewById(R.id.new_view);
            numNew = itemView.findViewById(R.id.tv_num_new);
            btnNew = itemView.findViewById(R.id.btn_new);
            mytaskView = itemView.findViewById(R.id.mytask_view);
            numMytask = itemView.findViewById(R.id.tv_num_mytask);
            btnMytask = itemView.findViewById(R.id.btn_mytask);
            ivNew = itemView.findViewById(R.id.iv_new);
            tvNew = itemView.findViewById(R.id.tv_new);
            llOld = itemView.findViewById(R.id.ll_old);
            llNew = itemView.findViewById(R.id.ll_new);
            iconNew = itemView.findViewById(R.id.iv_icon_new);
            allCount = itemView.findViewById(R.id.tv_all_count);
            allArea = itemView.findViewById(R.id.tv_all_area);
            submitCount = itemView.findViewById(R.id.tv_submit_count);
            submitArea = itemView.findViewById(R.id.tv_submit_area);
            allWorkCount = itemView.findViewById(R.id.tv_all_work_count);
            myWorkCount = itemView.findViewById(R.id.tv_my_work_count);
            workAreaNew = itemView.findViewById(R.id.tv_work_area_new);
            submitRate = itemView.findViewById(R.id.tv_submit_rate);
        }
    }

    /**
     * Stays null until setOnItemClickListener is called, and every click handler checks for null
     * before calling it.
     */
    private TaskBizAdapterNew.OnItemClickListener mOnItemClickListener;
    /**
     * Each callback gets the tapped BizRoot and its adapter position, and the implementer must
     * check the element's type before casting it.
     */
    public interface OnItemClickListener{
        void onItemClick(BizRoot biz, int pos);
        void onSubmitClick(BizRoot biz, int pos);
        void onWttzClick(BizRoot biz, int pos);
        void OnCreateClick(BizRoot biz, int pos);
        void onMyTaskClick(BizRoot biz, int pos);
        void OnTaskClick(BizRoot biz, int pos);
        void onXfClick(BizRoot biz, int pos);
        void onJflzFwClick(BizRoot biz, int pos);//房屋
        void onJflzTbClick(BizRoot biz, int pos);//图斑
    }

    /**
     * Replacing the listener affects taps on rows already bound, because the handlers read this
     * field when a tap happens rather than at bind time.
     */
    public void setOnItemClickListener(TaskBizAdapterNew.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
