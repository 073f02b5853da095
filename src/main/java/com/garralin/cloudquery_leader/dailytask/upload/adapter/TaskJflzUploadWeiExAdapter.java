/*
 * Shows GroupPrj groups in an ExpandableListView, with each group's getJflzFwList items as its
 * children. Child rows reuse the upload row layout and fill their texts only for TaskJflzFw
 * entries. Each group header has a select icon whose click listener makes selection exclusive: it
 * clears the select flags on every group and child, toggles only the tapped group, reports the
 * selected child count to the hosting TaskUploadActivity, redraws, and optionally notifies a
 * CheckImgListener. The selection state lives on the model objects, not in the adapter, so views
 * read it back on each rebind.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TaskJflzUploadWeiExAdapter extends BaseExpandableListAdapter {
    /**
     * May be null; getGroupCount and getChildrenCount then report zero.
     */
    private List<GroupPrj> groupPrjs;
    /**
     * Also used for inflation and toasts, and cast to TaskUploadActivity when a group is selected,
     * so it must be that activity.
     */
    private Context mContext;
    /**
     * Optional; it is called only when a group becomes selected, never when it is cleared.
     */
    private CheckImgListener checkImgListener;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());

    public interface CheckImgListener {
        void onCheckGroupImgs(GroupPrj groupPrj);
    }

    public TaskJflzUploadWeiExAdapter(Context context, List<GroupPrj> groupPrjs) {
        mContext = context;
        this.groupPrjs = groupPrjs;
    }

    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        return groupPrjs.get(groupPosition).getJflzFwList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        WeiExChildHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            viewHolder = new WeiExChildHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WeiExChildHolder) convertView.getTag();
        }
        // Nothing is bound when the child list is empty; getChildrenCount is 0 in that case, so
        // this view should not be requested.
        List<Gallery> jflzFwList = groupPrjs.get(groupPosition).getJflzFwList();
        if (CollectionUtil.isNotEmpty(jflzFwList)) {
            Gallery item = jflzFwList.get(childPosition);
            // The tick reflects the child's own isSelected flag, which group clicks set for every
            // child of the chosen group.
            viewHolder.selectIcon.setImageResource(item.isSelected()?
                    R.drawable.icon_check_round_tick_blue
                    :
                    R.drawable.icon_check_round_tick_gray
            );
            if(item instanceof TaskJflzFw) {
                TaskJflzFw taskJflzFw = (TaskJflzFw) item;
                // Prefers tbbh and falls back to fwzl when tbbh is empty, the same rule
                // TaskJflzUploadAdapter uses.
                viewHolder.nameText.setText(StringUtil.getString(!TextUtils.isEmpty(taskJflzFw.getTbbh()) ? taskJflzFw.getTbbh() : taskJflzFw.getFwzl(), ""));
                // Any parse failure on the stamp, such as non-numeric text, is caught and leaves
                // the time blank.
                if (!TextUtils.isEmpty(taskJflzFw.getCreatTime())) {
                    try {
                        viewHolder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(((TaskJflzFw)item).getCreatTime()), simpleDateFormat));
                    } catch (Exception e) {
                        viewHolder.timeText.setText("");
                    }
                } else {
                    viewHolder.timeText.setText("");
                }
                // Zero shows as "0", and other areas use two decimals, so 12.5 shows as "12.50"
                // before the unit.
                if (taskJflzFw.getFwmj() == 0) {
                    viewHolder.areaText.setText("0"
                            + "平方米"
                    );
                } else {
                    NumberFormat numberFormat = new DecimalFormat("##0.00");
                    viewHolder.areaText.setText(
                            numberFormat.format(taskJflzFw.getFwmj())
                                    + "平方米"
                    );
                }
            } else {
                viewHolder.nameText.setText("");
                viewHolder.timeText.setText("");
                viewHolder.areaText.setText("");
            }
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the group list or that group's child list is null, so a group with no
        // children expands to nothing.
        return groupPrjs != null && groupPrjs.get(groupPosition).getJflzFwList() != null
                ?
                groupPrjs.get(groupPosition).getJflzFwList().size() : 0;
    }

    @Override
    public GroupPrj getGroup(int groupPosition) {
        return groupPrjs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupPrjs == null ? 0 : groupPrjs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        WeiExGroupHolder groupHolder;
        if (convertView == null) {
            // The view is inflated with no parent, which drops the root layout params from the
            // XML; WeiExGroupHolder sets them again.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            groupHolder = new WeiExGroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (WeiExGroupHolder) convertView.getTag();
        }
        GroupPrj galleryPrj = groupPrjs.get(groupPosition);
        // Types 909, 908 and 907 each pick a header icon; any other type leaves whatever icon the
        // recycled view last showed.
        if (galleryPrj.getGALLERY_TYPE() == 909) {
            groupHolder.groupIcon.setImageResource(R.drawable.my_snap_icon_s);
        } else if(galleryPrj.getGALLERY_TYPE() == 908) {
            groupHolder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);
        } else if(galleryPrj.getGALLERY_TYPE() == 907) {
            groupHolder.groupIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }
        groupHolder.nameText.setText(groupPrjs.get(groupPosition).getGroupName());
        // The label and the arrow follow the expanded state each time the header is rebound.
        if (isExpanded) {
            groupHolder.openCloseText.setText("收起");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_up);
        } else {
            groupHolder.openCloseText.setText("展开");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_down);
        }
        // The view's selected state is loaded from the model here, so the click handler below can
        // toggle from the group's current isSelect value.
        groupHolder.selectIcon.setSelected(groupPrjs.get(groupPosition).isSelect());
        groupHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Gallery> taskItemPrjs = groupPrjs.get(groupPosition).getJflzFwList();

                // A group with no children cannot be selected; a toast names the group and the
                // model stays unchanged.
                if (CollectionUtil.isEmpty(taskItemPrjs)) {
                    String groupName = groupPrjs.get(groupPosition).getGroupName();
                    Toast.makeText(mContext, groupName + "无数据！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clearing every group and child first makes selection exclusive: picking group B
                // while group A is selected drops A and all of A's children.
                for (GroupPrj prj : groupPrjs) {
                    prj.setSelect(false);
                    List<Gallery> prjs = prj.getJflzFwList();
                    if (prjs != null) {
                        for (Gallery fw : prjs) {
                            fw.setSelected(false);
                        }
                    }
                }
                // This toggle happens after the clearing pass, so a tap on an already selected
                // group leaves nothing selected, while a tap on an unselected group selects only
                // that group.
                view.setSelected(!view.isSelected());
                groupPrjs.get(groupPosition).setSelect(view.isSelected());
                // Copies the group's new state to each of its children, so a selected group with 5
                // children reports an upload count of 5, and a cleared group reports 0.
                if (taskItemPrjs != null) {
                    for (Gallery prj : taskItemPrjs) {
                        prj.setSelected(view.isSelected());
                    }
                }
                ((TaskUploadActivity) mContext).setUploadNum(groupPrjs.get(groupPosition).isSelect() ? taskItemPrjs.size() : 0);
                // This refresh redraws every header and child so the ticks show the cleared flags
                // of the other groups.
                notifyDataSetChanged();
                // The listener receives galleryPrj as it was captured when this header was bound.
                if (view.isSelected() && checkImgListener != null) {
                    checkImgListener.onCheckGroupImgs(galleryPrj);
                }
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

    private class WeiExChildHolder {
        View itemView;
        ImageView selectIcon;
        TextView nameText;
        TextView timeText;
        TextView areaText;

        WeiExChildHolder(View itemView) {
            this.itemView = itemView;
            this.selectIcon = itemView.findViewById(R.id.item_upload_task_sel_iv);
            this.nameText = itemView.findViewById(R.id.item_upload_task_name);
            this.timeText = itemView.findViewById(R.id.item_upload_task_time);
            this.areaText = itemView.findViewById(R.id.item_upload_task_mj);
        }
    }

    private class WeiExGroupHolder {
        View itemView;
        ImageView groupIcon;
        ImageView selectIcon;
        TextView nameText;
        ImageView arrowIcon;
        TextView openCloseText;

        WeiExGroupHolder(View itemView) {
            this.itemView = itemView;
            // The header is given a full-width row 40dp high, converted to pixels for the current
            // screen density.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, 40)
            ));
            this.groupIcon = itemView.findViewById(R.id.group_iv);
            this.selectIcon = itemView.findViewById(R.id.select_group_iv);
            this.nameText = itemView.findViewById(R.id.item_group_name);
            this.arrowIcon = itemView.findViewById(R.id.arror_iv);
            this.openCloseText = itemView.findViewById(R.id.open_close_tv);
        }
    }

    public void setCheckImgListener(CheckImgListener checkImgListener) {
        this.checkImgListener = checkImgListener;
    }

    /**
     * Replaces the group list by reference and redraws; the selection flags already stored on the
     * new objects are shown as they are.
     */
    public void setGroupPrjs(List<GroupPrj> groupPrjs) {
        this.groupPrjs = groupPrjs;
        notifyDataSetChanged();
    }
}
