/*
 * Serializable track point with id strings, a latitude and longitude, long createtime and batch
 * values, a string time and an isapply flag. Accessors read and write fields directly, and
 * toString renders every field into one line for logging.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class TrackPointEntity implements Serializable {
    private long batch;
    private long createtime;
    private String f_bizid;
    private String f_userid;
    private String id;
    private boolean isapply;
    private double lat;
    private double lon;
    private String tbid;
    private String time;

    public long getBatch() {
        return this.batch;
    }

    public long getCreatetime() {
        return this.createtime;
    }

    public String getF_bizid() {
        return this.f_bizid;
    }

    public String getF_userid() {
        return this.f_userid;
    }

    public String getId() {
        return this.id;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLon() {
        return this.lon;
    }

    public String getTbid() {
        return this.tbid;
    }

    public String getTime() {
        return this.time;
    }

    /**
     * The boolean getter is named isIsapply because the field itself is isapply, so JavaBeans
     * introspection reports a property called isapply.
     */
    public boolean isIsapply() {
        return this.isapply;
    }

    public void setBatch(long batch) {
        this.batch = batch;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setF_bizid(String f_bizid) {
        this.f_bizid = f_bizid;
    }

    public void setF_userid(String f_userid) {
        this.f_userid = f_userid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsapply(boolean isapply) {
        this.isapply = isapply;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setTbid(String tbid) {
        this.tbid = tbid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Lists all ten fields in its own order rather than declaration order, wrapping string fields
     * in single quotes and leaving numbers and the flag bare; an unset string prints as 'null'.
     * For id "p1", lon 120.5, lat 30.25 and nothing else set, the output begins
     * TrackPointEntity{id='p1', lon=120.5, lat=30.25, createtime=0, batch=0, isapply=false,
     * time='null'.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TrackPointEntity{id='");
        sb.append(this.id);
        sb.append('\'');
        sb.append(", lon=");
        sb.append(this.lon);
        sb.append(", lat=");
        sb.append(this.lat);
        sb.append(", createtime=");
        sb.append(this.createtime);
        sb.append(", batch=");
        sb.append(this.batch);
        sb.append(", isapply=");
        sb.append(this.isapply);
        sb.append(", time='");
        sb.append(this.time);
        sb.append('\'');
        sb.append(", tbid='");
        sb.append(this.tbid);
        sb.append('\'');
        sb.append(", f_userid='");
        sb.append(this.f_userid);
        sb.append('\'');
        sb.append(", f_bizid='");
        sb.append(this.f_bizid);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
