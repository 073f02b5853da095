/*
 * Shows a full-screen overlay on the map for one parcel, draws its outline with area, edge-length
 * and vertex labels on a vector layer, and on a tap of the shot button turns the current map
 * rendering into a sketch image. The argument-taking showLayout must run first: it fills tubanId,
 * saveDir, dataManager and the label strings, and zoomToBound sets centerBounds, which initLayer
 * and the capture path then read. The capture callback crops the rendering to the frame view,
 * paints header and footer text on it, writes a JPEG, and hands the path back through
 * RxJavaUtil.transformerToMain, where saveMedia records it in the task database and closes the
 * overlay. A delayed check dismisses the progress dialog after MAX_TIME and reports failure if no
 * save happened. destroyLayout removes the view and layer and turns the compass off and moves the
 * scale bar.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.MeasurePopup;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The constructor casts the context to MainActivity, so this manager can only be created from that
 * activity.
 */
public class GzlqShotScreenMgr extends BaseLayout {
    private View closeTip;
	private MapView mMapView;
	private Projection m_proj;

	private ConfigTaskDataManager dataManager;
	private ViewGroup shotScreenView;

	private View tipView;

	private TextView shot;

	private RelativeLayout shotBound;
	private View backView;
	/**
	 * Shared error buffer: the capture catch block overwrites it with the exception message, and
	 * insertMedia also receives it.
	 */
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Created anew by initLayer on each argument-taking showLayout and removed from the map only
	 * in destroyLayout.
	 */
	private LocalVectorDataSource m_vdsLine = null;
	private VectorLayer m_layerLine = null;
	private TextStyleBuilder textStyleBuilder;

	private TextView tv_bh,tv_qlr,tv_xzqmc,tv_map,tv_dcr,tv_time,tv_tips,tv_title;
	private String picName;
	private String saveDir;

	private ConfigTaskInfo taskInfo;
	private String tubanId;
	private String shape;
	private double mLon;
	private double mLat;
	
	private ProgressDialog progressDialog;

	/**
	 * Timeout in milliseconds for the delayed progress-dialog check started on each shot tap.
	 */
	private static final long MAX_TIME = 30000;
	/**
	 * isSuccess is written by the capture callback and read later in the main-thread consumer;
	 * hasDjzl picks which tip resource string is shown and drawn.
	 */
	private boolean isSuccess,hasDjzl;
	
	private LineStyle lineStyle;
	private ArrayList<Text> m_texts = null;
	/**
	 * These label defaults are replaced by showLayout for location, code, surveyor, time and tip;
	 * title and mapType keep their values.
	 */
	private String xzqmc = "宗地位置：";
	private String title = "调查草图";
	private String bh = "宗地代码:0000122";
	private String qlr = "权利人: 小龙女";

