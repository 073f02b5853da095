/*
 * Serializable row describing one user, with phone, role and region fields, a status int and a
 * createtime long, exposed only through direct getters and setters.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class GridInspectionBean implements Serializable {
    /**
     * A long returned exactly as stored; no date parsing or time-zone handling happens in this
     * class.
     */
    private long createtime;
    private String phone;
    /**
     * regionName and regioncode are independent strings, and setting one never updates the other,
     * so callers keep them consistent themselves.
     */
    private String regionName;
    private String regioncode;
    private String rname;
    private String rolename;
    /**
     * An int, so a value absent on input reads 0 rather than null, and callers cannot tell an
     * unset status from a zero one.
     */
    private int status;
    private String userid;
    private String username;

    public long getCreatetime() {
        return this.createtime;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getRegionName() {
        return this.regionName;
    }

    public String getRegioncode() {
        return this.regioncode;
    }

    public String getRname() {
        return this.rname;
    }

    public String getRolename() {
        return this.rolename;
    }

    public int getStatus() {
        return this.status;
    }

    public String getUserid() {
        return this.userid;
    }

    public String getUsername() {
        return this.username;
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
