/*
 * Manages a city's downloaded and in-progress offline maps for the host OfflineMapActivity, whose
 * download, delete and confirm overlay layouts it borrows and rewires. onCreateView binds the
 * views, takes OfflineMapUtil from the activity and calls refreshMapLists. That call reloads the
 * finished and unfinished lists and redraws the in-progress list, the province-grouped finished
 * list and the download-all and pause-all controls. The Handler from getHandler reruns the refresh
 * for message codes 2 to 6. Row clicks open the download, delete or task dialogs, whose button
 * listeners are replaced on each opening; starts and resumes run on new threads, and queued starts
 * wait in the activity's pendingDownloads list.
 */
package com.garralin.cloudquery_leader.offline;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;
import com.garralin.cloudquery_leader.view.MyExpandableListView;
import com.garralin.cloudquery_leader.view.MyListView;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.offlinemap.OfflineMapStatusUtil;
import app.offlinemap2.OfflineMapAdapter;
import app.offlinemap2.OfflineMapAdapter2;

@SuppressLint("ValidFragment")
public class OfflineMapManageFragment extends Fragment {


	private LinearLayout emptyLayout;   //无地图时显示的布局
	private ScrollView contentScroll; //已有地图时显示的布局
	private TextView downloadDialogTitle; //弹出的对话框布局里面的title
	/**
	 * Package-visible, like downloadDialog and mapUtil, because CityDownloadClickListener and
	 * CityDownloadRunnable read these fields directly.
	 */
	Button downloadTopButton; //顶部按钮
	private Button downloadCancelButton;//取消按钮
	private Button downloadBottomButton;//下载或删除按钮
	/**
	 * Null until onCreateView takes it from the host activity. Every list, count, download, pause
	 * and delete in this fragment goes through it.
	 */
	OfflineMapUtil mapUtil;
	private TextView deleteDialogTitle = null;
	private Button deleteTopButton = null;//顶部按钮
	private Button deleteBottomButton = null;//底部按钮
	private Button deleteCancelButton = null;//取消按钮
	private Button confirmOkButton;
	private Button confirmCancelButton;

	private ImageView downloadingArrow,downloadedArrow;//左侧的扩展箭头
	private TextView downloadingCountText,downloadedCountText;//地图数量
	private MyListView downloadingList;//显示正在下载的城市
	/**
	 * Replaced from the unfinished maps on each refresh, and trimmed in place by
	 * removeDownloadingCity when a task is deleted.
	 */
	private List<SelfCity> downloadingCities =  new ArrayList<SelfCity>();
	private TextView  downloadAllText;//全部下载
	private TextView pauseAllText;//全部暂停
	private MyExpandableListView downloadedList;//显示已下载的地图
	private List<TOfflineMapInfo> finishedMaps;//所有已下载的
	private List<TOfflineMapInfo> unfinishedMaps;//未下载完成的
	/**
	 * Finished maps grouped by province. Replaced on each refresh and handed to the finished-list
	 * adapter.
	 */
	private List<SelfMapAdminSet> provinces = new ArrayList<SelfMapAdminSet>();
	private OfflineMapAdapter downloadingAdapter;
	private OfflineMapAdapter2 downloadedAdapter;
	private LinearLayout downloadingSection;
	private LinearLayout downloadedSection;

	private LinearLayout downloadingHeader;

	private LinearLayout downloadedHeader;

	RelativeLayout downloadDialog;
	private RelativeLayout confirmDialog;
	private ImageView confirmCloseIcon;

	RelativeLayout deleteDialog = null;
	/**
	 * Collapse state of the two sections, both starting collapsed. Kept in fields so that a
	 * refresh redraws each arrow and list as the user left it.
	 */
	private boolean downloadingExpanded = false;
	private boolean downloadedExpanded = false;

	/**
	 * Written by countDownloadingTasks and read right after by updateBottomButtons.
	 */
	private int downloadingTaskCount = 0;
	private int pausedTaskCount = 0;

