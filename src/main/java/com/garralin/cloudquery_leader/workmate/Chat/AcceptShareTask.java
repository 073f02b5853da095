/*
 * Accepts a shared task on a background thread. It asks the survey logic to fill empty prj and tb
 * objects for the share id, using the workgroup variant when the chat type is 2. It then deletes
 * earlier local data from the same sender and posts a UI-thread step. Without online media it
 * posts SaveShareTaskUpdate; otherwise it first downloads each media file into a gallery folder
 * named after tb's id, then posts SaveShareMediaUpdate. Errors travel through the activity's
 * shared strErr buffer.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;

import app.db2.TaskDao;

class AcceptShareTask implements Runnable {
    final String shareId;
    final String msgId;
    final String fromId;

    final ChatActivity activity;

    AcceptShareTask(ChatActivity activity,String shareId,String msgId,String fromId) {
        this.activity = activity;
        this.shareId = shareId;
        this.msgId = msgId;
        this.fromId = fromId;
    }

    @Override
    public void run() {
        // Both objects start empty and are filled in place by the accept call below.
        TaskDczfPrj prj = new TaskDczfPrj();
        TaskDczfTb tb = new TaskDczfTb();


        boolean a;
        if(activity.m_ChatType==2){
            a = activity.mApp.getSurveyLogic().acceptShareTaskInWorkgroup(shareId, prj, tb,activity.strErr);
        }else{
            a = activity.mApp.getSurveyLogic().acceptShareTask(shareId, prj, tb,activity.strErr);
        }

        if (!a) {
            ThreadUtil.runOnUiThread(new AcceptShareFailedUpdate(AcceptShareTask.this));
        } else {
            // The deletion is keyed on fromId with the type string "6". Its failure only shows a
            // toast, and the accept still goes on.
            if (!TaskDao.getInstance(activity.mContext).deletePrjAndTbByFromId(fromId, "6", activity.strErr)) {
                ToastUtil.showMsgInCenterLong(activity.mContext, activity.strErr.toString());
            }

            if (CollectionUtil.isEmpty(tb.getOnlineMediaList())) {
                ThreadUtil.runOnUiThread(new SaveShareTaskUpdate(AcceptShareTask.this, prj, tb));
            } else {
                //有多媒体数据时
                for (Media m : tb.getOnlineMediaList()) {
                    if (m == null || TextUtils.isEmpty(m.getDownloadUrl())) {
                        continue;
                    }

                    // The file name is the text after the last slash. For example,
                    // ".../img/a1.jpg" becomes "a1.jpg", saved at GALLERY_DIR_PATH/<tb id>/a1.jpg.
                    String fileName = m.getDownloadUrl().substring(m.getDownloadUrl().lastIndexOf("/") + 1);
                    String savePath = SurveyApp.GALLERY_DIR_PATH + File.separator + tb.getId();
                    boolean downloadSuccess = activity.mApp.getSurveyLogic().downloadFile(m.getDownloadUrl(), fileName, savePath, activity.strErr);

                    // A failed download leaves that media's local path unset and continues, so
                    // saving still runs with only the files that arrived.
                    if (!downloadSuccess) {
                        continue;
                    }

                    m.setLocalPath(savePath + File.separator + fileName);
                }

                // Posted once, after every media entry has been tried.
                ThreadUtil.runOnUiThread(new SaveShareMediaUpdate(AcceptShareTask.this, prj, tb));
            }
        }
    }
}
