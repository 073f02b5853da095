/*
 * Shows areas as groups and their missions as children in an expandable list, each row with a blue
 * or gray check icon, and keeps the selection in the entities themselves. A child tap flips that
 * mission's ischose and recomputes its area's isAllChose. A group tap sets isAllChose and copies
 * the same value into every mission of the area. Both handlers end with notifyDataSetChanged, so
 * every row is rebuilt from the flags and the group icon follows its children. getAreas returns
 * the same list, so callers read the selection from it.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import app.base64.MissionUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaExpandableAdapter extends BaseExpandableListAdapter{

    /**
     * Holds the caller's list after construction; the initial empty list exists only until the
     * constructor replaces it.
     */
    private List<TaskAreaEntity> areas = new ArrayList<>();


    /**
     * The clear empties only the field's own new list. The passed list is then stored by
     * reference, so the flags changed here show up in the caller's list. A null list makes the
     * count methods report no groups.
     */
    public AreaExpandableAdapter(List<TaskAreaEntity> areas) {
        this.areas.clear();
        this.areas = areas;
    }

    public List<TaskAreaEntity> getAreas() {
        return areas;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A group whose listMission is null has no children: this returns null and
        // getChildrenCount returns 0.
        if(areas == null || areas.get(groupPosition).listMission == null){
            return null;
        }
        return areas.get(groupPosition).listMission.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing carries over
        // from a recycled row and the icons come only from ischose below.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_layer_type, parent, false);
        final TextView tvJcbh = convertView.findViewById(R.id.item_two_layer_type_tv_jcbh);
        final ImageView grayIv = convertView.findViewById(R.id.item_two_layer_type_gray_iv);
        final ImageView blueIv = convertView.findViewById(R.id.item_two_layer_type_blue_iv);
        tvJcbh.setText(MissionUtil.getShortTaskNumber(areas.get(groupPosition).listMission.get(childPosition)));
        final LinearLayout ll = convertView.findViewById(R.id.item_two_layer_type);
        LinearLayout ll_content = convertView.findViewById(R.id.item_two_layer_type_content);

        // Exactly one of the two icons is visible. The click handler reads that visibility, not
        // ischose, to decide which way to flip.
        if (areas.get(groupPosition).listMission.get(childPosition).ischose) {
            blueIv.setVisibility(View.VISIBLE);
            grayIv.setVisibility(View.GONE);
        } else {
            blueIv.setVisibility(View.GONE);
            grayIv.setVisibility(View.VISIBLE);
        }

        ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A hidden gray icon means the row shows as chosen, so the tap unchooses it;
                // otherwise the tap chooses it.
                if (grayIv.getVisibility() == View.GONE) {
                    blueIv.setVisibility(View.GONE);
                    grayIv.setVisibility(View.VISIBLE);
                    areas.get(groupPosition).listMission.get(childPosition).ischose = false;
                } else {
                    areas.get(groupPosition).listMission.get(childPosition).ischose = true;
                    blueIv.setVisibility(View.VISIBLE);
                    grayIv.setVisibility(View.GONE);
                }
                // The loop stops at the first unchosen mission and sets isAllChose false; it ends
                // true only when every mission is chosen. For example, with three missions of
                // which two are chosen, the loop reaches the unchosen one and leaves false.
                for (int i = 0; i < areas.get(groupPosition).listMission.size(); i++) {
                    if (!areas.get(groupPosition).listMission.get(i).ischose) {
                        areas.get(groupPosition).isAllChose = false;
                        break;
                    } else {
                        areas.get(groupPosition).isAllChose = true;
                    }
                }
                // Rebuilds all rows so the group row's icon shows the new isAllChose.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(areas == null || areas.get(groupPosition).listMission == null){
            return 0;
        }
        return areas.get(groupPosition).listMission.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(areas == null){
            return null;
        }
        return areas.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if(areas == null){
            return 0;
        }
        return areas.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Like the child rows, each group row is inflated fresh and its icon state comes from
        // isAllChose.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_type, parent, false);
        TextView tvName = convertView.findViewById(R.id.item_layer_type_tv_name);
        TextView tvNumber = convertView.findViewById(R.id.item_layer_type_tv_number);

        // A group without a mission list shows "0个".
        tvNumber.setText(getChildrenCount(groupPosition) + "个");
        final ImageView iv = convertView.findViewById(R.id.item_layer_type_iv);
        final ImageView grayIv = convertView.findViewById(R.id.item_layer_type_gray_iv);
        final ImageView blueIv = convertView.findViewById(R.id.item_layer_type_blue_iv);
        final LinearLayout ll = convertView.findViewById(R.id.item_layer_type);

        tvName.setText(MissionUtil.getAreaLabel(areas.get(groupPosition)));
        if (areas.get(groupPosition).isAllChose) {
            blueIv.setVisibility(View.VISIBLE);
            grayIv.setVisibility(View.GONE);
        } else {
            blueIv.setVisibility(View.GONE);
            grayIv.setVisibility(View.VISIBLE);
        }
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A hidden gray icon means the area shows as all chosen, so the tap clears the
                // area and each of its missions; otherwise it marks them all chosen.
                if (grayIv.getVisibility() == View.GONE) {
                    blueIv.setVisibility(View.GONE);
                    grayIv.setVisibility(View.VISIBLE);
                    areas.get(groupPosition).isAllChose = false;
                    for (int i = 0; i < areas.get(groupPosition).listMission.size(); i++) {
                        areas.get(groupPosition).listMission.get(i).ischose = false;
                    }
                } else {
                    areas.get(groupPosition).isAllChose = true;
                    blueIv.setVisibility(View.VISIBLE);
                    grayIv.setVisibility(View.GONE);
                    for (int i = 0; i < areas.get(groupPosition).listMission.size(); i++) {
                        areas.get(groupPosition).listMission.get(i).ischose = true;
                    }
                }
                notifyDataSetChanged();
            }
        });
        // The arrow points up while the group is expanded and down while it is collapsed.
        iv.setImageResource(isExpanded ? R.drawable.v_arrow_up : R.drawable.v_arrow_down);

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
}
