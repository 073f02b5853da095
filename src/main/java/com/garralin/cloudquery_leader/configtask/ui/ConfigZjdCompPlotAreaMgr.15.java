package com.garralin.cloudquery_leader.configtask.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base64.MissionUtil;

/**
 * 核查地图图斑操作
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

	private PopupWindow popupWindowGroup;
	private View popViewGroup;

	private View backGroup, confirmGroup;
	private EditText et_group;
	private boolean isShape1;
	private TextStyleBuilder angleTextStyleBuilder;
	ConfigTaskInfo taskInfo;
	public LocalVectorDataSource m_vdsLine = null;                //画线用的线图层
	ArrayList<MapPos> m_pointList = null;				//测量的点坐标
	ArrayList<Line> m_lines = null;						//测量的线
	private ArrayList<Text> m_texts_dist = null;		//测量的距离文字
	private ArrayList<Text> m_tps_point = null;			//序号碑
	ArrayList<Text> m_texts_angle = null;				//测量的角度文字
	private ArrayList<com.garralin.mobile.vectorelements.Point> m_points = null;	//测量的点
	private Polygon m_polygon = null;					//多边形面
	private Text m_text_area = null;					//展示面积的文字标签

	/**
	 * 图斑的属性数据
	 */
	Map<String, String> tuBanKeyValue = new HashMap<>();
	StringBuffer xzqdmBuf = new StringBuffer();
	StringBuffer xzqmcBuf = new StringBuffer();
	StringBuffer xzqdmSysBuf = new StringBuffer();

	private Projection m_proj;

	private void showPopLayer(final View showView) {
		// 一个自定义的布局，作为显示的内容
		final View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
		PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		initLayerSwitch(popupWindow, contentView);

		popupWindow.setTouchable(true);

		// A non-null background together with outside touchability lets a tap outside the window
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false passes every touch on to the window.
				return false;
			}
		});
		popupWindow.setAnimationStyle(R.style.AnimationAlpha);

		// The popup is shifted 136 dp to the left of the anchor view.
		popupWindow.showAsDropDown(showView, DensityUtil.dip2px(mContext, -136), 0);
	}

	private void showPopViewGroup(View showView) {
		if (popupWindowGroup == null) {
			popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
			backGroup = popViewGroup.findViewById(R.id.back_group);
			confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
			et_group = (EditText) popViewGroup.findViewById(R.id.et_group);
			backGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGroup.dismiss();
				}
			});

			confirmGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
					} else {
						List<Double> ds = new ArrayList<>();
						String inputStr = et_group.getText().toString().trim();
						// Every run of digits, with an optional decimal part, becomes one number,
						// and any other character acts as a separator. So "116.3,39.9;116.4,39.8"
						// yields four values, and a minus sign is never kept.
						Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(inputStr);
						while (matcher.find()) {
							ds.add(Double.parseDouble(matcher.group(0)));
						}
						// Values are read as longitude/latitude pairs, so an empty or odd-length
						// list cannot form points and is rejected.
						if (ds.size() == 0 || ds.size() % 2 == 1) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
							return;
						}

						// 首尾坐标相同时去掉末尾的闭合点
						if (ds.size() > 3) {
							// When the last pair repeats the first, the closing pair is dropped so
							// the ring is not doubled. For example, six values whose last pair
							// equals the first leave four values, which is two points.
							if (ds.get(0).equals(ds.get(ds.size() - 2)) && ds.get(1).equals(ds.get(ds.size() - 1))) {
								ds.remove(ds.size() - 1);
								ds.remove(ds.size() - 1);
							}
						}

						List<MapPos> mapPosList = new ArrayList<>();
						for (int i = 0; i < ds.size(); i += 2) {
							// Even indexes are longitudes and must lie within 70 to 140. One bad
							// pair rejects the whole input.
							if (ds.get(i) < 70 || ds.get(i) > 140) {
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
								return;
							}
							// Odd indexes are latitudes and must lie within 0 to 60.
							if (ds.get(i + 1) < 0 || ds.get(i + 1) > 60) {
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
								return;
							}
							mapPosList.add(new MapPos(ds.get(i), ds.get(i + 1)));
						}

						// Every check runs before any point is placed, so a rejected input never
						// leaves a partial polygon on the map.
						if (!MissionUtil.isNonIntersectingToEnd(mapPosList)) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
							return;
						}

						//加载多边形
						for (int i = 0; i < mapPosList.size(); i++) {
							// Points are added in input order, and that order decides which
							// vertices the edges join.
							clickMap(mapPosList.get(i), false);
						}
						// The zoom runs only after all points are added, so it covers the whole
						// shape.
						zoomToBound(m_pointList);
						popupWindowGroup.dismiss();
					}
				}
			});

			// The window is built once and reused on later calls. Its dismiss listener clears the
			// text, so each opening starts empty.
			popupWindowGroup = new PopupWindow(popViewGroup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
			popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					et_group.getText().clear();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					//强制隐藏键盘
					imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

					//延迟0.333s后，再执行一次强制隐藏键盘
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							//强制隐藏键盘
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
						}
					};
					// The keyboard is hidden a second time 333 ms later, on the Timer's thread.
					timer.schedule(task, 333);
				}
			});
			popupWindowGroup.setFocusable(true);                                        //设置PopupWindow弹出窗体可点击
			popupWindowGroup.setOutsideTouchable(true);
			popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// The window fills the screen from the top-left corner. The keyboard request below waits
		// 333 ms so the window is already showing.
		popupWindowGroup.showAtLocation(showView, Gravity.TOP | Gravity.START, 0, 0);
		//延迟0.333s后，弹出键盘
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(et_group, 0);
			}
		};
		timer.schedule(task, 333);
	}

	private void stepFinish() {
		String locstr;
		if (isShape1) {
			// The boundary string comes from f_shape1 or f_shape, depending on isShape1. Missing
			// longitude or latitude values are passed as 0.
			locstr = tuBanKeyValue.get("f_shape1");
		} else {
			locstr = tuBanKeyValue.get("f_shape");
		}
		mUiMgr.getMapMgr().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
				locstr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
		mUiMgr.getMapMgr().refreshNavIcon();
		mUiMgr.getMapMgr().resetCloudIcon();
		backBtnClick();
	}

	private void takeCamera(int f_type_type) {
		Intent intent = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
		intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
		intent.putExtra("isRecordMode", false);
		intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
		intent.putExtra("map_type", ((MainActivity) mContext).getMapType());
		intent.putExtra("taskinfo", taskInfo);
		int drone_num = 0;
		intent.putExtra("drone_num", drone_num);
		intent.putExtra("request_code", 10003);
		// The extra is put only when the value is nonzero, so the camera screen finds no
		// f_type_type for 0.
		if (0 != f_type_type) {
			intent.putExtra("f_type_type", f_type_type);
		}

		((MainActivity) mContext).startActivityForResult(intent, 10003);
	}

	/**
	 * Camera permission is required first, and the audio permission request follows it.
	 */
	@Permission(requestCode = 122, value = "android.permission.CAMERA")
	private void takeMedias(int f_type_type) {
		getAudioPermission(f_type_type);
	}


	//根据站坐标更新站点所有相关
	private void updateAllPos(GWMultiPolygon model) {
		if (model == null) {
			return;
		}
		updateAllPos(model.getPosList(), model.getPoints(), null, model.getLines(), model.getDistTexts(),
				model.getAngleTexts(), model.getPolygon(), model.getAreaTx(), model.getDelelteMarker());
	}

	/**
	 * 根据站坐标更新站点所有相关
	 */
	private void updateAllPos(List<MapPos> alist, List<com.garralin.mobile.vectorelements.Point> points, List<Text> tps_point, List<Line> lines, List<Text> texts_dist,
							  List<Text> texts_angle, Polygon polygon, Text areaText, Marker deleteMarker) {
		// points, and tps_point when given, are indexed in step with alist, so they must be at
		// least as long as alist.
		for (int i = 0; i < alist.size(); i++) {
			points.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, alist.get(i)));
			if (tps_point != null) {
				tps_point.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, alist.get(i)));
				tps_point.get(i).setStyle(getTextPointStyle(alist.get(i)));
			}
		}

		//更新线 和距离文字
		if (alist.size() >= 2) {
			// Line i joins vertex i and vertex i+1, with wrap-around. With four vertices, line 3
			// joins vertex 3 back to vertex 0 and closes the ring. There may be fewer lines than
			// vertices.
			for (int i = 0; i < lines.size(); i++) {
				MapPosVector poses = lines.get(i).getPoses();
				poses.set(0, PubDef.getPosOnMapFrom84(m_proj, alist.get(i)));
				poses.set(1, PubDef.getPosOnMapFrom84(m_proj, alist.get((i + 1) % alist.size())));
				lines.get(i).setPoses(poses);
				if (texts_dist != null) {
					// The distance label is placed and worded from the line's own endpoints,
					// converted back to WGS84.
					MapPos mapPosDistanceText = getDistTextPos84(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1)));
					texts_dist.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, mapPosDistanceText));
					texts_dist.get(i).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1))));
					texts_dist.get(i).setStyle(getDistTextStyle(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1))));
				}
			}
		}

		//更新多边形和角度文字
		if (alist.size() >= 3) {
			//更新多边形
			if (polygon != null) {
				// The polygon is rebuilt from every vertex rather than edited in place.
				MapPosVector mapPosVector = new MapPosVector();
				for (MapPos mapPos : alist) {
					mapPosVector.add(PubDef.getPosOnMapFrom84(m_proj, mapPos));
				}
				polygon.setPoses(mapPosVector);
			}

			//更新面积文字
			if (areaText != null) {
				MapPos mapPosAreaText = getAreaTextPos(alist);
				areaText.setPos(PubDef.getPosOnMapFrom84(m_proj, mapPosAreaText));
				String str = getAreaTextStr(alist);           //设置面积文字
				areaText.setText(str);
			}

			//更新删除按钮位置
			if (deleteMarker != null) {
				// The delete marker shares the area label's position.
				MapPos mapPosDeleteText = getAreaTextPos(alist);
				deleteMarker.setPos(PubDef.getPosOnMapFrom84(m_proj, mapPosDeleteText));
			}

			//更新角度文字
			if (texts_angle != null) {
				for (int i = 0; i < texts_angle.size(); i++) {
					// Label i measures the angle at vertex i+1, between vertices i and i+2. With
					// three vertices, label 2 sits at vertex 0, between vertices 2 and 1.
					MapPos pos50 = alist.get(i);
					MapPos pos51 = alist.get((i + 1) % alist.size());
					MapPos pos52 = alist.get((i + 2) % alist.size());
					EPSG4326 epsg = new EPSG4326();
					MapPos pos84AngleText = getAngleTextPos84(epsg, pos51, pos50, pos52);
					texts_angle.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, pos84AngleText));

					double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(epsg, pos51, pos50, pos52);
					DecimalFormat df = new DecimalFormat("##0.00");      //设置显示格式
					String text = df.format(angle) + "°";
					texts_angle.get(i).setText(text);

					double v = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(epsg, pos51, pos50);
					// Half the angle is added to one side's direction, and the result is taken
					// modulo 360.
					v += angle / 2;
					v %= 360;
					// The direction picks one of eight anchor settings from these sectors: 345–15,
					// 15–75, 75–105, 105–165, 165–195, 195–255, 255–285, and the rest.
					if (v > 345 || v <= 15) {
						//正右
						angleTextStyleBuilder.setAnchorPointX(0f);
						angleTextStyleBuilder.setAnchorPointY(-1f);
					} else if (v <= 75) {
						//右下
						angleTextStyleBuilder.setAnchorPointX(-1f);
						angleTextStyleBuilder.setAnchorPointY(-1f);

					} else if (v <= 105) {
						//正下
						angleTextStyleBuilder.setAnchorPointX(-1f);
						angleTextStyleBuilder.setAnchorPointY(0f);

					} else if (v <= 165) {
						//左下
						angleTextStyleBuilder.setAnchorPointX(-1f);
						angleTextStyleBuilder.setAnchorPointY(1f);

					} else if (v <= 195) {
						//正左
						angleTextStyleBuilder.setAnchorPointX(0f);
						angleTextStyleBuilder.setAnchorPointY(1f);

					} else if (v <= 255) {
						//左上
						angleTextStyleBuilder.setAnchorPointX(1f);
						angleTextStyleBuilder.setAnchorPointY(1f);

					} else if (v <= 285) {
						//正上
						angleTextStyleBuilder.setAnchorPointX(1f);
						angleTextStyleBuilder.setAnchorPointY(0f);
					} else {
						//右上
						angleTextStyleBuilder.setAnchorPointX(1f);
						angleTextStyleBuilder.setAnchorPointY(-1f);
					}

					// The builder is shared and changed for each label, so the style must be built
					// right after its anchors are set.
					texts_angle.get(i).setStyle(angleTextStyleBuilder.buildStyle());
				}
			}
		}
	}

	/**
	 * 更新当前pos50位置的角度文字标签
	 */
	private void updateAngle(int idx, List<MapPos> alist, List<Text> texts_angle) {
		// An out-of-range index or a null list leaves everything unchanged.
		if (alist != null && texts_angle != null && alist.size() > idx && texts_angle.size() > idx) {
			MapPos pos50 = alist.get(idx);
			MapPos pos51 = alist.get((idx + 1) % alist.size());
			MapPos pos52 = alist.get((idx + 2) % alist.size());
			// A new label replaces the old one in the same list slot. The metadata is copied so
			// lookups by angle index and polygon id still find it.
			Text text = getAngleText(new EPSG4326(), pos51, pos50, pos52, idx);
			//注意：必须保存一些原始数据，不然以后无法找到原来是第几个的角度文字标签
			text.setMetaDataElement("key_angle_index",
					texts_angle.get(idx).getMetaDataElement("key_angle_index"));
			text.setMetaDataElement("key_polygon_id",
					texts_angle.get(idx).getMetaDataElement("key_polygon_id"));
			// The old label leaves the data source before the new one is added, so only one label
			// is shown for this vertex.
			m_vdsLine.remove(texts_angle.get(idx));
			texts_angle.set(idx, text);
			m_vdsLine.add(texts_angle.get(idx));
		}
	}

	/**
	 * 更新当前多边形的所有点、线、文字和面
	 */
	private void updateCurrentAllPos() {
		// The current polygon has no delete marker.
		updateAllPos(m_pointList, m_points, m_tps_point, m_lines, m_texts_dist, m_texts_angle, m_polygon, m_text_area, null);
	}


	/**
	 * 更新线和距离
	 *
	 * @param isSetFirst 是否是设置第一个点，否：设置第二个点
	 */
	private void updateLineAndDist(int idx, boolean isSetFirst, List<MapPos> alist, List<Line> lines, List<Text> texts_dist) {
		if (alist != null && lines != null && lines.size() > idx) {
			MapPosVector poses = lines.get(idx).getPoses();
			if (isSetFirst) {
				// Only one endpoint is moved: endpoint 0 from vertex idx, or endpoint 1 from
				// vertex idx+1 with wrap-around. The other endpoint keeps its value.
				poses.set(0, PubDef.getPosOnMapFrom84(m_proj, alist.get(idx)));
			} else {
				poses.set(1, PubDef.getPosOnMapFrom84(m_proj, alist.get((idx + 1) % alist.size())));
			}
			lines.get(idx).setPoses(poses);


			if (texts_dist != null && texts_dist.size() > idx) {
				// Only the label's position and text are refreshed here, and its style is kept.
				MapPos mapPosDistanceText = getDistTextPos84(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1)));
				texts_dist.get(idx).setPos(PubDef.getPosOnMapFrom84(m_proj, mapPosDistanceText));
				texts_dist.get(idx).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1))));
			}
		}
	}

}
