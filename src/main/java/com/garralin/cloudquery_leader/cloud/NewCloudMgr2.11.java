package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import app.location2.LocationOverlay;
import overlay.PolygonOverlay;

public class NewCloudMgr2 extends BaseLayout {

	private ViewGroup mNewCloudLayout;
	private MapView mMapView;
	private ImageView iv_auto_add_point;
	private ImageView iv_stand_point;
	private Projection m_proj;
	private ImageView iv_input_coord_group;
	private boolean isGoneTipView;
	private ImageView pointView;
	private View tipView2;
	private TextView tv_tip;
	private LocationOverlay myLocationOverlay;
	private Map<String, CloudPolygon> polygons;
	private PolygonOverlay mNewPolygonOverlay = null;
	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	public VectorLayer m_layerPoint = null;
	public VectorLayer m_layerLine = null;
	public VectorLayer m_layerPolygon = null;
	private ArrayList<MapPos> m_pointList = null;
	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts_distance = null;
	private ArrayList<Point> m_points = null;
	private Polygon m_polygon = null;
	private Text m_text = null;
	private int selectIndex = -1;
	private boolean mNeedAdv = true;
	
	private int mFromTag;

	private boolean isMultiple; // 是否多多边形绘制
	
	private MapPos mCenterPos; // 地图中心
	private float mZoomLevel; // 地图缩放等级

	@Override
	protected void addLayout() {
		// The layout is inflated only when there is none. An existing but detached view is
		// re-added, and an attached one is just made visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {
			if (mNewCloudLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mNewCloudLayout, param);
		} else {
			mNewCloudLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void zoomToBound(List<MapPos> mPoses) {
		ArrayList<GeoPoint> points = new ArrayList<>();
		for (int i = 0; i < mPoses.size(); i++) {
			points.add(PubDef.MapPos84ToGeoPoint(mPoses.get(i)));
		}
		zoomToBound(points);
	}

	/**
	 * Fits the points into the screen area between the status bar and a 90dp strip at the bottom,
	 * so the bottom controls do not cover the shape.
	 */
	private void zoomToBound(ArrayList<GeoPoint> points) {
		MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);
		ScreenPos pos1 = new ScreenPos(0,
				DensityUtil.getStatusBarHeight(mContext));
		ScreenPos pos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
		ScreenBounds screenBounds = new ScreenBounds(pos1, pos2);
		mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
	}
	
	

	@Override
	public void backBtnClick() {
		// The drawing is torn down before the default layout is shown. mFromTag then picks how the
		// main screen is restored.
		destroyLayout();

		((MainActivity) mContext).showDefaultLayout();

		if (mFromTag == 2) {
			((MainActivity) mContext).hideBottomBar();
		} else if (mFromTag == 1) {
			((MainActivity) mContext).getMapMgr().setStateShow(6);
		}

		super.backBtnClick();
	}

	/**
	 * Parses a "D°M′S″" string into decimal degrees. All three marks must be present, or substring
	 * gets an index of -1 and throws; a non-numeric part throws NumberFormatException.
	 */
	public double convertToDecimalByString(String s) {
		double degrees = Double.parseDouble(s.substring(0, s.indexOf("°")));
		double minutes = Double.parseDouble(s.substring(s.indexOf("°") + 1,
				s.indexOf("′")));
		double seconds = Double.parseDouble(s.substring(s.indexOf("′") + 1,
				s.indexOf("″")));
		// A negative degree part makes the whole value negative, so minutes and seconds add to its
		// size. For example "-116°30′36″" gives -(116 + (30 + 36/60)/60) = -116.51.
		if (degrees < 0) {
			return -(Math.abs(degrees) + ((minutes + seconds / 60) / 60));
		}
		return degrees + ((minutes + seconds / 60) / 60);
	}

