/*
 * Backs an expandable list of GroupGallery sections, each holding Gallery children drawn with the
 * shared upload row. Unlike the per-project adapter, selection here is exclusive. Ticking one
 * section's header first clears every section and child, so at most one section is selected at a
 * time. The upload count sent to TaskUploadActivity is that section's child count, or zero.
 * Selection lives on the model objects, and the Context must be a TaskUploadActivity for the
 * header click to work.
 */
package com.garralin.cloudquery_leader.dailytask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GroupGallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TaskYbrwUploadWeiExAdapter extends BaseExpandableListAdapter{
    private List<GroupGallery> groupGalleries;
    private Context mContext;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());;
    public TaskYbrwUploadWeiExAdapter(Context mContext, List<GroupGallery> groupGalleries) {
        this.mContext = mContext;
        this.groupGalleries = groupGalleries;
    }

    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        // There is no null or bounds check here, so callers must pass positions within
        // getGroupCount and getChildrenCount.
        return groupGalleries.get( groupPosition ).getGalleries().get( childPosition );
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            itemHolder = new ItemHolder(convertView);
            convertView.setTag(itemHolder);
        }else{
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // Uses the same lookup as getChild. The row is rebound in full each time because
        // convertView may come from another group.
        Gallery gallery = groupGalleries.get( groupPosition ).getGalleries().get( childPosition );
        if(gallery.isSelected()){
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        }else{
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        itemHolder.nameText.setText(StringUtil.getString(gallery.getTbbh(),""));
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
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null outer list and a null inner gallery list both count as 0 children.
        if(groupGalleries!=null){
            if(groupGalleries.get(groupPosition).getGalleries()!=null){
                return groupGalleries.get(groupPosition).getGalleries().size();
            }else{
                return 0;
            }
        }
        return 0;
    }

    @Override
    public GroupGallery getGroup(int groupPosition) {
        return groupGalleries.get( groupPosition );
    }

    @Override
    public int getGroupCount() {
        return groupGalleries==null?0:groupGalleries.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if(convertView == null){
            // Inflated without a parent, so GroupHolder sets the 40dp height that the XML root's
            // params would otherwise have given.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder) convertView.getTag();
        }
        GroupGallery groupGallery = groupGalleries.get( groupPosition );
        // The section icon is chosen by GALLERY_TYPE. Any value other than 909, 908 or 907 leaves
        // the ImageView's current drawable in place.
        if(groupGallery.getGALLERY_TYPE() == 909){
            groupHolder.groupIcon.setImageResource(R.drawable.my_snap_icon_s);
        }else if(groupGallery.getGALLERY_TYPE() == 908){
            groupHolder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);
        }else if(groupGallery.getGALLERY_TYPE() == 907){
            groupHolder.groupIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }
        groupHolder.groupNameText.setText(groupGalleries.get( groupPosition ).getGroupName());
        // The label and the arrow are updated together, so both match the expansion state the list
        // passes in.
        if(isExpanded){
            groupHolder.openCloseText.setText("收起");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_up);
        }else{
            groupHolder.openCloseText.setText("展开");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_down);
        }
        if(groupGalleries.get( groupPosition ).isSelect()){
            groupHolder.selectIcon.setSelected(true);
        }else{
            groupHolder.selectIcon.setSelected(false);
        }
        //选择单个的段
        groupHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on each bind, so a recycled header acts on its current
                // groupPosition. An empty or null section only shows a toast and changes nothing.
                List<Gallery> galleries = groupGalleries.get(groupPosition).getGalleries();
                if(CollectionUtil.isEmpty(galleries)){
                    String name = groupGalleries.get(groupPosition).getGroupName();
                    Toast.makeText(mContext,name+"无数据！",Toast.LENGTH_SHORT).show();
                    return;
                }
                //清除所有选择
                for(GroupGallery groupGallery : groupGalleries){
                    // Every section flag and every child is reset before the toggle, so picking a
                    // new section drops the old one. The clicked view's own selected state is not
                    // cleared here, and that state is what the toggle below reads.
                    groupGallery.setSelect(false);
                    List<Gallery> childGalleryList = groupGallery.getGalleries();
                    if(childGalleryList != null){
                        for(Gallery gallery : childGalleryList){
                            gallery.setSelected(false);
                        }
                    }
                }
                //选择此段
                v.setSelected(!v.isSelected());
                // Because v still holds its pre-click state, clicking an already ticked section
                // leaves everything cleared, while clicking an unticked one selects it and all its
                // children.
                groupGalleries.get(groupPosition).setSelect(v.isSelected());
                if(galleries != null){
                    for(Gallery gallery : galleries){
                        gallery.setSelected(v.isSelected());
                    }
                }
                //显示选择数量
                ((TaskUploadActivity) mContext).setUploadNum(groupGalleries.get(groupPosition).isSelect()?galleries.size():0);
                // Redraws all headers and rows so the other sections' icons show the clear.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Swaps the backing list reference and redraws; any selection flags the new objects carry are
     * shown as they are.
     */
    public void setGroupGalleries( List<GroupGallery> groupGalleries){
        this.groupGalleries = groupGalleries;
        notifyDataSetChanged();
    }

    private class GroupHolder {
        private ImageView groupIcon;
        private ImageView selectIcon;
        private TextView groupNameText;
        private ImageView arrowIcon;
        private TextView openCloseText;
        View rootView;
        public GroupHolder(View view) {
            rootView = view;
            // Sets a fixed, full-width header height of 40dp, converted to pixels for the screen
            // density.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                    , DensityUtil.dip2px(mContext,40.f));
            view.setLayoutParams(layoutParams);
            groupIcon = (ImageView) view.findViewById(R.id.group_iv);
            selectIcon = (ImageView) view.findViewById(R.id.select_group_iv);
            groupNameText = (TextView) view.findViewById(R.id.item_group_name);
            arrowIcon = (ImageView) view.findViewById(R.id.arror_iv);
            openCloseText = (TextView) view.findViewById(R.id.open_close_tv);
        }
    }
    private class ItemHolder{
        private ImageView selectIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;
        View rootView;
        public ItemHolder(View view) {
            rootView = view;
            selectIcon = (ImageView) view.findViewById(R.id.item_upload_task_sel_iv);
            nameText = (TextView) view.findViewById(R.id.item_upload_task_name);
            timeText = (TextView) view.findViewById(R.id.item_upload_task_time);
            areaText = (TextView) view.findViewById(R.id.item_upload_task_mj);
        }
    }
}
