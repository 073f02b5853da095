package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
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

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigTaskPlotAreaMgr extends BaseLayout {
	
	private MapPos mCenterPos;
	private float mZoomLevel;
	
	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	public VectorLayer m_layerPoint = null;
	public VectorLayer m_layerLine = null;
	public VectorLayer m_layerPolygon = null;
	private static int DEFAULT = 0x00000071;
	private int POINTIN = DEFAULT;
	
	private ArrayList<MapPos> m_pointList = null;
	private Map<String, PlotPolygonInfo> polygons;
	private ImageView map_iv_auto_add_point;
	private LocationOverlay myLocationOverlay;
	private Handler mHandler;
	private MapView mMapView;
	private Projection m_proj;
	
	public interface onCheckListener {
		void onOk();

		void onReWrite();
	}
	
	private class AutoAddPointTask implements Runnable {

        @Override
        public void run() {
        	Log.i("addPoint", "count: " + (m_pointList == null? 0:m_pointList.size()));
        	if (map_iv_auto_add_point.isSelected()) {
        		// Fresh output holder each run; updateLocationState writes the state into it.
        		AtomicInteger locateState = new AtomicInteger();

        		// The overlay is fetched lazily and retried on every run until the app provides
        		// one.
        		if (myLocationOverlay == null) {
        			myLocationOverlay = mApp.getMyLocationOverlay();
        		}
        		if (myLocationOverlay != null) {
        			LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000, mApp.getGaodedLocationTime(), 200, locateState);
        			// States 3 and 1 only show a message; any other state may add a point.
        			if (locateState.get() == 3) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");

        			} else if (locateState.get() == 1) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");

        			} else {
						GeoPoint curPos = myLocationOverlay.getCurrentPoint();
						// A zero latitude or longitude is treated as no fix, so positions exactly
						// on the equator or prime meridian are skipped too.
						if (curPos != null && (curPos.getLatitudeE6() != 0 && curPos.getLongitudeE6() != 0)) {
							// Converts to GCJ-02 before the distance check and the add, so both
							// use the same converted position.
							if(mApp.is_gcj02)
							{
								curPos = GCJ02Util.gps84ToGcj02Geo(curPos);
							}
							// Add a point only when none exist yet or the fix lies more than 5 m
							// from the last point, so standing still does not stack duplicate
							// vertices.
							if (m_pointList == null || m_pointList.size() == 0 || Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1), PubDef.GeoPointToMapPos84(curPos)) > 5)
							{
								clickMap(PubDef.GeoPointToMapPos84(curPos));
								mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,curPos), 0.5f);
							}
						}
					}
				}
				// Reschedules itself every 5000 ms only while the button is selected; deselecting
				// it ends the loop after the next run. A missing overlay or bad fix still
				// reschedules.
				mHandler.postDelayed(this, 5000);
			}
		}
	}
	
	class PlotPolygonInfo{
		
		private String id;
		private Polygon polygon;
		private List<Line> lines;
		private List<Point> points;
		private Text label;
		private Marker marker;
		private List<MapPos> posList;
		private List<Double> xCoords = new ArrayList<Double>();
		private List<Double> yCoords = new ArrayList<Double>();
		private List<Text> texts;
		private com.vividsolutions.jts.geom.Polygon wktPolygon;
		
		public PlotPolygonInfo(String id,Polygon polygon,List<Line> lines,List<Text> texts,List<Point> points,Text label,List<MapPos> posList, Marker marker){
			
			this.id = id;
			this.polygon = polygon;
			this.lines = lines;
			this.texts = texts;
			this.points = points;
			this.label = label;
			this.posList = posList;
			this.marker = marker;
			// xCoords and yCoords stay index-aligned with posList; later changes to posList are
			// not mirrored here or in wktPolygon.
			for (MapPos pos : posList) {
				xCoords.add(pos.getX());
				yCoords.add(pos.getY());
			}
			wktPolygon = getWktPolygonByPos(posList);
			
		}
		
		public Text getLabel() {
			return label;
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
		
		public Polygon getPolygon() {
			return polygon;
		}
		
		public List<MapPos> getPosList() {
			return posList;
		}
		
		public List<Double> getxCoords() {
			return xCoords;
		}
		
		public List<Double> getyCoords() {
			return yCoords;
		}

		public List<Text> getTexts() {
			return texts;
		}
		
		public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
			return wktPolygon;
		}
	}
	
	private class PolygonClickListener extends VectorElementEventListener {

		@Override
		public boolean onVectorElementClicked(VectorElementClickInfo info) {
			// Deletion by click works only while POINTIN equals DEFAULT; returning false leaves
			// the click unconsumed.
			if (POINTIN != DEFAULT)
				return false;
			// 获取当前元素标号
			String id = (info.getVectorElement().getMetaDataElement("ID")).getString();
			if (polygons == null) return false;
			final PlotPolygonInfo plotInfo = polygons.get(id);
			// 移除地图上元素
			if (plotInfo != null) {
				// Each element is removed from the data source it lives in: polygon parts, lines
				// and texts, then points. The map entry goes last and true consumes the click.
				m_vdsPolygon.remove(plotInfo.getMarker());
				m_vdsPolygon.remove(plotInfo.getPolygon());
				m_vdsPolygon.remove(plotInfo.getLabel());
				List<Line> lines = plotInfo.getLines();
				List<Text> texts = plotInfo.getTexts();
				for (Line line : lines) {
					m_vdsLine.remove(line);
				}
				for (Text text : texts) {
					m_vdsLine.remove(text);
				}
				List<Point> points = plotInfo.getPoints();
				for (Point point : points) {
					m_vdsPoint.remove(point);
				}
				// 移除集合元素
				polygons.remove(id);
				return true;
			}
			
			return false;
		}
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();//1解析布局
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);//3显示其他控件（抽屉、图例等）
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
	}
	
	@Override
	public void showLayoutFromStack() {
		addLayout();//1解析布局
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);//3显示其他控件（抽屉、图例等）
        // Layers are re-added only if they were created earlier.
        if(m_layerPoint != null){
        	((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if(m_layerLine != null){
        	((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if(m_layerPolygon != null){
        	((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        // Zoom is restored only together with a saved centre, both without animation.
        if(mCenterPos != null){
        	((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
        	((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
	}

}
