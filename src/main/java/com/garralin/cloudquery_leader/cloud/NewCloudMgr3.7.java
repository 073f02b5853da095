package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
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
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.dialog.SuccessDialog;

/**
 * Map layout that keeps the points, lines, distance labels and polygon being drawn, saves finished
 * polygons by tag, and sends cloud queries for a list of points one point at a time.
 */
public class NewCloudMgr3 extends BaseLayout {

	private ImageView iv_stand_point;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;
	private Projection m_proj;

	public LocalVectorDataSource m_vdsPoint = null; //点图层
	public LocalVectorDataSource m_vdsLine = null; //线图层
	private LocalVectorDataSource m_vdsPolygon = null; //面图层
	private ArrayList<MapPos> m_pointList = null; //点、线点列表
	private ArrayList<Line> m_lines = null; //线矢量列表
	private ArrayList<Text> m_texts_distance = null; //距离文本矢量列表
	private ArrayList<Point> m_points = null; //点矢量列表
	private Polygon m_polygon = null; //面矢量
	private boolean m_bResult = false;
	private StringBuffer strErr = new StringBuffer();
	private StringBuffer strCloudAreaCode = new StringBuffer();// 云查询 返回可能的行政区

	private StringBuffer strLocationName = new StringBuffer();
	private int mNeedQueryTime = 0;
	/**
	 * 这里的returnId仅仅为了返回id所以写成成员变量了。
	 */
	private StringBuffer returnId = new StringBuffer();

	/**
	 * Undoes the last point. In multiple mode only points exist, so only the point lists and the
	 * point layer change. Otherwise the outline is rebuilt from the remaining lists.
	 */
	private void revoke() {
		if(isMultiple) {
			if (null != m_pointList && m_pointList.size() > 0) {
				m_pointList.remove(m_pointList.size() - 1);
			}
			if(null != geoPoints && geoPoints.size() > 0) {
				geoPoints.remove(geoPoints.size() - 1);
			}
			if(null != m_points && m_points.size() > 0) {
				m_vdsPoint.remove(m_points.get(m_points.size() - 1));
				m_points.remove(m_points.size() - 1);
				changeNormalPointToLast();
			}
		}else {
			//撤销点、线点列表
			if (null != m_pointList && m_pointList.size() > 0) {
				m_pointList.remove(m_pointList.size() - 1);
			}
			//移除点矢量
			if (null != m_points && m_points.size() > 0) {
				m_vdsPoint.remove(m_points.get(m_points.size() - 1));
				m_points.remove(m_points.size() - 1);
				changeNormalPointToLast();
			}
			//移除线矢量
			if (null != m_lines && m_lines.size() > 0) {
				// Two lines and two distance labels come off for one point: the closing line and
				// the last segment. With 4 points and 4 lines, undo leaves 3 points and 2 lines,
				// and the new closing line added below brings it back to 3.
				m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
				m_lines.remove(m_lines.size() - 1);
			}
			//移除线矢量
			if (null != m_lines && m_lines.size() > 0) {
				m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
				m_lines.remove(m_lines.size() - 1);
			}
			//移除线距离矢量
			if (null != m_texts_distance && m_texts_distance.size() > 0) {
				m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
				m_texts_distance.remove(m_texts_distance.size() - 1);
			}
			//移除线距离矢量
			if (null != m_texts_distance && m_texts_distance.size() > 0) {
				m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
				m_texts_distance.remove(m_texts_distance.size() - 1);
			}
			//首尾点之间补一条闭合线
			if (null != m_pointList && m_pointList.size() > 2) {
				MapPos mapPosS = m_pointList.get(0);
				MapPos mapPosE = m_pointList.get(m_pointList.size() - 1);
				Line line2 = MapUtil.getLine(m_proj, mapPosS, mapPosE, lineStyle);
				Text text2 = getText(mapPosS, mapPosE);
				m_lines.add(line2);
				m_texts_distance.add(text2);
			}
			//移除所有点，线，面
			m_vdsPolygon.clear();
			m_vdsLine.clear();
			m_vdsPoint.clear();
			refreashGWMultiPolygons(polygons);
			//添加点，线
			for (Point point : m_points) {
				m_vdsPoint.add(point);
			}
			for (Line line : m_lines) {
				m_vdsLine.add(line);
			}
			for (Text text : m_texts_distance) {
				m_vdsLine.add(text);
			}
			//绘制面
			if (m_pointList.size() >= 3) {
				m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
				if (m_polygon != null) {
					m_vdsPolygon.add(m_polygon);
				}
				addTextOverlay();
			}
		}
	}

