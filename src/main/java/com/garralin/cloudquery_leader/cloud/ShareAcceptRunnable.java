/*
 * Runs off the UI thread to accept a shared cloud analysis and store each shared service locally.
 * It first calls the work-group or the plain acceptance logic, depending on the chat type of the
 * current message. If that succeeds and every service has both an id and a requestId, it saves
 * each service and fetches its result. A PDF result goes under the user path; any other result is
 * a downloaded .db file that is then imported. Failures for a service are appended to
 * mgr.cloudErr. The method then posts UI-thread tasks that read the same mgr fields and this
 * runnable's fields.
 */
package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.LogHelper;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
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

class ShareAcceptRunnable implements Runnable {
    /**
     * services holds CloudService elements, since both loops cast to that type. target is passed
     * on to the follow-up tasks.
     */
    ShareAcceptRunnable(CloudAnalyseDetailMgrNew mgr, String shareId, List services, String target) {
        this.mgr = mgr;
        this.shareId = shareId;
        this.services = services;
        this.target = target;
    }

    @Override
    public void run() {
        boolean accepted;
        // Chat type 2 selects work-group acceptance. Both branches write their error text into
        // mgr.strErr.
        if (ChatDbManager.getInstance(mgr.mContext).getChatTypeByMsgId(mgr.chatMsgId, new StringBuffer()) == 2)
            accepted = mgr.mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, services, mgr.strErr);
        else
            accepted = mgr.mApp.getSurveyLogic().acceptShareCloud(shareId, services, mgr.strErr);
        boolean hasIncomplete = false;
        // If any service lacks an id or requestId after acceptance, the batch is marked incomplete
        // and the whole run goes to the error path.
        for(Iterator iterator = services.iterator(); iterator.hasNext();)
        {
            BaseCloudService baseService = (CloudService)iterator.next();
            if(!TextUtils.isEmpty(baseService.id) && !TextUtils.isEmpty(baseService.requestId))
                continue;
            hasIncomplete = true;
        }

