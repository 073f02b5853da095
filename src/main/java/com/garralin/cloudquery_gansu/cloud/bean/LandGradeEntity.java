/*
 * Extends ValueEntity with an id, a date, a grade code and a label string.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

/***耕地等别查询结果 */
public class LandGradeEntity extends ValueEntity {
	public String id = "";
	public String date = "";
	public String landGrade = "";//地类等别code
	public String lable = "";
}
