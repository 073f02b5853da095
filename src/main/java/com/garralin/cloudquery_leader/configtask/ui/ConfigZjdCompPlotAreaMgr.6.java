package com.garralin.cloudquery_leader.configtask.ui;
import android.util.Log;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
	
	private TextStyleBuilder angleTextStyleBuilder;
	private TextStyle textStyle;
	private MapPos centerPos = null;
	ArrayList<MapPos> m_pointList=null;//已经标示的点，用于计算面积
	StringBuffer strErr=new StringBuffer();
	private int areaUnit = 1;

	private Projection m_proj;


	private Text getAngleText(Projection proj, MapPos p0, MapPos p1, MapPos p2, int id) {
		double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(proj, p0, p1, p2);
		DecimalFormat df = new DecimalFormat("##0.00");

		String text = df.format(angle);
		text = text + "°";

		double toP1Orientation = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(proj, p0, p1);
		// The label direction is the bisector of the angle: the bearing to p1 plus half the angle.
		// For example, 90° to p1 with a 60° angle gives 120°.
		double orientation = toP1Orientation + angle / 2;
		orientation = orientation % 360;

		// 重新设置文字位置
		/*
		 *        345~15
		 *     255~285  75~105
		 *     	  165~195
		 **/
		if (orientation > 345 || orientation <= 15) {
			angleTextStyleBuilder.setAnchorPointX(0f);
			angleTextStyleBuilder.setAnchorPointY(-1f);
		} else if (orientation <= 75) {
			angleTextStyleBuilder.setAnchorPointX(-1f);
			angleTextStyleBuilder.setAnchorPointY(-1f);
		} else if (orientation <= 105) {
			angleTextStyleBuilder.setAnchorPointX(-1f);
			angleTextStyleBuilder.setAnchorPointY(0f);
		} else if (orientation <= 165) {
			angleTextStyleBuilder.setAnchorPointX(-1f);
			angleTextStyleBuilder.setAnchorPointY(1f);
		} else if (orientation <= 195) {
			angleTextStyleBuilder.setAnchorPointX(0f);
			angleTextStyleBuilder.setAnchorPointY(1f);
		} else if (orientation <= 255) {
			angleTextStyleBuilder.setAnchorPointX(1f);
			angleTextStyleBuilder.setAnchorPointY(1f);
		} else if (orientation <= 285) {
			angleTextStyleBuilder.setAnchorPointX(1f);
			angleTextStyleBuilder.setAnchorPointY(0f);
		} else {
			angleTextStyleBuilder.setAnchorPointX(1f);
			angleTextStyleBuilder.setAnchorPointY(-1f);
		}

		Log.i("haha", "getAngleText: " + text);

		Text angleText = new Text(PubDef.getPosOnMapFrom84(m_proj, getAngleTextPos84(proj, p0, p1, p2)), angleTextStyleBuilder.buildStyle(), text);
		Variant anglperation = new Variant(id);
		// The vertex index is stored under key_angle_index so this label can be matched to its
		// vertex later.
		angleText.setMetaDataElement("key_angle_index", anglperation);

		return angleText;
	}
	
	
	private MapPos getAngleTextPos84(Projection proj, MapPos p0, MapPos p1, MapPos p2){
		MapPos pos=null;
		
		double toP1Orientation = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(proj, p0, p1);
		
		double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(proj, p0, p1, p2);
		double orientation = toP1Orientation + angle / 2;
		orientation = orientation % 360;
		orientation = Math.toRadians(orientation);
		int distance=3;
		
		// The 3-unit offset is applied in Mercator units. Only WGS84 input is converted first, so
		// for any other projection p0 must already be in Mercator.
		if(proj instanceof EPSG4326){
			p0=new EPSG3857().fromWgs84(p0);
		}
		
		double x = p0.getX() + distance * Math.sin(orientation);
		double y = p0.getY() + distance * Math.cos(orientation);
		pos=new MapPos(x, y);
		return PubDef.MapPosMecToPos84(pos);
	}
	
	private Text getAreaTextOverlay(List<MapPos> polygonVerticsList){
		DecimalFormat df0=new DecimalFormat("##0.0");
		DecimalFormat df1=new DecimalFormat("##0.00");
		//设定面积依据
		String text;
		// An areaUnit of 1 shows square metres with two decimals. Any other value shows mu, at
		// 666.66 m² each, with one decimal. For example, 1333.32 m² shows as "2.0亩".
		if(areaUnit!=1)
			text=df0.format(Spatialcalculate.toAreaMapPos(polygonVerticsList)/666.66)+"亩";
		else
			text=df1.format(Spatialcalculate.toAreaMapPos(polygonVerticsList))+"平方米";
		MapPos pt=MapUtil.getCenterPos(polygonVerticsList);
		Text areaText = new Text(PubDef.getPosOnMapFrom84(m_proj, pt), textStyle, text);
		return areaText;
	}
	
	private MapPos getAreaTextPos(){
		return getAreaTextPos(m_pointList);
	}
	
	private MapPos getAreaTextPos(List<MapPos> list){
		if(list==null || list.size()==0)
			return null;
		
		MapPos centerPos;
		
		double x=0;
		double y=0;
		for(MapPos mp:list){
			x+=mp.getX();
			y+=mp.getY();
		}
	
		// This is the plain mean of the vertices, not the area centroid. For example, (0,0), (4,0)
		// and (4,2) give (2.67, 0.67). A null or empty list returns null.
		centerPos=new MapPos(x/list.size(), y/list.size());
		return centerPos;
	}
	
	private String getAreaTextStr(){
		return getAreaTextStr(m_pointList);
	}
	
	private String getAreaTextStr(List<MapPos> list){
		DecimalFormat df0 = new DecimalFormat("##0.0");
		DecimalFormat df1 = new DecimalFormat("##0.00");

		//设定面积依据
		if(areaUnit!=1)
			return df0.format(Spatialcalculate.toAreaMapPos(list) / 666.66)+ "亩";
		else
			return df1.format(Spatialcalculate.toAreaMapPos(list))+ "平方米";
	}
	
	private MarkerStyleBuilder getCenterMSB() {
		MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
		markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.icon_red_star));
		markerStyleBuilder.setScaleWithDPI(true);
		markerStyleBuilder.setSize(18);
		markerStyleBuilder.setAnchorPoint(0, 0);
		return markerStyleBuilder;
	}

	/**
	 * 获取离原点距离为distance（量算值，单位：米）的点的WGS84坐标
	 * @param firstPoint 第一个点
	 * @param lastPoint 最后一个点
	 * @param distance 距离原点的距离
	 * @return 返回目标点的WGS84坐标
	 */
	final MapPos getDistPos(MapPos firstPoint, MapPos lastPoint, float distance) {
		//获得总长度
		GeoPoint first = PubDef.MapPos84ToGeoPoint(firstPoint);
		GeoPoint last = PubDef.MapPos84ToGeoPoint(lastPoint);
		float totalDis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(first, last);

		// Within 0.1 m of the full segment length, the end point is returned unchanged rather than
		// recomputed, so a snapped distance lands exactly on the vertex.
		if(Math.abs(totalDis - distance) <= 0.1) {
			return lastPoint;
		}

        // 计算直角三角形两个直边的角角度
        double d2 = Spatialcalculate.toMeters(last, new GeoPoint(first.getLatitudeE6(),
                last.getLongitudeE6()));
        double d3 = Spatialcalculate.toMeters(last, new GeoPoint(last.getLatitudeE6(),
                first.getLongitudeE6()));

        // Both legs are non-negative, so this is the bearing from north toward east, limited to
        // 0..π/2. The branches below move it into the right quadrant: π+t1 for south-west, -t1 for
        // north-west, π-t1 for south-east.
        double t1 = Math.atan2(d3, d2);

        if (first.getLongitudeE6() > last.getLongitudeE6()) {
            if (first.getLatitudeE6() > last.getLatitudeE6()) {
                t1 = Math.PI + t1;
            } else {
                t1 = -t1;
            }
        } else {
            if (first.getLatitudeE6() > last.getLatitudeE6()) {
                t1 = Math.PI - t1;
            }
        }

        // The measured distance is turned into a map distance here, because the offset below is
        // applied in Mercator units starting from firstPoint.
        distance = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(first, distance);

        MapPos mlast = PubDef.MapPos84ToPosMec(firstPoint);
        double l = distance;
        double x = mlast.getX() + l * Math.sin(t1);
        double y = mlast.getY() + l * Math.cos(t1);
        MapPos result = new MapPos(x, y);

        Log.i("haha", "getDistPos: before=" + totalDis + ", after="
                + Spatialcalculate.toMeters(first, PubDef.MapPosMecToGeoPoint(result)));
        return PubDef.MapPosMecToPos84(result);
    }
	
	/**
	 * 在两点连线的中点处生成距离标注
	 * @param point84_0 第一个点
	 * @param point84_1 第二个点
	 * @return
	 */
	private Text getDistText(MapPos point84_0, MapPos point84_1){
		// The midpoint is taken in WGS84 degrees and only then placed on the map projection.
		MapPos directPos = new MapPos((point84_0.getX() + point84_1.getX()) / 2, (point84_0.getY() + point84_1.getY()) / 2);
		Text distText = new Text(PubDef.getPosOnMapFrom84(m_proj, directPos), getDistTextStyle(point84_0, point84_1),
                getDistTextStr(point84_0, point84_1));
		return distText;
	}

    private MapPos getDistTextPos84(MapPos point84_0, MapPos point84_1) {
        MapPos directPos84 = new MapPos((point84_0.getX() + point84_1.getX()) / 2, (point84_0.getY() + point84_1.getY()) / 2);
        return directPos84;
    }

    private String getDistTextStr(MapPos point84_0, MapPos point84_1) {
        NumberFormat df1 = new DecimalFormat("##0.00");
        float dis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(
                PubDef.MapPos84ToGeoPoint(point84_0),
                PubDef.MapPos84ToGeoPoint(point84_1));
        String txStr;
        // Kilometres are used only above 1000 m. Exactly 1000 m still shows "1000.00米", and 1500 m
        // shows "1.50千米".
        if(dis>1000)
            txStr=df1.format(dis/1000)+"千米";
        else
            txStr=df1.format(dis)+"米";
        return txStr;
    }

	private TextStyle getDistTextStyle(MapPos point84_0, MapPos point84_1){
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();
		
		MapPos directPos=new MapPos((point84_0.getX()+point84_1.getX())/2, (point84_0.getY() + point84_1.getY()) / 2);
		
		// The anchor pushes the label away from centerPos, which must be in the same coordinates
		// as the points. When centerPos is null, the default anchor is kept.
		if(centerPos!=null) {
            textStyleBuilder.setAnchorPoint(centerPos.getX() < directPos.getX() ? -1 : 1, centerPos.getY() < directPos.getY() ? -1 : 1);
        }
		return textStyleBuilder.buildStyle();
	}

	private String getDistplayAnalyzeTypeJson(String analyzeType) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext,1), analyzeType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If put fails, the object stays empty and "{}" is returned.
		return obj.toString();
	}

	/**
	 * 获取新的云编号（最后编号加1）
	 * @return
	 */
	private int getNewCloudBh() {
		CloudDbManager db=CloudDbManager.getInstance(mContext);
		// The new number is the last stored number plus one. Any error text from the lookup is
		// appended to strErr.
		int bh=db.getLastCloudBh(strErr) + 1;
		
		return bh;
	}

	/**
	 * 获取点序号标注
	 * @param point84
	 * @param id
	 */
	private Text getTextPoint(MapPos point84, int id){
		// Point labels read "T" followed by the given id.
		Text textPoint = new Text(PubDef.getPosOnMapFrom84(m_proj, point84), getTextPointStyle(point84), "T"+id);
		return textPoint;
	}

	private TextStyle getTextPointStyle(MapPos pointMap0) {
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xFFF7B51C));
		textStyleBuilder.setColor(new Color(0xFFF7B51C));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();
		// The same away-from-centre rule as the distance labels. When centerPos is null, the
		// default anchor is kept.
		if(centerPos!=null) {
			textStyleBuilder.setAnchorPoint(centerPos.getX() < pointMap0.getX() ? -1 : 1, centerPos.getY() < pointMap0.getY() ? -1 : 1);
		}
		return textStyleBuilder.buildStyle();
	}
	
}
