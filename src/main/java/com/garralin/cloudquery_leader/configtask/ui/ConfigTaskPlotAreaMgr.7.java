package com.garralin.cloudquery_leader.configtask.ui;

import android.util.Log;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// Plot-area manager: saves drawn polygons, rebuilds the point and line overlays, and turns
// the drawn area into WKT shapes that are written to the task fields and optionally sent to the cloud.
public class ConfigTaskPlotAreaMgr extends BaseLayout {

	ConfigTaskInfo taskInfo;
	ConfigTaskDataManager dataManager;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;//多边形点集合样式
	public LocalVectorDataSource m_vdsPoint = null;//点
	public LocalVectorDataSource m_vdsLine = null;//线
	private LocalVectorDataSource m_vdsPolygon = null;//面
 	private ArrayList<MapPos> m_pointList = null; //画线List
	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts = null;
	private Map<String, PlotPolygonInfo> polygons;
	private ArrayList<Point> m_points = null;
	private Polygon m_polygon = null;
 	private Projection m_proj;
	StringBuffer strErr = new StringBuffer();


	Map<String,String> tuBanKeyValue = new HashMap<>();
	private boolean isShape1;
    private ConfigTaskTuban configTaskTuban;
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

	/**
	 * Redraws every saved polygon; a null map draws nothing.
	 */
	private void refreashGWMultiPolygons(Map<String,PlotPolygonInfo> map) {
		if (map != null) {
			for (String key : map.keySet()) {
				PlotPolygonInfo plotPolygonInfo = map.get(key);
				refreashGWMultiPolgyon(plotPolygonInfo);
			}
		}
	}

	private void revoke() {
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			changeNormalPointToLast();
		}
		// Two lines and two labels are removed for each undone point. While more than two points
		// remain, a line from the first point to the new last point is added back below.
		if ((m_lines != null) && (m_lines.size() > 0)) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if ((m_lines != null) && (m_lines.size() > 0)) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if ((m_texts != null) && (m_texts.size() > 0)) {
			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		if ((m_texts != null) && (m_texts.size() > 0)) {
			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		// 撤销 多边形角点测距
		if (m_pointList != null && m_pointList.size() > 2) {
			// This is the segment that closes the outline from the first point back to the new
			// last point, with its distance label.
			MapPos firMapPos = m_pointList.get(0);
			MapPos lastMapPos = m_pointList.get(m_pointList.size() - 1);
			VectorElement line = MapUtil.getLine(m_proj, firMapPos, lastMapPos, lineStyle);
			Text text = getText(firMapPos, lastMapPos);
			// Lines are attached to the terrain only when the map type is 3.
			if(((MainActivity)mContext).getMapType() == 3){
				line.attachTerrain(true);
			}else{
				line.attachTerrain(false);
			}
			((ArrayList) m_lines).add(line);
			m_texts.add(text);

		}


		// All three sources are cleared and rebuilt from the lists, so the saved polygons have to
		// be redrawn as well.
		m_vdsPolygon.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();
		refreashGWMultiPolygons(polygons);
		for (Point point : m_points) {
			m_vdsPoint.add(point);
		}
		for (Line line : m_lines) {
			m_vdsLine.add(line);
		}
		for (Text text : m_texts) {
			m_vdsLine.add(text);
		}

		// The polygon fill and its label are shown only once there are three points or more.
		if(m_pointList.size() >= 3){
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
			if (m_polygon != null)
				m_vdsPolygon.add(m_polygon);//polygon
			addTextOverlay();
		}
	}


    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban) {
	    // Only the first f_requestid field is cleared.
	    for (TaskField field : configTaskTuban.getTaskFields()) {
		    if (field.f_fieldname.equals("f_requestid")) {
			    field.setValue("");
			    break;
		    }
	    }
        // The shape passed on is f_shape1 or f_shape depending on isShape1. It is null if that key
        // was never put.
        String currentShape = "";
        if(isShape1) {
            currentShape = tuBanKeyValue.get("f_shape1");
        }else {
            currentShape = tuBanKeyValue.get("f_shape");
        }
        String f_id = tuBanKeyValue.get("f_id");
        // A failed update is only logged; the detail view is still refreshed and the page is
        // closed.
        if(!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{f_id})){
            Log.e("haha", "accept: "+strErr);
        }
        if(taskInfo.isUseNewDetail()) {
            mUiMgr.getNewTaskDetailMgr().refreshLayerDatas(currentShape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getNewTaskDetailMgr().refreshNavIcon();
            mUiMgr.getNewTaskDetailMgr().resetCloudIcon();
        }else {
            mUiMgr.getTaskDetailMgr().refreshLayerDatas(currentShape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getTaskDetailMgr().refreshNavIcon();
            mUiMgr.getTaskDetailMgr().resetCloudIcon();
        }
        backBtnClick();
    }


	private void savePolygon() {
		// The points are copied into new MapPos objects because m_pointList is cleared at the end
		// of this method.
		List<MapPos> posList = new ArrayList<>();
		for (MapPos pos : m_pointList) {
  			posList.add(new MapPos(pos.getX(),pos.getY()));
		}
		Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);
		// A Hashtable accepts neither null keys nor null values.
		if (polygons == null) {
			polygons = new Hashtable<>();
		}
		// Lines, texts and points are copied into new lists for the same reason: the working lists
		// are cleared below, while the saved entry keeps its own copies.
		List<Line> lines = new ArrayList<>();
		for (Line line : m_lines) {
			lines.add(line);
		}
		List<Text> texts = new ArrayList<>();
		for (Text text : m_texts) {
			texts.add(text);
		}
		List<Point> points = new ArrayList<>();
		for (Point point : m_points) {
			points.add(point);
		}
		Text text = getTextOverlay(posList);
		// The random id is both the key in polygons and the marker's "ID" metadata, which is what
		// links a delete marker to its entry.
		String id = UUID.randomUUID().toString();
		Marker marker =  addPolygonDeleteIv();
		marker.setMetaDataElement("ID", new Variant(id));
		PlotPolygonInfo plotPolygonInfo = new PlotPolygonInfo(id , polygon,lines,texts,points,text,posList,marker);
		polygons.put(id,plotPolygonInfo);
		m_vdsPolygon.clear();
		m_vdsPoint.clear();
		m_vdsLine.clear();
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts.clear();
		refreashGWMultiPolygons(polygons);
	}