        Runnable next;
        // An empty service list takes the error path even when acceptance succeeded.
        if(accepted && services.size() != 0 && !hasIncomplete)
        {
            // Cleared so only this batch's errors collect. Each failure below appends a prefix and
            // continues, so one bad service does not stop the others.
            mgr.cloudErr.setLength(0);
            for(CloudService cloudService : (List<CloudService>) services)
            {
                // Each service is marked as type 2 with state 0 and no preview before it is
                // inserted. The state changes later to 1 on success or to 3 on failure.
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.isPreview = false;
                if(!CloudDbManager.getInstance(mgr.mContext).addNewCloudToDb(cloudService, mgr.strErr))
                {
                    mgr.cloudErr.append("数据加载失败：").append(mgr.strErr);
                    continue;
                }
                // typeMark 1: the result is a PDF report, otherwise a downloaded database file
                if(cloudService.typeMark == 1)
                {
                    // For example, this gives USER_PATH/cloud/pdf/<requestId>/<id>/, with a
                    // trailing separator so the file name can be added directly.
                    String pdfDir = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator
                            + cloudService.requestId + File.separator + cloudService.id + File.separator;
                    String bh = cloudService.bh;
                    // If the last stored analysis number is 5, then bh "6" becomes "NO.6" because
                    // 6 < 7, while bh "7" stays "7". The name is then, for example, "NO.6" + tag +
                    // "p.pdf".
                    if(StringUtil.isNumeric(bh) && Integer.parseInt(cloudService.bh) < CloudDbManager.getInstance(mgr.mContext.getApplicationContext()).getLastAnalyseBh(mgr.strErr) + 2)
                        bh = "NO." + cloudService.bh;
                    String pdfName = bh + cloudService.tag + "p.pdf";
                    // pdfPath is assigned only when the download call returns true. When the
                    // download fails, pdfPath keeps its earlier value.
                    if(!mgr.mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfDir, pdfName, 1, cloudService.requestId, cloudService.tag, mgr.strErr)
                            || !FileUtil.isFileExist(cloudService.pdfPath = pdfDir + pdfName))
                    {
                        mgr.cloudErr.append("数据下载失败：").append(mgr.strErr);
                        continue;
                    }
                    long pdfSize;
                    try
                    {
                        pdfSize = FileUtil.getFileSize(cloudService.pdfPath);
                    }
                    catch(IOException e)
                    {
                        mgr.cloudErr.append("数据读取失败：").append(mgr.strErr);
                        continue;
                    }
                    // An empty PDF is recorded as failed, with state 3, rather than as usable.
                    if(pdfSize == 0L)
                    {
                        cloudService.state = 3;
                        LogHelper.error("haha", " 获取到的pdf文件大小为0");
                        if(!CloudDbManager.getInstance(mgr.mContext).updateCloudAnalyzeState(cloudService, mgr.strErr))
                        {
                            LogHelper.error("haha", "run: " + String.valueOf(mgr.strErr));
                        }
                        mgr.cloudErr.append("云分析失败：").append(mgr.strErr);
                        continue;
                    }
                    // When the path resolves to non-empty text, state 1 is saved with a full
                    // update. Otherwise the code falls through to the failure state 3.
                    if(!TextUtils.isEmpty(StringUtil.getString(cloudService.pdfPath, "null", "")))
                    {
                        cloudService.state = 1;
                        if(!CloudDbManager.getInstance(mgr.mContext).updateCloudAnalyze(cloudService, mgr.strErr))
                        {
                            LogHelper.error("haha", "run: " + String.valueOf(mgr.strErr));
                            mgr.cloudErr.append("数据加载失败：").append(mgr.strErr);
                        }
                        continue;
                    }
                    cloudService.state = 3;
                    if(!CloudDbManager.getInstance(mgr.mContext).updateCloudAnalyzeState(cloudService, mgr.strErr))
                    {
                        LogHelper.error("haha", "run: " + String.valueOf(mgr.strErr));
                    }
                    mgr.cloudErr.append("云分析失败：").append(mgr.strErr);
                    continue;
                }
                // Non-PDF results are expected at CLOUD_TEMP_PATH/<id>.db. For example, id "42"
                // gives .../42.db.
                if(!mgr.mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, mgr.strErr))
                {
                    mgr.cloudErr.append("数据加载失败：").append(mgr.strErr);
                } else
                {
                    if(!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db"))
                    {
                        mgr.cloudErr.append("数据下载失败：").append(mgr.strErr);
                    } else
                    {
                        try
                        {
                            long dbSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                            if(dbSize == 0L)
                            {
                                cloudService.state = 3;
                                if(!CloudDbManager.getInstance(mgr.mContext).updateCloudAnalyzeState(cloudService, mgr.strErr))
                                {
                                    LogHelper.error("haha", "run: " + String.valueOf(mgr.strErr));
                                }
                                // Unlike the other messages, this one does not include strErr.
                                mgr.cloudErr.append("云查询分析失败：");
                                continue;
                            }
                        }
                        catch(IOException e)
                        {
                            mgr.cloudErr.append("数据读取失败：");
                            continue;
                        }
                        // The downloaded database is merged into the app's cloud node list.
                        if(!CloudDbManager.getInstance(mgr.mContext).importCloudFromDownload(mgr.mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", mgr.strErr))
                        {
                            mgr.cloudErr.append("数据获取失败：").append(mgr.strErr);
                        }
                    }
                }
            }
            // Posted in every success-path run, before the error check. It only shows a toast when
            // errors were collected.
            ThreadUtil.runOnUiThread(new CloudErrorToastTask(this));
            if(mgr.cloudErr.length() > 0)
                return;
            next = new ShareAcceptedTask(this);
        }
        else
        {
            next = new ShareErrorToastTask(this);
        }
        ThreadUtil.runOnUiThread(next);
    }

    /**
     * These fields are read by the three UI tasks that receive this runnable.
     */
    final CloudAnalyseDetailMgrNew mgr;
    final String shareId;
    final List services;
    final String target;
}
