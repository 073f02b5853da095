package com.garralin.cloudquery_gansu.cloud.bean;

public class UniteAnnualOutputEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	/**
	 * The three standards below are independent doubles, all defaulting to zero.
	 */
	public String area_code = "";
	public double mj = 0d;
	public float percent = 0;

	/** 水浇地标准 */
	public double irrigated_land_standard = 0d;// 水浇地单产标准 double
	/** 旱地标准 */
	public double dry_land_standard = 0d;// 旱地标准 double
	/** 草地标准 */
	public double pasture_land_standard = 0d;// 草地标准 double

}
