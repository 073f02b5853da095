/*
 * Binds a list of TaskPrj items to upload rows, choosing each row's name and area unit by the
 * item's runtime subtype. getView shows a selection tick only in the UN_UPLOAD_TYPE mode, formats
 * the creation stamp, and forwards row taps to an optional listener by position. TaskLzgdPrj and
 * TaskJflzPrj areas are parsed and shown with two decimals in square metres; all other types show
 * the raw area text in mu. setPrjList swaps the list and the mode together and then redraws.
 */
package com.garralin.cloudquery_leader.dailytask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskOtherUploadAdapter extends BaseAdapter {
    /**
     * Stored by reference from the constructor or from setPrjList; it must not be null, because
     * getCount calls size on it directly.
     */
    private List<TaskPrj> taskPrjs = new ArrayList<>();
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());
    private OnItemClickLitener mOnItemClickLitener;
    private int uploadType;

    public TaskOtherUploadAdapter(List<TaskPrj> taskPrjs,
                               int uploadType) {
        this.taskPrjs = taskPrjs;
        this.uploadType = uploadType;
    }

    @Override
    public int getCount() {
        return taskPrjs.size();
    }

    @Override
    public Object getItem(int position) {
        return taskPrjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OtherUploadItemHolder holder;
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_upload, parent, false);
            holder = new OtherUploadItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OtherUploadItemHolder) convertView.getTag();
        }
        // The tick is hidden unless uploadType equals UploadActivity.UN_UPLOAD_TYPE, and it is set
        // again on each bind because rows are recycled.
        holder.selectIcon.setVisibility(
                uploadType == UploadActivity.UN_UPLOAD_TYPE ?
                        View.VISIBLE
                        :
                        View.GONE
        );
        TaskPrj taskPrj = taskPrjs.get(position);
        holder.selectIcon.setImageResource(taskPrj.isSelect() ?
                R.drawable.icon_check_round_tick_blue
                :
                R.drawable.icon_check_round_tick_gray
        );
        // The checks run in this order, so an item that is an instance of more than one listed
        // type takes the first matching name rule.
        if(taskPrj instanceof TaskXfjbPrj) {
            TaskXfjbPrj prj = (TaskXfjbPrj) taskPrj;
            holder.nameText.setText(StringUtil.getString(prj.getCode(), ""));
        } else if(taskPrj instanceof TaskDczfPrj) {
            TaskDczfPrj prj = (TaskDczfPrj) taskPrj;
            holder.nameText.setText(StringUtil.getString(!TextUtils.isEmpty(prj.getPrjName()) ? prj.getPrjName() : prj.getAddress()
                    , ""));
        } else if(taskPrj instanceof TaskLzgdPrj) {
            TaskLzgdPrj prj = (TaskLzgdPrj) taskPrj;
            holder.nameText.setText(StringUtil.getString(!TextUtils.isEmpty(prj.getTbbh()) ? prj.getTbbh() : prj.getFwzl(), ""));
        } else if(taskPrj instanceof TaskJflzPrj) {
            TaskJflzPrj prj = (TaskJflzPrj) taskPrj;
            holder.nameText.setText(StringUtil.getString(!TextUtils.isEmpty(prj.getTbbh()) ? prj.getTbbh() : prj.getFwzl(), ""));
        } else {
            holder.nameText.setText(StringUtil.getString(taskPrj.getPrjName(), ""));
        }
        // The creation time is shared by all subtypes; a value that is not a number is caught and
        // shown blank instead of failing the bind.
        if (!TextUtils.isEmpty(taskPrj.getCreateTime())) {
            try {
                holder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(taskPrj.getCreateTime()), simpleDateFormat));
            } catch (Exception e) {
                holder.timeText.setText("");
            }
        } else {
            holder.timeText.setText("");
        }
        // The unit is square metres for TaskLzgdPrj and TaskJflzPrj, and mu for everything else;
        // isLzgd marks the first case for the branch below.
        String unit;
        boolean isLzgd = false;
        if (taskPrj instanceof TaskLzgdPrj) {
            unit = "平方米";
            isLzgd = true;
        } else if (taskPrj instanceof TaskJflzPrj) {
            unit = "平方米";
        } else {
            unit = "亩";
        }
        // An empty area blanks the text entirely, so no bare unit is shown.
        if (TextUtils.isEmpty(taskPrj.getArea())) {
            holder.areaText.setText("");
        } else {
            // The area string is converted by StringUtil.getDouble with a default of 0, so "12.5"
            // shows as "12.50" before the square-metre unit.
            if (isLzgd) {
                NumberFormat numberFormat = new DecimalFormat("##0.00");
                holder.areaText.setText(
                        numberFormat.format(StringUtil.getDouble(taskPrj.getArea(), 0))
                                + unit
                );
            } else if (taskPrj instanceof TaskJflzPrj) {
                NumberFormat numberFormat = new DecimalFormat("##0.00");
                holder.areaText.setText(
                        numberFormat.format(StringUtil.getDouble(taskPrj.getArea(), 0))
                                + unit
                );
            } else {
                // Other types append the unit to the area text exactly as stored, so "12.5" shows
                // as "12.5" followed by the mu unit.
                holder.areaText.setText(taskPrj.getArea()
                        + unit
                );
            }
        }

        // Reassigned on every bind so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    class OtherUploadItemHolder {
        ImageView selectIcon;
        TextView nameText;
        TextView timeText;
        TextView areaText;

        public OtherUploadItemHolder(View itemView) {
            selectIcon = itemView.findViewById(R.id.item_upload_task_sel_iv);
            nameText = itemView.findViewById(R.id.item_upload_task_name);
            timeText = itemView.findViewById(R.id.item_upload_task_time);
            areaText = itemView.findViewById(R.id.item_upload_task_mj);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Swaps the list and the mode and calls notifyDataSetChanged so the visible rows rebind with
     * the new values.
     */
    public void setPrjList(List<TaskPrj> taskPrjs, int uploadType) {
        this.taskPrjs = taskPrjs;
        this.uploadType = uploadType;
        notifyDataSetChanged();
    }
}
