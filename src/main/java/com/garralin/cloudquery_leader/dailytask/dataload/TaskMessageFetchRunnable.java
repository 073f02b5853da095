/*
 * Fetches the server messages for bizId into the activity's messageList on a sub-thread, stores
 * the outcome in bResult and any error in strErr, and hands over to TaskMessageResultRunnable on
 * the UI thread. The other fields are carried along so later steps can record the sync range and
 * pass flag on as delDirect.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.app.SurveyApp;

class TaskMessageFetchRunnable implements Runnable {
    final DailyTaskLoadActivity activity;
    final String bizId;
    final long startTime;
    final long endTime;
    final String verifyCode;
    final BizRoot root;
    final boolean flag;

    TaskMessageFetchRunnable(DailyTaskLoadActivity activity,String bizid,long startTime, long endTime,String verifyCode,BizRoot root,boolean flag) {
        this.activity = activity;
        this.bizId = bizid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.verifyCode = verifyCode;
        this.root = root;
        this.flag = flag;
    }

    @Override
    public void run() {
        // The time argument is 0, so the request does not depend on startTime or endTime.
        activity.bResult = ((SurveyApp) activity.getApplication()).getSurveyLogic().getTaskMessageByBizIdAndTime(
                bizId, 0, activity.messageList, activity.strErr);
        ThreadUtil.runOnUiThread(new TaskMessageResultRunnable(this));
    }
}
