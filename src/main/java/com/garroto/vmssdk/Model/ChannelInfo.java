package com.garroto.vmssdk.Model;

import java.io.Serializable;

/**
 * One camera channel: the device (PU) it belongs to, its index on the device, its name and
 * position. The channel queries fill it, and the watch pages list, play and place it on the map.
 */
public class ChannelInfo implements Serializable {
    private String szPUID;
    private int nChnIdx;
    private String szChnName;
    private String szPUName;
    private double dbChnLongitude;
    private double dbChnLatitude;

    public String getSzPUID() {
        return szPUID;
    }

    public void setSzPUID(String szPUID) {
        this.szPUID = szPUID;
    }

    public int getnChnIdx() {
        return nChnIdx;
    }

    public void setnChnIdx(int nChnIdx) {
        this.nChnIdx = nChnIdx;
    }

    public String getSzChnName() {
        return szChnName;
    }

    public void setSzChnName(String szChnName) {
        this.szChnName = szChnName;
    }

    public String getSzPUName() {
        return szPUName;
    }

    public void setSzPUName(String szPUName) {
        this.szPUName = szPUName;
    }

    public double getDbChnLongitude() {
        return dbChnLongitude;
    }

    public void setDbChnLongitude(double dbChnLongitude) {
        this.dbChnLongitude = dbChnLongitude;
    }

    public double getDbChnLatitude() {
        return dbChnLatitude;
    }

    public void setDbChnLatitude(double dbChnLatitude) {
        this.dbChnLatitude = dbChnLatitude;
    }
}
