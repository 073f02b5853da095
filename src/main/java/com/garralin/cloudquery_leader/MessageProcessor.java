/*
 * Processes a batch of gateway messages by dispatching on each message's action code. Review
 * messages are only marked handled. Revoke and delete messages are marked handled, then remove
 * task rows or a local config-task database chosen by bizId, backing out of any open page that
 * shows the removed data. Assign, add, update and structure or display change messages whose data
 * holds a file path start an asynchronous download, and ACTION_DH updates a record's status. The
 * run first resets the activity's pendingRequestCount, mapMode and messageCount, and failures are
 * collected through the activity's errorLog and messageBuffer.
 */
package com.garralin.cloudquery_leader;

import android.text.TextUtils;
import android.util.Log;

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
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import app.db2.TaskDao;
import app.download.FileDownloader;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class MessageProcessor implements Runnable {
	MessageProcessor(MainActivity mainActivity2, List<PubDef.GwMessage> messages2) {
		this.activity = mainActivity2;
		this.messages = messages2;
	}

	@Override
	public void run() {
		// The counter starts at the full batch size, whichever branch each message later takes.
		activity.pendingRequestCount = messages.size();
		activity.mapMode = 0;
		activity.messageCount = 0;
		// With an empty batch nothing is accumulated, and the progress display is dismissed only
		// while auto-loading is on.
		if (activity.pendingRequestCount == 0) {
			if (activity.isAutoLoading) {
				activity.runOnUiThread(new DismissProgressRunnable(this));
			}
		} else {
			for (PubDef.GwMessage m : messages) {
				if (m.action == PubDef.ReformTaskMessageAction.ACTION_REVIEW.intValue()
						|| m.action == PubDef.ReformTaskMessageAction.ACTION_ZYQ_REVIEW.intValue()) {
					// 审核通过审核不通过，都需要进行已处理标识
					UserDbManager.getInstance(activity.context)
							.updateMessageHandle(m.id, true,
									activity.errorLog);
				} else if (m.action == PubDef.ReformTaskMessageAction.ACTION_REVOKE.intValue()
						|| m.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()
						|| m.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) {
					// Deletion messages are marked handled before any deletion is tried, so the
					// mark stays even if the deletion below fails.
					UserDbManager.getInstance(activity.context)
							.updateMessageHandle(m.id, true,
									activity.errorLog);
					// For bizId "6" the comma-separated ids are de-duplicated in order, for
					// example "a,b,a" gives [a, b], and then passed in one call.
					if("6".equals(m.bizId)){
						List<String> taskIds=new ArrayList<>();
						if(!TextUtils.isEmpty(m.data)){
							String[] ids=m.data.split(",");
							if(ids!=null&&ids.length>0){
								for (int i = 0; i < ids.length; i++) {
									if(!taskIds.contains(ids[i])){
										taskIds.add(ids[i]);
									}
								}
							}
						}
						boolean isSuccess=TaskDao.getInstance(activity.context)
								.handleDczfWebDelInfo(taskIds,activity.errorLog);
						// On failure the activity's errorLog text is appended to messageBuffer,
						// which is how deletion errors surface for the batch.
						if(!isSuccess){
							activity.messageBuffer.append(activity.errorLog);
						}
					}else if("7".equals(m.bizId)){
						// For bizId "7" each distinct id is deleted by two separate calls.
						List<String> taskIds=new ArrayList<>();
						if(!TextUtils.isEmpty(m.data)){
							String[] ids=m.data.split(",");
							if(ids!=null&&ids.length>0){
								for (int i = 0; i < ids.length; i++) {
									if(!taskIds.contains(ids[i])){
										taskIds.add(ids[i]);
									}
								}
							}
						}
						for (String string : taskIds) {
							boolean isSuccess =TaskDao.getInstance(activity.context).deletePrjAndTb(string,"7", activity.errorLog);
							if(!isSuccess){
								activity.messageBuffer.append(activity.errorLog);
							}
							// This second delete runs even when the first one failed, and each
							// failure appends the errorLog separately.
							isSuccess = TaskDao.getInstance(activity.context).delTbById(string, "7", activity.errorLog);
							if(!isSuccess){
								activity.messageBuffer.append(activity.errorLog);
							}
						}
					}else {
						// Any other bizId is treated as a registered config task whose data lives
						// in its own local database file.
						LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(m.bizId);
						if(info != null){
							// A registration with no database path is simply removed, whatever the
							// action.
							if(TextUtils.isEmpty(info.locaDbpath)){
								AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(m.bizId);
							}else {
								File taskDb = new File(info.locaDbpath);
								// If the database file is missing, nothing is deleted and the
								// registration is kept.
								if(taskDb.exists()){
									// Mission deletion removes individual records: the table name
									// and fields come from the first ConfigTaskInfo, and both must
									// be non-empty before any record is touched.
									if(m.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()){
										ConfigTaskDao taskDao = new ConfigTaskHelper(info.locaDbpath);
										List<ConfigTaskInfo> configTasklist= taskDao.getConfigTaskInfos(ConfigTaskInfo.class);
										if(!CollectionUtil.isEmpty(configTasklist)){
											ConfigTaskInfo  configTask = configTasklist.get(0);
											List<TaskField> fieldList = taskDao.getTaskFieldsByTableName(TaskField.class, configTask.f_tablename);
											if(!CollectionUtil.isEmpty(fieldList)){
												//初始化dao
												ConfigTaskDataManager confTaskMgr = ConfigTaskDataManagerFactory.getConfigTaskDataManager(activity.context,info.locaDbpath, configTask.f_tablename, fieldList);
												//删除数据
												if(!TextUtils.isEmpty(m.data)){
													// The data is a comma-separated list of record ids;
													// unlike the bizId "6" and "7" branches, duplicates
													// are not removed here.
													String[] ids=m.data.split(",");
													if(ids!=null&&ids.length!=0){
														for (int i = 0; i < ids.length; i++) {
															final String tubanId=ids[i];
															// If the top page is a detail page showing this
															// record under the same bizId, it is sent back on
															// the UI thread so it does not keep showing a
															// deleted record.
															BaseLayout currentPage = activity.pageManager.getTopPage();
															if(currentPage instanceof ConfigTaskTubanDetailMgr){
																ConfigTaskTubanDetailMgr mgr=(ConfigTaskTubanDetailMgr) currentPage;
																String id=mgr.getTubanId();
																String bizId=mgr.getBizId();
																if(tubanId.equals(id)&&m.bizId.equals(bizId)){
																	activity.runOnUiThread(new SnapBackTubanDetailRunnable(this, mgr));
																}

															}else if(currentPage instanceof ConfigTaskTubanNewDetailMgr){
																ConfigTaskTubanNewDetailMgr mgr=(ConfigTaskTubanNewDetailMgr) currentPage;
																String id=mgr.getTubanId();
																String bizId=mgr.getBizId();
																if(tubanId.equals(id)&&m.bizId.equals(bizId)){
																	activity.runOnUiThread(new SnapBackTubanNewDetailRunnable(this, mgr));
																}
															}
															// The cascade delete is queued on another thread for
															// each id, so this loop does not wait for it to
															// finish.
															ThreadUtil.runOnSubThreadC(new DeleteCascadeRunnable(this, confTaskMgr, tubanId));
														}
													}
												}
											}
										}
									}else if(m.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()){
										// Task deletion drops the whole task: first any detail or
										// list page open for this bizId is backed out of, then the
										// database file and its registration are removed.
										BaseLayout currentPage = activity.pageManager.getTopPage();
										if(currentPage instanceof ConfigTaskTubanDetailMgr){
											ConfigTaskTubanDetailMgr detailPage = (ConfigTaskTubanDetailMgr) currentPage;
											if(m.bizId.equals(detailPage.getBizId())){
												activity.runOnUiThread(new SnapBackByBizIdRunnable(this, detailPage, m.bizId));
											}
										}else if(currentPage instanceof ConfigTaskTubanNewDetailMgr){
											ConfigTaskTubanNewDetailMgr detailPage = (ConfigTaskTubanNewDetailMgr) currentPage;
											if(m.bizId.equals(detailPage.getBizId())){
												activity.runOnUiThread(new SnapBackByBizIdRunnable(this, detailPage, m.bizId));
											}
										}else if(currentPage instanceof ConfigTaskListMgr || 
												currentPage instanceof ConfigTaskAutoListMgr){
											String biz = null;
											if (currentPage instanceof ConfigTaskListMgr) {
												ConfigTaskListMgr temp = (ConfigTaskListMgr) currentPage;
												biz = temp.getBizId();
											} else {
												ConfigTaskAutoListMgr temp = (ConfigTaskAutoListMgr) currentPage;
												biz = temp.getBizId();
											}
											if (m.bizId.equals(biz)) {
												activity.runOnUiThread(new BackBtnRunnable(this, currentPage));
											}
										}
										// Both the file and the registration are removed, so a
										// later message for this bizId finds no LownerConfigInfo
										// and is only accumulated.
										taskDb.delete();
										AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(m.bizId);
									}
								}
							}
						}
					}
				} else if (m.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()
						|| m.action == PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()
						|| m.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()
						|| m.action == PubDef.ReformTaskMessageAction.ACTION_STRUCT_CHANGE.intValue()
						|| m.action == PubDef.ReformTaskMessageAction.ACTION_DISPLAY_CHANGE.intValue()) {

					// The file name is the part of data after its last separator, e.g. data
					// ".../tasks/t1.db" gives "t1.db"; data with no separator leaves it null, and
					// the message falls through to accumulateMessage.
					String localPath = SurveyApp.TEMP_PATH;
					String fileName = null;
					if (!TextUtils.isEmpty(m.data)) {
						int index = m.data.lastIndexOf(File.separator);
						if (index != -1) {
							fileName = m.data.substring(index
									+ File.separator.length());
						}
					}
					if (!TextUtils.isEmpty(fileName)) {
						FileUtil.mkDirs(localPath);
						File f = new File(localPath, fileName);
						// An old file with the same name is removed first so the download writes a
						// fresh copy.
						if (f.exists()) {
							f.delete();
						}

						Log.i("message",
								"download-start: "
										+ DateUtil.getCurrentTime());
						// 添加文件异步下载的任务。
						FileDownloader.getInstance().download(m.data,
								localPath, fileName,
								new MessageDownloadCallback(this, m, f));
						// Skipping accumulateMessage here leaves that message's handling to
						// MessageDownloadCallback, which receives both the message and the target
						// file.
						continue;
					}
				} else if(m.action == PubDef.ReformTaskMessageAction.ACTION_DH.intValue()){
					String bizCode = m.bizId;
					LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizCode);
					if(info != null){
						String dbPath = info.locaDbpath;
						if(TextUtils.isEmpty(dbPath)){
							AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizCode);
						}else {
							File locaDbpath = new File(dbPath);
							if(locaDbpath.exists()){
								ConfigTaskDao taskDao = new ConfigTaskHelper(dbPath);
								List<ConfigTaskInfo> configTaskInfos = taskDao.getConfigTaskInfos(ConfigTaskInfo.class);
								if(!CollectionUtil.isEmpty(configTaskInfos)){
									ConfigTaskInfo configTask = configTaskInfos.get(0);
									List<TaskField> fieldList = taskDao.getTaskFieldsByTableName(TaskField.class, configTask.f_tablename);
									//初始化dao
									if(!CollectionUtil.isEmpty(fieldList)){
										ConfigTaskDataManager taskDataMgr = ConfigTaskDataManagerFactory.getConfigTaskDataManager(activity.context, dbPath, configTask.f_tablename, fieldList);

										// For ACTION_DH the whole data string is used as one
										// record id.
										String tubanId = m.data;
										// 更新到数据库
										taskDataMgr.updataDhStatus(tubanId, configTask.f_tablename);
										// 将消息更新至数据库 已处理。
										UserDbManager.getInstance(activity.context).updateMessageHandle(m.id, true, activity.errorLog);
										BaseLayout currentPage = activity.pageManager.getTopPage();
										boolean isChangePage = false;
										if(currentPage instanceof ConfigTaskTubanDetailMgr){
											ConfigTaskTubanDetailMgr mgr = (ConfigTaskTubanDetailMgr) currentPage;
											String bizId = mgr.getBizId();
											if(bizCode.equals(bizId)){
												isChangePage = true;
											}
										}else if(currentPage instanceof ConfigTaskTubanNewDetailMgr){
											ConfigTaskTubanNewDetailMgr mgr = (ConfigTaskTubanNewDetailMgr) currentPage;
											String bizId = mgr.getBizId();
											if(bizCode.equals(bizId)){
												isChangePage = true;
											}
										}
										// Only a detail page for the same bizCode is refreshed;
										// list pages are left alone.
										if(isChangePage){
											activity.runOnUiThread(new SnapBackByBizIdRetryRunnable(this, currentPage, bizCode));
										}
										// The skip happens only when every lookup above succeeded;
										// a missing registration, file, task row or field list
										// sends the message on to accumulateMessage.
										continue;
									}
								}
							}
						}
					}
				}
				// Reached by review and delete messages, by assign-type messages without a usable
				// file name, by ACTION_DH messages that could not be applied, and by any other
				// action code.
				activity.accumulateMessage(m);
			}
		}
	
	}
	
	final MainActivity activity;
	final List<PubDef.GwMessage> messages;
}
