/*
 * Fires on the main thread when the two-second timer from AddCloudSuccessRunnable emits. It
 * dismisses the success dialog and closes whichever of three known detail page types is on top of
 * the UI manager.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.BaseLayout;

import app.dialog.SuccessDialog;

import io.reactivex.functions.Consumer;

class CloseDetailConsumer implements Consumer<Long> {
    final AddCloudSuccessRunnable success;
    final SuccessDialog dialog;

    CloseDetailConsumer(AddCloudSuccessRunnable success, SuccessDialog dialog) {
        this.success = success;
        this.dialog = dialog;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        this.dialog.dismiss();
        BaseLayout layout = this.success.task.mgr.mUiMgr.getTopPage();
        // Any other page type on top is left open, although the dialog above has already been
        // dismissed.
        if (layout instanceof CloudServiceDetailMgr2) {
            ((CloudServiceDetailMgr2) layout).closeDetailMgr2();
        } else if (layout instanceof CloudVipDetailNewMgr2) {
            ((CloudVipDetailNewMgr2) layout).closeVipDetailMgr2();
        } else if (layout instanceof CloudHistoryImgMgr) {
            ((CloudHistoryImgMgr) layout).closeHistoryDetailMgr();
        }
    }
}
