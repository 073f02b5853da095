/*
 * Shows the analysis results of one cloud service as a pie or bar chart with a matching detail
 * list, inside a container managed by the base layout manager. setData supplies the analysis
 * types, the service, a starting index and a sort order; showLayout then inflates the layout if
 * needed, and refreshLayout fills the title and calls refreshContent. refreshContent loads rows
 * through getValues into the shared valueEntities list, sorts them, and rebuilds both the chart
 * and the list from that one list, so a click on either side finds its row by position, name or
 * value. Picking another type from the drop-down reloads the content, and going back broadcasts
 * the new index when it changed.
 */
package com.garralin.cloudquery_gansu.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.adapter.PopupListAdapter;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.cloud.adapter.CloudServiceChartDetailAdapter;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CommonValue;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_gansu.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_gansu.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_gansu.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_gansu.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_gansu.cloud.bean.ValueEntity;
import com.garralin.cloudquery_gansu.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.UiManager;
import com.garralin.cloudquery_gansu.util.PopupWindowUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.util.ViewUtil;
import com.garralin.cloudquery_gansu.view.chart.BarChartView;
import com.garralin.cloudquery_gansu.view.chart.PieChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Must receive setData before showLayout, because refreshTitle and getValues read curAnalyseEntity
 * and mBasicCloudService without checking them for null.
 */
public class CloudServiceDetailChartMgr extends BaseLayoutMgr {
	/**
	 * Root of the inflated layout; null until initUI runs and null again after destroyLayout, and
	 * addLayout, destroyLayout, hiddenLayout and isVisible all test it.
	 */
	private View cloudServiceDetailChartLayout;// 报表统计图
	// title
	private View backView;// 返回
	private TextView analyzeTypeTv;// 分析类型
	private ImageView analyzeTypeIv;// 分析类型
	private View analyzeTypeView;// 分析类型
	private TextView titleNumTv;// 服务编号
	// 统计图
	private ImageView noneIv;// 无记录
	private View detailChartLayout;
	/**
	 * Holds exactly one chart view at a time; the detail list's click handler reads it back with
	 * getChildAt(0).
	 */
	private LinearLayout chartViewLayout;
	// 统计图，明细
	private TextView totalCalTv;// 总计
	private ListView detailLv;
	// 模式切换
	private View chartTypeLayout;
	private TextView pieTv;
	private TextView barTv;
	/**
	 * Whichever of pieTv and barTv is active; refreshChartView and the click handlers compare
	 * against it by reference to pick the chart kind.
	 */
	private TextView selChartTv;
	// 数据
	private List<LandTypeEntity> landTypeEntities = new ArrayList<LandTypeEntity>();
	/**
	 * Each type-specific list is passed to CloudDbManager as an output argument and then copied
	 * into valueEntities by getValues.
	 */
	private List<OwnershipEntity> ownershipEntities = new ArrayList<OwnershipEntity>();
	private List<ValueEntity> planValues = new ArrayList<ValueEntity>();
	private List<SpbaEntity> spbaEntities = new ArrayList<SpbaEntity>();
	private List<ValueEntity> farmValues = new ArrayList<ValueEntity>();
	private List<ZrbhqEntity> zrbhqValues = new ArrayList<ZrbhqEntity>();
	private List<LandGradeEntity> landGradeValues = new ArrayList<LandGradeEntity>();
	private List<GqzrbhqEntity> gqzrbhqEntities = new ArrayList<GqzrbhqEntity>();
	/**
	 * Rows currently displayed; the chart, the detail adapter and every click handler share this
	 * one list, so its order and isSel flags must match across them.
	 */
	private List<ValueEntity> valueEntities = new ArrayList<ValueEntity>();
	// 下拉
	private PopupWindow popupWindow;
	private PopupListAdapter popupWindowAdapter;// popup
	/**
	 * Order of this list defines the indexes stored in selAnalyzeTypeIndex and sent in the back
	 * broadcast.
	 */
	private List<CloudAnalyseEntity> analyseTypes;// 所有分析类型
	private CloudAnalyseEntity curAnalyseEntity; // 当前分析类型
	private CloudService mBasicCloudService;
	/**
	 * Index picked in the drop-down; compared with initAnalyzeTypeIndex on back to decide whether
	 * to broadcast a change.
	 */
	private int selAnalyzeTypeIndex;
	private int initAnalyzeTypeIndex;
	private SortType mSortType;
	/**
	 * Collects error text from CloudDbManager calls and is appended to the failure toasts.
	 */
	private StringBuffer strErr = new StringBuffer();
	// 明细
	private CloudServiceChartDetailAdapter detailAdapter;

