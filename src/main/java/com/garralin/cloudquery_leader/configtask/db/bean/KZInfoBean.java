/*
 * Plain mutable bean with sixteen string fields and a list of JZDMeasuerBean entries. Each is
 * reached through a getter and setter that pass the value through unchanged, so number-like values
 * such as mj and czmj stay as text.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class KZInfoBean {

    private String zdszb;
    private String zdszd;
    private String kzsm;
    private String mj;
    private String zdqsxz;
    private String gs;
    private String cs;
    private String szcs;
    private String zsbh;
    private String zdszn;
    private String zdszx;
    private String jzxg;
    private String fwjg;
    private String fwxz;
    private String fwyt;
    private String czmj;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace it
     * directly without the accessors. It starts null.
     */
    List<JZDMeasuerBean> been;

    /**
     * Returns the held list itself, not a copy, or null if it was never set.
     */
    public List<JZDMeasuerBean> getBeen() {
        return been;
    }

    public String getCs() {
        return cs;
    }

    public String getCzmj() {
        return czmj;
    }

    public String getFwjg() {
        return fwjg;
    }

    public String getFwxz() {
        return fwxz;
    }

    public String getFwyt() {
        return fwyt;
    }

    public String getGs() {
        return gs;
    }

    public String getJzxg() {
        return jzxg;
    }

    public String getKzsm() {
        return kzsm;
    }

    /**
     * Kept as text, so callers that need a number must parse it and handle null or non-numeric
     * values themselves.
     */
    public String getMj() {
        return mj;
    }

    public String getSzcs() {
        return szcs;
    }

    public String getZdqsxz() {
        return zdqsxz;
    }

    public String getZdszb() {
        return zdszb;
    }

    public String getZdszd() {
        return zdszd;
    }

    public String getZdszn() {
        return zdszn;
    }

    public String getZdszx() {
        return zdszx;
    }

    public String getZsbh() {
        return zsbh;
    }

    /**
     * Stores the caller's list by reference, so later edits to that list appear here as well.
     */
    public void setBeen(List<JZDMeasuerBean> been) {
        this.been = been;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public void setCzmj(String czmj) {
        this.czmj = czmj;
    }

    public void setFwjg(String fwjg) {
        this.fwjg = fwjg;
    }

    public void setFwxz(String fwxz) {
        this.fwxz = fwxz;
    }

    public void setFwyt(String fwyt) {
        this.fwyt = fwyt;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public void setJzxg(String jzxg) {
        this.jzxg = jzxg;
    }

    public void setKzsm(String kzsm) {
        this.kzsm = kzsm;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public void setSzcs(String szcs) {
        this.szcs = szcs;
    }

    public void setZdqsxz(String zdqsxz) {
        this.zdqsxz = zdqsxz;
    }

    public void setZdszb(String zdszb) {
        this.zdszb = zdszb;
    }

    public void setZdszd(String zdszd) {
        this.zdszd = zdszd;
    }

    public void setZdszn(String zdszn) {
        this.zdszn = zdszn;
    }

    public void setZdszx(String zdszx) {
        this.zdszx = zdszx;
    }

    public void setZsbh(String zsbh) {
        this.zsbh = zsbh;
    }
}
