/*
 * Plain holder for two strings, bsm and wtbh, read and written only through getters and setters.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 调查走访退回标记实体
 */
public class DczfBackEntity {
    private String bsm;
    private String wtbh;

    public String getBsm() {
        return bsm;
    }

    public String getWtbh() {
        return wtbh;
    }

    public void setBsm(String bsm) {
        this.bsm = bsm;
    }

    public void setWtbh(String wtbh) {
        this.wtbh = wtbh;
    }
}