	private Map<String, CloudPolygon> polygons;
	private ProgressDialog mProgressDialog;

	private boolean isMultiple = false;
	private List<GeoPoint> geoPoints = new ArrayList<>();
	/**
	 * Stores the current outline as a saved polygon, then clears the drawing state for the next
	 * one. The positions and element lists are copied first because the member lists are cleared
	 * below.
	 */
	private void savePolygon() {
		List<MapPos> mMapPos = new ArrayList<>();
		for(MapPos ptemp : m_pointList){
			mMapPos.add(new MapPos(ptemp.getX(), ptemp.getY()));
		}
		//绘制面
		Polygon polygon = MapUtil.getPolygon(m_proj, mMapPos, polygonStyle);
		if(polygons == null) {
			polygons = new Hashtable<>();
		}
		List<Line> lines = new ArrayList<>();
		for(Line l : m_lines){
			lines.add(l);
		}
		List<Text> texts = new ArrayList<>();
		for(Text l : m_texts_distance){
			texts.add(l);
		}
		List<Point> points = new ArrayList<>();
		for(Point l : m_points){
			points.add(l);
		}
		Text text = getTextOverlay(mMapPos);
		// The random tag is both the map key and the "ID" on the delete marker, linking the marker
		// to its polygon.
		String tag = UUID.randomUUID().toString();
		Marker icon = addPolygonDeleteIv();
		icon.setMetaDataElement("ID", new Variant(tag));
		polygons.put(tag, new CloudPolygon(tag, polygon, lines, texts, points, text, mMapPos, icon));
		m_vdsPolygon.clear();
		m_vdsPoint.clear();
		m_vdsLine.clear();
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts_distance.clear();

		refreashGWMultiPolygons(polygons);
	}

	private List<CloudService> cloudServices;
	/**
	 * Queries one point, geoPoints[index], then posts index + 1 to mHandler1. Points are handled
	 * in order until the last one, and a failed point still moves on to the next.
	 */
	private void sendMultipleTbCloudInfos(final GeoPoint pointF, final int index, final int sum) {
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			iv_stand_point.setEnabled(true);
			return;
		}

