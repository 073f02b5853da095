/*
 * Handles a tap on a region row: it closes the adapter's popup, then asks MapMgr to locate and
 * show that region on the map by its code, name and level.
 */
package com.garralin.cloudquery_leader.mgr;

import android.view.View;

import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

//区域的点击事件
class RegionItemClickListener implements View.OnClickListener{
    final RegionListAdapter adapter;
    final RegionEntity entity;
    RegionItemClickListener(RegionListAdapter adapter, RegionEntity entity){
        this.adapter = adapter;
        this.entity = entity;
    }
    @Override
    public void onClick(View v) {
        adapter.popup.dismiss();
        //在地图上定位到所选区域
        adapter.mapMgr.showUserZoneOnMap(entity.getCode(),entity.getName(),entity.getLevel());

    }
}
