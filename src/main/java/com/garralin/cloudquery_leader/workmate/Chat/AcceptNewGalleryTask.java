/*
 * Accepts a gallery shared in a chat message on a background thread, downloads each of its online
 * media files, then posts one of three runnables to the UI thread to report the outcome. The
 * accept call fills a fresh Gallery and writes any error text into activity.strErr, which the
 * posted runnables read later, so all network work is finished before a result runnable is queued.
 * On failure the message's saved-share state may be updated. On success the gallery row is stored
 * through TaskDao, then its media rows, and activity.afterSaveShare ends the flow.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;

import app.db2.TaskDao;

/**
 * Holds the chat screen and the share and message ids; the inner runnables reach the screen's
 * dialog, chat list and error buffer through this task.
 */
class AcceptNewGalleryTask implements Runnable {
    final ChatActivity activity;
    final String shareId;
    final String msgId;

    AcceptNewGalleryTask(ChatActivity activity, String shareId, String msgId) {
        this.activity = activity;
        this.shareId = shareId;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        // Starts empty and is filled in place by the accept call, including its id and online
        // media list.
        Gallery gallery = new Gallery();
        boolean success;
        // 工作群聊与其他聊天使用不同的接口
        if(activity.m_ChatType == 2){
            success = activity.mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(shareId,gallery,  activity.strErr);
        }else{
            success = activity.mApp.getSurveyLogic().acceptSharedNewGallery(shareId,gallery,  activity.strErr);
        }

        // When accepting fails nothing is downloaded or saved; only the failure runnable runs.
        if(!success){
            ThreadUtil.runOnUiThread(new ShowAcceptFailureRunnable(this));
            return;
        }
        if(CollectionUtil.isEmpty(gallery.getOnlineMediaList())){   // 无文件，仅保存gallery到数据库
            ThreadUtil.runOnUiThread(new SaveLocalGalleryRunnable(this, gallery));
        }else{
            // Downloads run one after another on this background thread.
            for (Media media : gallery.getOnlineMediaList()) {
                // Null entries and entries without a download URL are left as they are and get no
                // local path here.
                if(media == null)   continue;
                if (TextUtils.isEmpty(media.getDownloadUrl())){
                    continue;
                }
                //获取文件名
                String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                // 获取文件后缀
                String suffix;
                // Type 2 gives .mp4, type 3 gives .mp3 and any other type gives .jpg; for example,
                // a type 3 URL ending in /a1/voice gives voice.mp3. A URL with no slash makes
                // lastIndexOf return -1, so the whole URL becomes the file name.
                switch (media.getType()){
                    case 2:
                        suffix = ".mp4";
                        break;
                    case 3:
                        suffix = ".mp3";
                        break;
                    default:
                        suffix = ".jpg";
                        break;
                }
                // The suffix is appended only when it is missing: clip.mp4 stays clip.mp4 for type
                // 2, but becomes clip.mp4.jpg for type 0.
                if(!fileName.endsWith(suffix))
                    fileName += suffix;
                // Files go into one folder per gallery id, so the accept call must already have
                // set the id. downloadFile receives the folder and the file name separately.
                String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + gallery.getId();
                // 下载失败则跳过该文件
                if (!activity.mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, localPath, activity.strErr)){
                    continue;
                }
                // The full path is set only after a successful download, so a file that failed
                // keeps whatever local path it had.
                localPath += File.separator + fileName;
                media.setLocalPath(localPath);
            }
            // Posted once after the loop, however many downloads failed, so a partly downloaded
            // gallery is still saved.
            ThreadUtil.runOnUiThread(new SaveOnlineGalleryRunnable(this, gallery));
        }
    }



    /**
     * Runs on the UI thread. It shows the error, and when the error text contains one of two
     * phrases it records the message's share state as 2 or 3, first in the database and then in
     * the on-screen list.
     */
    class ShowAcceptFailureRunnable implements Runnable {
        final AcceptNewGalleryTask task;
        ShowAcceptFailureRunnable(AcceptNewGalleryTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.activity.mProgressDialog.dismiss();
            ToastUtil.showMsg(task.activity.mContext, task.activity.strErr.toString());
            // The cancel phrase is checked before the deleted phrase; error text matching neither
            // phrase only shows the toast.
            if(task.activity.strErr.toString().contains("分享已被取消"))
            {
                // 更新本地数据库中的状态
                if(!ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(2,null,task.msgId,task.activity.strErr))
                    return;
                // 更新聊天界面中此 Message 的状态
                for(int i = 0;i < task.activity.chatList.size();i++){
                    // Stops at the first message whose id equals msgId. The list entry is reached
                    // only after the database update succeeded.
                    if(task.activity.chatList.get(i).getId().equals(task.msgId)){
                        task.activity.chatList.get(i).setIsSaveShare(2);
                        break;
                    }
                }
                // With no adapter the list entry stays changed, but nothing is redrawn.
                if(task.activity.chatAdapter == null)
                    return;
                task.activity.chatAdapter.setChatList(task.activity.chatList);
            }else if(task.activity.strErr.toString().contains("已被删除"))
            {
                // 更新本地数据库中的状态
                if(!ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(3,null,task.msgId,task.activity.strErr))
                    return;
                // 更新聊天界面中此 Message 的状态
                for(int i = 0;i < task.activity.chatList.size();i++){
                    if(task.activity.chatList.get(i).getId().equals(task.msgId)){
                        task.activity.chatList.get(i).setIsSaveShare(3);
                        break;
                    }
                }
                if(task.activity.chatAdapter == null)
                    return;
                task.activity.chatAdapter.setChatList(task.activity.chatList);
            }
        }
    }
    /**
     * Used when the gallery has no online media, so only the gallery row is stored.
     */
    class SaveLocalGalleryRunnable implements Runnable {
        final AcceptNewGalleryTask task;
        final Gallery gallery;
        SaveLocalGalleryRunnable(AcceptNewGalleryTask task, Gallery gallery) {
            this.task = task;
            this.gallery = gallery;
        }

        @Override
        public void run() {
            task.activity.mProgressDialog.dismiss();
            // The type is set before saving so that the stored row carries 907.
            gallery.setGalleryType(907);
            boolean success = TaskDao.getInstance(task.activity.mContext).saveOrUpdateGallery(gallery,true, task.activity.strErr);
            if (!success) {
                ToastUtil.showMsg(task.activity.mContext, "保存云调查失败：" + task.activity.strErr);
                return;
            }
            // A failure here is only logged; the user still sees the success toast and
            // afterSaveShare still runs.
            boolean bizSuccess = TaskDao.getInstance(task.activity.mContext).updateLastModifyTimeById(gallery.getBizid(),gallery.getId(),gallery.getLastModifyTime(),task.activity.strErr);
            if(!bizSuccess)
                Log.e("haha", "run: " + task.activity.strErr);
            ToastUtil.showMsg(task.activity.mContext, "保存成功");
            // Reached only when saveOrUpdateGallery succeeded.
            task.activity.afterSaveShare(task.msgId,gallery.getId());
        }
    }

    /**
     * Stores the gallery, then one media row for each entry in its online media list, including
     * entries whose download was skipped.
     */
    class SaveOnlineGalleryRunnable implements Runnable {
        final AcceptNewGalleryTask task;
        final Gallery gallery;
        SaveOnlineGalleryRunnable(AcceptNewGalleryTask task, Gallery gallery) {
            this.task = task;
            this.gallery = gallery;
        }

        @Override
        public void run() {
            task.activity.mProgressDialog.dismiss();
            gallery.setGalleryType(907);
            boolean success = TaskDao.getInstance(task.activity.mContext).saveOrUpdateGallery(gallery,true, task.activity.strErr);
            if (!success) {
                ToastUtil.showMsg(task.activity.mContext, "保存云调查失败：" + task.activity.strErr);
                return;
            }
            //都成功了才是true
            boolean allSave = true;
            // With an empty or missing list, allSave stays true and the plain success toast is
            // shown.
            if(CollectionUtil.isNotEmpty(gallery.getOnlineMediaList()))
                // 保存媒体文件
                for (Media media : gallery.getOnlineMediaList()){
                    boolean mediaSuccess = TaskDao.getInstance(task.activity.mContext).saveMediaToDb(media,gallery,true,task.activity.strErr);
                    if (!mediaSuccess) {
                        // Does not stop at a failed row, so the remaining media are still saved.
                        allSave = false;
                    }
                }
            if(allSave)
                ToastUtil.showMsg(task.activity.mContext, "保存成功");
            else
                ToastUtil.showMsg(task.activity.mContext, "云调查部分保存成功：" + task.activity.strErr);
            // Runs after both full and partial media saves, but not when saving the gallery row
            // failed.
            task.activity.afterSaveShare(task.msgId,gallery.getId());
        }
    }
}
