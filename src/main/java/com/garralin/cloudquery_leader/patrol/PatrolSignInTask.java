/*
 * Worker-thread job that converts the point to decimal degrees and sends the sign-in request,
 * which fills the manager's error buffer on failure. It then posts the sign count to
 * PatrolSignInCallback on the UI thread.
 */
package com.garralin.cloudquery_leader.patrol;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import garralin.tdtlibrary.util.GeoPoint;

class PatrolSignInTask implements Runnable {
    final PatrolTaskListMgr outer;
    final GeoPoint pt;
    final int position;

    public PatrolSignInTask(PatrolTaskListMgr outer, GeoPoint pt, int position) {
        this.outer = outer;
        this.pt = pt;
        this.position = position;
    }

    @Override
    public void run() {
        // E6 values are degrees times one million, so 116397000 becomes 116.397.
        double lon = pt.getLongitudeE6() * 1.0 / 1e6;
        double lat = pt.getLatitudeE6() * 1.0 / 1e6;
        final int signNum = outer.mApp.getSurveyLogic().patrolSignIn(lon,lat,outer.errorMsg);

        ThreadUtil.runOnUiThread(new PatrolSignInCallback(this,signNum));
    }

}
