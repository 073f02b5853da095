/*
 * Saves a parcel accepted by ShareConfigTaskRunnable, together with its media, into the task's
 * local database, a file named after the task's table under the config task path. It then toasts
 * the outcome and calls afterSaveShare with the message id and the parcel's f_id value. A media
 * insert failure does not undo the parcel insert; it only turns the toast into a partial-success
 * message.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.content.Context;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 保存图斑任务到本地数据库
 */
class ShareConfigTaskSaveRunnable implements Runnable {
	final ShareConfigTaskRunnable shareRunnable;

	ShareConfigTaskSaveRunnable(ShareConfigTaskRunnable shareRunnable) {
		this.shareRunnable = shareRunnable;
	}

	@Override
	public void run() {
		// There is no null check here, so a progress dialog must exist when this runs.
		shareRunnable.chatActivity.mProgressDialog.dismiss();

		Context context = shareRunnable.chatActivity.mContext;

		String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + shareRunnable.taskInfo.f_tablename + ".db";
		ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, dbPath, shareRunnable.taskInfo.f_tablename, shareRunnable.taskTuban.getTaskFields());
		// If no f_id field is found, fid stays empty and afterSaveShare receives an empty string.
		String fid = "";
		List<TaskField> fields = shareRunnable.taskTuban.getTaskFields();
		for (TaskField field : fields) {
			if ("f_id".equals(field.f_fieldname)) {
				fid = String.valueOf(field.getValue());
				break;
			}
		}
		boolean tubanResult = dataManager.insertData(shareRunnable.taskTuban, shareRunnable.chatActivity.strErr);
		if (tubanResult) {
			boolean mediaResult = true;
			if (CollectionUtil.isNotEmpty(shareRunnable.mediaList)) {
				// Every media item is inserted even after one fails. mediaResult only records that
				// at least one insert failed.
				for (Media media : (List<Media>) shareRunnable.mediaList) {
					boolean flag = dataManager.insertMedia(media, shareRunnable.chatActivity.strErr);
					if (!flag)
						mediaResult = false;
				}
			}
			ToastUtil.showMsg(shareRunnable.chatActivity.mContext, mediaResult ? "保存成功" : "任务部分保存成功：" + shareRunnable.chatActivity.strErr);
			shareRunnable.chatActivity.afterSaveShare(shareRunnable.msgId, fid);
		} else {
			// afterSaveShare is skipped when the parcel insert fails, so the message is not marked
			// as saved.
			ToastUtil.showMsgInCenterLong(shareRunnable.chatActivity.mContext, "保存任务失败：" + shareRunnable.chatActivity.strErr);
		}
	}
}
