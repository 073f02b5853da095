/*
 * Describes one maintenance report: contact details, location, reason, reporting user, handling
 * message and status, creation and completion times, and an identifier. It is a plain Serializable
 * bean with only getters and setters and no logic, so the whole object can go through Java
 * serialization as it stands.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;

public class MaintenanceInfo implements Serializable {

    private String szHandleMessage; //维修处理信息
    private String szLiaison; //联系人（报修时提供）
    private String szPhoneNumber; //联系方式（报修时提供）
    private String szPosition; //报修地点
    private String szReason; //报修原因
    private String szReportUserid; //报修人用户 ID

    /**
     * Unlike every other field in this class this one is public, so it can be written directly as
     * well as through setSzSiteName.
     */
    public String szSiteName; //站点名称
    private long lCreateTime; //事件发生时间
    /**
     * setlHandleTime stores any long it is given, so the past-only rule has to be kept by the
     * caller.
     */
    private long lHandleTime; //维护处理完成时间，时间是过去才能选
    /**
     * The int is not range-checked, so a value outside 0 to 2 is stored exactly as given.
     */
    private int nHandleStatus; //事件处理状态（0-等待处理，1-正在处理，2-已处理）
    /**
     * Like the other primitives, this stays 0 until setnId is called.
     */
    private int nId; //报修点标识

    public MaintenanceInfo() {
    }

    public String getSzHandleMessage() {
        return szHandleMessage;
    }

    public String getSzLiaison() {
        return szLiaison;
    }

    public String getSzPhoneNumber() {
        return szPhoneNumber;
    }

    public String getSzPosition() {
        return szPosition;
    }

    public String getSzReason() {
        return szReason;
    }

    public String getSzReportUserid() {
        return szReportUserid;
    }

    public String getSzSiteName() {
        return szSiteName;
    }

    public long getlCreateTime() {
        return lCreateTime;
    }

    public long getlHandleTime() {
        return lHandleTime;
    }

    public int getnHandleStatus() {
        return nHandleStatus;
    }

    public int getnId() {
        return nId;
    }

    public void setSzHandleMessage(String szHandleMessage) {
        this.szHandleMessage = szHandleMessage;
    }

    public void setSzLiaison(String szLiaison) {
        this.szLiaison = szLiaison;
    }

    public void setSzPhoneNumber(String szPhoneNumber) {
        this.szPhoneNumber = szPhoneNumber;
    }

    public void setSzPosition(String szPosition) {
        this.szPosition = szPosition;
    }

    public void setSzReason(String szReason) {
        this.szReason = szReason;
    }

    public void setSzReportUserid(String szReportUserid) {
        this.szReportUserid = szReportUserid;
    }

    public void setSzSiteName(String szSiteName) {
        this.szSiteName = szSiteName;
    }

    public void setlCreateTime(long lCreateTime) {
        this.lCreateTime = lCreateTime;
    }

    public void setlHandleTime(long lHandleTime) {
        this.lHandleTime = lHandleTime;
    }

    public void setnHandleStatus(int nHandleStatus) {
        this.nHandleStatus = nHandleStatus;
    }

    public void setnId(int nId) {
        this.nId = nId;
    }
}