	@Override
	public void destroyLayout() {
		if (mNewCloudLayout != null) {
			mUiContainer.removeView(mNewCloudLayout);
			mNewCloudLayout = null;
		}
		if (mNewPolygonOverlay != null) {
			mNewPolygonOverlay.setClickEnabled(false);
			mNewPolygonOverlay = null;
		}
		m_pointList = null;
		m_points = null;
		m_lines = null;
		m_texts_distance = null;
		m_polygon = null;
		m_text = null;		

		iv_adjust.setSelected(false);		
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;

		isMultiple = false;

		if (null != m_layerPoint) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPoint);
			m_layerPoint = null;
			m_vdsPoint = null;
		}
		
		if (null != m_layerLine) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerLine);
			m_layerLine = null;
			m_vdsLine = null;
		}
		
		if (null != m_layerPolygon) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
			m_layerPolygon = null;
			m_vdsPolygon = null;
		}

		if (polygons != null) polygons.clear();

		mNeedAdv = true;

		iv_auto_add_point.setSelected(false);
	}

	@Override
	public void hiddenLayout() {
		if (null != mNewCloudLayout) {
			mNewCloudLayout.setVisibility(View.GONE);
		}
		
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		
		if (null != m_layerPoint) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPoint);
		}
		
		if (null != m_layerLine) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerLine);
		}
		
		if (null != m_layerPolygon) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
		}

		// Saves the view so it can be restored when this layout comes back from the stack.
		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
	}

	@Override
	protected boolean isVisible() {
		return mNewCloudLayout != null
				&& mNewCloudLayout.getVisibility() == View.VISIBLE;
	}

	private int mType;

	public void setData(int qaType, int type) {
		int NCT_QA_STAND = 1; // 测量定点绘制
		int NCT_QA_SWITCH2 = 3;

		mType = qaType;
		mFromTag = type;
		isGoneTipView = false;
		isGoneTipView2 = false;
		isGoneTipView3 = false;

		// 测量定点
		if (qaType == NCT_QA_STAND) {
			operateView.setVisibility(View.GONE);
			iv_adjust.setVisibility(View.GONE);
			pointView.setVisibility(View.VISIBLE);

			if (null == myLocationOverlay) {
				myLocationOverlay = mApp.getMyLocationOverlay();
			}
			GeoPoint locationPoint = null;
			if (null != myLocationOverlay) {
				locationPoint = myLocationOverlay.getCurrentPoint();
			}

			// A latitude or longitude of exactly 0 is treated as having no fix.
			if (null != locationPoint && 0 != locationPoint.getLatitudeE6()
					&& 0 != locationPoint.getLongitudeE6()) {
				long cha = System.currentTimeMillis()
						- myLocationOverlay.getLastFixTime();
				// A fix older than 60 seconds only triggers a warning; the map is still centred on
				// it.
				if (cha > 60 * 1000l) {
					ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
				}
				((MainActivity) mContext).getMapView().setFocusPos(
						PubDef.getPosOnMapFromGeoPoint(m_proj, locationPoint),
						0.5f);
			} else if (mApp.getMyAccount() != null
					&& mApp.getMyAccount().dCenterLon > 0.0f
					&& mApp.getMyAccount().dCenterLat > 0.0f) {
				// Truncates to micro-degrees for GeoPoint, e.g. 103.8234567 becomes 103823456.
				int lat = (int) ((mApp.getMyAccount().dCenterLat) * 1E6);
				int lon = (int) ((mApp.getMyAccount().dCenterLon) * 1E6);
				locationPoint = new GeoPoint(lat, lon);
				((MainActivity) mContext).getMapView().setFocusPos(
						PubDef.getPosOnMapFromGeoPoint(m_proj, locationPoint),
						0.5f);
			}
		}
		else if (qaType == NCT_QA_SWITCH2) {
			operateView.setVisibility(View.VISIBLE);
			iv_adjust.setVisibility(View.VISIBLE);
			pointView.setVisibility(View.GONE);

			iv_adjust.setVisibility(View.VISIBLE);
			iv_adjust.setSelected(false);		
			selectIndex = -1;
			selectPoint = null;
			selectMapPos = null;

			initGeometryStyle();
			initPointLayer();
		}
		else {
			operateView.setVisibility(View.VISIBLE);
			iv_adjust.setVisibility(View.VISIBLE);
			pointView.setVisibility(View.GONE);
			iv_adjust.setVisibility(View.VISIBLE);
			iv_adjust.setSelected(false);		
			selectIndex = -1;
			selectPoint = null;
			selectMapPos = null;

			initGeometryStyle();
			initLayer();
		}
	}

	private String mShapeWkt = null; // wkt字符串

	public void setData(String wkt, int tag) {
		mType = 2;
		mFromTag = tag;
		mShapeWkt = wkt;
		isGoneTipView = false;
		isGoneTipView2 = false;
		isGoneTipView3 = false;

		tv_tip.setText(mContext.getResources().getString(
				R.string.tip_cloud_query_switch_point));

		operateView.setVisibility(View.VISIBLE);
		pointView.setVisibility(View.GONE);
		iv_stand_point.setVisibility(View.GONE);
		tipView2.setVisibility(View.VISIBLE);
		iv_input_coord_group.setVisibility(View.VISIBLE);
		iv_adjust.setVisibility(View.VISIBLE);
		iv_adjust.setSelected(false);		
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;

		initGeometryStyle();
		initLayer();

		if (TextUtils.isEmpty(mShapeWkt)) {
			ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
		} else {
			byte[] wbk = GeometryUtil.getWkbFromWkt(mShapeWkt);
			WKBReader wkbReader = new WKBReader();
			Geometry geometry;
			try {
				// A parse failure leaves the empty layers from initLayer in place and stops here.
				geometry = wkbReader.read(wbk);
			} catch (Exception e) {
				ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
				return;
			}
			ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
			if (points != null && points.size() != 0) {
				// The last vertex is left out because a closed WKT ring ends on its first vertex
				// again, and clickMap would otherwise add a duplicate point.
				for (int i = 0; i < points.size() - 1; i++) {
					MapPos mPos = PubDef.GeoPointToMapPos84(points.get(i));
					clickMap(mPos);
				}
			}
			if (CollectionUtil.isNotEmpty(points)) {
				// Drops the same closing vertex before fitting, so the bounds cover only the drawn
				// points. With a single point the list becomes empty.
				points.remove(points.size() - 1);
				// Runs once, one second later, on the Timer's own background thread rather than
				// the UI thread.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						zoomToBound(points);
					}
				}, 1000);
			}
		}
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();

		((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
		((MainActivity) mContext).hideLocButton();
		((MainActivity) mContext).hideSobotButton();
	}

	@Override
	public void showLayoutFromStack() {
		addLayout();

		((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
		((MainActivity) mContext).hideLocButton();
		((MainActivity) mContext).hideSobotButton();
		
		if (null != m_layerPoint) {
			((MainActivity) mContext).getMapView().getLayers()
					.add(m_layerPoint);
		}
		
		if (null != m_layerLine) {
			((MainActivity) mContext).getMapView().getLayers()
					.add(m_layerLine);
		}
		
		// Multi-polygon mode rebuilds its polygons through getNetPolygons instead of re-adding the
		// saved polygon layer.
		if (isMultiple) {
			getNetPolygons();
			initPointLayer();
		} else {
			if (null != m_layerPolygon) {
				((MainActivity) mContext).getMapView().getLayers()
						.add(m_layerPolygon);
			}

			initLayer();
		}

		if (mCenterPos != null) {
			((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);

			((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
		}
	}

	private View operateView;

	private ImageView iv_adjust;

	private static int DEFAULT = 113;

	private int POINTIN = DEFAULT;

	private NiceVideoPlayer videoView;

	private View popViewTips;

	private PopupWindow popupWindowTips;

	private void showVideoTipsPopView(View anchor) {
		// The first call builds the popup and starts the video. Later calls reuse it and replay
		// from the start.
		if (popupWindowTips == null) {
			popViewTips = LayoutInflater.from(mContext).inflate(
					R.layout.layout_video_tip, null);
			videoView = (NiceVideoPlayer) popViewTips.findViewById(R.id.nice_video_player);
			TextView tv_close = (TextView) popViewTips
					.findViewById(R.id.tv_close);
			TextView tv_restart = (TextView) popViewTips
					.findViewById(R.id.tv_restart);

			TxVideoPlayerController controller = new TxVideoPlayerController(
					mContext);
			controller.setTitle("");
			Glide.with(mContext)
					.asBitmap()
					.load(PubDef.APP_PATH + "/multipolygon_tip2.mp4")
					.apply(new RequestOptions()
							.placeholder(R.drawable.default_pic)
							.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
							.centerInside()).into(controller.imageView());
			videoView.setController(controller);
			videoView.setUp(mApp, PubDef.APP_PATH + "/multipolygon_tip2.mp4",
					null);
			tv_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing with the button always records the tip as seen. Any other dismissal
					// records it only if the video played to the end.
					SharedPrefrencesUtil.saveData(mContext, "user",
							"is_video_tip", false);

					popupWindowTips.dismiss();
				}
			});
			tv_restart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					videoView.seekTo(0);
					videoView.restart();
				}
			});
			// -1 is MATCH_PARENT, so the popup fills the screen.
			popupWindowTips = new PopupWindow(popViewTips, -1, -1, true);
			popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (videoView.isCompleted()) {
						SharedPrefrencesUtil.saveData(mContext, "user",
								"is_video_tip", false);
					}
				}
			});
			popupWindowTips.setFocusable(true);
			popupWindowTips.setOutsideTouchable(true);
			popupWindowTips
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindowTips.showAtLocation(anchor, Gravity.TOP | Gravity.START,
					0, 0);
			videoView.start();
		} else {
			popupWindowTips.showAtLocation(anchor, Gravity.TOP | Gravity.START,
					0, 0);
			videoView.seekTo(0);
			videoView.restart();
		}
	}

	private boolean isGoneTipView2;
	private MapPos selectMapPos;
	private Point selectPoint;
	private boolean isGoneTipView3;

	/**
	 * Holds every map element of one drawn polygon so that all of them can be removed together. xs
	 * and ys copy the coordinates of positions once, in the constructor, and later changes to
	 * positions are not reflected in them.
	 */
	class CloudPolygon {
		private String key;
		private Polygon fillPolygon;
		private List<Line> lines;
		private List<Text> distanceTexts;
		private List<Point> points;
		private Text text;
		private List<MapPos> positions;
		private List<Double> xs = new ArrayList<>();
		private List<Double> ys = new ArrayList<>();
		private com.vividsolutions.jts.geom.Polygon wktPolygon;
		private Marker marker;

		public CloudPolygon(String key, Polygon fillPolygon, List<Line> lines,
							List<Text> distanceTexts, List<Point> points, Text text,
							List<MapPos> positions,
							Marker marker) {
			this.key = key;
			this.fillPolygon = fillPolygon;
			this.lines = lines;
			this.distanceTexts = distanceTexts;
			this.points = points;
			this.text = text;
			this.positions = positions;
			this.marker = marker;
			for (MapPos pos : positions) {
				this.xs.add(pos.getX());
				this.ys.add(pos.getY());
			}
			this.wktPolygon = getWktPolygonByPos(positions);
		}

		public Text getText2() {
			return text;
		}

		public Marker getMarker() {
			return marker;
		}
		
		public List<Line> getLines() {
			return lines;
		}
		
		public List<Point> getPoints() {
			return points;
		}
		
		public Polygon getFillPolygon() {
			return fillPolygon;
		}

		public List<MapPos> getPositions() {
			return positions;
		}

		public List<Double> getXs() {
			return xs;
		}

		public List<Double> getYs() {
			return ys;
		}

		public List<Text> getDistanceTexts() {
			return distanceTexts;
		}

		public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
			return wktPolygon;
		}
	}

	private class PolygonClickListener extends VectorElementEventListener {
		@Override
		public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
			// Clicks are ignored while POINTIN is not DEFAULT. Returning false leaves the event to
			// other listeners.
			if (POINTIN != DEFAULT)
				return false;

			VectorElement vectorElement = clickInfo.getVectorElement();

			// The "ID" metadata must match the key used in polygons, or the click is ignored.
			String key = vectorElement.getMetaDataElement("ID").getString();
			if (polygons == null) {
				return false;
			}
			CloudPolygon cloudPolygon = polygons.get(key);

			if (cloudPolygon != null) {
				// Each element is removed from the data source it was added to: marker, fill and
				// label from the polygon source, edges and distance labels from the line source,
				// and vertices from the point source.
				m_vdsPolygon.remove(cloudPolygon.getMarker());
				m_vdsPolygon.remove(cloudPolygon.getFillPolygon());
				m_vdsPolygon.remove(cloudPolygon.getText2());

				for (Line line : cloudPolygon.getLines()) {
					m_vdsLine.remove(line);
				}
				
				for (Text distanceText: cloudPolygon.getDistanceTexts()) {
					m_vdsLine.remove(distanceText);
				}
				
				for (Point point : cloudPolygon.getPoints()) {
					m_vdsPoint.remove(point);
				}
				
			} else {
				return false;
			}

			// The entry is dropped only after all its elements are off the map. Returning true
			// consumes the click.
			polygons.remove(key);
			
			return true;
		}
	}

}
