package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.util.Log;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import app.base64.MissionUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr
{
	private int mType = 2;
	private MapView mMapView;
	private Projection m_proj; // 地图投影
	private LocalVectorDataSource m_vdsCenter = null;
	ArrayList<MapPos> m_pointList = null; // 点列表
	private Marker centerMarker = null;
	private MapPos centerPos = null;
	
	private boolean m_bResult = false;
	StringBuffer strErr = new StringBuffer();
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName= new StringBuffer();
	private StringBuffer returnId= new StringBuffer();
	
	private boolean mIsDrawMould = false;

	private int step=1;
	private int needStep;
	
	ProgressDialog mProgressDialog;
	
	Map<String,String> tuBanKeyValue = new HashMap<>();
	StringBuffer xzqdmBuf = new StringBuffer();
	StringBuffer xzqmcBuf = new StringBuffer();
	StringBuffer xzqdmSysBuf = new StringBuffer();
	
	private List<CloudService> cloudServices;
	private ConfigTaskTuban configTaskTuban;
	private boolean isSuccess;
	ConfigTaskDataManager dataManager;
	private boolean isShape1;
	Map<String, GWMultiPolygon> polygons;
	ConfigTaskInfo taskInfo;
	
	/**
	 * 检查并新建模板
	 */
	private void checkAndNewMould(int type){

		if (isAdusting()){
			ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
			return;
		}

		// 当前模式是画多边形，并且有覆盖范围，需要检查当前绘制的固定形状是否能保证落在覆盖范围内
		if (mType == 2){
			if (CollectionUtil.isNotEmpty(m_pointList)){
				if (checkIsPolygon()){
					if(mIsDrawMould){
						// In mould-drawing mode the current shape must be legal against every
						// coverage polygon. One failure returns before anything is saved or added.
						if (polygons != null && polygons.size() > 0){
							Iterator<String> it = polygons.keySet().iterator();
							while (it.hasNext()) {
								String key = it.next();
								GWMultiPolygon multiPolygon = polygons.get(key);
								boolean isLegal = GeoCheckUtil.isLegal(multiPolygon, m_pointList);
								if (!isLegal){
									ToastUtil.showMsg(mContext,"新增的固定形状图形，可通过入图形平移放到合适位置");
									return;
								}
							}
						}
					}
				}else{
					// An invalid polygon blocks adding a new shape. Its error toast comes from
					// checkIsPolygon.
					return;
				}
				// 保存之前绘制的多边形
				savePolygon();
			}
			if(type==1){
				addNewRectangle();
			}else if(type==3){
				addNewConvex();
			}else if(type==4){
				addNewSpill();
			}else if(type==2){
				addNewCorner();
			}
		}
	}
	
	private void checkCenterPointInWorkArea() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return ;
		}
		
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return ;
		}
		
		//开始检测工作区
		centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
		// If the focus position cannot be converted, this returns silently with no dialog.
		if (centerPos == null) {
			return ;
		}
		
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadC(new Runnable(){
			@Override
			public void run() {
				MapPos transformPos;
				if (mApp.is_gcj02) {
					transformPos = GCJ02Util.gcj02ToGps84(centerPos);
				}else{
					transformPos = centerPos;
				}
				// In GCJ-02 mode the focus point is converted to WGS84 before the area checks. The
				// stored f_lon and f_lat below are WGS84 in both modes.
				boolean isSuccess = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, transformPos.getX(), transformPos.getY(), strErr);
				
				boolean isXzqCode = false;
				// The village code is queried only after the location check passes.
				if (isSuccess) {
					isXzqCode = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, transformPos.getX(), transformPos.getY(), strErr);
				}
				
				final boolean finalIsSuccess = isSuccess;
				final boolean finalIsCode = isXzqCode;
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
						// The marker is placed and the step advances only when both checks
						// succeed. Otherwise the accumulated strErr is shown.
						if (finalIsSuccess && finalIsCode) {
							// 加载新的中心marker
							centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos), getCenterMSB().buildStyle());
							m_vdsCenter.add(centerMarker);
							if (mApp.is_gcj02) {
								MapPos mapPos = GCJ02Util.gcj02ToGps84(centerPos);
								tuBanKeyValue.put("f_lon",String.valueOf(mapPos.getX()));
								tuBanKeyValue.put("f_lat",String.valueOf(mapPos.getY()));
							}else{
								tuBanKeyValue.put("f_lon",String.valueOf(centerPos.getX()));
								tuBanKeyValue.put("f_lat",String.valueOf(centerPos.getY()));
							}
							step ++;
							refreshStepView();
						}else{
							ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
						}
					}
				});
			}
		});
	}

	/**
	 * 检查多边形是否合法
	 * @return
	 */
	private boolean checkIsPolygon(){
		// A polygon needs at least three points, and its edges must not intersect.
		if (m_pointList.size() < 3) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
			return false;
		} else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
			return false;
		}
		return true;
	}

	private void checkXzqAndSendCloudQuery() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return ;
		}
		
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return ;
		}
		
		final String wktStr;
		// isShape1 selects which stored shape field is queried.
		if (isShape1) {
			wktStr = tuBanKeyValue.get("f_shape1");
		}else{
			wktStr = tuBanKeyValue.get("f_shape");
		}
		
		WKTReader reader = new WKTReader();
		WKBWriter writer = new WKBWriter();
		final Geometry temp;
		final byte[] b;
		try {
			temp = reader.read(wktStr);
			b = writer.write(temp);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext, "获取多边形信息失败："+e.getMessage());
			return;
		}
		
		if (temp == null) {
			ToastUtil.showMsg(mContext, "获取多边形失败");
			return ;
		}
		
		ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(temp);
		if (pointList == null || pointList.size() == 0) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
			return;
		}
		
		long latSum= 0,lonSum = 0;
		for (GeoPoint geoPoint : pointList) {
			latSum += geoPoint.mLat;
			lonSum += geoPoint.mLon;
		}
		
		// The sums are long values, so dividing by the point count truncates before scaling by
		// 1000000.0. For example, mLat values 36000000 and 36000001 sum to 72000001, giving
		// 36000000 and so a latitude of exactly 36.0.
		final double lat = latSum/pointList.size()/1000000.0;
		final double lon = lonSum/pointList.size()/1000000.0;
		
		// An averaged coordinate of zero is treated as lost drawing data.
		if (lat == 0 || lon == 0) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadC(new Runnable(){
			@Override
			public void run() {
				final boolean isInArea = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, lon, lat, strErr);
				
				if (isInArea) {
					
					cloudServices= CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
					if(CollectionUtil.isEmpty(cloudServices)){
						strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
						isSuccess = false;
					}else{
						// MapUtil.getArea is divided by 666.66 and rounded half-up to two
						// decimals, so 1333.32 gives 2.00. This rounded value feeds both mj and
						// the radius.
						BigDecimal bigDecimal = new BigDecimal(MapUtil.getArea(wktStr)/666.66);
						bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);//面积
						// One requestId is shared by every service in this batch. It is also
						// written into the f_requestid field so the tuban can be linked back to
						// the whole batch.
						String requestId = UUID.randomUUID().toString();
						String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

						for (CloudService tempCloud : cloudServices) {
							// Each service gets a temporary UUID here. After a successful submit
							// it is replaced by the id returned in returnId, and any local row
							// stored under the temporary id is deleted first.
							tempCloud.id = UUID.randomUUID().toString();
							tempCloud.requestId = requestId;
							tempCloud.bh = "";
							// Only pads override the picture size, and other devices keep whatever
							// the service already holds.
							if(PhoneUtil.isPad(mContext)){
								tempCloud.picWidth = 530;
								tempCloud.picHeight = 426;
							}
							tempCloud.type = 2;
							tempCloud.isCoorTrans = 0;
							tempCloud.wkt = temp.toText();
							tempCloud.shape = b;
							tempCloud.mj =  bigDecimal.doubleValue();// 面积字段
							// The radius is taken from the rounded area as sqrt(area/π), so 2.00
							// gives about 0.80.
							tempCloud.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal))/Math.PI);// 半径字段
							
							tempCloud.centerLat = lat*1.0;// 中心点lat
							tempCloud.centerLon = lon*1.0;// 中心点lon
							tempCloud.requestTime = requestTime;
							tempCloud.mod = CloudMod.Gallery.getValue();
							tempCloud.typeMark = 0;
						}

						for (TaskField taskField : configTaskTuban.getTaskFields()) {
							if (taskField.f_fieldname.equals("f_requestid")) {
								taskField.setValue(requestId);
								break;
							}
						}

						// The batch counts as successful only if every addNewCloudQuery call
						// succeeds. The first failure stops the loop, so later services are not
						// submitted.
						isSuccess = true;
						for (CloudService tempCloud : cloudServices) {
							String params = CloudUtil.changeNotArrayDateToJson(tempCloud);
							m_bResult = mApp.getSurveyLogic().addNewCloudQuery(tempCloud.id, tempCloud.nodeId, tempCloud.requestId, tempCloud.tag,
									tempCloud.typeMark, tempCloud.bh, params, tempCloud.centerLon, tempCloud.centerLat,CloudMod.valueOf(tempCloud.mod), strCloudAreaCode, strLocationName,returnId, strErr);
							if (!m_bResult) {
								isSuccess = false;
								break;
							}
							PubDef.CountyInfo info = new PubDef.CountyInfo();
							// strCloudAreaCode, strLocationName and returnId are filled by the
							// addNewCloudQuery call just above, so they are read right after each
							// call.
							if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
								tempCloud.regionName = info.name;
							}
							tempCloud.regionCode = strCloudAreaCode.toString();
							tempCloud.locationName = strLocationName.toString();
							if (CloudDbManager.getInstance(mContext).isExistCloudId(tempCloud.id, strErr)) {
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(tempCloud.id, strErr);
							}
							tempCloud.id = returnId.toString();
						}
					}
				}
				
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
						
						// Outside the work area only the error is shown, and step stays unchanged.
						if (isInArea) {
							if (isSuccess) {
								// Services are stored with state 0 only on the UI thread, and only
								// after the whole batch succeeded.
								for (CloudService tempCloud : cloudServices) {
									tempCloud.state = 0;
									CloudDbManager.getInstance(mContext).addNewCloudToDb(tempCloud, strErr);
								}

								if (!dataManager.updateData(configTaskTuban, " f_id =? ",new String[]{tuBanKeyValue.get("f_id")})) {
									Log.e("haha", "accept: "+strErr);
								}
								// Status "4" advances to "5" in both the key/value map and the
								// task field, then the row is written again. f_status must be
								// present in the map.
								if (tuBanKeyValue.get("f_status").equals("4")) {
									tuBanKeyValue.put("f_status","5");
									for (TaskField taskField : configTaskTuban.getTaskFields()) {
										if (taskField.f_fieldname.equals("f_status")) {
											taskField.setValue(5);
											break;
										}
									}
									dataManager.updateData(configTaskTuban, " f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
								}

								// On the last step the flow finishes and returns, so step is not
								// incremented past needStep.
								if (step == needStep) {
									stepFinish();
									return;
								}
							}else{
								if (strErr.toString().contains("云查询权限范围")) {
									ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",17);
								}else{
									ToastUtil.showMsgInCenterLong(mContext, "新增云查询请求失败：" + strErr.toString());
								}

								// A failed query still saves the gallery, and the step still
								// advances.
								saveGalleryAndRefresh(configTaskTuban);

								if (step == needStep) {
									stepFinish();
									return;
								}
							}

							step ++;
							refreshStepView();
						}else{
							ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
						}
					}
				});
			}
		});
	}
}
