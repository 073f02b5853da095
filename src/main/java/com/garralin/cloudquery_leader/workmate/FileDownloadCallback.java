/*
 * Keeps the downloader, target directory, file name and message for one file download so later
 * steps can find the file and its message. When the download finishes, it hands the follow-up work
 * to RevokeTaskFetcher on a background thread.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import download.DownloadListener;

class FileDownloadCallback
    implements DownloadListener
{
    final MessageFileDownloader downloader;
    final String dir;
    final String fileName;
    final PubDef.GwMessage message;

    FileDownloadCallback(MessageFileDownloader messagefiledownloader, String s, String s1, PubDef.GwMessage gwmessage)
    {
        downloader = messagefiledownloader;
        dir = s;
        fileName = s1;
        message = gwmessage;
    }

    @Override
    public void onError(String s)
    {
    }

    @Override
    public void onFinished()
    {
        // The fetcher reaches dir, fileName and message through this callback, so these fields
        // must stay set.
        ThreadUtil.runOnSubThreadC(new RevokeTaskFetcher(this));
    }

    @Override
    public void updateProgress(int i, long l, long l1)
    {
    }
}
