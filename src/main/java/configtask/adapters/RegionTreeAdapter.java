/*
 * Feeds an expandable list two levels deep: each RegionEntity in the given list is a group, and
 * the entities from its getRegionEntityList are its children. Both row kinds show a name and a
 * chosen marker read from the entity's isChosen, and group rows also show an arrow matching their
 * expanded state. Group taps are not handled here; they are forwarded by position to a
 * RegionActionListener, and the adapter itself never changes chosen flags or expansion. Those come
 * back only through the entities and the isExpanded argument when the list is redrawn.
 */
package configtask.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

import java.util.List;

public class RegionTreeAdapter extends BaseExpandableListAdapter {

    /**
     * The constructor stores this reference without copying, so the caller's later edits to the
     * list appear on the next redraw.
     */
    private List<RegionEntity> regions;
    private RegionActionListener listener;

    /**
     * Callbacks carry only the group index. Choosing comes from the group's choose area or its
     * name, and expanding comes from the arrow icon.
     */
    public interface RegionActionListener{
        public void onGroupChosen(int position);
        public void onGroupExpand(int position);
    }

    public void setListener(RegionActionListener listener) {
        this.listener = listener;
    }

    public RegionTreeAdapter(List<RegionEntity> regions){
        this.regions = regions;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return regions.get(groupPosition).getRegionEntityList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the entity hash codes, and hasStableIds returns false, so the list does not rely
        // on them to track rows across data changes.
        return regions.get(groupPosition).getRegionEntityList().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder childViewHolder;

        // Standard holder reuse: a fresh row is inflated and its views looked up once and stored
        // as the tag, and a recycled row reads them back from the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_area_sys, null);

            childViewHolder = new ChildViewHolder();
            childViewHolder.chosenMark = (ImageView) convertView.findViewById(R.id.iv_chosen_mark);
            childViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_region_name);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder= (ChildViewHolder) convertView.getTag();
        }
        //设置数据
        childViewHolder.chosenMark.setVisibility(regions.get(groupPosition).getRegionEntityList().get(childPosition).isChosen() ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or not
        // a child is chosen; String.valueOf turns a null name into the text "null".
        childViewHolder.chosenMark.setSelected(regions.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
        childViewHolder.nameView.setText(String.valueOf(regions.get(groupPosition).getRegionEntityList().get(childPosition).getName()));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
       // A group whose child list is null reports 0 children instead of failing.
       return regions.get(groupPosition).getRegionEntityList() != null ? regions.get(groupPosition).getRegionEntityList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return regions.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null region list shows as an empty tree.
        return regions != null ? regions.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return regions.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_multi_area_sys, null);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.chooseArea = convertView.findViewById(R.id.view_chose);
            groupViewHolder.chosenIcon = (ImageView) convertView.findViewById(R.id.iv_parent_chosen);
            groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_parent_name);
            groupViewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_parent_level);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder= (GroupViewHolder) convertView.getTag();
        }
        // Group rows use the same rule as children: the chosen icon keeps its space when hidden
        // and is marked selected only for a chosen group.
        groupViewHolder.chosenIcon.setVisibility(regions.get(groupPosition).isChosen() ? View.VISIBLE : View.INVISIBLE);
        groupViewHolder.chosenIcon.setSelected(regions.get(groupPosition).isChosen());
        groupViewHolder.nameView.setText(String.valueOf(regions.get(groupPosition).getName()));

        // The arrow follows the isExpanded argument from the list, not any flag on the entity.
        if (isExpanded){//展开
            groupViewHolder.levelIcon.setImageResource(R.drawable.arror_down);
        }else {//收起
            groupViewHolder.levelIcon.setImageResource(R.drawable.arror_up);
        }
        // Listeners are set again on every bind because a recycled row would otherwise report the
        // group position it was first built for.
        groupViewHolder.chooseArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //行政区域选中
                if(listener != null){
                    listener.onGroupChosen(groupPosition);
                }
            }
        });
        groupViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //行政区域选中
                if(listener != null){
                    listener.onGroupChosen(groupPosition);
                }
            }
        });
        // Only the arrow asks for expansion; whether the group actually opens is up to the
        // listener.
        groupViewHolder.levelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //行政区域展开
                if(listener != null){
                    listener.onGroupExpand(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupViewHolder {
        ImageView chosenIcon;
        TextView nameView;
        View chooseArea;
        ImageView levelIcon;

    }

    static class ChildViewHolder {
        ImageView chosenMark;
        TextView nameView;
    }
}
