package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * When the tasks of a business (bizId) were last loaded, and the time span loaded. Times are epoch milliseconds.
 */
public class TaskLoadRecord {
    private String bizId;
    private long startTime;
    private long endTime;
    private long time;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
