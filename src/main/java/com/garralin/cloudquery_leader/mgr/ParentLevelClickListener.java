/*
 * Handles a tap on a region row's up arrow: it loads that region's child regions from the region
 * database and, when there are any, adds a title entry for the region and replaces MapMgr's zone
 * list before notifying the adapter.
 */
package com.garralin.cloudquery_leader.mgr;

import android.view.View;

import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.List;

import app.db2.RegionDb;

class ParentLevelClickListener implements View.OnClickListener{
    final RegionListAdapter adapter;
    final RegionEntity entity;
    ParentLevelClickListener(RegionListAdapter adapter, RegionEntity entity){
        this.adapter = adapter;
        this.entity = entity;
    }
    @Override
    public void onClick(View v) {
        // A region already at the adapter's level does nothing; currentLevel is fixed when the
        // adapter is built.
        if(entity.getLevel()==adapter.currentLevel){
            return;
        }
        List<RegionEntity> list = RegionDb.getInstance(adapter.mapMgr.context.getApplicationContext()).getChildRegions(entity.getCode(), adapter.mapMgr.strErr);
        // When the result is empty, the zone list is left unchanged and a toast shows the error
        // buffer text.
        if(CollectionUtil.isNotEmpty(list)){
            adapter.mapMgr.addRegionTitle(entity,adapter.titleLayout);
            adapter.mapMgr.zoneList.clear();
            adapter.mapMgr.zoneList.addAll(list);
            adapter.notifyDataSetChanged();
        }else {
            ToastUtil.showMsgInCenterLong(adapter.mapMgr.context,"未获取到数据："+adapter.mapMgr.strErr.toString());
        }
    }
}
