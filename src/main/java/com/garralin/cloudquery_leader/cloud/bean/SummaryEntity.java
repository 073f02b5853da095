/*
 * Summary of one analysis run for a task: id, cloudId, layerPic and imageTableName start null,
 * while analyzeType and finishTime start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class SummaryEntity {
    public String id;
    public String cloudId;
    public String analyzeType = "";
    public int isSuccess = 0; //是/否成功0成功,1失败
    public String finishTime = ""; //完成分析时间
    public int long_polygon = 0;
    public byte[] layerPic = null; //保存的图层截图
    public String imageTableName = null; //对应的图层id表格
}