	private void saveWKT(List<MapPos> posList) {
		Spatialcalculate.toAreaMapPos(posList);
		// Nothing is written or refreshed when the list is empty.
		if (posList.size() == 0) {
			return;
		}
		// The extra slot closes the ring by repeating the first coordinate. JTS rejects a ring
		// that is not closed or has fewer than four coordinates, so three points giving 4
		// coordinates is the minimum.
		Coordinate[] coords =  new Coordinate[posList.size()+1];
		for (int i=0;i<posList.size();i++)  {
			coords[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
		}
		coords[posList.size()] = coords[0];//闭合
		GeometryFactory fac = new GeometryFactory();
		LinearRing linear = fac.createLinearRing(coords);
		com.vividsolutions.jts.geom.Polygon pPolygon =  fac.createPolygon(linear, null);

		// The key map and the matching task field get the same WKT. Whether it is then saved
		// depends on isShape1 below.
		if(isShape1){
            tuBanKeyValue.put("f_shape1",pPolygon.toText());
            for(TaskField field : configTaskTuban.getTaskFields()){
                if(field.f_fieldname.equals("f_shape1")){
                    field.setValue(pPolygon.toText());
                    break;
                }
            }
		}else{
		    tuBanKeyValue.put("f_shape",pPolygon.toText());
            for(TaskField field : configTaskTuban.getTaskFields()){
                if(field.f_fieldname.equals("f_shape")){
                    field.setValue(pPolygon.toText());
                    break;
                }
            }
        }

		if(isShape1){
            if(taskInfo.isUseNewDetail()) {
                mUiMgr.getNewTaskDetailMgr().refreshLayerDatas(pPolygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getNewTaskDetailMgr().refreshNavIcon();
            }else {
                mUiMgr.getTaskDetailMgr().refreshLayerDatas(pPolygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getTaskDetailMgr().refreshNavIcon();
            }
        }else{
            // Only the f_shape path writes to the database here. On failure a toast is shown and
            // the page stays open, although tuBanKeyValue and the field already hold the new WKT.
            if(dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})){
                mUiMgr.getTaskLayerMgr().refreshLayerDatas(pPolygon.toText());
                mUiMgr.getTaskLayerMgr().refreshNavIcon();
            }else{
                Toast.makeText(mContext,"地块范围保存失败"+strErr.toString(),Toast.LENGTH_SHORT).show();
                return;
            }
        }
        backBtnClick();
	}

	/**
	 * Builds WKT for the saved polygons plus the one in posList, in both datums, and stores it in
	 * the task fields. It then uploads the result or saves it locally.
	 */
	final void saveWKTAndSendCloud(List<MapPos> posList) {
		String shape_g = "";
        String shape_ng ="";
		GeometryFactory fac = new GeometryFactory();
		if (posList.size() != 0) {
			com.vividsolutions.jts.geom.Polygon pPolygon = getWktPolygonByPos(posList);
			List<MapPos> posList_t = new ArrayList<>();
            // shape_g keeps the coordinates as given and shape_ng gets them converted into the
            // other datum. The direction of conversion depends on is_gcj02.
            if(mApp.is_gcj02) {
                for(MapPos p : posList){
					posList_t.add(GCJ02Util.gcj02ToGps84(p));
                }
            }else {
                for(MapPos p : posList){
					posList_t.add(GCJ02Util.gps84ToGcj02(p));
                }
            }
			com.vividsolutions.jts.geom.Polygon pPolygon_t = getWktPolygonByPos(posList_t);
            Geometry multiPolygons =  pPolygon_t;
			if (this.polygons != null && this.polygons.size() != 0) {
				// There is one slot per saved polygon plus one for the polygon in posList, which
				// goes last. p and p_t are filled at the same index, so both WKT strings list the
				// polygons in the same order.
				com.vividsolutions.jts.geom.Polygon[] p =  new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
				com.vividsolutions.jts.geom.Polygon[] p_t =  new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
				int i = 0;
				for (String id : this.polygons.keySet()) {
					PlotPolygonInfo plotPolygonInfo = this.polygons.get(id);
					com.vividsolutions.jts.geom.Polygon pPolygon1 = getWktPolygonByPos(plotPolygonInfo.getPosList());
					p[i] = pPolygon1;
					List<MapPos> posList1 = new ArrayList<>();
					if(mApp.is_gcj02) {
                        for(MapPos p0 : plotPolygonInfo.getPosList()){
                            posList1.add(GCJ02Util.gcj02ToGps84(p0));
                        }
                    }else {
                        for(MapPos p0 : plotPolygonInfo.getPosList()){
                        	posList1.add(GCJ02Util.gps84ToGcj02(p0));
                        }
                    }
					com.vividsolutions.jts.geom.Polygon pPolygon1_t = getWktPolygonByPos(posList1);
					p_t[i] = pPolygon1_t;
					i ++;
				}
				p[i] = pPolygon;
				p_t[i] = pPolygon_t;
				multiPolygons = fac.createMultiPolygon(p);
				shape_g = multiPolygons.toString();
				multiPolygons = fac.createMultiPolygon(p_t);
			}else {
				shape_g = pPolygon.toString();
			}
			shape_ng = multiPolygons.toString();
		}else {
			// With an empty posList, a single saved polygon is written as a plain POLYGON and two
			// or more as a MULTIPOLYGON.
			if (this.polygons.size() == 1) {
				for (String id : this.polygons.keySet()) {
					PlotPolygonInfo plotPolygonInfo = this.polygons.get(id);
					com.vividsolutions.jts.geom.Polygon pPolygon1 = getWktPolygonByPos(plotPolygonInfo.getPosList());
					shape_g = pPolygon1.toString();
					List<MapPos> posList1 = new ArrayList<>();
					if(mApp.is_gcj02) {
                        for (MapPos p0 : plotPolygonInfo.getPosList()) {
                            posList1.add(GCJ02Util.gcj02ToGps84(p0));
                        }
                    }else {
                        for (MapPos p0 : plotPolygonInfo.getPosList()) {
                            posList1.add(GCJ02Util.gps84ToGcj02(p0));
                        }
                    }
					com.vividsolutions.jts.geom.Polygon pPolygon1_t = getWktPolygonByPos(posList1);
					shape_ng = pPolygon1_t.toString();
				}
			}else {
				com.vividsolutions.jts.geom.Polygon[] p =  new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
				com.vividsolutions.jts.geom.Polygon[] p_t =  new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
				int i = 0;
				for (String id : this.polygons.keySet()) {
					PlotPolygonInfo plotPolygonInfo = this.polygons.get(id);
					com.vividsolutions.jts.geom.Polygon pPolygon1 = getWktPolygonByPos(plotPolygonInfo.getPosList());
					p[i] = pPolygon1;
					List<MapPos> posList1 = new ArrayList<>();
					if(mApp.is_gcj02) {
						for (MapPos p0 : plotPolygonInfo.getPosList()) {
							posList1.add(GCJ02Util.gcj02ToGps84(p0));
						}
					}else {
						for (MapPos p0 : plotPolygonInfo.getPosList()) {
							posList1.add(GCJ02Util.gps84ToGcj02(p0));
						}
					}
					com.vividsolutions.jts.geom.Polygon pPolygon1_t = getWktPolygonByPos(posList1);
					p_t[i] = pPolygon1_t;
					i ++;
				}
				shape_g = fac.createMultiPolygon(p).toString();
				shape_ng = fac.createMultiPolygon(p_t).toString();
			}
		}
		// Both branches put the GCJ-02 form in f_shape_g and the WGS-84 form in the shape keys.
		// When is_gcj02 that means shape_g then shape_ng; otherwise it is the reverse.
		if(mApp.is_gcj02){
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape_g")) {
                    field.setValue(shape_g);
                    break;
                }
            }
            // The key map gets both f_shape1 and f_shape, but only the f_shape1 task field is set.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", shape_ng);
                tuBanKeyValue.put("f_shape", shape_ng);
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape1")) {
                        field.setValue(shape_ng);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", shape_ng);
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape")) {
                        field.setValue(shape_ng);
                        break;
                    }
                }
            }
        }else {
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape_g")) {
                    field.setValue(shape_ng);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", shape_g);
                tuBanKeyValue.put("f_shape", shape_g);
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape1")) {
                        field.setValue(shape_g);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", shape_g);
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape")) {
                        field.setValue(shape_g);
                        break;
                    }
                }
            }
		}
        // The upload is tried only when logged in online with a network connection. Every other
        // case saves locally and refreshes instead.
        if (mApp.isOnlineLogin()) {
			if (ConnectUtil.isNetworkConnected(mContext)){
				sendCloudQuery(configTaskTuban);
			}else {
				saveGalleryAndRefresh(configTaskTuban);
			}
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

}
