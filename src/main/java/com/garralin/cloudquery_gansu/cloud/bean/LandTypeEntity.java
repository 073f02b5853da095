/*
 * Row holding name, code, area mj and percent; date alone starts null.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

/** 地类结果 */
public class LandTypeEntity {
	public String cloudId = "";
	public String name = "";
	public String code = "";// 地类bh编号
	public double mj = 0d;
	public String date;
	public float percent = 0f;
}
