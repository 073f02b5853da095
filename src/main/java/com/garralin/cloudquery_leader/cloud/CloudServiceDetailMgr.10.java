package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseUiMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detail screen for one cloud query result. It switches between analysis types and display modes,
 * and handles sharing, link creation and renaming.
 */
public class CloudServiceDetailMgr extends BaseUiMgr {
	// 默认排序
	private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;
	// 分析接口信息
	private List<CloudAnalyseEntity> analyzeTypeList;
	private RecyclerView recycleView_analyze_type;
	private CloudTypeOpenAdapter cloudTypeOpenAdapter;
	private ComonCloudDetailTableRecyAdapter tableAdapter;
	private View map_cloud_detail_pic_content, bottom_oper_view, popView,renameView,view_analyze_type;
	private LinearLayout view_empty, view_long;
	private ImageView iv_cloud_type_open, iv_cloud_analyse;
	private PopupWindow popupWindow,popupWindowRename;
	PopupWindow popupShareWindow;
	private SegmentControl map_cloud_detail_segcontrol;
	private TextView tv_cloud_type_choose, cloud_detail_long_text, cloud_detail_empty_text, tv_cancel, tv_confirm;
	private PhotoView photoview_layer, photoview_image;
	private int initAnalyzeModelIndex;
	private int preAnalyzeModelIndex;
	private int selAnalyzeTypeIndex;
	private ViewGroup titleView;
	private ViewGroup tableView;
	private EditText et_edit;
	CloudService mBasicCloudService;
	ProgressDialog mProgressDialog;
	StringBuffer strErr;
	private long startTime;
	Runnable timeout_Runnable;

