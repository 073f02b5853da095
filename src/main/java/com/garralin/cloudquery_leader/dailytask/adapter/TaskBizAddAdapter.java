/*
 * Adapter that fills a list of entries the user can add, giving each row a name and a "new"
 * marker. getView inflates a row or reuses a recycled one through its holder, then binds it by the
 * entry's runtime type: TaskBiz rows get the marker from a per-user preference or a database
 * message count, and LownerConfigInfo rows get it from their own flag. For an entry of any other
 * type the row's text and marker are not set. A tap on a row goes to the listener, if one is set.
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

/**
 * 描述：添加任务的adapter
 */

public class TaskBizAddAdapter extends BaseAdapter {

    /**
     * Mixed TaskBiz and LownerConfigInfo entries. The list must not be null, because getCount
     * reads its size directly.
     */
    private List<BizRoot> mTaskBizList;
    /**
     * Null until setAddAdapterListener is called, and row taps do nothing while it is null.
     */
    private AddAdapterListener mAddAdapterListener;
    /**
     * One buffer, shared by every getView call, is handed to the database count lookup for its
     * error text.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * The caller's list is kept by reference, so later changes to it show once the caller calls
     * notifyDataSetChanged.
     */
    public TaskBizAddAdapter(List<BizRoot> list) {
        this.mTaskBizList = list;
    }

    @Override
    public int getCount() {
        return mTaskBizList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskBizList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        AddViewHolder holder;

        // A new row is inflated only when the list supplies no recycled view, and its holder is
        // tagged on it so reuse skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_add, parent, false);
            holder = new AddViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AddViewHolder) convertView.getTag();
        }

        // New marker for TaskBiz entries: id "6" reads the per-user preference flag, with false as
        // the default. Any other id needs at least one new message in the database.
        if (mTaskBizList.get(position) instanceof TaskBiz) {
            TaskBiz biz = (TaskBiz) mTaskBizList.get(position);
            boolean showNew = true;
            // The constant is the receiver, so a null id falls to the database branch instead of
            // throwing. The preference file name is "SP_HAS_NEW_BIZ" followed by the user id, and
            // the key is the entry id.
            if ("6".equals(biz.getId())) {
                showNew = (boolean) SharedPrefrencesUtil.getData(context, "SP_HAS_NEW_BIZ" + ((SurveyApp) context.getApplicationContext()).getUserID(), biz.getId(), false);
            } else {
                int nNum = UserDbManager.getInstance(context.getApplicationContext()).getNewMessageNumByBizId(biz.getId(), strErr);
                // For example, a count of 0 hides the marker, while a count of 3 keeps showingNew
                // true.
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
            // Only the value 1 shows the marker, and 0 or any other value hides it.
            if (info.isNewMsg == 1) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }
            holder.nameView.setText(info.configTaskName);
        }


        // A tap on the row reports only the position; the listener must look the entry up in its
        // own list.
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAddAdapterListener != null) {
                    // The position is captured when the row is bound, so each rebind of a recycled
                    // row replaces the listener with the current index.
                    mAddAdapterListener.onAdd(position);
                }
            }
        });
        return convertView;
    }

    public void setAddAdapterListener(AddAdapterListener listener) {
        this.mAddAdapterListener = listener;
    }

    /**
     * Implemented by the screen that owns the list to act on the tapped index.
     */
    public interface AddAdapterListener {
        void onAdd(int pos);
    }

    /**
     * Holds the row's views so that binding a reused row needs no further findViewById calls.
     */
    class AddViewHolder {
        private View parentView;
        private TextView nameView;
        private ImageView addIcon;
        private ImageView newIcon;
        private TextView newText;

        public AddViewHolder(View itemView) {
            parentView = itemView.findViewById(R.id.view_parent);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            addIcon = (ImageView) itemView.findViewById(R.id.iv_add);
            newIcon = (ImageView) itemView.findViewById(R.id.iv_new);
            newText = (TextView) itemView.findViewById(R.id.tv_new);
        }
    }
}
