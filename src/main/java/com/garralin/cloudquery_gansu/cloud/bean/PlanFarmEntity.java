/*
 * Row of type, code name, area mj and percent; date alone starts null.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

/** 规划、基本农田结果 */
public class PlanFarmEntity {
	public String cloudId = "";
	public String type = "";
	public String codeName = "";
	public double mj = 0d;
	public String date;
	public float percent = 0f;
}
