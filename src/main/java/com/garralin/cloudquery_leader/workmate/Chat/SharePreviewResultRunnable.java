/*
 * Handles a shared parcel that could not be accepted, using the flag from ShareConfigTaskRunnable.
 * False means the preview failed; true means the preview passed but the parcel is outside the
 * user's work areas. After a failed preview it toasts strErr. For cancelled or deleted shares it
 * also marks the chat message with status 2 or 3, first in the database and then in chatList, and
 * refreshes the adapter.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

/**
 * 分享图斑任务预览失败或无权限时的处理
 */
class SharePreviewResultRunnable implements Runnable {
	final ShareConfigTaskRunnable shareRunnable;
	/**
	 * True only when the preview succeeded, so in this class it signals a rejection for being
	 * outside the work area.
	 */
	final boolean success;

	SharePreviewResultRunnable(ShareConfigTaskRunnable shareRunnable, boolean success) {
		this.shareRunnable = shareRunnable;
		this.success = success;
	}

	@Override
	public void run() {
		if (shareRunnable.chatActivity.mProgressDialog != null && shareRunnable.chatActivity.mProgressDialog.isShowing())
			shareRunnable.chatActivity.mProgressDialog.dismiss();

		if (!success) {
			ToastUtil.showMsg(shareRunnable.chatActivity.mContext, shareRunnable.chatActivity.strErr.toString());

			/**
			 * 根据后台提示信息，拒绝分享
			 */
			if (shareRunnable.chatActivity.strErr.toString().contains("分享已被取消")) {
				// Status 2 marks a cancelled share. chatList is changed only after the database
				// update succeeds; a failed update returns without touching the UI.
				boolean dbFlag = ChatDbManager.getInstance(shareRunnable.chatActivity.mContext).updateMessageIsSaveShareByID(2, null, shareRunnable.msgId, shareRunnable.chatActivity.strErr);
				if (dbFlag) {
					//如果更新数据库成功，更新界面
					for (int i = 0; i < shareRunnable.chatActivity.chatList.size(); i++) {
						if (shareRunnable.chatActivity.chatList.get(i).getId().equals(shareRunnable.msgId)) {
							shareRunnable.chatActivity.chatList.get(i).setIsSaveShare(2);
							break;
						}
					}
					if (shareRunnable.chatActivity.chatAdapter == null)
						return;
				} else {
					return;
				}
			}
			/**
			 * 根据后台提示信息，更新界面
			 */
			else if (shareRunnable.chatActivity.strErr.toString().contains("已被删除")) {
				// Status 3 marks a deleted share and follows the same update-then-list order.
				boolean dbFlag = ChatDbManager.getInstance(shareRunnable.chatActivity.mContext).updateMessageIsSaveShareByID(3, null, shareRunnable.msgId, shareRunnable.chatActivity.strErr);
				if (dbFlag) {
					//如果更新数据库成功，更新界面
					for (int i = 0; i < shareRunnable.chatActivity.chatList.size(); i++) {
						if (shareRunnable.chatActivity.chatList.get(i).getId().equals(shareRunnable.msgId)) {
							shareRunnable.chatActivity.chatList.get(i).setIsSaveShare(3);
							break;
						}
					}
					if (shareRunnable.chatActivity.chatAdapter == null)
						return;
				} else {
					return;
				}
			} else {
				return;
			}
			// Reached only from the two matched branches, with a successful database update and a
			// non-null adapter. Any other error text returns right after the toast.
			shareRunnable.chatActivity.chatAdapter.setChatList(shareRunnable.chatActivity.chatList);
		} else {
			/**
			 * 没有作业区接收权限
			 */
			ToastUtil.showMsgInCenterLong(shareRunnable.chatActivity.mContext, "无此图斑作业区权限，无法接收");
		}
	}
}
