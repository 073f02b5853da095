/*
 * Background job that accepts a shared cloud query result and imports it locally. It asks the
 * survey logic to accept the share, using the work-group variant when the originating chat message
 * is of type 2; errors go into the manager's mStrErr. On a usable success, each service is stored,
 * its result database is downloaded and imported, and each per-service failure is appended to the
 * manager's cloudErr. The outcome is posted to the UI thread through companion runnables that read
 * those same manager fields.
 */
package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

class CloudVipDetailNewMgr$AcceptShareTask implements Runnable {
    final CloudVipDetailNewMgr mgr;
    final String shareId;
    final String shareKey;
    /**
     * Passed to the accept call and then iterated for import; the success runnable reads requestId
     * of its first entry.
     */
    final List<CloudService> services;

    CloudVipDetailNewMgr$AcceptShareTask(CloudVipDetailNewMgr mgr, String shareId, List<CloudService> services, String shareKey) {
        this.mgr = mgr;
        this.shareId = shareId;
        this.services = services;
        this.shareKey = shareKey;
    }

    @Override
    public void run() {
        boolean success;
        // A fresh StringBuffer is the lookup's error sink, so its error text is dropped. Only a
        // chat type of 2 selects the work-group accept.
        if (ChatDbManager.getInstance(this.mgr.mContext).getChatTypeByMsgId(this.mgr.mChatMsgId, new StringBuffer()) == 2) {
            success = this.mgr.mApp.getSurveyLogic().acceptShareCloudInWorkGroup(this.shareId, this.services, this.mgr.mStrErr);
        } else {
            success = this.mgr.mApp.getSurveyLogic().acceptShareCloud(this.shareId, this.services, this.mgr.mStrErr);
        }
        // A single service lacking id or requestId marks the whole result unusable. id names the
        // downloaded file, and requestId is used to look up its URL.
        boolean idIsNull = false;
        for (BaseCloudService service : this.services) {
            if (TextUtils.isEmpty(service.id) || TextUtils.isEmpty(service.requestId)) {
                idIsNull = true;
            }
        }
        Runnable rb;
        // An empty list or a missing id goes to the failed runnable even when the accept call
        // returned true.
        if (success && this.services.size() != 0 && !idIsNull) {
            // Cleared before the loop so the check after it sees only failures from this run.
            this.mgr.cloudErr.setLength(0);
            for (CloudService service2 : this.services) {
                CloudService cloud = service2;
                // Each service is stored with type 2, state 0 and isPreview false before being
                // added to the local database.
                cloud.type = 2;
                cloud.state = 0;
                cloud.isPreview = false;
                if (CloudDbManager.getInstance(this.mgr.mContext).addNewCloudToDb(cloud, this.mgr.mStrErr)) {
                    // A blank URL or the literal text "null" triggers a lookup by requestId and
                    // tag. If that lookup is also empty, the service is skipped with a load error.
                    if (TextUtils.isEmpty(cloud.url) || "null".equals(cloud.url)) {
                        cloud.url = this.mgr.mApp.getSurveyLogic().getCloudServiceDbUrl(cloud.requestId, cloud.tag, this.mgr.mStrErr);
                        if (TextUtils.isEmpty(cloud.url)) {
                            this.mgr.cloudErr.append("数据加载失败：");
                            this.mgr.cloudErr.append(this.mgr.mStrErr);
                            continue;
                        }
                    }
                    if (this.mgr.mApp.getSurveyLogic().downloadCloudResult(cloud.id, cloud.url, this.mgr.mStrErr)) {
                        // The download is expected at CLOUD_TEMP_PATH/<id>.db; for id "42" that is
                        // CLOUD_TEMP_PATH + separator + "42.db".
                        StringBuilder dbPath = new StringBuilder();
                        dbPath.append(SurveyApp.CLOUD_TEMP_PATH);
                        dbPath.append(File.separator);
                        dbPath.append(cloud.id);
                        dbPath.append(".db");
                        if (FileUtil.isFileExist(dbPath.toString())) {
                            try {
                                StringBuilder dbPathForSize = new StringBuilder();
                                dbPathForSize.append(SurveyApp.CLOUD_TEMP_PATH);
                                dbPathForSize.append(File.separator);
                                dbPathForSize.append(cloud.id);
                                dbPathForSize.append(".db");
                                // A zero-byte file sets state 3 and appends the analysis-failure
                                // prefix whether or not the state update succeeds; a log line is
                                // written only when the update fails. The continue skips the
                                // mStrErr detail.
                                if (FileUtil.getFileSize(dbPathForSize.toString()) == 0) {
                                    cloud.state = 3;
                                    if (CloudDbManager.getInstance(this.mgr.mContext).updateCloudAnalyzeState(cloud, this.mgr.mStrErr)) {
                                        this.mgr.cloudErr.append("云查询分析失败：");
                                    } else {
                                        StringBuilder logMsg = new StringBuilder();
                                        logMsg.append("run: ");
                                        logMsg.append(this.mgr.mStrErr);
                                        Log.e("haha", logMsg.toString());
                                        this.mgr.cloudErr.append("云查询分析失败：");
                                    }
                                    continue;
                                } else {
                                    // A successful import moves on without touching cloudErr. A
                                    // failed one falls through to add mStrErr after its prefix.
                                    if (CloudDbManager.getInstance(this.mgr.mContext).importCloudFromDownload(this.mgr.mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloud.id + ".db", this.mgr.mStrErr)) {
                                        continue;
                                    }
                                    this.mgr.cloudErr.append("数据获取失败：");
                                }
                            } catch (IOException e) {
                                // An IOException from the size check records only the prefix,
                                // without the mStrErr detail.
                                this.mgr.cloudErr.append("数据读取失败：");
                                continue;
                            }
                        } else {
                            this.mgr.cloudErr.append("数据下载失败：");
                        }
                    } else {
                        this.mgr.cloudErr.append("数据加载失败：");
                    }
                } else {
                    this.mgr.cloudErr.append("数据加载失败：");
                }
                // Reached only by branches that appended a prefix without continuing; it pairs
                // that prefix with the detail in mStrErr.
                this.mgr.cloudErr.append(this.mgr.mStrErr);
            }
            // Posted in every case of this branch, so the dialog closes and any collected cloudErr
            // is toasted even when the success runnable follows.
            ThreadUtil.runOnUiThread(new CloudVipDetailNewMgr$AcceptShareTask$AcceptShareErrorRunnable(this));
            // Any recorded failure ends the task here, so afterAcceptShare runs only when no
            // service failed.
            if (this.mgr.cloudErr.length() > 0) {
                return;
            }
            rb = new CloudVipDetailNewMgr$AcceptShareTask$AcceptShareSuccessRunnable(this);
        } else {
            rb = new CloudVipDetailNewMgr$AcceptShareTask$AcceptShareFailedRunnable(this);
        }
        ThreadUtil.runOnUiThread(rb);
    }
}
