package com.garralin.cloudquery_leader.configtask.ui;
import android.util.Log;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 宗地图截图类
 */

public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {

	private Projection m_proj;

	/**
	 * 缓存点
	 */
	ArrayList<MapPos> m_pointList = null;

	/**
	 * This flag decides both the measured angle side and where the angle label is placed.
	 */
	private boolean isAngleClockWise = true;// 角度测量的方向
	private ArrayList<Line> m_lines = null;

    Map<String, GWMultiPolygon> polygons;
    
    
	private String mj;

	/**
	 * 按方位角和距离计算偏移点
	 */
	final MapPos getAnglePos84(final MapPos pos,
			final float orientation, final float dist1) {
		GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(pos);
		
		double numberA = Math.toRadians(orientation); // 将角度转换为弧度（rad）
		double dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, dist1);
		MapPos mapMec = PubDef.MapPos84ToPosMec(pos);
		// The offset is applied in Web Mercator using the same azimuth convention (sin for x, cos
		// for y), then converted back to WGS84.
		double x = mapMec.getX() + dist*Math.sin(numberA);
		double y = mapMec.getY() + dist*Math.cos(numberA);
		MapPos mapPos84 = PubDef.MapPosMecToPos84(new MapPos(x, y));
		return mapPos84;
	}

	/**
	 * 获取角度标注
	 */
	private Text getAngleText(final Projection projection, final MapPos pInt,
			final MapPos p0, final MapPos p1, final int index) {
		// An angle of -1 makes the overload compute the angle from the three points.
		return getAngleText(projection, pInt, p0, p1, index, -1.0f);
	}

	// 角度标注样式
	private TextStyleBuilder angleTextStyleBuilder;

	private Text getAngleText(final Projection projection, final MapPos pInt,
			final MapPos p0, final MapPos p1, final int index, final float angle) {
		// 角度标注
		double angle1;
		// Any non-negative angle is used as given; negative values are recomputed.
		if (angle >= 0) {
			angle1 = angle;
		} else {
			angle1 = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(projection, pInt, p0, p1,
					isAngleClockWise);
		}
		
		// Angles are shown with two decimals, for example 90 becomes "90.00°".
		NumberFormat f = new DecimalFormat(
				"##0.00");
		String tagText = f.format(angle1) + "°";

		// 角度标注位置
		double angle2 = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(projection, pInt, p0);
		// This is the bisector of the measured angle. The counter-clockwise form adds 360 so the
		// modulo never sees a negative value. For example, an orientation of 10 and an angle of 40
		// give 30 clockwise and (10-20+360)%360 = 350 counter-clockwise.
		angle2 = isAngleClockWise ? (angle2 + angle1 / 2.0)
				: (angle2 - angle1 / 2.0 + 360.0);
		angle2 %= 360;
		// 设置角度标注位置
		if (angle2 > 345 && angle2 <= 15) {
			angleTextStyleBuilder.setAnchorPointX(0);
			angleTextStyleBuilder.setAnchorPointY(-1);
		} else if (angle2 <= 75) {
			angleTextStyleBuilder.setAnchorPointX(-1);
			angleTextStyleBuilder.setAnchorPointY(-1);
		} else if (angle2 <= 105) {
			angleTextStyleBuilder.setAnchorPointX(-1);
			angleTextStyleBuilder.setAnchorPointY(0);
		} else if (angle2 <= 165) {
			angleTextStyleBuilder.setAnchorPointX(-1);
			angleTextStyleBuilder.setAnchorPointY(1);
		} else if (angle2 <= 195) {
			angleTextStyleBuilder.setAnchorPointX(0);
			angleTextStyleBuilder.setAnchorPointY(1);
		}  else if (angle2 <= 255) {
			angleTextStyleBuilder.setAnchorPointX(1);
			angleTextStyleBuilder.setAnchorPointY(1);
		} else if (angle2 <= 285) {
			angleTextStyleBuilder.setAnchorPointX(1);
			angleTextStyleBuilder.setAnchorPointY(0);
		}

		else {
			angleTextStyleBuilder.setAnchorPointX(1);
			angleTextStyleBuilder.setAnchorPointY(-1);
		}
		
		Log.i("haha", "getAngleText: "+tagText);	

		MapPos textPos84 = getAngleTextPos84(projection, pInt, p0, p1,
				isAngleClockWise);
		
		Text angleTag = new Text(PubDef.getPosOnMapFrom84(m_proj, textPos84),
				angleTextStyleBuilder.buildStyle(), tagText);
		// The vertex index is stored on the label so it can later be matched back to its corner.
		angleTag.setMetaDataElement("key_angle_index", new Variant(index));

		return angleTag;
	}

	/**
	 * 角度标注位置
	 */
	private MapPos getAngleTextPos84(Projection projection, final MapPos pInt,
			final MapPos p0, final MapPos p1, final boolean angleClockWise) {

		double angle0 = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(projection, pInt, p0);
		double angle1 = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(projection, pInt, p0, p1,
				angleClockWise);
		// This must stay the same bisector formula as in getAngleText, or the label position and
		// its anchor side will disagree.
		double angle = angleClockWise ? (angle0 + angle1 / 2.0)
				: (angle0 - angle1 / 2.0 + 360.0);
		angle %= 360;
		angle = Math.toRadians(angle);

		float textSize = 3;

		double x0 = pInt.getX();
		double y0 = pInt.getY();

		// Only a WGS84 pInt is converted to Web Mercator here. For other projections pInt's x/y
		// are used as Mercator metres unchanged, because the result is always read back with
		// MapPosMecToPos84.
		if(projection instanceof EPSG4326){
			MapPos mapPos3857 = new EPSG3857().fromWgs84(pInt);

			x0 = mapPos3857.getX();
			y0 = mapPos3857.getY();
		}

		// The offset uses sin for x and cos for y, so the angle is an azimuth measured clockwise
		// from north. An angle of 0 moves the label 3 Mercator units straight up.
		double x = x0 + textSize * Math.sin(angle);
		double y = y0 + textSize * Math.cos(angle);

		MapPos textPos84 = PubDef.MapPosMecToPos84(new MapPos(x, y));

		return textPos84;
	}

	/**
	 * 获取图斑面积标注
	 */
	private Text getAreaTextOverlay(List<MapPos> ptsInt) {
		NumberFormat fm = new DecimalFormat("##0.0");
		NumberFormat fm1 = new DecimalFormat("##0.00");
		return new Text(
				PubDef.getPosOnMapFrom84(m_proj,
						MapUtil.getCenterPos(ptsInt)),
				textStyle,
				(areaUnit == 1) ? (fm1.format(Spatialcalculate.toAreaMapPos(ptsInt)) + "平方米")
						: (fm.format(Spatialcalculate.toAreaMapPos(ptsInt) / 666.66) + "亩"));
	}
	/**
	 * 得到图斑面积标注位置
	 */
	private MapPos getAreaTextPos() {
		return getAreaTextPos(m_pointList);
	}
	/**
	 * 得到图斑面积标注位置
	 */
	private MapPos getAreaTextPos(List<MapPos> points) {

		// Returns null for null or empty input. The position is the plain average of the vertices,
		// not the area centroid.
		if (points == null || points.size() == 0)
			return null;

		double x = 0;
		double y = 0;

		for (MapPos point : points) {
			x += point.getX();
			y += point.getY();
		}

		return new MapPos(x / points.size(), y / points.size());
	}

	private String getAreaTextStr() {
		return getAreaTextStr(m_pointList);
	}

	/**
	 * Any value other than 1 selects mu.
	 */
	private int areaUnit = 1;// 1表示平方米，否则为亩

	/**
	 * 获取图斑面积标注字符串
	 */
	private String getAreaTextStr(List<MapPos> points) {
		NumberFormat fm = new DecimalFormat("##0.0");
		NumberFormat fm1 = new DecimalFormat("##0.00");

		return (areaUnit == 1) ? (fm1.format(Spatialcalculate
				.toAreaMapPos(points))) + "平方米"
				: (fm.format(Spatialcalculate.toAreaMapPos(points) / 666.66)) + "亩";
	}

	/**
	 * 中心点标注
	 */
	private MarkerStyleBuilder getCenterMSB() {
		MarkerStyleBuilder markStyleBuilder = new MarkerStyleBuilder();
		markStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.icon_red_star));
		markStyleBuilder.setScaleWithDPI(true);
		markStyleBuilder.setSize(18);
		// An anchor of (0, 0) centres the star on the point.
		markStyleBuilder.setAnchorPoint(0, 0);
		return markStyleBuilder;
	}

	/**
	 * 与已知点同线的比例点
	 */
	final MapPos getDistPosByProportion(final MapPos pKnown,
			final MapPos pSpecified, final float distP) {
		GeoPoint pp1 = PubDef.MapPos84ToGeoPoint(pKnown);
		GeoPoint pp2 = PubDef.MapPos84ToGeoPoint(pSpecified);

		float dist1 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(pp1, pp2);
		// If the two points are already within 0.1 m of the requested distance, pSpecified itself
		// is returned.
		if (Math.abs(dist1 - distP) <= 0.1)
			return pSpecified;

		double deltaX = pSpecified.getX() - pKnown.getX();
		double deltaY = pSpecified.getY() - pKnown.getY();

		// The degree deltas are scaled linearly. For example, with points 50 m apart and distP 20,
		// the result lies 40% of the way from pKnown.
		deltaX = deltaX * distP / dist1;
		deltaY = deltaY * distP / dist1;

		MapPos rtnP = new MapPos(pKnown.getX() + deltaX,
				pKnown.getY() + deltaY);

		GeoPoint pp3 = PubDef.MapPos84ToGeoPoint(rtnP);
		dist1 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(pp1, pp3);

		return rtnP;
	}

	private TextStyle textStyle;

	/**
	 * 距离标注
	 */
	private Text getDistText(MapPos p1, MapPos p2) {
		return getDistText(p1, p2, -1);
	}
	/**
	 * 距离标注
	 */
	private Text getDistText(MapPos p1, MapPos p2, float dist) {
		// The midpoint is taken in WGS84 degrees and then projected onto the map.
		MapPos textPos84 = new MapPos((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);
		MapPos distTextPos = PubDef.getPosOnMapFrom84(m_proj,textPos84);

		TextStyle textStyle = getDistTextStyle(p1, p2);

		String distStr = getDistTextStr(p1, p2, dist);
		Text distText = new Text(distTextPos, textStyle, distStr);

		return distText;
	}
	/**
	 * 距离标注位置
	 */
	private MapPos getDistTextPos84(MapPos p1, MapPos p2) {
		return new MapPos((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);
	}
	/**
	 * 得到图斑标记距离
	 */
	private String getDistTextStr(MapPos p1, MapPos p2) {
		return getDistTextStr(p1, p2, -1);
	}
	/**
	 * 得到图斑标记距离
	 */
	private String getDistTextStr(MapPos p1, MapPos p2, float dist) {
		NumberFormat format = new DecimalFormat("##0.00");

		// This test also catches NaN. Any non-positive or NaN dist is replaced by the geodesic
		// length between the points.
		if (!(dist > 0)){
			dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(p1),
					PubDef.MapPos84ToGeoPoint(p2));
		}
		// Only lengths strictly over 1000 m switch to kilometres. 1500 gives "1.50千米", while 1000
		// gives "1000.00米".
		String distStr = ( dist > 1000 ) ? (format.format(dist/1000) + "千米") : ((format.format(dist)) + "米");
		return distStr;
	}
	/**
	 * 距离标注样式
	 */
	private TextStyle getDistTextStyle(MapPos p1, MapPos p2) {
		TextStyleBuilder pointStyleBuilder = new TextStyleBuilder();
		pointStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
		pointStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, .01f));
		pointStyleBuilder.setStrokeColor(new Color(-14352640));
		pointStyleBuilder.setColor(new Color(-14352640));
		pointStyleBuilder.setHideIfOverlapped(false);
		pointStyleBuilder.buildStyle();

		MapPos p = new MapPos((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);

		// The anchor pushes the label away from centerPos, so edge labels sit outside the shape.
		// With no centerPos the default anchor is kept.
		if (centerPos != null) {
			pointStyleBuilder.setAnchorPoint(
					((centerPos.getX() < p.getX()) ? -1 : 1),
					((centerPos.getY() < p.getY()) ? -1 : 1));
		}

		return pointStyleBuilder.buildStyle();
	}
	private MapPos centerPos = null;

	/**
	 * 获取拐点
	 */
	private List<JZDMeasuerBean> getJzdBeans() {
		List<JZDMeasuerBean> list = new ArrayList<>();
		if (CollectionUtil.isNotEmpty(m_pointList)) {
			ArrayList<GeoPoint> vlist = new ArrayList<>();
			double areaS;
			for (int i = 0; i < m_pointList.size(); i++) {
				GeoPoint g = PubDef.MapPos84ToGeoPoint(m_pointList
						.get(i));
				vlist.add(g);

			}
			areaS = Spatialcalculate.toArea(vlist);
			NumberFormat fm = new DecimalFormat("##0.00");
			mj = fm.format(areaS);
			for (int i = 0; i < vlist.size(); i++) {
				JZDMeasuerBean bean = new JZDMeasuerBean();
				// Edges are named from vertex i+1 to the next vertex, wrapping to T1. With 4
				// points the last edge is "T4T1(米):", which matches the (i + 1) % size index
				// below.
				int ts1 = i + 2;
				if (ts1 == vlist.size() + 1) {
					ts1 = 1;
				}
				bean.setName("T" + (i + 1) + "T" + ts1 + "(米):");

				float length = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(vlist.get(i),
						vlist.get((i + 1) % vlist.size()));

				// m_lines is read in parallel with the edges. A positive stored key_line_length
				// overrides the geodesic length computed for that edge.
				if (CollectionUtil.isNotEmpty(m_lines)
						&& m_lines.size() > i) {
					double ilength = m_lines
							.get(i)
							.getMetaDataElement("key_line_length")
							.getDouble();
					if (ilength > 0) {
						length = (float) ilength;
					}
				}
				NumberFormat fm1 = new DecimalFormat("##0.00");
				// The length is rounded to two decimals by formatting and reparsing, with 0 as the
				// fallback value.
				bean.setLength(StringUtil.getDouble(fm1.format(length), 0));
				list.add(bean);
			}
		}else {
			// mj is "0" when there are no points; otherwise it holds the area with two decimals.
			mj =  "0";
		}
		return list;
	}
	/**
	 * 获取图形字符串的表示矢量要素wkt
	 * @return 图形字符串
	 */
	private String getShapeFromPoints(final List<MapPos> points) {
		String shape = null;
		String convertedShape = null;

		GeometryFactory factory = new GeometryFactory();
		// The drawn outline is placed last in the multipolygon, after every existing polygon in
		// the map's key order. The result is a MULTIPOLYGON only when the map is non-empty.
		if (points.size() != 0) {
			com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(points);
			Geometry geometry = polygon;

			List<MapPos> posShape = new ArrayList<>();
			if (mApp.is_gcj02) {
				for (MapPos p : points)
					posShape.add(GCJ02Util.gcj02ToGps84(p));
			} else {
				for (MapPos p : points)
					posShape.add(GCJ02Util.gps84ToGcj02(p));
			}

			com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(posShape);
			Geometry geometry1 = polygon1;

			if(polygons !=null && polygons.size()!=0) {
				com.vividsolutions.jts.geom.Polygon[] polygons=new com.vividsolutions.jts.geom.Polygon[this.polygons.size()+1];
				com.vividsolutions.jts.geom.Polygon[] polygons2=new com.vividsolutions.jts.geom.Polygon[this.polygons.size()+1];

				int index=0;

				Iterator<String> iterator = this.polygons.keySet().iterator();

				while (iterator.hasNext()) {
					String mKey = iterator.next();

					GWMultiPolygon mPolygon = this.polygons.get( mKey );
					polygons[index]=getWktPolygonByPos(mPolygon.getPosList());

					List<MapPos> posShape2 = new ArrayList<>();
					if (mApp.is_gcj02) {
						for (MapPos p : mPolygon.getPosList())
							posShape2.add(GCJ02Util.gcj02ToGps84(p));
					} else {
						for (MapPos p : mPolygon.getPosList())
							posShape2.add(GCJ02Util.gps84ToGcj02(p));
					}
					polygons2[index]=getWktPolygonByPos(posShape2);
					index++;
				}
				polygons[index]=polygon;
				geometry= factory.createMultiPolygon(polygons);
				shape=geometry.toString();

				polygons2[index]=polygon1;
				geometry1= factory.createMultiPolygon(polygons2);
			}else {
				shape = geometry.toString();
			}

			convertedShape = geometry1.toString();
		}else {
			
			// With no drawn points, a single existing polygon yields plain POLYGON WKT, and
			// several yield a MULTIPOLYGON. If the map is also null or empty, the result is null.
			if(polygons !=null && polygons.size()>0) {
				if(polygons.size() == 1) {
					Iterator<String> iterator = this.polygons.keySet().iterator();

					while (iterator.hasNext()) {
						String mKey = iterator.next();

						GWMultiPolygon mPolygon = this.polygons.get( mKey );
						shape=getWktPolygonByPos(mPolygon.getPosList()).toString();

						List<MapPos> posShape2 = new ArrayList<>();
						if (mApp.is_gcj02) {
							for (MapPos p : mPolygon.getPosList())
								posShape2.add(GCJ02Util.gcj02ToGps84(p));
						} else {
							for (MapPos p : mPolygon.getPosList())
								posShape2.add(GCJ02Util.gps84ToGcj02(p));
						}
						convertedShape = getWktPolygonByPos(posShape2).toString();
					}
				}else {
					com.vividsolutions.jts.geom.Polygon[] polygons=new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
					com.vividsolutions.jts.geom.Polygon[] polygons2=new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];

					int index=0;


					Iterator<String> iterator = this.polygons.keySet().iterator();

					while (iterator.hasNext()) {
						String mKey = iterator.next();


						GWMultiPolygon mPolygon = this.polygons.get( mKey );
						polygons[index]=getWktPolygonByPos(mPolygon.getPosList());

						List<MapPos> posShape2 = new ArrayList<>();
						if (mApp.is_gcj02) {
							for (MapPos p : mPolygon.getPosList())
								posShape2.add(GCJ02Util.gcj02ToGps84(p));
						} else {
							for (MapPos p : mPolygon.getPosList())
								posShape2.add(GCJ02Util.gps84ToGcj02(p));
						}
						polygons2[index]=getWktPolygonByPos(posShape2);
						index++;
					}

					shape = factory.createMultiPolygon(polygons).toString();

					convertedShape = factory.createMultiPolygon(polygons2).toString();

				}

			}
		}

		// GCJ02坐标系下返回转换后的图形，否则返回原图形
		if(mApp.is_gcj02) {
			return convertedShape;
		}else {
			return shape;
		}
		
	}

	private Text getTextPoint(MapPos mPoint, int index) {
		return new Text(PubDef.getPosOnMapFrom84(m_proj,mPoint),
				getTextPointStyle(mPoint), "T" + index);
	}
	private TextStyle getTextPointStyle(MapPos p) {
		TextStyleBuilder pointStyleBuilder = new TextStyleBuilder();
		pointStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
		pointStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, .01f));
		pointStyleBuilder.setStrokeColor(new Color(-543460));
		pointStyleBuilder.setColor(new Color(-543460));
		pointStyleBuilder.setHideIfOverlapped(false);
		pointStyleBuilder.buildStyle();

		// Vertex labels use the same rule of anchoring away from centerPos.
		if (centerPos != null) {
			pointStyleBuilder.setAnchorPoint((centerPos.getX() < p.getX() ? -1 : 1),
					(centerPos.getY() < p.getY() ? -1 : +1));
		}

		return pointStyleBuilder.buildStyle();
	}

	/**
	 * The first coordinate is repeated to close the ring. JTS LinearRing needs at least four
	 * coordinates, so at least three points are required.
	 */
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> points) {
		Coordinate coords[] = new Coordinate[points.size() + 1];
		for (int i = 0; i < points.size(); i++) {
			coords[i] = new Coordinate(points.get(i).getX(),points.get(i).getY());
		}
		coords[points.size()] = coords[0];

		GeometryFactory factory = new GeometryFactory();

		LinearRing ring = factory.createLinearRing(coords);
		com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(ring,null);
		return polygon;
	}

	/**
	 * The first point is appended again, so the line returns to its start like a ring outline.
	 */
	private LineString getWktLineByPos(List<MapPos> points) {
		Coordinate coords[] = new Coordinate[points.size() + 1];
		for (int i = 0; i < points.size(); i++) {
			coords[i] = new Coordinate(points.get(i).getX(), points.get(i).getY());
		}
		coords[points.size()] = coords[0];

		GeometryFactory factory = new GeometryFactory();

		return factory.createLineString(coords);
	}
}
