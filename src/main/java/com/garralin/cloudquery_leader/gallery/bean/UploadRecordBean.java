/*
 * Holds one upload record: an f_id, an int type, an upTime string and a server-side cloud query
 * id.
 */
package com.garralin.cloudquery_leader.gallery.bean;

public class UploadRecordBean {
    private String f_id;
    private String serviceCloudId;  //服务端云查询id
    private int type;
    private String upTime;

    /**
     * Leaves every String field null and type at 0, for callers that fill the record through
     * setters.
     */
    public UploadRecordBean() {

    }

    /**
     * The parameter order (f_id, type, upTime, serviceCloudId) differs from the field order.
     * Passing the two trailing Strings swapped still compiles.
     */
    public UploadRecordBean(String f_id, int type, String upTime, String serviceCloudId) {
        this.f_id = f_id;
        this.type = type;
        this.upTime = upTime;
        this.serviceCloudId = serviceCloudId;
    }

    public String getF_id() {
        return f_id;
    }

    public String getServiceCloudId() {
        return serviceCloudId;
    }

    public int getType() {
        return type;
    }

    public String getUpTime() {
        return upTime;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setServiceCloudId(String serviceCloudId) {
        this.serviceCloudId = serviceCloudId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }
}
