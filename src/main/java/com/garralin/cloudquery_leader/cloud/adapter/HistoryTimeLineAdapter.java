/*
 * Turns a list of GroupHistoryImg groups into timeline cells, each with a centre dot whose
 * selected state mirrors the group, a date label with the group's image count, and a connector on
 * each side. The first cell hides its left connector and the last cell hides its right one, so the
 * line ends at the outer dots. Taps are reported as adapter positions to a listener set through
 * setOnItemClickListener. updateData swaps the whole list and redraws every cell.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.GroupHistoryImg;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.List;

public class HistoryTimeLineAdapter extends RecyclerView.Adapter<HistoryTimeLineAdapter.TimeLineViewHolder>
{
	/**
	 * May be null; getItemCount then reports zero rows, so no cell is bound.
	 */
	private List<GroupHistoryImg> groupHistoryImgList;
	
	private OnItemClickListener onItemClickListener;
	
	class TimeLineViewHolder extends RecyclerView.ViewHolder
	{
		View divLeft ;
		View divRight ;
		ImageView ivMiddle ;
		TextView tvTime ;
		
		public TimeLineViewHolder(View itemView)
		{
			super(itemView);
			divLeft = itemView.findViewById(R.id.div_left) ;
			divRight = itemView.findViewById(R.id.div_right) ;
			ivMiddle = (ImageView) itemView.findViewById(R.id.iv_middle);
			tvTime = (TextView) itemView.findViewById(R.id.tv_time) ;
		}
	}

	public interface OnItemClickListener
	{
		void onItemClicked(int pos) ;
	}
	
	public HistoryTimeLineAdapter(List<GroupHistoryImg> groupHistoryImgList)
	{
		this.groupHistoryImgList = groupHistoryImgList;
	}
	
	@Override
	public int getItemCount()
	{
		return groupHistoryImgList == null ? 0 : groupHistoryImgList.size();
	}
	
	@Override
	public void onBindViewHolder(final TimeLineViewHolder holder, final int position)
	{
		final GroupHistoryImg group = groupHistoryImgList.get(position) ;
		
		// Both connectors go back to visible first because holders are recycled; otherwise a view
		// that once showed an end cell would keep its hidden connector in a middle position.
		holder.divLeft.setVisibility(View.VISIBLE) ;
		holder.divRight.setVisibility(View.VISIBLE) ;
		if(holder.getAdapterPosition() == 0)
		{
			holder.divLeft.setVisibility(View.INVISIBLE) ;
		}
		// With a single item both checks hold, so both connectors are hidden.
		if(holder.getAdapterPosition() == getItemCount()-1)
		{
			holder.divRight.setVisibility(View.INVISIBLE) ;
		}
		holder.ivMiddle.setSelected(group.isSel());
		StringBuilder sb = new StringBuilder() ;
		sb.append(group.getDate()) ;
		// Example: a date with three images shows as date followed by "(3)", while an empty image
		// list shows the date alone.
		if(CollectionUtil.isNotEmpty(group.getImgs()))
		{
			sb.append("(") ;
			sb.append(group.getImgs().size()) ;
			sb.append(")") ;
		}
		holder.tvTime.setText(sb.toString());
		
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(onItemClickListener != null)
				{
					// The position is read when the tap happens rather than taken from the bind,
					// so it stays correct after items move; it can be RecyclerView.NO_POSITION
					// (-1) if the item was removed.
					onItemClickListener.onItemClicked(holder.getAdapterPosition()) ;
				}
			}
		});
	}
	
	@Override
	public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext()) ;
		View itemView = layoutInflater.inflate(R.layout.item_timeline, parent, false);
		return new TimeLineViewHolder(itemView);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}
	
	public void updateData(List<GroupHistoryImg> groupHistoryImgList)
	{
		this.groupHistoryImgList = groupHistoryImgList ;
		notifyDataSetChanged();
	}
}
