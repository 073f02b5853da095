package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.JtsUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import app.db2.TaskDao;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;

import app.log.LogUtils2;

public class CloudServiceDetailMgr extends BaseLayout {
	CloudMod mCloudMod;
	CloudService mBasicCloudService;
	StringBuffer strErr;
	private LocationOverlay myLocationOverlay;
	private CompositeDisposable compositeDisposable;

	ProgressDialog mProgressDialog;
	Handler mHandler;
	boolean m_bResult;

	private void intoGuideMap(int type) {
		StringBuffer strInfo = new StringBuffer();
		Intent intent = new Intent();
		PubDef.GwPoint startPT = new PubDef.GwPoint();
		// A zero latitude or longitude counts as "no stored center", so the center is then derived
		// from the shape's points.
		if (mBasicCloudService.centerLat != 0
				&& mBasicCloudService.centerLon != 0) {
			startPT.dLat = mBasicCloudService.centerLat;
			startPT.dLon = mBasicCloudService.centerLon;
		} else {
			ArrayList<garralin.tdtlibrary.util.GeoPoint> pts = MapUtil
					.getGeoPointList(mBasicCloudService);
			if (pts == null) {
				ToastUtil.showMsg(mContext, "图斑为空");
				return;
			}

			double x = 0;
			double y = 0;
			for (int i = 0; i < pts.size(); i++) {
				y += pts.get(i).getLatitudeE6();
				x += pts.get(i).getLongitudeE6();
			}
			// The average is taken in E6 units and cast to int before scaling back, so the
			// fraction below one E6 unit is dropped. For example, latitudes 30000000 and 30000001
			// sum to 60000001, average 30000000.5, and become 30.0.
			startPT.dLat = (int) (y / pts.size()) / 1000000.0;
			startPT.dLon = (int) (x / pts.size()) / 1000000.0;
		}
		if (type == 1) {
			if (!mApp.getSurveyLogic().getBaiDu(startPT, strInfo)) {
				ToastUtil.showMsg(mContext, "导航失败" + strInfo.toString());
				LogUtils2.writeCrashLog(mContext, "百度导航失败" + strInfo.toString());
				return;
			}

			Uri uri = Uri.parse("baidumap://map/navi?location="
					+ startPT.dLat + "," + startPT.dLon);
			intent.setData(uri);
		} else {
			if (!mApp.getSurveyLogic().getGaoDe(startPT, strInfo)) {
				ToastUtil.showMsg(mContext, "导航失败" + strInfo.toString());
				LogUtils2.writeCrashLog(mContext, "高德导航失败" + strInfo.toString());
				return;
			}

			Uri uri = Uri
					.parse("androidamap://route?sourceApplication=softname&dlat="
							+ startPT.dLat
							+ "&dlon="
							+ startPT.dLon
							+ "&dname=目的地&dev=0&m=0&t=2&showType=1");
			intent.setData(uri);
		}
		mContext.startActivity(intent);
	}

	private Bitmap loadBitmapFromView(View v) {
		if (v == null) {
			return null;
		}
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		// Returns a copy of the view's drawing cache. Drawing cache stays enabled on the view
		// afterwards.
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		return bitmap;
	}

	private boolean locate(boolean needtost)
	{
		if(myLocationOverlay == null){
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		AtomicInteger locWarnType = new AtomicInteger();
		LocationStateUpdater.updateLocationState(myLocationOverlay,
				Common.IS_LOCATE_BY_CELL,
				mApp.getGaodeLocation(),
				60 * 1000,
				mApp.getGaodedLocationTime(),
				200, locWarnType);

		Log.i("setLocate", "locWarnType:" + locWarnType);
		// Warning type 3 aborts without zooming. Type 1 only warns and still zooms to the
		// overlay's current point.
		if (locWarnType.get() == 3) {
			if(needtost)
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			return false;
		} else if (locWarnType.get() == 1) {
			if(needtost)
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
		}
		GeoPoint center = myLocationOverlay.getCurrentPoint();
		zoomToCenter(center, 16.0f);
		return true;
	}

	private void navToMission() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		boolean isBaiDuInstalled = MapUtil.isInstalled(mContext,
				"com.baidu.BaiduMap");//判断是否安装百度地图
		boolean isGaoDeInstalled = MapUtil.isInstalled(mContext,
				"com.autonavi.minimap");//判断是否安装高德地图
		// When both navigation apps are installed, the user chooses. Otherwise the one that is
		// installed is launched directly.
		if (isBaiDuInstalled == true && isGaoDeInstalled == true) {//两个地图都安装了
			showGuideDialog();//显示导航选择对话框
		} else if (isBaiDuInstalled == true) {//百度地图安装了
			intoGuideMap(1);
		} else if (isGaoDeInstalled == true) {//高德地图安装了
			intoGuideMap(2);
		} else {
			ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
			LogUtils2.writeCrashLog(mContext, "没有安装百度地图或高德地图");
		}
	}

