/*
 * Runs one statistics query off the UI thread: the survey logic fills the activity's nowList,
 * worklist and strErr, then a RwStaticsResultTask carrying the success flag is posted to the UI
 * thread.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class RwStaticsTask implements Runnable {
    final LeaderStatisticsActivity activity;
    final String area;
    final String category;
    final int level;

    RwStaticsTask(LeaderStatisticsActivity activity, String area, String category, int level) {
        this.activity = activity;
        this.area = area;
        this.category = category;
        this.level = level;
    }

    @Override
    public void run() {
        // Both result lists are passed for every query; RwStaticsResultTask later decides from
        // area which one to show.
        boolean is_success = activity.app.getSurveyLogic().getRwStatics(area, category, activity.nowList, activity.worklist, activity.strErr);
        ThreadUtil.runOnUiThread(new RwStaticsResultTask(this, is_success));
    }
}
