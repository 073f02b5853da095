package com.garralin.cloudquery_leader.workmate;

import android.util.Log;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.util.ArrayList;

class RevokeTaskFetcher
    implements Runnable
{
    final FileDownloadCallback callback;

    RevokeTaskFetcher(FileDownloadCallback filedownloadcallback)
    {
        callback = filedownloadcallback;
    }

    @Override
    public void run()
    {
        ArrayList<String> arraylist = new ArrayList<>();
        // A failed query is logged and the import is skipped, so the message is not marked handled;
        // its id is released so a later pass can pick it up again.
        if(!callback.downloader.activity.app.getSurveyLogic().getRevokeTask(arraylist, callback.downloader.activity.strErr))
        {
            Log.e("haha", (new StringBuilder()).append("获取撤销图斑失败：").append(String.valueOf(callback.downloader.activity.strErr)).toString());
            callback.downloader.activity.app.getHandlingDczfMsgIds().remove(callback.message.id);
            return;
        }
        // The import, broadcast and database update run on the UI thread.
        ThreadUtil.runOnUiThread(new RevokeTaskResultHandler(this, arraylist));
    }
}
