/*
 * Extends the TaskPrj project record with three string fields behind plain getters and setters;
 * inherited status codes, counts and canAddTb logic apply unchanged.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 违建别墅 任务项目数据
 *
 */
public class TaskWjbsPrj extends TaskPrj {
    private String stqlx;
    private String xfjbPrjId;
    // 坐落
    private String zl;

    public String getStqlx() {
        return stqlx;
    }

    public void setStqlx(String stqlx) {
        this.stqlx = stqlx;
    }

    public String getXfjbPrjId() {
        return xfjbPrjId;
    }

    public void setXfjbPrjId(String xfjbPrjId) {
        this.xfjbPrjId = xfjbPrjId;
    }

    public String getZl() {
        return zl;
    }

    public void setZl(String zl) {
        this.zl = zl;
    }
}
