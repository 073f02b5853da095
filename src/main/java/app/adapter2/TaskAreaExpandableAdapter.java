/*
 * Feeds an expandable list in which each group is a TaskAreaEntity and its children are the
 * entries of its listMission. Group rows show an area label from MissionUtil.getAreaLabel and a
 * child count with the suffix "个". Child rows show a shortened task number from
 * MissionUtil.getShortTaskNumber. Every row is inflated anew on each call, and each row layout has
 * its inner LinearLayout set to GONE.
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

public class TaskAreaExpandableAdapter extends BaseExpandableListAdapter {

	// 一级标题数据
	private List<TaskAreaEntity> taskAreas = new ArrayList<TaskAreaEntity>();;

	public TaskAreaExpandableAdapter(List<TaskAreaEntity> taskAreas) {
		// clear() empties only the field's initial empty ArrayList before it is replaced, so the
		// caller's list is not cleared; the caller's list is then held by reference.
		this.taskAreas.clear();
		this.taskAreas = taskAreas;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A null area list or a group without listMission yields null instead of throwing.
		if (taskAreas != null && taskAreas.get(groupPosition).listMission != null) {
			return taskAreas.get(groupPosition).listMission.get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group, so they repeat across groups.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_layer_type, parent, false);
		TextView name = (TextView) view.findViewById(R.id.item_two_layer_type_tv_jcbh);
		ImageView grayView = (ImageView) view.findViewById(R.id.item_two_layer_type_gray_iv);
		ImageView blue_iv = (ImageView) view.findViewById(R.id.item_two_layer_type_blue_iv);
		// There is no null guard here. It relies on getChildrenCount returning 0 for a null
		// listMission, so this method is never asked for children of such a group.
		name.setText(MissionUtil.getShortTaskNumber(taskAreas.get(groupPosition).listMission.get(childPosition)));
		LinearLayout view2 = (LinearLayout) view.findViewById(R.id.item_two_layer_type);
		// Hides the item_two_layer_type sub-layout on every bind, so only the parts outside it
		// stay visible.
		view2.setVisibility(View.GONE);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (taskAreas != null && taskAreas.get(groupPosition).listMission != null) {
			return taskAreas.get(groupPosition).listMission.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (taskAreas != null) {
			return taskAreas.get(groupPosition);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		// A null area list gives zero groups, so the list renders empty.
		if (taskAreas != null) {
			return taskAreas.size();
		}
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_type, parent, false);
		TextView name = (TextView) view.findViewById(R.id.item_layer_type_tv_name);
		TextView number = (TextView) view.findViewById(R.id.item_layer_type_tv_number);
		// A group without a mission list shows "0个". A group with three missions shows
		// "3个".
		number.setText(getChildrenCount(groupPosition) + "个");
		ImageView arrowImage = (ImageView) view.findViewById(R.id.item_layer_type_iv);
		ImageView grayview = (ImageView) view.findViewById(R.id.item_layer_type_gray_iv);
		ImageView blueview = (ImageView) view.findViewById(R.id.item_layer_type_blue_iv);
		LinearLayout viewItem = (LinearLayout) view.findViewById(R.id.item_layer_type);

		name.setText(MissionUtil.getAreaLabel(taskAreas.get(groupPosition)));
		// Hides the item_layer_type sub-layout on every group bind, leaving the name, count and
		// arrow outside it.
		viewItem.setVisibility(View.GONE);
		// 当组是展开的时候，使用上箭头的图标
		arrowImage.setImageResource(isExpanded ? R.drawable.v_arrow_up : R.drawable.v_arrow_down);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are reported as unstable, which matches their being plain positions.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
