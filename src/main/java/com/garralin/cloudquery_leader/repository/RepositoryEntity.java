/*
 * Holds one downloadable document's server metadata (name, suffix, size, URL, type code, group,
 * server edit time), the local copy's path and edit time, and its changing download state and
 * progress. Instances are plain mutable beans: the activity changes state and sizes in place, and
 * the adapter reads them whenever a row is redrawn.
 */
package com.garralin.cloudquery_leader.repository;

import java.text.SimpleDateFormat;

public class RepositoryEntity {
    private String id;
    private String fileNameWithoutSuffix;
    private String suffix;     //后缀
    private String desc;
    private long fileSize;           //文件大小
    private String url;
    /**
     * 1 is pdf, 2 word and 3 excel, as the adapter maps them to icons.
     */
    private int fileType;
    private String serverEditTime;
    /**
     * Set to serverEditTime when a download finishes.
     */
    private String localeEditTime;
    private String localePath;

    private int group;                  //1:热点新闻、2:业务政策、3:技术标准、4:操作手册

    //1：未下载；2：开始下载；3:下载中；4：下载完毕；5：本地有，但是可更新
    public static final int DOWNLOAD_NONE = 0X01;
    public static final int DOWNLOAD_START = 0X02;
    public static final int DOWNLOAD_ING = 0X03;
    public static final int DOWNLOAD_FINISH = 0X04;
    public static final int DOWNLOAD_UPDATE = 0X05;

    /**
     * New entities start as not downloaded, so the download icon shows until the state changes.
     */
    private int downloadState = DOWNLOAD_NONE;

    /**
     * Bytes received so far; set only while the state is DOWNLOAD_ING.
     */
    private long downloadedSize;

    /**
     * Shared by every instance and built with the default locale; the adapter uses it to parse
     * serverEditTime when binding rows.
     */
    public static final SimpleDateFormat SDF_TIME_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getDesc() {
        return desc;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getFileNameWithoutSuffix() {
        return fileNameWithoutSuffix;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public int getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getLocaleEditTime() {
        return localeEditTime;
    }

    public String getLocalePath() {
        return localePath;
    }

    public String getServerEditTime() {
        return serverEditTime;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setFileNameWithoutSuffix(String fileNameWithoutSuffix) {
        this.fileNameWithoutSuffix = fileNameWithoutSuffix;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocaleEditTime(String localeEditTime) {
        this.localeEditTime = localeEditTime;
    }

    public void setLocalePath(String localePath) {
        this.localePath = localePath;
    }

    public void setServerEditTime(String serverEditTime) {
        this.serverEditTime = serverEditTime;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