	public CloudServiceDetailChartMgr(Context context, ViewGroup uiContainer,
			UiManager uiManager) {
		super(context, uiContainer, uiManager);
	}

	/** 执行柱状图 **/
	private BarChartView excuteBar(List<ValueEntity> valueEntities) {
		// Bar labels may be shortened with an ellipsis, so the click handler below matches rows by
		// name prefix plus exact value.
		BarChartView barChartView = new BarChartView(mContext,
				Constant.DF_CLOUD_RESULT_DISPLAY);
		barChartView.setData(valueEntities);
		barChartView
				.setonBarClickCallBack(new BarChartView.BarItemClickListener() {
					@Override
					public void onBarClick(String name, double value) {
						// 直观的方法根据name和height定位是否选中在list
						int position = 0;
						// Marks only the matching row as selected; position stays 0 when nothing
						// matches, and if several rows match, the last one wins.
						for (int i = 0; i < CloudServiceDetailChartMgr.this.valueEntities
								.size(); i++) {
							ValueEntity tmp = CloudServiceDetailChartMgr.this.valueEntities
									.get(i);
							// Strips the ellipsis from the clicked label so that startsWith can
							// compare the visible prefix with the full row name.
							name = name.replace("……", "");
							if (tmp.name.startsWith(name) && tmp.value == value) {
								position = i;
								tmp.isSel = true;
							} else {
								tmp.isSel = false;
							}
						}
						detailAdapter.notifyDataSetChanged();
						// Scrolls the detail list so the selected row is at the top.
						detailLv.setSelectionFromTop(position, 0);
					}
				});
		return barChartView;
	}

	/** 执行饼状图 **/
	private PieChartView excutePie(List<ValueEntity> valueEntities) {
		// Builds a pie chart whose slice clicks select the matching row in the detail list.
		PieChartView pieChartView = new PieChartView(mContext,
				Constant.DF_CLOUD_RESULT_DISPLAY);
		pieChartView.setData(valueEntities);
		pieChartView
				.setOnClikePieCallBack(new PieChartView.OnPieClickListener() {
					@Override
					public void onPieClick(String name) {
						// 直观的方法根据name和height定位是否选中在list
						int position = 0;
						for (int i = 0; i < CloudServiceDetailChartMgr.this.valueEntities
								.size(); i++) {
							ValueEntity tmp = CloudServiceDetailChartMgr.this.valueEntities
									.get(i);
							// Rows that are ZrbhqEntity instances are matched on their id; all
							// other rows are matched on exact name.
							if (tmp instanceof ZrbhqEntity) {
								if (((ZrbhqEntity) tmp).id.equals(name)) {
									position = i;
									tmp.isSel = true;
								} else {
									tmp.isSel = false;
								}
							} else {
								if (tmp.name.equals(name)) {
									position = i;
									tmp.isSel = true;
								} else {
									tmp.isSel = false;
								}
							}
						}
						detailAdapter.notifyDataSetChanged();
						detailLv.setSelectionFromTop(position, 0);
					}
				});
		return pieChartView;
	}

