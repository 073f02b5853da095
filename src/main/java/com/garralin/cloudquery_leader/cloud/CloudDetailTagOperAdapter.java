/*
 * RecyclerView adapter that shows one row per CloudTag, with a label, a selection marker and a
 * status icon taken from the CloudService whose tag string matches. Both lists are held by
 * reference and replaced through updateData, which redraws every row. The "历史照片" tag ignores
 * service state and shows the finished icon once a stored flag for the first request id in the
 * list is set, or when no request id is found. A click passes the row's tag and its matched
 * service, which may be null, to the listener.
 */
package com.garralin.cloudquery_leader.cloud;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.List;

public class CloudDetailTagOperAdapter extends RecyclerView.Adapter<CloudDetailTagOperAdapter.TagViewHolder> {
    /**
     * Drives the row count; a null list shows zero rows.
     */
    private List<CloudTag> cloudTagList;
    /**
     * Searched by tag on every bind; it may be null or lack a service for some tags.
     */
    private List<CloudService> cloudServiceList;

    /**
     * Read at click time, so a listener set after binding still receives clicks.
     */
    private OnItemClickListener onItemClickListener;


    class TagViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        View selectView;


        public TagViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_cloud_detail_tag_oper_iv);
            label = itemView.findViewById(R.id.item_cloud_detail_tag_oper_tv);
            selectView = itemView.findViewById(R.id.item_cloud_detail_tag_select);
        }
    }

    public CloudDetailTagOperAdapter(List<CloudTag> cloudTagList, List<CloudService> cloudServiceList) {
        this.cloudTagList = cloudTagList;
        this.cloudServiceList = cloudServiceList;
    }


    @Override
    public int getItemCount() {
        return cloudTagList == null ? 0 : cloudTagList.size();
    }

    //查找指定标签对应的云服务
    private CloudService getCloudServiceByTag(List<CloudService> cloudServiceList, CloudTag cloudTag) {
        // A null or empty list, a null tag or a blank tag string all mean no match.
        if (CollectionUtil.isEmpty(cloudServiceList) || cloudTag == null || TextUtils.isEmpty(cloudTag.getTag()))
            return null;
        for (CloudService cloudService : cloudServiceList) {
            // With duplicate tags the first service in list order wins.
            if (cloudTag.getTag().equals(cloudService.tag)) {
                return cloudService;
            }
        }
        return null;
    }


    /**
     * Returns the first non-empty requestId in list order, or null when the list is empty or no
     * item has one.
     */
    private String getRequestId(List<CloudService> cloudServiceIds) {
        if (CollectionUtil.isEmpty(cloudServiceIds)) {
            return null;
        }
        for (CloudService cloudService : cloudServiceIds) {
            if (!TextUtils.isEmpty(cloudService.requestId)) {
                return cloudService.requestId;
            }
        }
        return null;

    }

    @Override
    public void onBindViewHolder(final TagViewHolder viewHolder, int i) {
        final CloudTag tag = cloudTagList.get(i);
        viewHolder.label.setText(tag.getTag());
        if (tag.isSel()) {
            viewHolder.label.setTextColor(viewHolder.label.getContext().getResources().getColor(R.color.blue));
            viewHolder.selectView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.label.setTextColor(Color.BLACK);
            viewHolder.selectView.setVisibility(View.GONE);
        }
        // The default icon is set first because holders are reused; otherwise a row could keep the
        // icon of a row it showed before.
        viewHolder.icon.setImageResource(R.drawable.query_vip_lookup_pic);

        final CloudService service = getCloudServiceByTag(cloudServiceList, tag);

        if ("历史照片".equals(tag.getTag())) {
            String requestId = getRequestId(cloudServiceList);

            // With no request id the flag lookup is skipped and the row counts as clicked, so it
            // shows the finished icon.
            boolean isHistoryImgClicked = !TextUtils.isEmpty(requestId) ? Constant_SharedPreference.isHistoryImgClicked(viewHolder.itemView.getContext(), requestId) : true;

            // When the flag is false the default icon set above stays.
            if(isHistoryImgClicked){
                viewHolder.icon.setImageResource(R.mipmap.icon_cloudquery_finish);
            }

        } else if (service != null) {
            int drawableId;
            // State 1 shows the finished icon, 0 the in-progress icon, and any other value such as
            // 3 the default icon.
            switch (service.state) {
                case 1:
                    drawableId = R.mipmap.icon_cloudquery_finish;
                    break;
                case 0:
                    drawableId = R.drawable.icon_vip_query_ing;
                    break;
                default:
                    drawableId = R.drawable.query_vip_lookup_pic;
                    break;
            }
            viewHolder.icon.setImageResource(drawableId);
        }
        // The tag and service are captured at bind time, so a later updateData only reaches the
        // click once the row is bound again.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(tag, service);
                }
            }
        });

    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row layout its parameters while
        // leaving the adding of the view to RecyclerView.
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_cloud_detail_tag_oper_new, viewGroup, false);
        return new TagViewHolder(view);
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(CloudTag tag, CloudService cloudService);
    }

    /**
     * Keeps the current tags and only swaps the services used for icon and click lookups.
     */
    public void updateData(List<CloudService> cloudServiceList) {
        this.cloudServiceList = cloudServiceList;
        notifyDataSetChanged();
    }

    /**
     * Replaces both lists at once, so the row count and the icons change together.
     */
    public void updateData(List<CloudTag> cloudTagList, List<CloudService> cloudServiceList) {
        this.cloudTagList = cloudTagList;
        this.cloudServiceList = cloudServiceList;
        notifyDataSetChanged();
    }


}
