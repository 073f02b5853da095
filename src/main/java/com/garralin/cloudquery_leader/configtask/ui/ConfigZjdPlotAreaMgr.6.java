package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import app.base64.MissionUtil;

public class ConfigZjdPlotAreaMgr extends BaseLayout {
	//点在多点中
	private static int POINT_IN_POINTLIST = 112;
	//点在多面中
	private static int POINT_IN_POLYGONS = 111;
	
	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	
	private Projection m_proj;
	
	private ArrayList<MapPos> m_pointList = null;

	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts = null;
	private ArrayList<Text> m_tps = null;
	private ArrayList<Point> m_points = null;
	private Polygon m_polygon = null;
	private Text m_text = null;
	
	
	private boolean m_bResult = false;
	StringBuffer strErr = new StringBuffer();
	
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;
	private PointStyle pointStyle;
	private PointStyle lastPointStyle;
	private PointStyle selectPointStyle;
	
	private Handler mHandler;
	private int mNeedQueryTime;
	
	
	//当前被选中激活的点
	private Point selectPoint;
	private MapPos selectMapPos;
	private int selectIndex = -1;
	
	//多面中的key
	private String polygonKey;
	private Map<String, PlotPolygon> polygons;
	
	//标识当前点位是否在多点中或者多面中
	private int POINTIN = DEFAULT;
	
	Map<String, String> tuBanKeyValue = new HashMap<String, String>();
	StringBuffer xzqdmBuf = new StringBuffer();
	StringBuffer xzqmcBuf = new StringBuffer();
	StringBuffer xzqdmSysBuf = new StringBuffer();

	private boolean isShape1;

