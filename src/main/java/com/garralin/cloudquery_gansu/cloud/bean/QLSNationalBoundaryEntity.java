/*
 * Row pairing a func_area string and an area grade with area mj and percent share.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class QLSNationalBoundaryEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String func_area = "";
	public String area_grade_i = "";
	public double mj = 0d;
	public float percent = 0;
}
