/*
 * Closes the progress dialog and opens MainActivity to show the cloud query result for cloudId.
 * The intent carries the import task's analysis type, share id and message id, the chat activity's
 * chat type, personal and work-group values, and one permission flag chosen from the share's
 * ownership.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.content.Intent;

import com.garralin.cloudquery_leader.MainActivity;

/**
 * 打开主界面查看云查询结果
 */
class OpenMainActivityRunnable implements Runnable {
	final CloudServiceImportTask importTask;
	final String cloudId;

	OpenMainActivityRunnable(CloudServiceImportTask importTask, String cloudId) {
		this.importTask = importTask;
		this.cloudId = cloudId;
	}

	@Override
	public void run() {
		if (importTask.chatActivity.mProgressDialog != null && importTask.chatActivity.mProgressDialog.isShowing())
			importTask.chatActivity.mProgressDialog.dismiss();

		Intent intent = new Intent(importTask.chatActivity.mContext, MainActivity.class);
		intent.putExtra("cloudid", cloudId);
		intent.putExtra("analyseType", importTask.analyseType);
		// For the user's own share, canCancel is false when shareStatus is 2 and true otherwise.
		// For someone else's share only canAccept is set, so MainActivity receives exactly one of
		// the two flags.
		if (importTask.isOwnShare) {
			if (importTask.shareStatus == 2) {
				intent.putExtra("canCancel", false);
			} else {
				intent.putExtra("canCancel", true);
			}
		} else {
			intent.putExtra("canAccept", true);
		}
		intent.putExtra("shareId", importTask.shareId);
		intent.putExtra("msgId", importTask.msgId);
		intent.putExtra("chatType", importTask.chatActivity.m_ChatType);
		intent.putExtra("personal",importTask.chatActivity.m_personal);
		intent.putExtra("workGroup",importTask.chatActivity.m_workGroup);

		importTask.chatActivity.mContext.startActivity(intent);
	}
}
