/*
 * UI-thread second half of a retry, reading what RetryRequestTask left on the manager. It closes
 * the progress dialog and then handles one of two outcomes. On failure it shows mgr.strErr. On
 * success it marks the service as analyzing with a fresh request time and an empty result time,
 * writes it to the database, re-sorts the manager's filtered list and hands that list to the
 * adapter.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.Collections;
import java.util.Date;

import sort.CloudServiceRootComparator;

//定义任务
class RetryResultTask implements Runnable {

    final RetryRequestTask requestTask;

    RetryResultTask(RetryRequestTask tkRequestTask) {
        requestTask = tkRequestTask;
    }

    @Override
    public void run() {
        requestTask.mgr.mProgressDialog.dismiss();
        if(!requestTask.mgr.m_bResult) {
            ToastUtil.showMsg(requestTask.mgr.mContext, "重新发送请求失败！---" + requestTask.mgr.strErr);
        }
        else
        {
            ToastUtil.showMsg(requestTask.mgr.mContext, "重新发送请求成功！\n正在分析中，请等待……");
            // 状态置为分析中
            requestTask.service.state = 0;
            // The request time uses the database format from Constant and is taken when this runs
            // on the UI thread, not when the request was sent.
            requestTask.service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
            requestTask.service.resultTime = "";

            CloudDbManager tmCloudDbManager = CloudDbManager.getInstance(requestTask.mgr.mContext);
            // A failed database update only shows a message; the list is still sorted and
            // refreshed below.
            if(!tmCloudDbManager.updateCloud(requestTask.service, requestTask.mgr.strErr)){
                ToastUtil.showMsg(requestTask.mgr.mContext, "修改库中云查询数据失败！---" + requestTask.mgr.strErr);
            }
            //执行排序
            if(requestTask.mgr.bhSortType == SortType.Asc) {
                Collections.sort(requestTask.mgr.filterCloudServices, new CloudServiceRootComparator(true, false));
            }
            else
            {
                if (requestTask.mgr.bhSortType == SortType.Desc)
                Collections.sort(requestTask.mgr.filterCloudServices, new CloudServiceRootComparator(false, false));
            }

            if(requestTask.mgr.timeSortType == SortType.Asc) {
                Collections.sort(requestTask.mgr.filterCloudServices, new CloudServiceRootComparator(true, true));
            }
            else{
                if(requestTask.mgr.timeSortType == SortType.Desc) {
                    Collections.sort(requestTask.mgr.filterCloudServices, new CloudServiceRootComparator(false, true));
                }
            }
            requestTask.mgr.recyclerAdapter.updateData(requestTask.mgr.filterCloudServices);
        }
    }
}
