/*
 * Saves an accepted shared gallery to the local task database on the UI thread for the
 * AcceptSharedGalleryTask that created it, then hands msgId and the saved gallery id to the
 * activity's afterSaveShare.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.util.Log;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ToastUtil;

import app.db2.TaskDao;

class SaveShareRunnable implements Runnable {
    final AcceptSharedGalleryTask task;
    final Gallery gallery;

    SaveShareRunnable(AcceptSharedGalleryTask task, Gallery gallery) {
        this.task = task;
        this.gallery = gallery;
    }

    @Override
    public void run() {
        task.activity.mProgressDialog.dismiss();
        // The gallery type is set before saving so the stored row carries it.
        gallery.setGalleryType(907);
        if (!TaskDao.getInstance(task.activity.mContext).saveOrUpdateGallery(gallery, true, task.activity.strErr)) {
            ToastUtil.showMsg(task.activity.mContext, "保存云调查失败：" + task.activity.strErr);
            return;
        }
        // A failed timestamp update is only logged; the save still counts as a success and the
        // flow continues.
        if (!TaskDao.getInstance(task.activity.mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), task.activity.strErr)) {
            Log.e("haha", "run: " + task.activity.strErr);
        }
        ToastUtil.showMsg(task.activity.mContext, "保存成功");

        task.activity.afterSaveShare(task.msgId, gallery.getId());
    }
}
