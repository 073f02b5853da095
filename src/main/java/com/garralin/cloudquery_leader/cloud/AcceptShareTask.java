/*
 * Background job that accepts a shared cloud analysis and loads each returned service into local
 * storage. It first calls the survey logic's accept method: the work-group variant when the chat
 * type of the manager's chatMsgId is 2, the plain variant otherwise. The service list it passes
 * starts empty and can only be non-empty afterwards if that call adds to it. On success, each
 * service is stored, then a PDF report or a result database is downloaded and checked, and every
 * failure is appended to the manager's shared cloudErr buffer. Results go back to the UI thread
 * through AcceptFailRunnable, ShowCloudErrRunnable and AcceptSuccessRunnable, which all read this
 * task's fields and the manager's dialog and buffers.
 */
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
import java.util.Iterator;
import java.util.List;

class AcceptShareTask implements Runnable {
    final String shareId;
    /**
     * Raw list of CloudService, handed in empty by acceptCloudAnalyse. AcceptSuccessRunnable reads
     * element 0, which the size check below guarantees exists on the success path.
     */
    final List cloudServices;
    /**
     * Owning manager. The task and its runnables share its mContext, mApp, mProgressDialog, strErr
     * and cloudErr, so strErr is written from this worker thread as well as from the UI.
     */
    final CloudAnalyseDetailMgr mgr;
    /**
     * Chat message id that is passed back to afterAcceptShare or afterCancelShare.
     */
    final String msgId;

