/*
 * Plain holder for two string values, bsm and wtbh, with getters and setters.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

public class DczfBackEntity {

	//标识码
    private String bsm;
    private String wtbh;
    
	public String getBsm() {
		return bsm;
	}
	public String getWtbh() {
		return wtbh;
	}
	public void setBsm(String bsm) {
		this.bsm = bsm;
	}
	public void setWtbh(String wtbh) {
		this.wtbh = wtbh;
	}
	
}