		final StringBuffer wkt = new StringBuffer();
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setTitle("多图斑查询中,请稍后...");
		mProgressDialog.show();
		mNeedQueryTime = 0;
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				//这里计算出该点对应的地块wkt，wkt可能为空
				if (!mApp.getSurveyLogic().queryByPoint(pointF.getLongitudeE6() * 1.0 / 1E6, pointF.getLatitudeE6() * 1.0 / 1E6, wkt, strErr)) {
					ThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext, "获取图斑查询wkt失败：" + strErr.toString(), 4000L);
						}
					});
					sendRequestMessage(index +1,sum);
					Looper.loop();
					return;
				}
				if(TextUtils.isEmpty(wkt.toString())){
					ThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext, "获取图斑查询wkt为空,请换个位置进行查询！", 4000L);
						}
					});
					sendRequestMessage(index +1,sum);
					Looper.loop();
					return;

				}
				//将wkt转化为byte[]类型，shape
				WKTReader reader = new WKTReader();
				Geometry geometry;
				// If the WKT cannot be parsed, shape stays an empty array and the query is still
				// sent.
				byte[] shape = new byte[0];
				try {
					geometry = reader.read(wkt.toString());
					WKBWriter writer = new WKBWriter();
					shape = writer.write(geometry);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String id1 = UUID.randomUUID().toString();
				// Every service for this point shares one requestId and one bh, but gets its own
				// id.
				String newId = "" + getNewCloudBh();
				//开一个时间戳时间，多图斑查询是一次多条，若写在for循环里，由于执行过快时间可能是一模一样的
				String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
				for (CloudService cloudService : cloudServices) {
					// 可为每个正图生成一个guid
					cloudService.id = UUID.randomUUID().toString();
					// requestId用以对正图进行分组绑定，前端不要显示requestId字段
					cloudService.requestId = id1;
					cloudService.bh = newId;

					if (PhoneUtil.isPad(mContext)) {
						cloudService.picWidth = 530;
						cloudService.picHeight = 426;
					}
					cloudService.type = 2;
					cloudService.wkt = wkt.toString();
					cloudService.shape = shape;
					// 此处将平方米转为亩
					cloudService.mj = (float) (MapUtil.getArea(wkt.toString()) / 666.66);
					cloudService.centerLat = pointF.getLatitudeE6() * 1.0 / 1E6;
					cloudService.centerLon = pointF.getLongitudeE6() * 1.0 / 1E6;

					cloudService.requestTime = requestTime;

					cloudService.mod = CloudMod.Normal.getValue();
					cloudService.typeMark = 0;
				}
				for (final CloudService service : cloudServices) {
					// strCloudAreaCode, strLocationName and returnId are shared out-buffers. They
					// are read right after each call, before the next service writes to them.
					String cloudBhByNode = CloudUtil.changeNotArrayDateToJson(service);
					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId,
							service.requestId, service.tag, service.typeMark, service.bh, cloudBhByNode, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod),
							strCloudAreaCode, strLocationName,returnId, strErr);
					if (!m_bResult) {
						ThreadUtil.runOnUiThread(new Runnable() {
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext, "新增图斑查询请求失败：" + String.valueOf(strErr), 4000L);
							}
						});
						sendRequestMessage(index +1,sum);
						Looper.loop();
						return;
					} else {
						//组装行政区名称、编码和位置名称
						PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
						if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
							service.regionName = countyInfo.name;
						}
						service.regionCode =  strCloudAreaCode.toString();
						service.locationName = strLocationName.toString();
					}
					if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
						CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
					}
					// The server-returned id replaces the local guid. Any local row saved under
					// the guid is deleted first, so the row written below uses the new id.
					service.id = returnId.toString();
				}
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Database rows are written on the UI thread with state 0 after every
						// service has its server id.
						for (CloudService cloudService : cloudServices) {
							cloudService.state = 0;
								CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
						}
						mProgressDialog.dismiss();
					}
				});
				mContext.sendBroadcast(new Intent("basic.cloud.add"));

				// Only the last index finishes the batch. geoPoints is cleared here and not
				// earlier because sendRequestMessage reads the next point from it.
				if(index == geoPoints.size() -1){
					geoPoints.clear();
					iv_stand_point.setEnabled(true);
					mProgressDialog.dismiss();
					final SuccessDialog successDialog = new SuccessDialog(mContext,String.valueOf(15),2);
					successDialog.setCancelable(false);
					successDialog.setCanceledOnTouchOutside(false);
					successDialog.show();
					//增加一个定时器，显示弹框2秒后消失
					l_2.H(2000L, TimeUnit.MILLISECONDS)
							.x(j8.a_2.a())
							.C(new l8.g_2<Long>() {
								@Override
								public void accept(Long aLong) throws Exception {
									successDialog.dismiss();
								}
							});
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_vdsPoint.clear();
							m_points.clear();
							changeNormalPointToLast();
						}
					});
				}else{
					//继续查询下一个点
					sendRequestMessage(index +1,sum);
				}
				Looper.loop();
			}
		});
	}

	private void sendRequestMessage(int index,int sum){
		// An index past the last point is ignored, which ends the chain.
		if (index <= geoPoints.size() - 1) {
			//构造message信息
			Message msg = new Message();
			//创建GeoPoint点为信息传达点
			msg.obj = geoPoints.get(index);
			msg.arg1 = index;
			msg.arg2 = sum;
			msg.what = 3;//请求执行新增图斑方法 sendMultipleTbCloudInfos
			mHandler1.sendMessage(msg);
		}
	}
	//多图斑查询请求
	private Handler mHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {//请求执行新增图斑方法 sendMultipleTbCloudInfos
				sendMultipleTbCloudInfos((GeoPoint) msg.obj, msg.arg1, msg.arg2);
			}
		}
	};

}
