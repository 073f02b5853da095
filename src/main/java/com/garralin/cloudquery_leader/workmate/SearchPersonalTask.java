/*
 * Worker-thread step of a member lookup: it asks the server about the clicked member's ID, letting
 * the call fill the empty result object and write errors to strErr, then posts
 * SearchPersonalResultCallback with the outcome.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

class SearchPersonalTask implements Runnable {
    final WorkGroupDetailActivity activity;
    final Personal personal;
    final Personal result;

    SearchPersonalTask(WorkGroupDetailActivity activity, Personal personal, Personal result) {
        this.activity = activity;
        this.personal = personal;
        this.result = result;
    }

    @Override
    public void run() {
        boolean suc = activity.app.getSurveyLogic().searchWorkGroupInfoToServer(personal.getId(), result, activity.strErr);
        ThreadUtil.runOnUiThread(new SearchPersonalResultCallback(this, suc));
    }
}
