/*
 * Holds a longitude and latitude range as four doubles, with Serializable support and a toString
 * that prints all four bounds.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;

public class RangeCondition implements Serializable {
	
	/**
	 * No ordering is enforced, so a start bound may exceed its end bound; all four stay 0.0 until
	 * set.
	 */
	private double dLongitudeStart;		//开始经度
	private double dLongitudeEnd;		//结束经度
	private double dLatitudeStart;		//开始纬度
	private double dLatitudeEnd;		//结束纬度
	
	public double getdLatitudeEnd() {
		return dLatitudeEnd;
	}
	public double getdLatitudeStart() {
		return dLatitudeStart;
	}
	public double getdLongitudeEnd() {
		return dLongitudeEnd;
	}
	public double getdLongitudeStart() {
		return dLongitudeStart;
	}
	public void setdLatitudeEnd(double dLatitudeEnd) {
		this.dLatitudeEnd = dLatitudeEnd;
	}
	public void setdLatitudeStart(double dLatitudeStart) {
		this.dLatitudeStart = dLatitudeStart;
	}
	public void setdLongitudeEnd(double dLongitudeEnd) {
		this.dLongitudeEnd = dLongitudeEnd;
	}
	public void setdLongitudeStart(double dLongitudeStart) {
		this.dLongitudeStart = dLongitudeStart;
	}
	@Override
	public String toString() {
		// Prints longitude before latitude, e.g. RangeCondition{dLongitudeStart=1.0,
		// dLongitudeEnd=2.0, dLatitudeStart=3.0, dLatitudeEnd=4.0}.
		return "RangeCondition{" +
				"dLongitudeStart=" + dLongitudeStart +
				", dLongitudeEnd=" + dLongitudeEnd +
				", dLatitudeStart=" + dLatitudeStart +
				", dLatitudeEnd=" + dLatitudeEnd +
				'}';
	}
}
