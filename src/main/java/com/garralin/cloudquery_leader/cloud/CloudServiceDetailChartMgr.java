/*
 * Shows one online-service result as charts or pictures. setData stores the service, the chosen
 * analysis-type index and the sort order. showLayout or showLayoutFromStack then inflates the
 * layout once, attaches it and refreshes the title, the analysis menu and the content. Content is
 * read from CloudDbManager for the current analysis name, sorted by value and drawn either as a
 * pie, bar or scatter chart beside a detail list, or as two zoomable pictures. The charts, the
 * list and the picture controls share valueEntities, selChartTv and the picture flags, so a tap in
 * one updates selection in another. Leaving the screen broadcasts the analysis index if it
 * changed.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceChartDetailAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.view.chart.BarChartView;
import com.garralin.cloudquery_leader.view.chart.PieChartView;
import com.garralin.cloudquery_leader.view.chart.ScatterChartView;
import com.github.chrisbanes.photoview.PhotoView;

import app.widget.PopupAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 在线服务结果图形分析详情
 * 
 */
public class CloudServiceDetailChartMgr extends BaseLayout {

	/**
	 * Root view built by initUI. It is null until the first addLayout and again after
	 * destroyLayout, and addLayout uses that to decide whether to rebuild everything.
	 */
	private View cloudServiceDetailChartLayout;

	// title
	private View backView;
	private View analyzeTypeView;
	private ImageView analyzeTypeIv;
	private TextView analyzeTypeTv;
	private TextView titleNumTv;
	
	// 过滤框
	private PopupWindow popupWindow;
	private PopupAdapter popupWindowAdapter;

	// 数据分析类型
	private CloudAnalyseEntity curAnalyseEntity;
	/**
	 * Menu entries rebuilt by refreshAnalyze from the service's type string, without the two
	 * excluded types, each flagged isSel when it matches the current index.
	 */
	private List<CloudAnalyseEntity> analyseTypes = new ArrayList<CloudAnalyseEntity>();

	// no content
	private ImageView noneIv;

	// 统计图表类型
	private View chartTypeLayout;
	/**
	 * Which of the four tab views is selected. refreshContent, refreshChartView and the list click
	 * compare against it by identity to choose chart or picture mode.
	 */
	private TextView selChartTv;
	private TextView pieTv;
	private TextView barTv;
	private TextView scatterTv;
	private TextView picTv;

	// 统计图表详情
	private View detailChartLayout;
	private LinearLayout chartViewLayout;
	private TextView totalDrawTv;// 总图斑
	private TextView totalCalTv;// 总计算
	private ListView detailLv;
	/**
	 * Created by the first refreshChartDetail after an inflate and dropped in destroyLayout, so a
	 * new layout gets an adapter bound to its own ListView.
	 */
	private CloudServiceChartDetailAdapter detailAdapter;

	// 影像图片
	private View detailPicLayout;
	/**
	 * Two stacked PhotoViews; slot 0 of picBytes goes to layerPicIv and slot 1 to imagePicIv, and
	 * refreshPic and the picture controls show one and hide the other.
	 */
	private PhotoView layerPicIv, imagePicIv;
	private SegmentControl picSegControl;
	private ImageView layerPicBtn, imagePicBtn;//影像图片按钮
	/**
	 * The active picture button, or null when refreshPic found no picture; both button listeners
	 * do nothing while it is null.
	 */
	private ImageView selPicBtn;//当前选中图片
	/**
	 * 0 for the layer picture, 1 for the image picture, -1 when none was decoded; refreshPic
	 * mirrors it into picSegControl.
	 */
	private int selPicIndex = 0;// 当前选中图片类型

	// 图例—影像
	private View picLegendLayout;
	private View picLegendTopV;
	private HorizontalScrollView picLegendSv;
	private GridView picLegendGv;

	// 传进来的数据
	private CloudService mCloudService;// 服务
	/**
	 * Both indices point into the full array from getAnalyzeType, which still holds the excluded
	 * types. The initial one is fixed by setData so backBtnClick can tell whether the user
	 * switched.
	 */
	private int initAnalyzeTypeIndex, selAnalyzeTypeIndex;// 分析类型
	private SortType mSortType;// 排序方式
	// 计算结果
	private List<ValueEntity> valueEntities = new ArrayList<ValueEntity>();
	/**
	 * Filled by the picture query; slot 0 is the layer picture and slot 1 the image picture.
	 */
	private List<byte[]> picBytes = new ArrayList<byte[]>();// 图片
	/**
	 * Handed to each database call for its error text, which is then added to the toast.
	 */
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Favourite state captured in setData, compared with the live value by isFavoriteChange.
	 */
	private boolean initIsFavorite = false;
	/**
	 * Set by refreshPic when the matching slot of picBytes holds bytes. The picture controls swap
	 * the visible view only when the target flag is true.
	 */
	private boolean hasLayerPic = false;
	private boolean hasImagePic = false;
	
