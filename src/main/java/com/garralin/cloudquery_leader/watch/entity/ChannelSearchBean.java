/*
 * Holds one channel record with a getter and a setter per field and no checks or logic. Unset
 * fields stay null or zero, so a record built without setLon and setLat reads as 0, 0.
 */
package com.garralin.cloudquery_leader.watch.entity;

/**
 * A camera channel the user opened from a search, kept in the search history with the time.
 */
public class ChannelSearchBean {
    private String puid;
    private int index;
    private String name;
    private double lon;
    private double lat;
    /**
     * No unit or clock is fixed here; the setter's value is returned unchanged.
     */
    private long createTime;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
