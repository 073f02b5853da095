/*
 * Accepts a shared config-task parcel. It first previews the share through the survey logic. If
 * the task has work areas configured, it checks that the parcel's region code lies inside one of
 * them. It then downloads any attached media into a gallery subfolder. Finally it posts either
 * ShareConfigTaskSaveRunnable or SharePreviewResultRunnable to the UI thread. Both of those read
 * the fields held here, and all steps append their errors to the activity's shared strErr buffer.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收分享的图斑任务
 */
class ShareConfigTaskRunnable implements Runnable {
	final String shareId;
	final ConfigTaskInfo taskInfo;
	final ConfigTaskTuban taskTuban;
	/**
	 * This is an untyped list whose items are treated as Media. Successful downloads set each
	 * item's local path, and the save step later inserts every item.
	 */
	final List mediaList;
	final String msgId;
	/**
	 * The subfolder under the gallery directory that downloaded media files go into.
	 */
	final String galleryFolder;
	final ChatActivity chatActivity;

	ShareConfigTaskRunnable(ChatActivity chatActivity, String shareId, ConfigTaskInfo taskInfo, ConfigTaskTuban taskTuban, List mediaList, String msgId, String PicPath) {
		this.chatActivity = chatActivity;
		this.shareId = shareId;
		this.taskInfo = taskInfo;
		this.taskTuban = taskTuban;
		this.mediaList = mediaList;
		this.msgId = msgId;
		this.galleryFolder = PicPath;
	}

	@Override
	public void run() {
		// Every later step depends on this preview. If it fails, the result runnable gets false
		// and shows the strErr text.
		boolean previewFalg = chatActivity.mApp.getSurveyLogic().previewShareConfigTask(shareId, taskInfo, taskTuban, mediaList, chatActivity.strErr);

		boolean recieveFlag = false;
		if (previewFalg) {
			boolean isConfigArea = taskInfo.configWorkArea();
			boolean isWorkArea = true;
			// Only tasks with configured work areas are checked. For any other task the parcel
			// counts as inside the work area.
			if (isConfigArea) {
				//行政区 //判断行政区是否在所配作业区中，无法判断时视为不在
				isWorkArea = false;
				String xzqdm = null;
				List<TaskField> fields = taskTuban.getTaskFields();
				// The region code comes from the f_xzqdm field. If that field is missing, the code
				// stays null and the parcel is treated as outside every work area.
				for (TaskField field : fields) {
					if ("f_xzqdm".equals(field.f_fieldname)) {
						xzqdm = String.valueOf(field.getValue());
						break;
					}
				}
				if (!TextUtils.isEmpty(xzqdm)) {
					List<RegionEntity> regionEntities = new ArrayList<>();
					// A failed region lookup or an empty region list also leaves the parcel
					// outside the work area.
					if (chatActivity.mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, regionEntities, chatActivity.strErr) && CollectionUtil.isNotEmpty(regionEntities)) {
						// A top-level region with children matches through its children's codes; a
						// region without children matches on its own code. For example, code
						// 110101 passes under a region whose children are 110101 and 110102. The
						// outer break stops at the first match.
						for (RegionEntity entity : regionEntities) {
							if (!CollectionUtil.isEmpty(entity.getRegionEntityList())) {
								for (RegionEntity regionEntity : entity.getRegionEntityList()) {
									if (xzqdm.equals(regionEntity.getCode())) {
										isWorkArea = true;
										break;
									}
								}
							} else if (xzqdm.equals(entity.getCode())) {
								isWorkArea = true;
								break;
							}
							if (isWorkArea) {
								break;
							}
						}
					}
				}
			}
			// previewFalg is always true here, so this is the same as isWorkArea.
			recieveFlag = previewFalg && isWorkArea;
		}

		if (previewFalg && recieveFlag) {            //预览成功
			if (CollectionUtil.isNotEmpty(mediaList)) {
				for (Media m : (List<Media>) mediaList) {
					if (m == null || TextUtils.isEmpty(m.getDownloadUrl()))
						continue;

					// The file name is the text after the last slash. A URL with no slash uses the
					// whole URL as the name.
					String name = m.getDownloadUrl().substring(m.getDownloadUrl().lastIndexOf("/") + 1);
					String dir = SurveyApp.GALLERY_DIR_PATH + File.separator + galleryFolder;

					//根据url下载文件
					boolean result = chatActivity.mApp.getSurveyLogic().downloadFile(m.getDownloadUrl(), name, dir, chatActivity.strErr);
					// A failed download leaves that item's local path unset, but the parcel is
					// still saved.
					if (result)
						m.setLocalPath(dir + File.separator + name);
				}
			}
			//保存数据
			ThreadUtil.runOnUiThread(new ShareConfigTaskSaveRunnable(this));
		} else {
			//预览失败或者无此图斑作业区权限，无法接收
			ThreadUtil.runOnUiThread(new SharePreviewResultRunnable(this, previewFalg));
		}
	}
}
