package com.garralin.cloudquery_leader.dailytask.dataload;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.FileDownloader;
import app.db2.TaskDao;

/**
 * Imports a fetched message batch on a worker thread. Delete messages are applied directly;
 * assign, add and update messages download a file whose callback finishes them. Completion is
 * tracked by importedNum reaching needImportNum, not by the end of this loop, because downloads
 * finish later.
 */
class MessageImportTask implements Runnable {
    final DailyTaskLoadActivity activity;
    final List messages;
    final String bizId;
    final BizRoot root;
    final long startTime;
    final long endTime;

    MessageImportTask(DailyTaskLoadActivity activity,List messages,String bizid,BizRoot root, long startTime, long endTime) {
        this.activity = activity;
        this.messages = messages;
        this.bizId = bizid;
        this.root = root;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        // needImportNum counts messages; synCount sums message.count and is the progress total.
        activity.needImportNum = messages.size();
        activity.synCount = 0;
        for(PubDef.GwMessage message:(List<PubDef.GwMessage>) messages){
            activity.synCount+=message.count;
        }
        activity.importedNum = 0;
        // Empty batch: finish at once so the sync record is still written.
        if (activity.needImportNum == 0) {
            ThreadUtil.runOnUiThread(new ImportDismissRunnable(this));
            return;
        }
        //开始处理,修改进度条
        for (PubDef.GwMessage message : (List<PubDef.GwMessage>) messages) {
            List list = new ArrayList();
            if(message.action==PubDef.ReformTaskMessageAction.ACTION_REVOKE.intValue()
                    ||message.action==PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()
                    ||message.action==PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()){
                if(root instanceof TaskBiz){
                    if(!TextUtils.isEmpty(message.data)){
                        // data holds comma-separated ids and each id is kept once; for example
                        // "a,b,a" gives [a, b].
                        String[] idStringArr = message.data.split(",");
                        if(idStringArr!=null&&idStringArr.length>0){
                            for(int i=0;i<idStringArr.length;i++){
                                if(!list.contains(idStringArr[i])){
                                    list.add(idStringArr[i]);
                                }
                            }
                        }
                    }
                    // Only business "6" applies these deletions; other TaskBiz ids just count the
                    // message.
                    if("6".equals(((TaskBiz) root).getId())){
                        if (!TaskDao.getInstance(activity.mContext).handleDczfWebDelInfo(list, activity.strErr)) {
                            activity.importErr.append(activity.strErr);
                        }
                    }

                }else if(root instanceof LownerConfigInfo){
                    String lowerId = message.bizId;
                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowerId);
                    if(info!=null){
                        if(!TextUtils.isEmpty(info.locaDbpath)){
                            File file = new File(info.locaDbpath);
                            if(file.exists()){
                                // Mission deletion removes the listed records from the first table
                                // of the task's local database.
                                if(message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()){
                                    ConfigTaskDao configDao = new ConfigTaskHelper(info.locaDbpath);
                                    List<ConfigTaskInfo> tableList = configDao.getConfigTaskInfos(ConfigTaskInfo.class);
                                    // Without a table or its fields nothing can be deleted, so the
                                    // message is counted as done.
                                    if(CollectionUtil.isEmpty(tableList)){
                                        activity.importedNum++;
                                        activity.finishedCount += message.count;
                                        activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                                        continue;
                                    }
                                    List<TaskField> fields = configDao.getTaskFieldsByTableName(TaskField.class,tableList.get(0).f_tablename);
                                    if(CollectionUtil.isEmpty(fields)){
                                        activity.importedNum++;
                                        activity.finishedCount += message.count;
                                        activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                                        continue;
                                    }
                                    ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(activity.mContext,info.locaDbpath,tableList.get(0).f_tablename,fields);
                                    if(!TextUtils.isEmpty(message.data)){
                                        String[] idsStringArr = message.data.split(",");
                                        // split never returns null, but data such as "," yields an
                                        // empty array.
                                        if(idsStringArr==null||idsStringArr.length==0){
                                            activity.importedNum++;
                                            activity.finishedCount += message.count;
                                            activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                                            continue;
                                        }
                                        for(int i=0;i<idsStringArr.length;i++){
                                            manager.deleteDataCascadeById(idsStringArr[i],true);
                                        }

                                    }
                                }else if(message.action==PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()){
                                    //直接删除数据库文件和本地记录
                                    file.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerId);
                                }
                            }
                        }else {
                            // A task with no local database path only loses its local record.
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerId);
                        }
                    }
                    activity.importedNum++;
                    activity.finishedCount += message.count;
                    activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                    continue;
                }else {
                    continue;
                }
            }else if(message.action==PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()||message.action==PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()||message.action ==PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()){
                // The file name is the last path segment of data; without one, the message is
                // counted as done below.
                String path = SurveyApp.TEMP_PATH;
                String fileName = null;

                if (!TextUtils.isEmpty(message.data)) {
                    int pos = message.data.lastIndexOf(File.separator);
                    if (pos != -1) {
                        fileName = message.data.substring(pos + File.separator.length());
                    }
                }

                if (!TextUtils.isEmpty(fileName)) {
                    FileUtil.mkDirs(path);
                    File file = new File(path, fileName);
                    // A leftover file with the same name is removed before downloading.
                    if(file.exists()){
                        file.delete();
                    }
                    // Counting for this message happens in the callback once the download ends.
                    FileDownloader.getInstance().download(message.data, path, fileName, new ImportFileCallback(this,path, fileName,list, message, file));
                    continue;
                }
            }
            // Messages not handled above are counted as done here.
            activity.importedNum++;
            activity.finishedCount += message.count;
            activity.updateDialogProgress(activity.importedNum, bizId, root, startTime, endTime);
        }
    }
}
