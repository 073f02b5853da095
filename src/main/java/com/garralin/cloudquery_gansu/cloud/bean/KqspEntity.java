/*
 * Row holder with group, type, name, area mj and an extra kz string, all strings empty by default.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class KqspEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String group = "";
	public String lx = "";
	public String name = "";
	public double mj = 0d;
	public String kz = "";
}
