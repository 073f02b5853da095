/*
 * Backs an expandable upload list in which each group holds either task projects or, when its
 * house list is non-empty, house galleries, and child rows are drawn from whichever list that
 * group uses. Tapping a group's select icon makes it the single selected group. Every group and
 * its task items are cleared, and in the house case their houses too. The tapped group and each
 * item in its list then take the icon's new state, the hosting TaskUploadActivity receives the
 * selected count, and the optional CheckImgListener is told about the group. Child rows only show
 * each item's stored flag. setGroupPrjs swaps in new data and redraws.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 提交图斑的待上传列表
 *
 */
@SuppressWarnings("unchecked")
public class TaskOtherUploadWeiExAdapter extends BaseExpandableListAdapter
{
	private Context mContext;
	private List<GroupPrj> groupPrjs;
	/**
	 * Optional: when it is null, selecting a group still updates flags and the count but notifies
	 * no listener.
	 */
	private CheckImgListener checkImgListener;// 为了查看图片
	/**
	 * One formatter reused for every child row's time text, using the device's default locale.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Set to true only here in getChildrenCount and never reset to false. The group click handler
	 * checks the tapped group's own house list to choose between task selection and house selection.
	 */
	private boolean isJflz = false;//如果是房屋,展示无二级目录,

	/**
	 * Keeps the caller's list reference itself, so later changes to that list appear on the next
	 * redraw.
	 */
	public TaskOtherUploadWeiExAdapter(Context context, List<GroupPrj> datas)
	{
		this.mContext = context;
		this.groupPrjs = datas;
	}

	@Override
	public int getGroupCount()
	{
		return this.groupPrjs == null ? 0 : groupPrjs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// A group with houses counts its houses only while its task list is also non-null;
		// otherwise the count is the task list size. For example, 4 houses and an empty task list
		// give 4, but 4 houses and a null task list give 0.
		int childerCount = 0;
		if (this.groupPrjs == null)
		{
			return childerCount;
		}
		if(CollectionUtil.isNotEmpty(groupPrjs.get(groupPosition).getJflzFwList())){
			isJflz = true;
			if (this.groupPrjs.get(groupPosition).getTaskPrjList() != null)
			{
				childerCount = this.groupPrjs.get(groupPosition).getJflzFwList().size();
			}
		}else{
			if (this.groupPrjs.get(groupPosition).getTaskPrjList() != null)
			{
				childerCount = this.groupPrjs.get(groupPosition).getTaskPrjList().size();
			}
		}
		return childerCount;
	}

	@Override
	public GroupPrj getGroup(int groupPosition)
	{
		return groupPrjs.get(groupPosition);
	}

