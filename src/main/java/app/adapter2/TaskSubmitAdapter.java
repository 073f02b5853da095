/*
 * Lists Task objects one row each, showing the display name from Common.getTaskShowName, the
 * latest upload time, and a marker view when MissionDbManager2 reports upload data for the task's
 * code. Rows reuse convertView with a ViewHolder stored as its tag, so view lookups happen only
 * when a row is first inflated.
 */
package app.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import app.db.MissionDbManager2;

import java.util.ArrayList;
import java.util.List;

public class TaskSubmitAdapter extends BaseAdapter {

	// 任务列表
	private List<Task> tasks = new ArrayList<Task>();

	public TaskSubmitAdapter(List<Task> tasks) {
		// The list is held by reference and read directly by getCount and getItem, so it must be
		// non-null.
		this.tasks = tasks;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Context context = parent.getContext();
		// A fresh row gets a new holder attached as its tag; a recycled row recovers its holder
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_task_sumbit, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StringBuilder uploadResult = new StringBuilder();
		StringBuffer errMsg = new StringBuffer();

		// hasUploadMission fills the two empty buffers. The marker shows only when it returns true
		// and uploadResult ends up non-empty. This runs a check for every row bind.
		if (MissionDbManager2.getInstance(context) != null && MissionDbManager2.getInstance(context).hasUploadMission(tasks.get(position).getCode(), uploadResult, errMsg) && (!TextUtils.isEmpty(uploadResult))) {
			viewHolder.newView.setVisibility(View.VISIBLE);
		} else {
			// Both branches set the visibility on every bind, so a recycled row cannot keep
			// another task's marker. INVISIBLE keeps the marker's space so the row layout does not
			// shift.
			viewHolder.newView.setVisibility(View.INVISIBLE);
		}



		// TextUtils.isEmpty treats null and "" alike, so either shows the "暂无" placeholder; any
		// other value is formatted by TimeUtil.stampToDateYear.
		if (TextUtils.isEmpty(tasks.get(position).getSubmitTime())) {
			viewHolder.timeView.setText("最新上传时间：暂无");
		} else {
			viewHolder.timeView.setText("最新上传时间：" + TimeUtil.stampToDateYear(tasks.get(position).getSubmitTime()));
		}

		viewHolder.nameView.setText(Common.getTaskShowName(tasks.get(position)));
		return convertView;
	}

	/**
	 * Caches the name, marker and time views found once per inflated row.
	 */
	class ViewHolder {
		private TextView nameView;
		private View newView;
		private TextView timeView;

		public ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.item_task_sumbit_name);
			newView = (View) view.findViewById(R.id.item_task_sumbit_new);
			timeView = (TextView) view.findViewById(R.id.item_task_sumbit_lastUpdateTime);
		}
	}
}
