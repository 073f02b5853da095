/*
 * Expandable adapter for picking members when building a group: WorkGroups are group rows and
 * their personals are children. Children with a pyTitle render as letter separators; the rest show
 * avatar, name and a check mark driven by each person's isChosen flag. This adapter only reads
 * isChosen and never writes it. Group labels pass through StringUtil.getString, and unnamed groups
 * are not hidden.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.util.List;

public class CreateGroupChoseAdapter extends BaseExpandableListAdapter {
    private List<WorkGroup> workGroupList;
    private Context mContext;
    /**
     * False unless the three-argument constructor sets it; when false the check image is hidden,
     * yet the row's selected state is still set from isChosen.
     */
    private boolean isMultiSelect;

    /**
     * The two-argument form leaves isMultiSelect false, so every check mark is hidden.
     */
    public CreateGroupChoseAdapter(Context context, List<WorkGroup> workGroupList) {
        mContext = context;
        this.workGroupList = workGroupList;
    }

    public  CreateGroupChoseAdapter(Context context, List<WorkGroup> workGroupList, boolean isMultiSelect) {
        mContext = context;
        this.workGroupList = workGroupList;
        this.isMultiSelect = isMultiSelect;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return workGroupList.get(groupPosition).getPersonals().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return workGroupList.get(groupPosition).getPersonals().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;

        // A non-null pyTitle marks a letter separator row that holds only the title text.
        if (workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle() != null) {
            view = View.inflate(parent.getContext(), R.layout.layout_contact_item_gap, null);

            TextView gapTv = view.findViewById(R.id.tv_py_title);
            gapTv.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle());
        } else {
            view = View.inflate(parent.getContext(), R.layout.item_create_group_chose_child, null);

            View parentLy = view.findViewById(R.id.ly_parent);

            ImageView headImg = view.findViewById(R.id.iv);
            TextView name = view.findViewById(R.id.tv_name);
            ImageView choseImg = view.findViewById(R.id.iv_chose);

            Glide.with(mContext)
                    .load(workGroupList.get(groupPosition).getPersonals().get(childPosition).getIconUrl())
                    .apply(new RequestOptions().transform(new AvatarTransform()).placeholder(R.mipmap.icon_person_enabled)
                            .error(R.mipmap.icon_person_enabled))
                    .into(headImg);

            name.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getName());
            name.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getName());
            // The check image gets both a selected flag and an explicit drawable, and the
            // ly_parent container is selected too, so layout selectors can restyle the whole row.
            if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isChosen()) {
                choseImg.setSelected(true);
                Glide.with(mContext).load(R.drawable.icon_check_round_tick_blue).into(choseImg);
                parentLy.setSelected(true);
            } else {
                choseImg.setSelected(false);
                Glide.with(mContext).load(R.drawable.icon_check_round_tick_gray).into(choseImg);
                parentLy.setSelected(false);
            }
            // Hiding happens after the selection update, so single-select rows keep ly_parent's
            // selected state without the check mark.
            if (!isMultiSelect) {
                choseImg.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return workGroupList.get(groupPosition).getPersonals() != null ? workGroupList.get(groupPosition).getPersonals().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return workGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return workGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return workGroupList.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CreateGroupHolder holder;

        // Each view this method returns is tagged with a CreateGroupHolder, which the cast relies
        // on.
        if (convertView != null) {
            holder = (CreateGroupHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_contacts_group, null);
            holder = new CreateGroupHolder();
            holder.icon = convertView.findViewById(R.id.iv);
            holder.nameText = convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        }
        if (isExpanded) {
            Glide.with(mContext).load(R.drawable.v_arrow_down).into(holder.icon);
        } else {
            Glide.with(mContext).load(R.mipmap.icon_open).into(holder.icon);
        }

        // The name goes through StringUtil.getString with "null" and the unnamed-group label as
        // extra arguments, and the row is always inflated, so every group gets a visible header
        // here, unlike ContactsExpandAdapter.
        holder.nameText.setText(StringUtil.getString(workGroupList.get(groupPosition).getName(), "null", "未命名分组"));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, separators included.
        return true;
    }

    static class CreateGroupHolder {
        ImageView icon;
        TextView nameText;
    }
}
