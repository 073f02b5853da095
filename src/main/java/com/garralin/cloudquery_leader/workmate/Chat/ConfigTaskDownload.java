/*
 * Fetches and parses a configuration task on a background thread. It asks the survey logic for the
 * task's database URL, takes a file name from it, and downloads into TEMP_PATH, using the URL from
 * getObsUrl when one is returned. It then parses the file with ParserConfigTaskManager and stores
 * 999 under the task id in SP_BIZ_SETTING. Each run ends by posting one ConfigTaskDownloadResult,
 * with error text appended to the activity's strErr.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;

class ConfigTaskDownload implements Runnable {
    final String configTaskId;
    final String taskInfo;
    final String msgId;

    final ChatActivity activity;

    ConfigTaskDownload(ChatActivity activity, String configTaskId, String taskInfo, String msgId) {
        this.activity = activity;
        this.configTaskId = configTaskId;
        this.taskInfo = taskInfo;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        boolean a;
        StringBuffer urlOut = new StringBuffer();
        StringBuffer fileNameOut = new StringBuffer();
        a = activity.app.getSurveyLogic().getConfigTaskDbUrlById(configTaskId, urlOut, fileNameOut, activity.strErr);
        String uriNet = urlOut.toString();
        // An empty URL counts as failure even when the lookup reported success.
        if (TextUtils.isEmpty(uriNet)) {
            a = false;
        }

        if (a) {
            String configPath = SurveyApp.TEMP_PATH;

            String configName = null;
            if (!TextUtils.isEmpty(uriNet)) {
                int ind = uriNet.lastIndexOf(File.separator);
                if (ind != -1) {
                    configName = uriNet.substring(ind + File.separator.length());
                }
            }
            if (!TextUtils.isEmpty(configName)) {
                FileUtil.mkDirs(configPath);

                File configFile = new File(configPath, configName);//配置文件

                // Any earlier copy is removed first so the download writes a fresh file.
                if (configFile.exists()) {
                    configFile.delete();
                }

                String url = activity.mApp.getSurveyLogic().getObsUrl(uriNet, activity.strErr);
                // Falls back to the raw URL when getObsUrl returns nothing.
                if (TextUtils.isEmpty(url)) {
                    url = uriNet;
                }
                a = activity.mApp.getSurveyLogic().downloadSamllFile(configFile, activity.strErr, url);

                if (a) {
                    try {
                        // A parse exception turns the result into failure and appends its message
                        // to strErr. The preference below is written only when parsing completes.
                        ParserConfigTaskManager.getInstance().parserTask(configTaskId, false, 0, 0, configFile.getAbsolutePath());

                        SharedPrefrencesUtil.saveData(activity.mContext, "SP_BIZ_SETTING", configTaskId, 999);
                    } catch (Exception e) {
                        e.printStackTrace();

                        a = false;
                        activity.strErr.append(e.getMessage());
                    }
                }
            } else {
                a = false;
            }
        }

        // Posted whether the result is success or failure, so the UI step always runs.
        ThreadUtil.runOnUiThread(new ConfigTaskDownloadResult(ConfigTaskDownload.this, a));
    }
}
