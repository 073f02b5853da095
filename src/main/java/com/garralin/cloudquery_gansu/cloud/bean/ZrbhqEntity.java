package com.garralin.cloudquery_gansu.cloud.bean;

/***自然保护区 云查询结果 */
public class ZrbhqEntity extends ValueEntity {
	/**
	 * Adds its own id and text fields on top of ValueEntity's name and value.
	 */
	public String id = "";
	public String gnfq = "";// 功能分区
	public String sf = "";// 省份
	public String sn = "";// 所属市州
	public String xjbpz = "";// 自然保护区级别
	public String tzpz = "";// 主要保护对象
	public String lx = "";// 类型（自然遗迹、野生动物、森林公园、地质公园、风景名胜、森林生态）
	public String dj = "";// 等级(国家级、市级、县级)
}
