/*
 * Mutable row holder carrying a name, a type string lx and an integer count.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class DzyhEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
	public String lx = "";// 指标类型
	public int count = 0;
}
