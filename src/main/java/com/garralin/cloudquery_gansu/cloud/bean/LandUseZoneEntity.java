/*
 * Row holder pairing a land-use code and name with area mj and percent share.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class LandUseZoneEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String land_use_code = "";
	public String land_use_name = "";
	public double mj = 0d;
	public float percent = 0;
}
