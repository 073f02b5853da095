/*
 * Integer state codes for a cloud service request. They match the default of 4 in
 * BaseCloudService.state and the values CloudServiceRoot.getState returns.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CloudServiceState {
	//状态自定义 0 分析中 1：分析完成 3: 分析失败 4：未请求
	public static final int Analysing=0;
	public static final int Analyse_Done=1;
	public static final int Analyse_Fail=3;
	public static final int Analyse_None=4;
}
