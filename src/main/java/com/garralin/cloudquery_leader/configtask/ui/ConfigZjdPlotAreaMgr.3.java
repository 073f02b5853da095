package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.widget.ImageView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

import garralin.tdtlibrary.util.Spatialcalculate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base64.MissionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigZjdPlotAreaMgr extends BaseLayout {
	// 定义多边形数据
	private Map<String, PlotPolygon> polygons;
	// 当前绘制步骤
	private int step = 1;

	private PointStyle lastPointStyle;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;
	private TextStyle textStyle;

	private MapView mMapView;
	private Projection m_proj;
	/*----叠加物的图层datasource-----*/
	public LocalVectorDataSource m_vdsPoint = null;// 点
	public LocalVectorDataSource m_vdsLine = null;// 线
	private LocalVectorDataSource m_vdsPolygon = null;// 面

	private ArrayList<MapPos> m_pointList = null;// 点集合
	private ArrayList<Line> m_lines = null;// 线对象集合
	private ArrayList<Text> m_texts = null;// 线的注记集合
	private ArrayList<Text> m_tps = null;// 点的注记集合
	private ArrayList<Point> m_points = null;// 点集合
	private Polygon m_polygon = null;// 面

	private MapPos centerPos = null;//中心点
	StringBuffer strErr = new StringBuffer();
	ProgressDialog mProgressDialog;

	private boolean isIllegal;// 绘制的多边形不合法
	private boolean isCover;// 绘制的多边形相交

	private int areaUnit = 1;// 面积单位，1为平方米，否则为亩

	private int mType = 2;

	private ImageView new_plot_point_center_iv;


	private void clickMap(MapPos tapPos) {
		MapPos geoPoint = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f",
				tapPos.getX()), tapPos.getX()),
				StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", tapPos.getY()), tapPos.getY()));
		// Taps only add vertices in step 2; every other step ignores them.
		switch (step) {
			case 0:
			case 1:
			case 3:
			case 4:
				break;
			case 2:
				isCover = false;
				isIllegal = false;
				if (polygons != null && polygons.size() != 0) {
					for (Map.Entry<String, PlotPolygon> entry : polygons.entrySet()) {
						PlotPolygon gwPolygon = entry.getValue();
						// A tap inside any existing polygon is refused straight away, before any
						// edge test.
						if (MultiPolygonCheackUtil.PositionPnpoly(gwPolygon.getXs().size(), gwPolygon.getXs(),
								gwPolygon.getYs(), geoPoint.getX(), geoPoint.getY())) {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showMsg(mContext, "绘制的多边形相交");
								}
							});
							isCover = true;
							break;
						}
						if (m_pointList != null && m_pointList.size() > 0) {
							boolean isCoverExist = false;
							List<MapPos> currList = new ArrayList<>();
							for (MapPos point : m_pointList) {
								currList.add(point);
							}
							currList.add(geoPoint);
							// With one earlier point the shape is just a segment; it is tested as
							// a line that runs there and back, since a ring needs three points.
							if (m_pointList.size() == 1) {
								LineString currPolygon = getWktLineByPos(currList);
								if (gwPolygon.getWktPolygon().intersects(currPolygon)) {
									isCoverExist = true;
									ThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showMsg(mContext, "绘制的多边形相交");
										}
									});
								}
							} else if (m_pointList.size() >= 2) {
								com.vividsolutions.jts.geom.Polygon currPolygon =
										getWktPolygonByPos(currList);
								if (currPolygon.intersects(gwPolygon.getWktPolygon())) {
									isCoverExist = true;
									ThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showMsg(mContext, "绘制的多边形相交");
										}
									});
								}
							}
							if (isCoverExist) {
								isCover = true;
								break;
							}
						}
					}
				}
				if (!isCover) {
					// The previous last marker is restored to the normal style before adding. If
					// the new point is rejected below, changeNormalPointToLast undoes this.
					changeLastPointToNormal();
					m_pointList.add(geoPoint);
					final Point onMapPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, geoPoint),
							lastPointStyle);
					if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {
						m_points.add(onMapPoint);
						Text linePoint = getTextPoint(geoPoint, m_pointList.size());
						m_tps.add(linePoint);
						// Once three or more edges exist, the last one is the closing edge from
						// the first to the previous last point. It is dropped here and rebuilt
						// below to reach the new point. Example: with edges 1-2, 2-3, 3-1, a
						// fourth tap leaves 1-2, 2-3, 3-4, 4-1.
						if (m_lines.size() > 2) {
							m_lines.remove(m_lines.size() - 1);
						}
						if (m_texts.size() > 2) {
							m_texts.remove(m_texts.size() - 1);
						}
						if (m_pointList.size() >= 2) {
							MapPos pos1 = m_pointList.get(m_pointList.size() - 2);
							MapPos pos2 = m_pointList.get(m_pointList.size() - 1);
							VectorElement line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
							Text text = getText(pos1, pos2);
							if (((MainActivity) mContext).getMapType() == 3) {
								line.attachTerrain(true);
							} else {
								line.attachTerrain(false);
							}
							m_lines.add((Line) line);
							m_texts.add(text);
						}
						if (m_pointList.size() > 2) {
							MapPos pos1 = m_pointList.get(0);
							MapPos pos2 = m_pointList.get(m_pointList.size() - 1);
							VectorElement line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
							Text text = getText(pos1, pos2);
							if (((MainActivity) mContext).getMapType() == 3) {
								line.attachTerrain(true);
							} else {
								line.attachTerrain(false);
							}
							m_lines.add((Line) line);
							m_texts.add(text);
						}
						// 清除图层内容
						m_vdsPolygon.clear();
						m_vdsLine.clear();
						m_vdsPoint.clear();
						// 绘制多边形
						refreashGWMultiPolygons(polygons);
						// 绘制点和点上的text
						for (final Text linePoint : m_tps) {
							m_vdsLine.add(linePoint);
						}
						for (final Point point : m_points) {
							m_vdsPoint.add(point);
						}
						// 绘制线和线上的text
						for (final Line line : m_lines) {
							m_vdsLine.add(line);
						}
						for (final Text text : m_texts) {
							m_vdsLine.add(text);
						}
						if (m_pointList.size() >= 3) {
							Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
							m_polygon = polygon;
							if (m_polygon != null) {
								m_vdsPolygon.add(m_polygon);
							}
							addTextOverlay();
						}
					} else {//正在绘制的线不合法
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showMsg(mContext, "绘制的多边形不合法");
							}
						});
						isIllegal = true;
						// The point is removed again so m_pointList only ever holds a
						// non-self-intersecting chain.
						m_pointList.remove(geoPoint);
						changeNormalPointToLast();
					}
				}
				break;
		}
	}

	private void finishAndSendCloud() {
		if(!mApp.isOnlineLogin()){
			ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		ArrayList<MapPos> centerGeoPoints = new ArrayList<>();
		if(mType==2){
			// This is the same list object as m_pointList, not a copy. Existing polygon vertices
			// are merged into alOnMapAll below so that this list is not grown.
			centerGeoPoints=m_pointList;
			// An empty drawing may still be sent when existing polygons are present; one or two
			// points are refused.
			if(m_pointList.size()==0){
				if(polygons==null||polygons.size()==0){
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}
			}else if(m_pointList.size()<3){
				ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
				return;
			}else{
				if(!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
					return;
				}
			}
		}else if(mType==1){
			int[] location = new int[2];
			new_plot_point_center_iv.getLocationOnScreen(location);
			LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
			// 以地图焦点为圆心，按半径200取圆周上的点
			float radius=(float) 200;
			float rr=com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(
					PubDef.getGeoPointFromPosOnMap(m_proj,mMapView.getFocusPos()),radius);
			MapPos centerPointMc=PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
			// Walks the circle in steps of π/20 radians from π/20 up to 2π, giving about 40
			// vertices; each offset is applied in Mercator metres around the focus, then converted
			// back to WGS84.
			for (double i=0.15707963267948966;i<=Math.PI*2;i=i+0.15707963267948966){
				MapPos mecPoint=new MapPos(centerPointMc.getX()+(rr*Math.sin(i)),
						centerPointMc.getY()+(rr*Math.cos(i)));
				centerGeoPoints.add(PubDef.MapPosMecToPos84(mecPoint));
			}
		}
		ArrayList<MapPos> alOnMapAll=new ArrayList<>();
		alOnMapAll.addAll(centerGeoPoints);
		if(polygons!=null&&polygons.size()>0){
			for(String key:polygons.keySet()){
				PlotPolygon p=polygons.get(key);
				alOnMapAll.addAll(p.getPositions());
			}
		}
		// The center covers both the drawn or generated points and every existing polygon vertex.
		MapPos centerPoint = PointUtil.getCenterPosWgs84(m_proj,alOnMapAll);
		// In GCJ-02 mode the center is converted back to WGS84 before the check.
		if (mApp.is_gcj02) {
			centerPoint = GCJ02Util.gcj02ToGps84(centerPoint);
		}
		// The dialog is created once and reused on later sends.
		if(mProgressDialog==null){
			mProgressDialog=new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		// 在子线程中检测作业区
		ThreadUtil.runOnSubThreadC(new XzqdmLocationCheckTask(ConfigZjdPlotAreaMgr.this, centerPoint,centerGeoPoints));

	}

	// 手动录入经纬度
	private boolean formatCoor(String coorStr, List<MapPos> points) {
		List<Double> coors = new ArrayList<>();

		// Only unsigned decimals are matched, so any separators, and a minus sign, are ignored.
		String pattern = "\\d+(\\.\\d+)?";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(coorStr);
		while (m.find()) {
			coors.add(Double.parseDouble(m.group(0)));
		}

		if (coors.size() == 0 || coors.size() % 2 == 1) {
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}
		// If the closing vertex repeats the first one, drop it; the ring is closed again when
		// drawn. It needs at least two pairs, so a single pair is never removed.
		if (coors.size() > 3 && coors.get(0).equals(coors.get(coors.size() - 2))
				&& coors.get(1).equals(coors.get(coors.size() - 1))) {
			coors.remove(coors.size() - 1);
			coors.remove(coors.size() - 1);
		}
		// Reads the numbers as x,y pairs: the loop body consumes i and i+1, and the extra i++
		// skips to the next pair. The even-count check above guarantees i+1 exists.
		for (int i = 0; i < coors.size(); i++) {
			// x must be within 70..140 and y within 0..60; out-of-range input rejects the whole
			// entry.
			if (coors.get(i) < 70 || coors.get(i) > 140) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			if (coors.get(i + 1) < 0 || coors.get(i + 1) > 60) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			MapPos mapPos = new MapPos(coors.get(i), coors.get(i + 1));
			points.add(mapPos);
			i++;
		}
		boolean isSuccess =MissionUtil.isNonIntersectingToEnd(points);
		if (!isSuccess) {
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}

		return true;
	}

	private MarkerStyleBuilder getCenterMSB() {
		MarkerStyleBuilder centerMsb = new MarkerStyleBuilder();
		centerMsb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
		centerMsb.setScaleWithDPI(true);
		centerMsb.setSize(18);
		centerMsb.setAnchorPoint(0, 0);
		return centerMsb;
	}

	private Text getText(MapPos start, MapPos end) {
		TextStyleBuilder tsb = new TextStyleBuilder();
		tsb.setFontSize(DensityUtil.dip2px(mContext, 4));
		tsb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		tsb.setStrokeColor(new Color(-14352640));
		tsb.setColor(new Color(-14352640));
		tsb.setHideIfOverlapped(false);
		tsb.buildStyle();
		MapPos centerGeoPoint = new MapPos((start.getX() + end.getX()) / 2,
				(start.getY() + end.getY()) / 2);
		if (centerPos != null) {
			// Each anchor sign depends on which side of centerPos the label lies, so labels on
			// opposite sides get opposite anchors.
			int firstSymbol = centerPos.getX() < centerGeoPoint.getX() ? -1 : 1;
			int secondSymbol = centerPos.getY() < centerGeoPoint.getY() ? -1 : 1;
			tsb.setAnchorPoint(firstSymbol, secondSymbol);
		}
		DecimalFormat df = new DecimalFormat("##0.00");
		float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(
				PubDef.MapPos84ToGeoPoint(start), PubDef.MapPos84ToGeoPoint(end));
		String distanceStr;
		// Example: 1234.5 m shows as "1.23千米"; exactly 1000 m stays "1000.00米".
		if (distance > 1000) {
			distanceStr = df.format(distance / 1000) + "千米";
		} else {
			distanceStr = df.format(distance) + "米";
		}
		return new Text(PubDef.getPosOnMapFrom84(m_proj, centerGeoPoint), tsb.buildStyle(), distanceStr);
	}

	// 面积注记，放在各顶点的平均位置
	private Text getTextOverlay(List<MapPos> positions) {
		double sumX = 0;
		double sumY = 0;
		for (MapPos pos : positions) {
			sumX += pos.getX();
			sumY += pos.getY();
		}
		DecimalFormat muFormat = new DecimalFormat("##0.0");
		DecimalFormat squareMeterFormat = new DecimalFormat("##0.00");
		// The label sits at the plain average of the vertices. The area is in square metres; 亩
		// divides by 666.66, e.g. 1333.32 m² shows as "2.0亩".
		return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(sumX / positions.size(), sumY / positions.size())),
				textStyle,
				areaUnit == 1 ? squareMeterFormat.format(Spatialcalculate.toAreaMapPos(positions)) + "平方米"
						: muFormat.format(Spatialcalculate.toAreaMapPos(positions) / 666.66) + "亩");
	}

	// 点的序号注记
	private Text getTextPoint(MapPos pos, int index) {
		TextStyleBuilder tsb = new TextStyleBuilder();
		tsb.setFontSize(DensityUtil.dip2px(mContext, 6));
		tsb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		tsb.setStrokeColor(new Color(-543460));
		tsb.setColor(new Color(-543460));
		tsb.setHideIfOverlapped(false);
		tsb.buildStyle();
		if (centerPos != null) {
			int firstSymbol = centerPos.getX() < pos.getX() ? -1 : 1;
			int secondSymbol = centerPos.getY() < pos.getY() ? -1 : 1;
			tsb.setAnchorPoint(firstSymbol, secondSymbol);
		}
		// The label index equals the point count after adding, so the first vertex is T1.
		return new Text(PubDef.getPosOnMapFrom84(m_proj, pos), tsb.buildStyle(), "T" + index);
	}

	private String getDistplayAnalyzeTypeJson(String distplayAnalyzeType) {
		JSONObject distplayAnalyzeTypeJson = new JSONObject();
		try {
			distplayAnalyzeTypeJson.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1),
					distplayAnalyzeType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return distplayAnalyzeTypeJson.toString();
	}

	private int getNewCloudBh() {
		int iNewBH = CloudDbManager.getInstance(mContext).getLastCloudBh(strErr);
		// The new number is one past the last stored number.
		return iNewBH + 1;
	}

	private LineString getWktLineByPos(List<MapPos> positions) {
		// Holds one extra slot so the first coordinate can be repeated at the end. Two points give
		// the line A-B-A.
		Coordinate[] coordinates = new Coordinate[positions.size()+1];
		for(int i=0;i<positions.size();i++){
			coordinates[i]=new Coordinate(positions.get(i).getX(),positions.get(i).getY());
		}
		coordinates[positions.size()]=coordinates[0];

		GeometryFactory factory=new GeometryFactory();
		return factory.createLineString(coordinates);
	}
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> positions) {
		Coordinate[] coordinates = new Coordinate[positions.size()+1];
		for(int i=0;i<positions.size();i++){
			coordinates[i]=new Coordinate(positions.get(i).getX(),positions.get(i).getY());
		}
		coordinates[positions.size()]=coordinates[0];

		GeometryFactory factory=new GeometryFactory();
		// A JTS LinearRing needs at least four coordinates, so callers must pass three or more
		// points.
		com.vividsolutions.jts.geom.Polygon polygon=factory.createPolygon(
				factory.createLinearRing(coordinates),null);
		return polygon;
	}
}
