/*
 * Shows CloudService records in an AdapterView, one row each, with its bh value, request time, a
 * favourite icon and a status text. The adapter keeps the caller's list by reference, and
 * updateData swaps in a new list and redraws. Each row is inflated once and then reused through
 * the ItemViewHolder kept in its tag. Taps on the favourite icon go to an optional
 * OnCloudClickListener.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceAdapter extends BaseAdapter {

    /**
     * Rows and the count come from this list. The constructor and updateData replace it with the
     * caller's own list, so it may become null.
     */
    private List<CloudService> listCloudService = new ArrayList<>();
    private OnCloudClickListener mOnCloudClickListener;


    /**
     * The context argument is not kept; getView inflates with the parent's context instead.
     */
    public CloudServiceAdapter(Context context, List<CloudService> list) {
        listCloudService = list;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return listCloudService == null ? 0 : listCloudService.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;
        // A recycled view already holds its holder in the tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloudservice, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.numText.setText(listCloudService.get(position).bh);
        // A null requestTime is shown as empty text.
        holder.timeText.setText(
                listCloudService.get(position).requestTime == null ? "" : listCloudService.get(position).requestTime);
        //是否收藏
        if (listCloudService.get(position).isFavorite) {
            holder.favoriteIcon.setImageResource(R.drawable.icon_favorite);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.icon_favorite_none);
        }
        //分析中...分析完成/分析失败
        if (listCloudService.get(position).state == 1) {
            // A state of 1 shows "完成" and 3 shows "分析失败", both in the same fixed ARGB colour. Any
            // other value, such as 0 or 2, shows "分析中" in the blue2 colour resource.
            holder.stateText.setText("完成");
            holder.stateText.setTextColor(0xFFF23030);
        } else if (listCloudService.get(position).state == 3) {
            holder.stateText.setText("分析失败");
            holder.stateText.setTextColor(0xFFF23030);
        } else {
            holder.stateText.setText("分析中");
            holder.stateText.setTextColor(
                    parent.getContext().getResources().getColor(R.color.blue2));
        }

        // A new listener is attached on every bind, so a reused icon reports the row it now shows.
        // The record is read from the list at tap time, so after updateData it comes from the new
        // list.
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnCloudClickListener != null) {
                    mOnCloudClickListener.changeFavoriteState(listCloudService.get(position));
                }
            }
        });
        return convertView;
    }

    class ItemViewHolder {
        TextView numText;//编号
        TextView timeText;//时间
        ImageView favoriteIcon;//收藏按钮
        TextView stateText;//状态

        public ItemViewHolder(View itemView) {
            numText = itemView.findViewById(R.id.item_cloudservice_num);
            timeText = itemView.findViewById(R.id.item_cloudservice_time);
            stateText = itemView.findViewById(R.id.item_cloudservice_state);
            favoriteIcon = itemView.findViewById(R.id.item_cloudservice_favorite);
        }
    }

    public void setOnCloudClickListener(OnCloudClickListener onCloudClickListener) {
        this.mOnCloudClickListener = onCloudClickListener;
    }

    /**
     * 点击事件接口
     */
    public interface OnCloudClickListener {
        /**
         * getView calls only changeFavoriteState; request is not invoked from this adapter.
         */
        public void request(CloudService cloudService);

        /**
         * 更改收藏状态
         *
         * @param cloudService
         */
        public void changeFavoriteState(CloudService cloudService);
    }

    /**
     * Replaces the list reference, not its contents, then notifies observers so the visible rows
     * rebind.
     */
    public void updateData(List<CloudService> list) {
        this.listCloudService = list;
        notifyDataSetChanged();
    }
}