	public CloudServiceDetailChartMgr(Context context, ViewGroup uiContainer, MgrRegistry parent) {
		super(context, uiContainer, parent);
	}

	/**
	 * Builds a bar chart whose bar tap selects the matching list row and scrolls the list to it.
	 */
	private BarChartView excuteBar(List<ValueEntity> data) {
		BarChartView chart = new BarChartView(mContext);
		chart.setData(data);
		chart.setonBarClickCallBack(new BarChartView.BarClickListener() {

			@Override
			public void onBarClick(String name, double value) {
				// Bar labels can end in "……". Stripping it lets the label match an entity whose
				// full name starts with it and whose value is equal. For example, label "Abc……"
				// with value 12.5 selects an entity named "Abcdef" with value 12.5.
				name = name.replace("……","");
				// If no entity matches, every row ends up deselected and the list scrolls to row
				// 0.
				int pos = 0;
				for (int i = 0; i < valueEntities.size(); i++) {
					ValueEntity entity = valueEntities.get(i);
					if (entity.name.startsWith(name)
							&& entity.value == value) {
						entity.isSel = true;
						pos = i;
					} else {
						entity.isSel = false;
					}
				}
				detailAdapter.notifyDataSetChanged();
				detailLv.setSelectionFromTop(pos, 0);
			}
		});
		return chart;
	}

	/**
	 * Pie variant. A slice tap reports a key that is the entity name, or the id for ZrbhqEntity
	 * rows. The loop marks only the row with that key and scrolls to it, or to row 0 when none
	 * match.
	 */
	private PieChartView excutePie(List<ValueEntity> data) {
		PieChartView chart = new PieChartView(mContext);
		chart.setData(data);
		chart.setOnClikePieCallBack(new PieChartView.PieClickCallback() {

			@Override
			public void onItemClick(String name) {
				int pos = 0;
				for (int i = 0; i < valueEntities.size(); i++) {
					ValueEntity entity = valueEntities.get(i);
					String itemName = entity.name;
					if (entity instanceof ZrbhqEntity) {
						itemName = ((ZrbhqEntity) entity).id;
					}
					if (itemName.equals(name)) {
						entity.isSel = true;
						pos = i;
					} else {
						entity.isSel = false;
					}
				}
				detailAdapter.notifyDataSetChanged();
				detailLv.setSelectionFromTop(pos, 0);
			}
		});
		return chart;
	}

	/**
	 * No click callback is set, so taps on a scatter chart do not change list selection.
	 */
	private ScatterChartView excuteScatter(List<ValueEntity> data) {
		ScatterChartView chart = new ScatterChartView(mContext);
		chart.setData(data);
		return chart;
	}

