/*
 * Runs on the UI thread with a grid-manager query result. When the shape is present it draws the
 * zone shape, highlights the zone by code and level, and opens the responsibility-area panel in
 * that order; otherwise it shows a toast.
 */
package com.garralin.cloudquery_leader.mgr;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.entity.GridManagerBean;
import com.garralin.cloudquery_leader.util.ToastUtil;

class GridManagerResultTask implements Runnable{
    final GridManagerQueryTask query;
    final GridManagerBean bean;
    GridManagerResultTask(GridManagerQueryTask query,GridManagerBean bean){
        this.query = query;
        this.bean = bean;
    }
    @Override
    public void run() {
        if (bean != null) {
            // A bean with an empty shape gets its own toast, which includes no error text.
            if (!TextUtils.isEmpty(bean.getShape())) {
                query.mapMgr.showZoneShape(bean.getShape());
                //显示高亮区域
                query.mapMgr.showHighLightZone(query.code,query.level);
                //显示责任区面板
                query.mapMgr.showGridMangerLayout(bean, query.code,query.name);
            } else {
                ToastUtil.showMsgInCenterLong(query.mapMgr.context, "没有获取到区域数据");
            }
        } else {
            // A null bean means the query failed, so MapMgr's error buffer text is appended to the
            // message.
            ToastUtil.showMsgInCenterLong(query.mapMgr.context, "没有获取到责任区 " + query.mapMgr.strErr.toString());
        }
    }
}
