/*
 * Backs an expandable list in which each group is one project (GroupPrjTb) and each child is one
 * of that project's Gallery items, drawn with the shared upload row layout. Row views are recycled
 * through holders stored in the view tags. Selection state lives on the model objects themselves.
 * The group checkbox writes prjSel on the group and selected on every child, then recounts the
 * selected children across all groups and reports the total to the hosting TaskUploadActivity.
 * Because of those calls, the Context passed in must be a TaskUploadActivity, or the cast in the
 * click handler throws ClassCastException.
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
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrjTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TaskYbrwPrjTbUploadWeiExAdapter extends BaseExpandableListAdapter{
    /**
     * This list is shared with the caller by reference: the adapter changes selection flags on
     * these objects, and setGroupPrjTbs swaps the whole list.
     */
    private List<GroupPrjTb> groupPrjTbs;
    private Context mContext;
    /**
     * One formatter is reused for every child row bind instead of being created per row.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());


    public TaskYbrwPrjTbUploadWeiExAdapter(Context mContext, List<GroupPrjTb> groupPrjTbs) {
        this.mContext = mContext;
        this.groupPrjTbs = groupPrjTbs;
    }

    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        // Returns null when the list is empty, when the group slot is null or when the group has
        // no gallery list; an out-of-range childPosition still throws from List.get.
        if(CollectionUtil.isNotEmpty(groupPrjTbs) && groupPrjTbs.get(groupPosition)!=null){
            if(CollectionUtil.isNotEmpty(groupPrjTbs.get(groupPosition).getGalleryList())){
                return groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Unlike getChild, this indexes straight into the group's gallery list, so it relies on
     * getChildrenCount having reported a non-zero count for this group.
     */
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PrjTbItemHolder itemHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            itemHolder = new PrjTbItemHolder(convertView);
            convertView.setTag(itemHolder);
        }else{
            itemHolder = (PrjTbItemHolder) convertView.getTag();
        }
        Gallery gallery = groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);
        // The check icon is swapped by drawable resource, so each bind must set it, or a recycled
        // row would keep the previous item's state.
        if(gallery.isSelected()){
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        }else{
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        itemHolder.nameText.setText(StringUtil.getString(gallery.getTbbh(),""));
        // lastModifyTime is a numeric string handed to TimeUtil.stampToDate. Any failure, such as
        // "abc" throwing NumberFormatException, falls back to an empty label, and the else branch
        // clears the label too, so a recycled row never shows stale text.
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
        // An empty or null area shows as "0亩"; otherwise the raw string gets the 亩 suffix, so
        // "2.5" becomes "2.5亩".
        if (TextUtils.isEmpty(gallery.getMj())) {
            itemHolder.areaText.setText("0亩");
        } else {
            itemHolder.areaText.setText(gallery.getMj() + "亩");
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null or empty group list and for a group whose gallery list is null.
        if(groupPrjTbs!=null && groupPrjTbs.size()>0){
            if(groupPrjTbs.get(groupPosition).getGalleryList()!=null){
                return groupPrjTbs.get(groupPosition).getGalleryList().size();
            }else{
                return 0;
            }
        }
        return 0;
    }

    @Override
    public GroupPrjTb getGroup(int groupPosition) {
        if(CollectionUtil.isEmpty(groupPrjTbs)){
            return null;
        }else{
            return groupPrjTbs.get(groupPosition);
        }
    }

    @Override
    public int getGroupCount() {
        return groupPrjTbs==null?0:groupPrjTbs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PrjTbGroupHolder groupHolder = null;
        if(convertView == null){
            // Inflated with a null parent, so the root's XML layout params are dropped;
            // PrjTbGroupHolder installs full-width, 40dp params in their place.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_ybrw_group_layout, null);
            groupHolder = new PrjTbGroupHolder(convertView);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (PrjTbGroupHolder) convertView.getTag();
        }
        GroupPrjTb groupPrjTb = groupPrjTbs.get(groupPosition);
        groupHolder.prjNameText.setText(groupPrjTbs.get(groupPosition).getPrj().getPrjName());
        if(isExpanded){
            groupHolder.openCloseText.setText("收起");
        }else{
            groupHolder.openCloseText.setText("展开");
        }
        // The group checkbox shows prjSel through the view's selected state, instead of swapping
        // drawables as the child rows do.
        if(groupPrjTbs.get(groupPosition).isPrjSel()){
            groupHolder.selectIcon.setSelected(true);
        }else{
            groupHolder.selectIcon.setSelected(false);
        }
        //选择单个项目
        groupHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind, so a recycled header always acts on its
                // current groupPosition. A group with no galleries only shows a toast and leaves
                // all state unchanged.
                List<Gallery> galleries = groupPrjTbs.get(groupPosition).getGalleryList();
                if(CollectionUtil.isEmpty(galleries)){
                    String name = groupPrjTbs.get(groupPosition).getPrj().getPrjName();
                    Toast.makeText(mContext,name+"无数据！",Toast.LENGTH_SHORT).show();
                    return;
                }
                //选择此项目
                v.setSelected(!v.isSelected());
                // Toggling the view first and then copying its state keeps prjSel and every
                // child's flag equal to what the icon now shows. Other projects' selections are
                // left intact.
                groupPrjTbs.get(groupPosition).setPrjSel(v.isSelected());
                if(galleries != null){
                    for(Gallery gallery : galleries){
                        gallery.setSelected(v.isSelected());
                    }
                }
                //统计所有项目中已选图斑数量
                int tbSelNum = 0;
                // The total is recomputed from scratch over every group. For example, two projects
                // with 3 and 2 galleries, both ticked, give 5.
                for(GroupPrjTb prjTb : groupPrjTbs){
                    if(prjTb.getGalleryList() == null){
                        continue;
                    }
                    for(Gallery gallery : prjTb.getGalleryList()){
                        if(gallery.isSelected()){
                            tbSelNum++;
                        }
                    }
                }
                //刷新选择数据
                ((TaskUploadActivity) mContext).refreshYbrwWtjSelView(true);
                //显示选择数量
                ((TaskUploadActivity) mContext).setUploadNum(tbSelNum);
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

    public void setGroupPrjTbs(List<GroupPrjTb> groupPrjTbs){
        this.groupPrjTbs = groupPrjTbs;
        notifyDataSetChanged();
    }

    private class PrjTbGroupHolder {
        private ImageView selectIcon;
        private TextView prjNameText;
        private TextView openCloseText;
        View rootView;
        public PrjTbGroupHolder(View view) {
            rootView = view;
            // Gives the header a fixed height of 40dp, converted to pixels for the current
            // density, at full width.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                    , DensityUtil.dip2px(mContext,40.f));
            view.setLayoutParams(layoutParams);
            selectIcon = (ImageView) view.findViewById(R.id.sel_iv);
            prjNameText = (TextView) view.findViewById(R.id.item_prj_name);
            openCloseText = (TextView) view.findViewById(R.id.open_close_tv);
        }
    }
    private class PrjTbItemHolder{
        private ImageView selectIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;
        View rootView;
        public PrjTbItemHolder(View view) {
            rootView = view;
            selectIcon = (ImageView) view.findViewById(R.id.item_upload_task_sel_iv);
            nameText = (TextView) view.findViewById(R.id.item_upload_task_name);
            timeText = (TextView) view.findViewById(R.id.item_upload_task_time);
            areaText = (TextView) view.findViewById(R.id.item_upload_task_mj);
        }
    }
}
