/*
 * Adds nine string fields to Gallery, each read and written through pass-through accessors.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

/**
 * 违建别墅图斑数据
 *
 */
public class TaskWjbsTb extends Gallery {
    // 项目用途
    private String xmyt;
    /**
     * All nine values are Strings, including those whose names end in sl and mj, so any arithmetic
     * on them needs the caller to parse them, where a null or non-numeric value would fail.
     */
    private String bslx;
    private String jssl;
    private String rzsl;
    private String jsmj;
    private String rzmj;
    private String ysmj;
    private String yssl;
    private String wyhcjl;

    /**
     * Getters come first and setters after, each group alphabetical by field; none checks or
     * alters the value.
     */
    public String getBslx() {
        return bslx;
    }

    public String getJsmj() {
        return jsmj;
    }

    public String getJssl() {
        return jssl;
    }

    public String getRzmj() {
        return rzmj;
    }

    public String getRzsl() {
        return rzsl;
    }

    public String getWyhcjl() {
        return wyhcjl;
    }

    public String getXmyt() {
        return xmyt;
    }

    public String getYsmj() {
        return ysmj;
    }

    public String getYssl() {
        return yssl;
    }

    public void setBslx(String bslx) {
        this.bslx = bslx;
    }

    public void setJsmj(String jsmj) {
        this.jsmj = jsmj;
    }

    public void setJssl(String jssl) {
        this.jssl = jssl;
    }

    public void setRzmj(String rzmj) {
        this.rzmj = rzmj;
    }

    public void setRzsl(String rzsl) {
        this.rzsl = rzsl;
    }

    public void setWyhcjl(String wyhcjl) {
        this.wyhcjl = wyhcjl;
    }

    public void setXmyt(String xmyt) {
        this.xmyt = xmyt;
    }

    public void setYsmj(String ysmj) {
        this.ysmj = ysmj;
    }

    public void setYssl(String yssl) {
        this.yssl = yssl;
    }
}
