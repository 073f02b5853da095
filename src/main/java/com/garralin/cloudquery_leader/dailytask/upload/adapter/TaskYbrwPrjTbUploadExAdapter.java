/*
 * Backs a read-only expandable list of pending uploads grouped by project. Each group row shows
 * its project's name and an expand or collapse label. Each child row shows one gallery's tbbh,
 * last-modified time and area in 亩. Both holders hide their selection icons and no click handling
 * is set, so the adapter only displays data. Counts and lookups come straight from each group's
 * gallery list, and setGroupPrjTbs swaps in a new list and redraws.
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

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrjTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 任务模块图斑的待上传列表
 * 
 *
 */
public class TaskYbrwPrjTbUploadExAdapter extends BaseExpandableListAdapter
{
	private Context mContext;
	private List<GroupPrjTb> groupPrjTbs;
	
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	
	/**
	 * Keeps the caller's list reference, not a copy, so the caller's later changes show on the
	 * next redraw.
	 */
	public TaskYbrwPrjTbUploadExAdapter(Context context, List<GroupPrjTb> datas)
	{
		this.mContext = context;
		this.groupPrjTbs = datas;
	}

	@Override
	public int getGroupCount()
	{
		return this.groupPrjTbs == null ? 0 : groupPrjTbs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int childerCount = 0;
		if (this.groupPrjTbs == null)
		{
			return childerCount;
		}
		// A group whose gallery list is null reports zero children, so getChildView is not asked
		// for rows from that list.
		if (this.groupPrjTbs.get(groupPosition).getGalleryList() != null)
		{
			childerCount = this.groupPrjTbs.get(groupPosition).getGalleryList().size();
		}
		return childerCount;
	}

	@Override
	public GroupPrjTb getGroup(int groupPosition)
	{
		return groupPrjTbs.get(groupPosition);
	}

	@Override
	public Gallery getChild(int groupPosition, int childPosition)
	{
		// Indexes the group's gallery list directly; positions must lie within the count reported
		// by getChildrenCount.
		return groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);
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
		TaskYbrwGroupViewHolder groupViewHolder;
		// Inflates and builds a holder only for a fresh row; recycled rows reuse the holder kept
		// in the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_ybrw_group_layout, null);
			groupViewHolder = new TaskYbrwGroupViewHolder(convertView);
			convertView.setTag(groupViewHolder);
		} else
		{
			groupViewHolder = (TaskYbrwGroupViewHolder) convertView.getTag();
		}
		final GroupPrjTb groupPrjTb = groupPrjTbs.get(groupPosition);
		// Each group must carry a non-null project, because its name is read here without a check.
		groupViewHolder.nameText.setText(groupPrjTbs.get(groupPosition).getPrj().getPrjName());
		// The label follows the list's expanded state each time the row is bound, since recycled
		// rows may come from either state.
		if (isExpanded)
		{
			groupViewHolder.toggleText.setText("收起");
		} else
		{
			groupViewHolder.toggleText.setText("展开");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		TaskYbrwChildViewHolder itemViewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
			itemViewHolder = new TaskYbrwChildViewHolder(convertView);
			convertView.setTag(itemViewHolder);
		} else
		{
			itemViewHolder = (TaskYbrwChildViewHolder) convertView.getTag();
		}
		
		GroupPrjTb groupPrjTb = groupPrjTbs.get(groupPosition);
		final Gallery g = groupPrjTb.getGalleryList().get(childPosition);
		itemViewHolder.nameText.setText(StringUtil.getString(g.getTbbh(), ""));
		// The last-modified time is parsed as a long. A non-numeric value throws and leaves the
		// time blank rather than failing the row.
		if (!TextUtils.isEmpty(g.getLastModifyTime()))
		{
			try
			{
				itemViewHolder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(g.getLastModifyTime()), simpleDateFormat));
			} catch (Exception e)
			{
				itemViewHolder.timeText.setText("");
			}
		} else
		{
			itemViewHolder.timeText.setText("");
		}
		// The area is shown as stored, without rounding, so "3.14159" becomes "3.14159亩" and an
		// empty value becomes "0亩".
		if (TextUtils.isEmpty(g.getMj()))
		{
			itemViewHolder.areaText.setText("0"+"亩");
		} else
		{
			itemViewHolder.areaText.setText(g.getMj()+ "亩");
		}
		return convertView;
	}
	
	/**
	 * Replaces the whole list by reference and redraws, so counts and rows come from the new data.
	 */
	public void setGroupPrjTbs(List<GroupPrjTb> groupPrjTbs)
	{
		this.groupPrjTbs = groupPrjTbs;
		notifyDataSetChanged();
	}

	private class TaskYbrwGroupViewHolder
	{
		View itemView;

		private ImageView selectIcon;
		private TextView nameText;
		private TextView toggleText;

		public TaskYbrwGroupViewHolder(View itemView1)
		{
			this.itemView = itemView1;
			// Fixes each group row at 40dp tall, converted to pixels for the current screen
			// density.
			itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));

			this.selectIcon = (ImageView) itemView.findViewById(R.id.sel_iv);
			this.nameText = (TextView) itemView.findViewById(R.id.item_prj_name);
			this.toggleText = (TextView) itemView.findViewById(R.id.open_close_tv);
			// The group selection icon is hidden for good, since this list offers no group
			// selection.
			this.selectIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 项目item
	 * 
	 *
	 */
	private class TaskYbrwChildViewHolder
	{
		/**
		 * Holds the child row's views so recycled rows skip repeated findViewById lookups.
		 */
		View itemView;

		private ImageView selectIcon;
		private TextView nameText;
		private TextView timeText;
		private TextView areaText;

		public TaskYbrwChildViewHolder(View itemView1)
		{
			this.itemView = itemView1;
			
			this.selectIcon = (ImageView) itemView.findViewById(R.id.item_upload_task_sel_iv);
			this.nameText = (TextView) itemView.findViewById(R.id.item_upload_task_name);
			this.timeText = (TextView) itemView.findViewById(R.id.item_upload_task_time);
			this.areaText = (TextView) itemView.findViewById(R.id.item_upload_task_mj);
			
			// The child selection icon is hidden because rows in this list show data only and
			// cannot be selected.
			this.selectIcon.setVisibility(View.GONE);
		}
	}
}
