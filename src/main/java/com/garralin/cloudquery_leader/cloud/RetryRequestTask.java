/*
 * Worker-thread task that resends one cloud query through the manager's survey logic. It fills in
 * the WKT text from the WKB shape when that text is empty and resets the query mode to Normal. It
 * then serializes the service to JSON and stores the call's outcome in mgr.m_bResult and its error
 * text in mgr.strErr. Finally it posts RetryResultTask to the UI thread, which reads those same
 * fields.
 */
package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

//定义任务
class RetryRequestTask implements Runnable {

    final CloudService service;
    final CloudServicesMgr mgr;

    RetryRequestTask(CloudServicesMgr tkMgr, CloudService tkService) {
        mgr = tkMgr;
        service = tkService;
    }
    @Override
    public void run() {
        //如果原来WKT不存在，则补上
        if(TextUtils.isEmpty(service.wkt)) {
            try {
                // A parse failure is ignored and the WKT stays empty.
                Geometry tmGeom = new WKBReader().read(service.shape);
                if(tmGeom != null) {
                    service.wkt = tmGeom.toText();
                }
            } catch (Exception e) {
            }
        }
        //重置云查询模式为普通
        service.mod = CloudMod.Normal.getValue();
        String strResult = CloudUtil.changeNotArrayDateToJson(service);
        mgr.m_bResult = mgr.mApp.getSurveyLogic().addNewCloudQuery(service.id, service.bh, strResult, service.centerLon, service.centerLat, service.id, CloudMod.valueOf(service.mod), false, new StringBuffer(), new StringBuffer(), mgr.strErr);
        ThreadUtil.runOnUiThread(new RetryResultTask(this));
    }
}