	/**
	 * Rebuilds valueEntities for the current analysis type, dispatching on analyseName; an unknown
	 * name, or a missing entity, leaves the list empty. Each database-backed branch clears its own
	 * list and shows a toast when the query returns false, so no rows are added.
	 */
	private void getValues() {
		valueEntities.clear();
		if (curAnalyseEntity == null || curAnalyseEntity.analyseName == null) {
			return;
		}
		if (curAnalyseEntity.analyseName.equals("地类分析")) {
			if (!CloudDbManager.getInstance(mContext)
					.getCloudLandTypeValueDetailFromCloud(
							curAnalyseEntity.cloudQueryItem,
							mBasicCloudService.id, landTypeEntities, strErr)) {
				landTypeEntities.clear();
				ToastUtil.showMsg(mContext, "地类分析分析结果失败！" + strErr);
			} else {
				// Converts each land type into a generic row with its name and mj as the value.
				for (int i = 0; i < landTypeEntities.size(); i++) {
					ValueEntity tmp = new ValueEntity();
					tmp.name = landTypeEntities.get(i).name;
					tmp.value = landTypeEntities.get(i).mj;
					valueEntities.add(tmp);
				}
			}
		} else if (curAnalyseEntity.analyseName.equals("权属分析")) {
			if (!CloudDbManager
					.getInstance(mContext)
					.getCloudOwnerValueDetailFromCloud(
							curAnalyseEntity.cloudQueryItem,
							mBasicCloudService.id, ownershipEntities, strErr)) {
				ownershipEntities.clear();
				ToastUtil.showMsg(mContext, "权属分析分析结果失败！" + strErr);
			} else {
				for (int i = 0; i < ownershipEntities.size(); i++) {
					ValueEntity tmp = new ValueEntity();
					tmp.name = ownershipEntities.get(i).name;
					tmp.value = ownershipEntities.get(i).mj;
					valueEntities.add(tmp);
				}
			}
		} else if (curAnalyseEntity.analyseName.equals("基本农田分析")) {
			if (!CloudDbManager.getInstance(mContext)
					.getCloudFarmValueFromCloud(curAnalyseEntity.cloudQueryItem,
							mBasicCloudService.id, farmValues, strErr)) {
				farmValues.clear();
				ToastUtil.showMsg(mContext, "基本农田分析分析结果失败！" + strErr);
			} else {
				// Farm rows are added as they are, not copied, and mjSum totals them to derive the
				// missing complement below.
				double mjSum = 0;
				for (ValueEntity tmp : farmValues) {
					mjSum += tmp.value;
					valueEntities.add(tmp);
				}
				// With a single row, the opposite category is filled with the service mj minus
				// that row and clamped at 0. For example, mj 10 with "基本农田" 7 adds "非基本农田" 3,
				// while a row of 12 adds 0. An unrecognised single name adds nothing.
				if (farmValues.size() == 1) {
					String name = farmValues.get(0).name;
					switch (name) {
					case "基本农田":
						ValueEntity tmp = new ValueEntity();
						tmp.name = "非基本农田";
						tmp.value = mBasicCloudService.mj - mjSum;
						if (tmp.value < 0) {
							tmp.value = 0;
						}
						valueEntities.add(tmp);
						break;
					case "非基本农田":
						ValueEntity tmp2 = new ValueEntity();
						tmp2.name = "基本农田";
						tmp2.value = mBasicCloudService.mj - mjSum;
						if (tmp2.value < 0) {
							tmp2.value = 0;
						}
						valueEntities.add(tmp2);
						break;
					default:
						break;
					}
				} else if (farmValues.size() == 0) {
					ValueEntity tmp = new ValueEntity();
					tmp.name = "非基本农田";
					tmp.value = mBasicCloudService.mj;
					valueEntities.add(tmp);

					ValueEntity tmp2 = new ValueEntity();
					tmp2.name = "基本农田";
					tmp2.value = 0.0;
					valueEntities.add(tmp2);
				}

			}
		} else if (curAnalyseEntity.analyseName.equals("规划分析")) {
			if (!CloudDbManager.getInstance(mContext)
					.getCloudPlanValueFromCloud(curAnalyseEntity.cloudQueryItem,
							mBasicCloudService.id, planValues, strErr)) {
				planValues.clear();
				ToastUtil.showMsg(mContext, "规划分析分析结果失败！" + strErr);
			} else {
				for (int i = 0; i < planValues.size(); i++) {
					ValueEntity tmp = new ValueEntity();
					tmp.name = planValues.get(i).name;
					tmp.value = planValues.get(i).value;
					valueEntities.add(tmp);
				}
			}
		} else if (curAnalyseEntity.analyseName.equals("审批备案分析")) {
			if (!CloudDbManager.getInstance(mContext)
					.getCloudSpbaValueDetailFromCloud(
							curAnalyseEntity.cloudQueryItem,
							mBasicCloudService.id, spbaEntities, strErr)) {
				spbaEntities.clear();
				ToastUtil.showMsg(mContext, "审批备案分析分析结果失败！" + strErr);
			} else {
				// Total approved mj decides between listing each licence and showing one
				// placeholder row.
				double mjSum = 0;
				for (SpbaEntity tmp : spbaEntities) {
					mjSum += tmp.approvalMj;
				}

				// Each licence becomes a row labelled by licenseNumber; when the total is not
				// positive, a single "已备案" row with value 0 is added instead.
				if (mjSum > 0) {
					for (int i = 0; i < spbaEntities.size(); i++) {
						ValueEntity tmp = new ValueEntity();
						tmp.name = spbaEntities.get(i).licenseNumber;
						tmp.value = spbaEntities.get(i).approvalMj;
						valueEntities.add(tmp);
					}
				} else {
					ValueEntity tmp = new ValueEntity();
					tmp.name = "已备案";
					tmp.value = 0;
					valueEntities.add(tmp);
				}

				// Adds the uncovered remainder as "无备案信息" only when it is positive and does not
				// format to "0.0" with the display format, so remainders that round away are
				// dropped. Example: mj 5 with approved 3.2 adds a row of 1.8.
				if (mBasicCloudService.mj - mjSum > 0
						&& !Constant.DF_CLOUD_RESULT_DISPLAY.format(
								mBasicCloudService.mj - mjSum).equals("0.0")) {
					ValueEntity tmp = new ValueEntity();
					tmp.name = "无备案信息";
					tmp.value = mBasicCloudService.mj - mjSum;
					valueEntities.add(tmp);
				}
			}
		} else if (curAnalyseEntity.analyseName.equals("自然保护区分析")) {
			// Generic rows take their name from field 1 and their value from whichever of fields 2
			// to 5 has a display label containing "面积"; later fields overwrite earlier ones, and a
			// row with no such field keeps the ValueEntity default value.
			List<CommonValue> cVs = new ArrayList<CommonValue>();
			StringBuffer sb = new StringBuffer();
			CloudDbManager.getInstance(mContext)
					.getCommonValueByCloudQueryItem(mBasicCloudService.id, cVs,
							curAnalyseEntity.cloudQueryItem, sb);
			for (int i = 0; i < cVs.size(); i++) {
				ValueEntity tmp = new ValueEntity();
				tmp.name = cVs.get(i).getFieldValue1().getValue();
				if (cVs.get(i).getFieldValue2() != null
						&& cVs.get(i).getFieldValue2().getDisplay()
								.contains("面积")) {
					String mj = cVs.get(i).getFieldValue2().getValue();
					tmp.value = Double.parseDouble(mj);
				}
				if (cVs.get(i).getFieldValue3() != null
						&& cVs.get(i).getFieldValue3().getDisplay()
								.contains("面积")) {
					String mj = cVs.get(i).getFieldValue3().getValue();
					tmp.value = Double.parseDouble(mj);
				}
				if (cVs.get(i).getFieldValue4() != null
						&& cVs.get(i).getFieldValue4().getDisplay()
								.contains("面积")) {
					String mj = cVs.get(i).getFieldValue4().getValue();
					tmp.value = Double.parseDouble(mj);
				}
				if (cVs.get(i).getFieldValue5() != null
						&& cVs.get(i).getFieldValue5().getDisplay()
								.contains("面积")) {
					String mj = cVs.get(i).getFieldValue5().getValue();
					tmp.value = Double.parseDouble(mj);
				}
				valueEntities.add(tmp);
			}
		} else if (curAnalyseEntity.analyseName.equals("国情自然保护区分析")) {

			if (!CloudDbManager.getInstance(mContext)
					.getCloudGqzrbhqValueDetailFromCloud(
							curAnalyseEntity.cloudQueryItem,
							mBasicCloudService.id, gqzrbhqEntities, strErr)) {
				gqzrbhqEntities.clear();
				ToastUtil.showMsg(mContext, "国情自然保护区分析分析结果失败！" + strErr);
			} else {
				for (int i = 0; i < gqzrbhqEntities.size(); i++) {
					ValueEntity tmp = new ValueEntity();
					// Rows are labelled by datatype and valued by mj.
					tmp.name = gqzrbhqEntities.get(i).datatype;
					tmp.value = gqzrbhqEntities.get(i).mj;
					valueEntities.add(tmp);
				}
			}
		} else if (curAnalyseEntity.analyseName.equals("耕地等别分析")) {
			if (!CloudDbManager.getInstance(mContext)
					.getCloudLandGradeValueDetailFromCloud(
							curAnalyseEntity.cloudQueryItem,
							mBasicCloudService.id, landGradeValues, strErr)) {
				landGradeValues.clear();
				ToastUtil.showMsg(mContext, "耕地等别分析分析结果失败！" + strErr);
			} else {
				for (int i = 0; i < landGradeValues.size(); i++) {
					ValueEntity tmp = new ValueEntity();
					tmp.name = landGradeValues.get(i).landGrade;
					tmp.value = landGradeValues.get(i).value;
					valueEntities.add(tmp);
				}
			}
		} else if (curAnalyseEntity.analyseName.equals("区片地价分析")
				|| curAnalyseEntity.analyseName.equals("坡度分析")) {
			List<CommonValue> cVs = new ArrayList<CommonValue>();
			StringBuffer sb = new StringBuffer();
			CloudDbManager.getInstance(mContext)
					.getCommonValueByCloudQueryItem(mBasicCloudService.id, cVs,
							curAnalyseEntity.cloudQueryItem, sb);
			for (int i = 0; i < cVs.size(); i++) {
				ValueEntity tmp = new ValueEntity();
				tmp.name = cVs.get(i).getFieldValue1().getValue();
				if (cVs.get(i).getFieldValue2() != null
						&& cVs.get(i).getFieldValue2().getDisplay()
								.contains("面积")) {
					String mj = cVs.get(i).getFieldValue2().getValue();
					tmp.value = Double.parseDouble(mj);
				}
				if (cVs.get(i).getFieldValue3() != null
						&& cVs.get(i).getFieldValue3().getDisplay()
								.contains("面积")) {
					String mj = cVs.get(i).getFieldValue3().getValue();
					tmp.value = Double.parseDouble(mj);
				}
				if (cVs.get(i).getFieldValue4() != null
						&& cVs.get(i).getFieldValue4().getDisplay()
								.contains("面积")) {
					String mj = cVs.get(i).getFieldValue4().getValue();
					tmp.value = Double.parseDouble(mj);
				}
				if (cVs.get(i).getFieldValue5() != null
						&& cVs.get(i).getFieldValue5().getDisplay()
								.contains("面积")) {
					String mj = cVs.get(i).getFieldValue5().getValue();
					tmp.value = Double.parseDouble(mj);
				}
				valueEntities.add(tmp);
			}
		}
	}

