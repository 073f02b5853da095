/*
 * Row holder with name, datatype and area mj; unlike its siblings it has no percent field.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class GqzrbhqEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
	public String datatype = "";
	public double mj = 0d;
}
