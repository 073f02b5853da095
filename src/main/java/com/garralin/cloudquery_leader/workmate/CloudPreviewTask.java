/*
 * Previews a cloud-query share received in the chat. On a worker thread it fetches the share's
 * cloud list, picks one entry, records it in the local cloud database as a preview, downloads its
 * result database and imports it. Results reach the UI through the activity's strErr buffer and
 * through exactly one runnable posted with ThreadUtil.runOnUiThread on every path, and each of
 * those runnables dismisses the activity's progress dialog. The steps run in a fixed order because
 * each relies on what the previous one stored on cloudService or wrote to disk.
 */
package com.garralin.cloudquery_leader.workmate;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Built by previewCloud with a new empty cloudList, which previewShareCloud fills; msgId is the
 * chat message that a later runnable updates or forwards to MainActivity.
 */
class CloudPreviewTask implements Runnable {
    final CloudServiceListActivity activity;
    final String shareId;
    final List cloudList;
    final String msgId;

    CloudPreviewTask(CloudServiceListActivity activity, String shareId, List cloudList, String msgId) {
        this.activity = activity;
        this.shareId = shareId;
        this.cloudList = cloudList;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        // A failed request and an empty list both go to HandleCancelledShareRunnable, which checks
        // strErr for a cancelled share.
        if (activity.app.getSurveyLogic().previewShareCloud(shareId, cloudList, activity.strErr)) {
            if (cloudList.size() == 0) {
                ThreadUtil.runOnUiThread(new HandleCancelledShareRunnable(this));
                return;
            }
            int validIndex = 0;
            // Tags are joined only to test which category is present; the loops then pick the last
            // entry whose own tag matches. Priority is "基础查询", then "专题", then "高级查询", else index
            // 0. E.g. tags ["专题", "基础查询", "专题"] give index 1.
            String cloudListTags = "";
            for (int i = 0; i < cloudList.size(); i++) {
                cloudListTags += ((CloudService) cloudList.get(i)).tag;
            }
            if (cloudListTags.contains("基础查询")) {
                for (int i = 0; i < cloudList.size(); i++) {
                    if (((CloudService) cloudList.get(i)).tag.contains("基础查询")) {
                        validIndex = i;
                    }
                }
            } else if (cloudListTags.contains("专题")) {
                for (int i = 0; i < cloudList.size(); i++) {
                    if (((CloudService) cloudList.get(i)).tag.contains("专题")) {
                        validIndex = i;
                    }
                }
            } else if (cloudListTags.contains("高级查询")) {
                for (int i = 0; i < cloudList.size(); i++) {
                    if (((CloudService) cloudList.get(i)).tag.contains("高级查询")) {
                        validIndex = i;
                    }
                }
            }
            final CloudService cloudService = (CloudService) cloudList.get(validIndex);

            // An entry without an id stops the preview; otherwise it is marked with type 2, state
            // 0 and isPreview before being saved to the database.
            if (TextUtils.isEmpty(cloudService.id)) {
                ThreadUtil.runOnUiThread(new ShowEmptyCloudIdRunnable(this));
                return;
            } else {
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.isPreview = true;
            }
            //1更新数据库
            if (CloudDbManager.getInstance(activity.mContext).addNewCloudToDb(cloudService, activity.strErr)) {
                //2准备下载地址
                if (TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
                    // A missing URL, including the literal string "null", is looked up by
                    // requestId and tag; if it is still empty the preview stops here.
                    String url = activity.app.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, activity.strErr);
                    cloudService.url = url;
                    if (TextUtils.isEmpty(cloudService.url)) {
                        ThreadUtil.runOnUiThread(new ShowMissingDownloadUrlRunnable(this));
                        return;
                    }
                }
                //3先下载结果
                if (!activity.app.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, activity.strErr)) {
                    ThreadUtil.runOnUiThread(new ShowDownloadFailedRunnable(this));
                    return;
                } else {
                    //4与本地库进行数据拽取 必须是文件必须要有,否则下载失败
                    if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                        // The result file at CLOUD_TEMP_PATH/<id>.db exists at this point; a
                        // zero-length file marks a failed analysis, and an IOException while
                        // sizing it is reported as a read failure.
                        try {
                            if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db") == 0) {//表示分析失败
                                // State 3 is written to the cloud record; if that update fails the
                                // error is only logged and the analysis-failure toast is still
                                // shown.
                                cloudService.state = 3;
                                if (!CloudDbManager.getInstance(activity.mContext).updateCloudAnalyzeState(cloudService, activity.strErr)) {
                                    Log.e("haha", "run: " + activity.strErr);
                                }
                                ThreadUtil.runOnUiThread(new ShowAnalyzeFailedRunnable(this));
                                return;
                            }
                        } catch (IOException e) {
                            ThreadUtil.runOnUiThread(new ShowReadFileFailedRunnable(this));
                            return;
                        }
                        // The import reads the downloaded file together with the app's cloud node
                        // list; only its success opens the preview.
                        if (CloudDbManager.getInstance(activity.mContext).importCloudFromDownload(activity.app.getCloudNodeList(),
                                SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", activity.strErr)) {
                            //5打开查询页面查看内容
                            ThreadUtil.runOnUiThread(new OpenPreviewedCloudRunnable(this, cloudService));
                            return;
                        } else {
                            ThreadUtil.runOnUiThread(new ShowImportFailedRunnable(this));
                            return;
                        }
                    } else {
                        // A missing result file after a reported download success counts as a
                        // download failure.
                        ThreadUtil.runOnUiThread(new ShowDownloadedFileMissingRunnable(this));
                        return;
                    }
                }
            } else {
                ThreadUtil.runOnUiThread(new ShowAddToDbFailedRunnable(this));
                return;
            }
        } else {
            ThreadUtil.runOnUiThread(new HandleCancelledShareRunnable(this));
            return;
        }
    }
}
