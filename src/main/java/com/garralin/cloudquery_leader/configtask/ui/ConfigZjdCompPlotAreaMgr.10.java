package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Point;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.location2.LocationOverlay;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr{
	private Handler mHandler;
	private int mNeedQueryTime;
	private ImageView iv_adjust_point;
	private ImageView iv_adjust_len;
	private ImageView iv_adjust_angle;
	private ImageView iv_adjust_whole;
	private ImageView iv_rotate_whole;

	private boolean isIllegal;
	private boolean isCover;
	private LocationOverlay myLocationOverlay;

	static int POINT_IN_POLYGONS = 111;
	Map<String, GWMultiPolygon> polygons;
	String polygonKey;

	ArrayList<MapPos> m_pointList = null;
	private boolean m_bResult = false;
	StringBuffer strErr = new StringBuffer();
	private MapPos selectMapPos;// 选中的点（在84坐标系中）
	private int selectPosIndex = -1;
	private Point selectPoint;
	int POINTIN = DEFAULT;
	private Projection m_proj;

	/**
	 * 坐标录入
	 */
	private void inputCoor() {
		FragmentManager fm = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		CoordinateInputFragment customDialog = new CoordinateInputFragment();

		customDialog.setContext(mContext);
		customDialog.show(fm, "");
		customDialog
				.setListener(new CoordinateInputFragment.DrawClickListener() {

					@Override
					public void onDrawClicked(String coordinates) {
						// Input may hold several polygons separated by an ASCII or full-width
						// semicolon. A single piece takes the else branch, where only illegality
						// stops point entry.
						String[] polygons = coordinates.split(";|；");
						if (polygons.length > 1) {
							outer:
							for (int j = 0; j < polygons.length; j++) {
								List<MapPos> posList = new ArrayList<>();
								// A piece that fails to parse returns without dismissing the
								// dialog, so the user can correct the text. Polygons already saved
								// stay saved.
								if (!formatCoor(polygons[j], posList)) {
									return;
								}
								for (int i = 0; i < posList.size(); i++) {
									clickMap(posList.get(i), false);
									if (isCover || isIllegal) {
										// A crossing or illegal point stops every remaining piece,
										// not just this one. Control then falls through to dismiss
										// and the delayed toast.
										break outer;
									}
								}
								if (m_pointList.size() > 0) {
									zoomToBound(m_pointList);
								}
								// A closed piece is saved before the next one starts. An unclosed
								// piece other than the last returns with the dialog still open. An
								// unclosed last piece stays on the map as an open drawing.
								if (checkIsPolygon()) {
									savePolygon();
								} else {
									if (j != polygons.length - 1) {
										return;
									}
								}
							}
						} else {
							List<MapPos> posList = new ArrayList<>();
							if (!formatCoor(coordinates, posList)) {
								return;
							}
							for (int i = 0; i < posList.size(); i++) {
								clickMap(posList.get(i), false);
								if (isIllegal) {
									break;
								}
							}
							if (m_pointList.size() > 0) {
								zoomToBound(m_pointList);
							}
						}

						customDialog.dismiss();
						// The toast is posted 500 ms after the dismiss rather than shown
						// immediately.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isCover) {
									ToastUtil
											.showMsgInCenterLong(
													ConfigZjdCompPlotAreaMgr.this.mContext,
													"绘制的多边形相交");
								}
								if (isIllegal) {
									ToastUtil
											.showMsgInCenterLong(
													ConfigZjdCompPlotAreaMgr.this.mContext,
													"绘制的多边形不合法");
								}
							}
						}, 500);
					}
				});
	}
	
	private boolean isAdusting(){//是否正在调整
		return iv_adjust_point.isSelected()||iv_adjust_len.isSelected()||iv_adjust_angle.isSelected()
				||iv_adjust_whole.isSelected()||iv_rotate_whole.isSelected();
	}

	private boolean isNewPosLegal(MapPos newPos, GWMultiPolygon poylgon,
			List<MapPos> pointList) {
		// With no point or no polygon there is nothing to test against, so the point counts as
		// legal.
		if (newPos == null || poylgon == null || poylgon.getPolygon() == null) {
			return true;
		}
		// newPos is in 84 coordinates and must be projected before the inside test. A point inside
		// the existing polygon is always rejected.
		if (poylgon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj, newPos))) {
			return false;
		}
		if (pointList != null && pointList.size() > 0) {
			List<MapPos> list = new ArrayList<>();
			list.addAll(pointList);
			list.add(newPos);
			// The check runs on a copy with newPos appended, so pointList itself is never changed.
			if (!GeoCheckUtil.isLegal(poylgon, list)) {
				return false;
			}
		}
		return true;
	}

	private boolean isUpdatePosLegal(int selectInde, MapPos newMapPos,
			GWMultiPolygon poylgon, List<MapPos> pointList) {
		if (newMapPos == null || poylgon == null || poylgon.getPolygon() == null) {
			return true;
		}
		if (poylgon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj, newMapPos))) {
			return false;
		}
		if (pointList != null && pointList.size() > 0) {
			List<MapPos> list = new ArrayList<>();
			// This builds a copy with the entry at selectInde replaced by newMapPos. An index
			// outside the list leaves the copy equal to pointList.
			for (int i = 0; i < pointList.size(); i++) {
				if (i == selectInde) {
					list.add(newMapPos);
					continue;
				} else {
					list.add(pointList.get(i));
				}
			}
			if (!GeoCheckUtil.isLegal(poylgon, list)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean isUpdatePosLegal(int selectInde, MapPos newMapPos,List<MapPos>poylgonPosList, List<MapPos> pointList){
		// A null position or an empty point list counts as legal.
		if (newMapPos == null||CollectionUtil.isEmpty(pointList)) {
			return true;
		}
		List<MapPos> list = new ArrayList<>();
		for (int i = 0; i < pointList.size(); i++) {
			if (i == selectInde) {
				list.add(newMapPos);
				continue;
			} else {
				list.add(pointList.get(i));
			}
		}
		return !GeoCheckUtil.isLegal(poylgonPosList, pointList);
	}

	private void locate() {
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		GeoPoint pt = myLocationOverlay.getCurrentPoint();
		// A zero latitude or longitude is treated as having no fix.
		if (pt != null
				&& (pt.getLatitudeE6() != 0)
				&& (pt.getLongitudeE6() != 0)) {
			// A fix older than 60 s is still used, with only a warning toast.
			if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60 * 1000) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
			if (mApp.is_gcj02) {
				pt = GCJ02Util.gps84ToGcj02Geo(pt);
			}
		} else {
            if (mApp.getMyAccount() != null
                    && (mApp.getMyAccount().dCenterLon > 0
                    && mApp.getMyAccount().dCenterLat > 0)) {
                if (mApp.is_gcj02) {
                    GCJ02Util.gps84ToGcj02Geo(pt);
                }
                // This falls back to the account centre, stored in E6 integers. For example, 39.9°
                // becomes 39900000.
                pt = new GeoPoint(
                        (int) (mApp.getMyAccount().dCenterLat * 1e6),
                        (int) (mApp.getMyAccount().dCenterLon * 1e6));
            } else {
				return;
			}
		}

		((MainActivity) mContext).getMapView().setFocusPos(
				PubDef.getPosOnMapFromGeoPoint(m_proj, pt), 0.5f);
	}

	/**
	 * 微调选中的勾绘点
	 *
	 * @param position  1 上   2 下  3 右 4 左
	 */
	private void movePoint(int position) {
		// All three selection fields must be set. The toast goes through the UI thread because
		// this can run from touch handling.
		if (selectPosIndex == -1 || selectMapPos == null || selectPoint == null) {
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext,"选中勾绘点进行调整");
				}
			});
		} else {
			MapPos newPos;
			double lng = selectMapPos.getX();
			double lat = selectMapPos.getY();
			double dZ=selectMapPos.getZ();
			// Only values 1 to 4 move the point. Any other value re-submits the same position to
			// updatePos. The height (Z) is always kept.
			switch (position) {
			case 1:
				lat = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
				break;
			case 2:
				lat = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
				break;
			case 3:
				lng = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getX(),0.1);
				break;
			case 4:
				lng = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getX(),0.1);
				break;
			}
			newPos= new MapPos(lng, lat,dZ);
			updatePos(selectPosIndex, newPos);
			// The selection is updated after updatePos so that repeated presses add up from the
			// new position.
			selectMapPos = newPos;

			// When the selected point belongs to an existing polygon, that polygon's shape type is
			// reset to 0 after the move.
			if (POINTIN == POINT_IN_POLYGONS) {
				GWMultiPolygon poylgon = polygons
						.get(polygonKey);
				poylgon.setShapeType(0);
			}
		}
	}

	/**
	 * 按屏幕偏移量平移各点（84坐标）
	 */
	private void movePoses(List<MapPos> posList, float x, float y) {
		// The offset is in screen pixels. Each point goes 84 → map → screen, is shifted, then goes
		// back. Entries are replaced in place, so the caller's list changes.
		for (int i = 0; i < posList.size(); i++) {
			MapPos newPos;
			MapPos pos = posList.get(i);
			ScreenPos screenPos = ((MainActivity) mContext).getMapView()
					.mapToScreen(PubDef.getPosOnMapFrom84(m_proj, pos));
			ScreenPos newScreenPos = new ScreenPos(
					(float) (screenPos.getX() + x), (float) (screenPos.getY() + y));
			newPos = ((MainActivity) mContext).getMapView().screenToMap(
					newScreenPos);
			posList.set(i, PubDef.getPos84FromPosOnMap(m_proj, newPos));
		}
	}

	
	/**
	 * This creates a child query of curSurveyCloud with a fresh UUID and parentId set to the
	 * source id. Geometry and region fields are copied over.
	 */
	private void newAddAdvCloudInfo(CloudService curSurveyCloud) {
		final CloudService surveyCloud = new CloudService();
		if (PhoneUtil.isPad(mContext)) {
			surveyCloud.picWidth = 530;
			surveyCloud.picHeight = 426;
		}
		surveyCloud.isCoorTrans=1;
		surveyCloud.id = UUID.randomUUID().toString();
		surveyCloud.missionId = curSurveyCloud.missionId;
		surveyCloud.parentId = curSurveyCloud.id;
		surveyCloud.type = curSurveyCloud.type;
		surveyCloud.mj = curSurveyCloud.mj;
		surveyCloud.radius = curSurveyCloud.radius;
		surveyCloud.shape = curSurveyCloud.shape;
		surveyCloud.wkt = curSurveyCloud.wkt;
		surveyCloud.centerLat = curSurveyCloud.centerLat;
		surveyCloud.centerLon = curSurveyCloud.centerLon;
		surveyCloud.regionCode = curSurveyCloud.regionCode;
		surveyCloud.regionName = curSurveyCloud.regionName;

		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				List<AnalyzeTypeTemporal> list1 = new ArrayList<AnalyzeTypeTemporal>();// 遥感
				List<AnalyzeTypeTemporal> list2 = new ArrayList<AnalyzeTypeTemporal>();// 地类
				List<AnalyzeTypeTemporal> list3 = new ArrayList<AnalyzeTypeTemporal>();// 基本农田
				List<AnalyzeTypeTemporal> list4 = new ArrayList<AnalyzeTypeTemporal>();// 规划
				// The four lookups are chained: each runs only if the previous one succeeded, and
				// the failing one's message is left in strErr.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
						"\u9065\u611f\u5f71\u50cf\u5206\u6790",
						list1, strErr);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic()
							.getCloudAnalyzeTemporal(
									"\u5730\u7c7b\u5206\u6790", list2,
									strErr);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic()
								.getCloudAnalyzeTemporal(
										"\u57fa\u672c\u519c\u7530\u5206\u6790",
										list3, strErr);
						if (m_bResult) {
							m_bResult = mApp.getSurveyLogic()
									.getCloudAnalyzeTemporal(
											"\u89c4\u5212\u5206\u6790",
											list4, strErr);
							if (m_bResult) {
								
								
								StringBuilder ysfx = new StringBuilder();
								StringBuilder dlfx = new StringBuilder();
								StringBuilder jbntfx = new StringBuilder();
								ysfx.append("\u5ba1\u6279\u5907\u6848\u5206\u6790").append("\u3001")
								.append("\u8015\u5730\u7b49\u522b\u5206\u6790").append("\u3001")
								.append("\u81ea\u7136\u4fdd\u62a4\u533a\u5206\u6790").append("\u3001")
								.append("\u9065\u611f\u5f71\u50cf\u5206\u6790");
					// The estimated time adds getQueryTime(2)×4, plus
					// (list1+list2)×getQueryTime(3), plus getQueryTime(4). With list sizes 2 and
					// 3, the middle term is 5×getQueryTime(3).
					mNeedQueryTime = mNeedQueryTime + CloudUtil
						.getQueryTime(2) * 4;
								
								String yaoganyingxiang_Str = CloudUtil.getAnalyzeTypeTemporalStr("\u9065\u611f\u5f71\u50cf\u5206\u6790", list1);
								String diLei_Str = CloudUtil.getAnalyzeTypeTemporalStr("\u5730\u7c7b\u5206\u6790", list2);
								String jiBenNongTian_Str = CloudUtil.getAnalyzeTypeTemporalStr("\u57fa\u672c\u519c\u7530\u5206\u6790", list3);
								String guiHua_Str = CloudUtil.getAnalyzeTypeTemporalStr("\u89c4\u5212\u5206\u6790", list4);
								
								if(!TextUtils.isEmpty(diLei_Str)){
									dlfx.append(diLei_Str).append("\u3001");
								}
								if(!TextUtils.isEmpty(yaoganyingxiang_Str)){
									dlfx.append(yaoganyingxiang_Str).append("\u3001");
								}
								if(!TextUtils.isEmpty(jiBenNongTian_Str)){
									dlfx.append(jiBenNongTian_Str).append("\u3001");
								}
								if(!TextUtils.isEmpty(guiHua_Str)){
									dlfx.append(guiHua_Str).append("\u3001");
								}
								// This drops the separator added after the last non-empty piece.
								// If every piece is empty, dlfx stays empty.
								if(dlfx.length()>0){
									dlfx.deleteCharAt(dlfx.length()-1);
								}
								mNeedQueryTime = mNeedQueryTime
										+ (list1.size() + list2.size())
										* CloudUtil.getQueryTime(3);
								
								//基本农田保护
								jbntfx.append(String.format(Locale.getDefault(), "%s|%s|%s", 
										"\u57fa\u672c\u519c\u7530\u4fdd\u62a4", "\u57fa\u672c\u519c\u7530\u5206\u6790", "\u5730\u7c7b\u5206\u6790"));
								mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(4);

								surveyCloud.analyzeType_choose = CloudUtil
										.getDisplayAnalyzeTypeJson(
												mContext,null, ysfx.toString(), dlfx.toString(),
												jbntfx.toString());
								
								StringBuilder exchangeStr = new StringBuilder();
								surveyCloud.analyzeType_exchange = CloudUtil
										.getExchangeAnalyzeType(null, ysfx
												.toString(), dlfx.toString(), 
												jbntfx.toString(), exchangeStr);
					
								surveyCloud.requestTime = Constant.SDF_REQUESTTIME_DB
										.format(new Date());

								surveyCloud.mod = CloudMod.Gallery.getValue();
								
								String analyzeTypeJson = CloudUtil
										.changeNotArrayDateToJson(surveyCloud);
								m_bResult = mApp.getSurveyLogic()
										.addNewCloudQuery(
												surveyCloud.id,
												surveyCloud.bh,
												analyzeTypeJson,
												surveyCloud.centerLon,
												surveyCloud.centerLat,
												surveyCloud.parentId,
												CloudMod.valueOf(surveyCloud.mod),
												true, new StringBuffer(),
												new StringBuffer(), strErr);
								
								
							}
						}
					}
				}
				
				// Message 2 is always sent, even when a lookup or the insert failed. The receiver
				// must read m_bResult to know which case occurred.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = surveyCloud;
				mHandler.sendMessage(msg);
			}
		});
	}

	private boolean onTouchMove(View v, MotionEvent event, int position) {
		long eventT = event.getDownTime();
		// eventT starts from the gesture's down time on every call. MOVE therefore repeats the
		// step only once the press has lasted over 500 ms.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			movePoint(position);
			eventT = event.getEventTime();
			if (!v.isSelected()) {
				v.setSelected(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 长按超过500毫秒后持续移动
			if (event.getAction() == MotionEvent.ACTION_MOVE
					&& event.getEventTime() - eventT > 500) {
				movePoint(position);
			}
			if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				if (v.isSelected()) {
					v.setSelected(false);
				}
			}
			break;
		}
		// Every event is consumed so the button keeps receiving MOVE and UP.
		return true;
	}


}
