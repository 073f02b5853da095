/*
 * Per-analysis summary record; long_polygon and isSuccess are int flags starting at 0, and
 * finishTime follows Constant.SDF_CLOUD_ERROR_SERVER's pattern.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class SummaryEntity {

	public String id;
	public String cloudId;
	public String analyzeType = "";// 分析类型

	public int long_polygon = 0x00;// 是否过长
	public int isSuccess = 0x00;
	public String finishTime = "";// 结束时间（yyyy-MM-dd HH:mm:ss）
	public byte[] layerPic = null;// 示意图
	public String imageTableName = null;
}
