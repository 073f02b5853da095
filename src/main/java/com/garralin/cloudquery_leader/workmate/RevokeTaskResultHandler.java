/*
 * Runs on the UI thread once the revoke-task list is fetched. It imports the downloaded file as
 * daily tasks, passing the message's original type and id together with the revoke list. If the
 * import succeeds and yields any task ids, types or biz ids, it broadcasts a task.change intent
 * and then marks the message handled. The message id is released from the handling set whether or
 * not the import succeeds.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Intent;

import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.db2.TaskDao;

class RevokeTaskResultHandler
    implements Runnable
{
    final RevokeTaskFetcher fetcher;
    final List revokeTasks;

    RevokeTaskResultHandler(RevokeTaskFetcher revoketaskfetcher, List list)
    {
        fetcher = revoketaskfetcher;
        revokeTasks = list;
    }

    @Override
    public void run()
    {
        // Output lists filled by importDailyTask; the first three hold the task ids, task types
        // and biz ids that go into the broadcast.
        ArrayList arraylist = new ArrayList();
        ArrayList arraylist1 = new ArrayList();
        ArrayList arraylist2 = new ArrayList();
        ArrayList arraylist3 = new ArrayList();
        // The file path is dir + separator + fileName, which is where MessageFileDownloader saved
        // the file. taskOrigType is turned into a string by appending it to "".
        if(TaskDao.getInstance(fetcher.callback.downloader.activity.mContext).importDailyTask((new StringBuilder()).append(fetcher.callback.dir).append(File.separator).append(fetcher.callback.fileName).toString(), (new StringBuilder()).append("").append(fetcher.callback.message.taskOrigType).toString(), fetcher.callback.message.taskOrigId, revokeTasks, arraylist, arraylist1, arraylist2, arraylist3, fetcher.callback.downloader.activity.strErr))
        {
            if(CollectionUtil.isNotEmpty(arraylist) || CollectionUtil.isNotEmpty(arraylist1) || CollectionUtil.isNotEmpty(arraylist2))
            {
                Intent intent = new Intent("task.change");
                intent.putExtra("isAdd", true);
                intent.putStringArrayListExtra("taskIds", arraylist);
                intent.putStringArrayListExtra("taskTypes", arraylist1);
                // Only the first biz id is sent.
                if(CollectionUtil.isNotEmpty(arraylist2))
                    intent.putExtra("bizid", (String)arraylist2.get(0));
                fetcher.callback.downloader.activity.mContext.sendBroadcast(intent);
            }
            // The in-memory flag is set only after the database update succeeds, so the two stay
            // in step.
            if(UserDbManager.getInstance(fetcher.callback.downloader.activity.mContext).updateMessageHandle(fetcher.callback.message.id, true, fetcher.callback.downloader.activity.strErr))
                fetcher.callback.message.isHandled = true;
        }
        // This runs on every path through run, so a later pass can claim the message again.
        fetcher.callback.downloader.activity.app.getHandlingDczfMsgIds().remove(fetcher.callback.message.id);
    }
}
