package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import map.tools.TapDetector;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigGzlqPlotScreenShotMgr extends BaseLayout
{
	String polygonKey;
	Map<String, GWMultiPolygon> polygons;

	private ImageView iv_map_pan,iv_input_coord_group;
	private ImageView iv_adjust_point;//调整点
	private ImageView iv_adjust_len;//调整边长
	private ImageView iv_adjust_angle;//调整角
	private ImageView iv_adjust_whole;//整体平移
	private CardView plotAreaTip;
	private View plotAreaTip2;
	private ImageView iv_rotate_whole;//整体旋转
	private LineStyle twoLengthLineStyle;
	private PointStyle twoLengthPointStyle;
	private PointStyle twoLengthCapturedPointStyle;
	/**
	 * Values stored in POINTIN to record whether selectLine came from polygons or from the point
	 * list.
	 */
	static int POINT_IN_POLYGONS = 111;
	static int POINT_IN_POINTLIST = 112;

    private LineStyle selLineStyle;
    private TapDetector mNewPolygonOverlay = null;
	public LocalVectorDataSource m_vdsPoint = null;
	public VectorLayer m_layerLine = null;

	ArrayList<MapPos> m_pointList = null;
	private ArrayList<Line> m_lines = null;

	private Projection m_proj;
	private List<MapPos> twoLengthPoses = new ArrayList<>();
	private List<Point> twoLengthPoints = new ArrayList<>();
	private List<Line> twoLengthLines = new ArrayList<>();

	private ConfigTaskTuban configTaskTuban;
	private boolean isShape1;

	int mShapeType = 0;
	//选中状态
	Line selectLine;
	/**
	 * -1 means no line is selected.
	 */
	int selectLineIndex = -1;
	int POINTIN = DEFAULT;//点到线上外

	private boolean canPanMap = false;
	Map<String, String> tuBanKeyValue = new HashMap<>();

	/**
	 * Each tapped point is recorded at the same position in twoLengthPoses and twoLengthPoints.
	 * Consecutive points are joined by a line. A non-negative index marks a point captured on an
	 * existing vertex and selects the captured style.
	 */
	private void addTwoLengthPos(MapPos pos,long index){
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				twoLengthPoses.add(pos);
				PointStyle st = index>=0?twoLengthCapturedPointStyle:twoLengthPointStyle;
				Point pt = new Point(PubDef.getPosOnMapFrom84(m_proj,pos), st);
				pt.setMetaDataElement("key_capture_point_index",new Variant(index));
				m_vdsPoint.add(pt);
				twoLengthPoints.add(pt);
				int size = twoLengthPoses.size();
				if(size>=2){
					Line line = MapUtil.getLine(m_proj, twoLengthPoses.get(size - 2), twoLengthPoses.get(size - 1),
							twoLengthLineStyle);
					m_vdsPoint.add(line);
					twoLengthLines.add(line);
				}

				// The third point completes the input; both dialog exits call quitTwoLength, so
				// the collected points never carry over to the next attempt.
				if(twoLengthPoints.size()==3){
					InputTwoLengthDialog dlg = new InputTwoLengthDialog(mContext);
					dlg.setListener(new InputTwoLengthDialog.LengthInputListener() {
						@Override
						public void onLengthsConfirmed(float len1, float len2) {
							// len1 belongs to the first tapped point and len2 to the third; the
							// second tapped point goes in last, and the result is null when no
							// middle point fits.
							MapPos mapPosMiddle = CalculateUtil.twoPosAndTwoLengthAndOriention(
									twoLengthPoses.get(0), twoLengthPoses.get(2), len1, len2,
									new EPSG4326(),twoLengthPoses.get(1));
							// Captured points carry the vertex index they snapped to; free points
							// carry a negative index, so they never match the vertex checks below.
							long index0 = twoLengthPoints.get(0).getMetaDataElement("key_capture_point_index").getLong();
							long index1 = twoLengthPoints.get(2).getMetaDataElement("key_capture_point_index").getLong();
							if(mapPosMiddle==null){
								ToastUtil.showMsgInCenterLong(mContext,"未找到中间点");
							}else{
								float offset = -1,offset2=-1,offset3=-1;
								//计算偏差1、偏差地点
								if(m_pointList!=null&&m_pointList.size()>0) {
									// With a single vertex, only vertex 0 can be matched, and the
									// third point wins when both points snapped to it.
									if (m_pointList.size() == 1) {
										if(index1 == 0){
											offset = len2;
										}else if(index0 == 0){
											offset = len1;
										}
									} else {
										if (index0 == m_pointList.size() - 1) {
											offset = len1;
										} else if (index1 == m_pointList.size() - 1) {
											offset = len2;
										}
										if (index0 == 0) {
											offset2 = len1;
										} else {
											if (index1 == 0) {
												offset2 = len2;
											}
										}
									}
								}
								clickMap(mapPosMiddle,false,offset,offset2,offset3,false);
							}
							quitTwoLength();
						}

						@Override
						public void onCancel() {
							quitTwoLength();
						}
					});
					dlg.show();
					dlg.setWidthRatio(0.95);
					// Single taps are turned off while the dialog is open, so no fourth point can
					// be added.
					mNewPolygonOverlay.setSingleTap(false);
				}
			}
		});
	}

	private void adjustAngle(){
		// The button works as a toggle: a second press leaves the mode. Any other active
		// adjustment is closed first, so only one mode runs at a time.
		if(iv_adjust_angle.isSelected()){
			quitAdjust(false);
			return;
		}
		if(isAdusting()){
			quitAdjust(false);
		}

		// With nothing drawn yet, the stored plot shape is loaded as if its vertices were tapped,
		// so an existing plot can be adjusted.
		if((polygons==null||polygons.size()==0)&&m_pointList.size()==0){
			//加载多边形到m_pointList
			String shape = null;
			boolean is_gc02_coord = false;//是否是国测局坐标
			// In GCJ-02 mode the f_shape_g field is preferred because it already holds GCJ-02
			// coordinates and skips the conversion below. Otherwise f_shape1 or f_shape is read as
			// WGS84 and converted point by point.
			if (mApp.is_gcj02) {
				List<TaskField> taskFieldList = configTaskTuban.getTaskFields();
				for (TaskField taskField : taskFieldList) {
					if ("f_shape_g".equals(taskField.f_fieldname)) {
						shape = taskField.getValue() != null ? (String) taskField.getValue() : null;
						break;
					}
				}
				if (!TextUtils.isEmpty(shape)) {
					is_gc02_coord = true;
				} else {
					shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
				}
			} else {
				shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
			}
			if (!TextUtils.isEmpty(shape)) {
				byte[] postfix = GeometryUtil.getWkbFromWkt(shape);
				WKBReader fromHex = new WKBReader();
				Geometry geom = null;
				try {
					geom = fromHex.read(postfix);
				} catch (Exception e1) {
					ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e1.toString());
					return;
				}
				String toText = geom.getGeometryType();
				if (toText.equalsIgnoreCase("Polygon")) {
					ArrayList<GeoPoint> geopoints = MapUtil.getGeoPointList(geom);
					ArrayList<GeoPoint> geopoints_gc02 = null;
					if (geopoints != null && (geopoints.size() > 0)) {
						if (mApp.is_gcj02 && !is_gc02_coord) {
							geopoints_gc02 = new ArrayList<GeoPoint>();
							for (GeoPoint pt : geopoints) {
								pt = GCJ02Util.gps84ToGcj02Geo(pt);
								geopoints_gc02.add(pt);
							}
						} else
							geopoints_gc02 = geopoints;
					}
					if (geopoints_gc02 != null && (geopoints_gc02.size() > 0)) {
						// The ring ends by repeating its first vertex, so the last point is
						// skipped to avoid adding a duplicate vertex.
						for (int i = 0; i < (geopoints_gc02.size() - 1); i++) {
							clickMap(PubDef.GeoPointToMapPos84(geopoints_gc02.get(i)),false,false);
						}
					}
				} else if (toText.equalsIgnoreCase("MultiPolygon")) {
					MultiPolygon muti = (MultiPolygon) geom;
					int numGeoms = muti.getNumGeometries();
					for (int i = 0; i < numGeoms; i++) {
						Geometry geom1 = muti.getGeometryN(i);
						ArrayList<GeoPoint> geopoints = MapUtil.getGeoPointList(geom1);
						ArrayList<GeoPoint> geopoints_gc02 = null;
						if (geopoints != null && (geopoints.size() > 0)) {
							if (mApp.is_gcj02 && !is_gc02_coord) {
								geopoints_gc02 = new ArrayList<GeoPoint>();
								for (GeoPoint pt : geopoints) {
									pt = GCJ02Util.gps84ToGcj02Geo(pt);
									geopoints_gc02.add(pt);
								}
							} else
								geopoints_gc02 = geopoints;
						}
						if (geopoints_gc02 != null && (geopoints_gc02.size() > 0)) {
							for (int j = 0; j < (geopoints_gc02.size() - 1); j++) {
								clickMap(PubDef.GeoPointToMapPos84(geopoints_gc02.get(j)),false,false);
							}
							// Each part is saved before the next part is loaded, so every part of
							// a MultiPolygon is saved on its own. A single Polygon is not saved;
							// its points stay in m_pointList.
							savePolygon();
						}
					}
				}
			} else {
				ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
				return;
			}
		}

		// An angle needs at least three vertices; a geometry that is neither Polygon nor
		// MultiPolygon loads nothing and ends here.
		if( ((polygons==null||polygons.size()==0) ) &&(m_pointList==null||m_pointList.size()<3)){
			ToastUtil.showMsg(mContext,"无可调整的角度");
			return;
		}

		canPanMap = false;
		iv_map_pan.setSelected(false);
		iv_adjust_point.setSelected(false);
		iv_adjust_len.setSelected(false);
		iv_adjust_angle.setSelected(true);
		iv_adjust_whole.setSelected(false);
		iv_rotate_whole.setSelected(false);
		plotAreaTip.setVisibility(View.GONE);
		plotAreaTip2.setVisibility(View.GONE);
		iv_input_coord_group.setVisibility(View.GONE);
		// Map taps are turned off, and clicks on the line layer drive the angle adjustment
		// instead.
		m_layerLine.setVectorElementEventListener(new AngleTextClickListener(this));
		mNewPolygonOverlay.setClickEnabled(false);
	}

	private void adjustLen(){
		if(iv_adjust_len.isSelected()){
			quitAdjust(false);
			return;
		}
		if(isAdusting()){
			quitAdjust(false);
		}

		if((polygons==null||polygons.size()==0)&&m_pointList.size()==0){
			//加载多边形到m_pointList
			String shape = null;
			boolean is_gc02_coord = false;//是否是国测局坐标
			if (mApp.is_gcj02) {
				List<TaskField> taskFieldList = configTaskTuban.getTaskFields();
				for (TaskField taskField : taskFieldList) {
					if ("f_shape_g".equals(taskField.f_fieldname)) {
						shape = taskField.getValue() != null ? (String) taskField.getValue() : null;
						break;
					}
				}
				if (!TextUtils.isEmpty(shape)) {
					is_gc02_coord = true;
				} else {
					shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
				}
			} else {
				shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
			}
			if (!TextUtils.isEmpty(shape)) {
				byte[] postfix = GeometryUtil.getWkbFromWkt(shape);
				WKBReader fromHex = new WKBReader();
				Geometry geom = null;
				try {
					geom = fromHex.read(postfix);
				} catch (Exception e1) {
					ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e1.toString());
					return;
				}
				String toText = geom.getGeometryType();
				if (toText.equalsIgnoreCase("Polygon")) {
					ArrayList<GeoPoint> geopoints = MapUtil.getGeoPointList(geom);
					ArrayList<GeoPoint> geopoints_gc02 = null;
					if (geopoints != null && (geopoints.size() > 0)) {
						if (mApp.is_gcj02 && !is_gc02_coord) {
							geopoints_gc02 = new ArrayList<GeoPoint>();
							for (GeoPoint pt : geopoints) {
								pt = GCJ02Util.gps84ToGcj02Geo(pt);
								geopoints_gc02.add(pt);
							}
						} else
							geopoints_gc02 = geopoints;
					}
					if (geopoints_gc02 != null && (geopoints_gc02.size() > 0)) {
						for (int i = 0; i < (geopoints_gc02.size() - 1); i++) {
							clickMap(PubDef.GeoPointToMapPos84(geopoints_gc02.get(i)),false,false);
						}
					}
				} else if (toText.equalsIgnoreCase("MultiPolygon")) {
					MultiPolygon muti = (MultiPolygon) geom;
					int numGeoms = muti.getNumGeometries();
					for (int i = 0; i < numGeoms; i++) {
						Geometry geom1 = muti.getGeometryN(i);
						ArrayList<GeoPoint> geopoints = MapUtil.getGeoPointList(geom1);
						ArrayList<GeoPoint> geopoints_gc02 = null;
						if (geopoints != null && (geopoints.size() > 0)) {
							if (mApp.is_gcj02 && !is_gc02_coord) {
								geopoints_gc02 = new ArrayList<GeoPoint>();
								for (GeoPoint pt : geopoints) {
									pt = GCJ02Util.gps84ToGcj02Geo(pt);
									geopoints_gc02.add(pt);
								}
							} else
								geopoints_gc02 = geopoints;
						}
						if (geopoints_gc02 != null && (geopoints_gc02.size() > 0)) {
							for (int j = 0; j < (geopoints_gc02.size() - 1); j++) {
								clickMap(PubDef.GeoPointToMapPos84(geopoints_gc02.get(j)),false,false);
							}
							savePolygon();
						}
					}
				}
			} else {
				ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
				return;
			}
		}

		// A length needs at least two vertices, so only one segment is required.
		if( ((polygons==null||polygons.size()==0)) &&(m_pointList==null||m_pointList.size()<2)){
			ToastUtil.showMsg(mContext,"无可调整的线段");
			return;
		}

		canPanMap = false;
		iv_map_pan.setSelected(false);
		iv_adjust_point.setSelected(false);
		iv_adjust_len.setSelected(true);
		iv_adjust_angle.setSelected(false);
		iv_adjust_whole.setSelected(false);
		iv_rotate_whole.setSelected(false);
		plotAreaTip.setVisibility(View.GONE);
		plotAreaTip2.setVisibility(View.GONE);
		iv_input_coord_group.setVisibility(View.GONE);
		m_layerLine.setVectorElementEventListener(new VectorElementEventListener(){
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo info) {
				VectorElement ele = info.getVectorElement();
				if(ele instanceof Line){
					Line line = (Line)ele;
					adjustLineLength(line,true);
				}
				return super.onVectorElementClicked(info);
			}
		});
		// Map taps are turned off, so clicks on segments of the line layer open the length
		// adjustment.
		mNewPolygonOverlay.setClickEnabled(false);
	}

	/**
	 * The line's metadata decides the source: a key found in polygons selects that polygon's line;
	 * otherwise the index is read from m_lines. POINTIN records which source was used. If neither
	 * matches, the selection fields keep their earlier values and shapeType stays 0.
	 */
	private void adjustLineLength(final Line line,boolean showForm) {
		if(line==null){
			return;
		}
		String key = line.getMetaDataElement("key_polygon_id").getString();
		long lineIndexLong = line.getMetaDataElement("key_line_index").getLong();
		int shapeType = 0;
		if(!TextUtils.isEmpty(key)&&(polygons!=null&&polygons.containsKey(key))){
			polygonKey = key;
			POINTIN = POINT_IN_POLYGONS;
			selectLineIndex = (int)lineIndexLong;
			selectLine = polygons.get(key).getLines().get(selectLineIndex);
			// showForm controls both the highlight and what is passed to the dialog task.
			if(showForm) {
				selectLine.setStyle(selLineStyle);
			}
			shapeType = polygons.get(polygonKey).getShapeType();
		}else if(CollectionUtil.isNotEmpty(m_lines)){
			polygonKey = null;
			POINTIN = POINT_IN_POINTLIST;
			selectLineIndex = (int)lineIndexLong;
			selectLine = m_lines.get(selectLineIndex);
			if(showForm) {
				selectLine.setStyle(selLineStyle);
			}
			shapeType = mShapeType;
		}

		ThreadUtil.runOnUiThread(new ShowLineLengthDialogTask(this, shapeType, showForm));
	}

}
