/*
 * Shows locally stored patrol records in two tabs, pending and already submitted, and sends a
 * chosen batch of at most ten to the server. Pages of rows come from TaskDao. Each row is sorted
 * into a raw pending list or a raw workspace list by its upload-type records. Each raw list is
 * then filtered and sorted into a shown list. Pending rows are grouped into an expandable list,
 * and the Gallery.isChoice flags on those shared objects carry the user's selection. After a
 * confirm dialog, a background thread exports the selection and starts the upload. Results come
 * back as Message codes to messageHandler on the main thread, which updates local rows, writes
 * upload records and reloads. onCreate must run initView, then initClick, then the first load and
 * bind, because each step uses fields set by the one before.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GroupGallery;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.view.ImageLoseDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.garralin.cloudquery_leader.gallery.upload.GroupGalleryAdapter;
import app.db2.TaskDao;
import app.db2.UptmpDbManager;

/**
 * Implementing OnClickListener lets one switch in onClick serve the sort, filter, frame, reset and
 * ok views; every other view gets its own anonymous listener in initClick.
 */
public class PatrolUploadActivity extends BaseActivity implements OnClickListener{

	private TextView unuploadTabTv;
	private TextView uploadedTabTv;
	private LinearLayout emptyLayout;
	private TextView emptyTv;

	private ListView uploadedListView;
	private ListView unuploadedListView;
	private ExpandableListView expandListView;

	private com.garralin.cloudquery_leader.gallery.upload.GalleryUploadAdapter unuploadedAdapter;
	private com.garralin.cloudquery_leader.gallery.upload.GalleryUploadAdapter uploadedAdapter;
	private GroupGalleryAdapter groupAdapter;

	private View footerView;

	private View uploadMyBtn;
	private View uploadOrganBtn;

	private TextView uploadTipTv;

	private LinearLayout selectAllLayout;

	private ImageView selectAllGrayIv;
	private ImageView selectAllBlueIv;

	private View timeSortView;
	private ImageView sortTimeIv;

	private LinearLayout filterTitleLayout;
	private TextView tvUploadTip;

	//排序
	private TextView timeTv;
	private View filterView;
	private FrameLayout filterFrame; // 过滤器
	private LinearLayout filterParentLayout;

	// 快访类型
	private View kplxTopLayout;
	private ImageView kplxArrowIv;
	private LinearLayout kplxPanel;
	private TextView ytjTv;
	private TextView wtjTv;

	// 任务类别
	private TextView sddyTv;
	private TextView jcjdTv;
	private TextView nfspTv;
	private TextView phjgTv;
	private TextView gdbhTv;
	private TextView zzxmgzTv;
	private TextView tdwfxcTv;
	private TextView kswfxcTv;
	private TextView dzzhyhxcTv;
	private TextView clbzxcTv;
	private TextView qtTv;

	private TextView resetTv;
	private TextView okTv;

	/**
	 * Shared by every TaskDao and UptmpDbManager call, which append failure text here; the toasts
	 * then read it back after a call returns false, including from the upload thread.
	 */
	private StringBuffer errorMsg = new StringBuffer();

	/**
	 * Raw pending rows across all pages loaded so far; unuploadedFilteredGalleries is rebuilt from
	 * it by filterAndSortData and is what the pending views show.
	 */
	private List<Gallery> unuploadedGalleries = new ArrayList<>(); // 未上传的快访
	/**
	 * Raw submitted rows; both loaders can append here, depending on each row's upload-type list.
	 */
	private List<Gallery> workspaceGalleries = new ArrayList<>(); // 上传到工作台的快访
	private List<Gallery> workspaceFilteredGalleries = new ArrayList<>(); // 上传到工作台 筛选过的任务
	private List<Gallery> unuploadedFilteredGalleries = new ArrayList<>(); // 未上传的 筛选过的任务
	/**
	 * Gates scroll paging; false until onCreate has bound the first page, cleared while a page
	 * request is pending, and set again by message 291 only when that page added rows.
	 */
	private boolean canLoadMore = false;
	/**
	 * Offset sent to the uploaded query; reset to 0 on a sync reload and advanced by the raw page
	 * size, before rows are split into lists.
	 */
	private int uploadedRowCount = 0; // rows read so far by the uploaded query
	private int currentTab = PatrolUploadActivity.TAB_UNUPLOADED;
	/**
	 * Rows requested per page from loadGalleryList for both queries.
	 */
	private static int PAGE_SIZE = 13;
	public static int TAB_UNUPLOADED = 1;
	private static int TAB_UPLOADED = 2;
	/**
	 * Holds the chosen type filters plus the sort field and direction; a fresh instance replaces
	 * it on every tab switch, which drops both.
	 */
	private FilterBean filterBean = new FilterBean();
	// 筛选的key
	private List<View> filterViews = new ArrayList<>();
	/**
	 * The grouped pending rows; getUploadGalleryList and refreshChooseNum read the selection only
	 * from here, so choices not in a group are never uploaded or counted.
	 */
	private List<GroupGallery> groupGalleries = new ArrayList<>();
	/**
	 * Set after a successful upload so backHandle reports RESULT_OK to the caller instead of a
	 * plain back.
	 */
	private boolean uploadSucceeded = false;// 上传是否成功
	/**
	 * True when every shown row is chosen; recomputed after filtering or item taps, and true for
	 * an empty list because no row fails the check.
	 */
	private boolean selectAllFlag = true; // 选择全部用的Flag
	/**
	 * Set in onCreate from the account's institution and read in initView to enable the
	 * organisation upload button, so it must be set first.
	 */
	private boolean hasInstitution; // 帐号是否有工作组
	/**
	 * Taken from the launching intent (default -1) and echoed back in the result broadcast.
	 */
	private int requestCode;
	// 开始时间
	private long startTime;
	// 结束时间
	private long endTime;

	private LinearLayout uploadBtnLayout;
	private RelativeLayout uploadWarningLayout;
	private TextView uploadInfoContentTv;
	private TextView confirmTv;

	private String uploadInfoHtml = " <font color=\"#333333\">【成果提交】默认提交到您的</font><font color=\"#4287FF\">单位云盘</font><font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font><font color=\"#4287FF\">工作组云盘</font><font color=\"#333333\">，您可随时登录web端查看。</font>";
	
	/**
	 * A display label paired with a direction flag; the constructor adds two of these to
	 * sortOptions.
	 */
	private static class SortOption {
		public String label;
		public boolean ascending;

		public SortOption(String label, boolean ascending) {
			this.label = label;
			this.ascending = ascending;
		}
	}

	private SurveyApp app;
	
	private ImageView platformIv;
	
	/**
	 * Built once in initView, not cancelable by touch or back.
	 */
	private ImageLoseDialog loadingDialog;
	
	/**
	 * Runs the uploaded loader first; the pending loader then clears the pending lists on sync, so
	 * any rows the uploaded loader put into unuploadedGalleries in this call are dropped, while
	 * workspace rows added by the pending loader stay.
	 */
	private void reloadData(boolean isSync) {
		loadUploadedGalleries(isSync);
		loadUnuploadedGalleries(isSync);
	}
	
	/**
	 * sortOptions is declared lower in the class, but field initializers run before this body, so
	 * the list already exists here.
	 */
	public PatrolUploadActivity() {
		sortOptions.add(new SortOption("时间从远到近", false));
		sortOptions.add(new SortOption("时间从近到远", true));
	}