	/**
	 * Starts in pie mode; clicking a mode that is already active does nothing, and switching
	 * reloads the data and redraws through refreshContent.
	 */
	private void initChart() {
		setSelChart(pieTv);
		pieTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pieTv != selChartTv) {
					setSelChart(pieTv);
					refreshContent();
				}
			}
		});
		barTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (barTv != selChartTv) {
					setSelChart(barTv);
					refreshContent();
				}
			}
		});
	}

	private void initClick() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
		analyzeTypeView.setOnClickListener(new View.OnClickListener() {
			// Highlights the title in blue with an up arrow while the drop-down is open; the
			// popup's dismiss listener restores both.
			@Override
			public void onClick(View v) {
				analyzeTypeTv.setTextColor(ContextCompat
						.getColor(mContext, R.color.blue2));
				analyzeTypeIv.setImageResource(R.drawable.v_arrow_up_blue);
				showPopupWindow(analyzeTypeView);
			}
		});
	}

	/**
	 * Inflates the layout once and binds every view; addLayout calls it only when the root is
	 * null, that is on first show or after destroyLayout.
	 */
	private void initUI() {
		cloudServiceDetailChartLayout = mInflater.inflate(
				R.layout.cloud_service_detail_chart_layout, null);
		backView = cloudServiceDetailChartLayout
				.findViewById(R.id.title_cloud_detail_chart_back);
		analyzeTypeView = cloudServiceDetailChartLayout
				.findViewById(R.id.title_cloud_detail_chart_analyzetype);
		analyzeTypeTv = (TextView) cloudServiceDetailChartLayout
				.findViewById(R.id.title_cloud_detail_chart_name);
		analyzeTypeIv = (ImageView) cloudServiceDetailChartLayout
				.findViewById(R.id.title_cloud_detail_chart_ar);
		titleNumTv = (TextView) cloudServiceDetailChartLayout
				.findViewById(R.id.title_cloud_detail_pic_num);
		noneIv = (ImageView) cloudServiceDetailChartLayout
				.findViewById(R.id.activity_cloudservice_detail_none);
		// 统计图缩放，模式切换
		chartTypeLayout = cloudServiceDetailChartLayout
				.findViewById(R.id.activity_cloudservice_detail_chart_type);
		pieTv = (TextView) cloudServiceDetailChartLayout
				.findViewById(R.id.activity_cloudservice_detail_pie);
		barTv = (TextView) cloudServiceDetailChartLayout
				.findViewById(R.id.activity_cloudservice_detail_bar);
		// 统计图，明细
		detailChartLayout = cloudServiceDetailChartLayout
				.findViewById(R.id.activity_cloudservice_detail_chart_content);
		chartViewLayout = (LinearLayout) cloudServiceDetailChartLayout
				.findViewById(R.id.activity_cloudservice_detail_chart_rl);
		totalCalTv = (TextView) cloudServiceDetailChartLayout
				.findViewById(R.id.activity_cloudservice_detail_total_tv);
		detailLv = (ListView) cloudServiceDetailChartLayout
				.findViewById(R.id.activity_cloudservice_detail_lv);
		// Listeners are attached only after all views are bound, because initChart calls
		// setSelChart, which uses pieTv and barTv.
		initClick();
		initChart();
	}

	/**
	 * True when the user picked a different type in the drop-down than the one passed to setData.
	 */
	private boolean isAnalyzeTypeChange() {
		if (this.selAnalyzeTypeIndex != initAnalyzeTypeIndex) {
			return true;
		}
		return false;
	}

	/**
	 * Fills the total label and the detail list from valueEntities, which refreshContent has
	 * already sorted and coloured.
	 */
	private void refreshChartDetail() {
		double total = 0.0;
		// The total is the plain sum of the row values, so it includes complement and remainder
		// rows. For example, rows 7 and 3 show 10 formatted with the display format.
		for (int i = 0; i < valueEntities.size(); i++) {
			total += valueEntities.get(i).value;
		}
		totalCalTv.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY
				.format(total)));

		// The adapter is created once per inflated layout and later updated in place;
		// destroyLayout resets it so that a re-inflated ListView gets a fresh adapter.
		if (detailAdapter == null) {
			detailAdapter = new CloudServiceChartDetailAdapter(valueEntities,
					Constant.DF_CLOUD_RESULT_DISPLAY);
			detailLv.setAdapter(detailAdapter);
		} else {
			detailAdapter.updateData(valueEntities);
		}
		// Re-registered on every refresh, which replaces the earlier listener; the selection state
		// lives in the shared rows rather than in the list view.
		detailLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < valueEntities.size(); i++) {
					if (i == position) {
						valueEntities.get(i).isSel = true;
					} else {
						valueEntities.get(i).isSel = false;
					}
				}
				detailAdapter.notifyDataSetChanged();
				// 联动图表
				if (selChartTv == pieTv) {
					PieChartView pieChartView = ((PieChartView) chartViewLayout
							.getChildAt(0));
					if (valueEntities.get(position) instanceof ZrbhqEntity) {
						pieChartView.setItemClick(((ZrbhqEntity) valueEntities
								.get(position)).id);
					} else {
						pieChartView.setItemClick(valueEntities.get(position).name);
					}

				} else if (selChartTv == barTv) {
					BarChartView barChartView = ((BarChartView) chartViewLayout
							.getChildAt(0));
					barChartView.setItemClick(valueEntities.get(position).name,
							valueEntities.get(position).value);
				}
			}
		});
	}

	/**
	 * Rebuilds the chart from scratch; removeAllViews keeps exactly one child, which the detail
	 * click handler relies on.
	 */
	private void refreshChartView() {
		chartViewLayout.removeAllViews();
		// Colours are assigned by position after sorting, so the chart and the list rows stay
		// paired by index.
		int[] colors = Common.getColors(mContext, valueEntities.size());
		for (int i = 0; i < valueEntities.size(); i++) {
			valueEntities.get(i).colorResId = colors[i];
		}
		if (selChartTv == pieTv) {
			chartViewLayout.addView(excutePie(valueEntities),
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
		} else if (selChartTv == barTv) {
			chartViewLayout.addView(excuteBar(valueEntities),
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Reloads rows, sorts them, then shows the chart and list, or the empty image when there are
	 * no rows.
	 */
	private void refreshContent() {
		getValues();
		if (valueEntities != null && valueEntities.size() != 0) {
			noneIv.setVisibility(View.GONE);
			chartTypeLayout.setVisibility(View.VISIBLE);

			// Desc puts larger values first, and any other sort type ascends; equal values compare
			// as 0, and Collections.sort is stable, so they keep their order from getValues.
			Collections.sort(valueEntities, new Comparator() {
				public int compareEntities(ValueEntity s, ValueEntity t) {
					if (mSortType == SortType.Desc) {
						if (s.value > t.value) {
							return -1;
						} else if (s.value < t.value) {
							return 1;
						}
					} else {
						if (s.value > t.value) {
							return 1;
						} else if (s.value < t.value) {
							return -1;
						}
					}
					return 0;
				}

				@Override
				public int compare(Object a, Object b) {
					return compareEntities((ValueEntity) a, (ValueEntity) b);
				}
			}); // 按大小对数据进行排序
			// Sorting must finish before the chart and list are built, because colours and click
			// positions depend on the row order.
			if (selChartTv == pieTv || selChartTv == barTv) {
				detailChartLayout.setVisibility(View.VISIBLE);
				// 统计图
				refreshChartView();
				// 统计图，明细
				refreshChartDetail();
			}
		} else {
			// An empty result hides both the mode switch and the chart area, leaving only the
			// empty image.
			noneIv.setVisibility(View.VISIBLE);
			chartTypeLayout.setVisibility(View.GONE);
			detailChartLayout.setVisibility(View.GONE);
		}
	}

	private void refreshLayout() {
		this.refreshTitle();
		this.refreshContent();
	}

	private void refreshTitle() {
		// Shows the display name of the current type and the service number prefixed with "NO.",
		// or a blank number when bh is empty.
		analyzeTypeTv.setText(curAnalyseEntity.showAnalyseName);
		if (!TextUtils.isEmpty(mBasicCloudService.bh)) {
			titleNumTv.setText("NO." + mBasicCloudService.bh);
		} else {
			titleNumTv.setText("");
		}
	}

	/**
	 * Records the active mode and leaves only that tab in the selected state.
	 */
	private void setSelChart(TextView thisChart) {
		selChartTv = thisChart;
		pieTv.setSelected(false);
		barTv.setSelected(false);
		thisChart.setSelected(true);
	}

	@SuppressWarnings("deprecation")
	private void showPopupWindow(View view) {
		final ListView listView = new ListView(mContext);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				boolean select = false;
				// Tapping the type that is already selected just closes the popup without
				// reloading.
				if (selAnalyzeTypeIndex != position) {
					select = true;
					selAnalyzeTypeIndex = position;
				}

				popupWindowAdapter.setSelectedName(analyseTypes.get(position).showAnalyseName);

				final boolean fselect = select;

				Handler handler = new Handler();
				// The popup is dismissed 50 ms after the tap, after the adapter has been told the
				// new selected name. A real change then swaps curAnalyseEntity, retitles, resets
				// the sort to Desc and reloads the content.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						popupWindow.dismiss();
						if (fselect) {
							curAnalyseEntity = analyseTypes.get(position);
							analyzeTypeTv
									.setText(analyseTypes.get(position).showAnalyseName);
							mSortType = SortType.Desc;
							refreshContent();
						}
					}
				}, 50);
			}
		});

		// The final true makes the popup focusable, and the background drawable set below lets a
		// tap outside it dismiss it.
		popupWindow = new PopupWindow(listView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 点击空白处时，隐藏掉pop窗口
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);

		popupWindowAdapter = new PopupListAdapter();

		String[] data = new String[analyseTypes.size()];
		for (int i = 0; i < analyseTypes.size(); i++) {
			data[i] = analyseTypes.get(i).showAnalyseName;
		}
		// The current title text, trimmed, tells the adapter which entry to show as selected.
		popupWindowAdapter.setData(data, analyzeTypeTv.getText().toString().trim());

		// 恢复popuwindow的原状
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				analyzeTypeTv.setTextColor(Color.parseColor("#323232")); // 设置字体颜色 灰
				analyzeTypeIv.setImageResource(R.drawable.v_arrow_down);
			}
		});

		listView.setAdapter(popupWindowAdapter);

		PopupWindowUtil.showAsDropDown(popupWindow, view);
	}

	@Override
	protected void addLayout() {
		if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailChartLayout)) {
			if (cloudServiceDetailChartLayout == null) {
				this.initUI();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(cloudServiceDetailChartLayout, params);
		} else {
			cloudServiceDetailChartLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void backBtnClick() {
		// Sends the "analyze.type.change" broadcast with the chosen index only when it differs
		// from the starting one, then discards the layout before the base class handles
		// navigation.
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
		if (cloudServiceDetailChartLayout != null) {
			mUiContainer.removeView(cloudServiceDetailChartLayout);
			cloudServiceDetailChartLayout = null;
			detailAdapter = null;
		}
	}

	@Override
	public void hiddenLayout() {
		if (cloudServiceDetailChartLayout != null) {
			cloudServiceDetailChartLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isVisible() {
		return (cloudServiceDetailChartLayout != null && cloudServiceDetailChartLayout
				.getVisibility() == View.VISIBLE);
	}

	/**
	 * Stores the inputs for the next show. The starting index is kept twice, once for the
	 * back-time comparison and once as the live selection; curAnalyseEntity is replaced only when
	 * the index lies within analyseTypes.
	 */
	public void setData(List<CloudAnalyseEntity> analyseTypes,
			CloudService basicCloudService, int index, SortType sortType) {
		this.analyseTypes = analyseTypes;
		this.mBasicCloudService = basicCloudService;
		this.initAnalyzeTypeIndex = index;
		this.selAnalyzeTypeIndex = index;
		this.mSortType = sortType;
		if (analyseTypes != null && analyseTypes.size() > index) {
			this.curAnalyseEntity = analyseTypes.get(index);
		}
	}

	@Override
	public void showLayout() {
		super.showLayout();
		this.addLayout();
		this.refreshLayout();
	}

	@Override
	public void showLayoutFromStack() {
		this.addLayout();
		this.refreshLayout();
	}
}