	/**
	 * Sets the flag before checking visibility. While the screen is hidden it stays true, which
	 * records that a finished VIP query has not been shown yet.
	 */
	private class HighQueryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收到VIP高級分析完成通知
			mHasNewVipQuery = true;
			if (isVisible()) {
				refreshHighQuery();
				// Cleared only after the refresh has run on a visible screen.
				mHasNewVipQuery = false;
			}
		}
	}

	// 接收broadcast for NEW ANALYZE TYPE CHANGE
	private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;
	private HighQueryReceiver mNewVipCloudQueryBroadcastReceiver;
	private NewCloudResultReceiver mNewCloudResultBroadcast;

	private int selAnalyzeModelIndex;// 	分析模态 0-截图 1-专题图 2-地图 -2-高清影像

	private void showSharePopupWindow(View v){
		popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share,
					null);
			ImageView iv_share_gallery, iv_share_archive;
		View ly_share_gallery, ly_share_archive, ly_refresh, ly_template;
			RecyclerView recycler_view_share;
			Button btn_confirm;
		iv_share_archive = popView.findViewById(R.id.iv_share_archive);
			ly_share_archive = popView.findViewById(R.id.ly_share_archive);
		iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
			ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
			ly_refresh = popView.findViewById(R.id.ly_refresh);
			ly_template = popView.findViewById(R.id.ly_template);
			recycler_view_share = popView.findViewById(R.id.recycler_view_share);
		recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
			btn_confirm = popView.findViewById(R.id.btn_confirm);
		ly_share_archive.setSelected(false);
		ly_share_archive.setOnClickListener(new ShareClickListener( ly_share_archive, ly_refresh, ly_template, recycler_view_share, btn_confirm));
		ly_share_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			popupShareWindow.dismiss();
			ShareActivity.start(mContext, 2, mBasicCloudService.requestId,0, mBasicCloudService.requestTime, mBasicCloudService.bh);

		}
	});
		popView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupShareWindow.dismiss();
		}
	});
		// A full-screen focusable popup. It is rebuilt on every call, and a tap on its backdrop
		// dismisses it.
		popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupShareWindow.setFocusable(true);
		popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupShareWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
	}

	private void showPic(int itemType) {
		iv_cloud_analyse.setVisibility(View.VISIBLE);
		// An empty list or an out-of-range selected index shows the empty view instead of indexing
		// the list.
		if (CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >= analyzeTypeList.size()) {
			map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
			photoview_layer.setVisibility(View.INVISIBLE);
			photoview_image.setVisibility(View.INVISIBLE);
			view_empty.setVisibility(View.VISIBLE);
			view_long.setVisibility(View.INVISIBLE);
			return;
		}
		String analyzeName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
		ImageEntity imageEntity = null;
		// Only item types 0 (screenshot) and 1 (thematic map) load an image. Any other value
		// leaves imageEntity null and shows the empty view.
		if (itemType == 0) {
			imageEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 0);
		} else if (itemType == 1) {
			imageEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 1);
		}

		// Counts as empty when there is no entity, or when it has neither a path nor layer bytes.
		// Narrow polygons get their own message instead of the generic empty text.
		if (imageEntity == null || (TextUtils.isEmpty(imageEntity.imgPath) && (imageEntity.layerPic == null || imageEntity.layerPic.length == 0))) {
			map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
			photoview_layer.setVisibility(View.INVISIBLE);
			photoview_image.setVisibility(View.INVISIBLE);

			if (mBasicCloudService.isLongPolygon) {
				view_long.setVisibility(View.VISIBLE);
				view_empty.setVisibility(View.INVISIBLE);
				if (itemType == 0) {// 截图
					cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
				} else if (itemType == 1) {
					cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
				}
			} else {
				view_long.setVisibility(View.INVISIBLE);
				view_empty.setVisibility(View.VISIBLE);

				String emptyTxt = CloudUtil.getEmptyImgText(analyzeName);
				cloud_detail_empty_text.setText(emptyTxt);
			}
		} else {
			map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
			photoview_layer.setVisibility(View.VISIBLE);
			photoview_image.setVisibility(View.INVISIBLE);

			view_empty.setVisibility(View.INVISIBLE);
			view_long.setVisibility(View.INVISIBLE);

			// Layer bytes take precedence over imgPath when both are present.
			if (imageEntity.layerPic != null && imageEntity.layerPic.length > 0) {
				Bitmap layerBitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
				photoview_layer.setImageBitmap(layerBitmap);
			} else {
				Glide.with(mContext).asBitmap().load(imageEntity.imgPath).into(photoview_layer);
			}
		}

	}

	private void showLink() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		} else if (ConnectUtil.isNetworkConnected(mContext)) {
			// Any share image left over for this service id is deleted first, so the new link
			// never reuses an old file.
			String path = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}

			map_cloud_detail_segcontrol.setVisibility(View.GONE);
			// startTime and the cleared strErr are set before the timeout thread and dialog start,
			// so each link attempt begins with fresh timing and no old error text.
			startTime = System.currentTimeMillis();
			new Thread(timeout_Runnable).start();
			strErr.setLength(0);

			mProgressDialog.setTitle("链接生成中…");
			mProgressDialog.show();
			boolean isConsistent=false;
			if (selAnalyzeModelIndex == 2) {
				((MainActivity)mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
					@Override
					public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
						Log.i("haha", "onMapRendered: "+(Looper.getMainLooper() == Looper.myLooper()));
						super.onMapRendered(bitmap);
						int top = titleView.getLayoutParams().height;
						// Map area height is the screen minus the status bar, table, analysis type
						// bar and bottom bar. With a 1920 screen, 60 status, 400 table, 100 type
						// bar and 150 bottom bar, height is 1210. With a title of 120 (top), the
						// crop keeps 1090 rows starting at y=120.
						int height = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - view_analyze_type.getLayoutParams().height
								- bottom_oper_view.getLayoutParams().height;
						int width = DensityUtil.getScreenWidth(mContext);

						Bitmap comBitmap = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap);
						// Bitmap.createBitmap throws IllegalArgumentException if top plus (height
						// - top) runs past the captured bitmap's height.
						Bitmap cropBitmap = Bitmap.createBitmap(comBitmap,0, top,width, height-top);
						if(cropBitmap == null){
							createLinkFailed("获取地图截屏失败！");
						}else {
							// The capture callback's thread is not fixed (the log above checks
							// it), so createLink is posted to the UI thread because it touches
							// views.
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									createLink(cropBitmap);
								}
							});

						}
					}
				}, isConsistent);
			} else {
				// Modes other than the map (2) have no capture step and pass a null bitmap.
				createLink(null);
			}
		} else {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		}
	}

	/**
	 * Mode -2 shows the high-definition bytes in photoview_image and hides the layer view. Null or
	 * zero-length bytes show the empty view.
	 */
	private void showHDImage(){
		iv_cloud_analyse.setVisibility(View.VISIBLE);
		map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
		byte[] hdPic = mBasicCloudService.imageHDByte;
		if (hdPic != null && hdPic.length > 0) {
			Bitmap bitmap = ImageUtil.decodeByteArray(hdPic);
			photoview_image.setImageBitmap(bitmap);
			photoview_layer.setVisibility(View.INVISIBLE);
			photoview_image.setVisibility(View.VISIBLE);
			view_empty.setVisibility(View.INVISIBLE);
		} else {
			photoview_layer.setVisibility(View.INVISIBLE);
			photoview_image.setVisibility(View.INVISIBLE);
			view_empty.setVisibility(View.VISIBLE);
		}
		view_long.setVisibility(View.INVISIBLE);
	}

	private void showPopupWindow(View clickView) {
		GridView gridView = new GridView(mContext);
		gridView.setNumColumns(4);
		gridView.setBackgroundColor(Color.parseColor("#ffffff"));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				recycleView_analyze_type.scrollToPosition(position);
				// Choosing the current type again only closes the popup. A new type moves the
				// isSel mark, resets area sorting to the default, and returns the mode selector to
				// its initial index.
				if (position != selAnalyzeTypeIndex) {
					analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
					analyzeTypeList.get(position).isSel = true;
					selAnalyzeTypeIndex = position;

					analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
					tableAdapter.notifyDataSetChanged();
					refreshCloudDetail(selAnalyzeTypeIndex);
					selAnalyzeModelIndex = initAnalyzeModelIndex;
					// -1 means no previous mode is recorded after a type change.
					preAnalyzeModelIndex = -1;
					map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
					// Only screenshot (0) and HD image (-2) are redrawn here.
					if (selAnalyzeModelIndex == 0) {
						showPic(selAnalyzeModelIndex);
					} else if (selAnalyzeModelIndex == -2) {
						showHDImage();
					}
				}
				popupWindow.dismiss();
			}
		});
		// 创建PopupWindow
		popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT, tableView.getHeight(), true);
		// A background drawable is required on older Android versions for outside touches to
		// dismiss a PopupWindow.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// On dismiss, the scrolling type list comes back and the arrow resets, whatever
				// item was chosen.
				recycleView_analyze_type.setVisibility(View.VISIBLE);
				tv_cloud_type_choose.setVisibility(View.GONE);
				iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
			}
		});
		gridView.setAdapter(cloudTypeOpenAdapter);
		// 显示PopupWindow在按钮正下方
		PopupWindowUtil.showAsDropDown(popupWindow, clickView);
	}

	private void showRenameView(View v){
		// The rename popup is built once and reused. Later calls only show it again.
		if(popupWindowRename==null) {
			renameView = LayoutInflater.from(mContext).inflate(R.layout.layout_rename_cloud_name, null);
			tv_cancel = renameView.findViewById(R.id.tv_cancel);
			tv_confirm = renameView.findViewById(R.id.tv_confirm);
			et_edit = renameView.findViewById(R.id.et_edit);
			et_edit.setFocusable(true);
			et_edit.setFocusableInTouchMode(true);
			et_edit.requestFocus();
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowRename.dismiss();
				}
			});
			tv_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rejects blank input and a name equal to the current bh. Only a real change
					// is sent.
					if (et_edit.getText() != null && !et_edit.getText().toString().trim().equals("")&&!et_edit.getText().toString().equals(mBasicCloudService.bh)) {
						renameCloudService(et_edit.getText().toString());
						popupWindowRename.dismiss();
					} else {
						ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
					}
				}
			});
			popupWindowRename = new PopupWindow(renameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Closing always clears the input, so the next open starts empty.
					et_edit.getText().clear();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘

					// 延迟后再次隐藏键盘
					Timer timerChoosSave = new Timer();
					// The keyboard is hidden again 333 ms later on the Timer's background thread,
					// in addition to the immediate hide above.
					timerChoosSave.schedule(new TimerTask() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘

						}
					}, 333);
				}
			});
			popupWindowRename.setFocusable(true);
			popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		popupWindowRename.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
		Timer timerChoosSave = new Timer();
		// The keyboard is requested 333 ms after the popup is shown rather than at once, giving
		// et_edit time to be attached and focused.
		timerChoosSave.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_edit, 0);
			}
		}, 333);
	}

	/**
	 * Each receiver is nulled after unregistering. Calling this twice therefore skips receivers
	 * already removed, since unregisterReceiver throws IllegalArgumentException for a receiver
	 * that is not registered.
	 */
	private void unregistBroadcast(){
		if (mAnalyzeTypeChangeBroadcastReceiver != null) {
			mContext.unregisterReceiver(mAnalyzeTypeChangeBroadcastReceiver);
			mAnalyzeTypeChangeBroadcastReceiver = null;
		}

		if (mNewVipCloudQueryBroadcastReceiver != null) {
			mContext.unregisterReceiver(mNewVipCloudQueryBroadcastReceiver);
			mNewVipCloudQueryBroadcastReceiver = null;
		}

		if (mNewCloudResultBroadcast != null) {
			mContext.unregisterReceiver(mNewCloudResultBroadcast);
			mNewCloudResultBroadcast = null;
		}
	}

}
