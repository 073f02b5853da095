package com.garralin.cloudquery_leader.gallery.quicksnap;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import app.db2.TaskDao;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 快拍界面显示
 */
public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {

	private boolean mIsTaskChange = false;
	private CompositeDisposable compositeDisposable;
	private String mSnapType;
	private ProgressDialog mProgress;
	StringBuffer error = new StringBuffer();
	private RelativeLayout synWarringRl ;
	private TextView uploadInfoContent;

	private FilterBean filterBean = new FilterBean();
	private List<View> views = new ArrayList<>();
	private List<String> allFilterStr = new ArrayList<>();
	private List<String> myFilterStr  = new ArrayList<>();
	private List<String> taskFilterStr  = new ArrayList<>();
	private List<String> shareFilterStr  = new ArrayList<>();
	private View offline_tips;
	private Boolean isCollect = false;
	private boolean organCollect = false;

	public void refrashDatas() {
		initDatas();
	}

	public void refreshOfflineTips() {
		// The offline tip shows when there is no network or the login was not made online; it
		// hides only when both hold.
		if (!ConnectUtil.isNetworkConnected(mContext) || !mApp.isOnlineLogin()) {
			offline_tips.setVisibility(View.VISIBLE);
		} else {
			offline_tips.setVisibility(View.GONE);
		}
	}
	public void setSnapType(String snapType){
		this.mSnapType = snapType;
	}
	@Override
	public void showLayout() {
		super.showLayout();
		//筛选阶段初始化
		filterBean = new FilterBean();
		isCollect = false;
		organCollect = false;
		views.clear();
		allFilterStr.clear();
		myFilterStr.clear();
		taskFilterStr.clear();
		shareFilterStr.clear();
		this.addLayout();
		// A non-empty snap type becomes the only preset entry of the personal filter.
		if (!TextUtils.isEmpty(mSnapType)) {
			myFilterStr.add(mSnapType);
			filterBean.setFilters(myFilterStr);
		}

		//首次同步提醒设置
		if(!"10007".equals(mApp.getRoleId()) && (Boolean)SharedPrefrencesUtil.getData(mContext, "FRISTACTION" ,"fristSyn", true)){
			// Returning true consumes every touch, so taps on the warning do not reach the views
			// beneath it.
			synWarringRl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			synWarringRl.setVisibility(View.GONE);
			uploadInfoContent.setText(Html.fromHtml(syn_warring));
		}

		// A disposed CompositeDisposable disposes anything added to it afterwards, so a fresh one
		// is created.
		if (compositeDisposable == null || compositeDisposable.isDisposed()) {
			compositeDisposable = new CompositeDisposable();
		}


		// Online, data is pulled from the server first and reloaded on the UI thread afterwards;
		// offline, local data is loaded at once.
		if (ConnectUtil.isNetworkConnected(mContext)) {
			if (mProgress == null) {
				mProgress = ProgressDilogUtil.getProgressDialog(mContext);
			}
			mProgress.setTitle("数据同步中...");
			mProgress.show();
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					// 从服务器获取最新数据
					StringBuffer url = new StringBuffer();
					boolean rst = mApp.getSurveyLogic().getTaskByTypeToDbUrl(mSnapType, url, error);
					if (rst) {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (null != mProgress && mProgress.isShowing()) {
									mProgress.setTitle("正在同步数据...");
								}
							}
						});
						String filePath = url.toString();
						String desPath = SurveyApp.TEMP_PATH;
						if (!TextUtils.isEmpty(filePath)) {
							String fileName = null;
							// This takes the text after the last separator, e.g. "a/b/c.db" gives
							// "c.db". Without a separator nothing is downloaded.
							int index = filePath.lastIndexOf(File.separator);
							if (index != -1) {
								fileName = filePath.substring(index + File.separator.length());
							}
							if (!TextUtils.isEmpty(fileName)) {
								FileUtil.mkDirs(desPath);
								File desFile = new File(desPath, fileName);
								if (desFile.exists()) {// 删除原有的，不用断点续传
									desFile.delete();
								}
								// The OBS address replaces the path only when it is non-empty.
								String obsUrl = mApp.getSurveyLogic().getObsUrl(filePath, error);
								if (!TextUtils.isEmpty(obsUrl)) {
									filePath = obsUrl;
								}
								rst = mApp.getSurveyLogic().downloadSamllFile(desFile, error, filePath);
								if (rst) {
									// 下载完成后入库
									try {
										TaskDao.getInstance(mContext).commitGallery(desFile.getAbsolutePath(), error);
										ThreadUtil.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (null != mProgress && mProgress.isShowing()) {
													mProgress.dismiss();
												}
												initDatas();
											}
										});
									} catch (Exception e) {
										// On a failed import, the dialog is still closed and local
										// data is still reloaded, as on success.
										ThreadUtil.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (null != mProgress && mProgress.isShowing()) {
													mProgress.dismiss();
												}
												initDatas();
											}
										});
										e.printStackTrace();
										// The error buffer is shared and only appended to here, so
										// messages pile up across syncs.
										error.append(e.getMessage());
									}
								}
							}
						}
					}
				}
			});

		}else{
			initDatas();
		}
	}

	@Override
	public void showLayoutFromStack(){
		this.addLayout();
		// This runs a refresh that was deferred because a task change arrived while the layout was
		// hidden.
		if (mIsTaskChange) {
			initDatas();
			refreshTaskNames();
			mIsTaskChange = false;
		}
	}

	class TaskChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mIsTaskChange = true;
			// Hidden layouts keep the flag set so that showLayoutFromStack refreshes them later.
			if (isVisible()) {
				initDatas();
				refreshTaskNames();
				mIsTaskChange = false;
			}
		}
	}

	private static class SortBean {
		public String label;
		public boolean ascending;

		public SortBean(String label, boolean ascending) {
			this.label = label;
			this.ascending = ascending;
		}
	}
}
