/*
 * Plain holder for one handling record: a user, a detail text, a time and an action code, all
 * filled through setters and printed by toString.
 */
package com.garroto.vmssdk.Model;

public class ICAlarmDispatchInfo {
    private String HandleUser;
    private String HandleDetail;
    private int nHandleTime;
    private int nHandleAction;

    @Override
    public String toString() {
        // String fields are printed between single quotes, and a null one appears as 'null', so
        // unset strings stand out in the log output.
        return "ICAlarmDispatchInfo{" +
                "HandleUser='" + HandleUser + '\'' +
                ", HandleDetail='" + HandleDetail + '\'' +
                ", nHandleTime=" + nHandleTime +
                ", nHandleAction=" + nHandleAction +
                '}';
    }

    public String getHandleDetail() {
        return HandleDetail;
    }

    public String getHandleUser() {
        return HandleUser;
    }

    public int getnHandleAction() {
        return nHandleAction;
    }

    public int getnHandleTime() {
        return nHandleTime;
    }

    public void setHandleDetail(String handleDetail) {
        HandleDetail = handleDetail;
    }

    public void setHandleUser(String handleUser) {
        HandleUser = handleUser;
    }

    public void setnHandleAction(int nHandleAction) {
        this.nHandleAction = nHandleAction;
    }

    public void setnHandleTime(int nHandleTime) {
        this.nHandleTime = nHandleTime;
    }
}
