/*
 * Same shape as MultiLandTypeDataEntity but holds PlanFarmEntity rows plus an int dataType that
 * tells the two kinds apart. Lists start empty, sorting defaults to descending, and the table
 * starts hidden.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

import com.garralin.cloudquery_gansu.app.SortType;

import java.util.ArrayList;
import java.util.List;

public class MultiPlanFarmDataEntity {
	public List<CommonValue> commonValueList = new ArrayList<>();
	/** 规划、基本农田信息 */
	public List<PlanFarmEntity> planFarmEntities = new ArrayList<>();
	public CloudQueryItem cloudQueryItem;
	public ImageEntity imageEntity;
	public String showtext;// 默认地类分析/多时点影像
	public SortType mjSortType = SortType.Desc;
	public boolean isShowTable = false;// 是否显示表格
	public String analyzeName;
	public int dataType;//数据分类1:规划,2:基本农田
}
