/*
 * Looks up the database URL for config task taskId, downloads that file into the temp directory,
 * parses it into the config task store and records the task in shared preferences. The outcome is
 * then posted to the UI thread as an AcceptConfigTaskResult. Each step appends its errors to the
 * activity's shared strErr buffer, which the result step can read. success becomes true only when
 * the lookup, the download and the parse all succeed.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;

/**
 * 配置任务数据库下载任务
 */
class ConfigTaskDownloadTask implements Runnable {
	final String taskId;
	final String msgId;
	final String shareId;
	final String valueD;

	final ChatActivity chatActivity;
	final ChatActivity activity;

	ConfigTaskDownloadTask(ChatActivity chatActivity, String taskId, String valueB, String valueC, String valueD) {
		this.chatActivity = chatActivity;
		this.activity = chatActivity;
		this.taskId = taskId;
		this.msgId = valueB;
		this.shareId = valueC;
		this.valueD = valueD;
	}

	@Override
	public void run() {
		StringBuffer val = new StringBuffer();
		StringBuffer shpurl = new StringBuffer();

		// The lookup fills val with the database URL. An empty URL counts as failure even if the
		// call returned true.
		boolean result = chatActivity.app.getSurveyLogic().getConfigTaskDbUrlById(taskId, val, shpurl, chatActivity.strErr);
		String url = val.toString();

		if (TextUtils.isEmpty(url))
			result = false;

		//只有下载并解析成功才算成功
		boolean success = false;
		if (result) {
			String dir = SurveyApp.TEMP_PATH;
			//获取文件名
			String name = null;
			if (!TextUtils.isEmpty(url)) {
				// The file name is the text after the last separator: a URL ending in /task/abc.db
				// gives abc.db. A URL with no separator, or one that ends in a separator, gives no
				// name, and then nothing is downloaded.
				int index = url.lastIndexOf(File.separator);
				if (index != -1)
					name = url.substring(index + File.separator.length());
			}

			if (!TextUtils.isEmpty(name)) {
				FileUtil.mkDirs(dir);
				File dbPath = new File(dir, name);

				// Any older file with the same name is deleted first, so the download writes a
				// fresh copy.
				if (dbPath.exists())
					dbPath.delete();

				//获取obs地址
				String obsUrl = chatActivity.mApp.getSurveyLogic().getObsUrl(url, chatActivity.strErr);

				// If the OBS lookup returns nothing, the original URL is downloaded directly.
				if (!TextUtils.isEmpty(obsUrl))
					url = obsUrl;
				result = chatActivity.mApp.getSurveyLogic().downloadSamllFile(dbPath, chatActivity.strErr, url);
				if (result) {
					try {
						ParserConfigTaskManager.getInstance().parserTask(taskId, false, 0, 0, dbPath.getAbsolutePath());

						// The value 999 is stored under taskId only after parsing has returned
						// without throwing.
						SharedPrefrencesUtil.saveData(chatActivity.mContext, "SP_BIZ_SETTING", taskId, 999);
						success = true;
					} catch (Exception e) {
						e.printStackTrace();
						chatActivity.strErr.append(e.getMessage());
					}
				}
			}
		}

		// The result is posted on every path, success or failure, so the UI always gets an answer.
		ThreadUtil.runOnUiThread(new AcceptConfigTaskResult(this, success));
	}
}
