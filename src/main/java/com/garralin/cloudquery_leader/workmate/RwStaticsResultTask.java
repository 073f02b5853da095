/*
 * Applies the outcome of a statistics query on the UI thread: it dismisses the shared progress
 * dialog, then either shows the failure text from strErr or moves the loaded rows into the
 * activity's lists and rebinds the matching adapter. It reads the query's inputs from the
 * RwStaticsTask that posted it.
 */
package com.garralin.cloudquery_leader.workmate;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.util.ToastUtil;

class RwStaticsResultTask implements Runnable {
    final RwStaticsTask task;
    final boolean is_success;

    RwStaticsResultTask(RwStaticsTask task, boolean is_success) {
        this.task = task;
        this.is_success = is_success;
    }

    @Override
    public void run() {
        ((BaseActivity) task.activity).progressDialog.dismiss();
        if (is_success) {
            // An empty area means a task-category query, so worklist, already filled in place by
            // the query, is rebound as is.
            if (TextUtils.isEmpty(task.area)) {
                task.activity.statisticsWorkAdapter.setDatas(task.activity.worklist);
                task.activity.rv_work_data.setAdapter(task.activity.statisticsWorkAdapter);
            } else {
                // For region queries the level picks the target list: nowList is copied into list,
                // secondList or thirdList and the region adapter is reset to it; a level outside 1
                // to 3 leaves the screen unchanged.
                if (task.level == 1) {
                    task.activity.list.clear();
                    task.activity.list.addAll(task.activity.nowList);
                    task.activity.leaderStatisticsAdapter.setDatas(task.activity.list);
                    task.activity.rv_data.setAdapter(task.activity.leaderStatisticsAdapter);
                } else if (task.level == 2) {
                    task.activity.secondList.clear();
                    task.activity.secondList.addAll(task.activity.nowList);
                    task.activity.leaderStatisticsAdapter.setDatas(task.activity.secondList);
                    task.activity.rv_data.setAdapter(task.activity.leaderStatisticsAdapter);
                } else if (task.level == 3) {
                    task.activity.thirdList.clear();
                    task.activity.thirdList.addAll(task.activity.nowList);
                    task.activity.leaderStatisticsAdapter.setDatas(task.activity.thirdList);
                    task.activity.rv_data.setAdapter(task.activity.leaderStatisticsAdapter);
                }
            }
        } else
            ToastUtil.showMsg(task.activity.mContext, "获取数据失败：" + task.activity.strErr);
    }
}
