/*
 * Accepts a share of cloud-query results on a background thread, then stores and downloads each
 * shared service. It picks the work-group or ordinary accept call from the chat type of the
 * message held by detailMgr; that call receives the services list and the shared mStrErr buffer,
 * which also collects errors from later database and download calls. Each service is inserted into
 * the cloud database, then either its analysis PDF (typeMark 1) or its result .db file is
 * downloaded and its state is updated, and each failure is appended to detailMgr.cloudErr. The
 * outcome is posted to the UI thread: the error toast runnable after the loop, then the
 * after-accept runnable only if cloudErr stayed empty, or the receive-failed runnable when the
 * accept step itself fails.
 */
package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.LogHelper;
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

class AcceptShareRunnable implements Runnable {
    final CloudBaseDetailMgr detailMgr;
    final String shareId;
    /**
     * Raw list whose elements are cast to CloudService below; it is handed to the accept call
     * before any of its fields are checked.
     */
    final List services;
    final String extra;

    AcceptShareRunnable(CloudBaseDetailMgr detailMgr, String shareId, List services, String extra) {
        this.detailMgr = detailMgr;
        this.shareId = shareId;
        this.services = services;
        this.extra = extra;
    }

    @Override
    public void run() {
        // chat type 2 is a work group chat
        boolean success = ChatDbManager.getInstance(detailMgr.mContext).getChatTypeByMsgId(detailMgr.mChatMsgId,new StringBuffer()) == 2
                ?detailMgr.mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, services, detailMgr.mStrErr)
                :detailMgr.mApp.getSurveyLogic().acceptShareCloud(shareId, services, detailMgr.mStrErr);
        // Every item must carry both a non-empty id and requestId after the accept call, and a
        // single blank item makes the whole share fail.
        boolean hasNullItem = false;
        for(Object item:services){
            if(TextUtils.isEmpty(((CloudService)item).id) || TextUtils.isEmpty(((CloudService)item).requestId))
                hasNullItem = true;
        }
        // An empty list also counts as failure, so the receive-failed runnable runs even when the
        // accept call returned true.
        if(success && services.size()!=0 && !hasNullItem){
            // Cleared here so only errors from this run decide, after the loop, whether the
            // after-accept step runs.
            detailMgr.cloudErr.setLength(0);
            for(Object item:services){
                CloudService cloudService = (CloudService)item;
                // Each stored service starts with type 2 and state 0, not a preview; state later
                // becomes 1 on success or 3 on a failed analysis.
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.isPreview = false;

                // If the insert fails, the download for this item is skipped and the loop moves to
                // the next service.
                if(!CloudDbManager.getInstance(detailMgr.mContext)
                        .addNewCloudToDb(cloudService, detailMgr.mStrErr)){
                    detailMgr.cloudErr.append("数据加载失败："+detailMgr.mStrErr);
                    continue;
                }
                //云查询分析通过PDF保存在本地
                if(cloudService.typeMark == 1){
                    // Per-service folder, for example USER_PATH/cloud/pdf/<requestId>/<id>/, so
                    // services sharing a requestId get separate folders.
                    String filePath = SurveyApp.USER_PATH+ File.separator+"cloud"+File.separator+"pdf"+File.separator+ cloudService.requestId+File.separator+cloudService.id+File.separator;
                    String bh = cloudService.bh;
                    // A numeric bh below the last analysis number plus 2 gets a prefix: bh "5"
                    // with last number 4 gives 5 < 6, so the name becomes "NO.5" + tag + "p.pdf".
                    if(StringUtil.isNumeric(bh) && Integer.parseInt(cloudService.bh) < CloudDbManager.getInstance(detailMgr.mContext.getApplicationContext()).getLastAnalyseBh(detailMgr.mStrErr) + 2){
                        bh = "NO."+cloudService.bh;
                    }
                    String fileName =  bh+ cloudService.tag +"p.pdf";
                    // pdfPath is assigned only if the download returned true, because the || stops
                    // at the first true operand.
                    if(!detailMgr.mApp.getSurveyLogic()
                            .downloadCloudAnalysePdf(filePath,fileName,1,cloudService.requestId,cloudService.tag,detailMgr.mStrErr)
                            || !FileUtil.isFileExist(cloudService.pdfPath = filePath + fileName)){
                        detailMgr.cloudErr.append("数据下载失败：");
                    }else {
                        //判断pdf是否失败
                        long s = 0;
                        try{
                            s = FileUtil.getFileSize(cloudService.pdfPath);
                        }catch (IOException e){
                            detailMgr.cloudErr.append("数据读取失败："+detailMgr.mStrErr);
                            continue;
                        }
                        // A zero-size file falls to the else branch and is marked state 3.
                        if(s != 0){
                            String data = StringUtil.getString(cloudService.pdfPath,"null","");
                            // A non-empty result marks the analysis done (state 1); an empty one
                            // marks it failed (state 3).
                            if(!TextUtils.isEmpty(data)){
                                cloudService.state = 1;
                                if(!CloudDbManager.getInstance(detailMgr.mContext)
                                        .updateCloudAnalyze(cloudService, detailMgr.mStrErr)){
                                    LogHelper.error("haha","run: "+detailMgr.mStrErr);
                                    detailMgr.cloudErr.append("数据加载失败："+detailMgr.mStrErr);
                                }
                                // This continue skips the generic error append at the end of the
                                // loop, so on success nothing reaches cloudErr.
                                continue;
                            }else {
                                cloudService.state = 3;
                                if(!CloudDbManager.getInstance(detailMgr.mContext)
                                        .updateCloudAnalyzeState(cloudService, detailMgr.mStrErr)){
                                    LogHelper.error("haha","run: "+detailMgr.mStrErr);
                                }
                                detailMgr.cloudErr.append("云分析失败："+detailMgr.mStrErr);
                                continue;
                            }
                        }else {
                            // This branch has no continue, so after the failure label it also
                            // appends mStrErr at the end of the loop.
                            cloudService.state = 3;
                            LogHelper.error("haha"," 获取到的pdf文件大小为0");
                            if(!CloudDbManager.getInstance(detailMgr.mContext)
                                    .updateCloudAnalyzeState(cloudService, detailMgr.mStrErr)){
                                LogHelper.error("haha","run: "+detailMgr.mStrErr);
                            }
                            detailMgr.cloudErr.append("云分析失败：");
                        }
                    }
                }else {
                    // Non-PDF services download a result database that is expected at
                    // CLOUD_TEMP_PATH/<id>.db.
                    if(!detailMgr.mApp.getSurveyLogic()
                            .downloadCloudResult(cloudService.id,cloudService.url,detailMgr.mStrErr)){
                        detailMgr.cloudErr.append("数据加载失败：");
                    }else if(!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id+".db")){
                        detailMgr.cloudErr.append("数据下载失败：");
                    }else {
                        try{
                            // An empty downloaded .db is marked failed (state 3) and skipped
                            // before any import is tried.
                            if(FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id+".db") == 0){
                                cloudService.state = 3;
                                if(!CloudDbManager.getInstance(detailMgr.mContext)
                                        .updateCloudAnalyzeState(cloudService, detailMgr.mStrErr)){
                                    LogHelper.error("haha","run: "+detailMgr.mStrErr);
                                }
                                detailMgr.cloudErr.append("云查询分析失败：");
                                continue;
                            }
                        }catch (IOException e){
                            detailMgr.cloudErr.append("数据读取失败：");
                            continue;
                        }
                        // A successful import continues to the next service; a failed one falls
                        // through and appends mStrErr after the label.
                        if(!CloudDbManager.getInstance(detailMgr.mContext)
                                .importCloudFromDownload(detailMgr.mApp.getCloudNodeList(),SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id+".db",detailMgr.mStrErr)){
                            detailMgr.cloudErr.append("数据获取失败：");
                        }else {
                            continue;
                        }
                    }

                }
                // Reached only by failure paths without their own continue, so the label appended
                // above is followed by the detail text in mStrErr.
                detailMgr.cloudErr.append(detailMgr.mStrErr);
            }
            // Posted whether or not errors occurred; the check below then decides whether the
            // after-accept step also runs.
            ThreadUtil.runOnUiThread(new ShareErrorToastRunnable(this));
            if(detailMgr.cloudErr.length()>0)
                return;
            ThreadUtil.runOnUiThread(new AfterAcceptShareRunnable(this));
        }else {
            ThreadUtil.runOnUiThread(new ShareReceiveFailedRunnable(this));
        }
    }
}
