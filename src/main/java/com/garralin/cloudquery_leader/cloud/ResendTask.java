package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

/**
 * Resends a cloud query from a worker thread. On success the record takes the id the server
 * returns, and the copy under the old id is removed locally.
 */
class ResendTask implements Runnable {
    final CloudService val$cloudService;
    final CloudServiceDetailMgr this$0;

    @Override
    public void run() {
        // A missing nodeId is derived from the tag, but only when loading the record from the
        // database succeeded.
        if (CloudDbManager.getInstance(this$0.mContext).getCloudQuerysFromDbById(val$cloudService, this$0.strErr) && TextUtils.isEmpty(val$cloudService.nodeId))
            val$cloudService.nodeId = CloudUtil.getNodeIdByTag(val$cloudService.tag, this$0.mApp.getCloudNodeList());
        // Filled by the server: region code, location name and new id
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        StringBuffer stringbuffer2 = new StringBuffer();
        String str = CloudUtil.changeNotArrayDateToJson(val$cloudService);
        // m_bResult is a field of the manager and is written here on the worker thread.
        this$0.m_bResult = this$0.mApp.getSurveyLogic().addNewCloudQuery(val$cloudService.id, val$cloudService.nodeId, val$cloudService.requestId, val$cloudService.tag, val$cloudService.typeMark, val$cloudService.bh, str, val$cloudService.centerLon, val$cloudService.centerLat, CloudMod.valueOf(val$cloudService.mod), stringbuffer, stringbuffer1, stringbuffer2, this$0.strErr);
        Runnable runnable;
        if (!this$0.m_bResult) {
            runnable = new ResendFailureTask(this);
        } else {
            PubDef.CountyInfo countyinfo = new PubDef.CountyInfo();
            if (UserDbManager.getInstance(this$0.mContext).getCountyNameByCode(stringbuffer.toString(), countyinfo, this$0.strErr))
                val$cloudService.regionName = countyinfo.name;
            // regionName changes only when the returned code maps to a county. regionCode and
            // locationName always take the returned text, even when it is empty.
            val$cloudService.regionCode = stringbuffer.toString();
            val$cloudService.locationName = stringbuffer1.toString();
            // Delete under the old id before replacing it, since ResendSuccessTask stores the
            // record again under the server's id.
            if (CloudDbManager.getInstance(this$0.mContext).isExistCloudId(val$cloudService.id, this$0.strErr))
                CloudDbManager.getInstance(this$0.mContext).delCloudServiceFromDb(val$cloudService.id, this$0.strErr);
            val$cloudService.id = stringbuffer2.toString();
            runnable = new ResendSuccessTask(this);
        }
        ThreadUtil.runOnUiThread(runnable);
    }

    ResendTask(CloudServiceDetailMgr cloudservicedetailmgr, CloudService cloudservice) {
        this$0 = cloudservicedetailmgr;
        val$cloudService = cloudservice;
    }
}
