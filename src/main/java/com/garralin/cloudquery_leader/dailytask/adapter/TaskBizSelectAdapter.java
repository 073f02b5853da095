package com.garralin.cloudquery_leader.dailytask.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.List;

/**
 * The businesses of a pick-one grid: each cell shows the name of a TaskBiz, or the config task name
 * of a LownerConfigInfo. The cells take no clicks, so the grid's item click does the picking.
 */
public class TaskBizSelectAdapter extends BaseAdapter {
    private final List<BizRoot> bizList;

    public TaskBizSelectAdapter(List<BizRoot> bizList) {
        this.bizList = bizList;
    }

    @Override
    public int getCount() {
        return bizList.size();
    }

    @Override
    public Object getItem(int position) {
        return bizList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView = (TextView) convertView;
        if (nameView == null) {
            nameView = new TextView(parent.getContext());
            nameView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            nameView.setPadding(padding, padding, padding, padding);
        }
        BizRoot biz = bizList.get(position);
        if (biz instanceof TaskBiz) {
            nameView.setText(((TaskBiz) biz).getName());
        } else if (biz instanceof LownerConfigInfo) {
            nameView.setText(((LownerConfigInfo) biz).configTaskName);
        }
        return nameView;
    }
}