	private boolean mNeedAdvJbntbh;
	private int mNeedQueryTime;

	private void newAddAdvCloudInfo() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		// The dialog is only shown when this runs on the main thread. Called from another thread,
		// the query still runs but without a dialog.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			mProgressDialog.setTitle("请稍后...");
			mProgressDialog.show();
		}

		final CloudService cloudInfo = new CloudService();
		if (PhoneUtil.isPad(mContext)) {
			// On tablets the picture size is fixed at 530 by 426. Otherwise the CloudService
			// defaults apply.
			cloudInfo.picWidth = 530;
			cloudInfo.picHeight = 426;
		}
		cloudInfo.isCoorTrans = mBasicCloudService.isCoorTrans;
		// The new record gets its own id and keeps the original record's id as its parent.
		cloudInfo.id = UUID.randomUUID().toString();
		cloudInfo.parentId = mBasicCloudService.id;
		cloudInfo.type = mBasicCloudService.type;
		cloudInfo.mj = mBasicCloudService.mj;
		cloudInfo.radius = mBasicCloudService.radius;
		cloudInfo.shape = mBasicCloudService.shape;
		cloudInfo.regionCode = mBasicCloudService.regionCode;
		cloudInfo.regionName = mBasicCloudService.regionName;

		WKBReader reader = new WKBReader();
		Geometry geo = null;
		try {
			// If parsing fails, wkt stays unset and geo stays null, so the centroid fallback below
			// is skipped.
			geo = reader.read(cloudInfo.shape);
			WKTWriter writer = new WKTWriter();
			cloudInfo.wkt = writer.write(geo);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Here the stored center is used only when both coordinates are positive. Otherwise the
		// WKB shape's centroid is used, and if the shape failed to parse, no center is set at all.
		if (mBasicCloudService.centerLon > 0 && mBasicCloudService.centerLat > 0) {
			cloudInfo.centerLat = mBasicCloudService.centerLat;
			cloudInfo.centerLon = mBasicCloudService.centerLon;
		} else if (geo != null) {
			Point ptCenter = geo.getCentroid();
			cloudInfo.centerLat = ptCenter.getY();
			cloudInfo.centerLon = ptCenter.getX();
		}

		// Reset before the worker accumulates the estimate, so an earlier request's total is not
		// carried over.
		mNeedQueryTime = 0;
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				List<AnalyzeTypeTemporal> lstYGDataShuiWan = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> lstLandClassDataShuiWan = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> lstBasicFarmlandData = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> lstPlanGhtb = new ArrayList<AnalyzeTypeTemporal>();

				// The four time-series queries run in sequence, and each runs only if the previous
				// one succeeded. m_bResult carries the outcome and strErr carries the failing
				// message.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
						"遥感影像分析", lstYGDataShuiWan, strErr);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic()
							.getCloudAnalyzeTemporal(
									"地类分析",
									lstLandClassDataShuiWan, strErr);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic()
								.getCloudAnalyzeTemporal(
										"基本农田分析",
										lstBasicFarmlandData, strErr);
						if (m_bResult) {
							m_bResult = mApp.getSurveyLogic()
									.getCloudAnalyzeTemporal(
											"规划分析",
											lstPlanGhtb, strErr);
							if (m_bResult) {
								StringBuilder sbType = new StringBuilder();
								StringBuilder sbChoose = new StringBuilder();
								StringBuilder sbJbntbh = new StringBuilder();

								sbType.append("审批备案分析").append("、")
										.append("耕地等别分析").append("、")
										.append("自然保护区分析").append("、")
										.append("遥感影像分析");

								// The four fixed analysis types in sbType each add
								// getQueryTime(2).
								mNeedQueryTime += (CloudUtil
										.getQueryTime(2) * 4);

								String str1 = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"遥感影像分析",
												lstYGDataShuiWan);
								String str2 = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"地类分析",
												lstLandClassDataShuiWan);
								String str3 = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"基本农田分析",
												lstBasicFarmlandData);
								String str4 = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"规划分析",
												lstPlanGhtb);
								// Land-class entries are listed before remote-sensing ones, which
								// differs from the order in which the queries ran.
								if (!TextUtils.isEmpty(str2)) {
									sbChoose.append(str2).append("、");
								}
								if (!TextUtils.isEmpty(str1)) {
									sbChoose.append(str1).append("、");
								}
								if (!TextUtils.isEmpty(str3)) {
									sbChoose.append(str3).append("、");
								}
								if (!TextUtils.isEmpty(str4)) {
									sbChoose.append(str4).append("、");
								}

								// Removes the trailing separator left by the last appended entry.
								if (sbChoose.length() > 0) {
									sbChoose.deleteCharAt(sbChoose.length() - 1);
								}

								// One getQueryTime(3) per returned temporal entry of the two
								// lists. For example, 2 image entries and 3 land-class entries add
								// 5 times getQueryTime(3).
								mNeedQueryTime += ((lstYGDataShuiWan.size() + lstLandClassDataShuiWan
										.size()) * CloudUtil
										.getQueryTime(3));

								if (mNeedAdvJbntbh) {
									sbJbntbh.append(
											String.format(Locale.getDefault(),
													"%s|%s|%s",
													"基本农田保护",
													"基本农田分析",
													"地类分析"));
									mNeedQueryTime += (CloudUtil
											.getQueryTime(4));
								}

								cloudInfo.analyzeType_choose = CloudUtil
										.getDisplayAnalyzeTypeJson(mContext, null,
												sbType.toString(), sbChoose.toString(), sbJbntbh.toString());

								StringBuilder value = new StringBuilder();
								cloudInfo.analyzeType_exchange = CloudUtil
										.getExchangeAnalyzeType(null,
												sbType.toString(),
												sbChoose.toString(),
												sbJbntbh.toString(),
												value);

								cloudInfo.requestTime = Constant.SDF_REQUESTTIME_DB
										.format(new Date());
								cloudInfo.mod = mCloudMod.getValue();
								String cloudContent = CloudUtil
										.changeNotArrayDateToJson(cloudInfo);
								m_bResult = mApp
										.getSurveyLogic()
										.addNewCloudQuery(cloudInfo.id,
												cloudInfo.bh, cloudContent,
												cloudInfo.centerLon,
												cloudInfo.centerLat,
												cloudInfo.parentId, mCloudMod,
												true, new StringBuffer(),
												new StringBuffer(), strErr);
							}
						}
					}
				}
				// Message 4 is sent whether or not the queries succeeded. The receiver must check
				// m_bResult, which was last written on this worker thread.
				Message m = new Message();
				m.what = 4;
				m.obj = cloudInfo;
				mHandler.sendMessage(m);
			}
		});
	}

	private void newQuickSnap() {
		final Gallery gallery = new Gallery();
		gallery.setId(UUID.randomUUID().toString());
		gallery.setLon(mBasicCloudService.centerLon);
		gallery.setLat(mBasicCloudService.centerLat);
		gallery.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));
		String requestId = mBasicCloudService.requestId;
		if(TextUtils.isEmpty(requestId)){
		}
		gallery.setRequestId(mBasicCloudService.requestId);
		gallery.setEnableDrawShape(false);
		creatSnapDir(gallery.getId());//创建目录

		long curTime = System.currentTimeMillis();
		gallery.setCreatTime(String.valueOf(curTime));
		gallery.setLastModifyTime(String.valueOf(curTime));
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("请稍后...");
		mProgressDialog.show();

		// The default name is looked up off the main thread, and the result is handled on the main
		// thread via the transformer.
		Disposable d = Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> e) throws Exception {
				StringBuffer outName = new StringBuffer();
				if (TaskDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), outName, strErr)) {
					e.onNext(outName.toString());
					e.onComplete();
				} else {
					// An error is only emitted while the subscriber is still attached.
					if (!e.isDisposed()){
						e.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
					}
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
			@Override
			public void accept(String outName) throws Exception {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				gallery.setName(outName);
				gallery.setGalleryName(mBasicCloudService.bh);
				gallery.setType("其他");
				// Only after the gallery is saved is its id stored as the cloud record's missionId
				// and the capture started.
				if (TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
					mBasicCloudService.missionId = gallery.getId();
					CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, strErr);
					TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
					takeMedia(gallery);
				} else {
					ToastUtil.showMsg(mContext, "生成云调查失败：" + strErr);
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext,
						throwable.getMessage().toString(),
						Toast.LENGTH_SHORT).show();
			}
		});
		// Registered so that clearing the composite cancels a pending name lookup.
		compositeDisposable.add(d);
	}
}
