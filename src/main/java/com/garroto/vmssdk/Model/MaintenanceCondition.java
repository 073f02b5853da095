/*
 * Holds filter values for a maintenance-report query: the reporting user ID, a start and end time,
 * and a handle status. Unlike the Parcelable models, it relies on Java Serializable and performs
 * no checks on the values.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;

public class MaintenanceCondition implements Serializable {

    private String szReportUserid; //报修人用户 ID
    /**
     * Both times are longs that stay 0 until set, and nothing here requires the start to precede
     * the end.
     */
    private long lStartTime; //开始时间
    private long lEndTime; //结束时间
    private int nHandleStatus; //关联点位状态

    public MaintenanceCondition() {
    }

    public String getSzReportUserid() {
        return szReportUserid;
    }

    public long getlEndTime() {
        return lEndTime;
    }

    public long getlStartTime() {
        return lStartTime;
    }

    public int getnHandleStatus() {
        return nHandleStatus;
    }

    public void setSzReportUserid(String szReportUserid) {
        this.szReportUserid = szReportUserid;
    }

    public void setlEndTime(long lEndTime) {
        this.lEndTime = lEndTime;
    }

    public void setlStartTime(long lStartTime) {
        this.lStartTime = lStartTime;
    }

    public void setnHandleStatus(int nHandleStatus) {
        this.nHandleStatus = nHandleStatus;
    }
}
