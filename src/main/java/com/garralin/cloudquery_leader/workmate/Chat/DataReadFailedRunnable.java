/*
 * Closes the chat activity's progress dialog, reached through the import task, if it exists and is
 * showing, and then shows a fixed data-read failure toast.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 数据读取失败
 */
class DataReadFailedRunnable implements Runnable {
	final CloudServiceImportTask importTask;

	DataReadFailedRunnable(CloudServiceImportTask importTask) {
		this.importTask = importTask;
	}

	@Override
	public void run() {
		// The null and isShowing checks let this run safely even when no dialog is up.
		if (importTask.chatActivity.mProgressDialog != null && importTask.chatActivity.mProgressDialog.isShowing())
			importTask.chatActivity.mProgressDialog.dismiss();
		ToastUtil.showMsg(importTask.chatActivity.mContext, "数据读取失败");
	}
}