	/**
	 * The first back press only closes an open filter panel. After a successful upload it reports
	 * RESULT_OK and finishes: by broadcast with result and request codes on API 21 and lower,
	 * otherwise through setResult. In every other case it falls through to the normal back action.
	 */
	private void backHandle() {
		if (filterFrame.getVisibility() == View.VISIBLE) {
			filterFrame.setVisibility(View.GONE);
		} else {
			if (uploadSucceeded) {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
					Intent activityForResultIntent = new Intent();
					activityForResultIntent
							.setAction("com.leader.activity_for_result");
					activityForResultIntent.putExtra("result_code",
							RESULT_OK);
					activityForResultIntent.putExtra("request_code",
							requestCode);
					sendBroadcast(activityForResultIntent);
				} else {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
				PatrolUploadActivity.this.finish();
			} else {
				super.onBackPressed();
			}
		}
	
	}

	/**
	 * 加载 未上传的快访
	 */
	private void loadUnuploadedGalleries(boolean isSync) {
		// 准备
		if (isSync) {
			// A sync load starts over from an empty list; a paging call keeps what is held, and
			// the query offset below is the current pending-list size.
			unuploadedGalleries.clear();
			unuploadedFilteredGalleries.clear();
		}
		// Each page lands in a fresh list and is merged into the shared lists only after
		// classification.
		List<Gallery> galleries = new ArrayList<>();
		// 加载数据
		if (!TaskDao.getInstance(this).loadGalleryList(galleries, startTime, endTime, new FilterBean(), false, errorMsg, false, unuploadedGalleries.size(), PAGE_SIZE, isSync)) {
			// On failure the method returns before any merge, so the lists stay as they were, or
			// empty if a sync just cleared them.
			ToastUtil.showMsg(this, "数据获取失败！" + errorMsg.toString());
			return;
		}
       // Classification: a row whose isApply is false goes to pending. An applied row loads its
       // upload-type list; a first entry other than 1 sends it to workspace only, and a first
       // entry of 1 to pending only. An empty list puts the same object in both lists. For
       // example, upload types [2] go to workspace and [1] to pending.
       for(int i = 0; i < galleries.size(); i++) {
    	   if(galleries.get(i).isApply()) {
    		   Gallery gallery=galleries.get(i);
			     //根据是否上传判断
			    	TaskDao.getInstance(mContext).getGalleryUploadTypeList(gallery.getId(), gallery.getUploadTypeList(), errorMsg);
			    	if(CollectionUtil.isNotEmpty(gallery.getUploadTypeList())) {
			    		if(gallery.getUploadTypeList().get(0)!=1){
			    			workspaceGalleries.add(gallery);
			    		}
			    		else{
			    			unuploadedGalleries.add(gallery);
			    		}
			    	}
    		   else{
    			   // An applied row with no upload-type records appears in both tabs as one shared
    			   // object, so isChoice set in one tab shows in the other.
    			   workspaceGalleries.add(gallery);
    			   unuploadedGalleries.add(gallery);
    		   }
    	   }else {
    		   unuploadedGalleries.add(galleries.get(i));
    	   }	
    	   
       }
      // A second pass over the whole pending list, including earlier pages, removes rows through
      // the iterator, so nothing is skipped and no ConcurrentModificationException is thrown.
      Iterator<Gallery> ite = unuploadedGalleries.iterator();
       while (ite.hasNext()) {
			Gallery gallery = ite.next();
			// A row of gallery type 908 stays pending only while its task state is 1; the success
			// handler sets that state for uploaded 908 rows.
			if(gallery.getGalleryType()==908){
				if(gallery.getTaskState()!=1){
					ite.remove();
					continue;
				}
			}
							// A row with an empty type is dropped; filterData matches rows by this
							// type text.
							if(TextUtils.isEmpty(gallery.getType())){
								ite.remove();
								continue;
							}
							String shape = gallery.getShape();
							// The fallback shape is built only when both shape fields are empty,
							// and only from positive longitude and latitude; otherwise shape stays
							// empty and the row is removed below.
							if(TextUtils.isEmpty(shape)&&TextUtils.isEmpty(gallery.getShape1())){
								// 没有图形时以经纬度为中心生成一个小正方形
								if (gallery.getLon() > 0 && gallery.getLat() > 0) {
									// The four corners sit at angles (i/4 + 0.125)·2π, which are
									// 45°, 135°, 225° and 315°. Each adds cos·d to longitude and
									// sin·d to latitude, where d = lineDisPlay. The result is an
									// axis-aligned square with corners about ±3.18e-05 (0.7071·d)
									// from the point, about 6.36e-05 per side.
									GeometryFactory geometryFactory = new GeometryFactory();
									Coordinate[] co3 = new Coordinate[5];
									double lineDisPlay = 4.496605206422906e-05;
									for (int i = 0; i < 4; i++) {
										double at = ((double) i / 4 + 0.125d) * Math.PI * 2;
										double sin = Math.cos(at) * lineDisPlay;
										double cos = Math.sin(at) * lineDisPlay;
										co3[i] = new Coordinate(gallery.getLon() + sin,
												gallery.getLat() + cos);
									}
									// A JTS LinearRing must be closed, so the fifth coordinate
									// repeats the first; createLinearRing throws on an open ring.
									co3[4] = co3[0];
									LinearRing linear = geometryFactory.createLinearRing(co3);
									Polygon polygon = geometryFactory
											.createPolygon(linear, null);
									// The polygon's string form is WKT; it is parsed back and
									// re-emitted as WKT text. On a ParseException, shape stays
									// empty and the row is removed just below.
									WKTReader reader = new WKTReader();
									Geometry geometry = null;
									try {
										geometry = reader.read(String.valueOf(polygon));
										shape = geometry.toText();
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								// Only a non-empty shape is stored on the row; a row without one
								// is removed from the pending list.
								if(!TextUtils.isEmpty(shape)){
									gallery.setShape(shape);
								}
								else{
									ite.remove();
									continue;
								}
							}
		}
		
     		  
       
	}

	/** 加载已经上传的工作组快访 */
	private void loadUploadedGalleries(boolean isSync) {
		// 准备
		if (isSync) {
			// A sync load starts this query over at offset 0 with both workspace lists empty.
			workspaceGalleries.clear();
			workspaceFilteredGalleries.clear();
			uploadedRowCount = 0;
		}
		List<Gallery> galleries = new ArrayList<>();
		// 加载数据
		if (!TaskDao.getInstance(this).loadGalleryList(galleries, startTime, endTime, new FilterBean(), false, errorMsg, true, uploadedRowCount, PAGE_SIZE, isSync)) {
			// A failure returns before the offset moves, so the next attempt asks for the same
			// page.
			ToastUtil.showMsg(this, "数据获取失败！" + errorMsg.toString());
			return;
		}
		// The offset grows by the raw row count, including rows later routed to pending. For
		// example, 13 rows move it from 13 to 26; an empty page leaves it unchanged, which message
		// 291 reads as the end of paging.
		uploadedRowCount += galleries.size();

		// Same split as in loadUnuploadedGalleries, so rows from the uploaded query can also land
		// in the pending list.
		for(int i = 0; i < galleries.size(); i++) {
	    	   if(galleries.get(i).isApply()) {
	    		   Gallery gallery=galleries.get(i);
				     //根据是否上传判断
				    	TaskDao.getInstance(mContext).getGalleryUploadTypeList(gallery.getId(), gallery.getUploadTypeList(), errorMsg);
				    	if(CollectionUtil.isNotEmpty(gallery.getUploadTypeList())) {
				    		if(gallery.getUploadTypeList().get(0)!=1){
				    			workspaceGalleries.add(gallery);
				    		}
				    		else{
				    			unuploadedGalleries.add(gallery);
				    		}
				    	}
	    		   else{
	    			   workspaceGalleries.add(gallery);
	    			   unuploadedGalleries.add(gallery);
	    		   }
	    	   }else {
	    		   unuploadedGalleries.add(galleries.get(i));
	    	   }	
	    	   
	       }
		 // Only the 908 task-state rule is applied here; the type and shape checks run in
		 // loadUnuploadedGalleries alone.
		 Iterator<Gallery> ite = unuploadedGalleries.iterator();
			while (ite.hasNext()) {
				Gallery gallery = ite.next();
				if(gallery.getGalleryType()==908){
					if(gallery.getTaskState()!=1){
						ite.remove();
					}
				}
			}
	}

	/**
	 * clear() empties the previous list object, which an adapter still holding it also sees,
	 * before the field points to the new list from filterData. That is why setData and handler 291
	 * pass the new list to the adapters again.
	 */
	private void filterAndSortData(int tabIndex) {
		if (tabIndex == TAB_UNUPLOADED) {
			unuploadedFilteredGalleries.clear();
			unuploadedFilteredGalleries = filterData(unuploadedGalleries, filterBean);
			sortData(unuploadedFilteredGalleries, filterBean);
			selectAllFlag  = true;
			for (Gallery gallery : unuploadedFilteredGalleries) {
				if (!gallery.isChoice) {
					selectAllFlag = false;
					break;
				}
			}
			refreshSelAllView();
		} else {
			workspaceFilteredGalleries.clear();
			workspaceFilteredGalleries = filterData(workspaceGalleries, filterBean);
			sortData(workspaceFilteredGalleries, filterBean);
			selectAllFlag = true;
			for (Gallery gallery : workspaceFilteredGalleries) {
				if (!gallery.isChoice) {
					selectAllFlag = false;
					break;
				}
			}
			refreshSelAllView();
		}
		
	}
	
	/**
	 * 
	 * @param list
	 * @param filterBean
	 * @return 过滤后的快访列表
	 */
	private List<Gallery> filterData(List<Gallery> list, FilterBean filterBean) {
		// With no filters every row is copied. Otherwise a row is kept if any chosen label equals
		// its type, or if the label is "其他" (other) and the type is none of the ten named
		// categories; break keeps a row from being added twice. A null type never matches. For
		// example, filters [检查督导, 其他] keep a row typed 检查督导 by the first label.
		List<Gallery> filterData = new ArrayList<>();
		if (CollectionUtil.isEmpty(filterBean.getFilters())) {
			filterData.addAll(list);
		} else {
			for (Gallery gallery : list) {
				for (String kkTypeFilter : filterBean.getFilters()) {
					String plaqueFilter = gallery.getType();
					if (kkTypeFilter != null
							&& plaqueFilter != null) {
						if (kkTypeFilter.equals("其他")) {
							if (!(plaqueFilter.equals("实地调研")
									|| plaqueFilter.equals("检查督导")
									|| plaqueFilter.equals("农房审批")
									|| plaqueFilter.equals("批后监管")
									|| plaqueFilter.equals("耕地保护")
									|| plaqueFilter.equals("整治项目跟踪")
									|| plaqueFilter.equals("土地违法巡查")
									|| plaqueFilter.equals("矿山违法巡查")
									|| plaqueFilter.equals("地质灾害隐患点巡查")
									|| plaqueFilter.equals("测量标志点巡查"))) {
								filterData.add(gallery);
								break;
							}
						} else {
							if (plaqueFilter.equals(kkTypeFilter)) {
								filterData.add(gallery);
								break;
							}
						}
					}
				}
			}
		}
		return filterData;
	}
	
	private List<SortOption> sortOptions = new ArrayList<>(); // 排序选项列表

	/**
	 * 获取选中项目
	 * 
	 * @return 选中项目
	 */
	private List<Gallery> getUploadGalleryList() {
		// Builds a new list on each call from the chosen rows in every group; callers call it
		// several times per action, each time reading the current flags.
		List<Gallery> galleries = new ArrayList<>();
			for (GroupGallery  group  :  groupGalleries) {
				List<Gallery> gallerys = group.getGalleries();
				if(gallerys!=null){
					for(Gallery gallery : gallerys) {
						if (gallery.isChoice) {
							galleries.add(gallery);
						}
					}
				}
			}
		return galleries;
	}

	
	
	/** 提交到工作组 */
	private void uploadToMyWithoutSyn() {
		// The empty and over-ten checks are repeated in upload after confirmation, where the
		// selection is read again.
		if (getUploadGalleryList().size() == 0) {
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}

		if (getUploadGalleryList().size() > 10) {
			ToastUtil.showMsg(mContext,
					"一次性上传个数不能超过10个！");
			return;
		}

		final TwoButtonDialog dialog = new TwoButtonDialog(mContext,
				"工作组", "工作组可查看提交的任务！");
		dialog.show();
		LayoutParams params = dialog.getWindow().getAttributes();
		// The width is set after show() so the dialog window exists; it stretches the dialog to
		// the full display width.
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.setLeftButtonText("取消");
		dialog.setRightButtonText("确定");
		dialog.setListener(new TwoButtonDialog.ButtonClickListener() {

			@Override
			public void onRightButtonClick() {
				dialog.dismiss();
				// Upload type 1 without shapes; handler 11 then writes type-1 records whose remote
				// id is the local id.
				upload(1, false);
			}

			@Override
			public void onLeftButtonClick() {
				dialog.dismiss();
			}
		});

	}
	

	/** 提交巡查拍照 带图斑 */
	private void uploadToOrganWithSyn() {
		if (getUploadGalleryList().size() == 0) {
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}

		if (getUploadGalleryList().size() > 10) {
			ToastUtil.showMsg(mContext,
					"一次性上传个数不能超过10个！");
			return;
		}

		// The prompt is grey-font HTML rendered to styled text by Html.fromHtml.
		String message = " <font color=\"#333333\">";
		String content = "是否提交巡查拍照";
		message += content + "</font>";
		CharSequence textInfo = Html.fromHtml(message);

		final TwoButtonDialog dialog = new TwoButtonDialog(mContext,
				"", textInfo);
		dialog.show();
		LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.setLeftButtonText("取消");
		dialog.setRightButtonText("确定");
		dialog.setListener(new TwoButtonDialog.ButtonClickListener() {

			@Override
			public void onRightButtonClick() {
				dialog.dismiss();
				// Upload type 2 with shapes; handler 11 then maps local ids to new server ids for
				// the records.
				upload(2, true);
			}

			@Override
			public void onLeftButtonClick() {
				dialog.dismiss();
			}
		});
	}

	/** 提交巡查拍照 不带图斑 */
	private void uploadToOrganWithoutSyn() {
		if (getUploadGalleryList().size() == 0) {
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}

		if (getUploadGalleryList().size() > 10) {
			ToastUtil.showMsg(mContext,
					"一次性上传个数不能超过10个！");
			return;
		}

		String message = " <font color=\"#333333\">";
		String content = "是否提交巡查拍照";
		message += content + "</font>";
		CharSequence textInfo = Html.fromHtml(message);

		final TwoButtonDialog dialog = new TwoButtonDialog(mContext,
				"", textInfo);
		dialog.show();
		LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.setLeftButtonText("取消");
		dialog.setRightButtonText("确定");
		dialog.setListener(new TwoButtonDialog.ButtonClickListener() {

			@Override
			public void onRightButtonClick() {
				dialog.dismiss();
				// Upload type 2 without shapes.
				upload(2, false);
			}

			@Override
			public void onLeftButtonClick() {
				dialog.dismiss();
			}
		});
	}

	
	/**
	 * 上传到工作台
	 */
	private void uploadToWorkSpaceSyn() {
		// Reached from uploadToCould for type-908 rows; it confirms and then uploads with type 2
		// and no shapes.
		if (getUploadGalleryList().size() == 0) {
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}

		if (getUploadGalleryList().size() > 10) {
			ToastUtil.showMsg(mContext,
					"一次性上传个数不能超过10个！");
			return;
		}
		final TwoButtonDialog dialog = new TwoButtonDialog(mContext,
				"提交外业成果", "是否将任务上传到云端？");
		dialog.show();
		LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.setLeftButtonText("取消");
		dialog.setRightButtonText("确定");
		dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
          
			@Override
			public void onRightButtonClick() {
				dialog.dismiss();
				upload(2, false);
			}

			@Override
			public void onLeftButtonClick() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Created fresh in uploadData; each outcome message (11 or 12) dismisses it.
	 */
	DataExportDialog progressDialog;
	/**
	 * 上传用的handler
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) { // 导出并上传成功
				// Reads the selection again, so it relies on groupGalleries still holding the
				// choices made when the upload began.
				List<Gallery> galleries = getUploadGalleryList();
				// For each uploaded row: the applied flag is set true, the draw-shape flag false,
				// 908 task state 1, and drone state 2 with the current time. A failure in the
				// first three dismisses the dialog, toasts and returns, leaving earlier rows
				// updated and skipping records and reload. A drone-state failure only toasts and
				// the loop goes on.
				for (int i = 0; i < galleries.size(); i++) {
					if (!TaskDao.getInstance(PatrolUploadActivity.this)
							.updateIsApplyById(galleries.get(i).getId(), true,
									errorMsg)) {
						progressDialog.dismiss();
						Toast.makeText(
								getApplicationContext(),
								"上传失败" + errorMsg.toString(),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!TaskDao.getInstance(PatrolUploadActivity.this)
							.updateIsDrawShape(galleries.get(i).getId(), false,
									errorMsg)) {
						progressDialog.dismiss();
						Toast.makeText(
								getApplicationContext(),
								"上传失败" + errorMsg.toString(),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The pending loader keeps 908 rows only with task state 1, so this update
					// decides how the row is listed after reload.
					if (galleries.get(i).getGalleryType() == 908) {
						if (!TaskDao.getInstance(PatrolUploadActivity.this)
								.updateGalleryTaskState(
										galleries.get(i).getId(), 1, errorMsg)) {
							progressDialog.dismiss();
							Toast.makeText(
									getApplicationContext(),
									"上传失败" + errorMsg.toString(),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

					if (!TaskDao
							.getInstance(mContext.getApplicationContext())
							.updateDroneStateAndTime(
									"",
									galleries.get(i).getId(),
									2,
									System.currentTimeMillis(), errorMsg)) {
						progressDialog.dismiss();
						Toast.makeText(
								getApplicationContext(),
								"上传失败" + errorMsg.toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
				// msg.obj must hold the Integer upload type; a null or non-Integer value throws
				// here.
				int uploadType = (Integer) msg.obj;
				// Type 1 records use the local id as the remote id; 908 rows are recorded with
				// type 3, all others with the upload type.
				if (uploadType == 1) {
					for (Gallery gallery : galleries) {

						UploadRecordBean bean;
						bean = gallery.getGalleryType() == 908 ? new UploadRecordBean(
								gallery.getId(),
								3,
								System.currentTimeMillis() + "", gallery.getId())
								: new UploadRecordBean(gallery.getId(),
										uploadType, System.currentTimeMillis()
												+ "", gallery.getId());
						if (!TaskDao.getInstance(mContext).addUploadRecord(
								bean, errorMsg)) {
							Toast.makeText(mContext, errorMsg.toString(),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (uploadType == 2) {
					// Type 2 records take the new server id from the OrgNetBackEntity whose old id
					// equals the row id. The break stops at the first match; a row without a match
					// gets no record, and an empty or null entity list writes none.
					List<OrgNetBackEntity> orgNetBackEntities = UptmpDbManager
							.getInstance(mContext).getOrgNetBackEntities();
					if (orgNetBackEntities != null
							&& orgNetBackEntities.size() != 0) {
						for (Gallery gallery : galleries) {
							for (OrgNetBackEntity orgNetBackEntity : orgNetBackEntities) {
								if (orgNetBackEntity.getOldId().equals(
										gallery.getId())) {
									UploadRecordBean bean;
									bean = gallery.getGalleryType() == 908 ? new UploadRecordBean(
											gallery.getId(),
											3,
											System.currentTimeMillis() + "",
											orgNetBackEntity.getNewId())
											: new UploadRecordBean(
													gallery.getId(), uploadType,
													System.currentTimeMillis()
															+ "",
													orgNetBackEntity.getNewId());
									if (!TaskDao.getInstance(mContext)
											.addUploadRecord(bean, errorMsg)) {
										Toast.makeText(mContext,
												errorMsg.toString(),
												Toast.LENGTH_SHORT).show();
									}

									break;
								}
							}
						}
					}
				}
				// Reload order matters. A full sync reload, then filter and sort, then setData,
				// which regroups and clears every isChoice, so refreshChooseNum then shows 0. The
				// dialog closes only after the new lists are bound.
				reloadData(true);
				filterAndSortData(currentTab);
				setData(currentTab);
				refreshChooseNum();
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT)
						.show();
				uploadSucceeded = true;
			} else if (msg.what == 12) { // 导出失败
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"上传失败：" + errorMsg.toString(), Toast.LENGTH_SHORT).show();
			} else if (msg.what == 13) { // 更新进度
				// arg1 and arg2 are passed through unchanged as the progress values.
				progressDialog.updateProgress(msg.arg1, msg.arg2);
			}else if(msg.what == 291) {//加载更多
				// The offset is saved before loading so progress can be judged. For example, 13
				// before and 26 after re-enables paging; 13 before and 13 after leaves canLoadMore
				// false, and no further page is requested.
				int loaded = uploadedRowCount;
				loadUploadedGalleries(false);
				filterAndSortData(currentTab);
				// The footer added by the scroll listener is removed from both lists once the page
				// is in.
				uploadedListView.removeFooterView(footerView);
				unuploadedListView.removeFooterView(footerView);
				// Paging goes on only while a page still brings rows.
				canLoadMore = uploadedRowCount > loaded;
               
				if (unuploadedAdapter != null) {
                    unuploadedAdapter.notifyDataSetChanged();
				}
				// filterAndSortData replaced workspaceFilteredGalleries with a new object, so the
				// adapter must be given it before notifying.
				if (uploadedAdapter != null) {
					uploadedAdapter.updateData(workspaceFilteredGalleries, TAB_UPLOADED);
					uploadedAdapter.notifyDataSetChanged();
					}
			}
		}
	};
	/**
	 * @param uploadType
	 *            提交到工作组或者单位工作组
	 * @param isUploadSyn
	 *            提交带不带图斑
	 */
	private void upload(final int uploadType, final boolean isUploadSyn) {
		
			// Checks run in order (online login, network, non-empty, at most ten), and the first
			// failure shows its toast and stops the upload.
			if (!app.isOnlineLogin()) {
				ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
				return;
			}
			
			if (!ConnectUtil.isNetworkConnected(mContext)) {
				ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
				return;
			}
			if (getUploadGalleryList().size() == 0) {
				ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
				return;
			}
			if (getUploadGalleryList().size() > 10) {
				ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
				return;
			}
			//部分随手拍未采集实地照片时提醒
			if (TaskDao.getInstance(mContext).isUploadPending(getUploadGalleryList())) {
				// When some selected rows lack field photos, the user must confirm first; only the
				// positive button continues to uploadData, with the same type and shape flag.
				final HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null,
	                    "有部分随手拍未采集实地照片,\n是否提交？", 2);
				dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
					
					@Override
					public void onPositiveClick(HighlightMessageDialog clickedDialog) {
						dialog.dismiss();
						uploadData(uploadType, isUploadSyn);
					}
					
					@Override
					public void onNegativeClick(HighlightMessageDialog clickedDialog) {
						clickedDialog.dismiss();
					}
				});
				dialog.show();
				// The size fractions are applied after show(), once the dialog window exists.
				dialog.setSize(0.9, 0.23);
			}
			else {
				uploadData(uploadType, isUploadSyn);
			}
		
		
		
	}
	
