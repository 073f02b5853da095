/*
 * Feeds a list-style widget with one row per BizRoot, showing a name, a "new" marker and a delete
 * icon. Delete taps report the row position to the registered DragAdapterListener. The marker
 * follows the same rules as TaskBizAdapter: shared preferences for TaskBiz id "6", the database
 * message count for other TaskBiz ids, and isNewMsg for LownerConfigInfo. Row views are reused
 * through a holder stored in the view's tag.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

import java.util.List;

public class TaskBizDragAdapter extends BaseAdapter {

    private List<BizRoot> mTaskBizList;
    private DragAdapterListener mDragAdapterListener;
    private StringBuffer strErr = new StringBuffer();

    public TaskBizDragAdapter(List<BizRoot> list) {
        this.mTaskBizList = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null: unlike the RecyclerView adapters, there is no null guard
        // here.
        return mTaskBizList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskBizList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        DragViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its holder is stored as the
        // tag, so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_drag, parent, false);
            holder = new DragViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DragViewHolder) convertView.getTag();
        }

        if (mTaskBizList.get(position) instanceof TaskBiz) {
            TaskBiz biz = (TaskBiz) mTaskBizList.get(position);
            boolean showNew = true;
            // Id "6" reads a per-user boolean from the preference file "SP_HAS_NEW_BIZ" plus the
            // user id, defaulting to false. Other ids show the marker only for a positive unread
            // count from UserDbManager.
            if ("6".equals(biz.getId())) {
                showNew = (boolean) SharedPrefrencesUtil.getData(context, "SP_HAS_NEW_BIZ" + ((SurveyApp) context.getApplicationContext()).getUserID(), biz.getId(), false);
            } else {
                int nNum = UserDbManager.getInstance(context.getApplicationContext()).getNewMessageNumByBizId(biz.getId(), strErr);
                if (nNum <= 0) {
                    showNew = false;
                }
            }
            if (showNew == true) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }
            holder.nameView.setText(biz.getName());
        } else if (mTaskBizList.get(position) instanceof LownerConfigInfo){
            LownerConfigInfo info = (LownerConfigInfo) mTaskBizList.get(position);
            if (info.isNewMsg == 1) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }
            holder.nameView.setText(info.configTaskName);
        }

        // The listener is set again on every getView, so a recycled row reports its current
        // position rather than the one it was first built for.
        holder.delIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDragAdapterListener != null) {
                    mDragAdapterListener.onDel(position);
                }
            }
        });
        return convertView;
    }

    public void setDragAdapterListener(DragAdapterListener listener) {
        this.mDragAdapterListener = listener;
    }

    public interface DragAdapterListener {
        void onDel(int pos);
    }

    /**
     * Plain holder for the reuse pattern above; it is not a RecyclerView holder, so getView stores
     * and retrieves it itself.
     */
    class DragViewHolder {
        private TextView nameView;
        private ImageView delIcon;
        private ImageView newIcon;
        private TextView newText;

        public DragViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            delIcon = (ImageView) itemView.findViewById(R.id.iv_del);
            newIcon = (ImageView) itemView.findViewById(R.id.iv_new);
            newText = (TextView) itemView.findViewById(R.id.tv_new);
        }
    }
}
