/*
 * Shows upload tasks in collapsible groups, each an UploadGroupConfigTuban holding ConfigTaskTuban
 * children. A group row shows its name, its expand state and a select-all icon that is selected
 * only when every child is chosen. Child rows show name, area and creation time from the task's
 * fields. Both kinds of tap write the chosen flag straight onto the task objects, tell an optional
 * CheckImgListener when something becomes chosen, report a count to the hosting
 * ConfigTaskUploadActivity and redraw. The Context given must be that activity, since taps cast
 * it.
 */
package com.garralin.cloudquery_gansu.configtask.upload.adapter;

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
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.db.bean.UploadGroupConfigTuban;
import com.garralin.cloudquery_gansu.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ConfigTaskUploadWeiExAdapter extends BaseExpandableListAdapter{
    /**
     * Used for inflation, toasts and dp conversion. Taps cast it to ConfigTaskUploadActivity.
     */
    private Context mContext;
    /**
     * May be null, which getGroupCount treats as no groups. The other methods index it directly.
     */
    private List<UploadGroupConfigTuban> groupConfigTuben;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Optional. When it is null, selections still apply but nothing is notified.
     */
    private CheckImgListener checkImgListener;

    public ConfigTaskUploadWeiExAdapter(Context context, List<UploadGroupConfigTuban> groupConfigTuben) {
        super();
        this.mContext = context;
        this.groupConfigTuben = groupConfigTuben;
    }

    @Override
    public int getGroupCount() {
        return groupConfigTuben == null ? 0 : groupConfigTuben.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupConfigTuben.get(groupPosition) == null ? 0 : groupConfigTuben.get(groupPosition).getTuben().size();
    }

    @Override
    public ConfigTaskTuban getChild(int groupPosition, int childPosition) {
        return groupConfigTuben.get(groupPosition).getTuben().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The child ID is only the child index, so the same ID repeats across groups.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        // Inflated with no parent, so the root's XML layout params are dropped. GroupViewHolder
        // sets 40dp-high params to make up for this.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            groupHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        groupHolder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);
        groupHolder.nameText.setText(groupConfigTuben.get(groupPosition).getName());
        // The text and arrow follow the expand state the list passes in, so they flip on the
        // redraw after a group opens or closes.
        if(isExpanded){
            groupHolder.openCloseText.setText("收起");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_up);
        }else{
            groupHolder.openCloseText.setText("展开");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_down);
        }
        //判断是否全选
        boolean isAll = !CollectionUtil.isEmpty(groupConfigTuben.get(groupPosition).getTuben());
        // An empty group starts false and stays unselected. Otherwise the first unchosen child
        // clears the flag and ends the scan, so chosen, chosen, unchosen gives false.
        for(ConfigTaskTuban tuban:groupConfigTuben.get(groupPosition).getTuben()){
            if(!tuban.isChose()){
                isAll = false;
                break;
            }
        }
        if(isAll){
            groupHolder.selectGroupIcon.setSelected(true);
        }else{
            groupHolder.selectGroupIcon.setSelected(false);
        }
        // Replaced on each bind so groupPosition matches the group now in this recycled row.
        groupHolder.selectGroupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty group only shows a toast and leaves the icon unchanged.
                if(CollectionUtil.isEmpty(groupConfigTuben.get(groupPosition).getTuben())){
                    Toast.makeText(mContext,"下发任务无数据！",Toast.LENGTH_SHORT).show();
                }else {
                    // The icon's own state is flipped first and then copied onto every child. A
                    // group with two chosen and one unchosen child becomes all three chosen, and a
                    // second tap clears all three.
                    v.setSelected(!v.isSelected());
                    if (null != groupConfigTuben.get(groupPosition).getTuben()) {
                        for (ConfigTaskTuban tuban : groupConfigTuben.get(groupPosition).getTuben()) {
                            tuban.setChose(v.isSelected());
                        }
                    }
                    // The listener hears only about a group being selected, not cleared.
                    if (null != checkImgListener && v.isSelected()) {
                        checkImgListener.onCheckGroupImgs(groupConfigTuben.get(groupPosition));
                    }
                    ((ConfigTaskUploadActivity) mContext).setUploadNum(v.isSelected() ? groupConfigTuben.get(groupPosition).getTuben().size() : 0);
                    // Redrawing lets each child row pick up its new flag and lets the group icon
                    // recompute its all-chosen state.
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 初始话item的Holder
        ChildViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final ConfigTaskTuban configTaskTuban = this.groupConfigTuben.get(groupPosition).getTuben().get(childPosition);
        if(configTaskTuban.isChose()){
            holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        }else{
            holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        List<TaskField> fields = configTaskTuban.getTaskFields();
        // Counts the name, area and time fields matched so the scan stops once all three are set.
        int tempCount = 0;
        for(TaskField field : fields){
            if(field.f_fieldname.equals("f_tbmc")){
                holder.nameText.setText(StringUtil.getString((String) field.getValue(),""));
                tempCount++;
            }
            else if(field.f_fieldname.equals("f_tbmj")){
                // Only double or decimal fields get the zero check and the unit, so 0.0 shows
                // blank and 12.5 shows "12.5亩". Any other type shows the raw value without a unit.
                if(field.f_fieldtype.equals("double") || field.f_fieldtype.equals("decimal")) {
                    if((Double)field.getValue() == 0){
                        holder.areaText.setText("");
                    }else{
                        holder.areaText.setText(field.getValue()+"亩");
                    }
                }else{
                    holder.areaText.setText(String.valueOf(field.getValue()));
                }
                tempCount++;
            }
            else if(field.f_fieldname.equals("f_createtime")){
                // The creation time is text holding a numeric stamp. Text that Long.parseLong
                // rejects is caught and shown blank.
                if(TextUtils.isEmpty((String)field.getValue()))
                    holder.timeText.setText("");
                else {
                    try {
                        holder.timeText.setText(TimeUtil.stampToDate(Long.parseLong((String) field.getValue()), simpleDateFormat));
                    } catch (Exception e) {
                        holder.timeText.setText("");
                    }
                }
                tempCount++;
            }
            if (tempCount == 3) {
                break;
            }
        }

        // Set on each bind so the captured task and groupPosition are the ones now shown in this
        // recycled row.
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this task's flag, then recounts the chosen children of this group only.
                // With two of five chosen, tapping a third gives 3.
                configTaskTuban.setChose(!configTaskTuban.isChose());
                int num = 0;
                for(ConfigTaskTuban tuban : groupConfigTuben.get(groupPosition).getTuben()){
                    if(tuban.isChose()){
                        num++;
                    }
                }
                // As with a group tap, the listener hears only about a child becoming chosen.
                if (null != checkImgListener && configTaskTuban.isChose()) {
                    checkImgListener.onCheckChildImgs(configTaskTuban);
                }
                ((ConfigTaskUploadActivity)mContext).setUploadNum(num);
                // The redraw also refreshes the group's select-all icon, which turns selected once
                // the last unchosen child is tapped.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setCheckImgListener(CheckImgListener checkImgListener) {
        this.checkImgListener = checkImgListener;
    }

    /**
     * Description: 分组View<br>
     */
    private class GroupViewHolder{
        View itemView;
        private ImageView groupIcon;
        private ImageView selectGroupIcon;
        private TextView nameText;
        private ImageView arrowIcon;
        private TextView openCloseText;

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, 40));
            itemView.setLayoutParams(layoutParams);

            groupIcon = (ImageView)itemView.findViewById(R.id.group_iv);
            selectGroupIcon = (ImageView)itemView.findViewById(R.id.select_group_iv);
            nameText = (TextView)itemView.findViewById(R.id.item_group_name);
            arrowIcon = (ImageView)itemView.findViewById(R.id.arror_iv);
            openCloseText = (TextView)itemView.findViewById(R.id.open_close_tv);
        }
    }

    /**
     * Description: 子项View<br>
     */
    class ChildViewHolder {
        View itemView;
        private ImageView selectIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;

        public ChildViewHolder(View view) {
            this.itemView = view;
            selectIcon = (ImageView) view.findViewById(R.id.item_upload_task_sel_iv);
            nameText = (TextView) view.findViewById(R.id.item_upload_task_name);
            timeText = (TextView) view.findViewById(R.id.item_upload_task_time);
            areaText = (TextView) view.findViewById(R.id.item_upload_task_mj);
        }
    }

    /**
     * Swaps in a new group list, which may be null, and redraws.
     */
    public void setGroupPrjs(List<UploadGroupConfigTuban> groupPrj){
        this.groupConfigTuben = groupPrj;
        notifyDataSetChanged();
    }

    /**
     * Description: 选择分组与子的图片的监听<br>
     */
    public interface CheckImgListener {
        /**
         * Called after a group is selected, with the whole group.
         */
        void onCheckGroupImgs(UploadGroupConfigTuban groupConfigTuban);

        /**
         * Called after a single child becomes chosen.
         */
        void onCheckChildImgs(ConfigTaskTuban configTaskTuban);
    }

}
