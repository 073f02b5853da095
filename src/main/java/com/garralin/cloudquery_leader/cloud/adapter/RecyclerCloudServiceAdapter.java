/*
 * Draws each CloudServiceRoot as a swipeable row with its name, address, formatted request time,
 * type icon, favourite star, selection box and a status label worked out from the states of its
 * CloudService children. Rows alternate white and light grey by position. Manager mode, set
 * through updateView, shows the selection boxes and makes taps on the content toggle selection
 * instead of opening the item. User actions go to an OnCloudClickListener, and the listener does
 * the actual deletion: removeItem(int) only sends change notifications, while
 * removeItem(CloudService) removes the matching root from the list itself.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecyclerCloudServiceAdapter extends RecyclerView.Adapter<RecyclerCloudServiceAdapter.CloudServiceViewHolder> {
    /**
     * Built once from the constructor's context and reused for every row inflated in
     * onCreateViewHolder.
     */
    private LayoutInflater mInflater;


    /**
     * 上下文
     */
    private Context mContext;
    /**
     * The constructor and updateData replace this with the caller's own list, not a copy, so
     * selection flags toggled here change the caller's objects.
     */
    private List<CloudServiceRoot> listCloudService = new ArrayList<>();

    /**
     * 是否管理状态
     */
    private boolean isManager;
    /**
     * Optional: each click handler checks it for null before calling it.
     */
    private OnCloudClickListener mOnCloudClickListener;



    /**
     * Applied to every row's SwipeMenuLayout on each bind.
     */
    private boolean mEnableSwipe;


    public interface OnCloudClickListener {
        /// 云服务请求
        void request(CloudServiceRoot requestCloudService,int position);
        // 点击item事件
        void onItemClick(CloudServiceRoot cloudService,int position);
        // 长按事件
        void onItemLongClick();
        // 改变选中，进入管理界面的状态
        void changeSel(CloudServiceRoot cloudService,int position);
        // 删除
        void delete(CloudServiceRoot cloudService,int position);
        // 改变收藏状态
        void changeFavoriteState(CloudServiceRoot cloudService,int position);
    }

    public RecyclerCloudServiceAdapter(Context context, List<CloudServiceRoot> dataList, boolean isCanSwipe) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        listCloudService = dataList;
        mEnableSwipe = isCanSwipe;
    }

    @Override
    public CloudServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_cloudservice, parent, false);
        return new CloudServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CloudServiceViewHolder holder, final int position) {

        holder.swipeLayout.setSwipeEnable(mEnableSwipe);
        // Both branches set a colour, so a recycled row never keeps the wrong stripe: positions 0,
        // 2, 4 are white and 1, 3, 5 are grey.
        if (position % 2 == 0) {
            holder.swipeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.swipeLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }

        // The last serial number is read from the database on every bind, from the analysis
        // sequence when typeMark is 1 and from the cloud sequence otherwise; the fresh
        // StringBuffer passed in is not read afterwards.
        int lastBh = 0;
        if(listCloudService.get(position).getTypeMark() == 1) {
            lastBh = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(new StringBuffer());
        }
        else {
            lastBh = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(new StringBuffer());
        }
        lastBh = lastBh + 2;

        // A numeric name below lastBh + 2 gets an "NO." prefix, and any other name is shown as it
        // is. Example: a last number of 40 gives a bound of 42, so name "41" shows as "NO.41"
        // while "42" shows as "42".
        boolean isnum = StringUtil.isNumeric(listCloudService.get(position).getName());
        if(isnum && Integer.valueOf(listCloudService.get(position).getName()) < lastBh)
            holder.numText.setText("NO." + listCloudService.get(position).getName());
        else
            holder.numText.setText(listCloudService.get(position).getName());
        holder.locText.setText( listCloudService.get(position).getAddress());
        String time = null;

        // The stored time is parsed with the database format and formatted again for display; a
        // null or unparsable time leaves time null, and the label falls back to the empty default
        // passed below.
        if(listCloudService.get(position).getTime() != null)
        {
            try
            {
                Date date = Constant.SDF_REQUESTTIME_DB.parse(listCloudService.get(position).getTime()) ;
                if(date != null)
                {
                    time = Constant.SDF_REQUESTTIME_DISPLAY.format(date) ;
                }

            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        holder.timeText.setText(StringUtil.getString(time, ""));

        // Icon and name colour are chosen in order: typeMark 1 first, then entries with an empty
        // fromId, then all others, which are shown in green.
        if(listCloudService.get(position).getTypeMark() == 1)
        {
            holder.numText.setTextColor(mContext.getResources().getColor(R.color.blue2));
            Glide.with(mContext).load(R.drawable.icon_analyse_item).into(holder.typeIcon);
        }
        else if(TextUtils.isEmpty(listCloudService.get(position).getFromId()))
        {
            holder.numText.setTextColor(mContext.getResources().getColor(R.color.blue2));
            Glide.with(mContext).load(R.drawable.my_snap_icon_s).into(holder.typeIcon);
        }
        else
        {
            holder.numText.setTextColor(mContext.getResources().getColor(R.color.color_green_07C160));
            Glide.with(mContext).load(R.drawable.share_snap_or_task_icon_s).into(holder.typeIcon);
        }
        if(listCloudService.get(position).isFavorite())
            holder.favoriteView.setImageResource(R.drawable.icon_favorite);
        else
            holder.favoriteView.setImageResource(R.drawable.icon_favorite_none);

        // 选中事件
        if(isManager)
        {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.selectedParent.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.selectedView.setVisibility(View.GONE);
            holder.selectedParent.setVisibility(View.GONE);
        }
        // The box state is refreshed even when it is hidden, so it is already right when manager
        // mode is switched on.
        if(listCloudService.get(position).isSelected()){
            holder.selectedView.setSelected(true);
        }else{
            holder.selectedView.setSelected(false);
        }


        // States are counted as 1 for success, 0 for in progress and 3 for failure. Any other
        // value counts toward none of them, so a row holding such a service can never show as
        // complete.
        int sucCount = 0 ;
        int failCount = 0 ;
        int analyseCount = 0 ;
        for(CloudService cloudService : listCloudService.get(position).getCloudServices())
        {
            if(cloudService.state == 1)
                sucCount ++ ;
            else if(cloudService.state == 0)
                analyseCount ++ ;
            else if(cloudService.state == 3)
                failCount ++ ;
        }
        // Given n services: all n successful shows 完成; no success and no failure shows 分析中 if any
        // service is in progress and a blank label otherwise; all n failed shows 重新请求 on a button
        // background; any other mix shows 部分完成. An empty list makes 0 == 0 true and shows 完成.
        // Example: states 1, 3, 0 give one success and one failure, so 部分完成.
        if(sucCount == listCloudService.get(position).getCloudServices().size())
        {
            holder.stateText.setText("完成");
            holder.stateText.setTextColor(0xfff23030);
            holder.stateText.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(failCount == 0 && sucCount == 0){
            // When no service is in state 0 either, stateText is cleared so a recycled view shows
            // no label.
            if(analyseCount != 0) {
                holder.stateText.setText("分析中");
                holder.stateText.setTextColor(mContext.getResources().getColor(R.color.blue2));
                holder.stateText.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.stateText.setText("");
                holder.stateText.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        else
        {
            if(failCount == listCloudService.get(position).getCloudServices().size())
            {
                holder.stateText.setText("重新请求");
                holder.stateText.setTextColor(Color.WHITE);
                // Only this branch uses a drawable, so every other branch resets the background to
                // transparent; otherwise a recycled row would keep the button look.
                holder.stateText.setBackgroundResource(R.drawable.button_blue_bg);
            }
            else
            {
                holder.stateText.setText("部分完成");
                holder.stateText.setTextColor(0xfff23030);
                holder.stateText.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /// 收藏点击事件
        holder.favoriteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Only reports the tap; the star image changes only when the row is bound again
                // with updated data.
                if (mOnCloudClickListener != null)
                    mOnCloudClickListener.changeFavoriteState(listCloudService.get(position),position);
            }
        });

        /// 选中点击事件
        holder.selectedView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Does nothing outside manager mode. The view is flipped before the model flag, so
                // both read the old value and end up matching; the listener then receives the
                // entry with its new flag.
                if(isManager) {
                    holder.selectedView.setSelected(!listCloudService.get(position).isSelected());
                    listCloudService.get(position).setSelected(!listCloudService.get(position).isSelected());
                    if(mOnCloudClickListener != null)
                        mOnCloudClickListener.changeSel(listCloudService.get(position),position);
                }
            }
        });



        /// 删除点击事件
        holder.deleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ((SwipeMenuLayout) holder.itemView).closeMenu();
                if (mOnCloudClickListener != null)
                    mOnCloudClickListener.delete(listCloudService.get(position),position);
            }
        });

        /// 条目点击事件
        holder.contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap on the content does nothing, not even the
                // manager-mode toggle that the selection box performs without a listener.
                if(mOnCloudClickListener != null)
                {
                    if(isManager) {
                        holder.selectedView.setSelected(!listCloudService.get(position).isSelected());
                        listCloudService.get(position).setSelected(!listCloudService.get(position).isSelected());
                        if(mOnCloudClickListener != null)
                            mOnCloudClickListener.changeSel(listCloudService.get(position),position);
                    } else
                        mOnCloudClickListener.onItemClick(listCloudService.get(position),position);
                }
            }
        });

        holder.contentView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                if(mOnCloudClickListener != null)
                {
                    mOnCloudClickListener.onItemLongClick();
                    // Returning false leaves the long press unconsumed, so Android may still
                    // deliver a normal click when the finger lifts.
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listCloudService != null ? listCloudService.size() : 0;
    }

    class CloudServiceViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout swipeLayout;
        TextView numText;
        TextView timeText;
        TextView stateText;
        ImageView favoriteView;
        ImageView selectedView;
        View selectedParent;
        ImageView typeIcon;
        TextView locText;

        /// 删除和内容区域
        View contentView;
        View deleteView;

        public CloudServiceViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeMenuLayout) itemView.findViewById(R.id.item_cloudservice_layout);
            numText = (TextView) itemView.findViewById(R.id.item_cloudservice_num);
            timeText = (TextView) itemView.findViewById(R.id.item_cloudservice_time);
            stateText = (TextView) itemView.findViewById(R.id.item_cloudservice_state);
            favoriteView = (ImageView) itemView.findViewById(R.id.item_cloudservice_favorite);

            selectedView = (ImageView) itemView.findViewById(R.id.item_cloudservice_selected);
            selectedParent = itemView.findViewById(R.id.item_cloudservice_selected_parent);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
            locText = (TextView) itemView.findViewById(R.id.tv_loc);

            contentView = itemView.findViewById(R.id.item_cloudservice_content);
            deleteView = itemView.findViewById(R.id.item_cloudservice_delete);

        }
    }

    public void updateData(List<CloudServiceRoot> dataList) {
        listCloudService = dataList;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so the selection boxes appear or disappear and content taps change
     * behaviour; the entries' selection flags are left untouched.
     */
    public void updateView(boolean isManager)
    {
        this.isManager = isManager;
        notifyDataSetChanged();
    }

    public void setOnRecyclerCloudClickListener(OnCloudClickListener mOnCloudClickListener) {
        this.mOnCloudClickListener = mOnCloudClickListener;
    }

    // 删除
    public void removeItem(int position) {
        // Only sends notifications, so the entry must already be gone from the list. The range
        // refresh makes the following rows bind again, so their click handlers get the shifted
        // positions.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, listCloudService.size());
    }

    // 删除
    public void removeItem(CloudService cloudService) {
        // The list holds request roots, so the root of the service's request is removed.
        for (CloudServiceRoot root : listCloudService) {
            // Matches on requestId. Stopping after the first removal keeps the for-each loop from
            // going on over the changed list, which would throw ConcurrentModificationException. A
            // full refresh follows even when nothing matched.
            if (cloudService.requestId.equals(root.getRequestId())) {
                listCloudService.remove(root);
                break;
            }
        }
        notifyDataSetChanged();
    }


}