	private String tip ="此图根据登记资料基于在线影像实地勾绘形成";
	private String dcr = "调查人:杨过";
	private String time = "时间:";
	private String mapType="国土调查云";
	/**
	 * Formats the capture day as eight digits, year then month then day.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Reset to false on every tap and set true only by saveMedia after a successful insert; the
	 * timeout runnable reads it to decide whether to show the failure toast.
	 */
	private boolean isDrawSuccess;
	private String  zdkzxx;
	private String mj;
	/**
	 * WGS84 center of the parcel extent, set only by zoomToBound; setAnchor leaves anchors
	 * unchanged when it is null.
	 */
	private MapPos centerBounds;
	public GzlqShotScreenMgr(Context context, ViewGroup uiContainer, MgrRegistry layerMgr)
	{
		super(context, uiContainer, layerMgr);
		mMapView = ((MainActivity)context).getMapView();
		m_proj = ((MainActivity)mContext).getBaseProjection2();

		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(-16776961));
		lineStyle = lineStyleBuilder.buildStyle();
	}

	/**
	 * 初始化界面
	 */
	private void initUI(){
		// Inflated with no parent; addLayout supplies match-parent layout params when it adds the
		// view.
		shotScreenView = (ViewGroup)mInflater.inflate(R.layout.shot_screen_layout, null);
		backView=shotScreenView.findViewById(R.id.back);
		tipView= shotScreenView.findViewById(R.id.tip);
		closeTip = shotScreenView.findViewById(R.id.tip_close_iv);
		shot = (TextView)shotScreenView.findViewById(R.id.shot);
		shotBound = (RelativeLayout)shotScreenView.findViewById(R.id.shot_bound);
		tv_title = (TextView) shotScreenView.findViewById(R.id.tv_title);
		tv_xzqmc = (TextView)shotScreenView.findViewById(R.id.tv_xzqmc);
		tv_bh = (TextView)shotScreenView.findViewById(R.id.tv_bh);
		// Hidden although showLayout still sets its text.
		tv_bh.setVisibility(View.GONE);
		tv_qlr = (TextView)shotScreenView.findViewById(R.id.tv_qlr);
		tv_map = (TextView)shotScreenView.findViewById(R.id.tv_map);
		tv_dcr = (TextView)shotScreenView.findViewById(R.id.tv_dcr);
		tv_time = (TextView)shotScreenView.findViewById(R.id.tv_time);
		tv_tips = (TextView)shotScreenView.findViewById(R.id.tv_tips);


		bindClick();
	}

	private void bindClick(){
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
		closeTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipView.setVisibility(View.INVISIBLE);
			}
		});
		shot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is created once and reused on later taps.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(mContext);
				}
				progressDialog.setTitle(mContext.getResources().getString(R.string.shot_screen_wait_tips));
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				isDrawSuccess=false;
				// Runs MAX_TIME after the tap; if the capture path already dismissed the dialog it
				// does nothing, otherwise it dismisses it and toasts a failure unless
				// isDrawSuccess is set.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							if (!isDrawSuccess){
								ToastUtil.showMsgInCenterLong(mContext, "绘制草图失败");
							}
						}
					}
				}, MAX_TIME);
				//隐藏影像底图
				((MainActivity)mContext).getMapMgr().getMapHelper().hideAllTileLayers();
				// With tile layers hidden and this background set, the capture holds only vector
				// content on a plain background; the consumer below restores the map type
				// afterwards.
				mMapView.getOptions().setBackGroundColor(new Color(-1));
				mMapView.getMapRenderer().captureRendering(new RendererCaptureListener() {
					@Override
					public void onMapRendered(Bitmap bitmap) {

						File file = null;
						try {
							super.onMapRendered(bitmap);
							android.graphics.Bitmap androidmap = BitmapUtils.createAndroidBitmapFromBitmap(bitmap);
							// Crops to the frame view and paints the text; any exception here
							// lands in the catch below.
							android.graphics.Bitmap bitmap1 = createLastBitmap(androidmap);
							// Name is the parcel id plus the current milliseconds, e.g.
							// "t1_123.jpg" for id t1 at 123 ms.
							picName = tubanId + "_" + System.currentTimeMillis() + ".jpg";

							File fileDir = new File(saveDir);
							if (!fileDir.exists()) {
								fileDir.mkdirs();
							}

							file = new File(saveDir + File.separator + picName);
							// An existing file with the same name is deleted before writing.
							if (file.exists()) {
								file.delete();
							}
							FileOutputStream fos = new FileOutputStream(file);
							// The finally block closes the stream even if compress or flush
							// throws.
							try {
								bitmap1.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, fos);
								fos.flush();
							} finally {
								fos.close();
							}
							if (!bitmap1.isRecycled()) {
								bitmap1.recycle();
							}
							isSuccess = true;

						} catch (Exception e) {
							isSuccess = false;
							e.printStackTrace();
							strErr.setLength(0);
							strErr.append(e.getMessage());
						}

						// An empty string stands for no file, and the consumer uses it to pick the
						// file-path-empty toast.
						Observable.just(file != null ? file.getAbsolutePath() : "")
								.compose(RxJavaUtil.transformerToMain())//指定在主线程运行
								.subscribe(new Consumer<String>() {
									@Override
									public void accept(String s) throws Exception {
										((MainActivity)mContext).getMapMgr().getMapHelper().setMapType(((MainActivity)mContext).getMapType());
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										// The dialog is dismissed first, but if the overlay was
										// hidden or destroyed meanwhile nothing is saved or
										// reported.
										if (!isVisible()) {
											return;
										}
										// Only a successful write with a non-empty path is
										// recorded; otherwise the toast names the exception
										// message or the empty path.
										if (isSuccess && !TextUtils.isEmpty(s)) {
											saveMedia();
										} else {
											if (!isSuccess) {
												ToastUtil.showMsgInCenterLong(mContext, "生成草图失败：" + strErr.toString());
											} else if (TextUtils.isEmpty(s)) {
												ToastUtil.showMsgInCenterLong(mContext, "文件路径为空");
											}
										}
									}
								});
					}
				},true);
			}
		});
	}

	/**
	 * Cuts the region under the frame view out of the capture, using the view's x and y within its
	 * parent as the origin; createBitmap throws if that region reaches past the capture, which the
	 * callback reports as a failure.
	 */
	private android.graphics.Bitmap createLastBitmap(android.graphics.Bitmap androidmap) {
		int width = shotBound.getWidth();
		int height = shotBound.getHeight();
		int startX = (int)shotBound.getX();
		int startY = (int) shotBound.getY();
		android.graphics.Bitmap bitmap1 = android.graphics.Bitmap.createBitmap(androidmap,startX,startY,width,height);
		// A Canvas needs a mutable bitmap, so the cropped subset is copied as mutable before
		// drawing.
		android.graphics.Bitmap copyBitmap = bitmap1.copy(bitmap1.getConfig(), true);
		Canvas canvas = new Canvas(copyBitmap);
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mContext.getResources().getColor(com.garroto.vmssdk.R.color.black));
		paint.setTextSize(DensityUtil.dip2px(mContext,20));
		float xzqWidth = paint.measureText(title);
		// Centers the title: a 1080 px canvas and a 200 px title give offsetX 440.
		float offsetX = (canvas.getWidth() - xzqWidth)/2;
		canvas.drawText(title, offsetX, DensityUtil.dip2px(mContext, 25), paint);

		//宗地信息
		paint.setTextSize(DensityUtil.dip2px(mContext,14));
		canvas.drawText(xzqmc, 20, DensityUtil.dip2px(mContext, 50), paint);