	private List<SelfMapAdminSet> initialProvinces;
	/**
	 * Set to the activity in onCreateView. Used for toasts and broadcasts, and cast to
	 * OfflineMapActivity to reach its pendingDownloads queue.
	 */
	private Context hostContext = null;

	public OfflineMapManageFragment(
			List<SelfMapAdminSet> initialProvinces){
		this.initialProvinces =initialProvinces;

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       
		// The inflater comes from container's context, so container must be non-null here.
		LayoutInflater  mLayoutInflater = LayoutInflater.from(container.getContext());
		View view = mLayoutInflater.inflate(R.layout.fragment_offlinemap_manage,container,false);
		hostContext =  getActivity();
		// bindViews runs first because refreshMapLists writes to the bound views. mapUtil is
		// assigned before refreshMapLists, which reads it; the cast requires the host to be
		// OfflineMapActivity.
		bindViews(view);
		mapUtil = ((OfflineMapActivity) getActivity()).getOfflineMapUtil();
		refreshMapLists();
		return view;
	}

	/**
	 * The empty layout appears only when CollectionUtil finds both lists empty. Otherwise the
	 * scroll content is shown and the in-progress section, finished section and bottom controls
	 * are redrawn in that order. Example: 0 finished and 2 unfinished shows the content, while
	 * updateDownloadedSection hides the finished section.
	 */
	private  void  refreshMapLists(){
		unfinishedMaps = mapUtil.getUnFinishedMaps();
		finishedMaps=mapUtil.getFinishedMaps();
	
		if(CollectionUtil.isEmpty(finishedMaps) && CollectionUtil.isEmpty(unfinishedMaps)){
			emptyLayout.setVisibility(View.VISIBLE);
			contentScroll.setVisibility(View.GONE);
			
		}else {
			emptyLayout.setVisibility(View.GONE);
			contentScroll.setVisibility(View.VISIBLE);
			updateDownloadingSection(unfinishedMaps);
			updateDownloadedSection(finishedMaps,unfinishedMaps);

			updateBottomButtons();
		}
		
	}

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs this fragment, and refreshMapLists runs on that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 3:{
					// For code 3, arg1 is a result code. A toast with PubDef's error text for it
					// appears unless the code is 0 or -27.
					if(msg.arg1 != 0 && msg.arg1 != -27)
					{
						Toast.makeText(hostContext, "启动下载失败-" + PubDef.getBaseErrorStr(msg.arg1), Toast.LENGTH_LONG).show();
					}
				}
				// falls through to refresh the lists
				case 2:
				case 4:
				case 5:
				case 6:
				{
					refreshMapLists();
					break;
				}
				default:
					break;
			}
		}
	};


	public Handler getHandler() {
		return handler;
	}

	/**
	 * Attached to the finished-list adapter. A tap opens the delete dialog, a long press opens the
	 * download dialog, and a province tap does nothing.
	 */
	private OfflineMapActivity.OnMapItemClickListener cityActionListener = new OfflineMapActivity.OnMapItemClickListener(){
		@Override
		public void onCityClicked(TOfflineMapManager.City city) {
			//弹出删除的
			showDeleteDialog(city);
		}

		@Override
		public void onMapAdminSetClicked(SelfMapAdminSet selfMapAdminSet) {

		}

		@Override
		public void onCityLongClicked(TOfflineMapManager.City city) {
			//弹出下载的
			showDownloadDialog(city);
		}

	};


	/**
	 * Recounts first so the enable states match mapUtil now. Pause-all works only while something
	 * downloads, and download-all only while something is paused. Example: 2 downloading and 0
	 * paused enables pause-all alone.
	 */
	private void updateBottomButtons(){

		countDownloadingTasks();

		if(downloadingTaskCount > 0){
			pauseAllText.setEnabled(true);
		}else{
			pauseAllText.setEnabled(false);
		}

		if(pausedTaskCount > 0){
			downloadAllText.setEnabled(true);

		}else{
			downloadAllText.setEnabled(false);

		}

	}

  /**
   * Hides the section when there are no finished maps, or when grouping them with the unfinished
   * list yields no provinces.
   */
  private  void updateDownloadedSection(List<TOfflineMapInfo> finishedMaps,List<TOfflineMapInfo> unfinishedMaps){
      if(CollectionUtil.isEmpty(finishedMaps)){
		  downloadedSection.setVisibility(View.GONE);
	  }else {
		  provinces = OfflineMapUtil.getProvsFromCityInfos(finishedMaps,
				  unfinishedMaps);

		  if(CollectionUtil.isEmpty(provinces)) {
			  downloadedSection.setVisibility(View.GONE);
		  }else {
			  downloadedSection.setVisibility(View.VISIBLE);
			  // The header shows cities summed across provinces. Example: provinces holding 3 and
			  // 2 cities show "5".
			  int downloadedCities = 0;
			  for (SelfMapAdminSet set : provinces) {
				  downloadedCities += set.getSelfCities().size();
			  }

			  downloadedCountText.setText("" + downloadedCities);

			  // The adapter is built once, with status display off and cityActionListener
			  // attached. Later refreshes only swap its province data.
			  if (downloadedAdapter == null) {
				  downloadedAdapter = new OfflineMapAdapter2(provinces,
						  mapUtil);
				  downloadedAdapter.setShowStatus(false);
				  downloadedAdapter.setActionListener(cityActionListener);
				  downloadedList.setAdapter(downloadedAdapter);
			  } else {
				  downloadedAdapter.setAdminSets(provinces);
			  }
		  }

		  // Runs even when grouping gave no provinces. setOnClickListener replaces the previous
		  // header listener, so repeated refreshes never stack toggles.
		  updateDownloadedArrow();

		  downloadedHeader.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  downloadedExpanded = !downloadedExpanded;
				  updateDownloadedArrow();
			  }
		  });

	  }

  }

  /**
   * Expanded shows the list under an up arrow; collapsed hides it under a down arrow.
   */
  private void updateDownloadedArrow(){
      if(downloadedExpanded){
		   downloadedArrow.setImageResource(R.drawable.icon_ar_up);
		   downloadedList.setVisibility(View.VISIBLE);
	  }else{
	       downloadedArrow.setImageResource(R.drawable.icon_ar_down);
	       downloadedList.setVisibility(View.GONE);
	  }
  }

    private void updateDownloadingSection(List<TOfflineMapInfo> unfinishedMaps){
      if(CollectionUtil.isEmpty(unfinishedMaps)){
		  downloadingSection.setVisibility(View.GONE);
	  }else {
		  downloadingSection.setVisibility(View.VISIBLE);
		  // The count is the number of unfinished map entries, not the size of downloadingCities
		  // built below.
		  downloadingCountText.setText("" + unfinishedMaps.size());
		  updateDownloadingArrow();
		  downloadingHeader.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  downloadingExpanded = !downloadingExpanded;
				  updateDownloadingArrow();
			  }
		  });

		  // Replacing downloadingCities here means removals made by removeDownloadingCity last
		  // only until the next refresh.
		  downloadingCities = OfflineMapUtil.getCitiesFromInfos(unfinishedMaps);
		  if (downloadingAdapter == null) {
			  downloadingAdapter = new OfflineMapAdapter(downloadingCities,
					  mapUtil);
			  // The adapter is built once in check mode. Later refreshes pass it the new city
			  // list.
			  downloadingAdapter.setCheckMode(true);
			  downloadingList.setAdapter(downloadingAdapter);
		  } else {
			  downloadingAdapter.updateCities(downloadingCities);
		  }
	  }
  }

	private void updateDownloadingArrow(){
		if(downloadingExpanded){
			downloadingArrow.setImageResource(R.drawable.icon_ar_up);
			downloadingList.setVisibility(View.VISIBLE);
		}else{
			downloadingArrow.setImageResource(R.drawable.icon_ar_down);
			downloadingList.setVisibility(View.GONE);
		}
	}


  /**
   * Stores each list's size when CollectionUtil reports it non-empty, and 0 otherwise.
   */
  private void countDownloadingTasks(){

      if(CollectionUtil.isNotEmpty(mapUtil.getDownLoadingMaps())){
		  downloadingTaskCount = mapUtil.getDownLoadingMaps().size();
	  }else{
		  downloadingTaskCount = 0;
	  }
      if(CollectionUtil.isNotEmpty(mapUtil.getPausedMaps())){
		  pausedTaskCount = mapUtil.getPausedMaps().size();
	  }else{
		  pausedTaskCount = 0;
	  }
  }

  /**
   * Walks backward so that a removal does not shift entries not yet checked. Every entry with a
   * matching city name is removed; a name not in the list changes nothing.
   */
  private void removeDownloadingCity(TOfflineMapManager.City city){
      for (int i = downloadingCities.size() - 1; i >= 0; i--) {
		  if (city.getName().equals(downloadingCities.get(i).getCity().getName())) {
			  downloadingCities.remove(i);
		  }
	  }
  }

  /**
   * Runs mapUtil.startDownload on a new thread so the caller returns at once. The download dialog
   * passes 2 from its image button and 1 from its vector button.
   */
  private void startDownloadTask(final String name,final int type){
      new Thread(new Runnable() {
		  @Override
		  public void run() {
			  Bundle bundle = new Bundle();
			  boolean result =mapUtil.startDownload(name, type);
			  bundle.putBoolean("result",result);
		  }
	  }).start();
  }

	/**
	 * Looks up this fragment's views and the three overlay layouts owned by OfflineMapActivity,
	 * then attaches the listeners that stay fixed. The dialog action buttons are wired later, per
	 * city.
	 */
	private void bindViews(View view) {


		emptyLayout = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_none);
		contentScroll = (ScrollView) view.findViewById(R.id.fragment_offlinemap_manage_sv);
		downloadDialog = ((OfflineMapActivity) getActivity()).getDownloadLayout();
		downloadDialogTitle = (TextView) downloadDialog.findViewById(R.id.offlinemap_download_tv_name);
		downloadTopButton = (Button) downloadDialog.findViewById(R.id.offlinemap_download_btn_top);
		downloadBottomButton = (Button) downloadDialog.findViewById(R.id.offlinemap_download_btn_bottom);
		downloadCancelButton = (Button) downloadDialog.findViewById(R.id.offlinemap_download_btn_cancel);
		deleteDialog = ((OfflineMapActivity) getActivity()).getDelLayout();
		deleteDialogTitle = (TextView) deleteDialog.findViewById(R.id.offlinemap_del_tv_name);
		deleteTopButton = (Button) deleteDialog.findViewById(R.id.offlinemap_del_btn_top);
		deleteBottomButton = (Button) deleteDialog.findViewById(R.id.offlinemap_del_btn_bottom);
		deleteCancelButton = (Button) deleteDialog.findViewById(R.id.offlinemap_del_btn_cancel);

		confirmDialog =((OfflineMapActivity) getActivity()).getDownloadDelLayout();
		confirmOkButton = (Button) confirmDialog.findViewById(R.id.del_btn_ok);
		confirmCancelButton = (Button) confirmDialog.findViewById(R.id.del_btn_cancel);
		confirmCloseIcon = (ImageView) confirmDialog.findViewById(R.id.del_iv_close);

		downloadingSection   = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloading);
		downloadingHeader = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloading_ll_header);
		downloadingCountText = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_downloading_tv_num);
		downloadingArrow = (ImageView) view.findViewById(R.id.fragment_offlinemap_manage_downloading_iv_ar);
		downloadingList = (MyListView) view.findViewById(R.id.fragment_offlinemap_manage_downloading_lv);

		downloadedSection =(LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloaded);
		downloadedHeader = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_ll_header);
		downloadedCountText = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_tv_num);
		downloadedArrow = (ImageView) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_iv_ar);
		downloadedList =(MyExpandableListView) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_lv);

		downloadAllText = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_bottom_tv_download);
		pauseAllText = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_bottom_tv_pause);

		// Only SelfCity rows open the task dialog; other item types are ignored.
		downloadingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(downloadingAdapter.getItem(position) instanceof  SelfCity){
					SelfCity selfCity = (SelfCity) downloadingAdapter.getItem(position);
					showTaskDialog(selfCity.getCity());
				}
			}
		});

		// Returning true consumes every touch on the overlay, so it is not handed to views behind
		// it.
		downloadDialog.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Also hides the top button, which showTaskDialog makes visible for pause or resume.
		downloadCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadDialog.setVisibility(View.GONE);
				downloadTopButton.setVisibility(View.GONE);
			}
		});

		deleteCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteDialog.setVisibility(View.GONE);

			}
		});

		confirmDialog.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		confirmCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDialog.setVisibility(View.GONE);
			}
		});

		confirmCloseIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDialog.setVisibility(View.GONE);
			}
		});

		// Starts paused tasks until 5 would be downloading and queues the rest in the activity's
		// pendingDownloads.
		downloadAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					List<TOfflineMapInfo> paused = mapUtil.getPausedMaps();
					if(CollectionUtil.isNotEmpty(paused)) {
						// Example: 3 downloading and 4 paused make 7, above 5, so capacity is 2.
						// Entries 0 and 1 start on their own threads, and entries 2 and 3 are
						// queued. With 5 or more downloading, capacity is 0 or less and every
						// paused entry is queued.
						int capacity = paused.size();
						if (mapUtil.getDownloadingMaps().size() + paused.size() > 5) {
							capacity = 5 - mapUtil.getDownloadingMaps().size();
						}

						Log.i("haha", "全部下载的数量是" + paused.size());
						for (int i = 0; i < paused.size(); i++) {
							final TOfflineMapInfo info = paused.get(i);
							if (i >= capacity) {
								// A queue entry maps key 0 to the city and key 1 to the type.
								// HashMap equality compares entries, so contains skips a city and
								// type already queued.
								Map<Integer, Object> downloadMap = new HashMap<Integer, Object>();
								downloadMap.put(0, info.getCity());
								downloadMap.put(1, info.getType());

								if (!((OfflineMapActivity) hostContext).pendingDownloads.contains(downloadMap)) {
									((OfflineMapActivity) hostContext).pendingDownloads.addLast(downloadMap);
								}
							} else {
                                 new Thread(new Runnable() {
									 @Override
									 public void run() {
										 boolean result = mapUtil.startDownload(info.getCity(), info.getType());
										 Log.i("haha", "下载" + info.getCity() + info.getType() + "地图" + result);
									 }
								 }).start();
							}
						}

					}

					// Disabled even when nothing was paused. The next updateBottomButtons
					// recomputes it from the paused count.
					downloadAllText.setEnabled(false);
			}
		});

		pauseAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empties the activity's queue of pending starts first, then pauses every map
				// mapUtil lists as downloading, by city and type.
				if(((OfflineMapActivity) hostContext).pendingDownloads != null){
					if(((OfflineMapActivity) hostContext).pendingDownloads.size() > 0){
						((OfflineMapActivity) hostContext).pendingDownloads.clear();
					}
				}
				List<TOfflineMapInfo> downloading = mapUtil.getDownLoadingMaps();
				if(CollectionUtil.isNotEmpty(downloading)) {
					Log.i("haha","全部暂停的数量是"+downloading.size());
					for (TOfflineMapInfo info : downloading) {
						mapUtil.pauseDownload(info.getCity(), info.getType());
					}
				}

			}
		});
	}

	/**
	 * Both buttons are disabled on each opening and re-enabled per map kind, so an earlier city's
	 * state never carries over. Their click listeners are likewise replaced.
	 */
	private void showDeleteDialog(final TOfflineMapManager.City city) {
		deleteDialog.setVisibility(View.VISIBLE);
		deleteDialogTitle.setText(city.getName() + "地图");

		deleteTopButton.setEnabled(false);
		deleteBottomButton.setEnabled(false);

		boolean hasImageMap = OfflineMapStatusUtil.hasImageMap(city);
		boolean hasVectorMap = OfflineMapStatusUtil.hasVectorMap(city);

		if (hasImageMap && OfflineMapStatusUtil.getImageInfo(city,mapUtil).getState() == 3) {//判断影像状态是否下载完成
			deleteTopButton.setEnabled(true);
		}
		if (hasVectorMap && OfflineMapStatusUtil.getVectorInfo(city,mapUtil).getState() ==3) {//判断矢量状态是否下载完成
			deleteBottomButton.setEnabled(true);
		}


		// The top button deletes type 2 and the bottom button type 1. Only the bottom one also
		// broadcasts the "offlienmap.change" action after refreshing.
		deleteTopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mapUtil.deleteMap(city.getName(),2);
				deleteDialog.setVisibility(View.GONE);

				refreshMapLists();
			}
		});
		deleteBottomButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mapUtil.deleteMap(city.getName(), 1);
				deleteDialog.setVisibility(View.GONE);
				refreshMapLists();
				Intent intent = new Intent();
				intent.setAction("offlienmap.change");
				hostContext.sendBroadcast(intent);
			}
		});
	}

	private void showDownloadDialog(final TOfflineMapManager.City city){
		downloadDialog.setVisibility(View.VISIBLE);
		downloadDialogTitle.setText(city.getName() + "地图");

		TOfflineMapInfo imageInfo = OfflineMapStatusUtil.getImageInfo(city,mapUtil);
		TOfflineMapInfo vectorInfo = OfflineMapStatusUtil.getVectorInfo(city,mapUtil);

		if(imageInfo != null){//如果地图存在
			// The size is divided by 1024 twice for the label, e.g. 52,428,800 reads as 50M.
			downloadTopButton.setText("下载影像地图（" + imageInfo.getSize() / 1024 / 1024 + "M）");
			// Download stays possible for any state except 3. A missing map gets a fixed label and
			// a disabled button.
			if(imageInfo.getState() != 3)//如果状态不是3的话。
				downloadTopButton.setEnabled(true);
			else
				downloadTopButton.setEnabled(false);
		}else{
			downloadTopButton.setText("无影像地图");
			downloadTopButton.setEnabled(false);
		}
		if(vectorInfo != null){
			downloadBottomButton.setText("下载矢量地图（" + vectorInfo.getSize() / 1024 / 1024 + "M）");
			if(vectorInfo.getState() != 3)
				downloadBottomButton.setEnabled(true);
			else
				downloadBottomButton.setEnabled(false);
		}else{
			downloadBottomButton.setText("无矢量地图");
			downloadBottomButton.setEnabled(false);
		}

		downloadTopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// startDownloadTask returns at once, so the dialog closes without waiting for the
				// download to begin.
				startDownloadTask(city.getName(),2);

				downloadDialog.setVisibility(View.GONE);
			}
		});
		downloadBottomButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startDownloadTask(city.getName(),1);
				downloadDialog.setVisibility(View.GONE);

			}
		});
	}


	/**
	 * Reuses downloadDialog for an in-progress city. The bottom button becomes a delete-task
	 * button that opens the confirm dialog. The top button becomes pause or resume, depending on
	 * whether the city is queued and on its state.
	 */
	private void showTaskDialog(final TOfflineMapManager.City city) {

		downloadDialog.setVisibility(View.VISIBLE);
		downloadDialogTitle.setText(city.getName() + "地图");
		downloadBottomButton.setText("删除下载任务");
		downloadTopButton.setEnabled(true);
		// status chooses the top button below: 1 gives pause, 2 or 4 gives resume, and any other
		// value leaves the top button's text, listener and visibility unchanged.
		final int status = OfflineMapStatusUtil.getCityState(city, mapUtil);

		final TOfflineMapInfo imageInfo = OfflineMapStatusUtil.getImageInfo(city,mapUtil);
		final TOfflineMapInfo vectorInfo = OfflineMapStatusUtil.getVectorInfo(city,mapUtil);
		// States are read once, with 0 for a missing map. Every listener set below acts on this
		// snapshot, not on the state at click time.
		final int imageState = imageInfo == null ? 0 : imageInfo.getState();
		final int vectorState = vectorInfo == null ? 0 : vectorInfo.getState();

		downloadBottomButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadDialog.setVisibility(View.GONE);
				downloadTopButton.setVisibility(View.GONE);
				confirmDialog.setVisibility(View.VISIBLE);
			}
		});

		// A queued city is handled first and the method returns. Its top button removes it from
		// the queue instead of calling mapUtil, and the status branches below never run for it.
		if(OfflineMapActivity.pendingDownloads != null){
			if(OfflineMapActivity.pendingDownloads.size() > 0){
				for(int i =0; i< OfflineMapActivity.pendingDownloads.size();i++){
					Map<Integer,Object> cityInfo = OfflineMapActivity.pendingDownloads.get(i);
					if(( (String) cityInfo.get(0)).equals(city.getName())){

						downloadTopButton.setText("暂停下载");
						downloadTopButton.setVisibility(View.VISIBLE);
						// The queue position found now is what both listeners later remove.
						final int index = i;
						downloadTopButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								OfflineMapActivity.pendingDownloads.remove(index);
								downloadDialog.setVisibility(View.GONE);
								downloadTopButton.setVisibility(View.GONE);
							}
						});
						confirmOkButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Deletes each kind whose captured state is 1, 2 or 4. A state of
								// 0 or 3 leaves that kind untouched.
								if(imageState == 1 || imageState == 2 || imageState ==4) {
									mapUtil.deleteMap(city.getName(), 2);
								}

								if(vectorState == 1 || vectorState == 2 || vectorState ==4){
									mapUtil.deleteMap(city.getName(),1);
								}

								OfflineMapActivity.pendingDownloads.remove(index);

								// The local list and adapter are updated directly, not reloaded
								// from mapUtil. The section is hidden once no cities remain.
								removeDownloadingCity(city);
								downloadingAdapter.updateCities(downloadingCities);

								confirmDialog.setVisibility(View.GONE);
								downloadTopButton.setVisibility(View.GONE);


								if(CollectionUtil.isEmpty(downloadingCities)){
									downloadingSection.setVisibility(View.GONE);
								}
							}
						});
						return;
					}
				}
			}
		}

		if (status == 1) {
			downloadTopButton.setText("暂停下载");
			downloadTopButton.setVisibility(View.VISIBLE);
			downloadTopButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Image is checked first, so a click pauses only one kind even if both are in
					// state 1.
					if (imageState == 1) {
						mapUtil.pauseDownload(city.getName(), 2);
					} else if (vectorState == 1) {
						mapUtil.pauseDownload(city.getName(), 1);
					}
					downloadDialog.setVisibility(View.GONE);
					downloadTopButton.setVisibility(View.GONE);
				}
			});
		} else if (status == 2 || status == 4) {
			downloadTopButton.setText("继续下载");
			downloadTopButton.setVisibility(View.VISIBLE);
			// Resume goes to CityDownloadClickListener with the captured states. It starts the
			// download on a new thread and closes the dialog.
			downloadTopButton.setOnClickListener(new CityDownloadClickListener(this,imageState,city,vectorState));
		}

		// Same deletion rule as for a queued city, without the queue removal.
		confirmOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(imageState == 1 || imageState == 2 || imageState ==4) {
					mapUtil.deleteMap(city.getName(), 2);
				}

				if(vectorState == 1 || vectorState == 2 || vectorState ==4){
					mapUtil.deleteMap(city.getName(),1);
				}

				removeDownloadingCity(city);
				downloadingAdapter.updateCities(downloadingCities);

				confirmDialog.setVisibility(View.GONE);
				downloadTopButton.setVisibility(View.GONE);


				if(CollectionUtil.isEmpty(downloadingCities)){
					downloadingSection.setVisibility(View.GONE);
				}
			}
		});

	}
}
