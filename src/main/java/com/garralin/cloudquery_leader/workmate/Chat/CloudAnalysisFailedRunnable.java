/*
 * Closes the chat activity's progress dialog, reached through the import task, if it exists and is
 * showing, and then shows a fixed cloud-analysis failure toast.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 云分析失败
 */
class CloudAnalysisFailedRunnable implements Runnable {
	final CloudServiceImportTask importTask;

	CloudAnalysisFailedRunnable(CloudServiceImportTask importTask) {
		this.importTask = importTask;
	}

	@Override
	public void run() {
		// Checking both null and isShowing means a dialog that was never created, or is already
		// closed, is simply skipped.
		if (importTask.chatActivity.mProgressDialog != null && importTask.chatActivity.mProgressDialog.isShowing())
			importTask.chatActivity.mProgressDialog.dismiss();
		ToastUtil.showMsg(importTask.chatActivity.mContext, "云分析失败");
	}
}
