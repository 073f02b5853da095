package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 接受分享
 */
class AcceptShareRunnable implements Runnable {

    /**
     * Runs on a worker thread. Results go back to the UI thread as ShareFinishTask,
     * ShareAcceptTask or ShareErrorTask.
     */
    final CloudServiceDetailMgr owner;
    final String shareId;
    final List services;
    final String extra;

    AcceptShareRunnable(CloudServiceDetailMgr cloudServiceDetailMgr, String shareId,
                               List services, String extra) {

        owner = cloudServiceDetailMgr;
        this.shareId = shareId;
        this.services = services;
        this.extra = extra;
    }

    @Override
    public void run() {

        boolean bRet = true;
        boolean bNoneId = false;
        //根据聊天类型接受分享（2为工作组）
        if (ChatDbManager.getInstance(owner.mContext)
                .getChatTypeByMsgId(owner.mChatMsgId, new StringBuffer()) == 2) {
            bRet = owner.mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, services, owner.strErr);
        } else {
            bRet = owner.mApp.getSurveyLogic().acceptShareCloud(shareId, services, owner.strErr);
        }

        // This check runs after the server accept call. One service without id or requestId sends
        // the whole batch to ShareErrorTask, and nothing is stored locally. Every element must be
        // a CloudService, or the cast throws.
        for (Object service : services) {
            CloudService cloudService = (CloudService) service;
            if (TextUtils.isEmpty(cloudService.id)
                    || TextUtils.isEmpty(cloudService.requestId)) {
                bNoneId = true;
                break;
            }
        }

        // An empty service list counts as a failed accept.
        if (bRet && services.size() != 0 && !bNoneId) {
            // The buffer is cleared once per batch. Each failing service appends its message and
            // moves on, so a non-empty buffer after the loop means at least one service failed.
            owner.cloudErr.setLength(0);
            //加载cloud到数据库
            for (Object service : services) {
                CloudService cloudService = (CloudService) service;
                // These fields are set before the insert so that the stored row carries them.
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.isPreview = false;

                // If the insert fails, the download for this service is skipped.
                if (!CloudDbManager.getInstance(owner.mContext).addNewCloudToDb(cloudService, owner.strErr)) {
                    owner.cloudErr.append("数据加载失败：").append(owner.strErr);
                    continue;
                }

                // 获取云分析pdf
                if (cloudService.typeMark == 1) {
                    String pdfPath = SurveyApp.USER_PATH + File.separator
                            + "cloud" + File.separator + "pdf" + File.separator
                            + cloudService.requestId + File.separator + cloudService.id + File.separator;

                    // A numeric bh below the last analyse bh plus 2 gets a "NO." prefix. For
                    // example, with a last bh of 5, "6" becomes "NO.6" and "7" stays "7". The file
                    // name is then bh + tag + "p.pdf".
                    String bh = cloudService.bh;
                    if (StringUtil.isNumeric(cloudService.bh)) {
                        int bhNum = Integer.valueOf(cloudService.bh);
                        if (bhNum < CloudDbManager.getInstance(owner.mContext.getApplicationContext()).getLastAnalyseBh(owner.strErr) + 2) {
                            bh = "NO." + cloudService.bh;
                        }
                    }

                    // The condition short-circuits. pdfPath is only assigned when the download
                    // call returns true, and only then is the file's existence checked.
                    if (!owner.mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfPath,
                            bh + cloudService.tag + "p" + ".pdf",
                            1, cloudService.fromId, cloudService.tag, owner.strErr)
                            || !FileUtil.isFileExist(cloudService.pdfPath = pdfPath + bh + cloudService.tag + "p" + ".pdf")) {
                        owner.cloudErr.append("数据下载失败：").append(owner.strErr);
                        continue;
                    }

                    try {
                        // An empty file is stored as state 3 and reported as a failed analysis.
                        if (FileUtil.getFileSize(cloudService.pdfPath) == 0) {
                            cloudService.state = 3;
                            Log.e("haha"," 获取到的pdf文件大小为0");
                            if (!CloudDbManager.getInstance(owner.mContext).updateCloudAnalyzeState(cloudService, owner.strErr)){
                                Log.e("haha", "run: " + owner.strErr);
                            }
                            owner.cloudErr.append("云分析失败：").append(owner.strErr);
                            continue;
                        }
                    } catch (IOException e) {
                        owner.cloudErr.append("数据读取失败：").append(owner.strErr);
                        continue;
                    }

                    //pdf路径有效则更新分析结果
                    if (!TextUtils.isEmpty(StringUtil.getString(cloudService.pdfPath, "null", ""))) {
                        cloudService.state = 1;
                        if (!CloudDbManager.getInstance(owner.mContext).updateCloudAnalyze(cloudService, owner.strErr)) {

                            Log.e("haha", "run: " + owner.strErr);
                        }
                        continue;
                    } else {

                        cloudService.state = 3;
                        if (!CloudDbManager.getInstance(owner.mContext).updateCloudAnalyzeState(cloudService, owner.strErr)) {

                            Log.e("haha", "run: " + owner.strErr);
                        }
                        owner.cloudErr.append("云分析失败：").append(owner.strErr);
                        continue;
                    }

                } else {
                    //获取云服务结果下载地址
                    if (TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
                        cloudService.url = owner.mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.fromId, cloudService.tag, owner.strErr);
                    }

                    //获取线上数据下载到本地
                    if (!TextUtils.isEmpty(cloudService.url)
                            && owner.mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, owner.strErr)) {

                        // The download is expected at CLOUD_TEMP_PATH/<id>.db. The same path is
                        // used for the size check and the import below.
                        if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator
                                + cloudService.id + ".db")) {
                            owner.cloudErr.append("数据下载失败：").append(owner.strErr);
                            continue;
                        }

                        try {
                            boolean isNull = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator
                                    + cloudService.id + ".db") == 0;
                            if (isNull) {
                                cloudService.state = 3;
                                if (!CloudDbManager.getInstance(owner.mContext).updateCloudAnalyzeState(cloudService, owner.strErr)) {

                                    Log.e("haha", "run: " + owner.strErr);
                                }
                                // Only the label is appended here, not strErr.
                                owner.cloudErr.append("云查询分析失败：");
                                continue;
                            }

                        } catch (IOException e) {
                            owner.cloudErr.append("数据读取失败：");
                            continue;
                        }

                        //获取云服务结果：读取下载的db文件
                        if (!CloudDbManager.getInstance(owner.mContext).importCloudFromDownload(
                                owner.mApp.getCloudNodeList(),
                                SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", owner.strErr)) {
                            owner.cloudErr.append("数据获取失败：").append(owner.strErr);
                            continue;
                        }
                    } else {
                        owner.cloudErr.append("数据加载失败：").append(owner.strErr);
                        continue;
                    }
                }
            }

            // The finish task is posted whenever the accept succeeded, even if some services
            // failed. ShareAcceptTask follows only when no service reported an error.
            ThreadUtil.runOnUiThread(new ShareFinishTask(this));
            if (owner.cloudErr.length() > 0) {
                return;
            }
            ThreadUtil.runOnUiThread(new ShareAcceptTask(this));
        } else {
            //接受分享操作失败
            ThreadUtil.runOnUiThread(new ShareErrorTask(this));
        }
    }
}
