/*
 * Binds a flat list of Gallery items to reusable list rows and forwards row taps to one optional
 * listener. For each row, getView shows a selection tick (visible only for the UN_UPLOAD_TYPE
 * upload mode), a name, a creation time and an area. Only TaskJflzFw items fill in the texts; any
 * other Gallery gets blank texts. setPrjList swaps both the list and the mode and then redraws, so
 * the two always change together.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskJflzUploadAdapter extends BaseAdapter {
    /**
     * The constructor and setPrjList store the caller's list by reference, so getCount and getView
     * read that same list, and later edits to it appear after notifyDataSetChanged.
     */
    private List<Gallery> taskPrjs = new ArrayList<>();
    /**
     * One formatter is shared by every row, giving minute precision such as 2020-01-31 09:05 in
     * the device locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());
    private OnItemClickLitener mOnItemClickLitener;
    private int uploadType;

    public TaskJflzUploadAdapter(List<Gallery> taskPrjs,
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
        JflzUploadItemHolder holder;
        Context context = parent.getContext();
        // A recycled row already carries its holder in its tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_upload, parent, false);
            holder = new JflzUploadItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (JflzUploadItemHolder) convertView.getTag();
        }
        // The tick is shown only when uploadType equals UploadActivity.UN_UPLOAD_TYPE; its image
        // still follows isSelected either way.
        holder.selectIcon.setVisibility(
                uploadType == UploadActivity.UN_UPLOAD_TYPE ?
                        View.VISIBLE
                        :
                        View.GONE
        );
        Gallery taskPrj = taskPrjs.get(position);
        holder.selectIcon.setImageResource(taskPrj.isSelected() ?
                R.drawable.icon_check_round_tick_blue
                :
                R.drawable.icon_check_round_tick_gray
        );
        if(taskPrj instanceof TaskJflzFw) {
            TaskJflzFw taskJflzFw = (TaskJflzFw) taskPrj;
            // Uses tbbh when it is non-empty and otherwise falls back to fwzl, then passes the
            // result through StringUtil.getString with an empty default.
            holder.nameText.setText(StringUtil.getString(!TextUtils.isEmpty(taskJflzFw.getTbbh()) ? taskJflzFw.getTbbh() : taskJflzFw.getFwzl(), ""));
            // The creation time is parsed as a long stamp; a non-numeric value throws, and that
            // exception is caught to leave the time blank.
            if (!TextUtils.isEmpty(taskJflzFw.getCreatTime())) {
                try {
                    holder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(((TaskJflzFw)taskPrj).getCreatTime()), simpleDateFormat));
                } catch (Exception e) {
                    holder.timeText.setText("");
                }
            } else {
                holder.timeText.setText("");
            }
            // An area of zero shows a plain "0" followed by the square-metre unit, while any other
            // value gets two decimals, so 3.5 becomes "3.50" and 0.456 becomes "0.46".
            if (taskJflzFw.getFwmj() == 0) {
                holder.areaText.setText("0"
                        + "平方米"
                );
            } else {
                NumberFormat numberFormat = new DecimalFormat("##0.00");
                holder.areaText.setText(
                        numberFormat.format(taskJflzFw.getFwmj())
                                + "平方米"
                );
            }
        } else {
            // All three texts are cleared because a recycled row may still hold text from an
            // earlier TaskJflzFw.
            holder.nameText.setText("");
            holder.timeText.setText("");
            holder.areaText.setText("");
        }

        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first created for.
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

    class JflzUploadItemHolder {
        ImageView selectIcon;
        TextView nameText;
        TextView timeText;
        TextView areaText;

        public JflzUploadItemHolder(View itemView) {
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
     * Replaces the list and the mode in one step and then calls notifyDataSetChanged so the
     * ListView rebinds every visible row with the new values.
     */
    public void setPrjList(List<Gallery> taskPrjs, int uploadType) {
        this.taskPrjs = taskPrjs;
        this.uploadType = uploadType;
        notifyDataSetChanged();
    }
}
