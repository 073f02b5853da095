/*
 * Renders a card for each business entry in a mixed BizRoot list. TaskBiz entries are built-in
 * businesses whose layout is chosen by their string id. LownerConfigInfo entries are configured
 * tasks backed by their own local database file. Each bind first resets the parts a recycled
 * holder may carry over, then sets a type badge, picks which count panels are visible and fills
 * their numbers. It then decides whether to show a "new" marker by running database queries on the
 * binding thread, and loads the icon. Taps on the card and on each panel go to
 * OnItemClickListener. Entries with id "7" are routed to the Jflz callbacks instead of the generic
 * ones.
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
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.List;

import app.base64.Base64Codec;
import app.db2.TaskDao;

public class TaskBizAdapter extends RecyclerView.Adapter<TaskBizAdapter.BizViewHolder> {
    /**
     * May be null, which shows an empty list. Click handlers index into this list when the tap
     * happens.
     */
    private List<BizRoot> bizList;
    /**
     * Used for Glide and to reach the application context that the database singletons are opened
     * with.
     */
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Passed as the error sink to every database query in onBindViewHolder. The same buffer is
     * shared by all binds.
     */
    private StringBuffer strErr = new StringBuffer();

    public TaskBizAdapter(List<BizRoot> bizList, Context mContext) {
        this.bizList = bizList;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BizViewHolder holder, int position) {

        // Holders are recycled, so the layouts and the badge are reset first. Ids that match no
        // branch below then keep a blank badge. newLayout is never shown by this adapter.
        holder.oldLayout.setVisibility(View.VISIBLE);
        holder.newLayout.setVisibility(View.GONE);
        holder.type.setBackgroundResource(0);
        holder.type.setText("");

        if (bizList.get(position) instanceof TaskBiz) {
            TaskBiz taskBiz = (TaskBiz) bizList.get(position);
            holder.title.setText(taskBiz.getName());

            // Maps the id to a badge. For example, "2" gets the bg_wj background with 违建, and "6"
            // clears the badge. Any other id, such as "7", keeps the cleared state from the reset
            // above.
            if ("2".equals(taskBiz.getId())) {
                holder.type.setBackgroundResource(R.drawable.bg_wj);
                holder.type.setText("违建");
            } else if ("3".equals(taskBiz.getId())) {
                holder.type.setBackgroundResource(R.drawable.bg_xc);
                holder.type.setText("巡查");
            } else if ("4".equals(taskBiz.getId())) {
                holder.type.setBackgroundResource(R.drawable.bg_jg);
                holder.type.setText("监管");
            } else if ("1".equals(taskBiz.getId())) {
                holder.type.setBackgroundResource(R.drawable.bg_ls);
                holder.type.setText("其他");
            } else if ("5".equals(taskBiz.getId())) {
                holder.type.setBackgroundResource(R.drawable.bg_xf);
                holder.type.setText("信访");
            } else if ("6".equals(taskBiz.getId())) {
                holder.type.setBackgroundResource(0);
                holder.type.setText("");
            }

            // Restores the default panel labels, because the "7" branch relabels them and a
            // recycled holder would otherwise keep 图斑/房屋.
            holder.btnAll.setText("全部任务");
            holder.btnMyTask.setText("我的任务");
            // Panel choice by id. "6" shows the xf and my-task panels. "-7" and "7" show the all
            // and my-task panels. Every other id shows the all and submit panels. The wttz and new
            // panels stay hidden for every TaskBiz.
            if ("6".equals(taskBiz.getId())) {
                holder.allView.setVisibility(View.GONE);
                holder.submitView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.VISIBLE);
                holder.myTaskView.setVisibility(View.VISIBLE);
            } else if ("-7".equals(taskBiz.getId())) {
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.myTaskView.setVisibility(View.VISIBLE);
            } else if ("7".equals(taskBiz.getId())) {
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.myTaskView.setVisibility(View.VISIBLE);

                holder.btnAll.setText("图斑");
                holder.btnMyTask.setText("房屋");
            } else {
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.VISIBLE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.myTaskView.setVisibility(View.GONE);
                // Type 1 labels the submit panel 已完成, and any other type labels it 已提交.
                if(taskBiz.getType() == 1) {
                    holder.btnSubmit.setText("已完成");
                } else {
                    holder.btnSubmit.setText("已提交");
                }
            }


            // The work area line is only shown for configured tasks.
            holder.workArea.setVisibility(View.GONE);

            // The marker decision runs synchronously during the bind. Id "6" asks TaskDao. Every
            // other id counts new messages for the business id, so a count of 3 shows the marker
            // and 0 hides it.
            boolean isShowNewIcon = false;
            if ("6".equals(taskBiz.getId())) {
                isShowNewIcon = TaskDao.getInstance(mContext.getApplicationContext()).isDczfNotStart(strErr);
            } else {
                int newNum = UserDbManager.getInstance(mContext.getApplicationContext()).getNewMessageNumByBizId(taskBiz.getId(), strErr);
                isShowNewIcon = newNum > 0;
            }

            if (isShowNewIcon) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }

            // For "7", the all and my-task numbers are reused for the 图斑 and 房屋 counts that match
            // the relabelled buttons.
            if ("7".equals(taskBiz.getId())) {
                holder.numAll.setText(String.valueOf(taskBiz.getNumJflzTb()));
                holder.numMyTask.setText(String.valueOf(taskBiz.getNumJflzFw()));
            } else {
                holder.numAll.setText(String.valueOf(taskBiz.getNumAll()));
                holder.numMyTask.setText(String.valueOf(taskBiz.getNumMyTask()));
            }

            // These counts are filled even when their panels are hidden, so the text is always
            // current for this entry.
            holder.numSubmit.setText(String.valueOf(taskBiz.getNumsubmit()));
            holder.numWttz.setText(String.valueOf(taskBiz.getNumWttz()));
            holder.numNew.setText(String.valueOf(taskBiz.getNumMyCreate()));
            holder.numXf.setText(String.valueOf(taskBiz.getNumXf()));

            if (TextUtils.isEmpty(taskBiz.getImg())) {
                // Cancels any pending Glide load on this ImageView. Otherwise a recycled row's
                // earlier network or Base64 load could finish later and overwrite the local
                // resource set below.
                Glide.with(mContext).clear(holder.icon);
                if ("3".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_rcxc);
                } else if ("4".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_xmjg);
                } else if ("1".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_ybrw);
                } else if ("6".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_dczf2);
                } else if ("-7".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_ybrw);
                } else if ("7".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_ybrw);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_biz_default);
                }
            } else {
                // img holds Base64 text that is decoded to bytes for Glide. If the decode result
                // cannot be shown, icon_biz_default is displayed instead.
                Glide.with(mContext).load(Base64Codec.decode(taskBiz.getImg()))
                        .apply(new RequestOptions().error(R.drawable.icon_biz_default)).into(holder.icon);
            }

        } else if (bizList.get(position) instanceof LownerConfigInfo) {
            // Configured tasks use a fixed set of panels. all and work area are visible, while
            // wttz, new and xf are hidden.
            boolean isShowNewIcon = false;

            LownerConfigInfo lownerConfigInfo = (LownerConfigInfo) bizList.get(position);
            holder.type.setBackgroundResource(0);
            holder.type.setText("");
            holder.allView.setVisibility(View.VISIBLE);
            holder.wttzView.setVisibility(View.GONE);
            holder.newView.setVisibility(View.GONE);
            holder.xfView.setVisibility(View.GONE);
            holder.workArea.setVisibility(View.VISIBLE);
            holder.btnAll.setText("全部任务");
            holder.btnMyTask.setText("我的任务");
            holder.btnSubmit.setText("已提交");
            // Mode 2 shows the my-task panel with myTuban. Any other mode shows the submit panel
            // with updatedTuben.
            if (lownerConfigInfo.mode == 2) {
                holder.submitView.setVisibility(View.GONE);
                holder.myTaskView.setVisibility(View.VISIBLE);
                holder.numMyTask.setText(String.valueOf(lownerConfigInfo.myTuban));
            } else {
                holder.submitView.setVisibility(View.VISIBLE);
                holder.myTaskView.setVisibility(View.GONE);
                holder.numSubmit.setText(String.valueOf(lownerConfigInfo.updatedTuben));
            }
            holder.title.setText(lownerConfigInfo.configTaskName);
            holder.numAll.setText(String.valueOf(lownerConfigInfo.totolTuben));
            holder.newView.setVisibility(View.GONE);
            // The bundled icon is loaded through Glide, so it replaces any Glide request still
            // pending on this holder.
            Glide.with(holder.itemView).load(R.drawable.icon_config_task).into(holder.icon);

            holder.workArea.setText(lownerConfigInfo.workArea);

            // Without a local database path the marker stays hidden. With a path, a
            // ConfigTaskHelper is opened on that file and only the first ConfigTaskInfo is used.
            if (!TextUtils.isEmpty(lownerConfigInfo.locaDbpath)) {
                ConfigTaskDao configTaskDao = new ConfigTaskHelper(lownerConfigInfo.locaDbpath);
                List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                if (!CollectionUtil.isEmpty(configTaskInfos)) {
                    ConfigTaskInfo configTaskInfo = configTaskInfos.get(0);
                    // The table's field list is needed to build the data manager. If it is empty,
                    // no query runs and the marker stays hidden.
                    List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                    if (!CollectionUtil.isEmpty(taskFields)) {
                        // shown only when no record has f_status other than 2
                        isShowNewIcon = CollectionUtil.isEmpty(ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                                lownerConfigInfo.locaDbpath, configTaskInfo.f_tablename, taskFields)
                                .selectDatas("select * from " + configTaskInfo.f_tablename + " where f_status  <> 2 ", strErr));
                    }
                }
            }
            // Set in both branches, so a recycled holder never keeps a marker from an earlier
            // entry.
            if (isShowNewIcon) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }

        }

        // A card tap sends id "7" to onJflzTbClick and every other entry to onItemClick. The
        // position is the one captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without a listener, a tap does nothing.
                if (mOnItemClickListener != null) {
                    boolean isJflz = false;
                    if(bizList.get(position) instanceof TaskBiz) {
                        if("7".equals(((TaskBiz)bizList.get(position)).getId())){
                            isJflz = true;
                        }
                    }

                    if(isJflz) {
                        mOnItemClickListener.onJflzTbClick(bizList.get(position), position);
                    } else {
                        mOnItemClickListener.onItemClick(bizList.get(position), position);
                    }
                }
            }

        });

        //全部任务
        holder.allView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Uses the same routing as the card tap, so the all panel and the whole card
                    // lead to the same place.
                    boolean isJflz = false;
                    if(bizList.get(position) instanceof TaskBiz) {
                        if("7".equals(((TaskBiz)bizList.get(position)).getId())){
                            isJflz = true;
                        }
                    }
                    if(isJflz) {
                        mOnItemClickListener.onJflzTbClick(bizList.get(position), position);
                    } else {
                        mOnItemClickListener.onItemClick(bizList.get(position), position);
                    }
                }
            }

        });


        //已提交
        holder.submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Forwards the entry behind this row to onSubmitClick, with no check on its
                    // type.
                    mOnItemClickListener.onSubmitClick(bizList.get(position), position);
                }
            }

        });

        holder.wttzView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Forwards to onWttzClick with the bound entry and position.
                    mOnItemClickListener.onWttzClick(bizList.get(position), position);
                }
            }

        });

        //新增
        holder.newView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Forwards to onCreateClick with the bound entry and position.
                    mOnItemClickListener.OnCreateClick(bizList.get(position), position);
                }
            }

        });

        //我的任务
        holder.myTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // For id "7" this panel is labelled 房屋 and goes to onJflzFwClick. Every other
                    // entry goes to onMyTaskClick.
                    boolean isJflz = false;
                    if(bizList.get(position) instanceof TaskBiz) {
                        if("7".equals(((TaskBiz)bizList.get(position)).getId())){
                            isJflz = true;
                        }
                    }
                    if(isJflz) {
                        mOnItemClickListener.onJflzFwClick(bizList.get(position), position);
                    } else {
                        mOnItemClickListener.onMyTaskClick(bizList.get(position), position);
                    }
                }
            }

        });

        //信访任务
        holder.xfView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Forwards to onXfClick. The panel is only visible for id "6".
                    mOnItemClickListener.onXfClick(bizList.get(position), position);
                }
            }

        });

    }

    @NonNull
    @Override
    public BizViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView itself attaches the row
        // and its layout parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_biz_layout, parent, false);
        return new BizViewHolder(view);
    }

    /**
     * Caches every view looked up from item_task_biz_layout once per holder, so binding only sets
     * values and visibility.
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

        View wttzView;
        TextView numWttz;
        TextView btnWttz;

        View newView;
        TextView numNew;
        TextView btnNew;

        View submitView;
        TextView numSubmit;
        TextView btnSubmit;

        View myTaskView;
        TextView numMyTask;
        TextView btnMyTask;

        ImageView newIcon;
        TextView newText;

        /**
         * onBindViewHolder keeps oldLayout visible and newLayout gone on every bind.
         */
        LinearLayout oldLayout, newLayout;
        TextView allCount, allArea;
        TextView submitCount, submitArea;
        TextView allWorkCount, myWorkCount;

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

            wttzView = itemView.findViewById(R.id.wttz_view);
            numWttz = itemView.findViewById(R.id.tv_num_wttz);
            btnWttz = itemView.findViewById(R.id.btn_wttz);

            submitView = itemView.findViewById(R.id.submit_view);
            numSubmit = itemView.findViewById(R.id.tv_num_submit);
            btnSubmit = itemView.findViewById(R.id.btn_submit);

            newView = itemView.findViewById(R.id.new_view);
            numNew = itemView.findViewById(R.id.tv_num_new);
            btnNew = itemView.findViewById(R.id.btn_new);

            myTaskView = itemView.findViewById(R.id.mytask_view);
            numMyTask = itemView.findViewById(R.id.tv_num_mytask);
            btnMyTask = itemView.findViewById(R.id.btn_mytask);

            newIcon = itemView.findViewById(R.id.iv_new);
            newText = itemView.findViewById(R.id.tv_new);

            oldLayout = itemView.findViewById(R.id.ll_old);
            newLayout = itemView.findViewById(R.id.ll_new);
            allCount = itemView.findViewById(R.id.tv_all_count);
            allArea = itemView.findViewById(R.id.tv_all_area);
            submitCount = itemView.findViewById(R.id.tv_submit_count);
            submitArea = itemView.findViewById(R.id.tv_submit_area);
            allWorkCount = itemView.findViewById(R.id.tv_all_work_count);
            myWorkCount = itemView.findViewById(R.id.tv_my_work_count);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Each callback receives the bound BizRoot and the adapter position it was bound at.
     */
    public interface OnItemClickListener {
        //item的点击事件
        void onItemClick(BizRoot bizRoot, int position);

        //点击新增的点击事件
        void OnCreateClick(BizRoot bizRoot, int position);

        void OnTaskClick(BizRoot bizRoot, int position);

        /**
         * Called for entries with id "7" when the card or the all panel is tapped.
         */
        void onJflzTbClick(BizRoot bizRoot, int position);

        //已提交任务
        void onSubmitClick(BizRoot bizRoot, int position);

        void onWttzClick(BizRoot bizRoot, int position);

        //我的任务
        void onMyTaskClick(BizRoot bizRoot, int position);

        /**
         * Called for entries with id "7" when the my-task panel is tapped.
         */
        void onJflzFwClick(BizRoot bizRoot, int position);

        //信访任务
        void onXfClick(BizRoot bizRoot, int position);
    }
}
