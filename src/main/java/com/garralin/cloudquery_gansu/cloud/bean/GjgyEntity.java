/*
 * Plain public-field row: ids, date, a name, area mj and percent share.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class GjgyEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
	public double mj = 0d;
	public float percent = 0;
}
