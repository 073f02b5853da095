/*
 * A plain holder for one screenshot record with no logic of its own: each getter returns what its
 * setter last stored. A new instance has null strings, 0 for order and both times, and false for
 * del.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

/**
 * A screenshot (gst) file of a parcel: its server url, local copy and check sums. Times are epoch milliseconds.
 */
public class TbGstBean {
    private String id;
    private String name;
    private String tbId;
    private String bizId;
    private String url;
    private int order;
    /**
     * The file size is kept as text, so any parsing or unit is left to whoever reads it.
     */
    private String fileSize;
    /**
     * The check sum is stored as given; nothing here computes it or compares it with the local
     * copy.
     */
    private String md5;
    private long createTime;
    private long updateTime;
    private String userId;
    /**
     * The local copy's path is independent of url; nothing in this class keeps the two in step.
     */
    private String localPath;
    /**
     * It is false unless set; this class does not act on it.
     */
    private boolean del;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTbId() {
        return tbId;
    }

    public void setTbId(String tbId) {
        this.tbId = tbId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }
}
