/*
 * Accepts a shared gallery on a background thread and downloads each online media file into a
 * folder named by the share id. It then posts a UI-thread runnable: ShareFailedRunnable on
 * failure, SaveShareRunnable when there is no media, or the inner runnable that stores the gallery
 * and its media through TaskDao. activity.strErr carries error text from the background calls to
 * whichever runnable reads it.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;

import app.db2.TaskDao;

class AcceptSharedGalleryTask implements Runnable {
    final ChatActivity activity;
    final String shareId;
    final String msgId;
    AcceptSharedGalleryTask(ChatActivity activity, String shareId, String msgId) {
        this.activity = activity;
        this.shareId = shareId;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        // Filled in place by acceptSharedGallery, including its online media list.
        Gallery gallery = new Gallery();
        boolean success = activity.mApp.getSurveyLogic().acceptSharedGallery(shareId,gallery,  activity.strErr);
        if(!success){
            ThreadUtil.runOnUiThread(new ShareFailedRunnable(this));
            return;
        }
        if(CollectionUtil.isEmpty(gallery.getOnlineMediaList())){   // 无文件，仅保存gallery到数据库
            // SaveShareRunnable handles galleries with no online media.
            ThreadUtil.runOnUiThread(new SaveShareRunnable(this, gallery));
        }else{
            for (Media media : gallery.getOnlineMediaList()) {
                // Null entries and entries with no URL get no local path set here.
                if(media == null)   continue;
                if (TextUtils.isEmpty(media.getDownloadUrl())){
                    continue;
                }
                //获取文件名
                String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                // 获取文件后缀
                String suffix;
                // Type 2 gives .mp4, type 3 gives .mp3 and any other type gives .jpg; a type 0 URL
                // ending in /p/img1 gives img1.jpg.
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
                if(!fileName.endsWith(suffix))
                    fileName += suffix;
                // The folder is named by shareId, not by the gallery id, so all files from one
                // share land together.
                String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + shareId;
                // 下载失败则跳过该文件
                if (!activity.mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, localPath, activity.strErr)){
                    continue;
                }
                // The path is set only after a successful download; a failed file is skipped and
                // left as it was.
                localPath += File.separator + fileName;
                media.setLocalPath(localPath);
            }
            // Posted once after all downloads, whatever their results.
            ThreadUtil.runOnUiThread(new SaveOnlineGalleryRunnable(this, gallery));
        }
    }


    /**
     * Stores the gallery row and then every media entry, reporting either full success or partial
     * success.
     */
    class SaveOnlineGalleryRunnable implements Runnable {
        final AcceptSharedGalleryTask task;
        final Gallery gallery;
        SaveOnlineGalleryRunnable(AcceptSharedGalleryTask task, Gallery gallery) {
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

            // With an empty list, allSave stays true and the plain success toast is shown.
            if(CollectionUtil.isNotEmpty(gallery.getOnlineMediaList()))
                // 保存媒体文件
                for (Media media : gallery.getOnlineMediaList()){
                    boolean mediaSuccess = TaskDao.getInstance(task.activity.mContext).saveMediaToDb(media,gallery,true,task.activity.strErr);
                    if (!mediaSuccess) {
                        allSave = false;
                    }
                }
            if(allSave)
                ToastUtil.showMsg(task.activity.mContext, "保存成功");
            else
                ToastUtil.showMsg(task.activity.mContext, "云调查部分保存成功：" + task.activity.strErr);
            // Called after a full or a partial media save, but never when the gallery row failed
            // to save.
            task.activity.afterSaveShare(task.msgId,gallery.getId());
        }
    }
}
