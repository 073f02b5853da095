/*
 * One owner entry with its area; ownerCharacter holds the codes that Constant.getLandOwnerCharater
 * maps to names.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class SubOwnershipEntity {
	public String ownerDeptName = "";// 权属单位名称
	public String ownerCharacter = "";// 权属单位性质：lx10国有土地所有权，lx20国有土地使用权，lx30集体土地所有权，lx40集体土地使用权，其中lx30包括lx31村民小组、lx32村集体经济组织、lx33乡集体经济组织、lx34其他农民集体经济组织。
	public double mj = 0d;
}