	/**
	 * 初始化图表
	 */
	private void initChart() {
		// 默认初始化为饼图
		setSelChart(pieTv);
		// 饼图
		pieTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing. Otherwise the tab is
				// marked and refreshContent reloads the rows from the database and rebuilds the
				// view for the new mode.
				if (pieTv == selChartTv) {
					return;
				}
				setSelChart(pieTv);
				refreshContent();
			}
		});
		// 柱状图
		barTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (barTv == selChartTv) {
					return;
				}
				setSelChart(barTv);
				refreshContent();
			}
		});
		// 散点图
		scatterTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scatterTv == selChartTv) {
					return;
				}
				setSelChart(scatterTv);
				refreshContent();
			}
		});
		// 图片
		picTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picture mode goes through the same refreshContent path. It skips the charts and
				// loads picBytes instead.
				if (picTv == selChartTv) {
					return;
				}
				setSelChart(picTv);
				refreshContent();
			}
		});

	}

	/**
	 * 添加点击事件
	 */
	private void initClick() {
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back goes through backBtnClick so the analysis-index broadcast and the teardown
				// happen.
				backBtnClick();
			}
		});
		analyzeTypeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title turns blue with an up arrow while the popup is open; the popup's
				// dismiss listener restores the grey text and the down arrow.
				analyzeTypeTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue2));
				analyzeTypeIv.setImageResource(R.drawable.v_arrow_up_blue);
				showPopupWindow(analyzeTypeView);
			}
		});
		
		//影像图片图层功能
		layerPicBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the image button is the active one, so taps on the active button
				// and taps with no picture loaded do nothing. The button states switch even when
				// hasLayerPic is false, but the visible view then stays as it was.
				if(selPicBtn != null && selPicBtn == imagePicBtn){
					selPicBtn = layerPicBtn;
					layerPicBtn.setSelected(true);
					imagePicBtn.setSelected(false);
					if (hasLayerPic) {
						Matrix m=new Matrix();
						imagePicIv.getSuppMatrix(m);
						// The view being shown takes the supplementary matrix of the one being hidden, so
						// the picture opens at the same transform.
						layerPicIv.setDisplayMatrix(m);
						layerPicIv.setVisibility(View.VISIBLE);
						imagePicIv.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		//影像图片功能
		imagePicBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the layer button. It copies the layer view's supplementary matrix onto
				// the image view so zoom and pan carry over.
				if(selPicBtn != null && selPicBtn == layerPicBtn){
					selPicBtn = imagePicBtn;
					layerPicBtn.setSelected(false);
					imagePicBtn.setSelected(true);
					if (hasImagePic) {
						Matrix m=new Matrix();
						layerPicIv.getSuppMatrix(m);
						imagePicIv.setDisplayMatrix(m);
						layerPicIv.setVisibility(View.INVISIBLE);
						imagePicIv.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 图片
		picSegControl
				.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

					@Override
					public void onSegmentClick(int index) {
						// Segment 0 shows the layer picture and segment 1 the image picture.
						// selPicIndex is updated even when the chosen picture is missing; in that
						// case only a toast appears and the visible view stays unchanged.
						if (selPicIndex == index) {
							return;
						}
						selPicIndex = index;
						if(index == 0){
							if (hasLayerPic) {
								Matrix m=new Matrix();
								imagePicIv.getSuppMatrix(m);
								layerPicIv.setDisplayMatrix(m);
								layerPicIv.setVisibility(View.VISIBLE);
								imagePicIv.setVisibility(View.INVISIBLE);
							} else {
								ToastUtil.showMsg(mContext, "无图层数据");
							}
						} else if(index ==1){
							if (hasImagePic) {
								Matrix m=new Matrix();
								layerPicIv.getSuppMatrix(m);
								imagePicIv.setDisplayMatrix(m);
								layerPicIv.setVisibility(View.INVISIBLE);
								imagePicIv.setVisibility(View.VISIBLE);
							} else {
								ToastUtil.showMsg(mContext, "无影像数据");
							}
						}
					}
				});
		// 图例
		picLegendTopV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The legend header toggles the legend strip between VISIBLE and GONE.
				if (picLegendSv.getVisibility() == View.GONE) {
					picLegendSv.setVisibility(View.VISIBLE);
				} else {
					picLegendSv.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		// Inflated without a parent; addLayout attaches it with match-parent parameters.
		cloudServiceDetailChartLayout = mInflater.inflate(R.layout.cloud_service_detail_chart_layout, null);
		// 标题栏
		backView = cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_chart_back);
		analyzeTypeView = cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_chart_analyzetype);
		analyzeTypeTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_chart_name);
		analyzeTypeIv = (ImageView) cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_chart_ar);
		titleNumTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_pic_num);

		// 统计内容
		noneIv = (ImageView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_none);
		chartTypeLayout = cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_chart_type);
		pieTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_pie);
		barTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_bar);
		scatterTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_scatter);
		picTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_pic);

		// 统计图表详情
		detailChartLayout = cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_chart_content);
		chartViewLayout = (LinearLayout) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_chart_rl);
		totalDrawTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_draw_total_tv);
		totalCalTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_total_tv);
		detailLv = (ListView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_lv);

		// 影像图片
		detailPicLayout = cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_content);
		layerPicIv = (PhotoView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
		imagePicIv = (PhotoView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
		picSegControl = (SegmentControl) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_pic_segcontrol);
		layerPicBtn = (ImageView)cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_layer_ib);
		imagePicBtn = (ImageView)cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_image_ib);

		// 图例
		picLegendLayout = cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_legend);
		picLegendTopV = cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_legend_top);
		picLegendSv = (HorizontalScrollView) cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_legend_hsv);
		picLegendGv = (GridView) cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_legend_gv);

		picLegendSv.setHorizontalScrollBarEnabled(false);
		// The segment control starts at selPicIndex, which is 0 on the first inflate and otherwise
		// the last value set by refreshPic. The listeners set up next use the views found above.
		// initChart also selects the pie tab, so every fresh inflate opens in pie mode.
		picSegControl.setSelectedIndex(selPicIndex);
		
		//初始化监听事件
		initClick();
		//初始化图表
		initChart();
	}

	/**
	 * 列表筛选类型发生变化
	 * 
	 * @return
	 */
	private boolean isAnalyzeTypeChange() {
		// True once the popup picked a different full-list index than setData received.
		return selAnalyzeTypeIndex != initAnalyzeTypeIndex;
	}

	/**
	 * 是否收藏发生变化
	 * 
	 * @return
	 */
	private boolean isFavoriteChange() {
		// Compares the favourite flag captured in setData with the current value; false when no
		// service is set.
		return mCloudService != null && initIsFavorite != mCloudService.isFavorite;
	}

	/**
	 * 刷新分析切换标签
	 */
	private void refreshAnalyze() {
		// Rebuilt from scratch on each call. Types for which no query item is found in the cloud
		// node list are skipped as well, so the menu can be shorter than the split string.
		analyseTypes.clear();
		// 数据分析菜单
		if (mCloudService != null && !TextUtils.isEmpty(mCloudService.analyzeType_exchange)) {
			String[] menus = mCloudService.analyzeType_exchange.split("、");
			if (menus != null && menus.length > 0) {
				for (int i = 0; i < menus.length; i++) {
					if (!TextUtils.isEmpty(menus[i])) {
						if (menus[i].equals("审批备案分析") || menus[i].equals("自然保护区分析")) {
							continue;
						}
						CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(menus[i],
								mApp.getCloudNodeList());
						if (queryItem != null) {
							CloudAnalyseEntity entity = new CloudAnalyseEntity(
									queryItem);
							//设置当前显示分析类型的选中
							if(getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex].equals(menus[i])){
								entity.isSel = true;
							}else{
								entity.isSel = false;
							}
							analyseTypes.add(entity);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 获取分析类型
	 * @param str
	 * @return
	 */
	private String[] getAnalyzeType(String str){
		// Splits on "、" and drops empty parts, keeping order, so "A、、B" gives {"A", "B"}. Every
		// index field in this class refers to this array, and callers expect selAnalyzeTypeIndex
		// to be within its length.
		List<String> list = new ArrayList<String>();
		String[] strs = str.split("、");
		if(strs !=null && strs.length>0){
			for(int i = 0;i < strs.length;i++){
				if(!TextUtils.isEmpty(strs[i])){
					list.add(strs[i]);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 弹出框位置转换为分析类型索引
	 */
	private int toAnalyzeTypeIndex(int popupPosition) {
		// Maps a popup row, which omits the two excluded types, back to a full-array index by
		// counting only the kept entries. For types [A, 审批备案分析, B], popup row 1 skips i=1 and
		// returns 2. A position past the kept count falls through and is returned unchanged.
		String[] types = getAnalyzeType(mCloudService.analyzeType_exchange);
		int count = 0;
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals("审批备案分析") || types[i].equals("自然保护区分析")) {
				continue;
			}
			if (count == popupPosition) {
				return i;
			}
			count++;
		}
		return popupPosition;
	}

	/**
	 * 根据当前分析类型从数据库获取计算结果
	 */
	private void getValues() {
		// Clearing first means a failed query or an unhandled analysis name leaves an empty list,
		// which refreshContent shows as no content.
		valueEntities.clear();
		if (curAnalyseEntity == null || curAnalyseEntity.analyseName == null) {
			return;
		}
		String analyseName = curAnalyseEntity.analyseName;
		if (analyseName.equals("地类分析")) {
			if (!CloudDbManager.getInstance(mContext).getCloudLandTypeValueFromCloud(mCloudService.id,
					valueEntities, strErr)) {
				ToastUtil.showMsg(mContext, "从数据库中获取地类分析结果失败！\n" + strErr);
			}
		} else if (analyseName.equals("权属分析")) {
			if (!CloudDbManager.getInstance(mContext).getCloudOwnerValueFromCloud(mCloudService.id,
					valueEntities, strErr)) {
				ToastUtil.showMsg(mContext, "从数据库中获取权属分析结果失败！\n" + strErr);
			}
		} else if (analyseName.equals("规划分析")) {
			// The plan and farmland queries also read the current entity's query item, which
			// setData or the popup set together with the name.
			if (!CloudDbManager.getInstance(mContext).getCloudPlanValueFromCloud(curAnalyseEntity.cloudQueryItem,
					mCloudService.id, valueEntities, strErr)) {
				ToastUtil.showMsg(mContext, "从数据库中获取规划分析结果失败！\n" + strErr);
			}
		} else if (analyseName.equals("审批备案分析")) {
			if (!CloudDbManager.getInstance(mContext).getCloudSpbaValueFromCloud(mCloudService.id,
					valueEntities, strErr)) {
				ToastUtil.showMsg(mContext, "从数据库中获取审批备案分析结果失败！\n" + strErr);
			}
		} else if (analyseName.equals("基本农田分析")) {
			if (!CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(curAnalyseEntity.cloudQueryItem,
					mCloudService.id, valueEntities, strErr)) {
				ToastUtil.showMsg(mContext, "从数据库中获取基本农田分析结果失败！\n" + strErr);
				return;
			}
			// 补全基本农田与非基本农田两项
			if (valueEntities.size() == 1) {
				ValueEntity first = valueEntities.get(0);
				ValueEntity entity = new ValueEntity();
				if (first.name.equals("基本农田")) {
					entity.name = "非基本农田";
				} else if (first.name.equals("非基本农田")) {
					entity.name = "基本农田";
				} else {
					return;
				}
				entity.isSel = false;
				entity.value = mCloudService.mj - first.value;
				entity.persent = 1.0 - first.persent;
				valueEntities.add(entity);
			} else if (valueEntities.size() == 0) {
				ValueEntity notFarm = new ValueEntity();
				notFarm.name = "非基本农田";
				notFarm.isSel = false;
				notFarm.value = mCloudService.mj;
				notFarm.persent = 1.0;
				valueEntities.add(notFarm);
				ValueEntity farm = new ValueEntity();
				farm.name = "基本农田";
				farm.isSel = false;
				farm.value = 0.0;
				farm.persent = 0.0;
				valueEntities.add(farm);
			}
		} else if (analyseName.equals("自然保护区分析")) {
			if (!CloudDbManager.getInstance(mContext).getCloudZrbhqValueFromCloud(mCloudService.id,
					valueEntities, strErr)) {
				ToastUtil.showMsg(mContext, "从数据库中获取自然保护区分析结果失败！\n" + strErr);
			}
		}
	}

	/**
	 * 刷新详情内容
	 */
	private void refreshChartDetail() {
		//刷新总图斑和总计算
		double all = 0;
		// The summed row values form the computed total shown next to the service's own area mj.
		// The two can differ: mj 100 with rows of 60 and 30 shows 100 and 90.
		for (int j = 0; j < valueEntities.size(); j++) {
			all += valueEntities.get(j).value;
		}
		totalDrawTv.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(mCloudService.mj)));
		totalCalTv.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(all)));
		//根据计算结果设置统计详情
		if (detailAdapter == null) {
			detailAdapter = new CloudServiceChartDetailAdapter(valueEntities);
			detailLv.setAdapter(detailAdapter);
		} else {
			detailAdapter.updateData(valueEntities);
		}
		// Registered again on every refresh; the handler reads the fields at click time.
		detailLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 根据选中项刷新图例详情和列表选中
				for (int i = 0; i < valueEntities.size(); i++) {
					ValueEntity entity = valueEntities.get(i);
					if (i == position) {
						entity.isSel = true;
					} else {
						entity.isSel = false;
					}
				}
				detailAdapter.notifyDataSetChanged();
				if (selChartTv == pieTv) {
					PieChartView pieChartView = (PieChartView) chartViewLayout.getChildAt(0);
					String itemName = valueEntities.get(position).name;
					if (valueEntities.get(position) instanceof ZrbhqEntity) {
						itemName = ((ZrbhqEntity) valueEntities.get(position)).id;
					}
					pieChartView.setItemClick(itemName);
				} else if (selChartTv == barTv) {
					BarChartView barChartView = (BarChartView) chartViewLayout.getChildAt(0);
					barChartView.setItemClick(valueEntities.get(position).name, valueEntities.get(position).value);
				}
			}
		});
	}

	/**
	 * 刷新图表视图
	 */
	private void refreshChartView() {
		// The old chart is removed so the newly built chart is the only child, at index 0, which
		// the list click relies on.
		chartViewLayout.removeAllViews();
		//地类分析的颜色为地类的颜色
		if (getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex].equals("地类分析")) {
			for (int i = 0; i < valueEntities.size(); i++) {
				valueEntities.get(i).colorResId = Common.getColor(mContext, valueEntities.get(i).name);
			}
		} else {
			//其他的按照顺序分配颜色
			int[] colors = Common.getColors(mContext, valueEntities.size());
			for (int i = 0; i < valueEntities.size(); i++) {
				valueEntities.get(i).colorResId = colors[i];
			}
		}
		
		if (selChartTv == pieTv) {
			chartViewLayout.addView(excutePie(valueEntities),
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		} else if (selChartTv == barTv) {
			chartViewLayout.addView(excuteBar(valueEntities),
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		} else if (selChartTv == scatterTv) {
			chartViewLayout.addView(excuteScatter(valueEntities),
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 根据选择的分析 图表刷新内容
	 */
	private void refreshContent() {
		// Reads the database on every call, so switching tab or analysis reloads. With no rows,
		// everything except the placeholder is hidden, including the tab bar, and picture mode is
		// not reached.
		getValues();
		if (valueEntities == null || valueEntities.size() == 0) {
			noneIv.setVisibility(View.VISIBLE);
			chartTypeLayout.setVisibility(View.GONE);
			detailChartLayout.setVisibility(View.GONE);
			detailPicLayout.setVisibility(View.GONE);
			return;
		}
		noneIv.setVisibility(View.GONE);
		chartTypeLayout.setVisibility(View.VISIBLE);
		// 排序
		Collections.sort(valueEntities, new Comparator<ValueEntity>() {

			@Override
			public int compare(ValueEntity o1, ValueEntity o2) {
				// Orders by value, largest first for Desc and smallest first otherwise;
				// Collections.sort is stable, so equal values keep their relative order.
				if (mSortType == SortType.Desc) {
					if (o1.value > o2.value) {
						return -1;
					} else if (o1.value < o2.value) {
						return 1;
					} else {
						return 0;
					}
				} else {
					if (o1.value > o2.value) {
						return 1;
					} else if (o1.value < o2.value) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		});
		if (selChartTv == pieTv || selChartTv == barTv || selChartTv == scatterTv) {
			detailChartLayout.setVisibility(View.VISIBLE);
			detailPicLayout.setVisibility(View.GONE);
			//刷新视图和详情
			refreshChartView();
			refreshChartDetail();
		} else if (selChartTv == picTv) {
			detailChartLayout.setVisibility(View.GONE);
			detailPicLayout.setVisibility(View.VISIBLE);
			// Picture mode queries by analysis name and service id. On failure the placeholder
			// shows and the tab bar stays visible so the user can switch back to a chart.
			if (!CloudDbManager.getInstance(mContext).getCloudPicsFromCloud(curAnalyseEntity.analyseName,
					mCloudService.id, picBytes, strErr)) {
				ToastUtil.showMsg(mContext, "从数据库中获取图片失败！---" + strErr);
				noneIv.setVisibility(View.VISIBLE);
				chartTypeLayout.setVisibility(View.VISIBLE);
			}else{
				// Pictures count as present only if at least one slot holds non-empty bytes;
				// [null, empty] still shows the placeholder.
				boolean isAllNull = true;
				if (picBytes != null && picBytes.size() > 0) {
					for (byte[] b : picBytes) {
						if (b!=null && b.length > 0) {
							isAllNull = false;
							break;
						}
					}
				}
				if (!isAllNull) {
					noneIv.setVisibility(View.GONE);
					chartTypeLayout.setVisibility(View.VISIBLE);
					refreshPic();
				} else {
					// 没有数据
					noneIv.setVisibility(View.VISIBLE);
					chartTypeLayout.setVisibility(View.VISIBLE);
				}
				return;
			}

		}
	}

	/**
	 * 刷新界面
	 */
	private void refreshLayout() {
		// Nothing refreshes until setData has supplied a service.
		if (mCloudService != null) {
			//刷新标题
			refreshTitle();
			//刷新分析切换标签
			refreshAnalyze();
			//刷新内容
			refreshContent();
		}

	}

	/**
	 * 刷新自动分析图片
	 */
	private void refreshPic() {
		// Both flags are reset before decoding, and slot 1 is read only when the list has exactly
		// two entries. The layer picture wins when both exist. The chosen index, or -1 when
		// nothing was decoded, is pushed to the segment control at the end.
		if (picBytes == null || picBytes.size() < 1) {
			return;
		}
		// 影像图片和图层
		hasLayerPic = false;
		hasImagePic = false;
		if (picBytes.get(0) != null && picBytes.get(0).length > 0) {
			hasLayerPic = true;
			Bitmap bitmap = ImageUtil.decodeByteArray(picBytes.get(0));
			layerPicIv.setImageBitmap(bitmap);
		}
		if (picBytes.size() == 2 && picBytes.get(1) != null && picBytes.get(1).length > 0) {
			hasImagePic = true;
			Bitmap bitmap = ImageUtil.decodeByteArray(picBytes.get(1));
			imagePicIv.setImageBitmap(bitmap);
		}
		if(hasLayerPic){//影像图层
			layerPicIv.setVisibility(View.VISIBLE);
			imagePicIv.setVisibility(View.INVISIBLE);
			layerPicBtn.setSelected(true);
			imagePicBtn.setSelected(false);
			selPicBtn = layerPicBtn;
			selPicIndex = 0;
		}else if(hasImagePic){//影像
			layerPicIv.setVisibility(View.INVISIBLE);
			imagePicIv.setVisibility(View.VISIBLE);
			imagePicBtn.setSelected(true);
			selPicBtn = imagePicBtn;
			selPicIndex = 1;
		}else{//无图片
			layerPicIv.setVisibility(View.INVISIBLE);
			imagePicIv.setVisibility(View.INVISIBLE);
			layerPicBtn.setSelected(false);
			imagePicBtn.setSelected(false);
			selPicBtn = null;
			selPicIndex = -1;
		}
		
		
		picSegControl.setSelectedIndex(selPicIndex);
	}

	/**
	 * 刷新抬头信息
	 */
	private void refreshTitle() {
		// 标题 分析类型
		String title = CloudUtil.getShowAnalyseTypeStr(getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex], mApp.getCloudNodeList());
		analyzeTypeTv.setText(title);
		// 标题 图号
		if (mCloudService != null && !TextUtils.isEmpty(mCloudService.bh)) {
			titleNumTv.setText("NO." + mCloudService.bh);
		} else {
			titleNumTv.setText("");
		}
	}

	/**
	 * 选择统计图表
	 * 
	 * @param selTv
	 */
	private void setSelChart(TextView selTv) {
		// Stores the tab and marks only that one as selected, which drives the highlight; content
		// is not reloaded here.
		selChartTv = selTv;
		pieTv.setSelected(false);
		barTv.setSelected(false);
		scatterTv.setSelected(false);
		picTv.setSelected(false);
		selChartTv.setSelected(true);
	}

	/**
	 * 显示分析类型选则切换框
	 * 
	 * @param view
	 */
	private void showPopupWindow(final View view) {
		// A new ListView and PopupWindow are built on each open from the current type string.
		ListView listView = new ListView(mContext);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final boolean changed;
				// The popup row is converted to a full-array index first, and the adapter
				// highlight moves at once.
				final int index = toAnalyzeTypeIndex(position);
				if (selAnalyzeTypeIndex != index) {
					selAnalyzeTypeIndex = index;
					changed = true;
					popupWindowAdapter.setSelectedName(CloudUtil.getShowAnalyseTypeStr(getAnalyzeType(mCloudService.analyzeType_exchange)[index], mApp.getCloudNodeList()));
				} else {
					changed = false;
				}
				// Dismissal and reload run 50 ms later on a Handler. On a change the sort resets
				// to descending, the title takes the query item's display name, and the current
				// entity's name and item are replaced before refreshContent. If no query item is
				// found, the popup closes without a reload, although selAnalyzeTypeIndex has
				// already moved.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						popupWindow.dismiss();
						// 刷新标题
						if (changed) {
							CloudQueryItem queryItem = CloudUtil
									.getCloudQueryItemFromAnalyzeType(getAnalyzeType(mCloudService.analyzeType_exchange)[index],
											mApp.getCloudNodeList());
							if (queryItem != null) {
								analyzeTypeTv.setText(StringUtil.getString(queryItem.getDisplayname(), ""));
							} else {
								return;
							}
							if (curAnalyseEntity == null) {
								curAnalyseEntity = new CloudAnalyseEntity(queryItem);
								curAnalyseEntity.isSel = true;
							} else {
								curAnalyseEntity.analyseName = getAnalyzeType(mCloudService.analyzeType_exchange)[index];
								curAnalyseEntity.cloudQueryItem = queryItem;
							}
							mSortType = SortType.Desc;
							// 刷新内容
							refreshContent();
						}
					}
				}, 50);
			}
		});
		// Focusable popup sized to full width and content height.
		popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindowAdapter = new PopupAdapter();
		// The rows leave out the same two analysis types as refreshAnalyze and toAnalyzeTypeIndex,
		// and the three must agree on that list for popup rows to map back correctly.
		String[] toalStr = getAnalyzeType(mCloudService.analyzeType_exchange);
		//过滤掉审批备案分析和自然保护区
		List<String> temps = new ArrayList<String>();
		for (int i = 0; i < toalStr.length; i++) {
			if (toalStr[i].equals("审批备案分析") || toalStr[i].equals("自然保护区分析")) {
				continue;
			} else {
				temps.add(toalStr[i]);
			}
		}
		String[] strs = new String[temps.size()];
		for (int i = 0; i < temps.size(); i++) {
			strs[i] = CloudUtil.getShowAnalyseTypeStr(temps.get(i),mApp.getCloudNodeList());
		}
		// The highlighted row is matched by the display string of the current type.
		popupWindowAdapter.setItemsAndSelected(strs, CloudUtil.getShowAnalyseTypeStr(getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex], mApp.getCloudNodeList()));
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				analyzeTypeTv.setTextColor(Color.parseColor("#323232"));
				analyzeTypeIv.setImageResource(R.drawable.v_arrow_down);
			}
		});

		listView.setAdapter(popupWindowAdapter);
		PopupWindowUtil.showAsDropDown(popupWindow, view);
	}

	@Override
	protected void addLayout() {
		// Inflates only when the root was dropped, then attaches it. If the root is already in the
		// container, it is only made visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailChartLayout)) {
			if (cloudServiceDetailChartLayout == null) {
				initUI();
			}
			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mUiContainer.addView(cloudServiceDetailChartLayout, lp);
		} else {
			cloudServiceDetailChartLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void backBtnClick() {
		// Broadcasts action "analyze.type.change" with extra "index" only when the user switched
		// type, then removes the layout before the base class handles back.
		if (isAnalyzeTypeChange()) {
			Intent intent = new Intent("analyze.type.change");
			intent.putExtra("index", selAnalyzeTypeIndex);
			mContext.sendBroadcast(intent);
		} 
		destroyLayout();
		super.backBtnClick();
	}

	@Override
	public void destroyLayout() {
		// Removing and nulling the root and the adapter makes the next addLayout inflate fresh,
		// which also resets the tab to pie.
		if (cloudServiceDetailChartLayout != null) {
			mUiContainer.removeView(cloudServiceDetailChartLayout);
			cloudServiceDetailChartLayout = null;
			detailAdapter = null;
		}
	}

	public CloudService getCloudService(){
		return mCloudService;
	}
	
	public int getSelAnalyzeTypeIndex() {
		return selAnalyzeTypeIndex;
	}

	@Override
	public void hiddenLayout() {
		// Hides the views but keeps them, unlike destroyLayout.
		if (cloudServiceDetailChartLayout != null) {
			cloudServiceDetailChartLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isVisible() {
		return cloudServiceDetailChartLayout != null
				&& cloudServiceDetailChartLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Must run before showLayout. Every refresh reads mCloudService and indexes the split type
	 * string with analyzeTypeIndex, which must be a valid index into that array.
	 */
	public void setData(CloudService queryResultItemEntity,
			int analyzeTypeIndex, SortType sortType) {
		mCloudService = queryResultItemEntity;
		initIsFavorite = mCloudService.isFavorite;
		// Picture flags are reset here and again on each picture refresh.
		hasLayerPic = false;
		hasImagePic = false;
		
		initAnalyzeTypeIndex = analyzeTypeIndex;
		selAnalyzeTypeIndex = analyzeTypeIndex;
		mSortType = sortType;
		CloudQueryItem queryItem = CloudUtil
				.getCloudQueryItemFromAnalyzeType(getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex],
						mApp.getCloudNodeList());
		// An existing entity is reused with analyseName and cloudQueryItem replaced; the plan and
		// farmland queries read the item.
		if (curAnalyseEntity == null) {
			curAnalyseEntity = new CloudAnalyseEntity(queryItem);
			curAnalyseEntity.isSel = true;
		} else {
			curAnalyseEntity.analyseName = getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex];
			curAnalyseEntity.cloudQueryItem = queryItem;
		}
	}

	@Override
	public void showLayout() {
		// The base-class showLayout runs first, then the layout is attached and reloaded.
		super.showLayout();
		addLayout();
		refreshLayout();
	}

	@Override
	public void showLayoutFromStack() {
		// Like showLayout without the base-class call, used when returning from the stack; content
		// reloads from the database.
		addLayout();
		refreshLayout();
	}
}
