/*
 * Accepts a cloud share received in chat and stores each shared service locally, posting every
 * outcome to the UI thread as task objects that receive this runnable. It first asks the survey
 * logic to accept the share, then refuses the whole share unless every service has an id, a
 * requestId and a tag the user already holds among the analysis and cloud nodes. Each service is
 * then inserted into the cloud database and either gets its analysis PDF downloaded or its result
 * database downloaded and imported. Per-service failures collect in activity.cloudErr, and the
 * success task is posted only when that buffer stays empty.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All UI work is posted through ThreadUtil.runOnUiThread, and the posted tasks read these fields
 * back from this instance; services is a raw list treated as CloudService items, and
 * activity.strErr is the shared error buffer for every call here.
 */
class CloudShareAcceptRunnable implements Runnable {
    final ChatActivity activity;
    final String shareId;
    final List services;
    final String messageId;
    final int mode;

    CloudShareAcceptRunnable(ChatActivity activity, String shareId, List services, String messageId, int mode) {
        this.activity = activity;
        this.shareId = shareId;
        this.services = services;
        this.messageId = messageId;
        this.mode = mode;
    }

    @Override
    public void run() {
        // 接收分享
        boolean rst;
        // Both accept calls take the services list and the shared strErr buffer; the chat type
        // only chooses which server call is made.
        if (activity.m_ChatType == 2) {
            // 如果是工作群
            rst = activity.mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, services, activity.strErr);
        } else {
            rst = activity.mApp.getSurveyLogic().acceptShareCloud(shareId, services, activity.strErr);
        }

        boolean flag = false;
        // After the accept call every service needs both an id and a requestId; one service
        // lacking either fails the whole share, as does an empty list or a false result.
        for (BaseCloudService bcs : (List<CloudService>) services) {
            if (TextUtils.isEmpty(bcs.id) || TextUtils.isEmpty(bcs.requestId)) {
                flag = true;
            }
        }
        if (!rst || services.size() == 0 || flag) {
            ThreadUtil.runOnUiThread(new ShareReceiveFailTask(this));
            return;
        }

        // 构建出用户所拥有的 节点+图层的id
        boolean canAcceptShare = false;
        List<CloudTag> tagList = new ArrayList<>();
        // Tags are gathered from both the analysis node list and the cloud node list, and a null
        // or empty list from either side is skipped.
        List<CloudTag> leftTagList = CloudUtil.getCloudTagsFromNodes(activity.mApp.getAnalyseNodeList());
        List<CloudTag> rightTagList = CloudUtil.getCloudTagsFromNodes(activity.mApp.getCloudNodeList());

