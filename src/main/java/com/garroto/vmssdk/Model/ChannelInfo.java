package com.garroto.vmssdk.Model;

/**
 * 通道位置信息: a channel found in a map range (device puid and name, channel index and name,
 * longitude and latitude).
 */
public class ChannelInfo {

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
