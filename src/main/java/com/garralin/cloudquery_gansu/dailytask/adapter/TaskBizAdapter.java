/*
 * Binds a list of BizRoot entries to cards inflated from item_task_biz_layout, and handles two
 * concrete kinds of entry: TaskBiz and LownerConfigInfo. For a TaskBiz, its id string picks the
 * type badge, the counter sections shown, the fallback icon and the source of the "new" marker.
 * For id "6" that source is shared preferences; for other ids it is the user database message
 * count. Clicks on the row and on its counter sections go to the one OnItemClickListener set
 * through setOnItemClickListener, with the entry and the position it was bound at. Holders are
 * recycled, so each branch sets the section visibilities, badge and icon it relies on rather than
 * trusting the previous binding.
 */
package com.garralin.cloudquery_gansu.dailytask.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.dailytask.bean.BizRoot;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_gansu.wyjz.imgpath.ImagePathHelper;

import java.util.List;

/**
 * 描述：业务的adapter
 */

public class TaskBizAdapter extends RecyclerView.Adapter<TaskBizAdapter.BizViewHolder> {

    /**
     * Held by reference, not copied. A null list yields zero rows through getItemCount, so
     * onBindViewHolder is only reached when the list has entries.
     */
    private List<BizRoot> bizList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Error sink passed to getNewMessageNumByBizId on every TaskBiz bind whose id is not "6"; the
     * same buffer is reused across all binds and this class never reads it.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * The context serves Glide loads, shared-preference reads and, through its application
     * context, the SurveyApp user id and the UserDbManager instance.
     */
    public TaskBizAdapter(List<BizRoot> bizList, Context context) {
        this.bizList = bizList;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(BizViewHolder holder, final int position) {

        // The type is checked per position, so one list may mix both kinds. An entry of any other
        // BizRoot type gets only the click listeners below, and its row keeps whatever the
        // recycled holder last showed.
        if (bizList.get(position) instanceof TaskBiz) {
            TaskBiz biz = (TaskBiz) bizList.get(position);
            holder.titleView.setText(biz.getName());
            // Calling equals on the literal keeps a null id safe: it falls through to the final
            // else. Ids "6", null and any unlisted id clear the badge background (resource 0) and
            // text, so a badge from a recycled row does not remain.
            if ("2".equals(biz.getId())) {
                holder.typeView.setBackgroundResource(R.drawable.bg_wj);
                holder.typeView.setText("违建");
            } else if ("3".equals(biz.getId())) {
                holder.typeView.setBackgroundResource(R.drawable.bg_xc);
                holder.typeView.setText("巡查");
            } else if ("4".equals(biz.getId())) {
                holder.typeView.setBackgroundResource(R.drawable.bg_jg);
                holder.typeView.setText("监管");
            } else if ("1".equals(biz.getId())) {
                holder.typeView.setBackgroundResource(R.drawable.bg_ls);
                holder.typeView.setText("其他");
            } else if ("5".equals(biz.getId())) {
                holder.typeView.setBackgroundResource(R.drawable.bg_xf);
                holder.typeView.setText("信访");
            } else {
                holder.typeView.setBackgroundResource(0);
                holder.typeView.setText("");
            }

            // Id "6" shows only the xf and mytask sections; every other id shows only all and
            // submit. The wttz and new sections are hidden in both branches.
            if ("6".equals(biz.getId())) {
                holder.allView.setVisibility(View.GONE);
                holder.submitView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.VISIBLE);
                holder.mytaskView.setVisibility(View.VISIBLE);
            } else {
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.VISIBLE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.mytaskView.setVisibility(View.GONE);
                // Only type 1 gets the first label; any other type value gets the second.
                if (biz.getType() == 1) {
                    holder.btnSubmit.setText("已完成");
                } else {
                    holder.btnSubmit.setText("已提交");
                }
            }

            // The marker starts as shown. For ids other than "6" it is turned off only when the
            // database count is zero or negative. For example, a count of 3 keeps it visible, and
            // 0 hides it.
            boolean showNew = true;
            if ("6".equals(biz.getId())) {
                // The preference file name is "SP_HAS_NEW_BIZ" plus the current user id, and the
                // key is the biz id, so each user has separate flags. It defaults to false when no
                // value is stored. The application context must be a SurveyApp, or the cast throws
                // ClassCastException.
                showNew = (boolean) SharedPrefrencesUtil.getData(mContext, "SP_HAS_NEW_BIZ" + ((SurveyApp) mContext.getApplicationContext()).getUserID(), biz.getId(), false);
            } else {
                int nNum = UserDbManager.getInstance(mContext.getApplicationContext()).getNewMessageNumByBizId(biz.getId(), strErr);
                if (nNum <= 0) {
                    showNew = false;
                }
            }
            if (showNew == true) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }

            // All six counters are written even when their sections are hidden, so a row that
            // switches sections after recycling never shows stale numbers.
            holder.numAllView.setText(String.valueOf(biz.getNumAll()));
            holder.numSubmitView.setText(String.valueOf(biz.getNumsubmit()));
            holder.numWttzView.setText(String.valueOf(biz.getNumWttz()));
            holder.numNewView.setText(String.valueOf(biz.getNumMyCreate()));
            holder.numMytaskView.setText(String.valueOf(biz.getNumMyTask()));
            holder.numXfView.setText(String.valueOf(biz.getNumXf()));

            // A null or empty image name uses a local drawable chosen by id. Any Glide request
            // still attached to the view is cleared first, so a remote load started for the row's
            // previous binding cannot finish later and overwrite the local icon.
            if (TextUtils.isEmpty(biz.getImg())) {
                Glide.with(mContext).clear(holder.iconView);
                if ("3".equals(biz.getId())) {
                    holder.iconView.setImageResource(R.drawable.icon_rcxc);
                } else if ("4".equals(biz.getId())) {
                    holder.iconView.setImageResource(R.drawable.icon_xmjg);
                } else if ("1".equals(biz.getId())) {
                    holder.iconView.setImageResource(R.drawable.icon_ybrw);
                } else if ("6".equals(biz.getId())) {
                    holder.iconView.setImageResource(R.drawable.icon_dczf2);
                } else {
                    holder.iconView.setImageResource(R.drawable.icon_biz_default);
                }
            } else {
                // A non-empty image name is turned into a load path by ImagePathHelper, and the
                // default business icon is shown if the load fails.
                RequestOptions requestOptions = new RequestOptions()
                        .error(R.drawable.icon_biz_default);
                Glide.with(mContext).load(ImagePathHelper.getImagePath(biz.getImg())).apply(requestOptions).into(holder.iconView);
            }
        } else if (bizList.get(position) instanceof LownerConfigInfo){
            // Config rows use the standard all/submit layout. The submit counter shows
            // updatedTuben and the all counter shows totolTuben. The typeView badge is cleared and
            // the btnSubmit text is set back to its layout label.
            holder.allView.setVisibility(View.VISIBLE);
            holder.submitView.setVisibility(View.VISIBLE);
            holder.xfView.setVisibility(View.GONE);
            holder.wttzView.setVisibility(View.GONE);
            holder.newView.setVisibility(View.GONE);
            holder.mytaskView.setVisibility(View.GONE);
            holder.typeView.setBackgroundResource(0);
            holder.typeView.setText("");
            holder.btnSubmit.setText("已提交");
            LownerConfigInfo info = (LownerConfigInfo) bizList.get(position);
            // The title comes from configTaskName, and the two counters are filled through string
            // concatenation of the numeric fields.
            holder.titleView.setText(info.configTaskName);
            holder.numSubmitView.setText(info.updatedTuben + "");
            holder.numAllView.setText(info.totolTuben + "");
            // Only isNewMsg equal to 1 shows the marker; every other value hides it.
            if (info.isNewMsg == 1) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }
            holder.newView.setVisibility(View.GONE);

            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.icon_biz_default);
            // The fixed icon goes through Glide rather than setImageResource. That replaces any
            // pending remote load left on this recycled view by a TaskBiz binding.
            Glide.with(holder.itemView).load(R.drawable.icon_ybrw).apply(requestOptions).into(holder.iconView);
        }


        // Each listener captures the position passed to this bind and looks the entry up in
        // bizList only when clicked. A tap on the row itself and a tap on allView both reach
        // onItemClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(bizList.get(position), position);
                }
            }
        });

        holder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(bizList.get(position), position);
                }
            }
        });

        // Each remaining section maps to its own callback: submit to onSubmitClick, wttz to
        // onWttzClick, new to OnCreateClick, mytask to onMyTaskClick and xf to onXfClick. Hidden
        // sections cannot receive taps, so which callbacks a row can fire follows the visibility
        // rules above.
        holder.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onSubmitClick(bizList.get(position), position);
                }
            }
        });

        holder.wttzView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onWttzClick(bizList.get(position), position);
                }
            }
        });

        holder.newView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnCreateClick(bizList.get(position), position);
                }
            }
        });

        holder.mytaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onMyTaskClick(bizList.get(position), position);
                }
            }
        });

        holder.xfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onXfClick(bizList.get(position), position);
                }
            }
        });
    }

    @Override
    public BizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent's layout params but not attached, because
        // RecyclerView attaches holder views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_biz_layout, parent, false);
        return new BizViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Caches every child view once per inflated card. Each counter section is a container view, a
     * count TextView and a label TextView, toggled and filled together in onBindViewHolder.
     */
    class BizViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView typeView;
        ImageView iconView;

        View allView;
        TextView numAllView;
        TextView btnAll;

        View xfView;
        TextView numXfView;
        TextView btnXf;

        View submitView;
        TextView numSubmitView;
        TextView btnSubmit;

        View wttzView;
        TextView numWttzView;
        TextView btnWttz;

        View newView;
        TextView numNewView;
        TextView btnNew;

        View mytaskView;
        TextView numMytaskView;
        TextView btnMytask;

        ImageView newIcon;
        TextView newText;

        public BizViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);

            allView = itemView.findViewById(R.id.all_view);
            numAllView = (TextView) itemView.findViewById(R.id.tv_num_all);
            btnAll = (TextView) itemView.findViewById(R.id.btn_all);

            xfView = itemView.findViewById(R.id.xf_view);
            numXfView = (TextView) itemView.findViewById(R.id.tv_num_xf);
            btnXf = (TextView) itemView.findViewById(R.id.btn_xf);

            submitView = itemView.findViewById(R.id.submit_view);
            numSubmitView = (TextView) itemView.findViewById(R.id.tv_num_submit);
            btnSubmit = (TextView) itemView.findViewById(R.id.btn_submit);

            wttzView = itemView.findViewById(R.id.wttz_view);
            numWttzView = (TextView) itemView.findViewById(R.id.tv_num_wttz);
            btnWttz = (TextView) itemView.findViewById(R.id.btn_wttz);

            newView = itemView.findViewById(R.id.new_view);
            numNewView = (TextView) itemView.findViewById(R.id.tv_num_new);
            btnNew = (TextView) itemView.findViewById(R.id.btn_new);

            mytaskView = itemView.findViewById(R.id.mytask_view);
            numMytaskView = (TextView) itemView.findViewById(R.id.tv_num_mytask);
            btnMytask = (TextView) itemView.findViewById(R.id.btn_mytask);

            newIcon = (ImageView) itemView.findViewById(R.id.iv_new);
            newText = (TextView) itemView.findViewById(R.id.tv_new);
        }
    }

    /**
     * There is one callback per tappable area. Each gets the BizRoot at the bound position, which
     * the receiver has to check for TaskBiz or LownerConfigInfo itself.
     */
    public interface OnItemClickListener {
        void onItemClick(BizRoot bean, int pos);
        void onSubmitClick(BizRoot bean, int pos);
        void onWttzClick(BizRoot bean, int pos);
        void OnCreateClick(BizRoot bean, int pos);
        void onMyTaskClick(BizRoot bean, int pos);
        void onXfClick(BizRoot bean, int pos);
        void OnTaskClick(BizRoot bean, int pos);
    }
}
