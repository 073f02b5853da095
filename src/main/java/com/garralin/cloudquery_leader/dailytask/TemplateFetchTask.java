/*
 * Runs on a worker thread to request archive templates through the app's survey logic, then posts
 * the boolean result to the UI thread as a TemplateLoadCallback.
 */
package com.garralin.cloudquery_leader.dailytask;

import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.app.SurveyApp;
import android.app.Activity;

/**
 * 获取模板任务
 */
class TemplateFetchTask implements Runnable {
    final ShareClickListener listener;

    TemplateFetchTask(ShareClickListener listener) {
        this.listener = listener;
    }

    /**
     * The callback reads the template list and the error text from the manager, not from this
     * task, and receives only the success flag.
     */
    @Override
    public void run() {
        // 获取存档模板
        boolean success = ((SurveyApp) ((Activity) listener.manager.mContext).getApplication()).getSurveyLogic().getArchiveTemplate(
                3,
                "6",
                listener.manager.beanList,
                listener.manager.strErr
        );

        // 在UI线程处理结果
        ThreadUtil.runOnUiThread(new TemplateLoadCallback(this, success));
    }
}
