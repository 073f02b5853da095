/*
 * Applies the server messages fetched for one DailyTaskLoadActivity sync, on a worker thread
 * started by handleTaskDataNew. Actions 19 and 20 update biz "7" records, and actions 3, 14 and 15
 * delete local data. ACTION_TASK_DCZF_ASSIGN and ACTION_ASSIGN messages download a package that
 * ImportFileCallbackNew imports later, and any other message is only counted. Each handled message
 * advances importedNum and finishedCount through updateDialogProgress. When importedNum reaches
 * needImportNum, the dialog closes and afterFinishUpdate saves the sync time.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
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
import com.garralin.cloudquery_leader.entity.GwMassageDetail;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.FileDownloader;
import app.db2.TaskDao;

class MessageImportTaskNew implements Runnable {
    final DailyTaskLoadActivity activity;
    final List messages;
    final String bizId;
    final BizRoot root;
    final long startTime;
    final long endTime;

    MessageImportTaskNew(DailyTaskLoadActivity activity, List messages, String bizid, BizRoot root, long startTime, long endTime) {
        this.activity = activity;
        this.messages = messages;
        this.bizId = bizid;
        this.root = root;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        // needImportNum is the number of messages and synCount the sum of their counts. Example:
        // counts 200 and 50 give needImportNum 2 and synCount 250.
        activity.needImportNum = messages.size();
        activity.synCount = 0;
        for(PubDef.GwMessage message:(List<PubDef.GwMessage>) messages){
            activity.synCount+=message.count;
        }
        activity.importedNum = 0;
        // With nothing to import, the finish runs at once on the UI thread.
        if (activity.needImportNum == 0) {
            ThreadUtil.runOnUiThread(new ImportDismissRunnableNew(this));
            return;
        }
        //开始处理,修改进度条
        for (PubDef.GwMessage message : (List<PubDef.GwMessage>) messages) {
            List<String> list = new ArrayList<>();
            // Applies only to business "7"; other messages with this action are counted as done without being handled.
            if(message.action==19)
            {
                if(!"7".equals(message.bizId)){
                    activity.importedNum++;
                    activity.finishedCount += message.count;
                    activity.updateDialogProgress(activity.importedNum, bizId, root, startTime, endTime);
                    continue;
                }
                // Distinct ids from the comma-separated data, kept in first-seen order.
                List<String> DeleteIdList=new ArrayList<>();
                if (!TextUtils.isEmpty(message.data)) {
                    String[] idStringArr = message.data.split(",");
                    if(idStringArr!=null&&idStringArr.length>0){
                        for(int i=0;i<idStringArr.length;i++){
                            if(!DeleteIdList.contains(idStringArr[i])){
                                DeleteIdList.add(idStringArr[i]);
                            }
                        }
                    }
                }
                for(String sHtbh:DeleteIdList)
                {
                       if (!TaskDao.getInstance(activity).resetJflzStates(sHtbh, activity .strErr)) {
                        activity.importErr.append(activity.strErr);
                    }
                }


                // Marked handled and counted even if some resets failed; those failures are in
                // importErr.
                UserDbManager.getInstance(activity).updateMessageHandle(message.id,true, activity.strErr);
                activity.importedNum++;
                activity.finishedCount += message.count;
                activity.updateDialogProgress(activity.importedNum, bizId, root, startTime, endTime);
                continue;
            }
            else if(message.action==20)
            {
                // Like action 19, but each distinct id goes to updateJflzYtb. Other biz ids are
                // counted without being handled.
                if(!"7".equals(message.bizId)){
                    activity.importedNum++;
                    activity.finishedCount += message.count;
                    activity.updateDialogProgress(activity.importedNum, bizId, root, startTime, endTime);
                    continue;
                }
                List<String> DeleteIdList=new ArrayList<>();
                if (!TextUtils.isEmpty(message.data)) {
                    String[] idStringArr = message.data.split(",");
                    if(idStringArr!=null&&idStringArr.length>0){
                        for(int i=0;i<idStringArr.length;i++){
                            if(!DeleteIdList.contains(idStringArr[i])){
                                DeleteIdList.add(idStringArr[i]);
                            }
                        }
                    }
                }
                for(String sHtbh:DeleteIdList)
                {
                    if (!TaskDao.getInstance(activity).updateJflzYtb(sHtbh, activity .strErr)) {
                        activity.importErr.append(activity.strErr);
                    }
                }

                UserDbManager.getInstance(activity).updateMessageHandle(message.id,true, activity.strErr);
                activity.importedNum++;
                activity.finishedCount += message.count;
                activity.updateDialogProgress(activity.importedNum, bizId, root, startTime, endTime);
                continue;
            }
            // Deletion actions. For TaskBiz roots the ids come from message.data with duplicates
            // dropped.
            if(message.action==3
                    ||message.action==14
                    ||message.action==15){
                if(root instanceof TaskBiz){
                    if(!TextUtils.isEmpty(message.data)){
                        String[] idStringArr = message.data.split(",");
                        if(idStringArr!=null&&idStringArr.length>0){
                            for(int i=0;i<idStringArr.length;i++){
                                if(!list.contains(idStringArr[i])){
                                    list.add(idStringArr[i]);
                                }
                            }
                        }
                    }
                    // Biz "6" passes the list to handleDczfWebDelInfo in one call. Biz "7" deletes
                    // each id's project and result rows and then its tb row, recording each
                    // failure. Other biz ids delete nothing.
                    if("6".equals(((TaskBiz) root).getId())){
                        if (!TaskDao.getInstance(activity).handleDczfWebDelInfo(list, activity.strErr)) {
                            activity.importErr.append(activity.strErr);
                        }
                    }
                    else if("7".equals(((TaskBiz) root).getId())){
                        for(String sHtbh:list)
                        {
                            if (!TaskDao.getInstance(activity).deletePrjAndTb(sHtbh,"7", activity.strErr)) {//删除成果表和项目表
                                activity.importErr.append(activity.strErr);
                            }

                            if (!TaskDao.getInstance(activity).delTbById(sHtbh,"7", activity.strErr)) {//删除图斑表
                                activity.importErr.append(activity.strErr);
                            }
                        }
                    }

                    activity.importedNum++;
                    activity.finishedCount += message.count;
                    activity.updateDialogProgress(activity.importedNum, bizId, root, startTime, endTime);
                }else if(root instanceof LownerConfigInfo){
                    String lowerId = message.bizId;
                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowerId);
                    if(info!=null){
                        if(!TextUtils.isEmpty(info.locaDbpath)){
                            File file = new File(info.locaDbpath);
                            if(file.exists()){
                                // Action 14 takes the ids from the JSON detail in message.userData
                                // and deletes them, with cascade, from the first table listed in
                                // the task's own DB. A missing table, missing fields, an
                                // unparsable detail or an empty id list counts the message and
                                // skips it without marking it handled.
                                if(message.action == 14){
                                    ConfigTaskDao configDao = new ConfigTaskHelper(info.locaDbpath);
                                    List<ConfigTaskInfo> tableList = configDao.getConfigTaskInfos(ConfigTaskInfo.class);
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
                                    ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(activity,info.locaDbpath,tableList.get(0).f_tablename,fields);
                                    GwMassageDetail detail = JSON.parseObject(message.userData, GwMassageDetail.class);
                                    if(detail==null){
                                        activity.importedNum++;
                                        activity.finishedCount += message.count;
                                        activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                                        continue;
                                    }
                                    List<String> ids = detail.getDataIds();
                                    if(CollectionUtil.isEmpty(ids)){
                                        activity.importedNum++;
                                        activity.finishedCount += message.count;
                                        activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                                        continue;
                                    }
                                    for(String id:ids){
                                        manager.deleteDataCascadeById(id,true);
                                    }
                                }else if(message.action==15){
                                    //直接删除数据库文件和本地记录
                                    file.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerId);
                                }
                                // With an existing DB file, the message is counted and marked
                                // handled.
                                activity.importedNum++;
                                activity.finishedCount += message.count;
                                activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                                UserDbManager.getInstance(activity).updateMessageHandle(message.id,true, activity.strErr);
                                continue;
                            }
                        }else {
                            // An entry without a DB path is just removed.
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerId);
                        }
                    }
                    // With no entry, no path or no file, the message is counted but not marked
                    // handled.
                    activity.importedNum++;
                    activity.finishedCount += message.count;
                    activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                    continue;
                }
                // TaskBiz deletions are marked handled here, after the count above.
                UserDbManager.getInstance(activity).updateMessageHandle(message.id,true, activity.strErr);
                continue;
            }
            else if(message.action== PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue()||message.action ==  PubDef.MessageAction.ACTION_ASSIGN.intValue()){
                // The package's file name is the part of message.data after the last separator.
                // Example: "x/y/pkg.zip" gives "pkg.zip". Without a separator there is no name,
                // and the message is counted below without a download.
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
                    if(file.exists()){
                        file.delete();
                    }
                    // The callback counts this message when the download ends, so the loop moves
                    // on without counting it.
                    FileDownloader.getInstance().download(message.data, path, fileName, new ImportFileCallbackNew(this,path, fileName,list, message, file));
                    continue;
                }
            }
            // Unrecognized actions and assign messages without a file name count as done here.
            activity.importedNum++;
            activity.finishedCount += message.count;
            activity.updateDialogProgress(activity.importedNum, bizId, root, startTime, endTime);
        }
    }
}
