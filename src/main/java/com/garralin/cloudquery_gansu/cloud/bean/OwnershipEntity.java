/*
 * Ownership summary extending ValueEntity: separate gy, jt and other area values, owner and
 * location department fields, and a total area mj with percent share; every number starts at zero.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class OwnershipEntity extends ValueEntity {

	public double gyValue = 0;
	public double gyUseValue = 0;
	public double gyOwnValue = 0;
	public double jtValue = 0;
	public double jtUseValue = 0;
	public double jtOwnValue = 0;
	public double otherValue = 0;

	public String ownerDeptCode = "";// 权属单位代码
	public String locateDeptName = "";
	public String locateDeptCode = "";

	public double mj = 0d;
	public float percent = 0;
}
