/*
 * Stores one region record behind plain getters and setters. Nothing is checked or converted, so
 * any value, including null strings, is kept as given.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class RegionInfo {

    private String id;
    private String dburl;
    private String iteration;
    private int status;
    private String remark;
    /**
     * Kept as a long number rather than text. Nothing here sets or checks its unit.
     */
    private long createdate;
    /**
     * An int rather than a boolean. It is 0 until set, and nothing limits it to 0 or 1.
     */
    private int isdefault;
    private String version;

    public long getCreatedate() {
        return createdate;
    }

    public String getDburl() {
        return dburl;
    }

    public String getId() {
        return id;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public String getIteration() {
        return iteration;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public void setCreatedate(long createdate) {
        this.createdate = createdate;
    }

    public void setDburl(String dburl) {
        this.dburl = dburl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public void setIteration(String iteration) {
        this.iteration = iteration;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
