package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;

import map.tools.TapDetector;
import app.base64.MissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigTaskPlotAreaMgr extends BaseLayout {

	 private ViewGroup mPlotAreaLayout;
	 private int mType = 2;
	 private TapDetector mNewPolygonOverlay = null;
	 private Map<String, PlotPolygon> polygons;
	 public LocalVectorDataSource m_vdsPoint = null;
	 public LocalVectorDataSource m_vdsLine = null;
	 private LocalVectorDataSource m_vdsPolygon = null;
	 public VectorLayer m_layerPoint = null, m_layerLine = null, m_layerPolygon = null;
	 private ArrayList<MapPos> m_pointList = null;
	 private ArrayList<Line> m_lines = null;
	 private ArrayList<Text> m_texts = null;
	 private ArrayList<Point> m_points = null;
	 private Polygon m_polygon = null;
	 private Text m_text = null;
	 private int selectIndex = -1;
	 private Point selectPoint;
 	 private MapPos selectMapPos;
 	 private int areaUnit = 1;
 	 private MapPos mCenterPos;
	 private float mZoomLevel;
	 private LinearLayout plotAreaOperate;
	 private boolean isShape1;
	 private boolean isGoneTipView;
	 private boolean isGoneTipView2;
	 private ImageView iv_adjust;
	 private ImageView map_iv_auto_add_point;
	 private ImageView map_iv_locate_work_area;
	 private ImageView new_plot_point_center_iv;
	 private Runnable mRunnable;
	 private Handler mHandler;
	 private MapView mMapView;
	 private Projection m_proj;
	 private View popViewGroup;
	 private PopupWindow popupWindowGroup;
	 private View backGroup;
	 private View confirmGroup;
	 private EditText et_group;

	 /**
	  * Holds only f_id, f_shape, f_shape1 and f_status of the current tuban. It is cleared on each
	  * setData.
	  */
	 Map<String, String> tuBanKeyValue = new HashMap<>();

	private void showPopViewGroup(View anchor) {
		if(popupWindowGroup == null) {
			popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group,null);
			backGroup = popViewGroup.findViewById(R.id.back_group);
			confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
			et_group = popViewGroup.findViewById(R.id.et_group);

			backGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGroup.dismiss();
				}
			});

			confirmGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
						return;
					}
					// Numbers are read as longitude/latitude pairs
					List<Double> group = new ArrayList<>();
					String inputStr = et_group.getText().toString().trim();
					// Only unsigned digits with an optional fraction are matched. Any other
					// characters act as separators and minus signs are dropped. For example
					// "116.3,39.9;116.4 39.8" yields [116.3, 39.9, 116.4, 39.8].
					Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
					Matcher matcher = pattern.matcher(inputStr);
					while (matcher.find()) {
						group.add(Double.parseDouble(matcher.group(0)));
					}
					// The string must give a non-empty, even count of numbers, so every longitude
					// has a latitude.
					if(group.size() != 0 && group.size()%2 != 1) {

						// A closing point equal to the first one is dropped
						if(group.size() > 3 && group.get(0).equals(group.get(group.size() - 2)) && group.get(1).equals(group.get(group.size() - 1))) {
							// Removing the last index twice drops the latitude and then the
							// longitude of the closing pair.
							group.remove(group.size() - 1);
							group.remove(group.size() - 1);
						}

						List<MapPos> groupMapPos = new ArrayList<>();
						for(int i = 0; i < group.size(); ) {
							// Longitude must lie in [70, 140] and latitude in [0, 60]. One pair
							// out of range rejects the whole string before any point is added.
							if(group.get(i) < 70 || group.get(i) > 140) {
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
								return;
							}
							if(group.get(i + 1) < 0 || group.get(i + 1) > 60) {
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
								return;
							}
							groupMapPos.add(new MapPos(group.get(i),group.get(i + 1)));
							i = i + 2;
						}
						// Every check runs before the first clickMap call, so a rejected string
						// leaves the drawn points unchanged.
						boolean nonIntersecting = MissionUtil.isNonIntersectingToEnd(groupMapPos);
						if(!nonIntersecting) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
							return;
						}
						// Entered points go through clickMap in input order, the same path as map
						// taps.
						for(int i = 0;i < groupMapPos.size(); i++) {
							clickMap(groupMapPos.get(i));
						}
						// The view is fitted to m_pointList, not to groupMapPos.
						zoomToBound(m_pointList);
						popupWindowGroup.dismiss();
					}else {
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
					}
				}
			});

			// The popup is built once and reused. Being focusable lets et_group receive key input.
			popupWindowGroup = new PopupWindow(popViewGroup,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
			popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The input is cleared on every dismiss, whether by back, outside touch or a
					// successful confirm, so the popup always reopens empty.
					et_group.getText().clear();
					((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0);
					// The keyboard is hidden at once and again 333 ms later from a Timer thread.
					Timer timer=new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0);
						}
					},333);
				}
			});
			popupWindowGroup.setFocusable(true);
			popupWindowGroup.setOutsideTouchable(true);
			popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		popupWindowGroup.showAtLocation(anchor, Gravity.TOP|Gravity.START,0,0);
		// The keyboard request waits 333 ms so the popup is attached and et_group can take focus.
		// The Timer runs this off the UI thread.
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_group,0);
			}
		}, 333);
	}

	public interface onCheckListener {
		void onOk();
		void onReWrite();
	}

 	private ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    ConfigTaskInfo taskInfo;

	/**
	 * Fits the view to the given WGS84 positions inside the screen area below the status bar and
	 * 90 dp above the bottom. For example, on a 1920 px screen at density 3, bottom = 1920 - 270 =
	 * 1650.
	 */
	private void zoomToBound(List<MapPos> list)
    {
    	ArrayList<GeoPoint> pts = new ArrayList<>();
    	for (int i = 0; i < list.size(); i++)
		{
			pts.add(PubDef.MapPos84ToGeoPoint(list.get(i)));
		}
    	
    	MapBounds bounds = MapUtil.getMapBounds(m_proj, pts);
    	
		int top = DensityUtil.getStatusBarHeight(mContext);
		int left = 0;
		int right = DensityUtil.getScreenWidth(mContext);
		int bottom = DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90.f);
		
		ScreenPos leftTopScreen = new ScreenPos(left, top);
		ScreenPos rightBottomScreen = new ScreenPos(right, bottom);
		ScreenBounds screenBounds = new ScreenBounds(leftTopScreen, rightBottomScreen);

		mMapView.moveToFitBounds(bounds, screenBounds, false, 0f);
    }
    
	@Override
	protected void addLayout() {
		// initUI runs only when destroyLayout has nulled the layout. A layout that is still
		// attached is just made visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
			if (mPlotAreaLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mPlotAreaLayout, params);
		} else {
			mPlotAreaLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void backBtnClick() {
		// The layout is torn down before super.backBtnClick() pops it. If a SnapDetailMgr is then
		// on top, it refocuses its gallery.
		destroyLayout();
		((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false,
				false);
		super.backBtnClick();

		if (mUiMgr.getLayoutStack().size() != 0) {
			List<BaseLayout> ss = mUiMgr.getLayoutStack();
			BaseLayout bl = ss.get(ss.size() - 1);
			if (bl instanceof SnapDetailMgr) {
				((SnapDetailMgr) bl).focusAndZoomToGallery();
			}
		}
	}

	@Override
	public void destroyLayout() {
		if (mPlotAreaLayout != null) {
			mUiContainer.removeView(mPlotAreaLayout);
			mPlotAreaLayout = null;
		}

		if (mNewPolygonOverlay != null) {
			mNewPolygonOverlay.setClickEnabled(false);
			mNewPolygonOverlay = null;
		}

		m_pointList = null;
		m_points = null;
		m_lines = null;
		m_texts = null;
		m_polygon = null;
		m_text = null;
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
 	 	selectMapPos = null;
		// Unlike hiddenLayout, layers and data sources are dropped here as well as removed from
		// the map.
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
			m_layerPoint = null;
			m_vdsPoint = null;
		}
		
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
			m_layerLine = null;
			m_vdsLine = null;
		}
		
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
			m_layerPolygon = null;
			m_vdsPolygon = null;
		}

		if (polygons != null) {
			polygons.clear();
		}


		// This cancels a pending auto-add runnable. The auto-add button is deselected only when
		// one was pending.
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
			map_iv_auto_add_point.setSelected(false);
		}
	}

	@Override
	public void hiddenLayout() {
		if (mPlotAreaLayout != null) {
			mPlotAreaLayout.setVisibility(View.GONE);
		}

		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
 	 	selectMapPos = null;
		// The layers leave the map but keep their references and contents, so the drawing can be
		// restored.
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
		}
		// The map focus and zoom are saved at hide time into mCenterPos and mZoomLevel.
		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
	}

	@Override
	protected boolean isVisible() {
		return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
	}
	
	public void setData(ConfigTaskInfo token, ConfigTaskTuban tuban, boolean isShape1, int areaUnit)
	{
		this.isShape1 = isShape1;
		taskInfo = token;
		configTaskTuban = tuban;
		this.areaUnit = areaUnit;
		// The database path comes from the first task field's table name, so tuban must have at
		// least one task field. For example, table "t1" gives CONFIG_TASK_PATH/t1.db.
		String path = SurveyApp.CONFIG_TASK_PATH + File.separator + tuban.getTaskFields().get(0).f_tablename+".db";
		dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, path , tuban.getTaskFields().get(0).f_tablename, tuban.getTaskFields());

		tuBanKeyValue.clear();
		for(TaskField taskField: tuban.getTaskFields()) {
			if(taskField.f_fieldname.equals("f_id")) {
				// A non-String value here throws ClassCastException. f_status is concatenated
				// instead, so a null value becomes "null".
				tuBanKeyValue.put("f_id", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_shape")) {
				tuBanKeyValue.put("f_shape", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_shape1")) {
				tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_status")) {
				tuBanKeyValue.put("f_status", taskField.getValue() + "");
			}
		}

		mType = 2;
		plotAreaOperate.setVisibility(View.VISIBLE);
		initGeometryStyle();
		initLayer();
		new_plot_point_center_iv.setVisibility(View.GONE);
		iv_adjust.setVisibility(View.VISIBLE);
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
 	 	selectMapPos = null;
 	 	isGoneTipView = false;
 	 	isGoneTipView2 = false;
 	 	// The work-area button shows only when f_remark is not "dcwy" and configWorkArea() is
 	 	// true.
 	 	if(!"dcwy".equals(token.f_remark)&&token.configWorkArea()) {
			map_iv_locate_work_area.setVisibility(View.VISIBLE);
		} else {
			map_iv_locate_work_area.setVisibility(View.GONE);
		}
 	 	
	}
	
	/**
	 * This overload keeps the previous taskInfo, areaUnit and work-area button state and forces
	 * isShape1 to false.
	 */
	public void setData(ConfigTaskTuban tuban)
    {
    	this.isShape1 = false;
    	configTaskTuban = tuban;
		dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + tuban.getTaskFields().get(0).f_tablename+".db", tuban.getTaskFields().get(0).f_tablename, tuban.getTaskFields());

		tuBanKeyValue.clear();
		for(TaskField taskField: tuban.getTaskFields()) {
			if(taskField.f_fieldname.equals("f_id")) {
				tuBanKeyValue.put("f_id", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_shape")) {
				tuBanKeyValue.put("f_shape", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_shape1")) {
				tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_status")) {
				tuBanKeyValue.put("f_status", taskField.getValue() + "");
			}
		}

		mType = 2;

		plotAreaOperate.setVisibility(View.VISIBLE);
		new_plot_point_center_iv.setVisibility(View.GONE);
		initGeometryStyle();
		initLayer();
		iv_adjust.setVisibility(View.VISIBLE);
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
 	 	selectMapPos = null;
 	 	isGoneTipView = false;
 	 	isGoneTipView2 = false;

    }

	public AlertDialog showDialog(final onCheckListener checkListener){
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
		// The dialog views exist only after show(), so the findViewById calls must follow it.
		dialog.show();
		TextView tv_content = (TextView) dialog.findViewById(R.id.content_tv);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.ok_tv);
		TextView reset_write_tv = (TextView) dialog.findViewById(R.id.reset_write_tv);
		// The distance in the message is fixed at 1 kilometre.
		int limitDistance = 1;
		tv_content.setText("您勾绘的范围距拍照点已超过"+limitDistance+"公里");
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkListener!=null){
					checkListener.onOk();
					dialog.dismiss();
				}
			}
		});
		reset_write_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkListener!=null){
					checkListener.onReWrite();
					dialog.dismiss();
				}
			}
		});
		return dialog;
	}
	
}
