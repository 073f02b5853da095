/*
 * Feeds an ExpandableListView with interest-point groups. Each group row shows its name and its
 * point count, and its points are the children. Both row kinds use Android's built-in simple
 * layouts and fill only text1. setGroups swaps the list and redraws. Ids are plain positions, and
 * hasStableIds says so.
 */
package app.interest.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;

import java.util.List;

/**
 * The point groups of the interest-point panel: one row a group (its name and how many points it
 * holds), its points as the children.
 */
public class InterestListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * May be null. Only getGroupCount checks for this; the other methods are called only for
     * positions below that count.
     */
    private List<InterestBean> groups;

    public InterestListAdapter(Context context, List<InterestBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Replaces the reference, not the contents, then redraws every row.
     */
    public void setGroups(List<InterestBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * The group's point list may be null; getChildrenCount treats that as zero children.
     */
    private List<InterestBean.InterestPointBean> points(int groupPosition) {
        return groups.get(groupPosition).getIntPoints();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<InterestBean.InterestPointBean> points = points(groupPosition);
        return points == null ? 0 : points.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return points(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, which is why hasStableIds returns false.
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
        if (convertView == null) {
            // convertView is reused when the list hands one back, so rows are inflated only when
            // first needed.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        // The title uses getChildrenCount, so a group "A" with 3 points reads "A（3）", and one with
        // null points reads "A（0）".
        InterestBean group = groups.get(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(group.getGroupName() + "（" + getChildrenCount(groupPosition) + "）");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(points(groupPosition).get(childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // true lets child clicks reach the list's child-click listener.
        return true;
    }
}
