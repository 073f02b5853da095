package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import app.dialog.SuccessDialog;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import h8.l_2;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.location2.LocationOverlay;

import app.base64.MissionUtil;

public class NewCloudMgr3 extends BaseLayout {

	private static int POINT_IN_POLYGONS = 111;
	private static int POINT_IN_POINTLIST = 112;

	private int mType;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;
	private ImageView pointView;

	private boolean mIsSendLocatePoint = false;

	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	private MapView mMapView;
	// 比例尺投影
	private Projection m_proj;

	private ArrayList<MapPos> m_pointList = null;
	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts_distance = null;
	private ArrayList<Point> m_points = null;

	private Polygon m_polygon = null;
	private Text m_text = null;

	private boolean m_bResult = false;
	private StringBuffer strErr = new StringBuffer();
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName = new StringBuffer();
	private StringBuffer returnId = new StringBuffer();

	private ProgressDialog mProgressDialog;
	private LocationOverlay myLocationOverlay;
	private int mNeedQueryTime=0;

	private MapPos selectMapPos;
	private Point selectPoint;
	private PointStyle selectPointStyle;
	private int selectIndex = -1;

	/**
	 * Nudges the selected vertex one step: 1 up, 2 down, 3 right, 4 left. Any other value keeps
	 * the position but still runs the validity check and redraw.
	 */
	private void movePoint(final int dir) {
		// A vertex must be selected first; selectIndex, selectMapPos and selectPoint are set
		// together, and any of them missing only shows a hint.
		if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
		}else{
			double nx = selectMapPos.getX(), ny = selectMapPos.getY(), nz = selectMapPos.getZ();
			switch (dir) {
				case 1:
					ny = selectMapPos.getY() + getMoveLat(1.0);
					// 上
					break;
				case 2:
					// 下
					ny = selectMapPos.getY() - getMoveLat(1.0);
					break;
				case 3:
					// 右
					nx = selectMapPos.getX() + getMoveLng(selectMapPos.getX(), 1.0);
					break;
				case 4:
					// 左
					nx = selectMapPos.getX() - getMoveLng(selectMapPos.getX(), 1.0);
					break;
			}

			// POINTIN decides whether the free-drawn m_pointList or a stored PolygonHolder is
			// edited.
			if (POINTIN == POINT_IN_POINTLIST) {
				MapPos pos = new MapPos(nx,ny,nz);
				// The moved position replaces the old one before the check, so the check sees the
				// new shape. selectMapPos still holds the old position for the rollback.
				m_pointList.remove(selectIndex);
				m_pointList.add(selectIndex, pos);

				if(MissionUtil.isNonIntersectingToEnd(m_pointList)){
					selectMapPos = pos;

					// The old polygon, area label, edges and distance labels are taken off the map
					// before m_lines and m_texts_distance are cleared. Clearing first would leave
					// them drawn.
					if (m_polygon != null) {
						m_vdsPolygon.remove(m_polygon);
					}

					if (m_text != null) {
						m_vdsPolygon.remove(m_text);
					}

					if (m_lines != null && m_lines.size() > 0) {
						for (Line l : m_lines) {
							m_vdsLine.remove(l);
						}
					}

					if (m_texts_distance != null && m_texts_distance.size() > 0) {
						for (Text t : m_texts_distance) {
							m_vdsLine.remove(t);
						}
					}
					m_vdsPoint.remove(selectPoint);
					m_points.remove(selectIndex);
					selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
					m_vdsPoint.add(selectPoint);
					m_points.add(selectIndex, selectPoint);

					if (m_pointList.size() >= 2) {

						m_lines.clear();
						m_texts_distance.clear();
						// One edge and one distance label per consecutive pair. For example, 4
						// points give 3 edges here.
						for (int i = 0; i < m_pointList.size() - 1; i++) {
							Line l = MapUtil.getLine(m_proj,
									m_pointList.get(i),
									m_pointList.get(i + 1),
									lineStyle);
							Text t = getText(m_pointList.get(i),
									m_pointList.get(i + 1));
							m_lines.add(l);
							m_texts_distance.add(t);

							m_vdsLine.add(l);
							m_vdsLine.add(t);


						}
					}

					// With three or more points the closing edge from last back to first is added,
					// so 4 points give 4 edges in total.
					if (m_pointList.size() >= 3) {
						Line l_mid = MapUtil.getLine(m_proj,
								m_pointList.get(0),
								m_pointList.get(m_pointList.size() - 1),
								lineStyle);

						Text t = getText(m_pointList.get(0),
								m_pointList.get(m_pointList.size() - 1));
						m_lines.add(l_mid);
						m_texts_distance.add(t);

						m_vdsLine.add(l_mid);
						m_vdsLine.add(t);
					}

					if (m_pointList.size() >= 3) {
						m_polygon = MapUtil.getPolygon(
								m_proj,
								m_pointList,
								polygonStyle);
						if (m_polygon != null) {
							m_vdsPolygon.add(m_polygon);
						}

						addTextOverlay();
					}
				}else{
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						}
					});
					// The shape would be invalid, so the old position is put back at the same
					// index and the map is left as it was.
					m_pointList.remove(selectIndex);
					m_pointList.add(selectIndex, selectMapPos);
				}
			}
			else if(POINTIN == POINT_IN_POLYGONS){
				MapPos pos = new MapPos(nx,ny,nz);

				// polygonKey picks the stored polygon being edited; if no holder is found, nothing
				// changes.
				PolygonHolder polyholder = polygons.get(polygonKey);
				if (polyholder == null) {
					return;
				}
				List<MapPos> poslist = polyholder.getPositions();
				poslist.remove(selectIndex);
				poslist.add(selectIndex, pos);

				// The same validity check as for the free drawing, applied to the holder's own
				// position list.
				if(MissionUtil.isNonIntersectingToEnd(poslist)){

					m_vdsPolygon.remove(polyholder.getMarker());
					m_vdsPolygon.remove(polyholder.getFillPolygon());
					m_vdsPolygon.remove(polyholder.getLabel());
					for (Line l : polyholder.getLines()) {
						m_vdsLine.remove(l);
					}

					selectMapPos = pos;
					m_vdsPoint.remove(selectPoint);
					polyholder.getPoints().remove(selectIndex);
					selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
					m_vdsPoint.add(selectPoint);
					polyholder.getPoints().add(selectIndex, selectPoint);

					// Fill and label are rebuilt from the edited positions. The marker is removed
					// and added again around them rather than recreated.
					polyholder.fillPolygon = MapUtil.getPolygon(
							m_proj,
							polyholder.getPositions(),
							polygonStyle);

					polyholder.label = getTextOverlay( polyholder.getPositions());
					m_vdsPolygon.add(polyholder.getFillPolygon());
					m_vdsPolygon.add(polyholder.getLabel());
					m_vdsPolygon.add(polyholder.getMarker());

					List<Line> lines1 = new ArrayList<>();
					// Unlike the free drawing, no closing edge is built here; only consecutive
					// pairs get a line.
					if (polyholder.getPositions().size() >= 2) {
						for (int i = 0; i < polyholder.getPositions().size() - 1; i++) {
							Line l = MapUtil.getLine(m_proj,
									polyholder.getPositions().get(i),
									polyholder.getPositions().get(i + 1),
									lineStyle);
							lines1.add(l);

						}
					}

					polyholder.lines = lines1;
					for (Line l : polyholder.getLines()) {
						m_vdsLine.add(l);
					}
				}else{
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						}
					});
					// Rollback for the stored polygon: the old vertex goes back into its list.
					poslist.remove(selectIndex);
					poslist.add(selectIndex, selectMapPos);
				}
			}
		}
	}

	private Map<String, PolygonHolder> polygons;
	private String polygonKey;

	private int POINTIN = DEFAULT;

	/**
	 * Builds one analysis request shape and sends it once per service. mType 1 is a circle around
	 * a point; mType 2 is the drawn polygon and/or the stored polygons.
	 */
	private void newAddCloudAnalyse(final List<CloudService> tempServiceList){
		String wkt = "";

		float mjMapPos = 0;
		float radius = 0;
		GeoPoint center = null;
		/* 分析类型。
	      1---圆，
	      2---多边形。
	      */
		int analyseType = 2;

		byte[] shape = new byte[0];
		ArrayList<MapPos> m_pointList_mappos = new ArrayList<MapPos>();
		if(mType == 1){
			analyseType = 1;

			// Only logs the map focus; the screen location read here is not used further.
			if(!mIsSendLocatePoint){
				int[] location = new int[2];
				pointView.getLocationOnScreen(location);
				LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
			}
			//地图位置
			if(mIsSendLocatePoint){
				center = myLocationOverlay.getCurrentPoint();
			}
			else
				center = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
			float circleRadius = (float)200;
			float rf = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(center, circleRadius);
			MapPos posMec;
			if(mIsSendLocatePoint){
				posMec = PubDef.GeoPointToMapPosMec(center);
			}
			else
				posMec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
			MapPos posMecTmp ;
			float r = rf;
			// Approximates the circle by vertices every 0.05π (9°) in Mercator metres, about 40
			// points. Floating-point accumulation decides whether the point at exactly 2π is
			// included.
			for(double d = 0.05*Math.PI;d<=2*Math.PI;d+=0.05*Math.PI)//每隔9度取一个点
			{
				posMecTmp = new MapPos(posMec.getX()+r*Math.sin(d),posMec.getY()+r*Math.cos(d));
				m_pointList_mappos.add(PubDef.MapPosMecToPos84(posMecTmp));
			}
		}else if(mType == 2){
			analyseType = 2;
			m_pointList_mappos = m_pointList;
			// Type 2 needs either a drawn polygon of at least three points or at least one stored
			// polygon. A partial drawing of one or two points is rejected even if stored polygons
			// exist.
			if(m_pointList_mappos.size() == 0 && !(polygons != null && polygons.size() != 0)){
				ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
				return;
			}else{
				if (m_pointList_mappos.size() != 0 && m_pointList_mappos.size() < 3) {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}

				else {
					if (m_pointList_mappos.size() != 0 && !MissionUtil.isNonIntersectingFromStart(m_pointList_mappos)) {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						return;
					}
				}
			}
		}

		com.vividsolutions.jts.geom.Polygon polygon = null;
		GeometryFactory geometryFactory = new GeometryFactory();
		float mjPolygon = 0;


		// A drawn polygon is merged with all stored polygons into one multipolygon, with the drawn
		// one in the last slot.
		if(m_pointList_mappos.size() != 0){

			polygon = getWktPolygonByPos(m_pointList_mappos);

			mjPolygon = (float)Spatialcalculate.toAreaMapPos(m_pointList_mappos);

			//如果有多个多边形则将所有绘制的多边形和自定义区域进行合并分析
			if (polygons != null && polygons.size() != 0) {
				com.vividsolutions.jts.geom.Polygon[] polygonmoda = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
				int index = 0;
				for (String key1 : polygons.keySet()) {

					polygonmoda[index] = getWktPolygonByPos(polygons.get(key1).getPositions());
					index++;
				}
				polygonmoda[polygonmoda.length - 1] = polygon;
				Geometry geometry = geometryFactory.createMultiPolygon(polygonmoda);
				mjMapPos = (float) (MapUtil.getArea(geometry) / 666.66);
				wkt = geometry.toString();
			} else {
				mjMapPos = (float) (mjPolygon / 666.66);
				wkt = polygon.toString();
			}
		}
		else{
			//单选一个行政区
			if (polygons.size() == 1) {
				for (String key1 : polygons.keySet()) {
					Geometry geometry = getWktPolygonByPos(polygons.get(key1).getPositions());
					mjPolygon = (float) Spatialcalculate.toAreaMapPos(m_pointList_mappos);
					mjMapPos = (float) (MapUtil.getArea(geometry) / 666.66);
					wkt = geometry.toString();
				}
			}
			//多个行政区划图层 或者无行政区图层

			else {
				com.vividsolutions.jts.geom.Polygon[] polygonmoda = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
				int index = 0;
				for (String key1 : polygons.keySet()) {
					com.vividsolutions.jts.geom.Polygon polygroup = getWktPolygonByPos(polygons.get(key1).getPositions());
					if (index == 0) {
						mjPolygon = (float) Spatialcalculate.toAreaMapPos(m_pointList_mappos);
					}
					polygonmoda[index] = polygroup;
					index++;

				}

				Geometry geometry = geometryFactory.createMultiPolygon(polygonmoda);
				mjMapPos = (float) (MapUtil.getArea(geometry) / 666.66);
				wkt = geometry.toString();
			}
		}
		// Radius of a circle with the same area: an area of 31415.9 gives a radius of 100.
		radius = (float) (Math.sqrt(mjPolygon/Math.PI));
		if(m_pointList_mappos.size() != 0){
			GeoBound geoBound = new GeoBound(m_pointList_mappos);
			center = geoBound.mGeoCenter;
		}else{

			// With no drawn polygon, the centre comes from whichever stored polygon the key
			// iteration yields first.
			for (String key: polygons.keySet()) {

				PolygonHolder polygonHolder = polygons.get(key);
				GeoBound geoBound = new GeoBound(polygonHolder.getPositions());
				center = geoBound.mGeoCenter;
				break;
			}
		}
		WKTReader wktReader = new WKTReader();
		Geometry wkts = null;

		// If the WKT cannot be parsed, shape stays the empty array and the request is still sent.
		try {
			wkt= GeometryUtil.wktShapeReplaceSRID(wkt);
			wkts = wktReader.read(wkt);

			WKBWriter wkbWriter = new WKBWriter();
			shape = wkbWriter.write(wkts);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// All services in one submission share requestId, bh and requestTime; each gets its own
		// id.
		String requestId = UUID.randomUUID().toString();;
		String bh = "" + getNewAnalyseBh();
		String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

		for (CloudService tmp : tempServiceList) {
			CloudService result = tmp;
			result.id = UUID.randomUUID().toString();
			result.requestId = requestId;
			result.bh = bh;

			if (PhoneUtil.isPad(mContext)) {
				result.picWidth = 530;
				result.picHeight = 426;
			}

			result.type = analyseType;
			result.isCoorTrans = 0;
			result.wkt = wkt;
			result.shape = shape;
			result.mj = mjMapPos;
			result.radius = radius;
			// Coordinates are stored as microdegrees, e.g. 39900000 becomes 39.9.
			result.centerLat = (double)(center.getLatitudeE6()*1.000000/1E6);
			result.centerLon = (double)(center.getLongitudeE6()*1.000000/1E6);
			result.requestTime = requestTime;
			result.typeMark = 1;
		}


		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}

		mProgressDialog.setTitle("请稍后...");
		if(ActivityUtil.isActivityFinishing(mContext))
			return;
		mProgressDialog.show();
		mNeedQueryTime=0;

		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				// Services are sent in order and the loop stops at the first failure. Nothing is
				// written to the local database unless every service was accepted.
				boolean allAdded = true;
				for (final CloudService service : tempServiceList) {
					String requestJson = CloudUtil.changeNotArrayDateToJson(service);
					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id,
							service.nodeId, service.requestId,
							service.tag, service.typeMark, service.bh,
							requestJson, service.centerLon, service.centerLat,
							CloudMod.valueOf(service.mod), strCloudAreaCode,
							strLocationName, returnId, strErr);

					if (m_bResult) {
						PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
						if (UserDbManager.getInstance(mContext).getCountyNameByCode(
								strCloudAreaCode.toString(), countyInfo, strErr)) {
							service.regionName = countyInfo.name;
						}

						service.regionCode = strCloudAreaCode.toString();
						service.locationName = strLocationName.toString();

						//删除本地已有的重复记录
						if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)){
							CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
						}

						service.id = returnId.toString();

					} else {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext, "新增云分析请求失败："+ strErr, 4000L);
							}
						});
						allAdded = false;
						break;
					}
				}
				// Local saves, the success dialog and the broadcast run on the UI thread, and only
				// after all requests succeeded.
				if(allAdded){
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (CloudService service : tempServiceList) {
								service.state = 0;
								CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
							}
							mProgressDialog.dismiss();
							final SuccessDialog sd = new SuccessDialog(mContext, String.valueOf(15),1);
							sd.setCancelable(false);
							sd.setCanceledOnTouchOutside(false);
							// The dialog is not shown if the activity is finishing, and the
							// broadcast and back navigation are skipped too.
							if(ActivityUtil.isActivityFinishing(mContext))
								return;
							sd.show();
							l_2.H(2000L, TimeUnit.MILLISECONDS)
									.x(j8.a_2.a())
									.C(new l8.g_2<Long>() {
										@Override
										public void accept(Long v) throws Exception {
											sd.dismiss();
										}
									});

							Intent intent = new Intent("basic.cloud.add");
							u0.a_2.b(mContext.getApplicationContext()).d(intent);
							backBtnClick();
						}
					});
				}
			}
		});
	}



}
