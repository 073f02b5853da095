/*
 * Supplies a two-level expandable list of land-type groups, each holding sub-entries in its
 * secondSdlx list, and reads and mutates the caller's list in place. Group and child counts come
 * straight from that list, and every row is inflated afresh and labelled according to displayMode,
 * where 6 puts the coding or index first and 7 puts the name first. Each child's ischose flag
 * picks its check icon. When checkable is false, tapping a child row flips that flag on the shared
 * entry, so the caller can read the selection back from its own list.
 */
package app.adapter2;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LandTypeExpandableAdapter extends BaseExpandableListAdapter {

    // 一级标题数据
    private List<PubDef.SdlxDef> landTypes = new ArrayList<PubDef.SdlxDef>();
    /**
     * Picks between two child styles. True gives a 12dp icon plus blue or gray text and no click
     * handling. False gives a 20dp round tick icon that a tap toggles.
     */
    private boolean checkable = false;
    /**
     * Only 6 and 7 change the labels; any other value leaves the text views as the layouts inflate
     * them.
     */
    private int displayMode;


    /**
     * The list is kept by reference rather than copied, so ischose changes made by taps are
     * visible to the caller.
     */
    public LandTypeExpandableAdapter(List<PubDef.SdlxDef> landTypes, int displayMode, boolean checkable) {
        this.landTypes = landTypes;
        this.displayMode = displayMode;
        this.checkable = checkable;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null list or a group without secondSdlx yields null instead of throwing; an
        // out-of-range position still throws from List.get.
        if (landTypes != null && landTypes.get(groupPosition).secondSdlx != null) {
            return landTypes.get(groupPosition).secondSdlx.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within one group, since they are just the child position.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Every call inflates a new row, so the listener set below never carries over from another
        // position.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_land_type, parent, false);
        View contentview = (View) view.findViewById(R.id.item_two_land_type);
        TextView name = (TextView) view.findViewById(R.id.item_two_land_type_tv_name);
        final ImageView checkView = (ImageView) view.findViewById(R.id.item_two_land_iv_check);

        contentview.setBackgroundColor(Color.parseColor("#f0f0f0"));
        switch (displayMode) {
            // 编码在前
            case 6:
                // Example: coding "0101" with name "A" shows "0101_A" in mode 6 and "A 0101" in
                // mode 7.
                name.setText(landTypes.get(groupPosition).secondSdlx.get(childPosition).coding
                        + "_" + landTypes.get(groupPosition).secondSdlx.get(childPosition).name);
                break;
            // 名称在前
            case 7:
                name.setText(landTypes.get(groupPosition).secondSdlx.get(childPosition).name
                        + " " + landTypes.get(groupPosition).secondSdlx.get(childPosition).coding);
                break;
            default:
                break;
        }

        // In checkable mode, selection shows through both icon and text colour. The other mode
        // shows it through the tick icon alone and leaves the text colour as inflated.
        if (checkable) {
            checkView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(parent.getContext(), 12),
                    DensityUtil.dip2px(parent.getContext(), 12)));

            if (landTypes.get(groupPosition).secondSdlx.get(childPosition).ischose) {
                checkView.setImageResource(R.drawable.cause_blue);
                name.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
            } else {
                checkView.setImageResource(R.drawable.cause_gray);
                name.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
            }
        } else {
            checkView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(parent.getContext(), 20),
                    DensityUtil.dip2px(parent.getContext(), 20)));
            checkView.setImageResource(
                    landTypes.get(groupPosition).secondSdlx.get(childPosition).ischose
                            ? R.drawable.icon_check_round_tick_blue
                            : R.drawable.icon_check_round_tick_gray);
        }

        if (!checkable) {
            // Flips ischose on the list entry and updates only this row's icon, without notifying
            // the adapter, so no other row is rebound.
            contentview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    landTypes.get(groupPosition).secondSdlx.get(childPosition).ischose =
                            !landTypes.get(groupPosition).secondSdlx.get(childPosition).ischose;
                    checkView.setImageResource(
                            landTypes.get(groupPosition).secondSdlx.get(childPosition).ischose
                                    ? R.drawable.icon_check_round_tick_blue
                                    : R.drawable.icon_check_round_tick_gray);
                }
            });
        }


        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same null guard as getChild, so a group lacking secondSdlx shows as having no
        // children and never reaches getChildView.
        if (landTypes != null && landTypes.get(groupPosition).secondSdlx != null) {
            return landTypes.get(groupPosition).secondSdlx.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (landTypes != null) {
            return landTypes.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if (landTypes != null) {
            return landTypes.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_land_type, parent, false);
        TextView name = (TextView) view.findViewById(R.id.item_land_type_tv_name);
        ImageView arrowImage = (ImageView) view.findViewById(R.id.item_land_type_iv);

        switch (displayMode) {
            case 6:
                // Mode 6 zero-pads the index to two digits. Index 3 with stairName "B" shows "03
                // B" and index 12 shows "12 B"; an index of 100 or more prints every digit.
                String showText = (landTypes.get(groupPosition).index < 10 ? "0" : "")
                        + landTypes.get(groupPosition).index
                        + " " + landTypes.get(groupPosition).stairName;
                name.setText(showText);
                break;
            case 7:
                name.setText(landTypes.get(groupPosition).stairName);
                break;
            default:
                break;
        }


        // 当组是展开的时候，使用上箭头的图标
        arrowImage.setImageResource(isExpanded ? R.drawable.v_arrow_up_blue : R.drawable.v_arrow_down);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, regardless of checkable or ischose.
        return true;
    }
}
