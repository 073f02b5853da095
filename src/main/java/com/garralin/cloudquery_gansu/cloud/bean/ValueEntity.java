/*
 * Serializable base row extended by LandGradeEntity, OwnershipEntity and ZrbhqEntity: name,
 * numeric value, share, colour resource id, selection flag, code name and cloudId.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

import java.io.Serializable;

public class ValueEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name = "";
	public double value = 0;
	public double persent = 0;// 占比
	public int colorResId = 0;
	public boolean isSel = false;	
	public String codeName = "";
	public String cloudId = "";
}
