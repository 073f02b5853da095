/*
 * Groups plan-farm records, image, display text and common values for one analysis result, plus an
 * int dataType with no set default. Its lists start empty, mjSortType starts at Desc and
 * isShowTable starts false.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.cloudquery_leader.app.SortType;

import java.util.ArrayList;
import java.util.List;

public class MultiPlanFarmDataEntity {
    public CloudQueryItem cloudQueryItem; //cloudQueryItem == null 默认为当前城市的当前年份图斑数据
    public List<PlanFarmEntity> planFarmEntities = new ArrayList<>(); //根据激活的图斑数据动态请求

    public ImageEntity imageEntity;
    public String analyzeName;
    public int dataType;

    public String showtext;

    //平台数据同样,按面积比例降序,默认不用改变. 表格单独操作过,以表格排序为基准
    public SortType mjSortType = SortType.Desc;
    public boolean isShowTable = false;

    public List<CommonValue> commonValueList = new ArrayList<>();
}
