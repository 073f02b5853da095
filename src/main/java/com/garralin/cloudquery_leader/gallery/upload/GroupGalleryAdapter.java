/*
 * Adapts a list of GroupGallery to an expandable list using only the platform's stock row layouts.
 * It keeps the list it is handed, not a copy, and refreshData swaps in a new list and redraws.
 * Group and child ids are just positions and hasStableIds is false, so the view rebinds rows by
 * position after each change. The choice flags are read from the group and gallery objects on
 * every bind, so toggling them and calling notifyDataSetChanged is enough to redraw the checks.
 */
package com.garralin.cloudquery_leader.gallery.upload;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GroupGallery;

import java.util.List;

/**
 * The upload screens' galleries in groups (mine, shared, ...): a group row with its name, its
 * count and whether the whole group is chosen; a checked row per gallery (Gallery.isChoice). The
 * screens toggle the choices and call notifyDataSetChanged.
 */
public class GroupGalleryAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final String roleId;
    private List<GroupGallery> groups;

    public GroupGalleryAdapter(Context context, String roleId, List<GroupGallery> groups) {
        this.context = context;
        this.roleId = roleId;
        this.groups = groups;
    }

    public void refreshData(List<GroupGallery> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    private List<Gallery> galleries(int groupPosition) {
        return groups.get(groupPosition).getGalleries();
    }

    @Override
    public int getGroupCount() {
        // A null list shows as no groups; the other methods index the list directly and are only
        // asked for positions below this count.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Gallery> galleries = galleries(groupPosition);
        // A group whose gallery list is null shows no rows instead of failing.
        return galleries == null ? 0 : galleries.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return galleries(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids; with hasStableIds false the list does not rely on them across
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are recycled: a layout is inflated only when there is no convertView, otherwise the
        // old one is refilled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        GroupGallery group = groups.get(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                (group.isSelect() ? "✓ " : "") + group.getGroupName() + "（" + getChildrenCount(groupPosition) + "）");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        Gallery gallery = galleries(groupPosition).get(childPosition);
        CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        // Falls back to getName when the gallery name is null or empty.
        text.setText(TextUtils.isEmpty(gallery.getGalleryName()) ? gallery.getName() : gallery.getGalleryName());
        // The check is set on every bind because a recycled row may still show another gallery's
        // state.
        text.setChecked(gallery.isChoice);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's click listener.
        return true;
    }
}
