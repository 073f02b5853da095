/*
 * Reacts to the download of one message's file and imports it by bizId. On error or cancel the
 * message goes straight to the activity's accumulateMessage, progress updates are throttled onto
 * the UI thread, and on success bizId "6", "-7" and "7" go to TaskDao importers while any other id
 * goes to ParserConfigTaskManager. Each import records its result with
 * UserDbManager.updateMessageHandle unless parsing throws, and every path ends in
 * accumulateMessage. The activity's errorLog is shared by all paths and copied into messageBuffer
 * when an import fails.
 */
package com.garralin.cloudquery_leader;

import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;

import app.db2.TaskDao;
import app.download.DownloadCallback;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.util.ArrayList;

class MessageDownloadCallback implements DownloadCallback {
    final MessageProcessor processor;
    /**
     * The message whose file is downloaded; bizId picks the import path, and count scales the
     * progress shown.
     */
    final PubDef.GwMessage message;
    /**
     * Downloaded file whose absolute path is handed to whichever importer bizId selects.
     */
    final File file;
    MessageDownloadCallback(MessageProcessor messageProcessor, PubDef.GwMessage message, File file) {
        processor = messageProcessor;
        this.message = message;
        this.file = file;
    }

    @Override
    public void onError(Throwable throwable) {
        Log.e("haha", "download-fail: " + message.data + ",  " + throwable.getMessage());
        Log.i("message", "download-fail: " + DateUtil.getCurrentTime());
        // A failed download is still passed to accumulateMessage, the same call every success path
        // ends with.
        processor.activity.accumulateMessage(message);
    }

    @Override
    public void onProgress(int progress, long total, long rate) {
        long currentTime = System.currentTimeMillis();
        // Updates only for messages with more than 1000 units, and at most once per 2000 ms
        // through the activity's lastLoadTime; for example calls at 1500 and 2100 ms after the
        // last update post only the 2100 ms one.
        if(message.count>1000 && currentTime - processor.activity.lastLoadTime>2000){
            processor.activity.lastLoadTime = currentTime;
            // The detail view is updated from the UI thread, so the progress is posted through
            // runOnUiThread.
            processor.activity.runOnUiThread(new ProgressUpdateRunnable(this, progress));
        }
    }

    @Override
    public void onCancel() {
        // A cancelled download is handed on the same way as a failed one, but without logging.
        processor.activity.accumulateMessage(message);
    }

    @Override
    public void onSuccess() {
        {
            Log.i("message", "download-finish: " + DateUtil.getCurrentTime());

//进行解析
            boolean success = false;
            // For bizId "6", "-7" and "7", a failed import copies errorLog into messageBuffer and
            // leaves the message unhandled.
            if ("6".equals(message.bizId)) {
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> unuploadCollectionIds = new ArrayList<>();
                ArrayList<Gallery> galleryItems = new ArrayList<>();
                // errorLog is passed to the importer and afterwards to updateMessageHandle whether
                // or not the import succeeded.
                success = TaskDao.getInstance(processor.activity.context).importDczfTask(this.file.getAbsolutePath(), null, ids, unuploadCollectionIds, galleryItems, processor.activity.errorLog);
                if (!success) {
                    processor.activity.messageBuffer.append(processor.activity.errorLog);
                }
                //登记该外业已解析
                UserDbManager.getInstance(processor.activity.context).updateMessageHandle(message.id, success, processor.activity.errorLog);
                // Called last, after the result is recorded.
                processor.activity.accumulateMessage(message);
            } else if ("-7".equals(message.bizId)) {
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> unuploadCollectionIds = new ArrayList<>();
                ArrayList<Gallery> galleryItems = new ArrayList<>();
                // Same sequence as bizId "6", but through importLzgdData.
                success = TaskDao.getInstance(processor.activity.context).importLzgdData(this.file.getAbsolutePath(), null, ids, unuploadCollectionIds, galleryItems, processor.activity.errorLog);
                if (!success) {
                    processor.activity.messageBuffer.append(processor.activity.errorLog);
                }
                //登记该外业已解析
                UserDbManager.getInstance(processor.activity.context).updateMessageHandle(message.id, success, processor.activity.errorLog);
                processor.activity.accumulateMessage(message);
            } else if ("7".equals(message.bizId)) {
                // importJflzTask takes only the file path and errorLog, with no output lists.
                success = TaskDao.getInstance(processor.activity.context).importJflzTask(this.file.getAbsolutePath(), processor.activity.errorLog);
                if (!success) {
                    processor.activity.messageBuffer.append(processor.activity.errorLog);
                }
                //登记该外业已解析
                UserDbManager.getInstance(processor.activity.context).updateMessageHandle(message.id, success, processor.activity.errorLog);
                processor.activity.accumulateMessage(message);
            } else {
                // Only an exception while parsing is reported to the message buffer.
                boolean parsedWithoutError = true;
                try {
                    Log.i("message", "insert-start: " + DateUtil.getCurrentTime());

                    // True unless all three hold: isUpdate, taskMode 1 and the ACTION_UPDATE
                    // action; for example an update with taskMode 2 gives true.
                    boolean notIncrementalUpdate = !message.isUpdate || message.taskMode != 1
                            || message.action != PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue();

                    // The parser's return value becomes success; the progress callback passed here
                    // ignores the progress it receives.
                    success = ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode,
                            message.action, notIncrementalUpdate, this.file.getAbsolutePath(), new ParserProgressCallback(this));
                    Log.i("message", "insert-finish: " + DateUtil.getCurrentTime());

                    //登记该外业已解析
                    UserDbManager.getInstance(processor.activity.context).updateMessageHandle(message.id, success, processor.activity.errorLog);

                    // Only structure-change or display-change actions refresh the auto list, and
                    // only while its layout is in the stack; a plain update does not.
                    if((message.action == PubDef.ReformTaskMessageAction.ACTION_STRUCT_CHANGE.intValue() || message.action == PubDef.ReformTaskMessageAction.ACTION_DISPLAY_CHANGE.intValue())
                            && processor.activity.pageManager.getConfigTaskAutoListMgr().isLayoutInStack())
                    {
                        processor.activity.pageManager.getConfigTaskAutoListMgr().refreshUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception skips updateMessageHandle, so no handled state is recorded; the
                    // exception text goes into errorLog instead.
                    processor.activity.errorLog.append(e.getMessage());
                    parsedWithoutError = false;
                }

                if (!parsedWithoutError) {
                    processor.activity.messageBuffer.append(processor.activity.errorLog);
                }
                // Reached after a normal parse and after an exception alike.
                processor.activity.accumulateMessage(message);
            }

        }
    }
}
