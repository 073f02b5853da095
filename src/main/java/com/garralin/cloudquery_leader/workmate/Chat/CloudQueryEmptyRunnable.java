/*
 * Reports that no cloud query data came back for one chat message. It closes the progress dialog
 * and toasts the error text collected in the activity's shared strErr buffer. When that text says
 * the share was cancelled or deleted, it writes status 2 or 3 for the message to the chat database
 * and to the in-memory chatList. The adapter is refreshed only after a successful database update,
 * and only if the adapter exists; any other error text ends after the toast.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

/**
 * 未获取到云查询数据
 */
class CloudQueryEmptyRunnable implements Runnable {
	final CloudServiceImportTask importTask;

	CloudQueryEmptyRunnable(CloudServiceImportTask importTask) {
		this.importTask = importTask;
	}

	@Override
	public void run() {
		if (importTask.chatActivity.mProgressDialog != null && importTask.chatActivity.mProgressDialog.isShowing())
			importTask.chatActivity.mProgressDialog.dismiss();
		ToastUtil.showMsg(importTask.chatActivity.mContext, "未获取到云查询数据：" + importTask.chatActivity.strErr.toString());

		/**
		 * 根据后台提示信息，拒绝分享
		 */
		if (importTask.chatActivity.strErr.toString().contains("分享已被取消")) {
			boolean dbFlag = ChatDbManager.getInstance(importTask.chatActivity.mContext).updateMessageIsSaveShareByID(2, null, importTask.msgId, importTask.chatActivity.strErr);
			if (dbFlag) {
				//如果更新数据库成功，更新界面
				for (int i = 0; i < importTask.chatActivity.chatList.size(); i++) {
					if (importTask.chatActivity.chatList.get(i).getId().equals(importTask.msgId)) {
						importTask.chatActivity.chatList.get(i).setIsSaveShare(2);
						break;
					}
				}
				if (null == importTask.chatActivity.chatAdapter) {
					return;
				}
			} else {
				return;
			}
		}
		/**
		 * 根据后台提示信息，更新界面
		 */
		else if (importTask.chatActivity.strErr.toString().contains("已被删除")) {
			// The deleted case stores status 3 and follows the same update-then-list order as the
			// cancelled case.
			boolean dbFlag = ChatDbManager.getInstance(importTask.chatActivity.mContext).updateMessageIsSaveShareByID(3, null, importTask.msgId, importTask.chatActivity.strErr);
			if (dbFlag) {
				//如果更新数据库成功，更新界面
				for (int i = 0; i < importTask.chatActivity.chatList.size(); i++) {
					if (importTask.chatActivity.chatList.get(i).getId().equals(importTask.msgId)) {
						importTask.chatActivity.chatList.get(i).setIsSaveShare(3);
						break;
					}
				}
				if (null == importTask.chatActivity.chatAdapter) {
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}
		// This line is reached only from the two matched branches, after a successful database
		// update with a non-null adapter.
		importTask.chatActivity.chatAdapter.setChatList(importTask.chatActivity.chatList);
	}
}
