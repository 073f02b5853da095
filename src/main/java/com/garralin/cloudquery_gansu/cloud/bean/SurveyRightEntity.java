/*
 * Row with main species code and name, area mj, percent and a year range; those four string fields
 * start null.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class SurveyRightEntity {

	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String main_species_code;
	public String main_species_name;
	public double mj = 0d;
	public float percent = 0;
	public String date_start;// yyyy
	public String date_end;// yyyy
}
