/*
 * Worker-thread step of quitting: it sends the quit request with the group's work ID and the
 * successor ID, which is null for non-owners, then posts the boolean result to QuitResultCallback
 * on the UI thread.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class QuitWorkGroupTask implements Runnable {
    final QuitConfirmListener listener;

    QuitWorkGroupTask(QuitConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final boolean isSuccess = listener.activity.app.getSurveyLogic()
                .quitWorkGroupFromServer(listener.activity.mWorlGroup.getWorkId(), listener.personalId, listener.activity.strErr);
        ThreadUtil.runOnUiThread(new QuitResultCallback(this, isSuccess));
    }
}
