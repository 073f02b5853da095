/*
 * Fetches a category's task messages into the activity's messageList on a worker thread, records
 * the outcome in bResult and strErr, and posts MessageLoadResultRunnable to the UI thread.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.app.SurveyApp;

class TaskMessageLoadRunnable implements Runnable {
    final DailyTaskLoadHbActivity owner;
    final boolean isOld;
    final String bizId;
    final long fromTime;
    final BizRoot root;
    final long toTime;
    final boolean flag;

    TaskMessageLoadRunnable(DailyTaskLoadHbActivity owner, boolean isOld, String bizId, long time, BizRoot bizRoot, long toTime, boolean isALl){
        this.owner = owner;
        this.isOld = isOld;
        this.bizId = bizId;
        this.fromTime = time;
        this.root = bizRoot;
        this.toTime = toTime;
        this.flag = isALl;
    }

    @Override
    public void run() {
        // When isOld is false, the biz-id query is used with a from-time of 0. When isOld is true,
        // the id query is used with fromTime, which loadTaskStart also sets to 0. toTime and flag
        // are only passed on to the result step.
        if (!isOld) {
            owner.bResult = ((SurveyApp) owner.getApplication()).getSurveyLogic().getTaskMessageByBizIdAndTime(bizId, 0, owner.messageList, owner.strErr);
        } else {
            owner.bResult = ((SurveyApp) owner.getApplication()).getSurveyLogic().getTaskMessageByIdAndTime(bizId, fromTime, owner.messageList, owner.strErr);
        }
        // The result step must run on the UI thread, because it dismisses dialogs and shows
        // toasts.
        ThreadUtil.runOnUiThread(new MessageLoadResultRunnable(this));
    }
}