        if (leftTagList != null && leftTagList.size() > 0) {
            tagList.addAll(leftTagList);
        }
        if (rightTagList != null && rightTagList.size() > 0) {
            tagList.addAll(rightTagList);
        }
        // With no tags at all canAcceptShare stays false. Otherwise every service tag must equal
        // some user tag: for services tagged A and B while the user holds only A, B finds no match
        // and the share is refused with a permission toast.
        if (!CollectionUtil.isEmpty(tagList)) {
            // 每个服务都须在用户的图层中找到对应的tag
            canAcceptShare = true;
            for (BaseCloudService bcs : (List<CloudService>) services) {
                boolean matched = false;
                for (CloudTag tag : tagList) {
                    if (bcs.tag.equals(tag.getTag())) {
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    // 只要有一个不满足，就不能接收
                    canAcceptShare = false;
                    break;
                }
            }
        }
        if (!canAcceptShare) {
            ThreadUtil.runOnUiThread(new ChatPermissionToastTask(this));
            return;
        }

        // Cleared so messages from an earlier run cannot block this run's success; each
        // per-service failure below appends here and continues with the next service, so one bad
        // service does not stop the others.
        activity.cloudErr.setLength(0);
        for (CloudService service : (List<CloudService>) services) {
            // Each service is reset to these values before its row is inserted; without a row
            // nothing is downloaded for it.
            service.type = 2;
            service.state = 0;
            service.isPreview = false;

            if (!CloudDbManager.getInstance(activity.mContext).addNewCloudToDb(service, activity.strErr)) {
                activity.cloudErr.append("数据加载失败：").append(activity.strErr);
                continue;
            }

            // typeMark 为 1 时下载分析结果pdf
            if(service.typeMark == 1){
                // The trailing separator lets fileNameStr be appended directly, giving one folder
                // per requestId and service id.
                String path = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + service.requestId + File.separator + service.id + File.separator;
                String bh = service.bh;

                // A numeric bh below the last stored analysis number plus 2 gets a NO. prefix:
                // with a last number of 5, newBh is 7, so bh 6 becomes NO.6 and bh 8 stays 8. A
                // non-numeric bh is used unchanged.
                if (StringUtil.isNumeric(service.bh)) {
                    int newBh = CloudDbManager.getInstance(activity.mContext.getApplicationContext()).getLastAnalyseBh(activity.strErr) + 2;
                    if (Integer.valueOf(service.bh) < newBh) {
                        bh = "NO." + service.bh;
                    }
                }

                // For bh NO.6 and tag T1 the file name is NO.6T1p.pdf.
                String fileNameStr = bh + service.tag + "p"  + ".pdf";
                // Short-circuit order matters: pdfPath is assigned only after the download returns
                // true, and then the file must exist at that path.
                if (!activity.mApp.getSurveyLogic().downloadCloudAnalysePdf(path, fileNameStr,1, service.fromId, service.tag, activity.strErr)
                        || !FileUtil.isFileExist(service.pdfPath = path + fileNameStr)) {
                    activity.cloudErr.append("数据下载失败：").append(activity.strErr);
                    // 如果下载Pdf失败，进行下一个循环
                    continue;
                }
                try {
                    // An empty PDF counts as a failed analysis: state 3 is stored, the failure
                    // recorded and the service skipped; a size read that throws is also recorded
                    // and skipped.
                    if (FileUtil.getFileSize(service.pdfPath) == 0) {
                        service.state = 3;
                        Log.e("haha", " 获取到的pdf文件大小为0");
                        if (!CloudDbManager.getInstance(activity.mContext).updateCloudAnalyzeState(service, activity.strErr)) {
                            Log.e("haha", "run: " + activity.strErr);
                        }
                        activity.cloudErr.append("云分析失败：").append(activity.strErr);
                        continue;
                    }
                } catch (IOException e) {
                    activity.cloudErr.append("数据读取失败：").append(activity.strErr);
                    continue;
                }

                // State 1 is stored only when StringUtil.getString yields a non-empty path;
                // otherwise state 3 is stored and the failure recorded.
                if (!TextUtils.isEmpty(StringUtil.getString(service.pdfPath, "null", ""))) {
                    // 如果分析成功就更新state
                    service.state = 1;
                    if (!CloudDbManager.getInstance(activity.mContext).updateCloudAnalyze(service, activity.strErr)) {
                        Log.e("haha", "run: " + activity.strErr);
                        activity.cloudErr.append("数据加载失败：").append(activity.strErr);
                    }
                } else {
                    // pdf路径为空时，也更新数据库中的分析状态
                    service.state = 3;
                    if (!CloudDbManager.getInstance(activity.mContext).updateCloudAnalyzeState(service, activity.strErr)) {
                        Log.e("haha", "run: " + activity.strErr);
                    }
                    activity.cloudErr.append("云分析失败：").append(activity.strErr);
                    continue;
                }

            } else {
                // A missing or literal "null" url triggers a lookup by fromId and tag whose result
                // is written back into service.url; the lookup runs only in that case, and an
                // empty result skips the service.
                if ((TextUtils.isEmpty(service.url) || "null".equals(service.url))
                        && TextUtils.isEmpty(service.url = activity.mApp.getSurveyLogic().getCloudServiceDbUrl(service.fromId, service.tag, activity.strErr))) {
                    activity.cloudErr.append("数据加载失败：");
                    activity.cloudErr.append(activity.strErr);
                    continue;
                }
                // The download must leave the result as <id>.db in CLOUD_TEMP_PATH, because the
                // existence check, size check and import below all read that path.
                if (!activity.mApp.getSurveyLogic().downloadCloudResult(service.id, service.url, activity.strErr)) {
                    activity.cloudErr.append("数据加载失败：");
                    activity.cloudErr.append(activity.strErr);
                    continue;
                }
                if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db")) {
                    activity.cloudErr.append("数据下载失败：");
                    activity.cloudErr.append(activity.strErr);
                    continue;
                }
                try {
                    // A zero-length result file is handled like an empty PDF: state 3 is stored
                    // and the service skipped.
                    if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db") == 0) {
                        service.state = 3;
                        if (!CloudDbManager.getInstance(activity.mContext).updateCloudAnalyzeState(service, activity.strErr)) {
                            Log.e("haha", "run: " + activity.strErr);
                        }
                        activity.cloudErr.append("云查询分析失败：");
                        continue;
                    }
                } catch (IOException e) {
                    activity.cloudErr.append("数据读取失败：");
                    continue;
                }
                if (!CloudDbManager.getInstance(activity.mContext).importCloudFromDownload(activity.mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db",activity.strErr)) {
                    activity.cloudErr.append("数据获取失败：");
                    activity.cloudErr.append(activity.strErr);
                    continue;
                }
            }
        }
        // The error toast task is posted on every run that gets this far, while the success task
        // follows only when no service appended to cloudErr.
        ThreadUtil.runOnUiThread(new CloudErrorToastTask(this));
        if (activity.cloudErr.length() > 0) {
            return;
        }
        ThreadUtil.runOnUiThread(new SaveShareSuccessTask(this));
    }
}
