/*
 * Saves an accepted share that has media, on the UI thread. It saves prj, inserts tb, then saves
 * each media entry against tb, reporting full or partial success. On that path it finally calls
 * afterSaveShare with the message id and the project id.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import app.db2.TaskDao;

class SaveShareMediaUpdate implements Runnable {
    final TaskDczfTb tb;
    final AcceptShareTask task;
    final TaskDczfPrj prj;

    SaveShareMediaUpdate(AcceptShareTask task, TaskDczfPrj prj, TaskDczfTb tb) {
        this.task = task;
        this.prj = prj;
        this.tb = tb;
    }

    @Override
    public void run() {
        task.activity.mProgressDialog.dismiss();
        boolean bSaveSuccess = false;
        // A failed project save stops here, before tb is inserted or afterSaveShare is called.
        if (!TaskDao.getInstance(task.activity.mContext).saveDczfPrj(prj, false, task.activity.strErr)) {
            ToastUtil.showMsg(task.activity.mContext, "保存任务失败：" + task.activity.strErr);
            return;
        }
        if (TaskDao.getInstance(task.activity.mContext).insertDczfTb(tb, false, task.activity.strErr)) {
            bSaveSuccess = true;
            if (CollectionUtil.isNotEmpty(tb.getOnlineMediaList())) {
                for (Media m : tb.getOnlineMediaList()) {
                    // A failing media save does not stop the loop. It only turns the toast into
                    // partial success, and afterSaveShare still runs.
                    if (!TaskDao.getInstance(task.activity.mContext).saveMediaToDb(m, tb, false, task.activity.strErr)) {
                        bSaveSuccess = false;
                    }
                }
            }
            ToastUtil.showMsg(task.activity.mContext, bSaveSuccess ? "保存成功" : "任务部分保存成功：" + task.activity.strErr);
            task.activity.afterSaveShare(task.msgId, prj.getId());
        } else {
            // If tb cannot be inserted, no media are saved and afterSaveShare is not called.
            ToastUtil.showMsg(task.activity.mContext, "保存任务失败：" + task.activity.strErr);
        }
    }
}
