/*
 * Resends a cloud query to the server on a worker thread. It then posts ResendSuccessTask or
 * ResendFailureTask to the UI thread. Both read cloudService and mgr through this object, so the
 * fields rewritten here are what they see. The outcome is also kept in mgr.m_bResult.
 */
package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

class ResendTask implements Runnable {
    final CloudService cloudService;
    final CloudServiceDetailMgr mgr;

    @Override
    public void run() {
        // Reloads the service from the database by id. Only when that load succeeds and nodeId is
        // empty is the node looked up from the tag in the app's node list.
        if (CloudDbManager.getInstance(mgr.mContext).getCloudQuerysFromDbById(cloudService, mgr.strErr) && TextUtils.isEmpty(cloudService.nodeId))
            cloudService.nodeId = CloudUtil.getNodeIdByTag(cloudService.tag, mgr.mApp.getCloudNodeList());
        // Filled by the server: region code, location name and new id
        StringBuffer regionCode = new StringBuffer();
        StringBuffer locationName = new StringBuffer();
        StringBuffer newId = new StringBuffer();
        String json = CloudUtil.changeNotArrayDateToJson(cloudService);
        mgr.m_bResult = mgr.mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, json, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), regionCode, locationName, newId, mgr.strErr);
        Runnable runnable;
        if (!mgr.m_bResult) {
            runnable = new ResendFailureTask(this);
        } else {
            PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
            // regionName is set only if the code is found, while regionCode is stored either way.
            if (UserDbManager.getInstance(mgr.mContext).getCountyNameByCode(regionCode.toString(), countyInfo, mgr.strErr))
                cloudService.regionName = countyInfo.name;
            cloudService.regionCode = regionCode.toString();
            cloudService.locationName = locationName.toString();
            // The old local row is deleted before the id is replaced by the server's newId,
            // because ResendSuccessTask later inserts the record under the new id.
            if (CloudDbManager.getInstance(mgr.mContext).isExistCloudId(cloudService.id, mgr.strErr))
                CloudDbManager.getInstance(mgr.mContext).delCloudServiceFromDb(cloudService.id, mgr.strErr);
            cloudService.id = newId.toString();
            runnable = new ResendSuccessTask(this);
        }
        ThreadUtil.runOnUiThread(runnable);
    }

    ResendTask(CloudServiceDetailMgr mgr, CloudService cloudService) {
        this.mgr = mgr;
        this.cloudService = cloudService;
    }
}
