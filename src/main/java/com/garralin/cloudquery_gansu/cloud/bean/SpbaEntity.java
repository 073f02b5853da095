/*
 * One approval-record result row. approvalTime's yyyyMMdd text matches
 * Constant.SDF_TEMPORAL_EXCHANGE, so that formatter can parse it; mjSortType defaults to
 * descending and every string to empty.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

import com.garralin.cloudquery_gansu.app.SortType;

/***审批备案 云查询结果*/
public class SpbaEntity {

	public String cloudId = "";
	public String blockBh = "";//图斑编号
	public String licenseNumber = "";//证书编号
	public String projectName = "";//项目名称
	public String projectNumber = "";//项目文号
	public String projectType = "";//类型(农用地、建设用地)
	public String approvalTime = "";// 批准时间（yyyyMMdd）
	public double approvalMj = 0d;// 批准面积（单位：平方米）	
	public SortType mjSortType = SortType.Desc;
}
