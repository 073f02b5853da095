/*
 * Closes the chat activity's progress dialog, reached through the import task, if it exists and is
 * showing, and then shows a fixed data-download failure toast.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 数据下载失败
 */
class DataDownloadFailureRunnable implements Runnable {
	final CloudServiceImportTask importTask;

	DataDownloadFailureRunnable(CloudServiceImportTask importTask) {
		this.importTask = importTask;
	}

	@Override
	public void run() {
		// Both checks are needed: a dialog that was never created, or is already dismissed, is
		// left alone.
		if (importTask.chatActivity.mProgressDialog != null && importTask.chatActivity.mProgressDialog.isShowing())
			importTask.chatActivity.mProgressDialog.dismiss();

		ToastUtil.showMsg(importTask.chatActivity.mContext, "数据下载失败");
	}
}
