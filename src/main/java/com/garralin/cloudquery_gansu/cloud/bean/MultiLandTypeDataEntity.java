/*
 * Bundles one land-type result view: its query item, image, land-type rows and common values, plus
 * display state. Both lists start empty, mjSortType defaults to descending, and the table starts
 * hidden.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

import com.garralin.cloudquery_gansu.app.SortType;

import java.util.ArrayList;
import java.util.List;

public class MultiLandTypeDataEntity {
	public List<CommonValue> commonValueList = new ArrayList<>();
	/** 地类信息 */
	public List<LandTypeEntity> landTypeEntities = new ArrayList<>();
	public CloudQueryItem cloudQueryItem;
	public ImageEntity imageEntity;
	public String showtext;// 默认地类分析/多时点影像
	public SortType mjSortType = SortType.Desc;
	public boolean isShowTable = false;// 是否显示表格
	public String analyzeName;
}
