/*
 * Shows the photos and videos of one tuban record in a four-column grid split into two tabs, with
 * a pager for viewing a single item. Each tab load rebuilds the shared lists from the built-in
 * photo config, local database records or the preview list, and the cached cloud list. Drone
 * results are then fetched on a worker thread and merged on the UI thread. medias backs the grid
 * and noTakePicMedias backs the pager, so both are changed in place and then notified. Camera
 * results come through a broadcast receiver into onActivityResult, and 3D drone models are
 * downloaded and unpacked with their state saved through dataManager.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.IUnZipProgress;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.util.ZipUtils;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import app.download.DownloadCallback;
import app.download.FileDownloader;

import app.recycler.ItemViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.util.WaterMarkTransform;

public class ConfigTaskGdhcPhotoFragment extends BasePhotoFragment {
	/**
	 * Shared by every instance; convert uses it to print the yyyy-MM-dd date under cloud tiles.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	private View rootView;
	private Context mContext;
	private ConfigTaskDataManager dataManager;
	private com.wenld.multitypeadapter.CommonAdapter mediaAdapter;
	private RecyclerView mediasRecycler;
	private View listLayout;
	private View view_tab1, view_tab2;
	private TextView tv_tips, tv_tab1, tv_tab2;
	private boolean mIsOnlinePreview;

	private int selectTab = 1;
	private PhotoView showImg;
	private ImageView leftImg,rightImg;
	private RelativeLayout showLayout;
	/**
	 * The grid adapter's item list, handed over in initRecycler, so it must be cleared and
	 * refilled in place rather than replaced. It holds config tiles first, then local or preview
	 * media, shown cloud media, drone results, and finally the zoomCloudMedia tile.
	 */
	private List<Media> medias = new ArrayList();
	private ActivityResultReceiver activityResultReceiver;
	private ConfigTaskTuban tuban;
	/**
	 * Set when a capture reports an added item or a delete succeeds. The host reads it through
	 * checkChange and clears it through resetChange.
	 */
	private boolean haveChange;
	/**
	 * Filled once in the constructor. Its F_ID value is the gallery id used as the selection
	 * argument in every local query, and it is also passed to the camera and server calls.
	 */
	private Map<String, String> tuBanKeyValue = new HashMap();
	private boolean bDel;
	/**
	 * Passed to data and server calls, which write failure text into it. That text is then shown
	 * in toasts.
	 */
	private StringBuffer error = new StringBuffer();
	private SurveyApp mApp;
	/**
	 * Request codes for the camera activity and the video result. They are also sent as the
	 * "request_code" extra, which the broadcast receiver reads back.
	 */
	private static final int TAKE_MEDIO = 10003;
	private static final int SHOW_VIDEO = 10004;
	private static final String F_ID = "f_id";
	private static final String F_SHAPE = "f_shape";
	private static final String F_SHAPE1 = "f_shape1";
	private static final String F_STATUS = "f_status";
	private static final String F_REQUESTID = "f_requestId";
	private final int REQUEST_PICK_IMAGE = 2;
	/**
	 * The item currently open in the viewer. It is set by a grid click, the arrows and page
	 * selection, and it is the target of delete and save.
	 */
	private Media showMedia;
	/**
	 * Marker tiles recognised by equals in convert and in the click handler. Each one gets a fixed
	 * icon and its own click action instead of loading media.
	 */
	private Media takeMedia = new Media();
	private Media takeMediaAfter = new Media();
	private Media takeMediaPlane = new Media();

	private MediaPagerAdapter photoAdapter;
	private ViewPagerFix viewImgVp;
	private Media mediaFlyResult = new Media();
	/**
	 * The drone items from the latest completed load. Its size is sent to the camera as
	 * "drone_num".
	 */
	private List<Media> mediaFlyResults = new ArrayList<>();
	// Counts initDatas runs, so the drone step of an older run adds nothing to lists a newer run
	// has rebuilt.
	private int initDatasCount;
	/**
	 * The media list passed in for online preview. In preview mode initDatas reads items from here
	 * instead of from the database.
	 */
	private List<Media> onlineMedias = new ArrayList<>();
	/**
	 * The pager's item list: photos, videos and displayable drone items, with no take or config
	 * tiles. Arrow navigation and onPageSelected index into it, so it must stay in the same order
	 * as the pager pages.
	 */
	private List<Media> noTakePicMedias = new ArrayList<>();
	/**
	 * Cloud items fetched per tab, keyed by selectTab. initDatas creates an empty entry the first
	 * time a tab with config entries loads.
	 */
	private Map<Integer,List<Media>> tabCloudMedias = new HashMap<>();
	/**
	 * Whether each tab's cloud items are currently inserted into the grid. initDatas and convert
	 * unbox it directly, so the entry must exist before either runs for that tab.
	 */
	private Map<Integer,Boolean> tabShowCloud = new HashMap<>();
	private List<Media> photos = new ArrayList<>();
	/**
	 * Marker tile kept as the last grid item. Clicking it toggles cloud items, and zoomCloudMedia
	 * inserts them at medias.size()-1 so they land just before it.
	 */
	private Media zoomCloudMedia = new Media();
	private ProgressDialog mProgress;
	private ConfigTaskInfo taskInfo;
	private ScrollLayout scrollLayout;


	/**
	 * Maps config id to its entry, for all tabs. A grid item whose id is a key here is treated as
	 * a config capture tile.
	 */
	private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();
	/**
	 * Four config entries. amount is the tab the entry belongs to ("1" for the first entry, "2"
	 * for the other three), typetype (1 to 4) is the stored f_typetype value, and color tints the
	 * tile label and the type dot.
	 */
	public static final String f_pic_config = "[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"景观照片\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"土层厚度\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"土壤质地判断照片\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"土壤样品照片\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4}]";
	/**
	 * Leaves tuban null, in which case initDatas returns without loading anything.
	 */
	public ConfigTaskGdhcPhotoFragment() {
	}

	/**
	 * Requires a non-null ConfigTaskInfo and tuban, since both are dereferenced here. The database
	 * file is CONFIG_TASK_PATH/<f_tablename>.db, opened with the tuban's field list.
	 */
	@SuppressLint({"NewApi", "ValidFragment"})
	public ConfigTaskGdhcPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, ConfigTaskInfo mInfo, ConfigTaskTuban tuban, boolean isOnlinePreview, List<Media> medias) {
		mApp=app;
		taskInfo = mInfo;
		this.tuban = tuban;
		onlineMedias = medias;
		dataManager  = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH
				+ File.separator + mInfo.f_tablename + ".db",mInfo.f_tablename,tuban.getTaskFields());

		// Copies the five key fields into tuBanKeyValue. Fields with other names are ignored. A
		// missing field leaves its key absent, and a null value is stored as null. The status
		// value goes through String.valueOf because it may not be a String, while the others are
		// cast.
		List<TaskField> fields = tuban.getTaskFields();
		tuBanKeyValue.clear();
		for(TaskField field : fields) {
			// 将图斑的关键字段存入Map
			if(field.f_fieldname.equals(F_ID)){
				tuBanKeyValue.put(F_ID,field.getValue()!=null?(String)field.getValue():null);
			}else if(field.f_fieldname.equals(F_SHAPE)){
				tuBanKeyValue.put(F_SHAPE,field.getValue()!=null?(String)field.getValue():null);
			} else if(field.f_fieldname.equals(F_SHAPE1)){
				tuBanKeyValue.put(F_SHAPE1,field.getValue()!=null?(String)field.getValue():null);
			}else if(field.f_fieldname.equals(F_STATUS)){
				tuBanKeyValue.put(F_STATUS,field.getValue()!=null?String.valueOf(field.getValue()):null);
			}else if(field.f_fieldname.equals(F_REQUESTID)){
				tuBanKeyValue.put(F_REQUESTID,field.getValue()!=null?(String)field.getValue():null);
			}
		}
		this.scrollLayout = scrollLayout;
		mIsOnlinePreview = isOnlinePreview;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: the receiver must exist before any camera result comes back, and the
		// views and both adapters must exist before initTab(1) runs initDatas, which notifies
		// them.
		rootView = inflater.inflate(R.layout.fragment_gdzldj_photo, container, false);
		mContext = getActivity();
		registOnActivityResultReceiver();
		initView();
		initRecycler();
		initPagerAdapter();
		// 默认选中第一个标签
		initTab(1);
		return rootView;
	}

	/**
	 * 注册接收页面返回结果的Receiver
	 */
	private void registOnActivityResultReceiver() {
		activityResultReceiver = new ActivityResultReceiver();
		IntentFilter filter = new IntentFilter(
				"com.leader.activity_for_result");
		// Registered as not exported, so broadcasts from other apps are not delivered to it.
		ContextCompat.registerReceiver(getActivity(), activityResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public boolean checkChange() {
		return haveChange;
	}

	@Override
	public void resetChange(){
		haveChange = false;
	}

	/**
	 * Hides the third tab and its divider, so only tabs 1 and 2 can be picked from the UI.
	 */
	private void initView(){


		rootView.findViewById(R.id.view_tab3).setVisibility(View.GONE);
		rootView.findViewById(R.id.second_divider).setVisibility(View.GONE);

		listLayout = rootView.findViewById(R.id.view_list);
		view_tab1 = rootView.findViewById(R.id.view_tab1);
		view_tab2 = rootView.findViewById(R.id.view_tab2);
		tv_tab1 = rootView.findViewById(R.id.tv_tab1);
		tv_tab2 = rootView.findViewById(R.id.tv_tab2);
		tv_tips = rootView.findViewById(R.id.tv_tips);
		mediasRecycler = rootView.findViewById(R.id.medies_recycler);
		showLayout = rootView.findViewById(R.id.show_layout);
		showImg = rootView.findViewById(R.id.show_img);
		showImg.setEnabled(true);
		leftImg = rootView.findViewById(R.id.left_img);
		rightImg = rootView.findViewById(R.id.right_img);
		viewImgVp = rootView.findViewById(R.id.view_img_vp);
		viewImgVp.setSlide(false);
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the viewer one item back. An index of 0 or less covers both the first item
				// and a showMedia that is not in the list, for example after it was deleted.
				int position = noTakePicMedias.indexOf(showMedia);
				if(position <= 0 || position>=noTakePicMedias.size()){
					return;
				}
				showMedia = noTakePicMedias.get(position-1);
				position = noTakePicMedias.indexOf(showMedia);
				viewImgVp.setCurrentItem(position);
				// Bottom actions follow one rule here: drone types 5 and 7 get none; a cloud item
				// gets (true,false) only when its rname equals the stored user rname, otherwise
				// (false,false); and a local item gets (true,true). The only difference between
				// the two branches is which detail manager receives the call.
				if (taskInfo.isUseNewDetail()){
					if(showMedia.getType() == 5 || showMedia.getType() == 7){
						((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false,false);
					}else {
						if(showMedia.isCloud()){
							String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
							if(rname.equals(showMedia.getRname())){
								((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true,false);
							}else {
								((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false,false);
							}
						}else {
							((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true,true);
						}
					}
				}else{
					if(showMedia.getType() == 5|| showMedia.getType() == 7){
						((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false,false);
					}else {
						if(showMedia.isCloud()){
							String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
							if(rname.equals(showMedia.getRname())){
								((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true,false);
							}else {
								((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false,false);
							}
						}else {
							((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true,true);
						}
					}
				}
			}
		});
		rightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one item forward. It returns at the last index, and also when the item is
				// not found (-1). With an empty list, size()-1 is -1, so it returns as well.
				int position = noTakePicMedias.indexOf(showMedia);
				if(position == noTakePicMedias.size()-1 || position<0){
					return;
				}
				showMedia = noTakePicMedias.get(position+1);
				position = noTakePicMedias.indexOf(showMedia);
				viewImgVp.setCurrentItem(position);
				if (taskInfo.isUseNewDetail()){
					if(showMedia.getType() == 5|| showMedia.getType() == 7){
						((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false,false);
					}else {
						if(showMedia.isCloud()){
							String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
							if(rname.equals(showMedia.getRname())){
								((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true,false);
							}else {
								((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false,false);
							}
						}else {
							((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true,true);
						}
					}
				}else{
					if(showMedia.getType() == 5|| showMedia.getType() == 7){
						((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false,false);
					}else {
						if(showMedia.isCloud()){
							String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
							if(rname.equals(showMedia.getRname())){
								((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true,false);
							}else {
								((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false,false);
							}
						}else {
							((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true,true);
						}
					}
				}
			}
		});

		// Both tabs go through initTab, which also reloads the data.
		view_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTab(1);
			}
		});

		view_tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTab(2);
			}
		});

	}

	/**
	 * Rebuilds the grid and pager lists for selectTab. The synchronous part adds config tiles and
	 * local, preview or cached cloud items, then swaps in a new pager adapter. The asynchronous
	 * part then appends drone results and the cloud toggle tile.
	 */
	private void initDatas(){
		if(tuban==null){
			return;
		}
		// Each call takes a new generation number. The UI callbacks below compare it with
		// initDatasCount and drop their results when a newer load has started.
		final int loadCount = ++initDatasCount;
		// Cleared in place because the grid and pager adapters hold these same list objects.
		medias.clear();
		noTakePicMedias.clear();
		photos.clear();
		// 非在线预览时加载拍照配置项
		if(!mIsOnlinePreview) {
			String configs = f_pic_config;
			List<AutoMediaConfig> mediasConfigTemp = JSON.parseArray(configs,
			AutoMediaConfig.class);
			if(CollectionUtil.isNotEmpty(mediasConfigTemp)){
				// Sorts by typetype in descending order. Because each tile is then inserted at
				// index 0, the tiles end up in ascending order. For tab 2, the order 4,3,2 becomes
				// tiles [2,3,4].
				Collections.sort(mediasConfigTemp, new Comparator<AutoMediaConfig>() {
					@Override
					public int compare(AutoMediaConfig o1, AutoMediaConfig o2) {
						return o2.getTypetype()-o1.getTypetype();
					}
				});

				for(AutoMediaConfig config : mediasConfigTemp) {
					// 通过Map统一管理
					mediaConfigMap.put(config.getId(),config);
					// 当前标签的配置项生成一个拍照入口
					if(this.selectTab==StringUtil.getInt(config.getAmount(),0)){
						// A config tile is a bare Media carrying only the config id. convert and
						// the click handler recognise it through mediaConfigMap.
						Media media = new Media();
						media.setId(config.getId());
						medias.add(0,media);
						// Creates the tab's cloud list and sets its shown flag to false the first
						// time. The later tabShowCloud.get(selectTab) relies on this entry
						// existing.
						if(!tabCloudMedias.containsKey(this.selectTab)){
							tabCloudMedias.put(selectTab,new ArrayList<>());
							tabShowCloud.put(selectTab,false);
						}
					}
				}
			}
		}

		// 通过OnlinePreview状态决定从云端或者本地加载数据
		if(mIsOnlinePreview){
			// In preview mode only photos (type 1) and videos (type 2) are kept. Photos also go
			// into photos.
			if(CollectionUtil.isNotEmpty(onlineMedias)){
				for(Media media : onlineMedias){
					if(media.getType() == 1 || media.getType()==2){
						medias.add(media);
						noTakePicMedias.add(media);
						if(media.getType()==1){
							photos.add(media);
						}
					}
				}
			}
		}else {
			// 动态生成本地查询条件
			StringBuilder selection = new StringBuilder();
			// Builds an OR filter over the current tab's typetypes. For tab 1 this gives "and (
			// f_typetype = 1 or ". The three trailing characters "or " are then cut and " ) " is
			// appended. If no config matches, the text stays "and (" (length 5) and only the
			// gallery id filter is used.
			selection.append("and (" );
			Collection<AutoMediaConfig> values = mediaConfigMap.values();
			for(AutoMediaConfig config :values) {
				if(this.selectTab==StringUtil.getInt(config.getAmount(),0)){
					selection.append(" f_typetype = ").append(config.getTypetype()).append(" or ");
				}
			}
			if(selection.length()>5){
				selection.deleteCharAt(selection.length()-1);
				selection.deleteCharAt(selection.length()-1);
				selection.deleteCharAt(selection.length()-1);
				selection.append(" ) " );
			}
			String selectionStr = selection.length()>5 ? "f_galleryid=?" + selection.toString() : "f_galleryid=?";
			String[] selectionArgs = {tuBanKeyValue.get(F_ID)};
			// Newest first by f_time. A null result means the query failed, and the error text is
			// shown.
			List<Media> hcMedias = dataManager.selectMedias(selectionStr,selectionArgs,"order by f_time desc",null, error);
			if(hcMedias==null){
				ToastUtil.showMsg(mContext, error.toString());
			}
			if(hcMedias!=null){
				for(Media media : hcMedias){
					if(media.getType() == 1 || media.getType()==2){
						medias.add(media);
						noTakePicMedias.add(media);
						if(media.getType()==1){
							photos.add(media);
						}
					}
				}
			}
			// Cloud items that were already fetched for this tab are re-added when the tab's cloud
			// view is switched on. Without this, switching tabs would hide them even though the
			// flag still says they are shown.
			if(tabShowCloud.get(selectTab) && tabCloudMedias.get(selectTab).size()>0){
				for(Media media : tabCloudMedias.get(selectTab)){
					if(media.getType() == 1 || media.getType()==2){
						medias.add(media);
						noTakePicMedias.add(media);
						if(media.getType()==1){
							photos.add(media);
						}
					}
				}
			}
		}


		// The pager gets a fresh adapter over the same noTakePicMedias list, so its pages are
		// rebuilt for the new contents.
		mediaAdapter.notifyDataSetChanged();
		photoAdapter = new MediaPagerAdapter(noTakePicMedias);
		viewImgVp.setAdapter(photoAdapter);

		// 在线预览时不加载无人机成果
		if(!mIsOnlinePreview){
			// 构建无人机拍摄成果，启动线程异步查询
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker thread: it asks the server for drone results for this
					// gallery id and writes them to the local database before returning to the UI
					// thread.
					String galleryId = tuBanKeyValue.get(F_ID);
					final ArrayList<FlyResult> flyResults = new ArrayList<>();
					boolean success = mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryId,flyResults,error);
					if(success){
						// 1.删除无人机2D影像信息，没有成果时同时删除3D影像信息
						dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID),error);
						// When the server reports success, stored 2D drone info is deleted before
						// the new results are merged. If there are no results at all, stored 3D
						// info is deleted too.
						if (CollectionUtil.isEmpty(flyResults)){
							dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID),error);
						}
						// merge 无人机数据
						final List<Media> flyMedias = setFlyResults(flyResults);
						// The merge happens on the UI thread because it changes the adapters'
						// lists.
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(loadCount != initDatasCount){
									return;
								}
								// Every drone item goes into the grid. jpg items go into the pager
								// unless setFlyResults turned them into type 4 (a 3D model), and
								// mp4 items go in whenever they have a view URL. Each item is also
								// shown as a layer in the detail manager.
								mediaFlyResults = flyMedias;
								for(int i=0;i<mediaFlyResults.size();i++){
									medias.add(mediaFlyResults.get(i));
									Media media =mediaFlyResults.get(i);
									if(!TextUtils.isEmpty(media.getFlyViewUrl())&&"jpg".equals(media.getFlyFormat())){
										if(media.getType() != 4){
											noTakePicMedias.add(media);
										}
									}

									if(!TextUtils.isEmpty(media.getFlyViewUrl())&&"mp4".equals(media.getFlyFormat())){
										noTakePicMedias.add(media);
									}
									if (taskInfo.isUseNewDetail()){
										((MainActivity)getActivity()).pageManager.getNewDetailManager().showMediaLayer(media);
									}else{
										((MainActivity)getActivity()).pageManager.getDetailManager().showMediaLayer(media);
									}
								}
								// Removed and re-added so the cloud toggle tile is always the last
								// grid item. Tasks whose f_remark is "dcwy" get no toggle tile.
								if(medias.contains(zoomCloudMedia)){
									medias.remove(zoomCloudMedia);
								}
								if ("dcwy".equals(taskInfo.f_remark)){
								}else {
									medias.add(zoomCloudMedia);
								}
								mediaAdapter.notifyDataSetChanged();
								photoAdapter.notifyDataSetChanged();
							}
						});
					}else{
						// 否则是查询本地图片
						String selection1  = "f_galleryid=?";
						// When the server call fails, stored drone records are read from the local
						// database instead, with no typetype filter. Type 5 goes into both lists;
						// type 4 goes into the grid only.
						String[] selectionArgs1 = {tuBanKeyValue.get(F_ID)};
						final List<Media> media1 = dataManager.selectMedias(selection1,selectionArgs1,"order by f_time desc",null, error);
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(loadCount != initDatasCount){
									return;
								}
								for(Media media : media1 != null ? media1 : new ArrayList<Media>()){
									if(media.getType() == 5){
										medias.add(media);
										noTakePicMedias.add(media);
									}else if(media.getType() == 4){
										medias.add(media);
									}
								}
								if(medias.contains(zoomCloudMedia)){
									medias.remove(zoomCloudMedia);
								}
								if ("dcwy".equals(taskInfo.f_remark)){
								}else {
									medias.add(zoomCloudMedia);
								}
								mediaAdapter.notifyDataSetChanged();
								photoAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Attaches the page listener only once. Later loads replace the adapter but keep this
	 * listener, which reads noTakePicMedias directly.
	 */
	private void initPagerAdapter(){
		if(photoAdapter ==null){
			photoAdapter = new MediaPagerAdapter(noTakePicMedias);
			viewImgVp.setAdapter(photoAdapter);
			viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Syncs showMedia and the detail manager's highlighted id with the selected
					// page. Unlike the arrows, only type 5 hides the bottom actions here, and type
					// 7 follows the cloud or local rule.
					showMedia = noTakePicMedias.get(position);
					Log.i("haha", "onPageSelected: "+showMedia.getId());
					if (taskInfo.isUseNewDetail()){
						((MainActivity)getActivity()).pageManager.getNewDetailManager().setArrowMSEL(showMedia.getId());
						if(showMedia.getType() == 5 ){
							((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false,false);
						}else {
							if(showMedia.isCloud()){
								String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
								if(rname.equals(showMedia.getRname())){
									((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true,false);
								}else {
									((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false,false);
								}
							}else {
								((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true,true);
							}
						}
					}else{
						((MainActivity)getActivity()).pageManager.getDetailManager().setArrowMSEL(showMedia.getId());
						if(showMedia.getType() == 5){
							((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false,false);
						}else {
							if(showMedia.isCloud()){
								String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
								if(rname.equals(showMedia.getRname())){
									((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true,false);
								}else {
									((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false,false);
								}
							}else {
								((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true,true);
							}
						}
					}
					// Arrow visibility: the first page hides the left arrow and the last page
					// hides the right. With a single page, position 0 matches first, so the right
					// arrow stays visible.
					if(position==0){
						leftImg.setVisibility(View.GONE);
						rightImg.setVisibility(View.VISIBLE);
					}else if(position==noTakePicMedias.size()-1){
						rightImg.setVisibility(View.GONE);
						leftImg.setVisibility(View.VISIBLE);
					}else{
						leftImg.setVisibility(View.VISIBLE);
						rightImg.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

	/**
	 * Sets selectTab before initDatas runs, since the load filters configs, queries and cloud
	 * lists by it. An unknown tab number returns without reloading.
	 */
	private void initTab(int tabType){
		if(tabType==1){
			selectTab = 1;
			view_tab1.setSelected(true);
			view_tab2.setSelected(false);
			tv_tab1.setTextColor(Color.parseColor("#2f86fa"));
			tv_tab2.setTextColor(Color.parseColor("#333333"));
			tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_jbxx));
		}else if(tabType ==2){
			selectTab = 2;
			view_tab1.setSelected(false);
			view_tab2.setSelected(true);
			tv_tab1.setTextColor(Color.parseColor("#333333"));
			tv_tab2.setTextColor(Color.parseColor("#2f86fa"));
			tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_trxx));
		}else if(tabType ==3){
			selectTab = 3;
			view_tab1.setSelected(false);
			view_tab2.setSelected(false);
			tv_tab2.setTextColor(Color.parseColor("#333333"));
			tv_tab1.setTextColor(Color.parseColor("#333333"));
			tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_swdyx));
		}else {
			return;
		}
		initDatas();
	}

	private void initRecycler(){
		// Four columns, matching the cell size of screen width / 4 set in convert.
		mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(),4));
		mediaAdapter = new MediaAdapter(getActivity(), Media.class, R.layout.item_media_layout);
		mediaAdapter.setItems(medias);
		mediasRecycler.setAdapter(mediaAdapter);
	}

	// 通过广播接收页面返回的结果
	class ActivityResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -9876 is the default when an extra is missing; such broadcasts are ignored.
			// Otherwise the intent is forwarded whole, so onActivityResult can read the "isAdd"
			// and "isDel" extras.
			final int requestCode = intent.getIntExtra("request_code", -9876);
			final int resultCode = intent.getIntExtra("result_code", -9876);
			if(requestCode == -9876 || resultCode == -9876){
				return;
			}

			onActivityResult(requestCode,resultCode,intent);
		}
	}

	/**
	 * After a capture, "isAdd" (true when missing) reloads the tab and refreshes the detail
	 * layers. After a video result, "isDel" (false when missing) runs the normal delete flow for
	 * showMedia, including its confirm dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==TAKE_MEDIO){

			if (resultCode == Activity.RESULT_OK) {
				if(data!=null){
					boolean isAdd = data.getBooleanExtra("isAdd",true);
					if(isAdd){
						haveChange = true;
						initDatas();
						if (taskInfo.isUseNewDetail()){
							((MainActivity)getActivity()).pageManager.getNewDetailManager().refreshLayerDatas(true);
							((MainActivity)getActivity()).pageManager.getNewDetailManager().refreshNavIcon();
						}else {
							((MainActivity)getActivity()).pageManager.getDetailManager().refreshLayerDatas(true);
							((MainActivity)getActivity()).pageManager.getDetailManager().refreshNavIcon();
						}
					}
				}
			}
		} else if(requestCode==SHOW_VIDEO){
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null){
					boolean isDel = data.getBooleanExtra("isDel",false);
					if(isDel){
						haveChange = true;
						onDelPhotoClick();
					}
				}
			}
		}
	}


	private void updataAdapter(Media m) {
		// Callers include download and unzip callbacks off the main thread. Subscribing on the
		// main scheduler lets the notify run there.
		Observable.just(m).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
			@Override
			public void accept(Media media) throws Exception {
				if (mediaAdapter != null && mediaAdapter.getItems() != null) {
					List<?> datas = mediaAdapter.getItems();
					int position = datas.indexOf(media);
					// Looks up the item first by identity and then by id. If it is not in the grid
					// at all, nothing is refreshed. The position only serves as a presence check,
					// because the refresh covers the whole grid.
					if (position < 0) {
						// 列表中没有同一对象时，按id查找
						for (Object item : datas) {
							if(item instanceof Media){
								Media info = (Media) item;
								if (info.getId().equals(media.getId())) {
									position = datas.indexOf(info);
									break;
								}
							}

						}
					}
					if (position < 0) {
						return;
					}
					mediaAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Returns true when the id is one of the config ids, which marks the item as a config capture
	 * tile. With an empty map it returns false.
	 */
	private boolean checkMediaInConfig(String id) {
		Iterator<String> iterator = mediaConfigMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
            if (id.equals(key)) {
                return true;
			}
		}
		return false;
	}

	/**
	 * This converts server drone results into Media and writes them to the local database. It runs
	 * on the worker thread from initDatas and returns a new list for the UI step that follows.
	 * An empty or null result list gives an empty list.
	 */
	private List<Media> setFlyResults(List<FlyResult> results){
		List<Media> flyMedias = new ArrayList<>();
		if(CollectionUtil.isEmpty(results)){
			return flyMedias;
		}
		for(FlyResult result : results){
			Media media = new Media();
			media.setId(result.getId());
			media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
			// The server tag is parsed as the typetype, with 0 as the fallback argument. convert
			// then shows a type dot only for a non-zero value.
			media.setTypeType(StringUtil.getInt(result.getTag(),0));
			media.setTime(result.getPssj());
			media.setFlyViewUrl(result.getViewurl());
			media.setFlyFormat(result.getFormat());
			media.setLat(result.getLatitude());
			media.setLon(result.getLongitude());
			media.setAzimuth(result.getPsjd());
			media.setYuntai(result.getPsfyj());
			media.setAltitude(result.getPsgd());
			media.setVideorecord(result.getVideorecord());

			// 按格式保存无人机2D成果
			if("jpg".equals(media.getFlyFormat())){
				// jpg results become type 5 and mp4 results type 7. Each is updated by id if it
				// already exists locally, otherwise inserted, and then its 2D info is saved.
				// Results in other formats keep the default type and are not written here.
				media.setType(5);
				media.setApplied(true);
				// 2.根据 id 逐个更新无人机2D影像信息的表，有则update，无则insert
				boolean flyMediaExists = dataManager.checkFlyMediaExists(media.getId());
				if(flyMediaExists){
					dataManager.updateMedia(media," f_id = ? ",new String[]{media.getId()});
				}else{
					dataManager.insertMedia(media,error);
				}
				dataManager.update2DFlyMediaInfos(media);
			}else if("mp4".equals(media.getFlyFormat())){
				media.setType(7);
				media.setApplied(true);
				// 2.根据 id 逐个更新无人机2D影像信息的表，有则update，无则insert
				boolean flyMediaExists = dataManager.checkFlyMediaExists(media.getId());
				if(flyMediaExists){
					dataManager.updateMedia(media," f_id = ? ",new String[]{media.getId()});
				}else{
					dataManager.insertMedia(media,error);
				}
				dataManager.update2DFlyMediaInfos(media);
			}

			// A tilestate of 2 marks a downloadable 3D archive. It sets type 4 and state 99, which
			// convert shows as a download button, replacing the type 5 or 7 set above.
			if(result.getTilestate()== 2){
				// 3D模型压缩包
				media.set_3DdownLoadUrl(result.getTileurl());
				media.set_3DdataLoadState(99);
				media.setType(4);
				// 3.根据 id 更新无人机倾斜模型成果信息的表，本地已有模型文件时跳过
				boolean flyMediaExists = dataManager.checkFlyMediaExists(media.getId());
				if(flyMediaExists){
					File f2 = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
					File f3 = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
					// For a known model, the stored 3D info is read into the Media. A stored state
					// of 98 sets the restart flag, so the grid cell will restart the download when
					// it is bound.
					dataManager.getFlyMediaInfos(media.getId(), media);

					if (media.get_3DdataLoadState() == 98) {
						media.setFlyNeedProgrees(true);
					}
					// If nothing was downloaded, or neither the archive nor the unpacked folder
					// exists under _3DTITLE_PATH, the download URL, state 99 and zip state 0 are
					// restored and saved, so the tile offers the download again.
					if (media.get_3DdownSize() == 0
							|| (!f2.exists() && !f3.exists())) {
						media.set_3DdownLoadUrl(result.getTileurl());
						media.set_3DdataLoadState(99);
						media.set_3DzipState(0);
						dataManager.update3DMediaInfos(media);
					}
				}else{
					// A model not yet stored locally is inserted and its 3D info saved with state
					// 99.
					media.setApplied(true);
					dataManager.insertMedia(media,error);
					dataManager.update3DMediaInfos(media);
				}
			}
			flyMedias.add(media);
		}
		return flyMedias;
	}


	// UI层
	private class MediaAdapter extends com.wenld.multitypeadapter.CommonAdapter<Media>{

		/**
		 * Binds every grid cell. The tile kind (take, config, cloud toggle, cloud, local, drone,
		 * or 3D) decides the icon, labels, badges and click action.
		 */
		public MediaAdapter(Context context, Class<? extends Media> definedViewHolderCls,
							int layoutId) {
			super(context, definedViewHolderCls, layoutId);
		}

		@Override
		protected void convert(ItemViewHolder viewHolder, final Media media, int position) {
			// Square cells of a quarter of the screen width. For example, 1080 px gives 270 × 270.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity())/4, DensityUtil.getScreenWidth(getActivity())/4);
			viewHolder.itemView.setLayoutParams(params);

			final ImageView imgView = (ImageView) viewHolder.getView(R.id.item_img);
			final TextView img_type_name = (TextView) viewHolder.getView(R.id.config_name);
			final ImageView video_icon = (ImageView) viewHolder.getView(R.id.video_icon);
			final TextView tv_download = (TextView) viewHolder.getView(R.id.downlode_tv);

			final RelativeLayout rl_3d_layout = (RelativeLayout) viewHolder.getView(R.id._3d_layout);
			final TextView tv_progress = (TextView) viewHolder.getView(R.id.progress_tv);
			final LinearLayout ll_statue = (LinearLayout) viewHolder.getView(R.id.state_ll);
			final ImageView inStorage_iv = (ImageView) viewHolder.getView(R.id.state_icon);
			final TextView inStorage_tv = (TextView) viewHolder.getView(R.id.state_tv);

			ImageView img_type_type = (ImageView)viewHolder.getView(R.id.img_type_type);


			ImageView iv_cloud = (ImageView)viewHolder.getView(R.id.iv_cloud);
			TextView tv_rname = (TextView)viewHolder.getView(R.id.tv_rname);
			TextView tv_date = (TextView)viewHolder.getView(R.id.tv_date);

			if (media.isCloud()) {
				iv_cloud.setVisibility(View.VISIBLE);
				tv_rname.setVisibility(View.VISIBLE);
				tv_date.setVisibility(View.VISIBLE);
			}else {
				iv_cloud.setVisibility(View.GONE);
				tv_rname.setVisibility(View.GONE);
				tv_date.setVisibility(View.GONE);
			}

			// 3D tiles display the state written by the download and unzip callbacks: 99 offers
			// download, 98 comes from onProgress, 91 from cancel or pause, 92 from a download
			// error, and 97 with 96 from onSuccess. Zip states 95, 94 and 93 come from unzip start
			// or progress, success and failure.
			if(media.getType() == 4){
				if (media.get_3DdataLoadState() == 99) {
					tv_download.setVisibility(View.VISIBLE);
				} else if (media.get_3DdataLoadState() == 98) {
					if(rl_3d_layout.getVisibility() != View.VISIBLE){
						rl_3d_layout.setVisibility(View.VISIBLE);
					}

					String progress = "0%";
					if(media.get_3DtotalSize()!=0) {
						progress = (int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100) + "%";
					}
					tv_progress.setText(progress);

					Glide.with(mContext).load(R.drawable.play_video_icon).into(inStorage_iv);
					ll_statue.setVisibility(View.VISIBLE);
					inStorage_tv.setText("正在下载");
					tv_download.setVisibility(View.GONE);
					// A cell showing state 98 with the restart flag set cancels its transfer, if
					// one still runs, and restarts it through downLoadAndShow3D. The new callbacks
					// then update this Media instance.
					if (media.isFlyNeedProgrees()) {
						FileDownloader.cancel(media.get_3DdownLoadUrl());
						downLoadAndShow3D(media);
					}
				} else if (media.get_3DdataLoadState() == 97
						&& media.get_3DzipState() == 96) {
					rl_3d_layout.setVisibility(View.VISIBLE);
					tv_progress.setText("下载完成");
					ll_statue.setVisibility(View.GONE);
				} else if(media.get_3DdataLoadState() == 91){
					rl_3d_layout.setVisibility(View.VISIBLE);
					String tmp = "0%";
					if(media.get_3DtotalSize()!=0) {
						tmp = (int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100) + "%";
					}
					tv_progress.setText(tmp);
					inStorage_iv.setImageResource(R.drawable.pause_video_icon);
					inStorage_tv.setText("暂停下载");
				} else if (media.get_3DdataLoadState() == 97
						&& media.get_3DzipState() == 95) {
					rl_3d_layout.setVisibility(View.VISIBLE);
					tv_progress.setText("正在解压");
					ll_statue.setVisibility(View.GONE);
				} else if (media.get_3DdataLoadState() == 97
						&& media.get_3DzipState() == 94) {
					// Once unpacking is complete, the progress overlay is hidden again, and only
					// the download text stays, restyled green as the view button.
					rl_3d_layout.setVisibility(View.VISIBLE);
					tv_progress.setText("解压完成");
					ll_statue.setVisibility(View.GONE);

					rl_3d_layout.setVisibility(View.GONE);
					tv_download.setVisibility(View.VISIBLE);
					tv_download.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
					tv_download.setText("查看");
				}else if(media.get_3DdataLoadState() == 97
						&& media.get_3DzipState() == 93){
					rl_3d_layout.setVisibility(View.VISIBLE);
					tv_progress.setText("解压错误");
					ll_statue.setVisibility(View.GONE);
				}else if(media.get_3DdataLoadState() == 92){
					rl_3d_layout.setVisibility(View.VISIBLE);
					tv_progress.setText("下载错误");
					ll_statue.setVisibility(View.GONE);
				}
			} else {
				rl_3d_layout.setVisibility(View.GONE);
				tv_download.setVisibility(View.GONE);
			}

			// a take tile says what it takes, and the cloud tile what it does, in the cell's word strip
			// (a configured tile sets its own)
			String takeWord = media.equals(takeMedia) ? "拍照"
					: media.equals(takeMediaAfter) ? "整治后拍照"
					: media.equals(takeMediaPlane) ? "航拍"
					: media.equals(zoomCloudMedia) ? (tabShowCloud.get(selectTab) ? "收起云端" : "查看云端")
					: null;
			showTileWord(img_type_name, takeWord);

			// Picks the cell image by kind: the take tile icon, a config tile with its coloured
			// config name, the marker tiles, drone video thumbnails, or regular media.
			if(media.equals(takeMedia)){
				Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(imgView);
			}else if (checkMediaInConfig(media.getId())) {
				Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(imgView);
				img_type_name.setVisibility(View.VISIBLE);
				AutoMediaConfig autoMediaConfig = mediaConfigMap.get(media.getId());
				img_type_name.setTextColor(Color.parseColor(autoMediaConfig.getColor()));
				img_type_name.setText(autoMediaConfig.getType());
			}else{
				if(media.equals(takeMediaAfter)){
					Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imgView);
				} else if(media.equals(takeMediaPlane)){
					Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imgView);
				}else if(media.getType()==7){
					if(media.getType() == 7 && "mp4".equals(media.getFlyFormat())){
						String string = media.getFlyViewUrl();
						Glide.with(mContext).asBitmap().load(string).apply(new RequestOptions()
								.placeholder(R.drawable.default_pic_with_tips)
								.centerCrop())
								.into(imgView);
					}else{
						Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imgView);
					}
				}else if(media.getType()!=5&&media.getType()!=4&&TextUtils.isEmpty(media.getFlyViewUrl())){
					if(media.equals(zoomCloudMedia)){
						if(tabShowCloud.get(selectTab)) {
							Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imgView);
						}else{
							Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imgView);
						}
					}else if(media.isCloud()){
						img_type_name.setVisibility(View.GONE);
						String url = "";
						// For cloud items the download URL is preferred, falling back to the
						// server path. Photo URLs containing "obs" get an image-processing query
						// for a 100 px high version to keep thumbnails small.
						if(TextUtils.isEmpty(media.getDownloadUrl())){
							url = media.getServerpath() ;
						}else {
							url = media.getDownloadUrl();
						}
						if(media.getType()==1){
							if(url.contains("obs")){
								url = url+"?x-image-process=image/resize,m_fixed,h_100";
							}
						}
						Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(imgView);
						tv_rname.setText(media.getRname());
						// The stored time is parsed as a millisecond timestamp and printed with
						// sdf.
						tv_date.setText( TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
					} else{
						img_type_name.setVisibility(View.GONE);
						String filePath = null;
						// In preview mode the download URL is used. Otherwise the local path is
						// used when present, and the server path when it is not, with the same 100
						// px query for obs photos.
						if(mIsOnlinePreview){
							filePath = media.getDownloadUrl();
							if(media.getType()==1){
								if(filePath.contains("obs")){
									filePath = filePath+"?x-image-process=image/resize,m_fixed,h_100";
								}
							}
						}else{
							if(TextUtils.isEmpty(media.getLocalPath())) {
								filePath = media.getServerpath();
								if(media.getType()==1){
									if(filePath.contains("obs")){
										filePath = filePath+"?x-image-process=image/resize,m_fixed,h_100";
									}
								}
							}else {
								filePath = media.getLocalPath();
							}
						}
						Glide.with(mContext).asBitmap().load(filePath).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(imgView);
					}

				}else{
					img_type_name.setVisibility(View.GONE);
					// Drone photos load their view URL. obs URLs get a fixed 100 × 100 resize, and
					// anything else shows the 3D placeholder icon.
					if(media.getType()==5 && "jpg".equals(media.getFlyFormat())){
						String string = media.getFlyViewUrl();
						if(string.contains("obs")){
							string = string+"?x-image-process=image/resize,m_fixed,h_100,w_100";
						}
						Glide.with(mContext).asBitmap().load(string).apply(new RequestOptions()
								.placeholder(R.drawable.default_pic_with_tips)
								.centerCrop())
								.into(imgView);
					}else{
						Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imgView);
					}
				}
			}
			// The play badge marks both camera videos (type 2) and drone videos (type 7).
			if(media.getType()==2 || media.getType()==7){
				video_icon.setVisibility(View.VISIBLE);
			}else{
				video_icon.setVisibility(View.GONE);
			}

			// The type dot appears on photos, videos and drone photos but not on take tiles. 0
			// hides it, 101 and 102 use fixed icons, and any other value uses the colour of the
			// config with the same typetype, for example typetype 3 gives #FFA600.
			if((media.getType()==1||media.getType()==2||media.getType()==5)
					&&!media.equals(takeMedia)&&!media.equals(takeMediaPlane)
					&&!media.equals(takeMediaAfter)){
				img_type_type.setVisibility(View.VISIBLE);
				int typeType = media.getTypeType();
				switch (typeType){
					case 0:
						img_type_type.setVisibility(View.GONE);
						break;
					case 101:
						Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(img_type_type);
						break;
					case 102:
						Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(img_type_type);
						break;
					default:
						Set<String> configIds = mediaConfigMap.keySet();
						for(String configId : configIds){
							AutoMediaConfig config = mediaConfigMap.get(configId);
							if(config!=null&& config.getTypetype() == media.getTypeType()){
								ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(config.getColor()));
								Glide.with(mContext).load(colorDrawable).apply(new RequestOptions().circleCrop()).into(img_type_type);
								break;
							}
						}
						break;
				}
			}else{
				img_type_type.setVisibility(View.GONE);
			}

			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Click dispatch follows the same order as the image choice above, so a tile
					// is handled as the kind it was drawn as.
					if(media.equals(takeMedia)){
						takeMedias();
					} else if (checkMediaInConfig(media.getId())) {
						takeConfigMedias(media.getId());
					} else {
						if(media.equals(takeMediaAfter)){
							// Camera permission is checked directly here. Captures started from
							// this tile carry f_type_type 102, the value that draws the second
							// fixed dot icon.
							Boolean hasSystemCameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
							if (hasSystemCameraPermission) {
								ToastUtil.showMsg(mContext,"请完成整治后拍摄该类型照片！");
								Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
								intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
								intent.putExtra("isRecordMode", false);
								intent.putExtra("gallery_id",tuBanKeyValue.get(F_ID));
								intent.putExtra("map_type",((MainActivity)getActivity()).getMapType());
								intent.putExtra("drone_num",mediaFlyResults.size());
								intent.putExtra("taskinfo",taskInfo);
								intent.putExtra("request_code", TAKE_MEDIO);
								intent.putExtra("f_type_type",102);
								startActivityForResult(intent, TAKE_MEDIO);
							} else {
								ToastUtil.showMsg(mContext,"请在设置中打开拍照权限，否则该功能无法使用！");
							}
						} else if(media.equals(takeMediaPlane)){
							//人员
							String userName = mApp.getUserName();
							// The drone call needs the parcel's label. The label field name comes
							// from the task's list config and falls back to f_tbbh for remark
							// "zjd" and f_tbmc otherwise. Its value is turned into text with
							// String.valueOf.
							String bizId = mApp.getSurveyLogic().getSession();
							//图斑名称(编码)
							String bbbh = "";
							String fileName = null;
							if (taskInfo != null &&!TextUtils.isEmpty(taskInfo.f_configinfo)){
								try {
									ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
									if (listShowConfigInfo!=null&&listShowConfigInfo.getList()!=null){
										fileName = listShowConfigInfo.getList().getFieldname();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (TextUtils.isEmpty(fileName)){
								if ("zjd".equals(taskInfo.f_remark)){
									fileName = "f_tbbh";
								}else {
									fileName = "f_tbmc";
								}
							}
							for(TaskField field : tuban.getTaskFields()){
								if(field.f_fieldname.equals(fileName)){
                                    bbbh = String.valueOf(field.getValue());
									break;
								}
							}


							// F_SHAPE1 is used when it is set, otherwise F_SHAPE. The same choice
							// is made for the 3D viewer.
							UAVutil.callUAV(mContext,tuBanKeyValue.get(F_ID),TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1))?tuBanKeyValue.get(F_SHAPE):tuBanKeyValue.get(F_SHAPE1),null,bbbh,null,taskInfo.f_bizid,taskInfo.f_bizname);
						} else{
							// An osgb result with a view URL and no archive URL is opened by an
							// external viewer through ACTION_VIEW.
							if(!TextUtils.isEmpty(media.getFlyViewUrl())&&TextUtils.isEmpty(media.get_3DdownLoadUrl())&&"osgb".equals(media.getFlyFormat())){
								Uri uri = Uri.parse(media.getFlyViewUrl());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}else if(media.getType() ==4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())){
									// Tapping a downloading model cancels its transfer and marks
									// it paused (91). The download's onCancel callback sets the
									// same state.
									if(media.get_3DdataLoadState() == 98){
										// 正在下载时暂停下载
										FileDownloader.cancel(media.get_3DdownLoadUrl());
										media.set_3DdataLoadState(91);
										updataAdapter(media);
									}else if(media.get_3DdataLoadState() != 99
											&& media.get_3DdataLoadState() !=91 && media.get_3DdataLoadState() != 92){// 99表示未下载 91表示已暂停 92表示下载错误
										// Only a model with state 97 and zip state 94 is opened:
										// the detail panel is hidden and the 3D viewer shows the
										// model with the parcel shape.
										if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
											// 解压完成代表可以展示了
											if (taskInfo.isUseNewDetail()){
												((MainActivity)getActivity()).pageManager.getNewDetailManager().hiddenLayout();
												((MainActivity)getActivity()).pageManager.get3DTitleShowMgr().showLayout(media,  TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1))?tuBanKeyValue.get(F_SHAPE):tuBanKeyValue.get(F_SHAPE1));
											}else {
												((MainActivity)getActivity()).pageManager.getDetailManager().hiddenLayout();
												((MainActivity)getActivity()).pageManager.get3DTitleShowMgr().showLayout(media,  TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1))?tuBanKeyValue.get(F_SHAPE):tuBanKeyValue.get(F_SHAPE1));
											}

										}else if(media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95){
											ToastUtil.showMsg(mContext, "正在解压,请稍后...");
										}else if(media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93){
											// 解压失败的情况 重新解压
											Observable.just(media).map(new Function<Media, File>() {
												// Retries unpacking the saved archive. The zip state
												// read right after unZipFile returns decides the
												// result. Since RxJava 2 does not accept null from
												// map, any state other than 94 ends in the error
												// consumer's failure toast.
												@Override
												public File apply(Media media) throws Exception {
													File f2 = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
													File f3 = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
													unZipFile(f2,f3,media);
													return media.get_3DzipState() == 94?f3:null;
												}
											}).compose(RxJavaUtil.transformerToMain())
													.subscribe(new Consumer<File>() {
														@Override
														public void accept(File file) throws Exception {
															if (file.exists()) {
																ToastUtil.showMsg(mContext, "可以展示");
															}
														}
													}, new Consumer<Throwable>() {
														@Override
														public void accept(Throwable throwable) throws Exception {
															ToastUtil.showMsg(mContext, "解压失败");
															updataAdapter(media);
														}
													});
										}
									}else {
										// States 99, 91 and 92 start a new download. The dialog is
										// created once and reused, and it cannot be dismissed by
										// the user; the download callbacks close it.
										if(mProgress ==null){
											mProgress = new ProgressDialog(mContext);
											mProgress.setCanceledOnTouchOutside(false);
											mProgress.setCancelable(false);
										}
										mProgress.setTitle("请稍后..");
										mProgress.show();
										downLoadAndShow3D(media);
									}
								}else{
									if(media.equals(zoomCloudMedia)){
										// Toggles the current tab's cloud view. Showing may fetch
										// from the server when nothing is cached yet.
										boolean showCloud = tabShowCloud.get(selectTab);
										showCloud = !showCloud;
										zoomCloudMedia(showCloud);
									}else {
										mediasRecycler.setVisibility(View.GONE);
										showLayout.setVisibility(View.VISIBLE);
										// Opens the viewer at the clicked item's pager index. If
										// the item is not in noTakePicMedias, position stays 0.
										int position = 0;
										for(int i=0;i<noTakePicMedias.size();i++){
											Media md = noTakePicMedias.get(i);
											if(md.equals(media)){
												if(viewImgVp!=null){
													viewImgVp.setCurrentItem(i);
													position = i;
													break;
												}
											}
										}
										// Sizes the viewer for the current scroll layout state
										// before it is shown.
										onScrollChange();
										showMedia = media;
										if(position==0){
											leftImg.setVisibility(View.GONE);
											rightImg.setVisibility(View.VISIBLE);
										}
										// For the last item, the right arrow is hidden. When it is
										// also the only item, both arrows are hidden.
										if(position==noTakePicMedias.size()-1){
											leftImg.setVisibility(View.VISIBLE);
											rightImg.setVisibility(View.GONE);
											if(position==0){
												leftImg.setVisibility(View.GONE);
											}
										}

										// Photo URLs here use a 200 px high resize. Drone photos
										// use their view URL instead of a local or server path.
										String filePath = null;
										if(mIsOnlinePreview){
											filePath = media.getDownloadUrl();
											if(media.getType()==1){
												if(filePath.contains("obs")){
													filePath = filePath+"?x-image-process=image/resize,m_fixed,h_200";
												}
											}
										}else{
											if(media.getType() != 5 && !TextUtils.isEmpty(media.getLocalPath())) {
												filePath = media.getLocalPath();
											}else if(media.getType()==5 && !TextUtils.isEmpty(media.getFlyViewUrl())){
												filePath = media.getFlyViewUrl();
											}else{
												filePath = media.getServerpath();
												if(media.getType()==1){
													if(filePath.contains("obs")){
														filePath = filePath+"?x-image-process=image/resize,m_fixed,h_200";
													}
												}
											}

										}
										Glide.with(getActivity()).load(filePath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);
										// Hides the save button and highlights the item in the
										// detail manager, then applies the same bottom action rule
										// as the arrows.
										if (taskInfo.isUseNewDetail()){
											((MainActivity)getActivity()).pageManager.getNewDetailManager().setSnapSaveBtVisiable(false);
											((MainActivity)getActivity()).pageManager.getNewDetailManager().setArrowMSEL(media.getId());
											if(showMedia.getType() == 5|| showMedia.getType() == 7){
												((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false,false);
											}else {
												if(showMedia.isCloud()){
													String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
													if(rname.equals(showMedia.getRname())){
														((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true,false);
													}else {
														((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false,false);
													}
												}else {
													((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true,true);
												}
											}
										}else{
											((MainActivity)getActivity()).pageManager.getDetailManager().setSnapSaveBtVisiable(false);
											((MainActivity)getActivity()).pageManager.getDetailManager().setArrowMSEL(media.getId());
											if(showMedia.getType() == 5|| showMedia.getType() == 7){
												((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false,false);
											}else {
												if(showMedia.isCloud()){
													String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
													if(rname.equals(showMedia.getRname())){
														((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true,false);
													}else {
														((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false,false);
													}
												}else {
													((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true,true);
												}
											}
										}

									}

								}
							}
						}
					}
				});
		}

	}

	/**
	 * Builds the viewer pages over the list it is given, which is noTakePicMedias in every call
	 * shown here.
	 */
	class MediaPagerAdapter extends PagerAdapter {

		private List<Media> mediaList;

		public MediaPagerAdapter(List<Media> mediaList) {
			this.mediaList = mediaList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			if(mediaList==null){
				return 0;
			}
			return mediaList.size();
		}

		/**
		 * Builds a page for the item's type: 1 is a zoomable photo, 2 a camera video, 7 a drone
		 * video, and 5 a drone photo with a watermark. Any other type gets no view and returns
		 * null.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final Media image = mediaList.get(position);
			final View imageLayout;

			if(image.getType() == 1){
				imageLayout = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
				PhotoView img = imageLayout.findViewById(R.id.photo_view);
				TextView save_img = imageLayout.findViewById(R.id.save_img);
				ImageView iv_photo_cloud = imageLayout.findViewById(R.id.iv_photo_cloud);
				if (image.isCloud()){
					iv_photo_cloud.setVisibility(View.VISIBLE);
				}else {
					iv_photo_cloud.setVisibility(View.GONE);
				}
				String filePath = null;
				// A local record that has only a server copy shows the "view original" button with
				// the file size in K. Preview and cloud items never show it.
				if(mIsOnlinePreview){
					filePath = image.getDownloadUrl();
					if(filePath.contains("obs")){
						filePath = filePath+"?x-image-process=image/resize,m_fixed,h_200";
					}
					save_img.setVisibility(View.GONE);
				}else {
					if(image.isCloud()) {
						if (TextUtils.isEmpty(image.getDownloadUrl())) {
							filePath = image.getServerpath();
						} else {
							filePath = image.getDownloadUrl();
						}
						save_img.setVisibility(View.GONE);
					}else {
						if(TextUtils.isEmpty(image.getLocalPath())){
							filePath = image.getServerpath();
							if(filePath.contains("obs")){
								filePath = filePath+"?x-image-process=image/resize,m_fixed,h_200";
							}
							save_img.setVisibility(View.VISIBLE);
							save_img.setText("查看原图（"+ image.getMediaSize()+"K）");
						}else{
							filePath = image.getLocalPath();
							save_img.setVisibility(View.GONE);
						}
					}
				}

				save_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveOrgImg(v);
					}
				});
				Glide.with(getActivity()).load(filePath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(img);
			}else if(image.getType() == 2){
				imageLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null, false);
				NiceVideoPlayer mNiceImage = imageLayout.findViewById(R.id.nice_video_player);
				TxVideoPlayerController complete = new TxVideoPlayerController(getActivity());
				complete.setTitle("视频");
				complete.setLenght(image.getTimeLength());

				// The anonymous listener captures the media id through setMediaId, so each page
				// reports progress for its own item.
				VideoPlayProgressListener videoPlayProgressListener = new VideoPlayProgressListener() {
					private String mediaId;
					@Override
					public void progress(int positon) {
						if(showLayout.getVisibility()==View.GONE){
							return;
						}
						// Progress is reported only while the viewer is open and this page is the
						// current one, so pages kept alive off-screen do not move the detail
						// manager's marker.
						if(viewImgVp.getCurrentItem() == position){
							if (taskInfo.isUseNewDetail()){
								((MainActivity)getActivity()).pageManager.getNewDetailManager().updateVideoMSEL(mediaId,positon);
							}else {
								((MainActivity)getActivity()).pageManager.getDetailManager().updateVideoMSEL(mediaId,positon);
							}
						}
					}

					public VideoPlayProgressListener setMediaId(String id) {
						mediaId = id;
						return this;
					}

				}.setMediaId(image.getId());
				complete.setVideoPlayProgressListener(videoPlayProgressListener);

				String videoPath = null;
				// Camera videos use the download URL first for cloud items and the local path
				// first for local items. Preview always uses the download URL.
				if(!mIsOnlinePreview){
					if(image.isCloud()) {
						if (!TextUtils.isEmpty(image.getDownloadUrl())) {
							videoPath = image.getDownloadUrl();
						} else {
							videoPath = image.getServerpath();
						}
					}else{
						if(!TextUtils.isEmpty(image.getLocalPath())) {
							videoPath = image.getLocalPath();
						}else{
							videoPath = image.getServerpath();
						}
					}
				}else{
					videoPath = image.getDownloadUrl();
				}
				Glide.with(getActivity()).load(videoPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(complete.imageView());
				mNiceImage.setController(complete);
				mNiceImage.setUp(mApp,videoPath, null);

			}else if(image.getType() == 7){
				// Drone videos play from their view URL, and player type 111 is set only for them.
				imageLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null, false);
				NiceVideoPlayer mNiceImage = imageLayout.findViewById(R.id.nice_video_player);
				mNiceImage.setPlayerType(111);
				TxVideoPlayerController complete = new TxVideoPlayerController(getActivity());
				complete.setTitle("视频");
				complete.setLenght(image.getTimeLength());
				VideoPlayProgressListener videoPlayProgressListener = new VideoPlayProgressListener() {
					private String mediaId;
					@Override
					public void progress(int positon) {
						if(showLayout.getVisibility()==View.GONE){
							return;
						}
						if(viewImgVp.getCurrentItem() == position){
							if (taskInfo.isUseNewDetail()){
								((MainActivity)getActivity()).pageManager.getNewDetailManager().updateVideoMSEL(mediaId,positon);
							}else {
								((MainActivity)getActivity()).pageManager.getDetailManager().updateVideoMSEL(mediaId,positon);
							}
						}
					}

					public VideoPlayProgressListener setMediaId(String id) {
						mediaId = id;
						return this;
					}

				}.setMediaId(image.getId());
				complete.setVideoPlayProgressListener(videoPlayProgressListener);

				String videoPath = image.getFlyViewUrl();
				Glide.with(getActivity()).load(videoPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(complete.imageView());
				mNiceImage.setController(complete);
				mNiceImage.setUp(mApp,videoPath, null);

			}else if(image.getType() == 5){
				PhotoView img = new PhotoView(mContext);
				imageLayout = img;
				String url = null;
				if(!TextUtils.isEmpty(image.getFlyViewUrl())){
					url = image.getFlyViewUrl();
				}
				// The watermark text comes from getWaterStr and is drawn on the drone photo
				// through a Glide transform at text size 15.
				String waterStr = getWaterStr(image);
				WaterMarkTransform transform = new WaterMarkTransform(getActivity(),true, waterStr) ;
				transform.setTextSize(15.0F);
				Glide.with(getActivity()).load(url).apply(new RequestOptions().transform(transform).placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(img);
			} else {
				return null;
			}

			// The returned view is the page key; isViewFromObject compares it by identity.
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Downloads the full-size file for the item open in the viewer and records it as a local copy.
	 * It needs an online login and a network connection, and the button is hidden while it works.
	 */
	private void saveOrgImg(final View view) {
		if(!mApp.isOnlineLogin()){
			ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
			return;
		}
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
			return;
		}else{
			view.setVisibility(View.GONE);
			// Captured now, so paging to another item during the download does not change which
			// record gets updated.
			final Media target = showMedia;
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					// Files go into USER_PATH/gallery/media/<gallery id>, named <gallery
					// id>_<current millis> with .jpg, .mp4 for type 2 or .mp3 for type 3.
					String dir = SurveyApp.USER_PATH + File.separator + "gallery"
							+ File.separator + "media" + File.separator + target.getGalleryOrDailyTaskId();
					String type = ".jpg";
					switch (target.getType()) {
						case 2:
							type = ".mp4";
							break;
						case 3:
							type = ".mp3";
							break;
					}
					final String nameString = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + type;

					boolean downloadFile =  mApp.getSurveyLogic().downloadFile(target.getServerpath(), nameString, dir,error);
					Runnable run = null;
					if (downloadFile){
						// The local path is set before the insert, so the new database record
						// points at the downloaded file. Only after a successful insert are the
						// matching entries in both lists updated.
						target.setLocalPath(dir + File.separator + nameString);
						if(dataManager.insertMedia(target,error)){
							run = new Runnable() {
								@Override
								public void run() {
									setLocalPathById(medias, target);
									setLocalPathById(noTakePicMedias, target);
									mediaAdapter.notifyDataSetChanged();
									photoAdapter.notifyDataSetChanged();
									ToastUtil.showMsgInCenterLong(mContext,"下载成功！");
								}
							};
						}else{
							run = new Runnable() {
								@Override
								public void run() {
									ToastUtil.showMsgInCenterLong(mContext,"保存失败！" + error.toString());
									view.setVisibility(View.VISIBLE);
								}
							};
						}
					}else{
						// On any failure the button is shown again, so the user can retry.
						run = new Runnable() {
							@Override
							public void run() {
								ToastUtil.showMsgInCenterLong(mContext,"下载失败！" + error.toString());
								view.setVisibility(View.VISIBLE);
							}
						};
					}
					final Runnable run2 = run;
					ThreadUtil.runOnUiThread(run2);
				}
			});

		}
	}


	/**
	 * Annotated with the camera permission under request code 122. The body goes on to
	 * getAudioPermission, which carries the record-audio annotation with code 12.
	 */
	@Permission(requestCode = 122,value = Manifest.permission.CAMERA)
	private void takeMedias(){
		getAudioPermission();
	}

    @Permission(requestCode = 122,value = Manifest.permission.CAMERA)
    private void takeConfigMedias(String id){
        getAudioPermission(id);
    }

    /**
     * Runs when the code 122 camera permission is cancelled.
     */
    @PermissionCancel(rquestCode = 122)
	public void onTakeMediaPermissionCancel(){
		ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
	}


	/**
	 * 打开拍照界面
	 */
	@Permission(requestCode = 12,value = Manifest.permission.RECORD_AUDIO)
	public void getAudioPermission() {
		// Opens the camera for this gallery id without a preset type, in photo mode.
		Intent intent = new Intent(getActivity(),ConfigTaskSelfCameraActivity.class);
		intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
		intent.putExtra("isRecordMode", false);
		intent.putExtra("gallery_id",tuBanKeyValue.get(F_ID));
		intent.putExtra("map_type",((MainActivity)getActivity()).getMapType());
		intent.putExtra("taskinfo",taskInfo);
		intent.putExtra("drone_num",mediaFlyResults.size());
		intent.putExtra("request_code", TAKE_MEDIO);
		startActivityForResult(intent, TAKE_MEDIO);
	}

    /**
     * Same as the call above, but passes the config's typetype as f_type_type, so the capture is
     * stored under that config type. An unknown or empty id sends no type.
     */
    @Permission(requestCode = 12,value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(String id) {
        Intent intent = new Intent(getActivity(),ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id",tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type",((MainActivity)getActivity()).getMapType());
		intent.putExtra("taskinfo",taskInfo);
        intent.putExtra("drone_num",mediaFlyResults.size());
		if (!TextUtils.isEmpty(id)){
			AutoMediaConfig autoMediaConfig = mediaConfigMap.get(id);
			if (autoMediaConfig!=null){
				intent.putExtra("f_type_type",autoMediaConfig.getTypetype());
			}
		}
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

	@PermissionCancel(rquestCode = 12)
	public void videoCancel(){
		ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
	}

	/**
	 * Returns true only when every config typetype has at least one local record for this gallery.
	 * For example, no record with typetype 3 gives false. An empty config list also gives false.
	 * Cloud items are not counted.
	 */
	public boolean isMediaMeetLimitCondition(){
		String json = f_pic_config;
		List<AutoMediaConfig> mediasConfigTemp = JSON.parseArray(json, AutoMediaConfig.class);
		//没有配置直接返回false
		if (CollectionUtil.isEmpty(mediasConfigTemp)){
			return false;
		}
		for (AutoMediaConfig autoMediaConfig:mediasConfigTemp){
			String selection= "f_galleryid = ? and f_typetype = "+autoMediaConfig.getTypetype();
            String[] selectionArgs = new String[]{tuBanKeyValue.get(F_ID)};
            int mediaNum = dataManager.getMediaNum(selection, selectionArgs, error);
			if (mediaNum<1){
				return false;
			}
		}
		return true;
	}

	/**
	 * 切换到第一个照片标签
	 */
	public void switchToJbxxPhoto(){
		// Goes through the tab's click listener, so it follows the same path as a tap.
		view_tab1.callOnClick();
	}

	/**
	 * 切换到第二个照片标签
	 */
	public void switchToTrxxPhoto(){
		view_tab2.callOnClick();
	}

	@Override
	public void onScrollChange() {
		if(scrollLayout==null||showLayout==null){
			return;
		}
		// Any state other than CLOSED or OPENED leaves the current layout unchanged.
		if(scrollLayout.getCurrentStatus()== ScrollLayout.Status.CLOSED){
			// When the scroll layout is closed the viewer fills the parent.
			// When it is open, the viewer's height is limited to exitOffset - maxOffset.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height =ViewGroup.LayoutParams.MATCH_PARENT;
			showLayout.setLayoutParams(params);
		}else if(scrollLayout.getCurrentStatus()== ScrollLayout.Status.OPENED){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height =scrollLayout.exitOffset-scrollLayout.maxOffset;
			showLayout.setLayoutParams(params);
		}
	}

	/**
	 * Switches the current tab's cloud items on or off in the grid. A non-empty cached list is
	 * reused. With an empty or missing cache, showing falls through to a server fetch.
	 */
	public synchronized void zoomCloudMedia(boolean showCloud){
		List<Media> cloudMedia = tabCloudMedias.get(selectTab);
		// Preview mode never shows cloud items.
		if(mIsOnlinePreview){
			return;
		}
		if(!showCloud){
			medias.removeAll(cloudMedia);
			tabShowCloud.put(selectTab,false);
			mediaAdapter.notifyDataSetChanged();
			photoAdapter.notifyDataSetChanged();
			return;
		}else{
			if(cloudMedia == null || cloudMedia.size()<=0){

			}else{
				if(tabShowCloud.get(selectTab)){
					return;
				}
				tabShowCloud.put(selectTab,true);
				// Inserted just before the last grid item, the cloud toggle tile. For a grid
				// [c2,c3,c4,p1,toggle] of size 5, they go in at index 4. In the pager list they
				// are first removed and then appended, so they appear only once.
				medias.addAll(medias.size()-1,cloudMedia);
				noTakePicMedias.removeAll(cloudMedia);
				noTakePicMedias.addAll(cloudMedia);
				mediaAdapter.notifyDataSetChanged();
				photoAdapter.notifyDataSetChanged();
				return;
			}
		}

		// The server fetch needs an online login and a network connection.
		if(!mApp.isOnlineLogin()){
			ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
			return;
		}
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		if(cloudMedia==null){
			cloudMedia = new ArrayList<>();
		}else {
			cloudMedia.clear();
		}
		if(mProgress ==null){
			mProgress = new ProgressDialog(mContext);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setCancelable(false);
		}
		mProgress.setTitle("请稍候..");
		mProgress.show();
		List<Media> finalCloudMedia = cloudMedia;
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				String galleryId = tuBanKeyValue.get(F_ID);
				List<Media> medias = new ArrayList<>();
				// The full cloud list for the gallery is fetched on a worker thread and filtered
				// on the UI thread.
				boolean getFromNet  = mApp.getSurveyLogic().getCloudMediaByTbId(galleryId,medias, error);
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if(mProgress !=null&&mProgress.isShowing()){
							mProgress.dismiss();
						}

						if(getFromNet){
							// Old cloud items are removed from the grid before the list is
							// rebuilt.
							ConfigTaskGdhcPhotoFragment.this.medias.removeAll(finalCloudMedia);
							finalCloudMedia.clear();
							// Keeps only typetypes that belong to the current tab. For tab 2 these
							// are [2,3,4], so a cloud photo with typetype 1 is dropped.
							List<Integer> type = new ArrayList<>();
							String json = f_pic_config;
							List<AutoMediaConfig> mediasConfigTemp = JSON.parseArray(json, AutoMediaConfig.class);
							for(AutoMediaConfig config : mediasConfigTemp) {
								if(selectTab==StringUtil.getInt(config.getAmount(),0)){
									type.add(config.getTypetype());
								}
							}

							List<Media> cloudMedias = new ArrayList<>();
							for(Media media:medias){
								for(Integer typeType:type){
									if (media.getTypeType() == typeType.intValue()) {
										cloudMedias.add(media);
									}
								}
							}


							// Keeps photos and videos whose id is not already in the grid or
							// already collected, so local copies and duplicates are skipped. Each
							// kept item is also shown as a map layer.
							out:for(Media media : cloudMedias){
								if(media.getType()==1 ||media.getType()==2){
                                    for(Media m1 : ConfigTaskGdhcPhotoFragment.this.medias){
                                        if(media.getId().equals(m1.getId())){
                                            continue out;
                                        }
                                    }
									for(Media m2 : finalCloudMedia){
										if(media.getId().equals(m2.getId())){
											continue out;
										}
									}
									if (taskInfo.isUseNewDetail()){
										((MainActivity)getActivity()).pageManager.getNewDetailManager().showMediaLayer(media);
									}else{
										((MainActivity)getActivity()).pageManager.getDetailManager().showMediaLayer(media);
									}
									finalCloudMedia.add(media);
								}
							}
							tabCloudMedias.put(selectTab,finalCloudMedia);
							// An empty result leaves the flag off, so the next click fetches
							// again.
							if(finalCloudMedia.size()==0){
								ToastUtil.showMsgInCenterLong(mContext,"没有云端照片");
							}else{
								tabShowCloud.put(selectTab,true);
								ConfigTaskGdhcPhotoFragment.this.medias.addAll(ConfigTaskGdhcPhotoFragment.this.medias.size()-1,finalCloudMedia);
								noTakePicMedias.addAll(finalCloudMedia);
								mediaAdapter.notifyDataSetChanged();
								photoAdapter.notifyDataSetChanged();
							}
						}else{
							ToastUtil.showMsgInCenterLong(mContext,"获取云端照片失败"+ error);
						}

					}
				});
			}
		});
	}


	/**
	 * Downloads a 3D archive to _3DTITLE_PATH/<id>.rar and unpacks it into _3DTITLE_PATH/<id>.
	 * Each step's state is saved and the grid refreshed.
	 */
	private void downLoadAndShow3D(final Media media) {
		// Cleared first, so that the next convert of this cell does not start the download again.
		media.setFlyNeedProgrees(false);
		Observable.just(media).filter(new Predicate<Media>() {
			@Override
			public boolean test(Media media) throws Exception {
				// Asks the server for the archive size before downloading. The total is saved so
				// the grid can show progress.
				long size = FileDownloader.getInstance().getContentLength(media.get_3DdownLoadUrl());
				long freeSize = FileUtil.getExtStorageFreeSize();
				// A reported length of 0 fails the chain. The error consumer below shows it.
				if(size==0){
					throw new IllegalArgumentException("获取文件大小为0");
				}
				// Free space must be at least three times the archive size, for example 600 MB
				// free for a 200 MB archive. If there is less, the dialog closes with a message and
				// the chain ends without downloading.
				if (freeSize < size * 3) {// 保存3D模型，要求 存储空间是文件的3倍
					Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
						@Override
						public void accept(Integer baseResult) throws Exception {
							if(mProgress!=null&&mProgress.isShowing()){
								mProgress.dismiss();
							}
							ToastUtil.showMsg(mContext, "存储空间不足");
						}
					});
					return  false;
				}
				media.set_3DtotalSize(size);
				dataManager.update3DMediaInfos(media);
				return true;
			}
		}).flatMap(new Function<Media, ObservableSource<File>>() {
			@Override
			public ObservableSource<File> apply(Media media) throws Exception {
				File pathFile = new File(SurveyApp._3DTITLE_PATH);
				if(!pathFile.exists()){
					pathFile.mkdirs();
				}
				// The callbacks set the states the grid displays: 92 on error, 98 with the byte
				// count on progress, 91 on cancel, and 97 with zip state 96 on success. The first
				// progress event closes the waiting dialog.
				FileDownloader.getInstance().download(media.get_3DdownLoadUrl(), pathFile.getAbsolutePath(),media.getId()+".rar", new DownloadCallback() {
					@Override
					public void onError(Throwable throwable) {
						Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
							@Override
							public void accept(Integer baseResult) throws Exception {
								if(mProgress!=null&&mProgress.isShowing()){
									mProgress.dismiss();
								}
							}
						});
						media.set_3DdataLoadState(92);
						dataManager.update3DMediaInfos(media);
						updataAdapter(media);
						Observable.error(new Throwable(throwable.getMessage()));
					}
					@Override
					public void onProgress(int progress, long downloadSize, long totalSize) {
						Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
							@Override
							public void accept(Integer baseResult) throws Exception {
								if(mProgress!=null&&mProgress.isShowing()){
									mProgress.dismiss();
								}
							}
						});
						media.set_3DdataLoadState(98);
						media.set_3DdownSize(downloadSize);
						dataManager.update3DMediaInfos(media);
						updataAdapter(media);
					}

					@Override
					public void onCancel() {
						media.set_3DdataLoadState(91);
						dataManager.update3DMediaInfos(media);
						updataAdapter(media);
					}
					@Override
					public void onSuccess() {
						media.set_3DdataLoadState(97);
						media.set_3DzipState(96);
						media.set_3DdownSize(media.get_3DtotalSize());
						dataManager.update3DMediaInfos(media);
						updataAdapter(media);
					}
				});
				// The state right after download returns decides what happens next. 97 passes the
				// archive on; any other state ends the chain with no item, and the callbacks alone
				// update the tile.
				return  media.get_3DdataLoadState() == 97? Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar")):Observable.<File>empty();
			}
		}).filter(new Predicate<File>() {
			@Override
			public boolean test(File file) throws Exception {
				// An empty or missing archive is not unpacked.
				return file.exists() && file.length() > 0;
			}
		}).flatMap(new Function<File, ObservableSource<File>>() {
			@Override
			public ObservableSource<File> apply(File file) throws Exception {
				// Unpacks into a folder named by the media id and emits it only when the zip state
				// reached 94.
				File f3 = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
				unZipFile(file,f3,media);
				return media.get_3DzipState() == 94?Observable.just(f3):Observable.<File>empty();
			}
		}).compose(RxJavaUtil.transformerToMain())
				.subscribe(new Consumer<File>() {
					@Override
					public void accept(File file) throws Exception {
						ToastUtil.showMsg(mContext,"开始展示");
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Closes the dialog and refreshes the tile after a failure such as a zero
						// size.
						if(mProgress!=null&&mProgress.isShowing()){
							mProgress.dismiss();
						}
						ToastUtil.showMsg(mContext, "三维数据获取失败：" + throwable.getMessage());
						updataAdapter(media);
					}
				});
	}

	/**
	 * Picks the unpacker by file extension: .rar or .zip. Any other name is left untouched. Every
	 * callback saves the zip state and refreshes the tile.
	 */
	private void unZipFile(File sourceFile,File unZipFile,Media media){
		if(sourceFile.getName().endsWith(".rar")){
			ZipUtils.UnRarFolder(sourceFile.getAbsolutePath(), unZipFile.getAbsolutePath(), new IUnZipProgress() {
				@Override
				public void onSuccess() {
					// On success the unpacked folder path is stored along with state 94, which
					// makes the tile viewable.
					media.set_3DzipState(94);
					media.set_3dUnzipPath(unZipFile.getAbsolutePath());
					dataManager.update3DMediaInfos(media);
					updataAdapter(media);
				}

				@Override
				public void onFail(Exception e) {
					media.set_3DzipState(93);
					dataManager.update3DMediaInfos(media);
					updataAdapter(media);
					Observable.error(new Throwable(e.getMessage()));
				}

				@Override
				public void onProgress(long c, long t) {
					media.set_3DzipState(95);
					dataManager.update3DMediaInfos(media);
					updataAdapter(media);
				}

				@Override
				public void onStart(long total) {
					media.set_3DzipState(95);
					dataManager.update3DMediaInfos(media);
					updataAdapter(media);
				}
			});
		}else if(sourceFile.getName().endsWith(".zip")){
			ZipUtils.UnZipFolder(sourceFile.getAbsolutePath(), unZipFile.getAbsolutePath(), new IUnZipProgress() {
				@Override
				public void onSuccess() {
					media.set_3DzipState(94);
					media.set_3dUnzipPath(unZipFile.getAbsolutePath());
					dataManager.update3DMediaInfos(media);
					updataAdapter(media);
				}

				@Override
				public void onFail(Exception e) {
					media.set_3DzipState(93);
					dataManager.update3DMediaInfos(media);
					updataAdapter(media);
				}

				@Override
				public void onProgress(long c, long t) {
					media.set_3DzipState(95);
					dataManager.update3DMediaInfos(media);
					updataAdapter(media);
				}

				@Override
				public void onStart(long total) {
					media.set_3DzipState(95);
					dataManager.update3DMediaInfos(media);
					updataAdapter(media);				}
			});
		}
	}

	/**
	 * Returns from the viewer to the grid, shows the save button again and clears the highlighted
	 * id.
	 */
	@Override
	public void onBackPhotoClick() {
		mediasRecycler.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		if (taskInfo.isUseNewDetail()){
			((MainActivity)getActivity()).pageManager.getNewDetailManager().setSnapSaveBtVisiable(true);
			((MainActivity)getActivity()).pageManager.getNewDetailManager().setArrowMSEL("");
		}else{
			((MainActivity)getActivity()).pageManager.getDetailManager().setSnapSaveBtVisiable(true);
			((MainActivity)getActivity()).pageManager.getDetailManager().setArrowMSEL("");
		}

	}

	@Override
	public void onDelPhotoClick() {
		// Drone photos cannot be deleted, and cloud items only by the user whose stored rname
		// matches the item's. With no showMedia the dialog still opens, but confirming does
		// nothing.
		if(showMedia!=null) {
			if(showMedia.getType() == 5){
				ToastUtil.showMsg(mContext,"无人机照片不支持删除!");
				return;
			}
			if(showMedia.isCloud()){
				String rname = (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
				if(!rname.equals(showMedia.getRname())){
					ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
					return;
				}
			}
		}
		final HighlightMessageDialog dialog = new HighlightMessageDialog(
				mContext, null,"确定删除吗？",2);
		dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
			@Override
			public void onPositiveClick(HighlightMessageDialog dialog) {
				dialog.dismiss();
				if(showMedia!=null){
					ThreadUtil.runOnSubThreadC(new Runnable() {
						@Override
						public void run() {
							// Cloud items are deleted on the server. Local items are deleted by id
							// and gallery id, and the local path always counts as success.
							if(showMedia.isCloud()){
								bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(),error);
							}else{
								String[] selectionArgs = new String[]{showMedia.getId(), tuBanKeyValue.get(F_ID)};
								dataManager.deleteMedia(F_ID + " = ? and f_galleryid =?",selectionArgs);
								bDel = true;
							}
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!bDel){
										Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
									}else{
										// Removes the item from all lists, including the current
										// tab's cloud cache, so it does not come back when the
										// cloud view is toggled.
										medias.remove(showMedia);
										noTakePicMedias.remove(showMedia);
										tabCloudMedias.get(selectTab).remove(showMedia);
										photos.remove(showMedia);
										showMedia = null;
										mediaAdapter.notifyDataSetChanged();
										// A new adapter makes the ViewPager rebuild its pages.
										// With PagerAdapter's default getItemPosition, a notify
										// alone would keep the existing page views.
										photoAdapter = new MediaPagerAdapter(noTakePicMedias);
										viewImgVp.setAdapter(photoAdapter);
										mediasRecycler.setVisibility(View.VISIBLE);
										showLayout.setVisibility(View.GONE);
										haveChange = true;
										if (taskInfo.isUseNewDetail()){
											((MainActivity)getActivity()).pageManager.getNewDetailManager().setSnapSaveBtVisiable(true);
											((MainActivity)getActivity()).pageManager.getNewDetailManager().refreshLayerDatas(false);
											((MainActivity)getActivity()).pageManager.getNewDetailManager().refreshNavIcon();
										}else{
											((MainActivity)getActivity()).pageManager.getDetailManager().setSnapSaveBtVisiable(true);
											((MainActivity)getActivity()).pageManager.getDetailManager().refreshLayerDatas(false);
											((MainActivity)getActivity()).pageManager.getDetailManager().refreshNavIcon();
										}
									}
								}
							});
						}
					});
				}
			}
			@Override
			public void onNegativeClick(HighlightMessageDialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setSize(0.85, 0.22);
	}

	@Override
	public void onSavePhotoClick() {
		// Only local items with a local file can be saved. Drone and cloud items are refused, and
		// an item without a local path returns silently.
		if(showMedia!=null) {
			if(showMedia.getType() == 5){
				ToastUtil.showMsg(mContext,"无人机照片不支持保存本地!");
				return;
			}
			if(showMedia.isCloud()){
				ToastUtil.showMsg(mContext,"云端照片不支持保存!");
				return;
			}
			try {

				String filePath = null;
				if(TextUtils.isEmpty(showMedia.getLocalPath())){
					return;
				}else{
					filePath = showMedia.getLocalPath();
				}

				File file = new File(filePath);
				if(file.exists()) {
					String fileName = file.getName();
					// Copies the file under the same name into SAVE_MEDIAS_PATH. The media scan
					// request then makes the copy visible to gallery apps.
					boolean copyFile = FileUtil.copyFile(file.getParent(), fileName, SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null,error);
					if(copyFile){
						// 应用媒体扫描器扫描文件
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						File copyedFile = new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName());
						Uri uri = Uri.fromFile(copyedFile);
						intent.setData(uri);
						getActivity().sendBroadcast(intent);
						ToastUtil.showMsg(mContext, "保存成功！");
					}else{
						ToastUtil.showMsg(mContext, "保存失败："+error);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "保存出错",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String getWaterStr(Media media) {
		StringBuffer waterstr = new StringBuffer();
		// Builds the watermark as "lon:x  lat:y,<direction>  <date time>,<altitude line>".
		waterstr.append("lon:" + media.getLon() + "  lat:" + media.getLat());
		waterstr.append(",");
		// The azimuth is brought into 0 to 359, so 400 becomes 40 and gives the first "north, east
		// of north" label, and -30 becomes 330. Exact multiples of 90 get the pure direction names.
		int azimuth = (StringUtil.getInt(media.getAzimuth(), 0) % 360 + 360) % 360;
		String directionText = "";
		// The boundaries belong to the next sector: 45 gives the east-then-north label and 315 the
		// north-then-west label. Only 0, 90, 180 and 270 get a pure direction.
		if (azimuth == 0) {
			directionText = "正北";
		} else if (azimuth < 45) {
			directionText = "北偏东";
		} else if (azimuth < 90) {
			directionText = "东偏北";
		} else if (azimuth == 90) {
			directionText = "正东";
		} else if (azimuth < 135) {
			directionText = "东偏南";
		} else if (azimuth < 180) {
			directionText = "南偏东";
		} else if (azimuth == 180) {
			directionText = "正南";
		} else if (azimuth < 225) {
			directionText = "南偏西";
		} else if (azimuth < 270) {
			directionText = "西偏南";
		} else if (azimuth == 270) {
			directionText = "正西";
		} else if (azimuth < 315) {
			directionText = "西偏北";
		} else if (azimuth < 360) {
			directionText = "北偏西";
		}

		waterstr.append(directionText);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date();
		// The stored time is read as milliseconds, with 0 as the fallback argument, and printed in
		// the device's default time zone.
		d1.setTime(StringUtil.getLong(media.getTime(),0));
		waterstr.append("  " + formatter.format(d1));
        waterstr.append(",");
        // The altitude is printed as stored, followed by the metre unit.
        waterstr.append("飞行高度："+media.getAltitude()+"米");
		return waterstr.toString();
	}
}
