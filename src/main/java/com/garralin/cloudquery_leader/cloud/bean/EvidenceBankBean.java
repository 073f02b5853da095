/*
 * Serializable bean describing one photo: its id, a linked id, an area code, longitude and
 * latitude, the shooting angle, local and server storage paths, a source number, the shooting time
 * and person, and a task name. Every field is private with a plain getter and setter, so instances
 * are filled field by field. toString prints all twelve fields, with string values quoted.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.io.Serializable;

/**
 * Java serialization lets instances travel inside an Android Intent or Bundle. With no
 * serialVersionUID declared, the runtime derives one from the class shape, so changing the fields
 * changes that id.
 */
public class EvidenceBankBean implements Serializable {
    private String id;   //图片ID
    private String glid; //关联ID
    private String xzqdm;//行政区代码
    private double lon;  //经度
    private double lat;  //纬度
    private double psjd; //拍摄角度
    private String url;  //图片存储路径
    private String servePath; //图片服务存储路径
    /**
     * Source as an integer code. Its values are not defined in this class.
     */
    private int ly; //来源
    /**
     * The shooting time is kept as a string, so this class enforces no date format.
     */
    private String pssj; //拍摄时间
    private String psry; //拍摄人员
    private String rwmc; //任务名称

    public String getGlid() {
        return glid;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getLy() {
        return ly;
    }

    public double getPsjd() {
        return psjd;
    }

    public String getPsry() {
        return psry;
    }

    public String getPssj() {
        return pssj;
    }

    public String getRwmc() {
        return rwmc;
    }

    public String getServePath() {
        return servePath;
    }

    public String getUrl() {
        return url;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setGlid(String glid) {
        this.glid = glid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLy(int ly) {
        this.ly = ly;
    }

    public void setPsjd(double psjd) {
        this.psjd = psjd;
    }

    public void setPsry(String psry) {
        this.psry = psry;
    }

    public void setPssj(String pssj) {
        this.pssj = pssj;
    }

    public void setRwmc(String rwmc) {
        this.rwmc = rwmc;
    }

    public void setServePath(String servePath) {
        this.servePath = servePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    @Override
    public String toString() {
        // String fields that were never set print as null, e.g. id='null'.
        return "EvidenceBankBean{" +
                "id='" + id + '\'' +
                ", glid='" + glid + '\'' +
                ", xzqdm='" + xzqdm + '\'' +
                ", lon=" + lon +
                ", lat=" + lat +
                ", psjd=" + psjd +
                ", url='" + url + '\'' +
                ", servePath='" + servePath + '\'' +
                ", ly=" + ly +
                ", pssj='" + pssj + '\'' +
                ", psry='" + psry + '\'' +
                ", rwmc='" + rwmc + '\'' +
                '}';
    }
}
