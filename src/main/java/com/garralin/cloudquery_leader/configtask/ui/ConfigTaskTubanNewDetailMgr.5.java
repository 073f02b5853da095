package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.log.LogUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	private View dikuaiImg;
	private ImageView ivDikuai;
	private TextView tvDikuai;
	ConfigTaskInfo taskInfo;
	private RelativeLayout snapDetailWidgets;
	ProgressDialog mProgressDialog;
	ConfigTaskDataManager dataManager;
	private String mChatMsgId;
	private List<Media> onlineMedias;

	// 工作区
	private RegionEntity chosenRegion;
	private List<RegionEntity> workAreaList = new ArrayList<RegionEntity>();

	private StringBuffer strErr = new StringBuffer();

	private void navToGallery() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		PubDef.GwPoint centerPt = getGalleryCenter();
		// A zero latitude or longitude is taken to mean there is no boundary or photo to navigate
		// to.
		if (centerPt.dLat == 0 || centerPt.dLon == 0) {
			ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
			return;
		}
		// When both map apps are installed the user picks one; otherwise the installed one opens
		// directly, 1 for com.baidu.BaiduMap and 2 for com.autonavi.minimap.
		if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") &&
				MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
			showGuideDialog(centerPt);
		}
		else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
			intoGuideMap(1, centerPt);
		}
		else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
			intoGuideMap(2, centerPt);
		}
		else {
			ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
			LogUtils2.writeCrashLog(mContext, "没有安装百度地图或高德地图");
		}
	}

	private ConfigTaskGroupHelper groupHelper;
	private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();

	private void refreshAndChooseWorkArea() {
		chosenRegion = null;
		workAreaList.clear();
		if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
			// Offline, the regions come from preferences stored per user under the task's f_bizid;
			// the text "null" is treated like an empty entry.
			String jsonString = (String) SharedPrefrencesUtil
			        .getData(mContext, "file_task_region" + mApp.getUserID(),
					taskInfo.f_bizid, "");
			// 离线登录或无网络时，读取预存的工作区数据
			if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
				try {
					JSONArray jsonArray = new JSONArray(jsonString);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							RegionEntity region = new RegionEntity();
							JSONObject jsonObj = (JSONObject) jsonArray.get(i);
							if (jsonObj.has("code"))
								region.setCode(jsonObj.getString("code"));
							if (jsonObj.has("name"))
								region.setName(jsonObj.getString("name"));
							if (jsonObj.has("x"))
								region.setLon(StringUtil.getDouble(jsonObj.getString("x"), 0));
							if (jsonObj.has("y"))
								region.setLat(StringUtil.getDouble(jsonObj.getString("y"), 0));
							if (jsonObj.has("xmin"))
								region.setXmin(jsonObj.getDouble("xmin"));
							if (jsonObj.has("ymin"))
								region.setYmin(jsonObj.getDouble("ymin"));
							if (jsonObj.has("xmax"))
								region.setXmax(jsonObj.getDouble("xmax"));
							if (jsonObj.has("ymax"))
								region.setYmax(jsonObj.getDouble("ymax"));
							if (!TextUtils.isEmpty(region.getCode()) && !TextUtils.isEmpty(region.getName())
							        || CollectionUtil.isNotEmpty(region.getRegionEntityList()))
								workAreaList.add(region);
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					// A parse error drops any regions already added, so a partial list is never
					// offered for choice.
					workAreaList.clear();
				}
				// chooseWorkArea is only called when at least one region was read.
				if (CollectionUtil.isNotEmpty(workAreaList))
					chooseWorkArea();
			}
		}
		else {
			// 与服务器通信的状态，查询工作区
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer error = new StringBuffer();
					List<RegionEntity> regions = new ArrayList<>();
					if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, regions, error)) {
						// The list is filled on the worker thread, and chooseWorkArea runs only if
						// the query succeeds.
						workAreaList.addAll(regions);
						chooseWorkArea();
					}
				}
			});
		}
	}

	private void refreshDikuaiView() {
		// tuBanKeyValue must hold f_ismycreate when f_allownedit is not 1, since equals is called
		// on the looked-up value.
		if (taskInfo.f_allownedit == 1 || tuBanKeyValue.get("f_ismycreate").equals("1")) {
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) &&
					TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if (!"zjd".equals(taskInfo.f_remark)) tvDikuai.setText("勾绘地块范围");
				else tvDikuai.setText("确定宗地位置");
				dikuaiImg.setSelected(false);
			}
			else {
				if (!"zjd".equals(taskInfo.f_remark)) tvDikuai.setText("调整地块范围");
				else tvDikuai.setText("确定宗地位置");
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		}
		else {
			dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) &&
					TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if (!"zjd".equals(taskInfo.f_remark)) tvDikuai.setText("勾绘地块范围");
				else tvDikuai.setText("确定宗地位置");
			}
			else {
				if (!"zjd".equals(taskInfo.f_remark)) tvDikuai.setText("调整地块范围");
				else tvDikuai.setText("确定宗地位置");
			}
			dikuaiImg.setSelected(true);
			dikuaiImg.setEnabled(false);
		}

		// This block runs last and overrides the text, background, selection and enabled state set
		// above for the zjd and gzlq remarks.
		if ("zjd".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			// For zjd, the item counts as located if either shape exists or both coordinates are
			// positive; gzlq looks only at the coordinates.
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) &&
					TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) &&
					(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) <= 0 ||
							StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) <= 0))
				dikuaiImg.setSelected(false);
			else dikuaiImg.setSelected(true);
			dikuaiImg.setEnabled(true);
		}
		else if ("gzlq".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			dikuaiImg.setSelected(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 &&
					StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0);
			dikuaiImg.setEnabled(true);
		}
		else {
			ivDikuai.setImageResource(R.drawable.plot_dk_icon);
		}
	}

	final void refreshListDatas() {
		// Only list layouts still on the stack are refreshed.
		if (mUiMgr.getConfigTaskTubanListMgr().isLayoutInStack())
			mUiMgr.getConfigTaskTubanListMgr().refreshData();
		if (mUiMgr.getConfigTaskListMgr().isLayoutInStack())
			mUiMgr.getConfigTaskListMgr().refreshData();
		if (mUiMgr.getConfigTaskGroupListMgr().isLayoutInStack())
			mUiMgr.getConfigTaskGroupListMgr().refreshDatas();
	}

	final void refreshTabFrg() {
		if (groupHelper != null) {
			List<TabTaskInfo> tabInfos = groupHelper.getTabInfos();
			// Tab infos are initialised before being handed to the fragments; tabs with no
			// fragment are skipped.
			initTabInfos(tabInfos);
			for (TabTaskInfo tabInfo : tabInfos) {
				ConfigTaskTab3Fragment tab3Fragment = tabFragments.get(tabInfo.tabName);
				if (tab3Fragment != null) {
					tab3Fragment.initDatas(tabInfo);
				}
			}
		}
	}

	private void refreshWidgetLoc(ScrollLayout.Status status) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
		switch (status) {
			case EXIT:
				params.bottomMargin = DensityUtil.dip2px(mContext, 54);
				break;
			case OPENED:
				// Opened, the widgets sit 4dp above half the real screen height; at 2000px high
				// and density 3 this gives 12 + 1000 = 1012px. Other states keep the current
				// margin.
				params.bottomMargin =
				        DensityUtil.dip2px(mContext, 4) +
						(int) ((DensityUtil.getRealHeight(mContext) * 0.5));
				break;
			default:
				break;
		}
		snapDetailWidgets.setLayoutParams(params);
	}

	private void saveConfigTuBan() {
		if (tabFragments.size() == 0) return;
		Set<String> keys = tabFragments.keySet();
		for (String key : keys) {
			ConfigTaskTab3Fragment tab3Fragment = tabFragments.get(key);
			// Each tab saves its own values before its field list is copied back into
			// configTaskTuban.
			tab3Fragment.save(null);
			tab3Fragment.setOrginGallery(null);
			TabTaskInfo tabTaskInfo = tab3Fragment.getTabInfo();
			saveConfigTuBan(tabTaskInfo);
		}
	}

	/**
	 * 将标签页中的字段值写回图斑配置字段
	 */
	private void saveConfigTuBan(TabTaskInfo tabTaskInfo) {
		if (tabTaskInfo != null) {
			for (TaskField tf : tabTaskInfo.fields) {
				if (configTaskTuban != null) {
					for (TaskField configTf : configTaskTuban.getTaskFields()) {
						// Fields are matched by name and only the first match is set; tab fields
						// the tuban does not have are ignored.
						if (tf.f_fieldname.equals(configTf.f_fieldname)) {
							configTf.setValue(tf.getValue());
							break;
						}
					}
				}
			}
		}
	}

	ConfigTaskTuban configTaskTuban;
	StringBuffer error = new StringBuffer();
	Map<String, String> tuBanKeyValue = new HashMap<>();

	private void saveShareTask(String shareId) {
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "任务id为空");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}

		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {

			@Override
			public void run() {
				// 区分工作区
				boolean isMyTask = false;
				// Without a configured work area every tuban counts as the user's own; otherwise
				// the f_xzqdm value must equal the code of a top-level region with no children, or
				// of a child of one.
				if (taskInfo.configWorkArea()) {
					String workArea = null;
					for (TaskField taskField : configTaskTuban.getTaskFields()) {
						if ("f_xzqdm".equals(taskField.f_fieldname)) {
							// A null field value becomes the text "null" here, which is not empty
							// and so still goes on to the region comparison.
							workArea = String.valueOf(taskField.getValue());
							break;
						}
					}

					if (!TextUtils.isEmpty(workArea)) {
						List<RegionEntity> workAreas = new ArrayList<>();
						boolean gettaskRegionRet = mApp.getSurveyLogic()
						        .getRegionesByTaskId(taskInfo.f_bizid, workAreas, strErr);

						if (gettaskRegionRet && CollectionUtil.isNotEmpty(workAreas)) {
							for (RegionEntity area : workAreas) {
								if (CollectionUtil.isEmpty(area.getRegionEntityList())) {
									if (workArea.equals(area.getCode())) {
										isMyTask = true;
										break;
									}
								}
								else {
									// 二级工作区，筛选
									for (RegionEntity sArea : area.getRegionEntityList()) {
										if (workArea.equals(sArea.getCode())) {
											isMyTask = true;
											break;
										}
									}
									if (isMyTask) break;
								}
							}
						}
					}
				}
				else {
					isMyTask = true;
				}

				final boolean myTask = isMyTask;
				final boolean hasMedias = CollectionUtil.isNotEmpty(onlineMedias);

				if (myTask) {
					// 需要下载附件的处理
					if (hasMedias) {
						for (Media media : onlineMedias) {
							if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) continue;
							// The file name is the text after the last '/', so "a/b/c.jpg" gives
							// "c.jpg"; a URL with no '/' is used whole, since lastIndexOf returns
							// -1 and +1 gives 0.
							String fileName =
							        media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
							// Downloads go into a folder named after the tuban's f_id, so media of
							// different tubans do not overwrite each other.
							String localFolder = SurveyApp.GALLERY_DIR_PATH + File.separator +
									tuBanKeyValue.get("f_id");
							if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(),
							        fileName, localFolder, error)) {
								// Only files that downloaded get a local path; a failed download
								// leaves that media without one.
								media.setLocalPath(localFolder + File.separator + fileName);
							}
						}
					}
				}

				// The worker thread only decides and downloads; the dialog, the database inserts
				// and the toasts run on the UI thread.
				ThreadUtil.runOnUiThread(myTask ? new Runnable() {

					@Override
					public void run() {
						if (!hasMedias) {
							if (mProgressDialog != null && mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							if (!dataManager.insertData(configTaskTuban, strErr))
								ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
							else {
								ToastUtil.showMsgInCenterLong(mContext, "保存成功");
								afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
							}
						}
						else {
							mProgressDialog.dismiss();
							// If the tuban insert fails, no media are inserted.
							if (!dataManager.insertData(configTaskTuban, strErr)) {
								ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
								return;
							}
							boolean allMediaSaved = true;
							if (CollectionUtil.isNotEmpty(onlineMedias)) {
								for (Media media : onlineMedias) {
									// A failed media insert does not stop the loop, so the
									// remaining media are still tried and the result is reported
									// as a partial save.
									if (!dataManager.insertMedia(media, error))
										allMediaSaved = false;
								}
							}
							if (allMediaSaved)
								ToastUtil.showMsg(mContext, "保存成功");
							else
								ToastUtil.showMsg(mContext, "任务部分保存成功：" + error);
							afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
						}
					}
				} : new Runnable() {

					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
					}
				});
			}
		});
	}

}
