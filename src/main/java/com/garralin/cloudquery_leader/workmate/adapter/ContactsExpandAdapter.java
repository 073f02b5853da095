/*
 * Expandable list adapter for a contacts screen: each WorkGroup is a group row and its
 * getPersonals() entries are child rows. Children with a pinyin title render as letter separators,
 * others as person rows with a Glide-loaded avatar and a role badge. Groups with a null or empty
 * name collapse to a zero-height view, so their members show without a header. The constructor
 * keeps the caller's list reference and every method reads it directly.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.util.List;

public class ContactsExpandAdapter extends BaseExpandableListAdapter {
    private List<WorkGroup> workGroupList;
    private Context mContext;

    public ContactsExpandAdapter(Context context, List<WorkGroup> workGroupList) {
        mContext = context;
        this.workGroupList = workGroupList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return workGroupList.get(groupPosition).getPersonals().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the person's hashCode, so two people with equal hashes share an id.
        return workGroupList.get(groupPosition).getPersonals().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is not reused for children; each call inflates the layout that matches the
        // current item, either the separator or the person row.
        View view;

        // A non-null pyTitle marks a letter separator entry instead of a person; its title is the
        // whole row.
        if (workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle() != null) {
            view = View.inflate(parent.getContext(), R.layout.layout_contact_item_gap, null);

            TextView gapTv = view.findViewById(R.id.tv_py_title);
            gapTv.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle());
        } else {
            view = View.inflate(parent.getContext(), R.layout.item_contacts_child, null);

            ImageView iv = view.findViewById(R.id.iv);
            // An accid that is empty, null or the literal string "null" shows
            // icon_person_not_enabled and skips loading getIconUrl.
            if (!TextUtils.isEmpty(workGroupList.get(groupPosition).getPersonals().get(childPosition).getAccid()) &&
                    !"null".equals(workGroupList.get(groupPosition).getPersonals().get(childPosition).getAccid())) {
                // Placeholder and error image are the same enabled icon, so a missing or failing
                // avatar URL still shows a normal person icon.
                Glide.with(mContext).load(workGroupList.get(groupPosition).getPersonals().get(childPosition).getIconUrl())
                        .apply(new RequestOptions().transform(new AvatarTransform()).placeholder(R.mipmap.icon_person_enabled)
                                .error(R.mipmap.icon_person_enabled))
                        .into(iv);
            } else {
                Glide.with(mContext).load(R.mipmap.icon_person_not_enabled).into(iv);
            }

            TextView nameText = view.findViewById(R.id.tv_name);

            nameText.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getName());

            TextView tvIsLiaison = view.findViewById(R.id.tv_is_liaison);
            if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isLiaison() ||
                    workGroupList.get(groupPosition).getPersonals().get(childPosition).isAdmin()) {
                tvIsLiaison.setVisibility(View.VISIBLE);

                if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isLiaison()) {
                    tvIsLiaison.setText("联络员");
                }
                // Checked after the liaison test, so a person who is both liaison and admin shows
                // the admin label.
                if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isAdmin()) {
                    tvIsLiaison.setText("管理员");
                }
            } else {
                tvIsLiaison.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose personals is null reports 0 children instead of throwing.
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
        // 未命名的分组显示为高度为0的空视图
        if (workGroupList.get(groupPosition).getName() == null || "".equals(workGroupList.get(groupPosition).getName())) {
            // This untagged view fails the instanceof check below if it comes back as convertView,
            // so a fresh group layout is inflated then.
            View v = new View(mContext);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    0);
            v.setLayoutParams(lp);
            return v;
        }

        ContactsGroupHolder holder;

        if (convertView != null && convertView.getTag() instanceof ContactsGroupHolder) {
            holder = (ContactsGroupHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_contacts_group, null);
            holder = new ContactsGroupHolder();
            holder.icon = convertView.findViewById(R.id.iv);
            holder.nameText = convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        }
        // The arrow is reloaded on every bind because a recycled holder may come from a group in
        // the other expansion state.
        if (isExpanded) {
            Glide.with(mContext).load(R.drawable.v_arrow_down).into(holder.icon);
        } else {
            Glide.with(mContext).load(R.mipmap.icon_open).into(holder.icon);
        }

        holder.nameText.setText(workGroupList.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, separators included, so click handlers must check
        // pyTitle themselves.
        return true;
    }

    /**
     * Kept in the group row's tag so reused rows skip findViewById.
     */
    static class ContactsGroupHolder {
        ImageView icon;
        TextView nameText;
    }
}
