package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.util.PermissionUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import app.log.LogUtils2;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	private TextView wyTitle;

	private ScrollLayout scrollLayout;

	private LinearLayout tab2;
	private TextView tab2Tv;

	private TextView tab1Tv;

	private LinearLayout tabChid;
	private TextView tabChildTv;
	private LinearLayout tabScreenshot;
	private TextView tabScreenshotTv;
	private FrameLayout frameLayout;
	private LinearLayout photoSnapDetail;
	private ConfigTaskGroupHelper groupHelper;
	private ViewGroup snapDetailLayout;
	private ImageView backSnapDetail;

	private ImageView mapSginin;
	private ImageView iv_task_operate;
	private ImageView iv_satellite;
	private TextView tv_satellite;
	private GpsUtils mGpsUtils;
	private GpsUtils.OnSatelliteListener mOnSatelliteListener;
	private ImageView snapDetailIvFocus,snapDetailIvLocate,snapDetailIvCloud,snapDetailIvNav,ivSync;
	private RelativeLayout snapDetailWidgets;
	private LinearLayout wySnapDetail;
	private LinearLayout wjbsJbxxDetail;
	private LinearLayout delPhotoReal;
	private LinearLayout savePhotoReal;
	private LinearLayout backPhotoReal;
	private LinearLayout bottomActionLayout;

	private View viewResetDetail;

	private Button bottomSaveShareBtn;
	private Button bottomCancelShareBtn;
	private LinearLayout bottomAction;
	private LinearLayout task_2_task;
	private AudioRecordButton audioRecordBt;
	private View splitView;
	private View dikuaiImg;
	private ImageView ivDikuai;
	private TextView tvDikuai;
	private View view_draw;
	private TextView tv_draw;
	private LinearLayout task_detail_video_ll;
	private ImageView task_detail_video_iv;
	private TextView task_detail_video_tv;

	private int maxOffset;
	private int exitOffset;
	private LocationOverlay myLocationOverlay;
	private Projection m_proj;

	ConfigTaskInfo taskInfo;
	ConfigTaskTuban configTaskTuban;
	Map<String,String> tuBanKeyValue=new HashMap<>();
	private List<TaskField> taskFields;

	private void initUI() {
		// The layout is inflated only once; later calls rebind the views of the same layout.
		if (snapDetailLayout == null) {
			snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null);
		}
		backSnapDetail = (ImageView)
				snapDetailLayout.findViewById(R.id.back_config_task_detail);
		iv_task_operate = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_operate);

		scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);
		photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
		wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
		wyTitle = snapDetailLayout.findViewById(R.id.wyTitle);
		wjbsJbxxDetail = snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
		tab2=snapDetailLayout.findViewById(R.id.tab_2);
		tab2Tv=snapDetailLayout.findViewById(R.id.tab_2_tv);
		tab1Tv=snapDetailLayout.findViewById(R.id.tab_1_tv);
		tabChid=snapDetailLayout.findViewById(R.id.tab_child);
		tabChildTv=snapDetailLayout.findViewById(R.id.tab_child_tv);
		tabScreenshot=snapDetailLayout.findViewById(R.id.tab_screenshot);
		tabScreenshotTv=snapDetailLayout.findViewById(R.id.tv_screenshot);
		frameLayout = snapDetailLayout.findViewById(R.id.frame);
		mapSginin = snapDetailLayout.findViewById(R.id.map_sginin);
		iv_satellite=snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
		tv_satellite=snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
		// Created once and reused, so each registration below passes the same listener instance.
		if(mOnSatelliteListener==null){
			mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
				@Override
				public void onSatelliteChange() {
					GpsUtils.refreshSatellite(iv_satellite,tv_satellite);
				}
			};
		}
		if(mGpsUtils!=null){
			mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
		}
		snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
		snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
		snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
		snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
		snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
		ivSync = snapDetailLayout.findViewById(R.id.iv_task_detail_sync);

		bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);

		delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
		savePhotoReal = (LinearLayout) snapDetailLayout
				.findViewById(R.id.save_photo_real);
		backPhotoReal = (LinearLayout) snapDetailLayout
				.findViewById(R.id.back_photo_real);

		viewResetDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.view_reset_detail);

		// Half the real screen height plus 54dp. Example: 2000px at density 3 gives 1000 + 162 =
		// 1162px.
		maxOffset = (int)(DensityUtil.getRealHeight(mContext)*0.5)+ DensityUtil.dip2px(mContext,54);
		this.scrollLayout.setMaxOffset(maxOffset);
		exitOffset = DensityUtil.dip2px(mContext, 104);
		this.scrollLayout.setExitOffset(exitOffset);
		this.scrollLayout.setIsSupportExit(true);
		this.scrollLayout.setAllowHorizontalScroll(false);
		this.scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
		this.scrollLayout.setToOpen();
		bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
		bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);
		bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);
		task_2_task=snapDetailLayout.findViewById(R.id.task_2_task);
		audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
		splitView = snapDetailLayout.findViewById(R.id.view_split);
		dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
		ivDikuai =snapDetailLayout.findViewById(R.id.iv_dikuai);
		tvDikuai = snapDetailLayout.findViewById(R.id.tv_dikuai);
		view_draw = snapDetailLayout.findViewById(R.id.view_draw);
		tv_draw =  snapDetailLayout.findViewById(R.id.tv_draw);
		task_detail_video_ll=snapDetailLayout.findViewById(R.id.task_detail_video_ll);
		task_detail_video_iv=snapDetailLayout.findViewById(R.id.task_detail_video_iv);
		task_detail_video_tv=snapDetailLayout.findViewById(R.id.task_detail_video_tv);
		// Reads the status set by setToOpen above, so the widgets start in their open-panel
		// positions.
		refreshWidgetLoc(this.scrollLayout.getCurrentStatus());

		bindClick();
		initLayer();
		String roleids = (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
		// The cloud icon is hidden only when roleids lists either of the two ids; empty or missing
		// roleids shows it.
		if(TextUtils.isEmpty(roleids)||!(roleids.contains("10032")||roleids.contains("10031"))){
			snapDetailIvCloud.setVisibility(View.VISIBLE);
		}else{
			snapDetailIvCloud.setVisibility(View.INVISIBLE);
		}
		// taskInfo must be set before initUI runs; a null taskInfo or f_classid throws here.
		mapSginin.setVisibility(taskInfo.f_classid.equals("22")?View.VISIBLE:View.GONE);
		// Without the permissions the user is sent to the system settings, but initialisation has
		// already completed.
		if (!hasPermission()) {
			ToastUtil.showMsg(mContext, "请授权拍照录音相关权限!");
			PermissionUtils.startAndroidSettings(mContext);
		}
	}

	/**
	 * @param type    1百度地图导航，其他为高德地图导航
	 * @param in_pos2 gps的经纬度
	 */
	private void intoGuideMap(int type, PubDef.GwPoint in_pos2) {
		StringBuffer errorSb = new StringBuffer();
		Intent intent = new Intent();
		if (type == 1) {
			// The check writes its reason into errorSb, which is shown and logged on failure; no
			// intent is started then.
			if (!mApp.getSurveyLogic().getBaiDu(in_pos2, errorSb)) {
				ToastUtil.showMsg(mContext, "导航失败" + errorSb.toString());
				LogUtils2.writeCrashLog(mContext, "百度导航失败" + errorSb.toString());

			} else {
				// The point's latitude and longitude go into the URI as given, with no datum
				// conversion here.
				intent.setData(Uri.parse("baidumap://map/navi?location="
						+ in_pos2.dLat + "," + in_pos2.dLon));
				mContext.startActivity(intent);
			}
		} else {
			if (!mApp.getSurveyLogic().getGaoDe(in_pos2, errorSb)) {
				ToastUtil.showMsg(mContext, "导航失败" + errorSb.toString());
				LogUtils2.writeCrashLog(mContext, "高德导航失败" + errorSb.toString());
			} else {
				intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat="
						+ in_pos2.dLat + "&dlon=" + in_pos2.dLon
						+ "&dname=目的地&dev=0&m=0&t=2&showType=1"));
				mContext.startActivity(intent);
			}
		}

	}

	private void invalidateScrollLayout(ScrollLayout.Status status) {
		// Any other status leaves the layout unchanged.
		switch (status) {
			case OPENED:
				scrollLayout.setToOpen();
				break;
			case EXIT:
				this.scrollLayout.setToExit();
				break;
			case CLOSED:
				this.scrollLayout.setToClosed();
				break;
		}
	}
	/**
	 * Returns false at the first required text field without a value; a null tuban or field list
	 * counts as complete. It also rewrites f_nullable on the fields from the tab groups and their
	 * linkage rules, and on failure sets f_status to 6 in both the field and tuBanKeyValue.
	 */
	private boolean isAllNotNullableFieldHasValue(){
		if (configTaskTuban==null)return true;
		List<TaskField> taskFields = configTaskTuban.getTaskFields();
		if (taskFields==null)return true;
		//step1. 根据联动效果，修改f_nullable值
		List<TaskGroupInfo> tabs = groupHelper.getTaskGroupInfosByGroupCode(GroupCode.TAB);
		//标签
		if (CollectionUtil.isNotEmpty(tabs)){
			for (TaskGroupInfo tag:tabs) {
				//找到对应字段，修改其必填
				for (TaskField tf:taskFields) {
					if (tag.f_filedname.equals(tf.f_fieldname)){
						// The group's notnull flag overrides the field's own f_nullable; 0 means
						// required here.
						tf.f_nullable=tag.f_notnull;
						break;
					}
				}
				if(tag.hasNotnullConnection()){
					List<NewConnection> connections = tag.getNewConnection();
					for (NewConnection t : connections) {
						String targetFiled = t.getTargetFiled();
						List<NewConnection.ConditionsBean> conditions = t.getConditions();
						//build elContext , condition---> effects
						if (TextUtils.isEmpty(targetFiled) || !CollectionUtil.isNotEmpty(conditions)) continue;
						// Conditions are tried in order and the first whose expression is true
						// wins. A condition with an empty field list ends the search with no
						// match.
						boolean ok = false;
						List<NewConnection.ConditionsBean.EffectsBean> effects=null;
						for (NewConnection.ConditionsBean c :
								conditions) {
							effects = c.getEffects();
							// A condition without effects is skipped before its expression is
							// evaluated.
							if (!CollectionUtil.isNotEmpty(effects)) continue;
							String f_fields = c.getFields();
							if (TextUtils.isEmpty(f_fields)) break;
							String[] values;
							if (f_fields.contains(",")) {
								values = f_fields.split(",");
							}else {
								values = new String[]{f_fields};
							}
							Map<String, Object> elContext = new HashMap<>();
							int n = values.length;
							for (int i = 0; i < n; i++) {
								String filedWant=values[i];
								for (TaskField task: configTaskTuban.getTaskFields()) {
									if (filedWant.equals(task.f_fieldname)) {
										// Fields not found in the tuban are left out of the
										// expression context.
										elContext.put(filedWant, task.value);
										break;
									}
								}
							}
							//EL exec and parse result
							String condition = c.getCondition();
							boolean test = JEXLUtil.parseResult(condition, elContext);
							if (test) {
								ok= true;
								break;
							}
						}
						if (ok){
							for (NewConnection.ConditionsBean.EffectsBean e:
							effects){
								int required = e.getRequired();
								String targetFiled1 = e.getTargetFiled();
								for (TaskField tf:taskFields) {
									if (targetFiled1.equals(tf.f_fieldname)){
										// required 1 maps to f_nullable 0 (must be filled); any
										// other value makes the field optional.
										tf.f_nullable=(required==1)?0:1;
										break;
									}
								}
							}
						}
					}
				}

			}
		}
		//step2. 遍历taskFields,找到f_nullable=0且无值的字段
		for (TaskField tf:taskFields) {
			if (tf.f_nullable==0){
				//shape字段排除
				if ("f_shape".equals(tf.f_fieldname) || "f_shape1".equals(tf.f_fieldname))  continue;
				// Only fields stored as text are checked; required fields of other kinds always
				// pass.
				if (tf.isTextInDb()){
					// A null value counts as empty.
					String value = tf.getValue() == null ? "" : String.valueOf(tf.getValue());
					if (TextUtils.isEmpty(value)) {
						for (TaskField task : configTaskTuban.getTaskFields()) {
							if (task.f_fieldname.equals("f_status")) {
								task.setValue(6);
								tuBanKeyValue.put("f_status", String.valueOf(6));
								break;
							}
						}
						return false;
					}
				}
			}
		}
		return true;
	}

	private GeoPoint lastLoca;

	final boolean locate(boolean isFirst) {
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		AtomicInteger locWarnType = new AtomicInteger();
		LocationStateUpdater.updateLocationState(myLocationOverlay,Common.IS_LOCATE_BY_CELL,mApp.getGaodeLocation(),60000L, mApp.getGaodedLocationTime(),200,locWarnType);
		Log.i("setLocate","locWarnType:"+locWarnType);
		// Warning type 3 aborts with false; type 1 only warns and still centres the map. Toasts
		// show only when isFirst is set, so repeated calls stay silent.
		if (3 == locWarnType.get()) {
			if (isFirst) {
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			}
			return false;
		}else if (1 == locWarnType.get()) {
			if (isFirst) {
				ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
			}
		}
		MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
		GeoPoint curCenter =
				PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);
		if (lastLoca != null) {
			// 10 E6 units is 0.00001 degree; a smaller drift counts as already centred and skips
			// the zoom.
			if (Math.abs(lastLoca.getLongitudeE6() - curCenter.getLongitudeE6()) > 10   //不要求很精确
					|| Math.abs(lastLoca.getLatitudeE6() - curCenter.getLatitudeE6()) > 10) {
				zoomToCenter(myLocationOverlay.getCurrentPoint(), 16f);
				MapPos mapPos2 = ((MainActivity) mContext).getMapView().getFocusPos();
				GeoPoint curCenter2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);
				// Stores the map focus after zooming, not the GPS fix, so the next call compares
				// focus against focus.
				lastLoca = curCenter2;
			} else { //不必移入中心已在中心
				return true;
			}
		} else {
			zoomToCenter(myLocationOverlay.getCurrentPoint(), 16f);
			lastLoca = curCenter;
		}

		return true;
	}

	private void moveToCenter(GeoPoint point) {
		// The point is converted to GCJ-02 only when the app runs on a GCJ-02 map; otherwise it is
		// projected as given.
		if (mApp.is_gcj02) {
			point = GCJ02Util.gps84ToGcj02Geo(point);
		}

		ScreenPos screenPos9 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos screenPos10 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
		MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(screenPos9);
		MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos10);
		GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);
		GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);


		// Bottom edge of the visible map: screen height less the panel's max offset, with 44dp of
		// it given back.
		ScreenPos screenPos11 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
		MapPos mapPos3 = ((MainActivity) mContext).getMapView().screenToMap(screenPos11);
		GeoPoint geoPoint3 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos3);
		// 纬度偏移，使目标点落在面板上方可见地图区域的中心
		float xLatOffset = (geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) * 1.0f;
		float xLatOffset2 = (geoPoint3.getLatitudeE6() - geoPoint1.getLatitudeE6()) * 1.0f;

		int latitudeE610 = (int) (point.getLongitudeE6());
		// The shift is half the full-screen latitude span minus half the span down to the top of
		// the open panel. Example: spans of -2000 and -1200 (latitude falls going down the screen)
		// give point - 1000 + 600, a focus 400 units south of the target, so the target shows
		// centred in the map area left above the panel.
		int longitudeE610 = (int) (point.getLatitudeE6() + (1.0f * xLatOffset / 2) - (xLatOffset2 * 1.0f / 2));

		GeoPoint geoPoint10 = new GeoPoint(longitudeE610, latitudeE610);

		((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint10), 0.5f);
	}

}