	private void uploadData(final int uploadType, final boolean isUploadSyn){
		// A fresh progress dialog per upload, with the target word shown in red through HTML.
		progressDialog = new DataExportDialog(mContext);
		String cloudType = "云端";

		String message = " <font color=\"#333333\">";
		String content = "打包上传至</font>";
		message += content;
		message += "<font color=\"#fa5148\">" + cloudType + "</font>";
		CharSequence textInfo = Html.fromHtml(message);
		progressDialog.setTitle(textInfo);
		progressDialog.setShowTitleBar(true);
		// Not cancelable and with the cancel button hidden, so only handler messages 11 or 12
		// close it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setCancelVisible(false);
		// Export and upload run off the main thread; every result goes back through
		// messageHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 打包导出图斑成果
				if (UptmpDbManager.getInstance(PatrolUploadActivity.this).exportGalleryToUptmpDb(
						errorMsg, null, getUploadGalleryList(), null)) {
					UptmpDbManager uptmpDbManager = UptmpDbManager
							.getInstance(PatrolUploadActivity.this);
					uptmpDbManager.startUpload(app, null, uploadType,
							isUploadSyn, getUploadGalleryList(), null, messageHandler,
							errorMsg);
				} else {
					// A failed export posts code 12, whose handler shows the errorMsg text.
					Message msg = new Message();
					msg.what = 12;
					msg.obj = errorMsg.toString();
					messageHandler.sendMessage(msg);
					return;
				}
			}
		}).start();
		
	}

	/**
	 * Only the first selected row picks the route: 909 or 907 upload with shapes, 908 through the
	 * workspace dialog, and any other type does nothing. The child-click handler keeps the
	 * selection inside one group.
	 */
	private void uploadToCould() {
		if (getUploadGalleryList().size() == 0) {
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}
		if (getUploadGalleryList().size() > 10) {
			ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
			return;
		}
		Gallery gallery = getUploadGalleryList().get(0);
		if ((gallery.getGalleryType() == 909) || (gallery.getGalleryType() == 907)) {
			uploadToOrganWithSyn();
		} else if (gallery.getGalleryType() == 908) {
			uploadToWorkSpaceSyn();
		}
	}

	/**
	 * Uses views found in initView, so it must run after it.
	 */
	private void initClick() {
		platformIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PlatformActivity.class);
				startActivity(intent);
			}
		});
		
		selectAllLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the select-all state and applies it to each shown pending row; these are
				// the same objects the groups hold, so the grouped list sees the change.
				selectAllFlag = !selectAllFlag;
				refreshSelAllView();
				if (currentTab == TAB_UNUPLOADED) {
					for (int i = 0; i < unuploadedFilteredGalleries.size(); i++) {
						unuploadedFilteredGalleries.get(i).isChoice = selectAllFlag;
					}
					if (unuploadedAdapter != null) {
						unuploadedAdapter.notifyDataSetChanged();	
					}
				}
			}
		});
		
		unuploadTabTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs resets filters, sort icon and every choice in that tab's raw list
				// before rebuilding, so nothing chosen earlier carries into the upload.
				currentTab = TAB_UNUPLOADED;
				refreshUploadTypeView();
				filterBean = new FilterBean();
				refreshSortTimeIv();
				for(Gallery gallery:unuploadedGalleries){
					gallery.isChoice = false;
				}
				//界面数据处理
				filterAndSortData(currentTab);
				setData(currentTab);
			}
		});
		uploadedTabTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTab = TAB_UPLOADED;
				refreshUploadTypeView();
				filterBean = new FilterBean();
				refreshSortTimeIv();
				for(Gallery gallery:workspaceGalleries){
					gallery.isChoice = false;
				}
				//界面数据处理
				filterAndSortData(currentTab);
				setData(currentTab);
			}
		});

		uploadMyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadToMyWithoutSyn();
			}
		});

		uploadOrganBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadToOrganWithoutSyn();
			}
		});

		// These three, and reset and ok below, are handled by the activity's own onClick switch.
		timeSortView.setOnClickListener(this);
		filterView.setOnClickListener(this);
		filterFrame.setOnClickListener(this);
		// Consuming every touch on the panel keeps taps inside it from reaching filterFrame, whose
		// click closes the panel.
		filterParentLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		// Expands or collapses the category panel and flips the arrow to match.
		kplxTopLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kplxPanel.getVisibility() == View.VISIBLE) {
					kplxPanel.setVisibility(View.GONE);
					kplxArrowIv.setImageResource(R.drawable.arror_down);
				} else {
					kplxPanel.setVisibility(View.VISIBLE);
					kplxArrowIv.setImageResource(R.drawable.arror_up);
				}
			}
		});

		// A chip only toggles its selected state; filters take effect when ok reads these states.
		for (final View view : filterViews) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setSelected(!view.isSelected());
				}
			});
		}

		resetTv.setOnClickListener(this);
		okTv.setOnClickListener(this);
		uploadTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadToCould();
			}
		});

		// Looked up here rather than in initView. Confirming hides the banner and stores false
		// under the fristUpload key.
		uploadWarningLayout = (RelativeLayout) findViewById(R.id.upload_warring_rl);
		uploadInfoContentTv = (TextView) findViewById(R.id.upload_info_content);
		confirmTv = (TextView) findViewById(R.id.comform_tv);
		confirmTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadWarningLayout.setVisibility(View.GONE);
				SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristUpload", false);
			}
		});
	}

	private void initView() {
		// 快访列表界面
		
		if (loadingDialog == null) {
			// Created once per activity; the null check keeps a repeat call from making a second
			// dialog.
			loadingDialog = new ImageLoseDialog(m_Activity);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
		}
		platformIv = (ImageView)findViewById(R.id.title_iv_platform);
		platformIv.setVisibility(View.GONE);
		unuploadTabTv = (TextView) findViewById(R.id.tv_wei_upload);
		uploadedTabTv = (TextView) findViewById(R.id.tv_yi_upload);
		emptyLayout = (LinearLayout) findViewById(R.id.activity_data_upload_none);
		emptyTv = (TextView) findViewById(R.id.tv_data_upload_name);
		
		// hide
        View groupView = findViewById(R.id.actiivty_upload_ybrw_group);
        View dividerView = findViewById(R.id.activity_upload_ybrw_divider);
        groupView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
		
		uploadedListView = (ListView) findViewById(R.id.data_yi_upload_lv);
		unuploadedListView = (ListView) findViewById(R.id.data_wei_upload_lv);
		expandListView = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist);
		// The footer is added once before any adapter is set and removed at once. On older Android
		// versions this lets addFooterView work later, after setAdapter, with no footer shown
		// until a page loads.
		footerView = getLayoutInflater().inflate(R.layout.footer, null);
		uploadedListView.addFooterView(footerView);
		// Only the uploaded list drives paging; the listener checks that list's last visible
		// position.
		uploadedListView.setOnScrollListener(new ScrollLoadListener());
		uploadedListView.removeFooterView(footerView);

		uploadBtnLayout = (LinearLayout) findViewById(R.id.rl_upload_btn);
		// 上传 到个人工作组
		uploadMyBtn = findViewById(R.id.activity_data_upload_my);
		// 上传 到单位工作组
		uploadOrganBtn = findViewById(R.id.activity_data_upload_organ);
		uploadTipTv = (TextView) findViewById(R.id.activity_upload_tip);
		uploadTipTv.setText("声明：同步数据保存在个人云盘，提交至单位的数据保存在单位云盘，其他单位和个人均无法查看");
		tvUploadTip = (TextView) findViewById(R.id.tv_upload_tip);
		tvUploadTip.setVisibility(View.GONE);
		uploadTipTv.setVisibility(View.GONE);

		// hasInstitution must be set before this line, which onCreate does.
		uploadOrganBtn.setEnabled(hasInstitution);

		selectAllLayout = (LinearLayout) findViewById(R.id.upload_select);
		selectAllGrayIv = (ImageView) findViewById(R.id.upload_gray_iv);
		selectAllBlueIv = (ImageView) findViewById(R.id.upload_blue_iv);
		filterTitleLayout = (LinearLayout) findViewById(R.id.filter_title_ll);
		timeSortView = findViewById(R.id.activity_upload_time);
		timeTv = (TextView) findViewById(R.id.time_tv);
		sortTimeIv = (ImageView) findViewById(R.id.sort_img_time);
		

		filterView = findViewById(R.id.activity_upload_filter);
		filterView.setVisibility(View.GONE);
		
		filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
		filterParentLayout = (LinearLayout) findViewById(R.id.filter_parent_ll);

		// 快访类型
		kplxTopLayout = findViewById(R.id.activity_upload_filter_kplx_top);
		kplxArrowIv = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv);
		ytjTv = (TextView) findViewById(R.id.ytj_tv);
		wtjTv = (TextView) findViewById(R.id.wtj_tv);
		// filterViews holds two state chips and eleven task-type chips in this order; their
		// trimmed texts are the labels filterData compares with row types.
		filterViews.add(ytjTv);
		filterViews.add(wtjTv);

		// 任务类型
		kplxPanel = (LinearLayout) findViewById(R.id.snap_kplx_p);
		sddyTv = (TextView) findViewById(R.id.sddy_tv);
		jcjdTv = (TextView) findViewById(R.id.jcjd_tv);
		nfspTv = (TextView) findViewById(R.id.nfsp_tv);
		phjgTv = (TextView) findViewById(R.id.phjg_tv);
		gdbhTv = (TextView) findViewById(R.id.gdbh_tv);
		zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv);
		tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv);
		kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv);
		dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv);
		clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv);
		qtTv = (TextView) findViewById(R.id.qt_tv);
		
		filterViews.add(sddyTv);
		filterViews.add(jcjdTv);
		filterViews.add(nfspTv);
		filterViews.add(phjgTv);
		filterViews.add(gdbhTv);
		filterViews.add(zzxmgzTv);
		filterViews.add(tdwfxcTv);
		filterViews.add(kswfxcTv);
		filterViews.add(dzzhyhxcTv);
		filterViews.add(clbzxcTv);
		filterViews.add(qtTv);

		resetTv = (TextView) findViewById(R.id.reset);
		okTv = (TextView) findViewById(R.id.ok);
		
		// Assigns fields declared lower in the class; setUploadNum relies on them being set.
		uploadNumTv = (TextView) findViewById(R.id.upload_num_tv);
		uploadTv = (TextView)findViewById(R.id.upload_tv);
	}

	/**
	 * 刷新选择个数
	 */
	private void refreshChooseNum() {
		// Counts chosen rows across all groups; the count resets to 0 whenever setData rebuilds
		// the groups.
		int size = 0;
		if( CollectionUtil.isNotEmpty(groupGalleries)){
			for (GroupGallery  group  :  groupGalleries) {
				List<Gallery> gallerys = group.getGalleries();
				if(gallerys!=null){
					for(Gallery gallery : gallerys) {
						if (gallery.isChoice) {
							size =size+1;
						}
					}
				}
			}
		}
		setUploadNum(size);
	}
	
	/**
	 * 刷新选择按钮
	 */
	private void refreshSelAllView() {
		// Shows the blue icon when all are chosen and the grey one otherwise; exactly one is
		// visible.
		if (selectAllFlag) {
			selectAllBlueIv.setVisibility(View.VISIBLE);
			selectAllGrayIv.setVisibility(View.GONE);
		} else {
			selectAllBlueIv.setVisibility(View.GONE);
			selectAllGrayIv.setVisibility(View.VISIBLE);
		}
	}
	
	
	 /**上传显示个数*/
	  private TextView uploadNumTv;
	  private TextView uploadTv;
	  
	  public void setUploadNum(int uploadNum) {
			// uploadNumTv is null until initView runs, so an earlier call changes nothing.
			if (uploadNumTv!=null) {
				uploadNumTv.setText("选择："+uploadNum);
			}
		}
	/**
	 * 刷新排序按钮
	 */
	private void refreshSortTimeIv() {
		// Always shows the descending icon; it is used right after the filter is replaced by one
		// with no sort field.
		sortTimeIv.setImageResource(R.mipmap.drop);
	}

	/**
	 * 刷新上传点击事件
	 */
	private void refreshUploadTypeView() {
		// The pending tab shows the grouped list and the upload buttons; the uploaded tab shows
		// the flat list and the filter bar. The active tab is disabled, so tapping it again does
		// not reset filters or choices.
		if (currentTab == TAB_UNUPLOADED) {
			uploadedTabTv.setTextColor(Color.parseColor("#2F86FA"));
			unuploadTabTv.setTextColor(Color.parseColor("#FFFFFF"));
			unuploadTabTv.setBackgroundResource(R.drawable.left_1);
			uploadedTabTv.setBackgroundResource(R.drawable.right_2);
			unuploadTabTv.setEnabled(false);
			uploadedTabTv.setEnabled(true);
			uploadBtnLayout.setVisibility(View.VISIBLE);
			uploadTipTv.setVisibility(View.GONE);
			uploadedListView.setVisibility(View.GONE);
			unuploadedListView.setVisibility(View.GONE);
			selectAllLayout.setVisibility(View.INVISIBLE);
			expandListView.setVisibility(View.VISIBLE);
			filterTitleLayout.setVisibility(View.GONE);
		} else {
			uploadedTabTv.setTextColor(Color.parseColor("#FFFFFF"));
			unuploadTabTv.setTextColor(Color.parseColor("#2F86FA"));
			unuploadTabTv.setBackgroundResource(R.drawable.left_2);
			uploadedTabTv.setBackgroundResource(R.drawable.right_1);
			unuploadTabTv.setEnabled(true);
			uploadedTabTv.setEnabled(false);
			uploadBtnLayout.setVisibility(View.GONE);
			uploadTipTv.setVisibility(View.GONE);
			uploadedListView.setVisibility(View.VISIBLE);
			unuploadedListView.setVisibility(View.GONE);
			selectAllLayout.setVisibility(View.INVISIBLE);
			expandListView.setVisibility(View.GONE);
			filterTitleLayout.setVisibility(View.VISIBLE);
		}
	}
    private List<Gallery> cachedGalleries1 = new ArrayList<>(); 
    private List<Gallery> cachedGalleries2 = new ArrayList<>(); 
	/**
	 * @param currentTab "待上传"或者"已上传"
	 */
	private void  setData(int currentTab) {
		// Hides the empty view first; each branch below shows it again only when its list is
		// empty.
		emptyLayout.setVisibility(View.GONE);
		if (currentTab == TAB_UNUPLOADED) {
			if (unuploadedFilteredGalleries.size() != 0) {
				uploadBtnLayout.setVisibility(View.VISIBLE);
				expandListView.setVisibility(View.VISIBLE);
				// The flat adapter is created once and later given the current filtered list,
				// since filterAndSortData replaces that list object.
				if (unuploadedAdapter == null) {
					unuploadedAdapter = new com.garralin.cloudquery_leader.gallery.upload.GalleryUploadAdapter(
							unuploadedFilteredGalleries, app.getRoleId(), TAB_UNUPLOADED);
				} else {
					unuploadedAdapter.updateData(unuploadedFilteredGalleries, TAB_UNUPLOADED);
				}
				
				// Both branches rebuild the groups the same way and clear each isChoice. A 909 row
				// with a null or empty fromId goes to my list; other 909 rows and 907 rows go to
				// the shared list; other types go to neither. Only the first group is added, so
				// only unshared 909 rows are listed.
				if (groupAdapter == null) {
					groupGalleries.clear();
					List<Gallery> myList = new ArrayList<Gallery>();
					List<Gallery> sampleList = new ArrayList<Gallery>();
					for (Gallery gallery : unuploadedFilteredGalleries) {
						gallery.isChoice = false;
						if(gallery.getGalleryType() == 909) {
							if(gallery.getFromId() == null||gallery.getFromId().equals("")) {
								//没有分享过
								myList.add(gallery);
							} else {
								sampleList.add(gallery);
							}
						}else if(gallery.getGalleryType() == 907) {
							sampleList.add(gallery);
						}
					}
					GroupGallery myTask = new GroupGallery();//我的巡查
					myTask.setGalleries(myList);
					myTask.setGALLERY_TYPE(909);
					myTask.setGroupName("我的巡查");
					GroupGallery samplePoint = new GroupGallery();//分享的随手拍
					samplePoint.setGalleries(sampleList);
					samplePoint.setGALLERY_TYPE(907);
					samplePoint.setGroupName("分享的随手拍");

					groupGalleries.add(myTask);

					groupAdapter = new GroupGalleryAdapter(PatrolUploadActivity.this,app.getRoleId(),groupGalleries);
				}else {
					groupGalleries.clear();
					List<Gallery> myList = new ArrayList<Gallery>();
					List<Gallery> sampleList = new ArrayList<Gallery>();
					for (Gallery gallery : unuploadedFilteredGalleries) {
						gallery.isChoice = false;
						if(gallery.getGalleryType() == 909) {
							if(gallery.getFromId() == null||gallery.getFromId().equals("")) {
								//没有分享过
								myList.add(gallery);
							} else {
								sampleList.add(gallery);
							}
						}else if(gallery.getGalleryType() == 907) {
							sampleList.add(gallery);
						}
					}
					GroupGallery myTask = new GroupGallery();//我的巡查
					myTask.setGalleries(myList);
					myTask.setGALLERY_TYPE(909);
					myTask.setGroupName("我的巡查");
					GroupGallery samplePoint = new GroupGallery();//分享的随手拍
					samplePoint.setGalleries(sampleList);
					samplePoint.setGALLERY_TYPE(907);
					samplePoint.setGroupName("分享的随手拍");

					groupGalleries.add(myTask);

					groupAdapter.refreshData(groupGalleries);
				}
				
				// The adapter is set again on each bind, then every group is expanded so children
				// show without a tap.
				expandListView.setAdapter(groupAdapter);
				for (int i = 0; i < groupGalleries.size(); i++) {
					expandListView.expandGroup(i);
				}
				// Choosing is limited to one group: a tap clears every other group and its rows,
				// then toggles the tapped row. The group is marked selected when all its rows are
				// chosen; for example, two of three chosen plus a tap on the third sets it true.
				// Returning true consumes the click.
				expandListView.setOnChildClickListener(new OnChildClickListener() {
					
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
							long id) {
						GroupGallery group = groupGalleries.get(groupPosition);
						if(group !=null) {
							boolean isAll = true;
							for(int j = 0; j < groupGalleries.size(); j++) {
								if(!groupGalleries.get(j).equals(group)){
									groupGalleries.get(j).setSelect(false);
									List<Gallery> secondList = groupGalleries.get(j).getGalleries();
									if(secondList != null) {
										for (Gallery gallery : secondList) {
											gallery.isChoice = false;
										}
									}
	
								} 
							}
							List<Gallery> secondList = group.getGalleries();
							if(secondList != null) {
								Gallery choiceGallery = secondList.get(childPosition);
                           choiceGallery.isChoice = ! choiceGallery.isChoice;
							} 
                           for(Gallery gallery :secondList) {
                        	   if(!gallery.isChoice) {
                        		   isAll = false;
                        	   }
                           }
							group.setSelect(isAll);
						}
						refreshChooseNum();
							groupAdapter.notifyDataSetChanged();
						return true;
					}
				});
				unuploadedListView.setAdapter(unuploadedAdapter);
				// Toggles one flat-list row and recomputes the select-all flag: true only if no
				// shown row is unchosen.
				unuploadedAdapter.setItemClickListener(new com.garralin.cloudquery_leader.gallery.upload.GalleryUploadAdapter.OnUploadItemClickListener() {

					@Override
					public void onItemClick(int position) {
							unuploadedFilteredGalleries.get(position).isChoice = !unuploadedFilteredGalleries.get(position).isChoice;
						unuploadedAdapter.notifyDataSetChanged();
						selectAllFlag  = true;
						for (int i = 0; i < unuploadedFilteredGalleries.size(); i++) {
							if (!unuploadedFilteredGalleries.get(i).isChoice) {
								selectAllFlag = false;
								break;
							}
						}
						refreshSelAllView();
					}
				});
			} else {
				// With nothing pending, the buttons and list are hidden and the empty message is
				// shown.
				uploadBtnLayout.setVisibility(View.GONE);
				expandListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyTv.setText("您暂时没有待提交数据");
			}
		} else if (currentTab == TAB_UPLOADED) {
			uploadBtnLayout.setVisibility(View.GONE);
			if (workspaceFilteredGalleries.size() != 0) {
				uploadedListView.setVisibility(View.VISIBLE);
				if (uploadedAdapter == null) {
					uploadedAdapter = new com.garralin.cloudquery_leader.gallery.upload.GalleryUploadAdapter(
							workspaceFilteredGalleries, app.getRoleId(), TAB_UPLOADED);
				} else {
					uploadedAdapter.updateData(workspaceFilteredGalleries, TAB_UPLOADED);
				}
				// The adapter is set again on each bind, which returns the list to its top.
				uploadedListView.setAdapter(uploadedAdapter);

			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				uploadedListView.setVisibility(View.GONE);
				emptyTv.setText("您暂时没有已提交数据");
			}
		}
	}

	private void sortData(int currentTab) {
		// Picks the shown list of the given tab, then sorts it in place with the current filter.
		List<Gallery> list = (currentTab == TAB_UNUPLOADED ? unuploadedFilteredGalleries: workspaceFilteredGalleries);
		sortData(list, filterBean);
	}
	
	
	
	private void sortData(List<Gallery> list, FilterBean filterBean) {
		// Sorts only by last-modify time; any other field, or a sort that is neither ASC nor DESC,
		// returns with the order unchanged.
		if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
			
			Comparator<Gallery> comparator;
			
			if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
				comparator = new Comparator<Gallery>() {
					@Override
					public int compare(Gallery o1, Gallery o2) {
						String o1TimeStr = StringUtil.getString(
								o1.getLastModifyTime(), "null", "");
						String o2TimeStr = StringUtil.getString(
								o2.getLastModifyTime(), "null", "");
						// Times are compared as text, so the order matches time order only for
						// strings of equal width; for example, "10" sorts before "9".
						return o1TimeStr.compareTo(o2TimeStr);
					}
				};
			} else if(filterBean.getSort() == FilterBean.SortInfo.DESC) {
				comparator = new Comparator<Gallery>() {
					@Override
					public int compare(Gallery o1, Gallery o2) {
						// Swapping the two inputs reverses the ascending comparison to give
						// descending order.
						String o2TimeStr = StringUtil.getString(
								o1.getLastModifyTime(), "null", "");
						String o1TimeStr = StringUtil.getString(
								o2.getLastModifyTime(), "null", "");
						return o1TimeStr.compareTo(o2TimeStr);
					}
				};
			}else {
				return;
			}
			// Collections.sort is stable, so rows with equal times keep their filtered order.
			Collections.sort(list, comparator);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_upload_time:
			// Time sort cycles: with no field set it goes to ascending; on the time field it flips
			// ascending and descending; from the name field it goes to ascending. The field is
			// then set to time, and the list is sorted and rebound below.
			FilterBean.SortField sortField = filterBean.getSortField();
			if (sortField == null) {
				sortTimeIv.setImageResource(R.mipmap.rise);
				filterBean.setSort(FilterBean.SortInfo.ASC);
			} else {
				if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
					if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
						filterBean.setSort(FilterBean.SortInfo.DESC);
						sortTimeIv.setImageResource(R.mipmap.drop);
					} else {
						filterBean.setSort(FilterBean.SortInfo.ASC);
						sortTimeIv.setImageResource(R.mipmap.rise);
					}
				} else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
					sortTimeIv.setImageResource(R.mipmap.rise);
					filterBean.setSort(FilterBean.SortInfo.ASC);
				}
			}
			filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
			sortData(currentTab);
			break;

		case R.id.activity_upload_filter:
			// Before opening, each chip's selected state is rebuilt from the current filters by
			// matching chip text, so unconfirmed chip taps from earlier are dropped.
			if (filterFrame.getVisibility() == View.GONE) {
				if (filterBean != null) {
					for (View view2 : filterViews) {
						view2.setSelected(false);
					}
					List<String> filters = filterBean.getFilters();
					if (filters != null) {
						for (String kkType : filters) {
							for (View view2 : filterViews) {
								if (kkType.equals(((TextView) view2).getText()
										.toString().trim())) {
									view2.setSelected(true);
									break;
								}
							}
						}
					}

				}
				filterFrame.setVisibility(View.VISIBLE);
			}
			return;

		case R.id.filter_frame:
			// A tap on the dim frame outside the panel closes it; panel taps are consumed before
			// they get here.
			if (filterFrame.getVisibility() == View.VISIBLE) {
				filterFrame.setVisibility(View.GONE);
			}
			return;

		case R.id.reset:
			// Only clears the chips; the active filters change when ok is pressed.
			for (View view2 : filterViews) {
				view2.setSelected(false);
			}
			return;

		case R.id.ok:
			// Collects the trimmed texts of the selected chips as the new filter list, closes the
			// panel, re-filters and falls through to setData.
			List<String> selectedTasks = new ArrayList<>();
			for (View view2 : filterViews) {
				if (view2.isSelected()) {
					selectedTasks.add(((TextView) view2).getText().toString()
							.trim());
				}
			}
			filterBean.setFilters(selectedTasks);
			filterFrame.setVisibility(View.GONE);
			filterAndSortData(currentTab);
			break;

		default:
			// Unknown ids return without rebinding; only the sort and ok cases reach setData.
			return;
		}
		setData(currentTab);
	}

	// -------------------------------------------------------
	// 生命周期和系统调用
	// -------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_upload);
		// Two titles are set; the later call decides the shown title.
		this.setTitle("提交外业成果");
		app = (SurveyApp) this.getApplication();
		setTitle("提交巡查案件");
		m_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backHandle();
			}
		});
		
		
		// 帐号是否有工作组
		if (app.getMyAccount() == null
				|| app.getMyAccount().institution == null
				|| app.getMyAccount().institution.equals("")) {
			hasInstitution = false;
		} else {
			hasInstitution = true;
		}
		// Missing extras default to -1; startTime and endTime are passed as-is to every
		// loadGalleryList call.
		requestCode = getIntent().getIntExtra("request_code", -1);
		startTime = getIntent().getLongExtra("startTime", -1);
		endTime = getIntent().getLongExtra("endTime", -1);
		// Views, then listeners, then the first sync load, filter and bind; canLoadMore turns on
		// only before the bind, so scroll events cannot page earlier.
		initView();
		initClick();
		reloadData(true);
		filterAndSortData(currentTab);
		// Loading more is enabled only after the first page is loaded and bound.
		canLoadMore = true;
	
		setData(currentTab);
	}

	@Override
	public void onBackPressed() {
		// The hardware back key uses the same path as the title back button.
		backHandle();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// No keys are handled here; every key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	// 加载更多的监听器
	public final class ScrollLoadListener implements OnScrollListener {
		/** firstVisibleItem 当前能看见的第一个列表项ID（从0开始）
	       visibleItemCount 当前能看见的列表项个数 totalItemCount 列表项总数 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)  {
			// 表示是否为最后一项
			if (uploadedListView.getLastVisiblePosition() + 1 == totalItemCount) {

				// Fires when the last item is visible; for example, 13 rows with the last visible
				// position 12 gives 12 + 1 == 13. The flag is cleared first so the many repeated
				// onScroll calls start only one request; a footer is added to both lists while it
				// runs.
				if(canLoadMore){
					canLoadMore = false;
					/*
					 * 加入脚布局
					 */
					unuploadedListView.addFooterView(footerView);
					uploadedListView.addFooterView(footerView);
					// The thread only waits one second and posts code 291; the page itself is
					// loaded by the handler on the main thread.
					new Thread() {
						public void run() {
									super.run();
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// The page is loaded and the UI updated on the main thread
									// when the 291 message arrives.
									Message msg = new Message();
									msg.what = 291;
									messageHandler.sendMessage(msg);

						};
					}.start();
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Scroll state changes are only logged; paging is driven by onScroll alone.
			Log.i("加载状态", "---->" + scrollState);
		}
    }
}
