/*
 * Handles a tap in a filter popup. It marks the tapped option as selected in the popup adapter,
 * then after 50 ms hands the position to DelayedFilterUpdater, which closes the popup and
 * refilters.
 */
package com.garralin.cloudquery_leader.help;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

/**
 * 筛选弹窗的选项点击监听
 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {
	
	final HelpActivity activity;
	
	final View anchor;

    PopupItemClickListener(HelpActivity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;  
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Segment and anchor pick the option array the position indexes; segment 0 has no popups,
        // so nothing is marked there.
        if (activity.segmentIndex == 1) {
            if (anchor == activity.solveLayout) {
                activity.popupAdapter.setSelectedName(activity.solveOptions[position]);
            } else {
                activity.popupAdapter.setSelectedName(activity.degreeOptions[position]);
            }
        } else if (activity.segmentIndex == 2) {
            if (anchor == activity.cloudSolveLayout) {
                activity.popupAdapter.setSelectedName(activity.solveOptions[position]);
            } else {
                activity.popupAdapter.setSelectedName(activity.errorTypeOptions[position]);
            }
        }
        // 延迟50毫秒后关闭弹窗并筛选
        new Handler().postDelayed(new DelayedFilterUpdater(this, position), 50);
    }
}
