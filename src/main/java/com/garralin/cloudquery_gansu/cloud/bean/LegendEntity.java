/*
 * Legend item pairing a code and name with optional picture bytes, null by default.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

/** 地类结果图例查询 */
public class LegendEntity {
	public String code = "";
	public String name = "";
	public byte[] pic = null;
}
