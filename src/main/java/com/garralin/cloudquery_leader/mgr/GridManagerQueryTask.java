/*
 * Background task that looks up grid-manager data for a region code, with failures writing into
 * MapMgr's shared error buffer. It then posts a GridManagerResultTask to the UI thread, which
 * reads this query's code, level and name when it shows the result.
 */
package com.garralin.cloudquery_leader.mgr;

import com.garralin.cloudquery_leader.entity.GridManagerBean;
import com.garralin.cloudquery_leader.util.ThreadUtil;

//地图上查询所属责任区
class GridManagerQueryTask implements Runnable{
    final MapMgr mapMgr;
    final String code;
    final int level;
    final String name;
    GridManagerQueryTask(MapMgr mapMgr,String code,int levle,String name){
        this.mapMgr = mapMgr;
        this.code = code;
        this.level = levle;
        this.name = name;
    }

    @Override
    public void run() {
        // Runs off the UI thread; a null bean is passed on so the result task can report the
        // failure.
        final GridManagerBean gridManagerBean = mapMgr.app.getSurveyLogic().findGridManagerByCode(code, mapMgr.strErr);
        //显示责任区图斑
        ThreadUtil.runOnUiThread(new GridManagerResultTask(this,gridManagerBean));
    }
}
