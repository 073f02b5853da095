/*
 * Binds a flat list of ConfigTaskTuban tasks to item_task_upload rows for an upload screen.
 * getView reuses rows through ItemViewHolder and shows the select icon only in the selectable
 * upload mode. It tints that icon by each task's chosen flag and fills name, area and creation
 * time by scanning the task's fields. Row taps go by position to an optional OnItemClickLitener.
 * setPrjList swaps in a new list and mode, then redraws.
 */
package com.garralin.cloudquery_gansu.configtask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.gallery.upload.UploadActivity;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfigTaskUploadAdapter extends BaseAdapter {
	/**
	 * Reused by every row to render creation times at minute precision in the device's default
	 * locale.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat
			("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Holds the caller's list itself, not a copy, and the constructor replaces this initial empty
	 * list.
	 */
	private List<ConfigTaskTuban> configTaskTuben = new ArrayList<ConfigTaskTuban>();
	private OnItemClickLitener mOnItemClickLitener;
	/**
	 * Compared with UploadActivity.UPLOAD_TYPE_SELECTABLE on each bind to decide whether the
	 * select icon is shown.
	 */
	private int uploadType;
	
	public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben,int uploadType) {
		super();
		this.configTaskTuben = configTaskTuben;
		this.uploadType = uploadType;
	}

	@Override
	public int getCount() {
		return configTaskTuben.size();
	}

	@Override
	public Object getItem(int position) {
		return configTaskTuben.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// 初始话item的Holder
		ItemViewHolder holder;
		// A new row is inflated against parent without attaching, so it gets the parent's layout
		// params. Recycled rows reuse the holder kept in their tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_task_upload, parent, false);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		if(uploadType == UploadActivity.UPLOAD_TYPE_SELECTABLE){
			holder.selectIcon.setVisibility(View.VISIBLE);
		}else{
			holder.selectIcon.setVisibility(View.GONE);
		}
		ConfigTaskTuban configTaskTuban = this.configTaskTuben.get(position);
		// The icon image is set on every bind because a recycled row may still show another task's
		// state.
		if(configTaskTuban.isChose()){
			holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
		}else{
			holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
		}
		List<TaskField> fields = configTaskTuban.getTaskFields();
		// Counts the three shown fields found so the scan can stop early. The views are cleared
		// first so a field that is absent shows blank.
		holder.nameText.setText("");
		holder.areaText.setText("");
		holder.timeText.setText("");
		int tempCount = 0;
		for(TaskField field : fields){
			if(field.f_fieldname.equals("f_tbmc")){
				holder.nameText.setText(StringUtil.getString((String) field.getValue(),""));
				tempCount++;
			}
			else if(field.f_fieldname.equals("f_tbmj")){
				// A zero area shows blank rather than "0亩". The value may be any number or text.
				Object mj = field.getValue();
				// For example, 0 or 0.0 gives blank, 12.5 gives "12.5亩", text "abc" gives "abc亩",
				// and null or empty text gives blank.
				if((mj instanceof Number && ((Number) mj).doubleValue() == 0)
						|| TextUtils.isEmpty(mj == null ? null : mj.toString())){
					holder.areaText.setText("");
				}else{
					holder.areaText.setText(field.getValue()+"亩");
				}
				tempCount++;
			}
			else if(field.f_fieldname.equals("f_createtime")){
				// The stamp is stored as text. Text that Long.parseLong rejects, such as "n/a", is
				// caught and shows blank.
				if(TextUtils.isEmpty((String)field.getValue()))
					holder.timeText.setText("");
				else {
					try {
						holder.timeText.setText(TimeUtil.stampToDate(Long.parseLong((String) field.getValue()), simpleDateFormat));
					} catch (Exception e) {
						holder.timeText.setText("");
					}
				}
				tempCount++;
			}
			if (tempCount == 3) {
				break;
			}
		}
		
		
		// Set on each bind so the captured position matches the task now in this recycled row.
		// With no listener registered, a tap does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(position);
                }
			}
		});
		return convertView;
	}
	
	public interface OnItemClickLitener {
        void onItemClick(int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

	class ItemViewHolder {
		private ImageView selectIcon;
		private TextView nameText;
		private TextView timeText;
		private TextView areaText;
		
		public ItemViewHolder(View view) {
			selectIcon = (ImageView) view
					.findViewById(R.id.item_upload_task_sel_iv);
			nameText = (TextView) view
					.findViewById(R.id.item_upload_task_name);
			timeText = (TextView) view
					.findViewById(R.id.item_upload_task_time);
			areaText = (TextView) view
					.findViewById(R.id.item_upload_task_mj);
		} 
	}

	/**
	 * Replaces the list and the mode together, then redraws so icon visibility and content match
	 * both.
	 */
	public void setPrjList(List<ConfigTaskTuban> configTaskTuben,int uploadType) {
		this.configTaskTuben = configTaskTuben;
		this.uploadType = uploadType;
		notifyDataSetChanged();
	}

}
