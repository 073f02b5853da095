package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskAutoListMgr extends BaseLayout {

	private ImageView ivLevelStatus;
	private LinearLayout lyTitleStatus;
	private LinearLayout lyContentStatus;
	private LinearLayout lyTitleStatusTj;
	private LinearLayout lyContentStatusTj;
	private TextView tvBcdc;
	private TextView tvYdc;
	private TextView tvWdc;
	private TextView tvWtj;
	private TextView tvYtj;
	private ImageView ivLevelStatusTj;
	private View ly_title_area;
	private ImageView iv_level_area;
	private RecyclerView recycler_filter_area;
	private FrameLayout filterFrame;
	
	private TextView tvYtb;
	private View view_ytb;
	private  TextView tvWdh;
	private  TextView tvDh;
	private View sfdhTitle;
	private View sfdh;
	private LinearLayout bottomLayout;
	private  TextView reset;
	private TextView ok;
	private TextView tv_filter_area;
	private AddBroadcastReceiver mAddBroadcastReceiver;
	private UploadBroadcastReceiver mUploadBroadcastReceiver;
	private View view_filter_area;

	private LinearLayout lyFilter;
	private List<View> filterViews = new ArrayList<>();
	private List<String> filterStr = new ArrayList<>();
	private RecyclerView configFilterRv;
	private ViewGroup rootView;

	private File archiveFile;
	private String archiveTemplateId;
	private ConfigTaskTuban archiveTuban;
	private ConfigTaskDataManager dataManager;
	ConfigTaskInfo taskInfo;
	private boolean canShareDirect;
	StringBuffer strErr;
	private Map<String, String> tuBanKeyValue;
	private List<Media> mediaList;
	private boolean isArchiveSharing;
	private Handler shareHandler;

	/**
	 * Builds the archive PDF for one tuban. With no media it requests the PDF straight away and
	 * posts 1 (success) or 2 (failure) to shareHandler; with media it hands shareHandler to the
	 * upload manager and posts nothing here.
	 */
	final void downloadGalleryPdf(ConfigTaskTuban tuban, ArchiveTemplateBean archiveTemplateBean) {
		if(mProgress == null){
			mProgress = new ProgressDialog(mContext);
		}
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setMessage("正在生成档案文件，请稍等...");
		mProgress.show();
		// Directory is keyed by the tuban's f_id, so each tuban's archives share one folder.
		String objPath = SurveyApp.CONFIG_TASK_PATH + File.separator +
				"archive" + File.separator +
				tuBanKeyValue.get("f_id") + File.separator;
		File objFile = new File(objPath);
		if (!objFile.exists()) {
			objFile.mkdirs();
		}
		// Old archives for this tuban are removed first, and each run then writes into a fresh
		// timestamped subfolder under it.
		FileUtil.deleteAllFilesOfDir(objFile, false);
		long time = new Date().getTime();
		objPath += time + File.separator;
		objFile = new File(objPath);
		if (!objFile.exists()) {
			objFile.mkdirs();
		}
		// For f_bizname "A" and f_tbmc "B" the file is "AB档案.pdf".
		String pdfTitle = String.format(Locale.getDefault(),"%s%s档案.pdf",
				StringUtil.getString(this.taskInfo.f_bizname,""),
				StringUtil.getString(this.tuBanKeyValue.get("f_tbmc"),""));

		archiveFile = new File(objPath + pdfTitle);
		if(archiveFile.exists()){
			archiveFile.delete();
		}

		// These fields are set before the worker starts so they are in place for whatever handles
		// shareHandler's messages.
		isArchiveSharing = true;
		archiveTuban = tuban;
		archiveTemplateId = archiveTemplateBean.getId();
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = false;
				// mediaList is refilled from the database on every run, so media from a previous
				// tuban is not carried over.
				mediaList.clear();
				List<Media> tempMediaList = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
				mediaList.addAll(tempMediaList);
				if(CollectionUtil.isEmpty(mediaList)){
					canShareDirect = true;
					try {
						JSONObject json = new JSONObject();
						JSONObject jsonRow = ConfigTaskAutoListMgr.this.taskInfo.getShareJson();
						json.put("info", jsonRow);

						JSONObject jsonTuban = tuban.getShareJson();
						JSONArray jsons = new JSONArray();
						// With no media the tuban JSON always carries an empty "list" array.
						jsonTuban.put("list", jsons);
						json.put("tb", jsonTuban);
						isSuccess = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile,
								json.toString(), archiveTemplateBean.getId(), strErr);
					} catch (Exception e) {
						e.printStackTrace();
						strErr.append(e.getMessage());
					}
				} else {
					canShareDirect = false;
					isSuccess = false;
					ConfigTaskUploadManager.getInstance(mContext.getApplicationContext())
							.uploadMediaFilesToOss(mApp, mediaList, tuban, shareHandler, strErr);
				}
				// When media is being uploaded, the handler gets its result from the upload
				// manager, not from this block.
				if(canShareDirect){
					if (isSuccess) {
						Message msg = new Message();
						msg.what = 1;
						shareHandler.sendMessage(msg);
					} else {
						shareHandler.sendEmptyMessage(2);
					}
				}
			}
		});
	}

	private ProgressDialog mProgress;
	private ConfigNewMsgReceiver configTaskNewMsgReceiver;
	private boolean bAreaSysFilter;

	/**
	 * Returns "" when no region is chosen; otherwise a fragment that starts with " and ", ready to
	 * append to a WHERE clause.
	 */
	private String getFilterSql()
	{
		if(null==chosenRegion || TextUtils.isEmpty(chosenRegion.getCode())){
			return "";
		}else{
			String codeSql = chosenRegion.getCode();
			if(TextUtils.isEmpty(codeSql)){
				return "";
			}
			// The chosen region's code is matched anywhere in the XZQDM column; sqlEscapeString
			// quotes it and escapes any quotes in the code.
			codeSql = " and " + XZQDM + " like " + DatabaseUtils.sqlEscapeString("%" + codeSql + "%");
			if(CollectionUtil.isNotEmpty(regionFilterList)){
				List<RegionEntity> chosenRegionEntityList = new ArrayList<>();
				boolean isCountryAllChosen = true;
				// A region without children counts as one entry; a region with children is
				// replaced by its children, one level deep only.
				for(RegionEntity regionEntity : regionFilterList){
					if(CollectionUtil.isEmpty(regionEntity.getRegionEntityList())){
						if(regionEntity.isChosen()){
							chosenRegionEntityList.add(regionEntity);
						} else {
							isCountryAllChosen = false;
						}
					} else {
						for(RegionEntity entity : regionEntity.getRegionEntityList()){
							if(entity.isChosen()){
								chosenRegionEntityList.add(entity);
							} else {
								isCountryAllChosen = false;
							}
						}
					}
				}
				// Adds an OR list only when some but not all entries are chosen. When all or none
				// are chosen, the LIKE filter alone applies.
				if(chosenRegionEntityList.size() > 0 && !isCountryAllChosen){
					boolean bHasBetGreen = true;
					if(codeSql.length() != 0)
					{
						codeSql += "and (";
					}
					else
					{
						bHasBetGreen = false;
					}
					StringBuilder stringBuilder = new StringBuilder();
					// For chosen codes 11 and 12 this yields " XZQDM = '11' or XZQDM = '12' or"
					// before the trailing "or" is dropped.
					for(RegionEntity chosenRegionEntity : chosenRegionEntityList){
						stringBuilder.append(" ");
						stringBuilder.append(XZQDM);
						stringBuilder.append(" = ");
						stringBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(chosenRegionEntity.getCode())));
						stringBuilder.append(" or");
					}
					// drop the trailing "or"
					stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
					if(bHasBetGreen)
					{
						codeSql += stringBuilder.toString();
						codeSql += ")";
					} else
					{
						codeSql = stringBuilder.toString();
					}
				}
			}
			return codeSql;
		}
	}

	private ConfigTaskAutoListPresenter presenter;
	private FilterBean mFilterBean;
	private List<TaskField> taskFields;

	/**
	 * Builds a "查看更多" entry with f_pid -1 and f_level 1.
	 */
	private SelectEnumDomain getMoreSelectEnumDomain() {
		EnumDomain domain = new EnumDomain();
		domain.f_name = "查看更多";

		domain.f_pid = -1;
		domain.f_level = 1;
		return new SelectEnumDomain(domain);
	}

	/**
	 * Loads the task's cached work area from preferences: file "file_task_region" plus user id,
	 * key f_bizid.
	 */
	private void getOfflineWorkArea() {
		workAreaList.clear();
		String regionJson = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(),
				taskInfo.f_bizid, "");
		// A stored literal "null" is treated the same as no cache.
		if(!TextUtils.isEmpty(regionJson) && !regionJson.equals("null")){
			try {
				JSONArray jsonArray = new JSONArray(regionJson);
				if(jsonArray.length() > 0){
					for(int i = 0; i < jsonArray.length(); i++){
						RegionEntity regionEntity = new RegionEntity();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						if(jsonObject.has("code")){
							regionEntity.setCode(jsonObject.getString("code"));
						}
						if(jsonObject.has("name")){
							regionEntity.setName(jsonObject.getString("name"));
						}
						if(jsonObject.has("x")){
							// x and y are read as strings and fall back to 0.0. The bounds use
							// getDouble and throw on non-numeric values.
							regionEntity.setLon(StringUtil.getDouble(jsonObject.getString("x"), 0.0));
						}
						if(jsonObject.has("y")){
							regionEntity.setLat(StringUtil.getDouble(jsonObject.getString("y"), 0.0));
						}
						if(jsonObject.has("xmin")){
							regionEntity.setXmin(jsonObject.getDouble("xmin"));
						}
						if(jsonObject.has("ymin")){
							regionEntity.setYmin(jsonObject.getDouble("ymin"));
						}
						if(jsonObject.has("xmax")){
							regionEntity.setXmax(jsonObject.getDouble("xmax"));
						}
						if(jsonObject.has("ymax")){
							regionEntity.setYmax(jsonObject.getDouble("ymax"));
						}
						// Because && binds tighter than ||, an entry is kept if it has both code
						// and name, or if it has children.
						if(!TextUtils.isEmpty(regionEntity.getCode()) && !TextUtils.isEmpty(regionEntity.getName())
								|| CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())){
							workAreaList.add(regionEntity);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				workAreaList.clear();
			}
			CollectionUtil.isNotEmpty(workAreaList);
		}
	}

	/**
	 * Aliases are joined with "或": "A" and "B" give "请输入A或B". Returns null if no group has an
	 * alias.
	 */
	private String getSearchHint(List<TaskGroupInfo> groupInfos) {
		if(groupInfos != null && groupInfos.size() != 0){
			String aliases = "";
			for(TaskGroupInfo groupInfo : groupInfos){
				if(!TextUtils.isEmpty(groupInfo.f_alias)){
					if(!TextUtils.isEmpty(aliases)){
						aliases += "或";
					}
					aliases += groupInfo.f_alias;
				}
			}
			if(!TextUtils.isEmpty(aliases)){
				return "请输入" + aliases;
			}
		}
		return null;
	}

	/**
	 * Returns the first field with this f_fieldname. taskFields must already be set.
	 */
	private TaskField getTaskFieldByName(String name) {
		if(TextUtils.isEmpty(name)) {
			return null;
		}
		for(TaskField taskField : taskFields) {
			if(name.equals(taskField.f_fieldname)) {
				return taskField;
			}
		}
		return null;
	}

	private void initBroadcast() {
		mUploadBroadcastReceiver = new UploadBroadcastReceiver();
		mContext.registerReceiver(mUploadBroadcastReceiver,
				new IntentFilter("task.uploaded"));

		// The guard keeps repeated calls from registering this receiver and the next one twice.
		if (mAddBroadcastReceiver == null) {
			mAddBroadcastReceiver = new AddBroadcastReceiver();
			mContext.registerReceiver(mAddBroadcastReceiver,
					new IntentFilter("task.change"));
		}
		if(configTaskNewMsgReceiver == null) {
			configTaskNewMsgReceiver = new ConfigNewMsgReceiver();
			mContext.registerReceiver(configTaskNewMsgReceiver,
					new IntentFilter("new.msg.config"));
		}
	}

	private void initFilterUi() {
		// Both lists are cleared first so calling this again does not add the same views twice.
		filterStr.clear();
		filterViews.clear();
		filterFrame = (FrameLayout) rootView.findViewById(R.id.filter_frame);
		lyFilter = (LinearLayout) rootView.findViewById(R.id.ly_filter_dczf);
		lyTitleStatus = (LinearLayout) rootView.findViewById(R.id.ly_title_dczf_status);
		ivLevelStatus = (ImageView) rootView.findViewById(R.id.iv_dczf_level_status);
		lyContentStatus = (LinearLayout) rootView.findViewById(R.id.ly_content_dczf_status);
		tvWdc = (TextView) rootView.findViewById(R.id.tv_dczf_wdc);
		filterViews.add(tvWdc);
		tvYdc = (TextView) rootView.findViewById(R.id.tv_dczf_ydc);
		filterViews.add(tvYdc);
		tvBcdc = (TextView) rootView.findViewById(R.id.tv_dczf_bcdc);
		filterViews.add(tvBcdc);
		lyTitleStatusTj = (LinearLayout) rootView.findViewById(R.id.ly_title_dczf_status_tj);
		ivLevelStatusTj = (ImageView) rootView.findViewById(R.id.iv_dczf_level_status_tj);
		lyContentStatusTj = (LinearLayout) rootView.findViewById(R.id.ly_content_dczf_status_tj);
		tvWtj = (TextView) rootView.findViewById(R.id.tv_dczf_wtj);
		filterViews.add(tvWtj);
		tvYtj = (TextView) rootView.findViewById(R.id.tv_dczf_ytj);
		filterViews.add(tvYtj);
		tvYtb = (TextView) rootView.findViewById(R.id.tv_ytb);
		filterViews.add(tvYtb);
		view_ytb = rootView.findViewById(R.id.view_ytb);
		sfdhTitle = rootView.findViewById(R.id.ly_title_dczf_status_sfdh);
		sfdh = rootView.findViewById(R.id.ly_content_status_sfdh);
		tvWdh = (TextView) rootView.findViewById(R.id.tv_wdh);
		filterViews.add(tvWdh);
		tvDh = (TextView) rootView.findViewById(R.id.tv_dh);
		filterViews.add(tvDh);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
		reset = (TextView) rootView.findViewById(R.id.reset);
		ok = (TextView) rootView.findViewById(R.id.ok);
		for(View filterView : filterViews){
			filterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each filter option is a toggle; its state lives only in the view's selected
					// flag.
					v.setSelected(!v.isSelected());
				}
			});
		}
		view_filter_area = rootView.findViewById(R.id.view_filter_area);
		ly_title_area = rootView.findViewById(R.id.ly_title_area);
		iv_level_area = (ImageView) rootView.findViewById(R.id.iv_level_area);
		recycler_filter_area = (RecyclerView) rootView.findViewById(R.id.recycler_filter_area);
		// Area filter options are shown two per row.
		recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext, 2));
		configFilterRv = (RecyclerView) rootView.findViewById(R.id.filter_config_recyclerview);
		configFilterRv.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
	}


	class UploadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored while this layout is not in the stack.
			if (!isLayoutInStack()) {
				return;
			}
			refreshData();
		}
	}

	class AddBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isLayoutInStack()) {
				return;
			}
			String bizid = intent.getStringExtra("bizid");
			// Refreshes only for changes to this task's bizid. A null on either side is ignored.
			if(bizid != null && taskInfo != null && taskInfo.f_bizid != null) {
				if(taskInfo.f_bizid.equals(bizid)) {
					refreshData();
				}
			}
		}
	}

	class ConfigNewMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!isLayoutInStack()) {
				return;
			}
			refreshData();
		}
	}

	private RegionEntity chosenRegion;
	private com.wenld.multitypeadapter.CommonAdapter areaFilterAdapter;
	private String XZQDM;

	private List<RegionEntity> regionEntityList = new ArrayList<>();
	/**
	 * CopyOnWriteArrayList lets getFilterSql iterate this list while the worker thread is
	 * refilling it.
	 */
	private CopyOnWriteArrayList<RegionEntity> regionFilterList = new CopyOnWriteArrayList<>();
	private List<RegionEntity> workAreaList = new ArrayList<>();

	/**
	 * Runs only when bAreaSysFilter is set. It resets the label to "全部" and refills
	 * regionFilterList on a worker thread.
	 */
	private void getSysFilterAreaData() {
		if(bAreaSysFilter){
			tv_filter_area.setText("全部");
			regionFilterList.clear();
			if(null != presenter && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())){
				ThreadUtil.runOnSubThreadS(new Runnable() {
					@Override
					public void run() {
						presenter.getRegionFilterList(regionFilterList,
								chosenRegion.getCode(),
								ConfigTaskAutoListMgr.this.taskInfo.f_granularity,
								workAreaList);
					}
				});
			}
		}
	}

	/**
	 * Order matters: the offline work area must be loaded before getRegoinData reads its codes,
	 * and the chosen region is refreshed before the presenter reloads data.
	 */
	private void initLocalRegionEntityList(){
		if(CollectionUtil.isNotEmpty(regionEntityList)){
			regionEntityList.clear();
		}
		if(null != areaFilterAdapter){
			areaFilterAdapter.notifyDataSetChanged();
		}
		getOfflineWorkArea();
		if(getRegoinData()){
			refreshChosenRegion();
		}
		if(null != presenter){
			presenter.initDatas(null, mFilterBean);
		}

	}


	/**
	 * Replaces regionEntityList with the presenter's result. An empty result is replaced by a
	 * fresh empty list and returns false.
	 */
	private boolean getRegoinData(){
		List<String> codeList = getStrngListFromRegionList(workAreaList);
		if(null != presenter){
			regionEntityList = presenter.getRegionList(codeList);
		}
		if(CollectionUtil.isNotEmpty(regionEntityList)){
			return true;
		}
		this.regionEntityList = new ArrayList<>();
		return false;
	}

	/**
	 * Entries with an empty code are skipped; a null or empty input gives an empty list.
	 */
	private List<String> getStrngListFromRegionList(List<RegionEntity> list){
		List<String> codeList = new ArrayList<>();
		if(CollectionUtil.isNotEmpty(list)){
			for(RegionEntity regionEntity : list){
				if(!TextUtils.isEmpty(regionEntity.getCode())){
					codeList.add(regionEntity.getCode());
				}
			}
		}
		return codeList;
	}

	private void initOnlineRegionEntityList() {
		// Runs only for an online login with a network connection; otherwise the offline work area
		// stays as loaded.
		if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer error = new StringBuffer();
					ArrayList<RegionEntity> regionEntities = new ArrayList<>();
					String taskId = taskInfo.f_bizid;
					if(mApp.getSurveyLogic().getRegionesByTaskId(taskId, regionEntities, error)){
						List<String> codeCache = getStrngListFromRegionList(regionEntities);
						List<String> codeWork = getStrngListFromRegionList(workAreaList);
						// only refresh when the server's region codes differ from the local work area
						boolean isNeedUpdate = codeCache.size() != codeWork.size();
						if(!isNeedUpdate){
							for(String codeCacheString : codeCache){
								boolean isContain = false;
								for(String codeWorkString : codeWork){
									if(codeCacheString.equals(codeWorkString)){
										isContain = true;
										break;
									}
								}
								if(!isContain){
									isNeedUpdate = true;
									break;
								}
							}
						}
						if(isNeedUpdate){
							// workAreaList is replaced on the worker thread, and the region data
							// is then rebuilt on the UI thread.
							workAreaList.clear();
							workAreaList.addAll(regionEntities);
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(getRegoinData()){
										refreshChosenRegion();
									}
									if (null != presenter){
										presenter.initDatas(null, mFilterBean);
									}
								}
							});
						}
					}
				}
			});
		}
	}
}
