/*
 * Holds one grid inspection record: the user's id, names, phone and role, the region, the creation
 * time, and whether the inspection is done. It is a Serializable holder with only getters and
 * setters and no validation.
 */
package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;

/**
 * 功能：网格
 */
public class GridInspectionBean implements Serializable {
    /**
     * A long rather than a String, unlike the time fields in FeedBackNet.
     */
    private long createtime;
    private String phone;
    /**
     * Region name and region code are set independently; nothing keeps them consistent.
     */
    private String regionName;
    private String regioncode;
    private String rname;
    /**
     * userid is a String here, as it is in GridManagerBean.LandUser.
     */
    private String userid;
    private String username;
    private String rolename;
    private int status; // 0:未完成   1：已巡查

    public long getCreatetime() {
        return createtime;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegioncode() {
        return regioncode;
    }

    public String getRname() {
        return rname;
    }

    public String getRolename() {
        return rolename;
    }

    public int getStatus() {
        return status;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    /**
     * Stores any int, although the field comment describes only 0 and 1.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
