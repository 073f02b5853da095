/*
 * Closes the chat activity's progress dialog, if it is showing, and toasts a data-fetch failure
 * message followed by whatever text has built up in the activity's shared strErr buffer.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 数据获取失败
 */
class DataFetchFailedRunnable implements Runnable {
	final CloudServiceImportTask importTask;

	DataFetchFailedRunnable(CloudServiceImportTask importTask) {
		this.importTask = importTask;
	}

	@Override
	public void run() {
		if (importTask.chatActivity.mProgressDialog != null && importTask.chatActivity.mProgressDialog.isShowing())
			importTask.chatActivity.mProgressDialog.dismiss();
		// Everything appended to strErr so far is shown, so the message may hold errors from
		// several earlier steps.
		ToastUtil.showMsg(importTask.chatActivity.mContext, "数据获取失败：" + importTask.chatActivity.strErr);
	}
}
