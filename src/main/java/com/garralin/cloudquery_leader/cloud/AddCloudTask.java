/*
 * Adds a cloud query on a worker thread and hands the outcome to the UI thread. The service is
 * serialized with CloudUtil and sent through the survey logic, which fills three StringBuffers and
 * the shared mgr.mStrErr. On success the service gets the returned region and location data and
 * the new id. Exactly one runnable, success or failure, is then posted via
 * ThreadUtil.runOnUiThread.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

/**
 * 新增云查询任务
 */
class AddCloudTask implements Runnable {
    final CloudBaseDetailMgr mgr;
    final CloudService service;

    AddCloudTask(CloudBaseDetailMgr mgr, CloudService service) {
        this.mgr = mgr;
        this.service = service;
    }

    @Override
    public void run() {
        //返回数据：行政区编码，位置名称，新的云查询id
        StringBuffer szXzqDm = new StringBuffer();
        StringBuffer szXzqlx = new StringBuffer();
        StringBuffer szNewCloudId = new StringBuffer();
        String jsonStr = CloudUtil.changeNotArrayDateToJson(service, mgr.dataid_xc, mgr.unique_xc);
        // m_bResult and mStrErr live on the shared mgr, so the posted runnables read the outcome
        // and the error text from there, not from this task.
        mgr.m_bResult = mgr.mApp.getSurveyLogic().addNewCloudQuery(
                service.id,
                service.nodeId,
                service.requestId,
                service.tag,
                service.typeMark,
                service.bh,
                jsonStr,
                service.centerLon,
                service.centerLat,
                CloudMod.valueOf(service.mod),
                szXzqDm,
                szXzqlx,
                szNewCloudId,
                mgr.mStrErr
        );

        Runnable runnable;

        if (!mgr.m_bResult) {
            //失败回调
            runnable = new AddCloudFailedRunnable(this);
        } else {//执行成功
            PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
            // regionName is only overwritten when the code lookup succeeds; otherwise it keeps its
            // earlier value while regionCode is still replaced.
            if (UserDbManager.getInstance(this.mgr.mContext).getCountyNameByCode(szXzqDm.toString(), countyInfo,
                    this.mgr.mStrErr)) {
                this.service.regionName = countyInfo.name;
            }
            // If the call returned no region or location, the empty buffers turn these fields into
            // empty strings.
            this.service.regionCode = szXzqDm.toString();
            this.service.locationName = szXzqlx.toString();

            //验证云查询id是否在数据库中已存在，如果存在，则删除数据库数据
            if (CloudDbManager.getInstance(this.mgr.mContext).isExistCloudId(this.service.id, mgr.mStrErr)) {
                CloudDbManager.getInstance(this.mgr.mContext).delCloudServiceFromDb(this.service.id, mgr.mStrErr);
            }

            // The old-id check and delete above must come before this assignment, because
            // afterwards service.id no longer names the stale row.
            this.service.id = szNewCloudId.toString();
            //回调主线程，关闭详情界面
            runnable = new AddCloudSuccessRunnable(this);
        }

        ThreadUtil.runOnUiThread(runnable);
    }


}
