/*
 * Binds a two-level list of record groups and their child records so the user can pick which to
 * upload, keeping each child's checked state on the child object itself. Group rows show a name,
 * an expand/collapse arrow and a select-all icon that is on only when every child is checked.
 * Child rows show a check icon plus name, time and area texts. When listGroupInfos is non-empty
 * those texts come from the configured fields; otherwise they come from fixed field names and a
 * JSON config on the group. Both click handlers update the chosen flags, report new selections to
 * the optional CheckImgListener, push a count to the hosting ConfigTaskUploadActivity and call
 * notifyDataSetChanged so both levels redraw.
 */
package com.garralin.cloudquery_leader.configtask.upload.adapter;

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

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.UploadGroupConfigTuban;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ConfigTaskUploadWeiExAdapter extends BaseExpandableListAdapter {
    /**
     * Minute-precision pattern used only to render f_createtime values that parse as a long stamp.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Both click handlers cast this to ConfigTaskUploadActivity, so the adapter must be built with
     * that activity as its context.
     */
    private Context mContext;
    private List<UploadGroupConfigTuban> groupConfigTuben;
    /**
     * Optional; while null, selections are still stored and counted but no callback fires.
     */
    private CheckImgListener checkImgListener;
    /**
     * When non-null and non-empty, it switches child rows to the auto-upload layout and to
     * configured-field mode. It is set only by a constructor, so one adapter always inflates the
     * same child layout and recycled rows match.
     */
    private List<TaskGroupInfo> listGroupInfos;
    /**
     * Stays 0 unless the viewType constructor sets it; the value 1 shows f_zdwz in the time text
     * and builds the name from f_tbbh/f_ywbh.
     */
    private int mViewType;

    /**
     * Default mode: no configured fields and view type 0.
     */
    public ConfigTaskUploadWeiExAdapter(Context mContext, List<UploadGroupConfigTuban> groupConfigTuben) {
        this.mContext = mContext;
        this.groupConfigTuben = groupConfigTuben;
    }
    /**
     * Default field mode, with a view type that changes which fields fill the time and name texts.
     */
    public ConfigTaskUploadWeiExAdapter(Context mContext, List<UploadGroupConfigTuban> groupConfigTuben,int viewType) {
        this.mContext = mContext;
        this.groupConfigTuben = groupConfigTuben;
        this.mViewType = viewType;
    }

    /**
     * Configured-field mode whenever listGroupInfos is non-empty.
     */
    public ConfigTaskUploadWeiExAdapter(Context mContext, List<UploadGroupConfigTuban> groupConfigTuben, List<TaskGroupInfo> listGroupInfos) {
        this.mContext = mContext;
        this.groupConfigTuben = groupConfigTuben;
        this.listGroupInfos = listGroupInfos;
    }

    @Override
    public ConfigTaskTuban getChild(int groupPosition, int childPosition) {
        return groupConfigTuben.get(groupPosition).getTuben().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position inside the group, so it is unique only within one group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        final ChildViewHolder childViewHolder;
        // A recycled row already carries its holder in its tag, so views are looked up only when a
        // row is first inflated.
        if (convertView == null) {
            if(listGroupInfos != null && listGroupInfos.size()>0){
                view = LayoutInflater.from(mContext).inflate(R.layout.item_config_task_auto_upload,parent,false);
            }else{
                view = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            }

            childViewHolder = new ChildViewHolder(view);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
            view = convertView;
        }
        // With exactly one configured field only index 0 can ever fill a text, and that is the
        // name text, so the area text is hidden.
        if (listGroupInfos != null && listGroupInfos.size()>0) {
            if (listGroupInfos.size() == 1) {
                childViewHolder.areaText.setVisibility(View.GONE);
            }else {
                childViewHolder.areaText.setVisibility(View.VISIBLE);
            }
        }
        final ConfigTaskTuban tuban = groupConfigTuben.get(groupPosition).getTuben().get(childPosition);
        if (tuban.isChose()) {
            childViewHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            childViewHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        final List<TaskField> taskFields = tuban.getTaskFields();
        if(listGroupInfos != null && listGroupInfos.size()>0){
            boolean findFirst = true;
            boolean findSecond = true;
            // Recycled rows keep old text and only matching fields overwrite it, so both texts are
            // cleared first.
            childViewHolder.nameText.setText("");
            childViewHolder.areaText.setText("");
            for(TaskField taskField : taskFields){
                if(taskField.f_fieldname.equals("f_createtime")){
                    //创建时间统一转换 防止出错
                    String str =(String) taskField.getValue();
                    boolean timeSet = false;
                    // An empty value or one that fails to parse as a long clears the time text
                    // instead of leaving a stale one.
                    if(!TextUtils.isEmpty(str)){
                       try{
                          long time = Long.parseLong(str);
                          childViewHolder.timeText.setText(TimeUtil.stampToDate(time,simpleDateFormat));
                          timeSet = true;
                       }catch (Exception e){
                       }
                    }
                    if(!timeSet){
                        childViewHolder.timeText.setText("");
                    }
                }
                // Even-indexed configured fields feed the name text and odd-indexed ones feed the
                // area text. A slot stays open while its value is empty, so the first non-empty
                // match in taskFields order wins. Example: with configs [a,b,c], taskFields
                // ordered c,a and c holding "X", the name text shows "X" and a is ignored.
                for(int i=0;i<listGroupInfos.size();i++){
                    TaskGroupInfo taskGroupInfo = listGroupInfos.get(i);
                    if(taskGroupInfo.f_filedname.equals(taskField.f_fieldname)){
                        String fieldValue = taskField.getShowText();
                            if (i % 2 == 0) {
                                if(findFirst){
                                    childViewHolder.nameText.setText(fieldValue);
                                    findFirst = TextUtils.isEmpty(fieldValue);
                                }
                            }else{
                                if(findSecond){
                                    childViewHolder.areaText.setText(fieldValue);
                                    findSecond = TextUtils.isEmpty(fieldValue);
                                }
                            }
                    }
                }
            }
        }else{
            UploadGroupConfigTuban uploadGroupConfigTuban = groupConfigTuben.get(groupPosition);

            String listFieldName = null;
            // The group's configInfo is parsed as JSON, and list.fieldname names the field used as
            // the row title. A parse failure is printed and leaves listFieldName null, so the
            // fallback names below apply.
            if (!(uploadGroupConfigTuban == null || TextUtils.isEmpty(uploadGroupConfigTuban.getConfigInfo()))) {
                try {
                    ListShowConfigInfo listShowConfigInfo = JSON.parseObject(uploadGroupConfigTuban.getConfigInfo(), ListShowConfigInfo.class);

                    if (listShowConfigInfo != null && listShowConfigInfo.getList() != null) {
                        listFieldName = listShowConfigInfo.getList().getFieldname();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // These start empty, so missing fields or null values fall through to the next name
            // candidate.
            String showName = "";
            String tbmc = "";
            String tbbh = "";
            String ywbh = "";


            for (TaskField taskField : taskFields) {
                if (taskField.f_fieldname.equals("f_tbmc")) {
                    tbmc = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
                } else if (taskField.f_fieldname.equals("f_tbbh")) {
                    tbbh = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
                } else if (taskField.f_fieldname.equals("f_ywbh")) {
                    ywbh = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
                } else if (taskField.f_fieldname.equals("f_tbmj")) {
                    // Numeric area values of 0 show nothing, and others get the 亩 suffix, e.g. 2.5
                    // shows as "2.5亩". Non-numeric types are shown as plain text.
                    if (taskField.f_fieldtype.equals("double") || taskField.f_fieldtype.equals("decimal")) {
                        if ((Double) taskField.getValue() == 0) {
                            childViewHolder.areaText.setText("");
                        } else {
                            childViewHolder.areaText.setText((taskField.getValue())+"亩");
                        }
                    } else {
                        childViewHolder.areaText.setText(String.valueOf(taskField.getValue()));
                    }


                } else if (taskField.f_fieldname.equals("f_createtime")) {

                    //创建时间统一转换 防止出错
                    if (mViewType !=1){
                        String time = (String) taskField.getValue();
                        if (TextUtils.isEmpty(time)) {
                            childViewHolder.timeText.setText("");
                        } else {
                            try {
                                childViewHolder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(time), simpleDateFormat));
                            } catch (Exception e) {
                                childViewHolder.timeText.setText("");
                            }
                        }
                    }

                }else if (taskField.f_fieldname.equals("f_zdwz")){
                    if (mViewType == 1){
                        childViewHolder.timeText.setText(String.valueOf(taskField.getValue()));
                    }
                }
                // This check sits outside the else-if chain, so the configured title field can
                // also be one of the fixed fields handled above.
                if (!TextUtils.isEmpty(listFieldName) && taskField.f_fieldname.equals(listFieldName)) {
                    showName = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
                }
            }

            // The name comes first from the configured title field. Otherwise view type 1 uses
            // f_tbbh, falling back to f_ywbh, and other types use f_tbmc, falling back to f_tbbh.
            // Inside this branch showName is non-empty, so the ternary always yields showName.
            if (!TextUtils.isEmpty(showName)) {
                childViewHolder.nameText.setText(TextUtils.isEmpty(showName) ? StringUtil.getString(tbmc, "") : showName);
            } else {
                if (mViewType == 1){
                    // Only values longer than 12 characters are cut. A 15-character value keeps
                    // its last 3 characters, and a shorter value is kept whole.
                    if (tbbh != null && tbbh.length()>12){
                       tbbh = tbbh.substring(12);
                    }
                    childViewHolder.nameText.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(ywbh, "") : tbbh);
                }else {
                    childViewHolder.nameText.setText(TextUtils.isEmpty(tbmc) ? StringUtil.getString(tbbh, "") : tbmc);
                }

            }

        }


        // The listener is reattached on every bind because rows are recycled; it captures this
        // bind's record and group position.
        childViewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuban.setChose(!tuban.isChose());

                // The count is rebuilt from this group alone, so the activity receives the number
                // checked in the clicked group, not a total across groups.
                List<ConfigTaskTuban> list = groupConfigTuben.get(groupPosition).getTuben();
                int n = 0;
                for (ConfigTaskTuban task : list) {
                    if (task.isChose()) {
                        n++;
                    }
                }
                // The callback fires only when the record becomes checked, never on unchecking.
                if (checkImgListener != null && tuban.isChose()) {
                    checkImgListener.onCheckChildImgs(tuban);
                }
                ((ConfigTaskUploadActivity) mContext).setUploadNum(n);
                // Redraws the group row as well, so its select-all icon follows the new child
                // state.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group counts as empty; a non-null group must return a non-null record list.
        return groupConfigTuben.get(groupPosition) == null ? 0 : groupConfigTuben.get(groupPosition).getTuben().size();
    }

    @Override
    public UploadGroupConfigTuban getGroup(int groupPosition) {
        return groupConfigTuben.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list is treated as no groups.
        return groupConfigTuben == null ? 0 : groupConfigTuben.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = null;
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            // With no parent passed, no layout params come from the XML root, so GroupViewHolder
            // sets them.
            view = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            groupViewHolder = new GroupViewHolder(view);
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
            view = convertView;
        }

        groupViewHolder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);

        groupViewHolder.nameText.setText(groupConfigTuben.get(groupPosition).getName());

        if (isExpanded) {
            groupViewHolder.openCloseText.setText("收起");
            groupViewHolder.arrowIcon.setImageResource(R.drawable.arror_up);
        } else {
            groupViewHolder.openCloseText.setText("展开");
            groupViewHolder.arrowIcon.setImageResource(R.drawable.arror_down);
        }

        // An empty group does not count as all selected.
        boolean isSelectAll = !CollectionUtil.isEmpty(groupConfigTuben.get(groupPosition).getTuben());
        // Stops at the first unchecked record; the flag stays true only if every record is
        // checked.
        for (ConfigTaskTuban task : groupConfigTuben.get(groupPosition).getTuben()) {
            if (!task.isChose()) {
                isSelectAll = false;
                break;
            }
        }
        if (isSelectAll) {
            groupViewHolder.selectIcon.setSelected(true);
        } else {
            groupViewHolder.selectIcon.setSelected(false);
        }
        groupViewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty group shows a toast and leaves the icon and all state unchanged.
                if (CollectionUtil.isEmpty(groupConfigTuben.get(groupPosition).getTuben())) {
                    Toast.makeText(mContext, "下发任务无数据！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new state is the opposite of the icon, which was bound from isSelectAll. For
                // example, with 2 of 3 records checked the icon is off, so a click checks all 3
                // and reports 3.
                v.setSelected(!v.isSelected());
                if (groupConfigTuben.get(groupPosition).getTuben() != null) {
                    for (ConfigTaskTuban tuban : groupConfigTuben.get(groupPosition).getTuben()) {
                        tuban.setChose(v.isSelected());
                    }
                }
                if (checkImgListener != null && v.isSelected()) {
                    checkImgListener.onCheckGroupImgs(groupConfigTuben.get(groupPosition));
                }

                ((ConfigTaskUploadActivity) mContext).setUploadNum(v.isSelected() ? groupConfigTuben.get(groupPosition).getTuben().size() : 0);
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids stable although they are positions within a group.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setCheckImgListener(CheckImgListener checkImgListener) {
        this.checkImgListener = checkImgListener;
    }

    /**
     * Replaces the group list and redraws; listGroupInfos and the view type keep their values.
     */
    public void setGroupPrjs(List<UploadGroupConfigTuban> groupConfigTuben) {
        this.groupConfigTuben = groupConfigTuben;
        notifyDataSetChanged();
    }

    /**
     * 二级列表子VIewHolder
     */
    private class ChildViewHolder {
        View itemView;

        private TextView nameText;
        private ImageView selectIcon;

        private TextView  timeText;

        private TextView  areaText;

        /**
         * The same holder serves both child layouts, so each of these ids is looked up in
         * whichever layout was inflated.
         */
        public ChildViewHolder(View itemView) {
            this.itemView = itemView;
            selectIcon = itemView.findViewById(R.id.item_upload_task_sel_iv);
            nameText = itemView.findViewById(R.id.item_upload_task_name);
            timeText = itemView.findViewById(R.id.item_upload_task_time);
            areaText = itemView.findViewById(R.id.item_upload_task_mj);
        }
    }

    /**
     * 二级列表父VIewHolder
     */
    private class GroupViewHolder {
        View itemView;

        private ImageView groupIcon;
        private TextView nameText;
        private ImageView selectIcon;
        private ImageView arrowIcon;
        private TextView openCloseText;

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            // Forces a 40dp row height using RelativeLayout params, since the inflate call passed
            // no parent to supply params.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));
            groupIcon = itemView.findViewById(R.id.group_iv);
            selectIcon = itemView.findViewById(R.id.select_group_iv);
            nameText = itemView.findViewById(R.id.item_group_name);
            arrowIcon = itemView.findViewById(R.id.arror_iv);
            openCloseText = itemView.findViewById(R.id.open_close_tv);
        }
    }


    /**
     * The group callback passes the whole group after a select-all, and the child callback passes
     * the single record just checked.
     */
    public interface CheckImgListener {
        void onCheckGroupImgs(UploadGroupConfigTuban uploadGroupConfigTuban);

        void onCheckChildImgs(ConfigTaskTuban configTaskTuban);
    }

}
