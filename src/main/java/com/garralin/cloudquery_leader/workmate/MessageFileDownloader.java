/*
 * Starts one file download for each listed message whose data holds a path and whose id is not
 * already in the app's handling set. Each id is claimed before its download starts. If no file
 * name can be taken from the data, the id is released here; after a finished download, later steps
 * release it. Files go to the temporary directory, named by the last path segment of the data.
 */
package com.garralin.cloudquery_leader.workmate;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.FileUtil;

import java.io.File;
import java.util.List;

import download.FileDownloader;

class MessageFileDownloader implements Runnable
{
    final ContactsActivity activity;
    final List messages;

    MessageFileDownloader(ContactsActivity contactsactivity, List list)
    {
        activity = contactsactivity;
        messages = list;
    }

    @Override
    public void run()
    {
        // The raw list is cast, so every element must be a PubDef.GwMessage.
        for(PubDef.GwMessage gwmessage : (List<PubDef.GwMessage>)messages)
        {
            // skip messages that are already being processed
            if(activity.app.getHandlingDczfMsgIds() != null && activity.app.getHandlingDczfMsgIds().contains(gwmessage.id))
                continue;
            // Claiming the id first makes any overlapping pass skip this message.
            activity.app.getHandlingDczfMsgIds().add(gwmessage.id);
            String s1 = SurveyApp.TEMP_PATH;
            String s = null;
            if(!TextUtils.isEmpty(gwmessage.data))
            {
                // For data "a/b/c.zip" this gives "c.zip"; data ending in a separator gives an
                // empty name and is skipped.
                int i = gwmessage.data.lastIndexOf(File.separator);
                if(i != -1)
                    s = gwmessage.data.substring(i + File.separator.length());
            }
            if(TextUtils.isEmpty(s))
            {
                // Release the claim so the message is not stuck as handled.
                activity.app.getHandlingDczfMsgIds().remove(gwmessage.id);
                continue;
            }
            FileUtil.mkDirs(s1);
            File file = new File(s1, s);
            // A stale copy is removed so the import reads only the newly downloaded file.
            if(file.exists())
                file.delete();
            (new FileDownloader(activity.app.getSurveyLogic().getObsUrl(gwmessage.data, activity.strErr), s1, s, new FileDownloadCallback(this, s1, s, gwmessage))).start();
        }
    }
}
