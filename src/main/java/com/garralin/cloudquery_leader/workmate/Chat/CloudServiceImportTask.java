/*
 * Imports a shared cloud item into the local database on the calling thread, and sends every UI
 * effect back through ThreadUtil.runOnUiThread. It first loads a preview of the share and checks
 * that the user is permitted every shared tag. In mode 0 it picks one query service, records it,
 * downloads its result database and imports it. In mode 1 it records each analysis service and
 * downloads its PDF. Each normal exit from run() posts exactly one result runnable, and those
 * runnables read this task's fields and the activity's shared strErr, which the called services
 * fill with error text.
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
import java.util.Iterator;
import java.util.List;

class CloudServiceImportTask implements Runnable {
    /**
     * The fields run() reads; the result runnables reach the activity through activity and the
     * mode through mode.
     */
    final ChatActivity activity;
    final String shareCode;
    final List services;
    final String messageId;
    final int mode;
    /**
     * Each stored service's isPreview is written as the negation of this flag.
     */
    final boolean isPreviewMode;
    final int extra;
    // The same values under the names the result runnables read.
    final ChatActivity chatActivity;
    final String shareId;
    final String msgId;
    final int analyseType;
    final boolean isOwnShare;
    final int shareStatus;

    CloudServiceImportTask(ChatActivity chatActivity, String shareCode, List list, String messageId, int mode, boolean isPreviewMode, int extra) {
        this.activity = chatActivity;
        this.shareCode = shareCode;
        this.services = list;
        this.messageId = messageId;
        this.mode = mode;
        this.isPreviewMode = isPreviewMode;
        this.extra = extra;
        this.chatActivity = chatActivity;
        this.shareId = shareCode;
        this.msgId = messageId;
        this.analyseType = mode;
        this.isOwnShare = isPreviewMode;
        this.shareStatus = extra;
    }

    @Override
    public void run() {
        String bh;
        // Continues only when previewShareCloud, given services and strErr, returns true and
        // services is non-empty afterwards; otherwise CloudQueryEmptyRunnable is posted at the
        // end.
        if (activity.mApp.getSurveyLogic().previewShareCloud(this.shareCode, services, activity.strErr) && this.services.size() != 0) {
            // Permitted tags are the union of the tags from the analysis node list and the cloud
            // node list; either source may be null or empty.
            List<CloudTag> permittedTags = new ArrayList();
            List<CloudTag> analyseTags = CloudUtil.getCloudTagsFromNodes(activity.mApp.getAnalyseNodeList());
            List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(activity.mApp.getCloudNodeList());
            if (analyseTags != null && analyseTags.size() > 0) {
                permittedTags.addAll(analyseTags);
            }
            if (cloudTags != null && cloudTags.size() > 0) {
                permittedTags.addAll(cloudTags);
            }
            // Every shared service's tag must be among the tags the user is permitted to use
            boolean hasPermission = false;
            // With no permitted tags at all, hasPermission stays false and the share is refused.
            // Otherwise one unmatched service is enough to refuse: permitted tags [A, B] and
            // service tags A and C fail on C.
            if (!CollectionUtil.isEmpty(permittedTags)) {
                hasPermission = true;
                for (Object item : this.services) {
                    // Each element must be a CloudService with a non-null tag, or the cast or
                    // equals call throws.
                    BaseCloudService cloudService = (CloudService) item;
                    boolean tagFound = false;
                    for (CloudTag cloudTag : permittedTags) {
                        // Tags must match exactly; a substring match is not enough here.
                        if (cloudService.tag.equals(cloudTag.getTag())) {
                            tagFound = true;
                            break;
                        }
                    }
                    if (!tagFound) {
                        hasPermission = false;
                        break;
                    }
                }
            }
            if (!hasPermission) {
                ThreadUtil.runOnUiThread(new QueryPermissionToastTask(this));
                return;
            }
            // The default request id comes from the first service. Mode 0 replaces it with the
            // selected service's id, while mode 1 passes it unchanged to OpenMainActivityRunnable.
            String requestId = ((CloudService) this.services.get(0)).requestId;
            if (this.mode == 0) {
                // Only services with typeMark 0 add their tag to the joined string used to pick
                // the keyword. The index loops below still scan every service.
                StringBuilder allTags = new StringBuilder();
                for (Object item : this.services) {
                    BaseCloudService queryService = (CloudService) item;
                    if (queryService.typeMark == 0) {
                        allTags.append(queryService.tag);
                    }
                }

                // Pick the last service whose tag matches the highest-priority tag kind present
                String allTagsStr = allTags.toString();
                // The first keyword found in the joined tags decides which services are scanned,
                // and the last service whose tag contains it wins. For example, tags "基础查询a",
                // "专题b" and "基础查询c" (no 省级 tags) give index 2. When no keyword is found, the first
                // service is used.
                int index = 0;
                if (allTagsStr.contains("省级基础")) {
                    for (int i = 0; i < this.services.size(); i++) {
                        if (((CloudService) this.services.get(i)).tag.contains("省级基础")) {
                            index = i;
                        }
                    }
                } else if (allTagsStr.contains("省级高级")) {
                    for (int i = 0; i < this.services.size(); i++) {
                        if (((CloudService) this.services.get(i)).tag.contains("省级高级")) {
                            index = i;
                        }
                    }
                } else if (allTagsStr.contains("省级基础")) {
                    for (int i = 0; i < this.services.size(); i++) {
                        if (((CloudService) this.services.get(i)).tag.contains("省级基础")) {
                            index = i;
                        }
                    }
                } else if (allTagsStr.contains("省级高级")) {
                    for (int i = 0; i < this.services.size(); i++) {
                        if (((CloudService) this.services.get(i)).tag.contains("省级高级")) {
                            index = i;
                        }
                    }
                } else if (allTagsStr.contains("基础查询")) {
                    for (int i = 0; i < this.services.size(); i++) {
                        if (((CloudService) this.services.get(i)).tag.contains("基础查询")) {
                            index = i;
                        }
                    }
                } else if (allTagsStr.contains("专题")) {
                    for (int i = 0; i < this.services.size(); i++) {
                        if (((CloudService) this.services.get(i)).tag.contains("专题")) {
                            index = i;
                        }
                    }
                } else if (allTagsStr.contains("高级查询")) {
                    for (int i = 0; i < this.services.size(); i++) {
                        if (((CloudService) this.services.get(i)).tag.contains("高级查询")) {
                            index = i;
                        }
                    }
                } else {
                    index = 0;
                }
                CloudService selectedService = (CloudService) this.services.get(index);
                requestId = selectedService.requestId;
                // An empty id stops the import before anything is written to the database.
                if (TextUtils.isEmpty(selectedService.id)) {
                    ThreadUtil.runOnUiThread(new EmptyQueryIdToastTask(this));
                    return;
                }
                // Set before the record is first written, so the inserted row carries type 2 and
                // state 0.
                selectedService.type = 2;
                selectedService.state = 0;
                selectedService.isPreview = !this.isPreviewMode;
                // On insert failure only the dialog is closed; no toast is shown, and the reason
                // remains in strErr.
                if (!CloudDbManager.getInstance(this.activity.mContext).addNewCloudToDb(selectedService, this.activity.strErr)) {
                    ThreadUtil.runOnUiThread(new DismissProgressDialogTask(this));
                    return;
                }
                // A missing URL, including the literal text "null", is fetched from the server
                // using the service's requestId and tag. If that also comes back empty, the import
                // stops with a toast.
                if (TextUtils.isEmpty(selectedService.url) || "null".equals(selectedService.url)) {
                    selectedService.url = this.activity.mApp.getSurveyLogic().getCloudServiceDbUrl(selectedService.requestId, selectedService.tag, this.activity.strErr);
                    if (TextUtils.isEmpty(selectedService.url)) {
                        ThreadUtil.runOnUiThread(new CloudUrlFailToastTask(this));
                        return;
                    }
                }
                if (this.activity.mApp.getSurveyLogic().downloadCloudResult(selectedService.id, selectedService.url, this.activity.strErr)) {
                    // The download is expected to leave CLOUD_TEMP_PATH/<id>.db. Its existence and
                    // then its size are checked before import.
                    if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + selectedService.id + ".db")) {
                        ThreadUtil.runOnUiThread(new DownloadResultMissingToastTask(this));
                        return;
                    }
                    try {
                        // An empty file marks the record with state 3. If saving that state fails,
                        // it is only logged, and the failure toast is shown either way.
                        if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + selectedService.id + ".db") == 0) {
                            selectedService.state = 3;
                            if (!CloudDbManager.getInstance(this.activity.mContext).updateCloudAnalyzeState(selectedService, this.activity.strErr)) {
                                Log.e("haha", "run: " + this.activity.strErr);
                            }
                            ThreadUtil.runOnUiThread(new EmptyAnalyseResultToastTask(this));
                            return;
                        }
                    } catch (IOException e) {
                        ThreadUtil.runOnUiThread(new CloudDbReadFailToastTask(this));
                        return;
                    }
                    // Imports from the temporary .db file against the cloud node list. Failure
                    // posts DataFetchFailedRunnable.
                    if (!CloudDbManager.getInstance(this.activity.mContext).importCloudFromDownload(this.activity.mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + selectedService.id + ".db", this.activity.strErr)) {
                        ThreadUtil.runOnUiThread(new DataFetchFailedRunnable(this));
                        return;
                    }
                } else {
                    ThreadUtil.runOnUiThread(new CloudDownloadFailToastTask(this));
                    return;
                }
            } else if (this.mode == 1) {
                for (Iterator<CloudService> iterator = this.services.iterator(); iterator.hasNext(); ) {
                    CloudService analyseService = iterator.next();
                    if (analyseService.typeMark == 1) {
                        analyseService.type = 2;
                        analyseService.state = 0;
                        analyseService.isPreview = !this.isPreviewMode;
                        if (!CloudDbManager.getInstance(this.activity.mContext).addNewCloudToDb(analyseService, this.activity.strErr)) {
                            ThreadUtil.runOnUiThread(new DataWriteFailedRunnable(this));
                            return;
                        }
                        // The directory path ends with a separator, so the file name can be
                        // appended directly: USER_PATH/cloud/pdf/<requestId>/<id>/.
                        String pdfDir = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + analyseService.requestId + File.separator + analyseService.id + File.separator;
                        // A numeric bh below getLastAnalyseBh() + 2 gets the prefix "NO.". With bh
                        // "5" and last 4, 5 < 6 gives "NO.5"; with bh "7", 7 >= 6 leaves "7".
                        // Non-numeric bh is used as is, and the last bh is queried again for each
                        // service.
                        if (StringUtil.isNumeric(analyseService.bh)) {
                            if (Integer.valueOf(analyseService.bh).intValue() < CloudDbManager.getInstance(this.activity.mContext.getApplicationContext()).getLastAnalyseBh(this.activity.strErr) + 2) {
                                bh = "NO." + analyseService.bh;
                            } else {
                                bh = analyseService.bh;
                            }
                        } else {
                            bh = analyseService.bh;
                        }
                        // The final name is bh + tag + "p.pdf", for example "NO.5" with tag T
                        // gives "NO.5Tp.pdf".
                        bh = bh + analyseService.tag + "p.pdf";
                        if (!this.activity.mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfDir, bh, 1, analyseService.requestId, analyseService.tag, this.activity.strErr)) {
                            ThreadUtil.runOnUiThread(new DataDownloadFailedRunnable(this));
                            return;
                        }
                        // pdfPath is assigned before the existence check, so the in-memory service
                        // holds the path even when the file is missing.
                        analyseService.pdfPath = pdfDir + bh;
                        if (!FileUtil.isFileExist(analyseService.pdfPath)) {
                            ThreadUtil.runOnUiThread(new DataDownloadFailureRunnable(this));
                            return;
                        }
                        try {
                            // An empty PDF gets state 3; a failure to save that state is only
                            // logged.
                            if (FileUtil.getFileSize(analyseService.pdfPath) == 0) {
                                analyseService.state = 3;
                                Log.e("haha", " 获取到的pdf文件大小为0");
                                if (!CloudDbManager.getInstance(this.activity.mContext).updateCloudAnalyzeState(analyseService, this.activity.strErr)) {
                                    Log.e("haha", "run: " + this.activity.strErr);
                                }
                                ThreadUtil.runOnUiThread(new CloudAnalysisFailedRunnable(this));
                                return;
                            } else if (!TextUtils.isEmpty(StringUtil.getString(analyseService.pdfPath, "null", ""))) {
                                analyseService.state = 1;
                                if (!CloudDbManager.getInstance(this.activity.mContext).updateCloudAnalyze(analyseService, this.activity.strErr)) {
                                    Log.e("haha", "run: " + this.activity.strErr);
                                    ThreadUtil.runOnUiThread(new DataReadFailedRunnable(this));
                                    return;
                                }
                            } else {
                                analyseService.state = 3;
                                if (!CloudDbManager.getInstance(this.activity.mContext).updateCloudAnalyzeState(analyseService, this.activity.strErr)) {
                                    Log.e("haha", "run: " + this.activity.strErr);
                                }
                                ThreadUtil.runOnUiThread(new CloudAnalysisErrorRunnable(this));
                                return;
                            }
                        } catch (IOException e) {
                            ThreadUtil.runOnUiThread(new DataReadFailedRunnable(this));
                            return;
                        }
                    } else {
                        continue;
                    }
                }
            }
            // Reached after a successful mode 0 import, after the mode 1 loop, or directly when
            // mode is neither 0 nor 1.
            ThreadUtil.runOnUiThread(new OpenMainActivityRunnable(this, requestId));
            return;
        }
        ThreadUtil.runOnUiThread(new CloudQueryEmptyRunnable(this));
    }
}
