/*
 * Feeds a flat ListView of Gallery items, using the same upload row layout as the expandable
 * adapters. uploadType decides whether the check icon is shown: only UploadActivity.UN_UPLOAD_TYPE
 * keeps it visible. Row clicks are forwarded by position to an optional OnItemClickLitener. The
 * adapter itself never changes selection, so a listener that changes the Gallery flags has to call
 * setGalleryList or notifyDataSetChanged before the icons update.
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
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskYbrwUploadAdapter extends BaseAdapter{
    private List<Gallery> galleries;
    private int uploadType;
    private OnItemClickLitener mOnItemClickLitener;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public TaskYbrwUploadAdapter(List<Gallery> galleries, int uploadType) {
        this.galleries = new ArrayList<>();
        this.galleries = galleries;
        this.uploadType = uploadType;
    }

    @Override
    public int getCount() {
        // Needs a non-null list, because galleries is never null-checked.
        return galleries.size();
    }

    @Override
    public Object getItem(int position) {
        return galleries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates from the parent's context, because this adapter holds no Context of its own.
        Context context = parent.getContext();
        ItemHolder itemHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_upload, parent, false);
            itemHolder = new ItemHolder(convertView);
            convertView.setTag(itemHolder);
        }else{
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // Other upload types hide the icon with GONE, so it takes no space; its drawable is still
        // set below in either case.
        if(uploadType == UploadActivity.UN_UPLOAD_TYPE){
            itemHolder.selectIcon.setVisibility(View.VISIBLE);
        }else{
            itemHolder.selectIcon.setVisibility(View.GONE);
        }
        Gallery gallery = galleries.get(position);
        if(gallery.isSelected()){
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        }else{
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        itemHolder.nameText.setText(StringUtil.getString(gallery.getTbbh(),""));
        // Uses the same fallback as the expandable adapters: an empty or unparseable timestamp
        // leaves the time label blank.
        if (!TextUtils.isEmpty(gallery.getLastModifyTime())) {
            try {
                String s = TimeUtil.stampToDate(Long.parseLong(gallery.getLastModifyTime()), simpleDateFormat);
                itemHolder.timeText.setText(s);
            } catch (Exception e) {
                itemHolder.timeText.setText("");
            }
        } else {
            itemHolder.timeText.setText("");
        }
        if (TextUtils.isEmpty(gallery.getMj())) {
            itemHolder.areaText.setText("0亩");
        } else {
            itemHolder.areaText.setText(gallery.getMj() + "亩");
        }
        // A fresh listener is set on each bind and captures the current position, so recycled rows
        // report the item they now show. With no listener registered, a click does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickLitener != null){
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
    class ItemHolder{
        private ImageView selectIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;
        public ItemHolder(View view) {
            selectIcon = (ImageView) view.findViewById(R.id.item_upload_task_sel_iv);
            nameText = (TextView) view.findViewById(R.id.item_upload_task_name);
            timeText = (TextView) view.findViewById(R.id.item_upload_task_time);
            areaText = (TextView) view.findViewById(R.id.item_upload_task_mj);
        }
    }
    /**
     * The callback receives the adapter position, which is also the index into the current
     * galleries list.
     */
    public interface OnItemClickLitener{
        void onItemClick(int pos);
    }
    /**
     * Replaces the list and the mode together, then redraws, so icon visibility follows the new
     * uploadType.
     */
    public void setGalleryList(List<Gallery> galleries, int uploadType){
        this.galleries = galleries;
        this.uploadType = uploadType;
        notifyDataSetChanged();
    }
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
