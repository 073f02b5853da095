/*
 * Describes one capture record from a checkpoint channel: the channel, a time, two picture paths
 * and the nested car and face details. It implements Serializable, and so do ICBayonetCarInfo and
 * ICBayonetFaceInfo, so the whole object graph can be written with ObjectOutputStream. The nested
 * objects stay null until setStCarInfo or setStFaceInfo is called, so readers must check them
 * before use.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;

/**
 * 卡口数据类
 */
public class ICBayonetDataInfo implements Serializable {
    private String szPUID;//视频通道PUID
    private int nChnIdx;//通道index
    private String szChnName;//通道名称
    private String szAreaPoint;//预留 。地址位置
    /**
     * Seconds, not milliseconds: for java.util.Date multiply as a long, as in getnTime() * 1000L,
     * because 1,700,000,000 * 1000 in int arithmetic overflows past 2,147,483,647.
     */
    private int nTime;//图片生成的unix秒时间
    private String szPicPath;//!< 图片路径,大图
    private String szSmallPicPath;//!< 小图路径
    private ICBayonetCarInfo stCarInfo;//车辆信息
    private ICBayonetFaceInfo stFaceInfo;//人脸信息

    public ICBayonetCarInfo getStCarInfo() {
        return stCarInfo;
    }

    public ICBayonetFaceInfo getStFaceInfo() {
        return stFaceInfo;
    }

    public String getSzAreaPoint() {
        return szAreaPoint;
    }

    public String getSzChnName() {
        return szChnName;
    }

    public String getSzPUID() {
        return szPUID;
    }

    public String getSzPicPath() {
        return szPicPath;
    }

    public String getSzSmallPicPath() {
        return szSmallPicPath;
    }

    public int getnChnIdx() {
        return nChnIdx;
    }

    public int getnTime() {
        return nTime;
    }

    public void setStCarInfo(ICBayonetCarInfo stCarInfo) {
        this.stCarInfo = stCarInfo;
    }

    public void setStFaceInfo(ICBayonetFaceInfo stFaceInfo) {
        this.stFaceInfo = stFaceInfo;
    }

    public void setSzAreaPoint(String szAreaPoint) {
        this.szAreaPoint = szAreaPoint;
    }

    public void setSzChnName(String szChnName) {
        this.szChnName = szChnName;
    }

    public void setSzPUID(String szPUID) {
        this.szPUID = szPUID;
    }

    public void setSzPicPath(String szPicPath) {
        this.szPicPath = szPicPath;
    }

    public void setSzSmallPicPath(String szSmallPicPath) {
        this.szSmallPicPath = szSmallPicPath;
    }

    public void setnChnIdx(int nChnIdx) {
        this.nChnIdx = nChnIdx;
    }

    public void setnTime(int nTime) {
        this.nTime = nTime;
    }
}
