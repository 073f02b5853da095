/*
 * Worker-thread job that fetches the next page of patrol tasks for the selected year, at 20 items
 * per page. It posts the success flag and the filled list to PatrolTaskListLoadCallback on the UI
 * thread.
 */
package com.garralin.cloudquery_leader.patrol;

import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

class PatrolTaskListLoader implements Runnable {
    final boolean refresh;
    final PatrolTaskListMgr outer;

    public PatrolTaskListLoader(PatrolTaskListMgr outer, boolean refresh) {
        this.outer = outer;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        List<PatrolTaskNetBean> netItems = new ArrayList<>();
        // The page number is derived from the items already held: 0 items gives page 1 (a refresh
        // clears the list first), and 40 gives page 3.
        int pageNumber = (outer.taskList.size()/20+1);//请求的页数

        final boolean success = outer.mApp.getSurveyLogic().getPatrolTaskList(netItems, pageNumber, 20,outer.selectedYear, outer.errorMsg);
        ThreadUtil.runOnUiThread(new PatrolTaskListLoadCallback(this,success,netItems));
    }
}
