/*
 * Serializable single sign-in record holding an address, a region code, latitude, longitude and a
 * long creation time, read and written through direct accessors.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class SignInBean implements Serializable {
    private String f_addr;
    private long f_createtime;
    /**
     * Coordinates are doubles with no range check; an unset point reads 0.0, 0.0, which is a real
     * position and not a missing-value marker.
     */
    private double f_lat;
    private double f_lon;
    private String f_regioncode;

    public String getF_addr() {
        return this.f_addr;
    }

    public long getF_createtime() {
        return this.f_createtime;
    }

    public double getF_lat() {
        return this.f_lat;
    }

    public double getF_lon() {
        return this.f_lon;
    }

    public String getF_regioncode() {
        return this.f_regioncode;
    }

    public void setF_addr(String f_addr) {
        this.f_addr = f_addr;
    }

    public void setF_createtime(long f_createtime) {
        this.f_createtime = f_createtime;
    }

    public void setF_lat(double f_lat) {
        this.f_lat = f_lat;
    }

    public void setF_lon(double f_lon) {
        this.f_lon = f_lon;
    }

    public void setF_regioncode(String f_regioncode) {
        this.f_regioncode = f_regioncode;
    }
}
