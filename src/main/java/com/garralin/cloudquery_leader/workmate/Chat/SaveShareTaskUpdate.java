/*
 * Saves an accepted share that has no media, on the UI thread. It saves prj, inserts tb, updates
 * tb's last-modify time, then reports success and calls afterSaveShare with the message id and
 * project id. Each save step must succeed before the next one runs.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.util.Log;

import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.util.ToastUtil;

import app.db2.TaskDao;

class SaveShareTaskUpdate implements Runnable {
    final TaskDczfTb tb;
    final AcceptShareTask task;
    final TaskDczfPrj prj;

    SaveShareTaskUpdate(AcceptShareTask task, TaskDczfPrj prj, TaskDczfTb tb) {
        this.task = task;
        this.prj = prj;
        this.tb = tb;
    }

    @Override
    public void run() {
        task.activity.mProgressDialog.dismiss();
        // A failure at either save step shows a toast and returns before afterSaveShare.
        if (!TaskDao.getInstance(task.activity.mContext).saveDczfPrj(prj, false, task.activity.strErr)) {
            ToastUtil.showMsg(task.activity.mContext, "保存任务失败：" + task.activity.strErr);
            return;
        }

        if (!TaskDao.getInstance(task.activity.mContext).insertDczfTb(tb, false, task.activity.strErr)) {
            ToastUtil.showMsg(task.activity.mContext, "保存任务失败：" + task.activity.strErr);
            return;
        }

        // A failed timestamp update is only logged; the save is still reported as successful.
        if (!TaskDao.getInstance(task.activity.mContext).updateLastModifyTimeById(tb.getBizid(), tb.getId(), tb.getLastModifyTime(), task.activity.strErr)) {
            Log.e("haha", "run: " + task.activity.strErr);
        }

        ToastUtil.showMsg(task.activity.mContext, "保存成功");
        task.activity.afterSaveShare(task.msgId, prj.getId());
    }
}
