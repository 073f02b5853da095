/*
 * Handles the share confirm dialog for one target. On confirm it stores the typed note and the
 * single target id in the activity, shows the shared progress dialog and starts ShareSendTask on a
 * new thread. Cancel only closes the dialog.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.view.InputDialog;

//点击确定分享按钮后执行
class ShareConfirmListener implements InputDialog.InputDialogListener {
    final ShareActivity shareActivity;
    final String targetId;
    final int targetType;

    ShareConfirmListener(ShareActivity context, String targetId, int targetType) {
        this.shareActivity = context;
        this.targetId = targetId;
        this.targetType = targetType;
    }

    @Override
    public void onConfirm(InputDialog dlg, String strContent) {
        dlg.dismiss();
        shareActivity.shareMessage = strContent;
        shareActivity.strTargetUserList.clear();
        shareActivity.strTargetUserList.add(targetId);

        if (shareActivity.progressDialog == null) {
            shareActivity.progressDialog = ProgressDilogUtil.getProgressDialog(shareActivity.mContext);
            shareActivity.progressDialog.setTitle("请稍等");
        }
        shareActivity.progressDialog.show();
        // Reset before each send, because ShareSendTask sets it to false when it hands the media
        // to an upload.
        shareActivity.canShareDirect = true;
        new Thread(new ShareSendTask(this, strContent)).start();
    }

    @Override
    public void onCancel(InputDialog dlg) {
        dlg.dismiss();
    }
}
