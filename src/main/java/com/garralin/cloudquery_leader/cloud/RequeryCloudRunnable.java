/*
 * Re-submits an existing cloud query on a worker thread. It reloads the query from the local
 * database, filling a missing nodeId from its tag, builds the attribute JSON and sends it through
 * addNewCloudQuery, which fills three buffers with region code, location and new cloud id. On
 * success the row under the current id is deleted and the cloud takes the new id before
 * AddRequeriedCloudRunnable stores it. On failure RequeryFailedRunnable reports the error, and
 * either follow-up runs on the UI thread.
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

/**
 * 重新请求云查询
 */
class RequeryCloudRunnable implements Runnable{
    final CloudServiceDetailMgr2 owner;
    final CloudService cloud;
    RequeryCloudRunnable(CloudServiceDetailMgr2 cloudServiceDetailMgr, CloudService cloudService2) {
        this.owner = cloudServiceDetailMgr;
        this.cloud = cloudService2;
    }

    @Override
    public void run() {
        if(CloudDbManager.getInstance(owner.mContext).getCloudQuerysFromDbById(cloud, owner.mStrErr)){
            if(TextUtils.isEmpty(cloud.nodeId)){
                cloud.nodeId = CloudUtil.getNodeIdByTag(cloud.tag, owner.mApp.getCloudNodeList());
            }
        }

        // Out-parameters filled by addNewCloudQuery and read only on its success path.
        StringBuffer regionCode = new StringBuffer();
        StringBuffer location = new StringBuffer();
        StringBuffer cloudId = new StringBuffer();

        //指定了dataid_xc和unique_xc时不提交图形
        if (!TextUtils.isEmpty(owner.dataid_xc) && !TextUtils.isEmpty(owner.unique_xc)) {
            cloud.wkt = null;
            cloud.shape = null;
        }

        String attr = CloudUtil.changeNotArrayDateToJson(cloud, owner.dataid_xc, owner.unique_xc);
        owner.m_bResult = owner.mApp.getSurveyLogic().addNewCloudQuery(
                cloud.id, cloud.nodeId, cloud.requestId, cloud.tag,
                cloud.typeMark, cloud.bh, attr,
                cloud.centerLon, cloud.centerLat,
                CloudMod.valueOf(cloud.mod), regionCode, location,
                cloudId, owner.mStrErr);

        Runnable task = null;
        if (!owner.m_bResult) {
            task = new RequeryFailedRunnable(this);
        } else {
            PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
            // If the county lookup fails, regionName keeps its earlier value, while regionCode and
            // locationName are always overwritten.
            if (UserDbManager.getInstance(owner.mContext).getCountyNameByCode(regionCode.toString(), countyInfo, owner.mStrErr)) {
                cloud.regionName = countyInfo.name;
            }

            cloud.regionCode = regionCode.toString();
            cloud.locationName = location.toString();

            // The delete uses the old id, so it must run before cloud.id is replaced below, or the
            // stale row would stay.
            if (CloudDbManager.getInstance(owner.mContext).isExistCloudId(
                    cloud.id, owner.mStrErr)) {
                CloudDbManager.getInstance(owner.mContext).delCloudServiceFromDb(
                        cloud.id, owner.mStrErr);
            }

            cloud.id = cloudId.toString();//重新请求时，更新CloudId数据
            task = new AddRequeriedCloudRunnable(this);
        }

        ThreadUtil.runOnUiThread(task);
    }
}
