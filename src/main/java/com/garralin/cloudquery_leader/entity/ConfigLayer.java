/*
 * Describes one map layer record: its identity, publisher details, service settings, geographic
 * extent, zoom range, and two client-side progress states for applying and downloading. The int
 * constants name the values stored in applyState and downloadState, but neither setter checks its
 * argument against them. Because the class implements Serializable, Java serialization writes the
 * whole object, including the isOpen flag, even though that field's comment says it is not stored
 * in the table.
 */
package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;

public class ConfigLayer implements Serializable {
    /**
     * Values for applyState. APPLY_NOT_START matches that field's default of 0.
     */
    public static final int APPLY_NOT_START = 0;
    public static final int APPLY_WAIT = 1;
    public static final int APPLY_PASS = 2;

    /**
     * Values for downloadState, matching 0 to 4 in that field's comment. DOWNLOAD_NOT_START equals
     * the field's default.
     */
    public static final int DOWNLOAD_NOT_START = 0;
    public static final int DOWNLOAD_ING = 1;
    public static final int DOWNLOAD_WAIT = 2;
    public static final int DOWNLOAD_PAUSE = 3;
    public static final int DOWNLOAD_FINISH = 4;
    private String bizid;
    private String desc;
    private String downloadUrl;
    private String id;
    /**
     * A single point, kept apart from the xmin/xmax/ymin/ymax extent below. Nothing in this class
     * ties the point to the extent.
     */
    private double lat;
    private double lon;
    private String name; // 图层名称
    private int order;
    private String publisher; // 发布人用户名
    private String publisher_orgname; // 发布人所属单位
    private String publisher_rname; // 发布人真实姓名
    private String publisher_tel; // 发布人电话

    private String publishtime;
    /**
     * Kept as raw text. Nothing in this class parses it, so callers must parse it themselves.
     */
    private String serverconfig; // json 串
    private int servicetype;
    /**
     * Held as a bare int code; this class does no projection work with it.
     */
    private int srid;
    private int status; // 可用1，不可用0
    private String url;
    /**
     * The bounds are four independent doubles. No setter checks that xmin is below xmax or that
     * ymin is below ymax.
     */
    private double xmax;
    private double xmin;
    private String xzqdm;
    private String year;
    private double ymax;
    private double ymin;
    /**
     * Zoom limits stored as ints, with no check that zmin stays at or below zmax.
     */
    private int zmax;
    private int zmin;
    /**
     * Starts at DOWNLOAD_NOT_START, so a fresh object reports that state until a setter is called.
     */
    private int downloadState = 0; // 【资源状态】【0：未开始；1：下载中；2：等待下载；3：暂停下载；4：下载完成】 默认为 0

    /**
     * Stays null until setLocalPath is called.
     */
    private String localPath; // tpk 保存路径

    /**
     * Not marked transient, so Java serialization still writes it even though the table does not
     * store it.
     */
    private boolean isOpen; // 本地数据 表中不存储

    /**
     * Starts at APPLY_NOT_START, value 0.
     */
    private int applyState = 0; // 【申请状态】【0:未开始；1：等待审核；2：审核通过】

    public int getApplyState() {
        return applyState;
    }

    public String getBizid() {
        return bizid;
    }

    public String getDesc() {
        return desc;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public String getLocalPath() {
        return localPath;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisher_orgname() {
        return publisher_orgname;
    }

    public String getPublisher_rname() {
        return publisher_rname;
    }

    public String getPublisher_tel() {
        return publisher_tel;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public String getServerconfig() {
        return serverconfig;
    }

    public int getServicetype() {
        return servicetype;
    }

    public int getSrid() {
        return srid;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public double getXmax() {
        return xmax;
    }

    public double getXmin() {
        return xmin;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public String getYear() {
        return year;
    }

    public double getYmax() {
        return ymax;
    }

    public double getYmin() {
        return ymin;
    }

    public int getZmax() {
        return zmax;
    }

    public int getZmin() {
        return zmin;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Stores any int. Values outside APPLY_NOT_START to APPLY_PASS are accepted unchanged.
     */
    public void setApplyState(int applyState) {
        this.applyState = applyState;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Stores any int without checking it against the DOWNLOAD_ constants. For example,
     * setDownloadState(7) leaves a state that none of them names.
     */
    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPublisher_orgname(String publisher_orgname) {
        this.publisher_orgname = publisher_orgname;
    }

    public void setPublisher_rname(String publisher_rname) {
        this.publisher_rname = publisher_rname;
    }

    public void setPublisher_tel(String publisher_tel) {
        this.publisher_tel = publisher_tel;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public void setServerconfig(String serverconfig) {
        this.serverconfig = serverconfig;
    }

    public void setServicetype(int servicetype) {
        this.servicetype = servicetype;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    /**
     * The field comment gives 1 as usable and 0 as unusable; any other int is stored as given.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
    }

    public void setZmax(int zmax) {
        this.zmax = zmax;
    }

    public void setZmin(int zmin) {
        this.zmin = zmin;
    }

}
