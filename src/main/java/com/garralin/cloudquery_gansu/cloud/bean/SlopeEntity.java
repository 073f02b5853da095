/*
 * Row with a slope grade, area mj and percent; slope_grade starts null.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class SlopeEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String slope_grade;
	public double mj = 0d;
	public float percent = 0;
}
