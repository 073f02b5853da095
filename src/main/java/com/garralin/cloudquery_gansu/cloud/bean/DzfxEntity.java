/*
 * Mutable row holder: ids, date, a level string, area mj and percent share.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class DzfxEntity {

	public String id = "";
	public String cloudId = "";
	public String date = "";

	public String level = "";
	public double mj = 0d;
	public float percent = 0;

}
