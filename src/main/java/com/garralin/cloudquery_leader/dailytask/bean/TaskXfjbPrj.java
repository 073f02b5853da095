/*
 * Carries the extra fields of one petition or report project on top of those TaskPrj holds, as
 * plain get/set pairs that store whatever they are given without any check or conversion.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 信访举报 project: code, place and source of a petition or report.
 */
public class TaskXfjbPrj extends TaskPrj {
    private String code;
    private String xzqdm;
    private String address;
    /**
     * A plain int, so a project whose source was never set reads 0, not null.
     */
    private int source;
    private String desc;
    /**
     * Defaults to false, and only setMyCreate changes it; nothing here derives it from the other
     * fields.
     */
    private boolean myCreate;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isMyCreate() {
        return myCreate;
    }

    public void setMyCreate(boolean myCreate) {
        this.myCreate = myCreate;
    }
}