//		2.2绘制tips
		paint.setColor(mContext.getResources().getColor(com.garroto.vmssdk.R.color.black));
		paint.setTextSize(DensityUtil.dip2px(mContext,14));
		float tipWidth = paint.measureText(tip);
		float tipOffsetX = (canvas.getWidth() - tipWidth)/2;
		// Tip baseline sits 80 px above the bottom edge, centered like the title.
		canvas.drawText(tip, tipOffsetX, height-80, paint);
//		2.3绘制时间和调查人
		paint.setColor(mContext.getResources().getColor(com.garroto.vmssdk.R.color.black));
		paint.setTextSize(DensityUtil.dip2px(mContext,12));
		float timeWidth = paint.measureText(time);
		// Time is right-aligned 20 px from the right edge: width 1080 and timeWidth 300 give x
		// 760; the surveyor line starts 20 px from the left on the same baseline.
		canvas.drawText(time, width-20-timeWidth, height-30, paint);
		canvas.drawText(dcr, 20, height-30, paint);

		// The intermediate crop is recycled; only the mutable copy is returned and later recycled
		// by the caller after compressing.
		if (!bitmap1.isRecycled()){
			bitmap1.recycle();
		}
		return copyBitmap;
	}



	/**
	 * Builds a media record for the file just written and inserts it through dataManager, then
	 * refreshes the detail page and closes this overlay.
	 */
	private void saveMedia() {

		Media media = new Media();
		media.setId(UUID.randomUUID().toString());
		media.setGalleryOrDailyTaskId(tubanId);
		media.setLocalPath(saveDir + File.separator+ picName);
		media.setTime(String.valueOf(System.currentTimeMillis()));
		media.setType(1);
		media.setTypeType(1);
		
		// Server path is media/userId/tubanId/time/type/id.jpg and reuses media.getTime, so local
		// and server records carry the same timestamp.
		media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), tubanId,
				media.getTime(), media.getType(), media.getId(), "jpg"));
		
		// A failed insert shows a failure toast and keeps the page open.
		if (!dataManager.insertMedia(media, strErr)) {
			ToastUtil.showMsgInCenterLong(mContext, "保存失败");
			return;
		}
		ToastUtil.showMsgInCenterLong(mContext, "保存成功!");
		// Setting this after the insert keeps the timeout runnable from reporting a failure.
		isDrawSuccess=true;

		// The photo count is refreshed while this overlay is still open, before backBtnClick
		// destroys it.
		if (mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
			mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshPhotoNum();
		}

		// Closes and destroys this overlay, then tells the detail page, if still stacked, to call
		// showPhotoFG with false.
		backBtnClick();
		if (mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
			mUiMgr.getConfigTaskTubanNewDetailMgr2().showPhotoFG(false);
		}
	}


	@Override
	protected void addLayout() {
		// Inflates only once per view instance; after destroyLayout the view is null, so the next
		// add inflates a fresh one, while an already added view is just made visible.
		if(!ViewUtil.checkViewAdded(mUiContainer, shotScreenView)){
			if(shotScreenView==null){
				initUI();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(shotScreenView, params);
		} else {
			shotScreenView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 外部调用，显示这个图层
	 */
	public void showLayout(ConfigTaskInfo taskInfo,String tubanId,String shape,
						   double x,double y,boolean hasDjzl,String xzqmc,
						   String bh,String dcr, String zdkzxx, String mj){
		// addLayout runs before the setText calls so the text views exist on the first show.
		super.showLayout();
		addLayout();

		this.taskInfo = taskInfo;
		this.tubanId = tubanId;
		this.shape = shape;
		this.mLon = x;
		this.mLat = y;
		this.hasDjzl = hasDjzl;

		// Each label gets its fixed prefix before being shown and later drawn onto the image.
		this.xzqmc = "宗地位置：" + StringUtil.getString(xzqmc, "null", "");
		this.bh = "宗地代码：" + StringUtil.getString(bh, "null", "");
		this.dcr = "调查人：" + StringUtil.getString(dcr, "null", "");
		this.time = "时间：  "+format.format(new Date(System.currentTimeMillis()));
		this.tip = hasDjzl ? mContext.getResources().getString(R.string.tips_screen_shot_djzl_has) : mContext.getResources().getString(R.string.tips_screen_shot_djzl_no);
		this.zdkzxx = zdkzxx;
		this.mj = mj;
		tv_title.setText(title);
		tv_xzqmc.setText(this.xzqmc);
		tv_bh.setText(this.bh);
		tv_map.setText(mapType);
		tv_dcr.setText(this.dcr);
		tv_time.setText(this.time);
		tv_tips.setText(this.tip);

		//初始化保存目录
		saveDir =SurveyApp.CONFIG_TASK_PATH + File.separator + "media"  + File.separator + tubanId;

		//初始化数据库
		dataManager = new ConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);

		//初始化图斑shape
		ArrayList<GeoPoint> geoPoints = null;
		// An empty shape, or a parse that returns null, leaves an empty point list.
		if (!TextUtils.isEmpty(this.shape)) {
			geoPoints = MapUtil.getGeoPointList(this.shape);
		}
		if (geoPoints == null){
			geoPoints = new ArrayList<>();
		}
		// Each point is converted to GCJ-02 when the app runs in that coordinate mode, so outline,
		// labels and fit use the same system.
		if (mApp.is_gcj02) {
			ArrayList<GeoPoint> gcj02Points = new ArrayList<>();
			for (int i = 0; i < geoPoints.size(); i++) {
				GeoPoint ge = GCJ02Util.gps84ToGcj02Geo(geoPoints.get(i));
				gcj02Points.add(ge);
			}
			geoPoints = gcj02Points;
		}

		// With points the map fits the parcel and centerBounds is set; without them it only
		// centers on the given longitude and latitude.
		if (CollectionUtil.isNotEmpty(geoPoints)){
			zoomToBound(geoPoints);
		} else {
			MapPos mp = new MapPos(mLon, mLat);
			if (mApp.is_gcj02 == true) {
				mp = GCJ02Util.gps84ToGcj02(mp);
			}
			mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, mp), 0.5f);
		}
		
		// Runs after zoomToBound so the labels use the centerBounds just computed.
		initLayer(geoPoints);
		
	}

	/**
	 * Creates a fresh data source and layer, adds area, edge and vertex labels, then the parcel
	 * polygons from the WKT shape.
	 */
	private void initLayer(List<GeoPoint> geoPoints)
	{
		m_texts = new ArrayList<Text>();
		m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_layerLine = new VectorLayer(m_vdsLine);
		mMapView.getLayers().add(m_layerLine);

		// Compass and scale-bar placement set here are reset in destroyLayout.
		mMapView.getOptions().setScaleBarAlignment(-1.0f, -1.0f);
		mMapView.getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 25),DensityUtil.dip2px(mContext, 110)));
		mMapView.getOptions().setCompassEnble(true);
		mMapView.getOptions().setCompassAlignment(1.0f, 1.0f);
		mMapView.getOptions().setCompassPadding(new ScreenPos(20,130));

		//创建顶点备注
		textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 5));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		textStyleBuilder.setStrokeColor(new Color(-1));
		textStyleBuilder.setColor(new Color(-1));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();

		// Two decimals for areas and lengths, e.g. 3.14159 becomes "3.14".
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		List<JZDMeasuerBean> jzdMeasuerBeans = null;
//解析界址点数据
		if (!TextUtils.isEmpty(zdkzxx)){
			try {
				// A parse error leaves the list null, so only the area label branch can apply.
				jzdMeasuerBeans = JSON.parseArray(zdkzxx, JZDMeasuerBean.class);
			} catch (Exception e){
				e.printStackTrace();
			}
			 
		}

		// Edge labels need one length entry per edge, one fewer than the points, e.g. 5 points and
		// 4 entries label 4 edges.
		if (geoPoints != null && geoPoints.size() > 0 && jzdMeasuerBeans != null && jzdMeasuerBeans.size() == geoPoints.size() - 1){
			//面积备注
			textStyleBuilder.setAnchorPoint(0,0);
			// The area label sits at centerBounds with anchor (0,0); a missing or unparsable area
			// falls back to 0.
			Text bhText = new Text(PubDef.getPosOnMapFrom84(m_proj, centerBounds), textStyleBuilder.buildStyle(),decimalFormat.format(StringUtil.getDouble(mj,0))+"平方米");
			m_vdsLine.add(bhText);
			// Sorted before the loop because entry i is paired with the edge from point i to point
			// i+1, in the order MeasurePopup lists the names it writes.
			Collections.sort(jzdMeasuerBeans, new MeasurePopup.SurveyBeanComparator());
			//边长备注
			for (int i = 0; i < geoPoints.size() - 1; i++) {
				if (i < jzdMeasuerBeans.size()){
					Text text = getInfoBeanText(PubDef.GeoPointToMapPos84(geoPoints.get(i)), PubDef.GeoPointToMapPos84(geoPoints.get(i + 1)), centerBounds, decimalFormat.format(jzdMeasuerBeans.get(i).getLength()));
					m_vdsLine.add(text);
				}
			}
		} else if(geoPoints != null && geoPoints.size() >= 2){
			//面积备注
			textStyleBuilder.setAnchorPoint(0,0);
			Text bhText = new Text(PubDef.getPosOnMapFrom84(m_proj, centerBounds), textStyleBuilder.buildStyle(),decimalFormat.format(StringUtil.getDouble(this.mj,0))+"平方米");
			m_vdsLine.add(bhText);
		}

		// Vertex labels T1 to Tn-1 skip the last point, e.g. 5 points give T1 to T4.
		if (geoPoints != null && geoPoints.size() > 2){
			for (int i = 0; i < geoPoints.size() - 1; i++) {
				// getPointText changes the anchor on the shared builder for each point before
				// building its style.
				Text text = getPointText(PubDef.GeoPointToMapPos84(geoPoints.get(i)), centerBounds,i);
				m_vdsLine.add(text);
			}
		}
		
		if(!TextUtils.isEmpty(shape)){
			WKTReader reader = new WKTReader();
			Geometry geometry = null;
			try {
				// A WKT parse failure toasts and returns, keeping the labels already added but
				// drawing no polygon.
				geometry = reader.read(shape);
			} catch (Exception e) {
				ToastUtil.showMsg(mContext, "加载多边形失败！"+e.toString());
				return;
			}
			List<Polygon> polygons = null;
			if(mApp.is_gcj02){
				polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj,geometry,null,16711680,-8586240);
			}else{
				polygons = MapUtil.getPolygonListFromGeom(m_proj,geometry,null,16711680,-8586240);
			}
			if(polygons.size()>0){
				for(Polygon polygon:polygons){
					m_vdsLine.add(polygon);
				}				
			}
		}
	}

	/**
	 * Places a length label at the edge midpoint, anchored by setAnchor relative to the parcel
	 * center, with a meter suffix.
	 */
	private Text getInfoBeanText(MapPos spos, MapPos epos, MapPos centerBounds,String distance) {
		TextStyleBuilder stb = new TextStyleBuilder();
		stb.setFontSize(DensityUtil.dip2px(mContext, 4));
		stb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		stb.setStrokeColor(new Color(-14352640));
		stb.setColor(new Color(-14352640));
		stb.setHideIfOverlapped(false);
		stb.buildStyle();

		// Midpoint of the two ends, e.g. (100,30) and (102,32) give (101,31).
		MapPos endPos = new MapPos((spos.getX() + epos.getX()) / 2, (spos.getY() + epos.getY()) / 2);

		setAnchor(endPos,centerBounds, stb);

		Text text = new Text(PubDef.getPosOnMapFrom84(m_proj, endPos), stb.buildStyle(), distance+"米");
		return text;
	}
	
	/**
	 * Builds the vertex label "T" plus index+1 at the point using the shared builder.
	 */
	private Text getPointText(MapPos point,MapPos centerBounds,int index)
	{	
        setAnchor(point, centerBounds, textStyleBuilder);
        return new Text(PubDef.getPosOnMapFrom84(m_proj, point), textStyleBuilder.buildStyle(), "T" + (index+1));
	}

	/**
	 * Measures the edge with Spatialcalculate and switches to kilometers above 1000, e.g. 1534 m
	 * shows as "1.5" and 850 m as "850.0" with the matching unit.
	 */
	private Text getText(MapPos spos,MapPos epos){
		TextStyleBuilder stb = new TextStyleBuilder();
		stb.setFontSize(DensityUtil.dip2px(mContext, 4));
		stb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		stb.setStrokeColor(new Color(-14352640));
		stb.setColor(new Color(-14352640));
		stb.setHideIfOverlapped(false);
		stb.buildStyle();
        DecimalFormat format =new DecimalFormat("##0.0");
		float dis = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(spos), PubDef.MapPos84ToGeoPoint(epos));
		String length;
		if (dis>1000){
			length= format.format(dis/1000)+ "千米";
		} else {
			length= format.format(dis)+"米";
		}

		MapPos endPos = new MapPos((spos.getX() + epos.getX()) / 2, (spos.getY() + epos.getY()) / 2);
		Text text = new Text(PubDef.getPosOnMapFrom84(m_proj, endPos), stb.buildStyle(), length);
		return text;
	}

	/**
	 * Sets x anchor to -1 when the point lies at larger x than the center, else 1, and the same
	 * for y, e.g. center (100,30) and point (101,29) give (-1, 1).
	 */
	private void setAnchor(MapPos pos,MapPos centerBounds,TextStyleBuilder stb) {
		if(centerBounds!=null) {
			int anchorX = 1;
			int anchorY = 1;
			if (centerBounds.getX() < pos.getX()) {
				anchorX = -1;
			}

			if (centerBounds.getY() < pos.getY()) {
				anchorY = -1;
			} else {
				anchorY = 1;
			}
			stb.setAnchorPoint(anchorX, anchorY);
		}
	}

	/**
     * 缩放到宗地到地图中央
     */
	private void zoomToBound(ArrayList<GeoPoint> pointFs) {
		Projection proj = m_proj;
		MapBounds formRect = MapUtil.getMapBounds(proj, pointFs);
		ScreenBounds screenRect = new ScreenBounds(new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + DensityUtil.dip2px(mContext, 116)), new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 80)));
		mMapView.moveToFitBounds(formRect, screenRect, false, 0.5f);
		centerBounds = PubDef.getPos84FromPosOnMap(proj, formRect.getCenter());

	}

	@Override
	protected boolean isVisible() {
		// False once the view is destroyed or set GONE by hiddenLayout, which makes the capture
		// consumer skip saving.
		return shotScreenView!=null&&shotScreenView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void destroyLayout() {
		if(shotScreenView!=null){
			mUiContainer.removeView(shotScreenView);
			shotScreenView = null;
		}
		if(m_texts!=null) {
			m_texts.clear();
			m_texts = null;
		}
		if(m_layerLine!=null){
			mMapView.getLayers().remove(m_layerLine);
			m_layerLine = null;
			m_vdsLine =null;
		}

		mMapView.getOptions().setCompassEnble(false);
		mMapView.getOptions().setScaleBarAlignment(-1.0f, -1.0f);
		mMapView.getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),DensityUtil.dip2px(mContext, 60)));
	}

	@Override
	public void hiddenLayout() {
		// Only hides the view; the layer stays on the map until destroyLayout.
		if (shotScreenView != null){
			shotScreenView.setVisibility(View.GONE);
		}
	}

	@Override
	public void backBtnClick() {
		super.backBtnClick();
		destroyLayout();
	}

	@Override
	public void showLayout(){
		super.showLayout();
		addLayout();
	}

	@Override
	public void showLayoutFromStack(){
		// Re-adds the view when returning from the stack, without calling the base showLayout.
		addLayout();
	}
}
