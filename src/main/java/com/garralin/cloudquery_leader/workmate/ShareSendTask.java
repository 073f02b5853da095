/*
 * Performs the server side of a single-target share on a worker thread, reaching the activity's
 * package-visible fields through the listener. Gallery, dczf task and configured-task shares first
 * load the item's media. With no media the share service is called directly; with media,
 * canShareDirect is set to false and an upload is started that reports through mHandler. Cloud
 * shares call the cloud share service, and platform shares need no call. While canShareDirect is
 * still true, the task posts 3 with the typed note on success or 4 otherwise, which mHandler
 * handles as POST_SUCCESS and POST_FAIL.
 */
package com.garralin.cloudquery_leader.workmate;

import android.os.Message;
import android.text.TextUtils;

import app.db2.TaskDao;
import app.db2.UptmpDbManager;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ShareSendTask implements Runnable {
    final ShareConfirmListener listener;
    final String message;

    ShareSendTask(ShareConfirmListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        // Stays false for a share kind not listed here, a failed media load, a thrown exception or
        // a targetType other than 1 or 2; each of these ends in message 4.
        boolean ok = false;
        if(listener.shareActivity.mShareType == 1){ //影像分享
            // Cleared first because the same list is reused between attempts and read again by
            // mHandler after an upload.
            listener.shareActivity.mediaList.clear();
            boolean success = TaskDao.getInstance(listener.shareActivity.mContext)
                    .loadMediaListByGalleryId(listener.shareActivity.gallery.getId(), listener.shareActivity.mediaList, listener.shareActivity.strErr);
            // A failed load shares nothing, and strErr holds the reason shown by the failure
            // toast.
            if(success){
                if(CollectionUtil.isEmpty(listener.shareActivity.mediaList)){
                    try {
                        JSONObject shareData = listener.shareActivity.gallery.getShareJson();
                        JSONArray jaFile = new JSONArray();
                        // With no media, the payload carries an empty list.
                        shareData.put("list", jaFile);
                        if(listener.targetType == 1){
                            ok = listener.shareActivity.app.getSurveyLogic().shareGallery(listener.shareActivity.shareId, listener.shareActivity.gallery.getId(),
                                    shareData.toString(), 0, listener.shareActivity.strTargetUserList, listener.shareActivity.imageUrl, listener.shareActivity.strErr);
                        }else if(listener.targetType == 2){
                            ok = listener.shareActivity.app.getSurveyLogic().shareGalleryByWorkGroupIds(listener.shareActivity.shareId, listener.shareActivity.gallery.getId(),
                                    shareData.toString(), 0, listener.shareActivity.strTargetUserList, listener.shareActivity.imageUrl, listener.shareActivity.strErr);
                        }
                    } catch (Exception excp) {
                        // The exception is only logged; ok stays false, so the failure message
                        // follows.
                        excp.printStackTrace();
                    }
                }
                else {
                    // Marks the share as deferred: the final post below is skipped, and mHandler
                    // finishes the share once it hears from the upload.
                    listener.shareActivity.canShareDirect = false;

                    UptmpDbManager.getInstance(listener.shareActivity.mContext).uploadMediaBatchNoBundle(listener.shareActivity.app, listener.shareActivity.mediaList, listener.shareActivity.gallery, listener.shareActivity.mHandler, listener.shareActivity.strErr);
                }
            }
        }
        else if(listener.shareActivity.mShareType == 2){
            if(listener.targetType == 1){
                ok = listener.shareActivity.app.getSurveyLogic().shareCloud(listener.shareActivity.shareId, listener.shareActivity.mRequestId,
                        listener.shareActivity.strTargetUserList, listener.shareActivity.imageUrl, listener.shareActivity.strErr);
            }else if(listener.targetType == 2){
                ok = listener.shareActivity.app.getSurveyLogic().shareCloudByWorkGroupIds(listener.shareActivity.shareId, listener.shareActivity.mRequestId,
                        listener.shareActivity.strTargetUserList, listener.shareActivity.imageUrl, listener.shareActivity.strErr);
            }
        }else if(listener.shareActivity.mShareType == 4){
            // Platform shares have nothing to register, so success goes straight to POST_SUCCESS,
            // which sends the platform message.
            ok = true;
        }
        else if(listener.shareActivity.mShareType == 5){
            listener.shareActivity.mediaList.clear();
            // Media are loaded by the tb record's id.
            boolean success = TaskDao.getInstance(listener.shareActivity.mContext)
                    .loadMediaListByGalleryId(listener.shareActivity.mTaskDczfTb.getId(), listener.shareActivity.mediaList, listener.shareActivity.strErr);
            if(success){
                if(CollectionUtil.isEmpty(listener.shareActivity.mediaList)){
                    try {
                        JSONObject dczfobj = new JSONObject();
                        JSONObject prj = listener.shareActivity.mTaskDczfPrj.getShareJson();
                        JSONObject tb = listener.shareActivity.mTaskDczfTb.getShareJson();
                        JSONArray jaFile = new JSONArray();
                        tb.put("list", jaFile);
                        prj.put("tb", tb);
                        dczfobj.put("prj", prj);
                        if(listener.targetType == 1){
                            ok = listener.shareActivity.app.getSurveyLogic().shareGallery(listener.shareActivity.shareId, listener.shareActivity.mTaskDczfPrj.getId(),
                                    dczfobj.toString(), 1, listener.shareActivity.strTargetUserList, listener.shareActivity.imageUrl, listener.shareActivity.strErr);
                        }else if(listener.targetType == 2){
                            ok = listener.shareActivity.app.getSurveyLogic().shareGalleryByWorkGroupIds(listener.shareActivity.shareId, listener.shareActivity.mTaskDczfPrj.getId(),
                                    dczfobj.toString(), 1, listener.shareActivity.strTargetUserList, listener.shareActivity.imageUrl, listener.shareActivity.strErr);
                        }
                    } catch (Exception excp) {
                        excp.printStackTrace();
                    }
                }else {
                    listener.shareActivity.canShareDirect = false;
                    UptmpDbManager.getInstance(listener.shareActivity.mContext).uploadMediaBatchNoBundle(listener.shareActivity.app, listener.shareActivity.mediaList, listener.shareActivity.mTaskDczfTb, listener.shareActivity.mHandler, listener.shareActivity.strErr);
                }
            }
        }else if(listener.shareActivity.mShareType == 7){
            // Opens the configured task's data from a file named after f_tablename under
            // CONFIG_TASK_PATH, and keeps the manager in the activity.
            listener.shareActivity.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                    listener.shareActivity.mContext
                    , SurveyApp.CONFIG_TASK_PATH + File.separator + listener.shareActivity.info.f_tablename + ".db"
                    , listener.shareActivity.info.f_tablename
                    , listener.shareActivity.configTaskTuban.getTaskFields());
            //找到图斑id
            for (TaskField field : listener.shareActivity.configTaskTuban.getTaskFields()) {
                // The first field whose name ends in f_id, for example t_f_id, gives the id. Its
                // value must be a String, or the cast throws.
                if(field.f_fieldname.endsWith("f_id")){
                    listener.shareActivity.tubanId = (String) field.getValue();
                    break;
                }
            }
            // Without an id, nothing is shared and ok stays false.
            if(!TextUtils.isEmpty(listener.shareActivity.tubanId)){
                //图斑照片
                listener.shareActivity.mediaList.clear();
                // The list is filled from the query result, and a null result posts the failure.
                List<Media> medias = listener.shareActivity.dataManager.selectMedias("f_galleryid = ?", new String[]{listener.shareActivity.tubanId}, null, null, listener.shareActivity.strErr);
                if(medias != null){
                    listener.shareActivity.mediaList.addAll(medias);
                    if(CollectionUtil.isEmpty(listener.shareActivity.mediaList)){
                        try {
                            JSONObject dczfobj = new JSONObject();
                            JSONObject prj = listener.shareActivity.info.getShareJson();
                            JSONObject tb = listener.shareActivity.configTaskTuban.getShareJson();
                            JSONArray jaFile = new JSONArray();
                            tb.put("list", jaFile);
                            dczfobj.put("info", prj);
                            dczfobj.put("tb", tb);
                            if(listener.targetType == 1){
                                ok = listener.shareActivity.app.getSurveyLogic().shareGallery(listener.shareActivity.shareId, listener.shareActivity.tubanId,
                                        dczfobj.toString(), 1, listener.shareActivity.strTargetUserList, listener.shareActivity.imageUrl, listener.shareActivity.strErr);
                            }else if(listener.targetType == 2){
                                ok = listener.shareActivity.app.getSurveyLogic().shareGalleryByWorkGroupIds(listener.shareActivity.shareId, listener.shareActivity.tubanId,
                                        dczfobj.toString(), 1, listener.shareActivity.strTargetUserList, listener.shareActivity.imageUrl, listener.shareActivity.strErr);
                            }
                        } catch (Exception excp) {
                            excp.printStackTrace();
                        }
                    }else {
                        listener.shareActivity.canShareDirect = false;
                        // Configured-task media go through ConfigTaskUploadManager instead of
                        // UptmpDbManager, still reporting through mHandler.
                        ConfigTaskUploadManager.getInstance(listener.shareActivity.mContext.getApplicationContext())
                                .uploadMediaFilesToOss(listener.shareActivity.app, listener.shareActivity.mediaList
                                        , listener.shareActivity.configTaskTuban, listener.shareActivity.mHandler, listener.shareActivity.strErr);
                    }
                }
            }
        }
        // Posts only for direct shares; after a deferred upload, the result comes later through
        // mHandler.
        if(listener.shareActivity.canShareDirect){
            if (ok) {
                Message msg = new Message();
                msg.what = 3;
                // The note typed in the dialog travels as msg.obj and is sent after the share
                // message.
                msg.obj = message;
                listener.shareActivity.mHandler.sendMessage(msg);
            } else {
                listener.shareActivity.mHandler.sendEmptyMessage(4);
            }
        }

    }
}