	/**
	 * 微调多点、多面中点位移动
	 * 
	 * @param i
	 */
	private void movePoint(int i) {
		// Nudging needs an active vertex. The toast is posted to the UI thread because this method
		// may run off it.
		if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
			ThreadUtil.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(
							mContext, "选中勾绘点进行调整");

				}
			});

			return;
		}
		
		
		double x = selectMapPos.getX();
		double y = selectMapPos.getY();

		// 1 to 4 move up, down, right or left by a 0.1 step. The longitude step depends on the
		// current x. Any other value leaves the position unchanged but still validates and
		// redraws.
		switch (i) {
		case 1:// 上
			y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
			break;
		case 2:// 下
			y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
			break;
		case 3:// 右
			x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getX(), 0.1);
			break;
		case 4:// 左
			x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getX(), 0.1);
			break;
		default:
			break;
		}
		
		//多点或多面中点进行校验
		if (POINTIN == POINT_IN_POINTLIST) {
			
			MapPos ml = new MapPos(x,y,selectMapPos.getZ());
			
			// The vertex is swapped in before validation so the ring is tested with the candidate
			// position. selectMapPos still holds the old position here because it is only updated
			// on success, and the failure branch relies on that to restore it.
			m_pointList.remove(selectIndex);
			m_pointList.add(selectIndex, ml);
			boolean result = MissionUtil
					.isNonIntersectingToEnd(m_pointList);
			
			if (result) {
				
				selectMapPos = ml;
				
				// The number labels may be fewer than the vertices, so a label is only rebuilt if
				// one exists for this index. Labels are numbered from 1, so index 2 shows "3".
				if(selectIndex < m_tps.size()){
					m_vdsLine.remove(m_tps.get(selectIndex));
					m_tps.remove(selectIndex);
					m_tps.add(selectIndex, getTextPoint(ml,selectIndex + 1));
					m_vdsLine.add(m_tps.get(selectIndex));
				}
				
				// Every old overlay is removed before the redraw. The code below only adds, so
				// anything left would be drawn twice.
				if (m_polygon != null) {
					m_vdsPolygon.remove(m_polygon);
				}
				if (m_text != null) {
					m_vdsPolygon.remove(m_text);
				}
				if (m_lines != null && m_lines.size() > 0) {
					for (Line line : m_lines) {
						m_vdsLine.remove(line);
					}
				}
				if (m_texts != null && m_texts.size() > 0) {
					for (Text text : m_texts) {
						m_vdsLine.remove(text);
					}
				}
				//重新生成点
				m_vdsPoint.remove(selectPoint);
				m_points.remove(selectIndex);
				selectPoint = new Point(
						PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
				m_vdsPoint.add(selectPoint);
				m_points.add(selectIndex, selectPoint);
				
				if (m_pointList.size() >= 2) {
					m_lines.clear();
					m_texts.clear();
					// One edge and one length label per consecutive pair. With 3 or more vertices
					// a closing edge from the last vertex back to the first is added below, so 4
					// vertices give 3 + 1 = 4 edges.
					for (int j = 0; j < m_pointList.size() - 1; j++) {
						Line line = MapUtil.getLine(m_proj, m_pointList.get(j), m_pointList.get(j + 1), lineStyle);
						Text text = getText(m_pointList.get(j), m_pointList.get(j + 1));
						
						// Lines are draped on terrain only when map type is 3.
						if (((MainActivity) mContext).getMapType() == 3) {
							line.attachTerrain(true);
						}
						else {
							line.attachTerrain(false);
						}
						
						m_lines.add(line);
						m_texts.add(text);
						m_vdsLine.add(line);
						m_vdsLine.add(text);
					}
				}
				if (m_pointList.size() >= 3) {
					Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
					Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
					
					if (((MainActivity) mContext).getMapType() == 3) {
						line.attachTerrain(true);
					}
					else {
						line.attachTerrain(false);
					}
					
					m_lines.add(line);
					m_texts.add(text);
					m_vdsLine.add(line);
					m_vdsLine.add(text);
				}
				// A polygon fill and its area label need at least 3 vertices.
				if (m_pointList.size() >= 3) {
					m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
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
				
				// Roll back to the previous vertex. selectMapPos was not reassigned on this path,
				// so it is still the old position.
				m_pointList.remove(selectIndex);
				m_pointList.add(selectIndex, selectMapPos);
			}
		} else if (POINTIN == POINT_IN_POLYGONS) {
			MapPos ml = new MapPos(x,y,selectMapPos.getZ());
			
			PlotPolygon plotPolygon = polygons.get(polygonKey);
			if(plotPolygon != null){
				List<MapPos> list = plotPolygon.getPositions();
				// Same edit-validate-rollback order as the single-polygon branch. The rollback
				// below uses the unchanged selectMapPos.
				list.remove(selectIndex);
				list.add(selectIndex, ml);
				boolean result = MissionUtil
						.isNonIntersectingToEnd(list);
				if(result){
					
					// Marker, polygon, label and edge lines are all removed before rebuilding,
					// because everything is added back below.
					m_vdsPolygon.remove(plotPolygon.getMarker());
					m_vdsPolygon.remove(plotPolygon.getPolygon());
					m_vdsPolygon.remove(plotPolygon.getLabel());
					
					//清空状态,重新绘制
					for (Line line : plotPolygon.getLines()) {
						m_vdsLine.remove(line);
					}
					//重新生成点
					selectMapPos = ml;
					m_vdsPoint.remove(selectPoint);
					plotPolygon.getPoints().remove(selectIndex);
					
					selectPoint = new Point(
							PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
					m_vdsPoint.add(selectPoint);
					plotPolygon.getPoints().add(selectIndex, selectPoint);
					
					plotPolygon.polygon = MapUtil.getPolygon(m_proj, plotPolygon.getPositions(), polygonStyle);
					plotPolygon.label = getTextOverlay(plotPolygon.getPositions());
					m_vdsPolygon.add(plotPolygon.getPolygon());
					m_vdsPolygon.add(plotPolygon.getLabel());
					m_vdsPolygon.add(plotPolygon.getMarker());
					List<Line> lines = new ArrayList<Line>();
					// Only consecutive edges are rebuilt here: no closing edge and no edge labels.
					if (plotPolygon.getPositions().size() >= 2) {
						for (int j = 0; j < plotPolygon.getPositions().size() - 1; j++) {
							Line line = MapUtil.getLine(m_proj, plotPolygon.getPositions().get(j), plotPolygon.getPositions().get(j + 1), lineStyle);
							
							if (((MainActivity) mContext).getMapType() == 3) {
								line.attachTerrain(true);
							}
							else {
								line.attachTerrain(false);
							}
							
							lines.add(line);
						}
					}
					plotPolygon.lines = lines;
					for (Line line : plotPolygon.getLines()) {
						m_vdsLine.add(line);
					}
				}else{
					
					ThreadUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");						
							
						}
					});
					
					list.remove(selectIndex);
					list.add(selectIndex, selectMapPos);
				}
			}
		}
	}
	
	/**
	 * 刷新需要上图的所有图层
	 */
	private void refreashGWMultiPolygons(Map<String, PlotPolygon> plotPolygons){
		// A null map is ignored.
		if(plotPolygons == null){
			return;
		}
		// This only adds elements. Anything already drawn for these polygons must be removed
		// first, or it appears twice.
		Iterator it = plotPolygons.keySet().iterator();
		while(it.hasNext()){
			String key = (String) it.next(); 
			refreashGWMultiPolgyon(plotPolygons.get(key));
		}
	}
	
	/**
	 * 
	 * @param plotPolygon -- 需要重新上图的多边形
	 */
	private void refreashGWMultiPolgyon(PlotPolygon plotPolygon) {
		if(plotPolygon == null){
			return;
		}
		plotPolygon.polygon = MapUtil.getPolygon(m_proj, plotPolygon.getPositions(), polygonStyle);
		plotPolygon.label = getTextOverlay(plotPolygon.getPositions());
		m_vdsPolygon.add(plotPolygon.getPolygon());
		m_vdsPolygon.add(plotPolygon.getLabel());
		m_vdsPolygon.add(plotPolygon.getMarker());
		List<Line> lines = new ArrayList<Line>();
		List<Text> texts = new ArrayList<Text>();
		List<MapPos> positions = plotPolygon.getPositions();

		// Edges join consecutive positions only. No closing edge is added here.
		if (positions.size() >= 2) {
			for (int j = 0; j < positions.size() - 1; j++) {
				Line line = MapUtil.getLine(m_proj, positions.get(j), positions.get(j + 1), lineStyle);
				Text text = getText(positions.get(j), positions.get(j + 1));
								
				if (((MainActivity) mContext).getMapType() == 3) {
					line.attachTerrain(true);
				}
				else {
					line.attachTerrain(false);
				}
				
				lines.add(line);
				texts.add(text);
			}
		}

		plotPolygon.lines = lines;
		plotPolygon.texts = texts;
		for (Line line : plotPolygon.getLines()) {
			m_vdsLine.add(line);
		}
		for(Text text : plotPolygon.getTexts()){
			m_vdsLine.add(text);
		}
		
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < positions.size(); i++) {
			Point point;
			
			// Within the active polygon the selected index gets the selection style. Otherwise the
			// last vertex gets lastPointStyle and the rest get pointStyle.
			if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == plotPolygon) {
				if (selectIndex == i) {
					point = new Point(PubDef.getPosOnMapFrom84(m_proj, positions.get(i)), selectPointStyle);
				}
				else {
					point = new Point(PubDef.getPosOnMapFrom84(m_proj, positions.get(i)), i == positions.size() - 1 ? lastPointStyle : pointStyle);
				}
			} else {
				point = new Point(PubDef.getPosOnMapFrom84(m_proj, positions.get(i)), i == positions.size() - 1 ? lastPointStyle : pointStyle);
			}
			
			points.add(point);
		}
		plotPolygon.points = points;
		for (Point point : plotPolygon.getPoints()) {
			m_vdsPoint.add(point);
		}
	}

	
	
	/**
	 * 根据已有查询创建新的云查询并保存，完成后通知 mHandler
	 * @param ci
	 */
	private void newAddAdvCloudInfo(final CloudService ci) {
		// The new query copies the geometry and region of ci, gets a fresh UUID, and records ci.id
		// as its parent.
		final CloudService cloudService = new CloudService();
		
		// Pads use a fixed 530 x 426 picture size. Other devices keep the CloudService defaults.
		if (PhoneUtil.isPad(mContext)) {
			cloudService.picWidth = 530;
			cloudService.picHeight = 426;
		}
		cloudService.isCoorTrans = 1;

		cloudService.id = UUID.randomUUID().toString();
		cloudService.missionId = ci.missionId;
		cloudService.parentId = ci.id;
		cloudService.type = ci.type;
		cloudService.mj = ci.mj;
		cloudService.radius = ci.radius;
		cloudService.shape = ci.shape;
		cloudService.wkt = ci.wkt;
		cloudService.centerLat = ci.centerLat;
		cloudService.centerLon = ci.centerLon;
		cloudService.regionCode = ci.regionCode;
		cloudService.regionName = ci.regionName;
		
		ThreadUtil.runOnSubThreadS(new Runnable() {
			
			@Override
			public void run() {
				
				// 获取图斑信息的分析项
				List<AnalyzeTypeTemporal> remoteList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> landList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> basicFarmList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> planList = new ArrayList<AnalyzeTypeTemporal>();
				
				//遥感影像
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
						"遥感影像分析", remoteList, strErr);
				
				//地类分析
				if(m_bResult){
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
							"地类分析", landList, strErr);
				}
				
				//基本农田
				if(m_bResult){
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
							"基本农田分析", basicFarmList, strErr);
				}
				
				//规划分析
				if(m_bResult){
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
							"规划分析", planList, strErr);
				}
				
				if(m_bResult){
					StringBuilder conditionBuilder = new StringBuilder();// 用于条件查询的分析项

					StringBuilder chooseBuilder = new StringBuilder();// 各分析项的时相
					StringBuilder exchangeBuilder = new StringBuilder();
					
					conditionBuilder.append("审批备案分析").append("、")
					.append("耕地等别分析").append("、")
					.append("自然保护区分析").append("、")
					.append("遥感影像分析");
					
					// mNeedQueryTime only accumulates here and is never reset. Four fixed
					// condition items each add getQueryTime(2).
					mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;
					
					String landStrXml = CloudUtil.getAnalyzeTypeTemporalStr(
							"遥感影像分析", remoteList);
					
					String frlDetailXml = CloudUtil.getAnalyzeTypeTemporalStr(
							"地类分析", landList);
					String xzjspDetailXml = CloudUtil.getAnalyzeTypeTemporalStr(
							"基本农田分析", basicFarmList);
					String planXml = CloudUtil.getAnalyzeTypeTemporalStr(
							"规划分析", planList);

					// The choose string is assembled as land, remote, basic-farm, plan. This
					// differs from the order the lists were fetched in.
					if(!TextUtils.isEmpty(frlDetailXml)){
						chooseBuilder.append(frlDetailXml).append("、");
					}
					if(!TextUtils.isEmpty(landStrXml)){
						chooseBuilder.append(landStrXml).append("、");
					}
					if(!TextUtils.isEmpty(xzjspDetailXml)){
						chooseBuilder.append(xzjspDetailXml).append("、");
					}
					if(!TextUtils.isEmpty(planXml)){
						chooseBuilder.append(planXml).append("、");
					}
					// Drops the single trailing "、" separator, so "A、B、" becomes "A、B". An empty
					// builder is left untouched.
					if(chooseBuilder.length() > 0){
						chooseBuilder.setLength(chooseBuilder.length() - 1);
					}
					
					
					// One getQueryTime(3) per remote and land temporal entry. With 2 remote and 3
					// land entries this adds 5 * getQueryTime(3).
					mNeedQueryTime += (remoteList.size() + landList.size()) * CloudUtil.getQueryTime(3);
					
					// Three pipe-separated fields: "基本农田保护|基本农田分析|地类分析".
					String otherSettings = String.format(
							Locale.getDefault(), "%s|%s|%s",//
							"基本农田保护", "基本农田分析", "地类分析");
					exchangeBuilder.append(otherSettings);
					mNeedQueryTime += CloudUtil.getQueryTime(4);
					
					cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(
							mContext, null,
							conditionBuilder.toString(), chooseBuilder.toString(), exchangeBuilder.toString());

					StringBuilder exchangeConditionBuilder = new StringBuilder();
					cloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null,
							conditionBuilder.toString(), chooseBuilder.toString(), exchangeBuilder.toString(),
							exchangeConditionBuilder);
					cloudService.requestTime = Constant.SDF_REQUESTTIME_DB
							.format(new Date());// 请求时间
					cloudService.mod = CloudMod.Gallery.getValue();

					String cloudQueryStr = CloudUtil
							.changeNotArrayDateToJson(cloudService);
					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
							cloudService.id, cloudService.bh, cloudQueryStr,
							cloudService.centerLon, cloudService.centerLat,
							cloudService.parentId,
							CloudMod.valueOf(cloudService.mod), true,
							new StringBuffer(), new StringBuffer(), strErr);
				}
				
				// The message is sent whether or not the lookups and the save succeeded. The
				// receiver of what == 2 has to check m_bResult and strErr itself.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = cloudService;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	
	private void refreshShape() {
		String shape = "";
			// isShape1 selects the f_shape1 geometry instead of f_shape. A missing or unparsable
			// lon or lat becomes 0.
			if (isShape1) {
				shape = tuBanKeyValue.get("f_shape1");
			} else {
				shape = tuBanKeyValue.get("f_shape");
			}

		mUiMgr.getMainLayerMgr().refreshZjdLayerDatas(
				StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0),
				StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
				shape, xzqdmBuf.toString(),
				xzqmcBuf.toString(), xzqdmSysBuf.toString());
		mUiMgr.getMainLayerMgr().refreshNavIcon();
		mUiMgr.getMainLayerMgr().resetCloudIcon();
	}
}
