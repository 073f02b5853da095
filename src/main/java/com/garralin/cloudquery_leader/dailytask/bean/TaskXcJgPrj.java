/*
 * Extends TaskPrj with three free-text strings read and written through plain accessors; nothing
 * here validates, trims or limits them, and inherited status handling is unchanged.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 巡查监管 任务项目数据
 *
 */
public class TaskXcJgPrj extends TaskPrj {
    // 巡查类型
    private String xclx;
    // 巡查区域
    private String zone;
    // 备注
    private String bz;

    public String getBz() {
        return bz;
    }

    public String getXclx() {
        return xclx;
    }

    public String getZone() {
        return zone;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public void setXclx(String xclx) {
        this.xclx = xclx;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

}