	@Override
	public TaskPrj getChild(int groupPosition, int childPosition)
	{
		// Reads the task list for every group, including house groups; getChildView fetches house
		// items from the house list itself.
		return groupPrjs.get(groupPosition).getTaskPrjList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		TaskGroupViewHolder groupViewHolder;
		// Inflates and builds a holder only for a fresh row; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
			groupViewHolder = new TaskGroupViewHolder(convertView);
			convertView.setTag(groupViewHolder);
		} else
		{
			groupViewHolder = (TaskGroupViewHolder) convertView.getTag();
		}
		final GroupPrj groupPrj = groupPrjs.get(groupPosition);
		// Only these three type values set an icon; for any other value a recycled row keeps the
		// icon it last showed.
		if (groupPrj.getGALLERY_TYPE() == 909)
		{
			groupViewHolder.groupIcon.setImageResource(R.drawable.my_snap_icon_s);
		} else if (groupPrj.getGALLERY_TYPE() == 908)
		{
			groupViewHolder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);
		} else if (groupPrj.getGALLERY_TYPE() == 907)
		{
			groupViewHolder.groupIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
		}
		groupViewHolder.nameText.setText(groupPrjs.get(groupPosition).getGroupName());
		if (isExpanded)
		{
			groupViewHolder.openCloseText.setText("收起");
			groupViewHolder.arrowIcon.setImageResource(R.drawable.arror_up);
		} else
		{
			groupViewHolder.openCloseText.setText("展开");
			groupViewHolder.arrowIcon.setImageResource(R.drawable.arror_down);
		}
		final int ggg = groupPosition;
		// Starts the icon from the stored group flag so the toggle in the click handler flips the
		// model's current state.
		groupViewHolder.selectIcon.setSelected(groupPrjs.get(groupPosition).isSelect() ? true : false);
		groupViewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Groups whose house list is empty go through task selection; groups with houses
				// go through house selection.
				if (!CollectionUtil.isNotEmpty(groupPrjs.get(ggg).getJflzFwList())) {
					List<TaskPrj> taskPrjs = groupPrjs.get(ggg).getTaskPrjList();
					if (taskPrjs == null || CollectionUtil.isEmpty(taskPrjs)) {
						Toast.makeText(mContext, groupPrjs.get(ggg).getGroupName() + "无数据！", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Clearing every group before setting the tapped one keeps at most one
						// group selected at a time.
						for (GroupPrj groupPrj : groupPrjs) {
							groupPrj.setSelect(false);
							List<TaskPrj> slist = groupPrj.getTaskPrjList();
							if (slist != null) {
								for (TaskPrj t : slist) {
									t.setSelect(false);
								}
							}
						}
						// Example: tapping an unselected group with 5 tasks clears the others,
						// marks it and its 5 tasks selected and reports 5. Tapping an already
						// selected group leaves it and all others cleared and reports 0.
						v.setSelected(v.isSelected() ? false : true);
						groupPrjs.get(ggg).setSelect(v.isSelected());
						if (taskPrjs != null) {
							for (TaskPrj t : taskPrjs) {
								t.setSelect(v.isSelected());
							}
						}
						((TaskUploadActivity) mContext).setUploadNum(groupPrjs.get(ggg).isSelect() ? taskPrjs.size() : 0);
						// Redraws all rows so the groups cleared above also show unselected icons.
						notifyDataSetChanged();

						if (v.isSelected() && checkImgListener != null) {
							// The loop variable has gone out of scope here, so groupPrj is the
							// tapped group captured from getGroupView.
							checkImgListener.onCheckGroupImgs(groupPrj);
						}
					}
				}
				else{
					List<Gallery> galleryList = groupPrjs.get(ggg).getJflzFwList();
					if (galleryList == null || CollectionUtil.isEmpty(galleryList)) {
						Toast.makeText(mContext, groupPrjs.get(ggg).getGroupName() + "无数据！", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The house branch clears both task and house flags in every group before
						// selecting the tapped group's houses.
						for (GroupPrj groupPrj : groupPrjs) {
							groupPrj.setSelect(false);
							List<TaskPrj> slist = groupPrj.getTaskPrjList();
							if (slist != null) {
								for (TaskPrj t : slist) {
									t.setSelect(false);
								}
							}
							List<Gallery> glist = groupPrj.getJflzFwList();
							if (glist != null) {
								for (Gallery g : glist) {
									g.setSelected(false);
								}
							}
						}
						v.setSelected(v.isSelected() ? false : true);
						groupPrjs.get(ggg).setSelect(v.isSelected());
						if (galleryList != null) {
							for (Gallery g : galleryList) {
								g.setSelected(v.isSelected());
							}
						}
						((TaskUploadActivity) mContext).setUploadNum(groupPrjs.get(ggg).isSelect() ? galleryList.size() : 0);
						notifyDataSetChanged();

						if (v.isSelected() && checkImgListener != null) {
							checkImgListener.onCheckGroupImgs(groupPrj);
						}
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		TaskItemViewHolder itemViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
			itemViewHolder = new TaskItemViewHolder(convertView);
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (TaskItemViewHolder) convertView.getTag();
		}

		GroupPrj groupPrj = groupPrjs.get(groupPosition);
		List<Gallery> galleryList = groupPrj.getJflzFwList();
		// Rows come from the house list whenever it is non-empty, matching the choice made in
		// getChildrenCount.
		if(CollectionUtil.isNotEmpty(galleryList)){
			Gallery g = galleryList.get(childPosition);
			if (g.isSelected()) {
				itemViewHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
			} else {
				itemViewHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
			}
			if(g instanceof TaskJflzFw){
				TaskJflzFw fw = (TaskJflzFw)g;
				// Shows the house's tbbh when it has one, otherwise its fwzl.
				itemViewHolder.nameText.setText(StringUtil.getString(!TextUtils.isEmpty(fw.getTbbh()) ? fw.getTbbh() : fw.getFwzl(), ""));
			} else {
				itemViewHolder.nameText.setText("");
			}
			// The stored time is parsed as a long. A non-numeric value such as "abc" throws, and
			// the row then shows a blank time instead of failing.
			if (!TextUtils.isEmpty(g.getCreatTime()))
			{
				try
				{
					itemViewHolder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(g.getCreatTime()), simpleDateFormat));
				} catch (Exception e)
				{
					itemViewHolder.timeText.setText("");
				}
			} else
			{
				itemViewHolder.timeText.setText("");
			}
			if (TextUtils.isEmpty(g.getMj()))
			{
				itemViewHolder.areaText.setText("0"+"平方米");
			} else
			{
				// Rounds to two decimals with at least one integer digit, so "12.5" shows as
				// "12.50平方米" and an empty value shows as "0平方米".
				DecimalFormat df = new DecimalFormat("##0.00");
				itemViewHolder.areaText.setText(df.format(StringUtil.getDouble(g.getMj(), 0)) + "平方米");
			}
		}
		else{
			final TaskPrj taskPrj = groupPrj.getTaskPrjList().get(childPosition);
			if (taskPrj.isSelect())
			{
				itemViewHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
			} else
			{
				itemViewHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
			}
			// Picks the name text by task type: XFJB shows its code, DCZF its name or else its
			// address, LZGD its tbbh or else its fwzl, and any other non-JFLZ type its project
			// name.
			if (taskPrj instanceof TaskXfjbPrj) {
				TaskXfjbPrj xfjb = (TaskXfjbPrj)taskPrj;
				if (TextUtils.isEmpty(xfjb.getCode())) {
					itemViewHolder.nameText.setText("");
					// An XFJB task with no code yet shows a hint in place of the blank name.
					itemViewHolder.nameText.setHint("编号（提交后生成）");
				} else {
					itemViewHolder.nameText.setText(StringUtil.getString(xfjb.getCode(), ""));
				}
			} else if (taskPrj instanceof TaskDczfPrj) {
				itemViewHolder.nameText.setText(StringUtil.getString(TextUtils.isEmpty(taskPrj.getPrjName()) ? ((TaskDczfPrj) taskPrj).getAddress() : taskPrj.getPrjName(), ""));
			} else if(taskPrj instanceof TaskLzgdPrj) {
				TaskLzgdPrj lzgd = (TaskLzgdPrj)taskPrj;
				itemViewHolder.nameText.setText(StringUtil.getString(!TextUtils.isEmpty(lzgd.getTbbh()) ? lzgd.getTbbh() : lzgd.getFwzl(), ""));
			} else if(taskPrj instanceof TaskJflzPrj){
				// TaskJflzPrj items show an empty name text
				itemViewHolder.nameText.setText("");
			}else
			    itemViewHolder.nameText.setText(StringUtil.getString(taskPrj.getPrjName(), ""));
			if (!TextUtils.isEmpty(taskPrj.getCreateTime())) {
				try {

					itemViewHolder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(taskPrj.getCreateTime()), simpleDateFormat));
				} catch (Exception e) {
					itemViewHolder.timeText.setText("");
				}
			} else {
				itemViewHolder.timeText.setText("");
			}
			// LZGD and JFLZ tasks are measured in 平方米 and every other task type in 亩.
			boolean isLZGD = taskPrj instanceof TaskLzgdPrj;
			String unit = isLZGD?"平方米":"亩";
			if (taskPrj instanceof TaskJflzPrj){
				unit ="平方米";
			}
			if (TextUtils.isEmpty(taskPrj.getArea())) {
				itemViewHolder.areaText.setText("0"+unit);
			} else {
				// Square-metre areas are rounded to two decimals, as in "3.14159" shown as
				// "3.14平方米", while 亩 areas show the stored text unchanged, as in "3.14159亩".
				if (isLZGD | taskPrj instanceof TaskJflzPrj) {
					DecimalFormat df = new DecimalFormat("##0.00");
					itemViewHolder.areaText.setText(df.format(StringUtil.getDouble(taskPrj.getArea(), 0)) + unit);
				}else
				    itemViewHolder.areaText.setText(taskPrj.getArea()+ unit);
			}
		}
		return convertView;
	}

	public void setCheckImgListener(CheckImgListener checkImgListener)
	{
		this.checkImgListener = checkImgListener;
	}

	public interface CheckImgListener
	{
		void onCheckGroupImgs(GroupPrj groupPrj);
	}

	/**
	 * Replaces the whole data list by reference and redraws, so counts and rows come from the new
	 * list.
	 */
	public void setGroupPrjs(List<GroupPrj> groupPrjs)
	{
		this.groupPrjs = groupPrjs;
		notifyDataSetChanged();
	}

	private class TaskGroupViewHolder
	{
		View itemView;

		private ImageView groupIcon;
		private ImageView selectIcon;
		private TextView nameText;
		private TextView openCloseText;
		private ImageView arrowIcon;

		public TaskGroupViewHolder(View itemView1)
		{
			this.itemView = itemView1;
			// Fixes every group row at 40dp tall, converted to pixels for the current screen
			// density.
			itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));

			this.groupIcon = (ImageView) itemView.findViewById(R.id.group_iv);
			this.selectIcon = (ImageView) itemView.findViewById(R.id.select_group_iv);
			this.nameText = (TextView) itemView.findViewById(R.id.item_group_name);
			this.arrowIcon = (ImageView) itemView.findViewById(R.id.arror_iv);
			this.openCloseText = (TextView) itemView.findViewById(R.id.open_close_tv);
		}
	}

	/**
	 * 项目item
	 *
	 */
	private class TaskItemViewHolder
	{
		/**
		 * Holds the child row's views so recycled rows skip repeated findViewById lookups.
		 */
		View itemView;

		private ImageView selectIcon;
		private TextView nameText;
		private TextView timeText;
		private TextView areaText;

		public TaskItemViewHolder(View itemView1)
		{
			this.itemView = itemView1;

			this.selectIcon = (ImageView) itemView.findViewById(R.id.item_upload_task_sel_iv);
			this.nameText = (TextView) itemView.findViewById(R.id.item_upload_task_name);
			this.timeText = (TextView) itemView.findViewById(R.id.item_upload_task_time);
			this.areaText = (TextView) itemView.findViewById(R.id.item_upload_task_mj);
		}
	}
}
