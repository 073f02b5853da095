/*
 * Extends ValueEntity with owner and locating department codes and names, several double values
 * with jt and gy prefixes, an mj total, a percent and otherValue.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class OwnershipEntity extends ValueEntity {
    //用区县code替代区县名name
    public String ownerDeptCode = "";
    public String locateDeptName = ""; //名称--所有者部门
    public String locateDeptCode = ""; //所有者部门Code
    public double jtValue;
    public double gyValue;
    public double jtOwnValue;
    public double gyOwnValue;
    public double jtUseValue;
    public double gyUseValue;
    public double mj;
    public float percent;
    public double otherValue;
}