    AcceptShareTask(final CloudAnalyseDetailMgr mgr, final String shareId, final List cloudServices, final String msgId) {
        this.mgr = mgr;
        this.shareId = shareId;
        this.cloudServices = cloudServices;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        int accepted;
        // The chat type is looked up by the manager's chatMsgId field, not by this.msgId.
        // acceptCloudAnalyse passes the same value into both.
        if (ChatDbManager.getInstance(this.mgr.mContext).getChatTypeByMsgId(this.mgr.chatMsgId, new StringBuffer()) == 2) {
            accepted = (this.mgr.mApp.getSurveyLogic().acceptShareCloudInWorkGroup(this.shareId, (List<CloudService>)this.cloudServices, this.mgr.strErr) ? 1 : 0);
        }
        else {
            accepted = (this.mgr.mApp.getSurveyLogic().acceptShareCloud(this.shareId, (List<CloudService>)this.cloudServices, this.mgr.strErr) ? 1 : 0);
        }
        // Flags the batch as invalid if any service lacks an id or a requestId. One bad entry
        // fails the whole acceptance before anything is stored.
        final Iterator<CloudService> iterator = (Iterator<CloudService>)this.cloudServices.iterator();
        int hasInvalid = 0;
        while (iterator.hasNext()) {
            final CloudService cloudService = iterator.next();
            if (TextUtils.isEmpty(cloudService.id) || TextUtils.isEmpty(cloudService.requestId)) {
                hasInvalid = 1;
            }
        }
        Runnable runnable;
        // Any of three conditions sends the fail runnable and stores nothing: the accept call
        // returned false, it produced no services, or one service is incomplete. Example: two
        // services where the second has an empty requestId go down the fail path.
        if (accepted == 0 || this.cloudServices.size() == 0 || hasInvalid != 0) {
            runnable = new AcceptFailRunnable(this);
        }
        else {
            // Cleared before the loop because both ShowCloudErrRunnable and the check after the
            // loop treat any text in cloudErr as failure. Leftover text from an earlier run would
            // block the success path.
            this.mgr.cloudErr.setLength(0);
            for (final CloudService cloudService2 : (List<CloudService>) this.cloudServices) {
                // Each accepted service is saved as type 2 and state 0, not as a preview. The
                // download result below then moves the state to 1 (ready) or 3 (failed).
                cloudService2.type = 2;
                cloudService2.state = 0;
                cloudService2.isPreview = false;
                // If the insert fails, the message plus strErr goes into cloudErr and that service
                // is skipped with no download attempted.
                if (!CloudDbManager.getInstance(this.mgr.mContext).addNewCloudToDb(cloudService2, this.mgr.strErr)) {
                    this.mgr.cloudErr.append("\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff1a").append(this.mgr.strErr);
                }
                else {
                    StringBuffer sb;
                    // typeMark 1 services carry a PDF report. All other values fetch a result
                    // database and import it.
                    if (cloudService2.typeMark == 1) {
                        // Builds the directory USER_PATH/cloud/pdf/<requestId>/<id>/ with a
                        // trailing separator, so the file name can be appended directly.
                        final String pdfDir = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + cloudService2.requestId + File.separator + cloudService2.id + File.separator;
                        String bh = cloudService2.bh;
                        // Same numbering rule as the page title in CloudAnalyseDetailMgr.setData.
                        // A numeric bh below the last stored analysis bh plus 2 gets a "NO."
                        // prefix. Example: with last bh 40, "41" becomes "NO.41" because 41 < 42,
                        // while "42" stays as is.
                        if (StringUtil.isNumeric(bh) && Integer.valueOf(cloudService2.bh) < CloudDbManager.getInstance(this.mgr.mContext.getApplicationContext()).getLastAnalyseBh(this.mgr.strErr) + 2) {
                            bh = "NO." + cloudService2.bh;
                        }
                        // The file name is the possibly prefixed bh, then the tag, then "p.pdf".
                        final String pdfName = bh + cloudService2.tag + "p.pdf";
                        try {
                            if (this.mgr.mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfDir, pdfName, 1, cloudService2.requestId, cloudService2.tag, this.mgr.strErr)) {
                                // pdfPath is set as soon as the download reports success. It stays
                                // set even when the later checks mark the service failed.
                                cloudService2.pdfPath = pdfDir + pdfName;
                                if (FileUtil.isFileExist(cloudService2.pdfPath)) {
                                    // An empty file counts as a failed analysis. The state is
                                    // saved as 3 and a message is queued, and the shared append at
                                    // the end of the branch adds strErr.
                                    if (FileUtil.getFileSize(cloudService2.pdfPath) == 0L) {
                                        cloudService2.state = 3;
                                        Log.e("haha", " \u83b7\u53d6\u5230\u7684pdf\u6587\u4ef6\u5927\u5c0f\u4e3a0");
                                        if (!CloudDbManager.getInstance(this.mgr.mContext).updateCloudAnalyzeState(cloudService2, this.mgr.strErr)) {
                                            Log.e("haha", "run: " + this.mgr.strErr);
                                        }
                                        sb = this.mgr.cloudErr;
                                        sb.append("\u4e91\u5206\u6790\u5931\u8d25\uff1a");
                                    }
                                    else if (!TextUtils.isEmpty(StringUtil.getString(cloudService2.pdfPath, "null", ""))) {
                                        // This is the only clean PDF outcome. State 1 is saved,
                                        // and a successful update continues to the next service
                                        // without touching cloudErr.
                                        cloudService2.state = 1;
                                        if (CloudDbManager.getInstance(this.mgr.mContext).updateCloudAnalyze(cloudService2, this.mgr.strErr)) {
                                            continue;
                                        }
                                        Log.e("haha", "run: " + this.mgr.strErr);
                                        sb = this.mgr.cloudErr;
                                        sb.append("\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff1a");
                                    }
                                    else {
                                        cloudService2.state = 3;
                                        if (!CloudDbManager.getInstance(this.mgr.mContext).updateCloudAnalyzeState(cloudService2, this.mgr.strErr)) {
                                            Log.e("haha", "run: " + this.mgr.strErr);
                                        }
                                        sb = this.mgr.cloudErr;
                                        sb.append("\u4e91\u5206\u6790\u5931\u8d25\uff1a");
                                    }
                                }
                                else {
                                    sb = this.mgr.cloudErr;
                                    sb.append("\u6570\u636e\u4e0b\u8f7d\u5931\u8d25\uff1a");
                                }
                            }
                            else {
                                sb = this.mgr.cloudErr;
                                sb.append("\u6570\u636e\u4e0b\u8f7d\u5931\u8d25\uff1a");
                            }
                        }
                        catch (IOException ex) {
                            sb = this.mgr.cloudErr;
                            sb.append("\u6570\u636e\u8bfb\u53d6\u5931\u8d25\uff1a");
                        }
                    }
                    else {
                        // Only when the stored url is empty or the literal text "null" is a url
                        // fetched and assigned to the service, because && short-circuits. If it is
                        // still empty, the service fails.
                        if ((TextUtils.isEmpty(cloudService2.url) || "null".equals(cloudService2.url)) && TextUtils.isEmpty(cloudService2.url = this.mgr.mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService2.requestId, cloudService2.tag, this.mgr.strErr))) {
                            sb = this.mgr.cloudErr;
                            sb.append("\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff1a");
                        }
                        else if (this.mgr.mApp.getSurveyLogic().downloadCloudResult(cloudService2.id, cloudService2.url, this.mgr.strErr)) {
                            // downloadCloudResult is expected to leave CLOUD_TEMP_PATH/<id>.db. A
                            // missing file falls through to the download-failure message.
                            if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService2.id + ".db")) {
                                try {
                                    // An empty database file marks the service state 3. The
                                    // continue skips the shared strErr append, so this message has
                                    // no error detail.
                                    if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService2.id + ".db") == 0L) {
                                        cloudService2.state = 3;
                                        if (!CloudDbManager.getInstance(this.mgr.mContext).updateCloudAnalyzeState(cloudService2, this.mgr.strErr)) {
                                            Log.e("haha", "run: " + this.mgr.strErr);
                                        }
                                        this.mgr.cloudErr.append("\u4e91\u67e5\u8be2\u5206\u6790\u5931\u8d25\uff1a");
                                        continue;
                                    }
                                }
                                catch (IOException ex2) {
                                    this.mgr.cloudErr.append("\u6570\u636e\u8bfb\u53d6\u5931\u8d25\uff1a");
                                    continue;
                                }
                                // Imports the downloaded database against the app's cloud node
                                // list. This branch appends strErr itself, so it continues past
                                // the shared append to avoid adding it twice.
                                if (!CloudDbManager.getInstance(this.mgr.mContext).importCloudFromDownload(this.mgr.mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService2.id + ".db", this.mgr.strErr)) {
                                    this.mgr.cloudErr.append("\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff1a").append(this.mgr.strErr);
                                }
                                continue;
                            }
                            sb = this.mgr.cloudErr;
                            sb.append("\u6570\u636e\u4e0b\u8f7d\u5931\u8d25\uff1a");
                        }
                        else {
                            sb = this.mgr.cloudErr;
                            sb.append("\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff1a");
                        }
                    }
                    // Every failure branch that reaches here has set sb to cloudErr and written a
                    // prefix. The latest strErr text finishes that entry.
                    sb.append(this.mgr.strErr);
                }
            }
            // Posted on every completed load so the dialog closes and any collected errors are
            // shown.
            ThreadUtil.runOnUiThread(new ShowCloudErrRunnable(this));
            if (this.mgr.cloudErr.length() > 0) {
                // Any error stops before AcceptSuccessRunnable, so the chat message is not marked
                // accepted. Services already stored stay in the database.
                return;
            }
            runnable = new AcceptSuccessRunnable(this);
        }
        ThreadUtil.runOnUiThread(runnable);
    }
}
