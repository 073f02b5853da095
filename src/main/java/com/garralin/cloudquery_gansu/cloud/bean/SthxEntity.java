/*
 * Row holder with name, type lx, area mj and percent share; strings start empty.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class SthxEntity {

	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
	public String lx = "";
	public double mj = 0d;
	public float percent = 0;

}
