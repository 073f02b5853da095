/*
 * Row holder shaped like GjfjqEntity with an added type field lx; strings default to empty.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class GjzrbhqEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
	public String lx = "";
	public double mj = 0d;
	public float percent = 0;
}
